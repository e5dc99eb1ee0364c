package com.valsaro.inputmethod.input.view.display.userphrase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.ImeSystemState;
import com.valsaro.inputmethod.service.aidl.RemoteUserPhrase;
import com.valsaro.inputmethod.service.aidl.RemoteUserPhraseGroupData;
import com.valsaro.inputmethod.service.aidl.RemoteUserPhraseListener;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputmethod.setting.view.SettingsMainActivity;
import com.valsaro.inputmethod.setting.view.base.ThrottleClickListener;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The common-phrase screens: the manager (from the settings' More tab), the phrase editor and the
 * group editor it opens, with the phrases kept by the main ability service.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPhraseManagerActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        ImeSystemState.makeCurrent(app);
        AppProcess.runMainService(app);
        // The manager's starter, the settings main screen, runs in the settings process.
        AppProcess.start(app, "com.valsaro.inputx.settings");
        // The settings rows drop a tap within a second of the last one (a static time); the clock
        // starts again with each test here, while the static keeps the last test's tap.
        Field lastClick = ThrottleClickListener.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        settle(200);
    }

    private static void settle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Lets the main thread run until the screen's background load (TaskRunner) has come back. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            settle(50);
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The groups as the service loads them now (what a screen gets when it registers). */
    private RemoteUserPhraseGroupData stored() throws Exception {
        ServiceClient client = (ServiceClient) AppServiceRegistry.acquireService(app, 16);
        settle(100);
        RemoteUserPhrase phrases = client.getConfig();
        BlockingQueue<RemoteUserPhraseGroupData> loads = new LinkedBlockingQueue<>();
        phrases.registerListener(new RemoteUserPhraseListener.Stub() {
            public void onPhraseGroupLoaded(RemoteUserPhraseGroupData groups) {
                loads.add(groups);
            }
        });
        for (int i = 0; i < 100; i++) {
            settle(50);
            RemoteUserPhraseGroupData groups = loads.poll(20, TimeUnit.MILLISECONDS);
            if (groups != null) {
                return groups;
            }
        }
        throw new AssertionError("no load");
    }

    private static <T extends View> List<T> find(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                find(((ViewGroup) root).getChildAt(i), type, out);
            }
        }
        return out;
    }

    /** The settings' More tab, its "frequent reply" row: UserPhraseManagerActivity.launch(activity). */
    private ActivityController<UserPhraseManagerActivity> openManager() {
        SettingsMainActivity settings = Robolectric.buildActivity(SettingsMainActivity.class,
                new Intent().putExtra("launch_view_type", 1920)).setup().get();
        settle(1000);
        String title = settings.getString(R.string.setting_frequent_reply);
        for (TextView t : find(settings.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            if (title.equals(t.getText().toString())) {
                ((View) t.getParent()).performClick();
            }
        }
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(UserPhraseManagerActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<UserPhraseManagerActivity> c =
                Robolectric.buildActivity(UserPhraseManagerActivity.class, intent).setup();
        settle(500);
        return c;
    }

    private static List<String> listed(Activity activity) {
        ExpandableListView list = activity.findViewById(100);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            View row = adapter.getGroupView(i, false, null, list);
            out.add(((TextView) row.findViewById(R.id.group_content_tv)).getText().toString());
        }
        return out;
    }

    /** The footer row above the list ("add phrase" / "add group"). */
    private static void tapFooter(Activity activity) {
        ((View) activity.findViewById(R.id.add_button_footer).getParent()).performClick();
    }

    private static void tapRow(Activity activity, int position) {
        ExpandableListView list = activity.findViewById(100);
        View row = list.getExpandableListAdapter().getGroupView(position, false, null, list);
        row.findViewById(R.id.group_content_tv).performClick();
    }

    private ShadowActivity.IntentForResult started;

    /**
     * Opens the screen the given activity has just started for a result, as the system does, and
     * waits until the groups it loads from the service (field groupsField) have come.
     */
    private <T extends Activity> T follow(Activity from, Class<T> type, String groupsField) throws Exception {
        started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return open(type, started.intent, groupsField);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent, String groupsField) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Field groups = type.getDeclaredField(groupsField);
        groups.setAccessible(true);
        waitFor(() -> {
            try {
                return groups.get(activity) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        return activity;
    }

    /** The finished screen's result goes back to the one that started it. */
    private void returnResult(Activity to, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(to).receiveResult(started.intent, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        settle(500);
    }

    private static void childButton(Activity activity, int position, int id) {
        ExpandableListView list = activity.findViewById(100);
        list.getExpandableListAdapter().getChildView(position, 0, true, null, list).findViewById(id).performClick();
    }

    @Test
    public void listsTheStoredGroupsAndAGroupsPhrases() throws Exception {
        RemoteUserPhraseGroupData groups = stored();
        List<String> before = names(groups);
        int work = before.size();
        groups.addGroup("Work");
        groups.setGroupName(work, "On my way");
        ((ServiceClient) AppServiceRegistry.acquireService(app, 16)).getConfig().addPhraseGroup(groups, null);
        settle(500);

        UserPhraseManagerActivity manager = openManager().get();
        waitFor(() -> manager.phraseStore != null);
        List<String> expected = new ArrayList<>(before);
        expected.add("Work");
        assertEquals(expected, listed(manager));

        tapRow(manager, work);
        assertEquals("Work", ((TextView) manager.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(List.of("On my way"), listed(manager));
    }

    @Test
    public void phraseAddedInAGroupIsListedAndStored() throws Exception {
        ActivityController<UserPhraseManagerActivity> c = openManager();
        UserPhraseManagerActivity manager = c.get();
        waitFor(() -> manager.phraseStore != null);
        tapRow(manager, 0);
        int count = listed(manager).size();
        tapFooter(manager);

        UserPhraseEditActivity edit = follow(manager, UserPhraseEditActivity.class, "remotePhrase");
        Button save = edit.findViewById(R.id.userphrase_edit_save_btn_id);
        assertFalse("nothing to save yet", save.isEnabled());
        ((EditText) edit.findViewById(R.id.userphrase_edittext_id)).setText("See you at eight");
        save.performClick();
        returnResult(manager, edit);

        assertEquals(count + 1, listed(manager).size());
        // Newest first.
        assertEquals("See you at eight", listed(manager).get(0));
        // Leaving the screen hands the groups back to the service, which stores them.
        c.pause().stop();
        settle(500);
        assertEquals("See you at eight", stored().getGroupInfo(0).getName(0));
    }

    /** The main service's connection drops and comes back while the manager shows, as when its process restarts. */
    @Test
    public void managerKeepsItsGroupsAfterTheServiceReconnects() throws Exception {
        UserPhraseManagerActivity manager = openManager().get();
        waitFor(() -> manager.phraseStore != null);
        List<String> groups = listed(manager);
        AppProcess.reconnectMainService(manager);
        settle(500);
        assertEquals(groups, listed(manager));
    }

    /** The button bar under the list (CustomUserPhraseListView): in a group, its add button opens the phrase editor. */
    @Test
    public void barAddButtonOpensThePhraseEditor() throws Exception {
        UserPhraseManagerActivity manager = openManager().get();
        waitFor(() -> manager.phraseStore != null);
        tapRow(manager, 0);
        View add = manager.findViewById(101);
        assertTrue(add instanceof Button);
        add.performClick();
        ShadowActivity.IntentForResult opened = shadowOf(manager).getNextStartedActivityForResult();
        assertEquals(UserPhraseEditActivity.class.getName(), opened == null ? null : opened.intent.getComponent().getClassName());
    }

    @Test
    public void groupAddedRenamedAndDeleted() throws Exception {
        ActivityController<UserPhraseManagerActivity> c = openManager();
        UserPhraseManagerActivity manager = c.get();
        waitFor(() -> manager.phraseStore != null);
        List<String> before = names(stored());
        List<String> expected = new ArrayList<>(before);
        int last = before.size();

        tapFooter(manager);
        UserPhraseGroupEditActivity add = follow(manager, UserPhraseGroupEditActivity.class, "remoteGroup");
        String name = ((EditText) add.findViewById(R.id.add_group_et)).getText().toString();
        add.findViewById(R.id.add_group_save_button).performClick();
        // The editor stores the group itself (on the service's worker); the manager then reloads.
        expected.add(name);
        assertEquals(expected, names(stored()));
        returnResult(manager, add);
        waitFor(() -> listed(manager).size() == expected.size());
        assertEquals(expected, listed(manager));

        childButton(manager, last, R.id.modify_btn_container);
        UserPhraseGroupEditActivity rename = follow(manager, UserPhraseGroupEditActivity.class, "remoteGroup");
        assertEquals(name, ((EditText) rename.findViewById(R.id.add_group_et)).getText().toString());
        ((EditText) rename.findViewById(R.id.add_group_et)).setText("Family");
        rename.findViewById(R.id.add_group_save_button).performClick();
        returnResult(manager, rename);
        expected.set(last, "Family");
        assertEquals(expected, listed(manager));
        assertEquals(expected, names(stored()));

        // An empty group goes at once, without asking.
        childButton(manager, last, R.id.delete_btn_container);
        manager.findViewById(100).requestLayout();
        settle(200);
        assertEquals(before, listed(manager));
        c.pause().stop();
        settle(500);
        assertEquals(before, names(stored()));
    }

    private static List<String> names(RemoteUserPhraseGroupData groups) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < groups.getGroupCount(); i++) {
            out.add(groups.getGroupName(i));
        }
        return out;
    }

    /** UserPhraseMenuView (the keyboard's phrase panel), its add button: the editor stores the phrase itself. */
    @Test
    public void phraseAddedFromTheKeyboardIsStoredByTheEditor() throws Exception {
        int count = stored().getGroupInfo(0).getSize();
        Intent intent = new Intent(app, UserPhraseEditActivity.class);
        intent.putExtra("edit_start_up_from", 1);
        intent.putExtra("current_content_group_index", 0);
        intent.putExtra("edit_content_key", "");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        UserPhraseEditActivity edit = open(UserPhraseEditActivity.class, intent, "remotePhrase");
        ((EditText) edit.findViewById(R.id.userphrase_edittext_id)).setText("Call me later");
        edit.findViewById(R.id.userphrase_edit_save_btn_id).performClick();

        assertTrue(edit.isFinishing());
        assertEquals(count + 1, stored().getGroupInfo(0).getSize());
        assertEquals("Call me later", stored().getGroupInfo(0).getName(0));
    }

    /** Save tapped before the editor has the groups from the service: no crash, the editor stays. */
    @Test
    public void phraseSavedBeforeTheGroupsHaveComeDoesNotCrash() throws Exception {
        Intent intent = new Intent(app, UserPhraseEditActivity.class)
                .putExtra("edit_start_up_from", 1).putExtra("current_content_group_index", 0);
        UserPhraseEditActivity edit = Robolectric.buildActivity(UserPhraseEditActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.userphrase_edittext_id)).setText("Call me later");
        edit.findViewById(R.id.userphrase_edit_save_btn_id).performClick();
        assertFalse(edit.isFinishing());
    }

    /** A phrase over 500 characters and a group name over 10 are refused: the editor stays, nothing is stored. */
    @Test
    public void overlongPhraseAndGroupNameAreRefused() throws Exception {
        List<String> groups = names(stored());
        int count = stored().getGroupInfo(0).getSize();
        Intent intent = new Intent(app, UserPhraseEditActivity.class)
                .putExtra("edit_start_up_from", 1).putExtra("current_content_group_index", 0);
        UserPhraseEditActivity edit = open(UserPhraseEditActivity.class, intent, "remotePhrase");
        ((EditText) edit.findViewById(R.id.userphrase_edittext_id)).setText("a".repeat(501));
        edit.findViewById(R.id.userphrase_edit_save_btn_id).performClick();
        assertFalse(edit.isFinishing());
        assertEquals(count, stored().getGroupInfo(0).getSize());

        UserPhraseManagerActivity manager = openManager().get();
        waitFor(() -> manager.phraseStore != null);
        tapFooter(manager);
        UserPhraseGroupEditActivity add = follow(manager, UserPhraseGroupEditActivity.class, "remoteGroup");
        ((EditText) add.findViewById(R.id.add_group_et)).setText("Eleven char");
        add.findViewById(R.id.add_group_save_button).performClick();
        assertFalse(add.isFinishing());
        assertEquals(groups, names(stored()));
    }
}
