package com.linkaipeng.oknetworkmonitor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for OkNetworkMonitor's request feed screen (a debug tool of developer options, not in
 * this build). It opens a plain screen that says no requests were recorded.
 */
public class NetworkFeedActivity extends Activity {

    /**
     * Opens the feed screen.
     */
    public static void a(Context context) {
        Intent intent = new Intent(context, NetworkFeedActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("No network requests recorded");
        setContentView(text);
    }
}
