package com.valsaro.inputmethod.service.assist.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valsaro.inputmethod.ServerStandIn;
import com.valsaro.common.util.config.GsonUtil;
import com.valsaro.inputmethod.service.assist.http.ApiResponse;
import com.valsaro.inputmethod.service.assist.http.BaseApiRequest;
import com.valsaro.inputmethod.service.assist.http.request.model.expression.ExpressionNetInfoItem;
import com.valsaro.inputmethod.service.assist.http.request.model.expression.ExpressionResponseInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.inputmoney.InputMoneyResponseInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResponseInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.wallet.WalletInfoResponseInfo;
import com.valsaro.inputmethod.service.assist.settings.AssistSettings;
import com.valsaro.minebex.netlibrary.NetRequestHelper;
import com.valsaro.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okio.Buffer;
import okio.GzipSource;
import okio.Okio;

/**
 * The assist process's requests, sent by OperationHandler through BaseApiRequest and the network
 * library to the server stand-in, the app pointed at it by its settings (the remote config's input
 * host and the plain-HTTP switch).
 */
@RunWith(RobolectricTestRunner.class)
public class OperationHandlerTest {
    private static final String TEL = "13800138000";
    private final Map<Integer, String> results = new HashMap<>();
    private OperationHandler handler;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app's own start-up first (it binds its services and sets up its main-process network).
        ShadowLooper.idleMainLooper();
        ServerStandIn.start(app);
        NetRequestHelper.init(app);
        NetRequestHelper.initConfig();
        NetRequestHelper.initClient();
        ServerStandIn.assistRequestConfig(app);
        // The assist service's anonymous login, started with the app, runs on the app's worker pool:
        // let it end, so that no session of an earlier server carries over.
        java.util.concurrent.ThreadPoolExecutor pool =
                (java.util.concurrent.ThreadPoolExecutor) com.valsaro.common.async.task.ThreadPools.getBoundedExecutor();
        while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        AssistSettings.setLoginSession(null);
        handler = new OperationHandler(app, (json, operation, id, s2, s3) -> results.put(operation, json));
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private String sendCode() throws Exception {
        String code = ServerStandIn.smsCode(TEL, () -> {
            handler.requestDeviceCheck(TEL);
            ShadowLooper.idleMainLooper();
        });
        assertTrue(GsonUtil.fromJson(results.get(2), LoginResponseInfo.class).success);
        return code;
    }

    private LoginResponseInfo login(String code) {
        handler.requestLogin(TEL, code, 1, null);
        ShadowLooper.idleMainLooper();
        return GsonUtil.fromJson(results.get(1), LoginResponseInfo.class);
    }

    @Test
    public void loginWithSentCodeGivesSessionThatLaterCallsCarry() throws Exception {
        // Without a session the wallet is refused.
        handler.requestWalletInfo();
        ShadowLooper.idleMainLooper();
        assertEquals(220310, GsonUtil.fromJson(results.get(14), WalletInfoResponseInfo.class).code);

        LoginResponseInfo login = login(sendCode());
        assertTrue(login.success);
        assertEquals(1, login.data.getLoginType());
        assertTrue(login.data.uid > 0);
        // What LoginInputActivity does with a type-1 login.
        AssistSettings.setLoginSession(login.data.getSession());

        handler.requestCoinBalance(30);
        ShadowLooper.idleMainLooper();
        assertEquals(200, GsonUtil.fromJson(results.get(12), InputMoneyResponseInfo.class).code);
        handler.requestWalletInfo();
        ShadowLooper.idleMainLooper();
        assertEquals(30, GsonUtil.fromJson(results.get(14), WalletInfoResponseInfo.class).data.getTotalCoinAmt());
    }

    @Test
    public void wrongCodeIsRefusedWithTheAppsErrorShape() throws Exception {
        String code = sendCode();
        LoginResponseInfo login = login(code.equals("0000") ? "1111" : "0000");
        assertFalse(login.success);
        assertEquals(220301, login.code);
        assertEquals("验证码错误或已过期", login.message);
    }

    @Test
    public void expressionListComesFromTheServersPacksAndCountsDownloads() {
        handler.requestAccountList(1, 10);
        ShadowLooper.idleMainLooper();
        ExpressionNetInfoItem item = GsonUtil.fromJson(results.get(20), ExpressionResponseInfo.class).data
                .getExpressionNetInfoItems().get(0);
        assertEquals("stub-smile", item.getRid());
        assertTrue(item.getDownloadUrl().endsWith("/files/expression/stub-smile.exp"));

        handler.requestUserDetail(item.getRid());
        ShadowLooper.idleMainLooper();
        handler.requestAccountList(1, 10);
        ShadowLooper.idleMainLooper();
        assertEquals(1, GsonUtil.fromJson(results.get(20), ExpressionResponseInfo.class).data
                .getExpressionNetInfoItems().get(0).getDownloadCount());
    }

    @Test
    public void gzipRequestSendsItsFormCompressed() throws Exception {
        Buffer plain = new Buffer(), zipped = new Buffer();
        post(false).body().writeTo(plain);
        Request gzip = post(true);
        gzip.body().writeTo(zipped);
        assertEquals("gzip", gzip.header("Content-Encoding"));
        assertEquals(plain.readUtf8(), Okio.buffer(new GzipSource(zipped)).readUtf8());
    }

    private Request post(boolean gzip) {
        BaseApiRequest<ApiResponse> request = new BaseApiRequest<ApiResponse>() {};
        request.putAllParams("{\"method\":\"bbinput.user.login\",\"request_type\":\"POST\",\"tel\":\"" + TEL + "\"}");
        request.setIsGip(gzip);
        return request.build();
    }
}
