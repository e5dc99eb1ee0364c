package com.valsaro.inputmethod.service.aidl;

/** Gives the resource folder of one kind for a resource group, and whether it is in use. */
public interface PhraseFormatter {
    String formatPhrase(int kind, int groupId);

    /** Whether the group's resources of the given source are in use (asset resources). */
    boolean isEnabled(int source);

    /** Folder kinds: DOUBLE is the group's base folder (fonts), SINGLE its image folder. */
    final class Kind {
        public static final int DOUBLE = 1;
        public static final int SINGLE = 2;

        private Kind() {
        }
    }
}
