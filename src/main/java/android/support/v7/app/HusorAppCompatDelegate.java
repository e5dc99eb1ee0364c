package android.support.v7.app;

import android.app.Activity;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import com.valsaro.minebex.analyse.click.OnTrackListener;

/**
 * The AppCompat delegate of the settings screens that collects clicks on its own: every view of the
 * content that a click reaches is handed to the activity's {@link OnTrackListener#onTrack}.
 * A click sends TYPE_VIEW_CLICKED through the view's accessibility delegate, so the content views
 * get one that reports it.
 */
public class HusorAppCompatDelegate extends AppCompatDelegateImpl {

    private final OnTrackListener trackListener;

    private final View.AccessibilityDelegate clickTracker = new View.AccessibilityDelegate() {
        @Override
        public void sendAccessibilityEvent(View host, int eventType) {
            if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED && trackListener != null) {
                trackListener.onTrack(host);
            }
            super.sendAccessibilityEvent(host, eventType);
        }
    };

    HusorAppCompatDelegate(Activity activity, AppCompatCallback callback) {
        super(activity, activity.getWindow(), callback);
        trackListener = activity instanceof OnTrackListener ? (OnTrackListener) activity : null;
    }

    public static AppCompatDelegate create(Activity activity, AppCompatCallback callback) {
        return new HusorAppCompatDelegate(activity, callback);
    }

    @Override
    public void setContentView(View v) {
        super.setContentView(v);
        track(v);
    }

    @Override
    public void setContentView(int resId) {
        super.setContentView(resId);
        track(findViewById(android.R.id.content));
    }

    @Override
    public void setContentView(View v, ViewGroup.LayoutParams lp) {
        super.setContentView(v, lp);
        track(v);
    }

    private void track(View view) {
        if (view == null) {
            return;
        }
        if (!ViewCompat.hasAccessibilityDelegate(view)) {
            view.setAccessibilityDelegate(clickTracker);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                track(group.getChildAt(i));
            }
        }
    }
}
