package com.valsaro.inputmethod.input.key;

/**
 * What the user-word menu offers for a long-pressed candidate (InputKeyHandler decides it from the
 * engine's word info; UserWordMenu shows it and UserWordActionHandler carries it out).
 */
public final class UserWordAction {
    public static final int NONE = 0;
    public static final int DELETE = 1;
    public static final int DELETE_WITH_ASSOCIATE = 2;
    public static final int RECOVER = 3;
    public static final int REMEMBER = 4;
    public static final int MANAGE_CONTACT = 5;

    private UserWordAction() {
    }
}
