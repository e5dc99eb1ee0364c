package com.valsaro.inputmethod.service.phrase;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.valsaro.inputx.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/** User phrases written to a GBK CSV and read back, as the phrase manager's export and import run. */
@RunWith(RobolectricTestRunner.class)
public class PhraseCsvTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /** The phrase store the tasks read from and save into. */
    static final class Store implements UserPhraseStore {
        final ArrayList<UserPhraseGroup> groups = new ArrayList<>();
        final ArrayList<UserPhraseEntry> phrases = new ArrayList<>();

        @Override
        public List<UserPhraseGroup> getGroups() {
            return groups;
        }

        @Override
        public List<UserPhraseEntry> getPhrases() {
            return phrases;
        }

        @Override
        public boolean save(ArrayList<UserPhraseGroup> g, ArrayList<UserPhraseEntry> p, boolean deleteAll) {
            if (deleteAll) {
                groups.clear();
                phrases.clear();
            }
            groups.addAll(g);
            phrases.addAll(p);
            return true;
        }

        void add(String group, int index, String... contents) {
            UserPhraseGroup g = new UserPhraseGroup();
            g.dataContent = group;
            g.innerIndex = index;
            groups.add(g);
            for (String c : contents) {
                UserPhraseEntry e = new UserPhraseEntry();
                e.dataContent = c;
                e.parent = index;
                phrases.add(e);
            }
        }

        String dump() {
            StringBuilder sb = new StringBuilder();
            for (UserPhraseGroup g : groups) {
                sb.append(g.dataContent).append(':');
                for (UserPhraseEntry e : phrases) {
                    if (e.parent == g.innerIndex) sb.append(e.dataContent).append(';');
                }
                sb.append('|');
            }
            return sb.toString();
        }
    }

    @Test
    public void exportedPhrasesImportBackIntoTheirGroups() throws Exception {
        Store source = new Store();
        source.add("常用语", 7, "你好，在吗？", "好的, \"马上\"到");
        source.add("Empty", 8);
        String path = new File(folder.getRoot(), "phrases.csv").getPath();
        assertEquals(0, new PhraseExporter(context, source).exportPhrases(path));

        Store target = new Store();
        target.add("Old", 1, "gone");
        assertEquals(0, new PhraseOverwriteTask(context, target).importPhrases(path));
        assertEquals("常用语:你好，在吗？;好的, \"马上\"到;|Empty:|", target.dump());
    }

    @Test
    public void legacyHeaderReadsContentThenGroupAndCutsLongGroupNames() throws Exception {
        File file = new File(folder.getRoot(), "legacy.csv");
        String csv = context.getString(R.string.quick_phrase_header3) + ","
                + context.getString(R.string.quick_phrase_header2) + ","
                + context.getString(R.string.quick_phrase_header1) + "\n"
                + "x,晚点回复,ABCDEFGHIJKLMN\n"
                + "y,,\n";
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(csv.getBytes(Charset.forName("GBK")));
        }
        Store target = new Store();
        target.add("Kept", 3, "stay");
        assertEquals(0, new PhraseExporter(context, target).importPhrases(file.getPath()));
        // Rows without a group go to the numbered default group, whose name is cut like any other.
        String defaultGroup = context.getString(R.string.user_phrase_group_name) + "1";
        defaultGroup = defaultGroup.substring(0, Math.min(10, defaultGroup.length()));
        assertEquals("Kept:stay;|ABCDEFGHIJ:晚点回复;|" + defaultGroup + ":|", target.dump());
    }

    @Test
    public void aLaterImportNumbersItsDefaultGroupAfterTheStoredOnes() throws Exception {
        File file = new File(folder.getRoot(), "nogroup.csv");
        String csv = context.getString(R.string.user_phrase_menu_export_group_title) + ","
                + context.getString(R.string.user_phrase_menu_export_content_title) + "\n"
                + ",你好\n";
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(csv.getBytes(Charset.forName("GBK")));
        }
        Store target = new Store();
        assertEquals(0, new PhraseOverwriteTask(context, target).importPhrases(file.getPath()));
        assertEquals(0, new PhraseExporter(context, target).importPhrases(file.getPath()));
        String name = context.getString(R.string.user_phrase_group_name);
        assertEquals(name + "1", target.groups.get(0).dataContent);
        assertEquals(name + "2", target.groups.get(1).dataContent);
    }
}
