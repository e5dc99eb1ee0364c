package com.valsaro.inputmethod.service.emoji;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.valsaro.inputmethod.service.core.AppComponents;
import com.valsaro.inputmethod.service.expression.Expression;
import com.valsaro.inputmethod.service.expression.ExpressionGroup;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The expression panel's emoji recents, as the IME reaches them: AppComponents (service type 19),
 * slot 15, which the panel's picks and its "common" page go to.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiPresenterTest {

    private static Expression emoji(String path) {
        Expression e = new Expression();
        e.absPath = path;
        e.emoji = true;
        return e;
    }

    /** A pick in a new session, before the recent page is loaded, joins the recents stored before. */
    @Test
    public void aPickInANewSessionJoinsTheStoredRecentEmojis() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppComponents components = (AppComponents) AppServiceRegistry.acquireService(app, 19);
        ShadowLooper.idleMainLooper();
        EmojiPresenter earlier = (EmojiPresenter) components.getResultCallback();
        earlier.onItemUpdated("people", emoji("/e/1"));
        // the next session's presenter, on the same store
        EmojiPresenter later = new EmojiPresenter(app, earlier.config,
                ReflectionHelpers.getField(earlier, "configDao"), ReflectionHelpers.getField(earlier, "emojiInfoDao"));
        later.onItemUpdated("people", emoji("/e/2"));
        BlockingQueue<ExpressionGroup> answers = new LinkedBlockingQueue<>();
        later.onItemsReady("common", answers::add);
        ExpressionGroup common = await(answers);
        assertEquals(Arrays.asList(emoji("/e/2"), emoji("/e/1")), common.expressions);
    }

    private static ExpressionGroup await(BlockingQueue<ExpressionGroup> answers) throws Exception {
        ExpressionGroup group = null;
        for (int i = 0; i < 200 && group == null; i++) {
            ShadowLooper.idleMainLooper();
            group = answers.poll(25, TimeUnit.MILLISECONDS);
        }
        return group;
    }

    /** A pick after the recent page is shown leaves the list that page was given as it was. */
    @Test
    public void aPickLeavesTheRecentPageAlreadyGivenUnchanged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppComponents components = (AppComponents) AppServiceRegistry.acquireService(app, 19);
        ShadowLooper.idleMainLooper();
        EmojiPresenter presenter = (EmojiPresenter) components.getResultCallback();
        presenter.onItemUpdated("people", emoji("/e/1"));
        BlockingQueue<ExpressionGroup> answers = new LinkedBlockingQueue<>();
        presenter.onItemsReady("common", answers::add);
        ExpressionGroup shown = await(answers);
        presenter.onItemUpdated("people", emoji("/e/2"));
        presenter.onItemsReady("common", answers::add);
        ExpressionGroup next = await(answers);
        assertEquals(Arrays.asList(emoji("/e/1")), shown.expressions);
        assertEquals(Arrays.asList(emoji("/e/2"), emoji("/e/1")), next.expressions);
    }
}
