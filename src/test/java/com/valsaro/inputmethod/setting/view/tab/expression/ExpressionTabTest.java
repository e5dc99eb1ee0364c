package com.valsaro.inputmethod.setting.view.tab.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.ImeHarness;
import com.valsaro.inputmethod.ImeSystemState;
import com.valsaro.inputmethod.service.expression.EmojiPack;
import com.valsaro.inputmethod.service.expression.ExpressionPaths;
import com.valsaro.inputmethod.setting.base.DownloadProgressButton;
import com.valsaro.inputx.R;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import org.robolectric.shadows.ShadowDialog;
import java.io.File;
import com.valsaro.inputmethod.service.assist.settings.AssistSettings;
import com.valsaro.inputmethod.setting.view.SettingsMainActivity;
import com.valsaro.minebex.config.ConfigStore;
import com.valsaro.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The expression packs tab of the settings: the online packs, a pack's detail page and its download. */
@RunWith(RobolectricTestRunner.class)
public class ExpressionTabTest extends ExpressionPagesSetup {
    @Test
    public void listsTheServersPacksAndDownloadsOneFromItsDetailPage() throws Exception {
        downloadTheServersPack();
    }
}
