/*
 * Sends network requests for login, account, coin, wallet and exchange features, and reports each
 * response to one callback as JSON tagged with an integer operation code and a request id. Each
 * public request method takes the current time in milliseconds as its id, builds the request,
 * attaches a listener that routes the response to a matching send helper, runs it through
 * NetRequestHelper and returns the id so the caller can match the later callback. Every send
 * helper except the class-name path goes through dispatchResult, which for operation 9 also parses
 * the JSON and writes the device-registered flag, session and login info into AssistSettings.
 * Quick-login results are rebuilt into the nested LoginResponseInfo shape before they are sent.
 * When the callback is null, results are dropped after any AssistSettings update.
 */
package com.valsaro.inputmethod.service.assist.operation;

import android.content.Context;
import android.text.TextUtils;

import com.valsaro.minebex.netlibrary.NetRequestHelper;
import com.valsaro.common.util.config.GsonUtil;
import com.valsaro.inputmethod.diagnostics.CrashReporter;
import com.valsaro.inputmethod.service.assist.callback.OperationEventCallback;
import com.valsaro.inputmethod.service.assist.http.ApiResponse;
import com.valsaro.inputmethod.service.assist.http.BaseApiRequest;
import com.valsaro.inputmethod.service.assist.http.request.CoinCollectRequest;
import com.valsaro.inputmethod.service.assist.http.request.QuickLoginRequest;
import com.valsaro.inputmethod.service.assist.http.request.OauthCodeLoginRequest;
import com.valsaro.inputmethod.service.assist.http.request.LogoutRequest;
import com.valsaro.inputmethod.service.assist.http.request.OperateCoinTaskRequest;
import com.valsaro.inputmethod.service.assist.http.request.CoinTasksRequest;
import com.valsaro.inputmethod.service.assist.http.request.ExpressionListRequest;
import com.valsaro.inputmethod.service.assist.http.request.ShareInfoRequest;
import com.valsaro.inputmethod.service.assist.http.request.ShopNoticeRequest;
import com.valsaro.inputmethod.service.assist.http.request.UnbindUserRequest;
import com.valsaro.inputmethod.service.assist.http.request.model.HotStyleInfoRequest;
import com.valsaro.inputmethod.service.assist.http.request.model.coin.CoinTaskRequestInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.coin.OperateCoinTaskRequestInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.login.BindUserRequestInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginRequestInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResponse;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResponseInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResultModel;
import com.valsaro.inputmethod.service.assist.http.request.model.login.UnbindUserRequestInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.myinfo.AccountInfoRequest;
import com.valsaro.inputmethod.service.assist.http.request.model.myinfo.PersonalInfoRequest;
import com.valsaro.inputmethod.service.assist.http.request.model.wallet.GetCoinDetailListRequest;
import com.valsaro.inputmethod.service.assist.http.request.model.wallet.GetCoinDetailListRequestInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.wallet.GetWalletInfoRequest;
import com.valsaro.inputmethod.service.assist.http.request.model.wallet.GetWalletInfoRequestInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.wallet.convert.ConvertInfoRequest;
import com.valsaro.inputmethod.service.assist.http.request.model.wallet.convert.ConvertRecordRequest;
import com.valsaro.inputmethod.service.assist.http.request.model.wallet.convert.ConvertRecordRequestInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.wallet.convert.ConvertRequest;
import com.valsaro.inputmethod.service.assist.settings.AssistSettings;
import com.valsaro.inputmethod.service.assist.http.request.AnonymousLoginRequest;
import com.valsaro.inputmethod.service.assist.http.request.AuthCodeRequest;
import com.valsaro.inputmethod.service.assist.http.request.BindUserRequest;
import com.valsaro.inputmethod.service.assist.http.request.EmojiDownloadCountRequest;

public final class OperationHandler {
    /**
     * Receives every result. It is read into a local in each dispatch and may be null, in which
     * case nothing is delivered.
     */
    private OperationEventCallback callback;
    private final Context context;

    public OperationHandler(Context context, OperationEventCallback callback) {
        this.callback = callback;
        this.context = context;
    }

    /**
     * Builds a failed result with code -1 for requestAnonymousLogin, which reports it as operation
     * 9 without a network call. Because success is false, applyLoginResponse leaves AssistSettings
     * untouched when this result passes through dispatchResult.
     */
    private static ApiResponse createNotLoggedInResult() {
        ApiResponse resultBean = new ApiResponse<>();
        resultBean.code = -1;
        resultBean.success = false;
        resultBean.message = "本地判断无须匿名登录";
        return resultBean;
    }

    /**
     * Persists a login response parsed back from JSON. It returns with no writes when parsing
     * fails, success is false or data is null. If data is present, the registered flag is always
     * stored. Session and the full login info JSON are stored only when the device is not
     * registered. For example, data with isDeviceRegistered true stores only the flag, and any
     * earlier session stays as it was.
     */
    private static void applyLoginResponse(String json) {
        LoginResponseInfo loginResponseModel = GsonUtil.fromJson(json, LoginResponseInfo.class);
        if (loginResponseModel == null || !loginResponseModel.success || loginResponseModel.data == null) {
            return;
        }
        LoginResponse loginResponse = loginResponseModel.data;
        AssistSettings.setDeviceRegistered(loginResponse.isDeviceRegistered());
        if (!loginResponse.isDeviceRegistered()) {
            AssistSettings.setLoginSession(loginResponse.getSession());
            AssistSettings.setLoginInfo(GsonUtil.getGson().toJson(loginResponse));
        }
    }

    /**
     * Copies the flat LoginResultModel (uid, shopId, session in data) into the nested
     * LoginResponseInfo layout, so operation 1 has the same JSON shape as anonymous login. The
     * session is copied even on failure, but the login type and registered flag are set only on
     * success. Any other response type, such as a plain error, is serialized unchanged.
     */
    private void sendLoginResult(int loginType, long requestId, ApiResponse baseResponse) {
        String json;
        if (baseResponse instanceof LoginResultModel) {
            LoginResultModel loginResultModel = (LoginResultModel) baseResponse;
            LoginResponseInfo loginResponseModel = new LoginResponseInfo();
            loginResponseModel.success = loginResultModel.success;
            loginResponseModel.code = loginResultModel.code;
            loginResponseModel.message = loginResultModel.message;
            LoginResponse loginResponse = new LoginResponse();
            loginResponse.uid = loginResultModel.uid;
            loginResponse.shopId = loginResultModel.shopId;
            loginResponse.setSession(loginResultModel.data);
            if (loginResultModel.success) {
                loginResponse.setLoginType(loginType);
                AssistSettings.setDeviceRegistered(true);
            }
            loginResponseModel.data = loginResponse;
            json = GsonUtil.getGson().toJson(loginResponseModel);
        } else {
            json = GsonUtil.getGson().toJson(baseResponse);
        }
        // Operation 1 does not run applyLoginResponse, so from this path only the registered flag
        // set above is persisted, not the session.
        dispatchResult(1, requestId, json);
    }

    /**
     * Persistence runs before the callback, so a callback that reads AssistSettings for operation
     * 9 already sees the stored session. No other operation code writes settings here.
     */
    private void dispatchResult(int operation, long requestId, final String json) {
        if (operation == 9) {
            applyLoginResponse(json);
        }
        // Reading the field once keeps the null check and the call on the same object.
        final OperationEventCallback callback = this.callback;
        if (callback != null) {
            callback.onOperation(json, operation, requestId, null, null);
        }
    }

    /**
     * This helper and the other sendResultN helpers below serialize the response unchanged and
     * dispatch it as operation N. The code is fixed by the helper, not by the response type.
     */
    private void sendResultSeven(long requestId, ApiResponse baseResponse) {
        dispatchResult(7, requestId, GsonUtil.getGson().toJson(baseResponse));
    }

    private void sendResultTwo(long requestId, ApiResponse baseResponse) {
        dispatchResult(2, requestId, GsonUtil.getGson().toJson(baseResponse));
    }

    private void sendResultThree(long requestId, ApiResponse baseResponse) {
        dispatchResult(3, requestId, GsonUtil.getGson().toJson(baseResponse));
    }

    private void sendResultTen(long requestId, ApiResponse baseResponse) {
        dispatchResult(10, requestId, GsonUtil.getGson().toJson(baseResponse));
    }

    private void sendResultEleven(long requestId, ApiResponse baseResponse) {
        dispatchResult(11, requestId, GsonUtil.getGson().toJson(baseResponse));
    }

    private void sendResultTwelve(long requestId, ApiResponse baseResponse) {
        dispatchResult(12, requestId, GsonUtil.getGson().toJson(baseResponse));
    }

    private void sendResultFifteen(long requestId, ApiResponse baseResponse) {
        dispatchResult(15, requestId, GsonUtil.getGson().toJson(baseResponse));
    }

    private void sendResultSixteen(long requestId, ApiResponse baseResponse) {
        dispatchResult(16, requestId, GsonUtil.getGson().toJson(baseResponse));
    }

    private void sendResultSeventeen(long requestId, ApiResponse baseResponse) {
        dispatchResult(17, requestId, GsonUtil.getGson().toJson(baseResponse));
    }

    private void sendResultEighteen(long requestId, ApiResponse baseResponse) {
        dispatchResult(18, requestId, GsonUtil.getGson().toJson(baseResponse));
    }

    private void sendResultTwenty(long requestId, ApiResponse baseResponse) {
        dispatchResult(20, requestId, GsonUtil.getGson().toJson(baseResponse));
    }

    private void sendResultTwentyOne(long requestId, ApiResponse baseResponse) {
        dispatchResult(21, requestId, GsonUtil.getGson().toJson(baseResponse));
    }

    private void sendResultFour(long requestId, ApiResponse baseResponse) {
        dispatchResult(4, requestId, GsonUtil.getGson().toJson(baseResponse));
    }

    private void sendResultFive(long requestId, ApiResponse baseResponse) {
        dispatchResult(5, requestId, GsonUtil.getGson().toJson(baseResponse));
    }

    private void sendResultEight(long requestId, ApiResponse baseResponse) {
        dispatchResult(8, requestId, GsonUtil.getGson().toJson(baseResponse));
    }

    private void sendResultSix(long requestId, ApiResponse baseResponse) {
        dispatchResult(6, requestId, GsonUtil.getGson().toJson(baseResponse));
    }

    private void sendResultFourteen(long requestId, ApiResponse baseResponse) {
        dispatchResult(14, requestId, GsonUtil.getGson().toJson(baseResponse));
    }

    private void sendResultTwentyThree(long requestId, ApiResponse baseResponse) {
        dispatchResult(23, requestId, GsonUtil.getGson().toJson(baseResponse));
    }

    private void sendResultThirteen(long requestId, ApiResponse baseResponse) {
        dispatchResult(13, requestId, GsonUtil.getGson().toJson(baseResponse));
    }

    // Anonymous login results are always reported with login type 4.
    private void sendLoginNotice(long requestId, ApiResponse baseResponse) {
        // Setting type 4 before serialization means the login info that applyLoginResponse stores
        // also carries login type 4. A response that is not LoginResponseInfo, or one whose data
        // is null, is sent unchanged.
        if (baseResponse instanceof LoginResponseInfo) {
            LoginResponseInfo loginResponseModel = (LoginResponseInfo) baseResponse;
            if (loginResponseModel.data != null) {
                loginResponseModel.data.setLoginType(4);
                baseResponse = loginResponseModel;
            }
        }
        dispatchResult(9, requestId, GsonUtil.getGson().toJson(baseResponse));
    }

    /**
     * OAuth login results go out as operation 22 without the reshaping done for operation 1. No
     * AssistSettings writes happen, because only operation 9 persists.
     */
    private void sendResultTwentyTwo(long requestId, ApiResponse baseResponse) {
        ApiResponse resultObj = baseResponse;
        if (baseResponse instanceof LoginResponseInfo) {
            resultObj = (LoginResponseInfo) baseResponse;
        }
        dispatchResult(22, requestId, GsonUtil.getGson().toJson(resultObj));
    }

    /**
     * Operation 19 bypasses dispatchResult, so no login state is persisted. className is the
     * requested class name, and typeClassName is the response type class name, or null on failure.
     */
    private void sendTaggedResult(long requestId, final String json, final String className, String typeClassName) {
        final OperationEventCallback callback = this.callback;
        if (callback != null) {
            callback.onOperation(json, 19, requestId, className, typeClassName);
        }
    }

    /**
     * Each operation-19 result carries both the requested class name and the fully qualified name
     * of the response type taken from the request.
     */
    private void sendTypedResult(long requestId, String className, Class typeClass, ApiResponse baseResponse) {
        sendTaggedResult(requestId, GsonUtil.getGson().toJson(baseResponse), className, typeClass.getName());
    }

    /**
     * Sends a LogoutRequest with no parameters and reports the response as operation 3.
     */
    public final long requestSessionInfo() {
        long currentTimeMillis = System.currentTimeMillis();
        LogoutRequest request = new LogoutRequest();
        request.setRequestListener((response) -> {
            sendResultThree(currentTimeMillis, response);
        });
        NetRequestHelper.execute(request);
        return currentTimeMillis;
    }

    /**
     * Passes bindType through unchanged and reports the response as operation 5.
     */
    public final long requestUnbind(int bindType) {
        long currentTimeMillis = System.currentTimeMillis();
        UnbindUserRequestInfo unbindUserModel = new UnbindUserRequestInfo();
        unbindUserModel.setBindType(bindType);
        UnbindUserRequest request = new UnbindUserRequest(unbindUserModel);
        request.setRequestListener((response) -> {
            sendResultFive(currentTimeMillis, response);
        });
        NetRequestHelper.execute(request);
        return currentTimeMillis;
    }

    /**
     * Page and pageSize go to ShareInfoRequest without checks. The response is reported as
     * operation 7.
     */
    public final long requestPagedList(int page, int pageSize) {
        long currentTimeMillis = System.currentTimeMillis();
        ShareInfoRequest shareInfoRequest = new ShareInfoRequest(page, pageSize);
        shareInfoRequest.setRequestListener((response) -> {
            sendResultSeven(currentTimeMillis, response);
        });
        NetRequestHelper.execute(shareInfoRequest);
        return currentTimeMillis;
    }

    /**
     * Wraps the operation type and mission id in one request model and reports the response as
     * operation 11.
     */
    public final long requestCoinTask(int opType, long missionId) {
        long currentTimeMillis = System.currentTimeMillis();
        OperateCoinTaskRequestInfo coinTaskOpModel = new OperateCoinTaskRequestInfo();
        coinTaskOpModel.setOperation(opType);
        coinTaskOpModel.setMissionId(missionId);
        OperateCoinTaskRequest request = new OperateCoinTaskRequest(coinTaskOpModel);
        request.setRequestListener((response) -> {
            sendResultEleven(currentTimeMillis, response);
        });
        NetRequestHelper.execute(request);
        return currentTimeMillis;
    }

    /**
     * Sends the convert code as given and reports the response as operation 18.
     */
    public final long requestConvert(String convertCode) {
        long currentTimeMillis = System.currentTimeMillis();
        ConvertRequest request = new ConvertRequest(convertCode);
        request.setRequestListener((response) -> {
            sendResultEighteen(currentTimeMillis, response);
        });
        NetRequestHelper.execute(request);
        return currentTimeMillis;
    }

    /**
     * Sends the token and bind type together and reports the response as operation 4.
     */
    public final long requestBindUser(String token, int bindType) {
        long currentTimeMillis = System.currentTimeMillis();
        BindUserRequestInfo bindUserModel = new BindUserRequestInfo();
        bindUserModel.setBindType(bindType);
        bindUserModel.setToken(token);
        BindUserRequest request = new BindUserRequest(bindUserModel);
        request.setRequestListener((response) -> {
            sendResultFour(currentTimeMillis, response);
        });
        NetRequestHelper.execute(request);
        return currentTimeMillis;
    }

    // Instantiates the request class named by className and reports the result as operation 19.
    public final long requestByClassName(final String className, String params) {
        long currentTimeMillis = System.currentTimeMillis();
        try {
            // Loading with initialize false defers static initializers until newInstance runs.
            // asSubclass throws ClassCastException for a class that is not a BaseApiRequest, and
            // newInstance needs an accessible no-argument constructor. Any of these failures falls
            // through to the catch block.
            Class<? extends BaseApiRequest> requestClass = Class.forName(className, false, OperationHandler.class.getClassLoader())
                    .asSubclass(BaseApiRequest.class);
            BaseApiRequest request = requestClass.newInstance();
            // Parameters come from params as given. The whole request is configured before execute.
            request.putAllParams(params);
            // The type class is captured once, before execute, and the listener reports its name
            // with the response.
            Class typeClass = request.getTypeClass();
            request.setRequestListener((response) -> {
                sendTypedResult(currentTimeMillis, className, typeClass, response);
            });
            NetRequestHelper.execute(request);
        } catch (Exception e) {
            CrashReporter.logDebug("OperationHandler", "e: " + e.getMessage() + ", className: " + className);
            e.printStackTrace();
            ApiResponse response = new ApiResponse<>();
            response.code = 801701;
            response.success = false;
            response.message = "请求失败";
            sendTaggedResult(currentTimeMillis, GsonUtil.getGson().toJson(response), className, null);
        }
        return currentTimeMillis;
    }

    /**
     * Login type 5 sends only thirdToken through OauthCodeLoginRequest and reports as operation 22.
     * In that case mobile and code are ignored. Every other type sends mobile, code, type and third
     * token, and reports as operation 1 through sendLoginResult.
     */
    public final long requestLogin(String mobile, String code, int loginType, String thirdToken) {
        long currentTimeMillis = System.currentTimeMillis();
        BaseApiRequest request;
        if (loginType == 5) {
            OauthCodeLoginRequest oauthRequest = new OauthCodeLoginRequest();
            request = oauthRequest;
            oauthRequest.setToken(thirdToken);
            oauthRequest.setRequestListener((response) -> {
                sendResultTwentyTwo(currentTimeMillis, response);
            });
        } else {
            LoginRequestInfo loginModel = new LoginRequestInfo();
            loginModel.setMobile(mobile);
            loginModel.setCode(code);
            loginModel.setLoginType(loginType);
            loginModel.setThirdToken(thirdToken);
            QuickLoginRequest quickLoginRequest = new QuickLoginRequest(loginModel);
            request = quickLoginRequest;
            // loginType is captured so sendLoginResult can stamp it on a successful response.
            quickLoginRequest.setRequestListener((response) -> {
                sendLoginResult(loginType, currentTimeMillis, response);
            });
        }
        NetRequestHelper.execute(request);
        return currentTimeMillis;
    }

    /**
     * Sends a ShopNoticeRequest and reports the response as operation 6.
     */
    public final long requestTaskList() {
        long currentTimeMillis = System.currentTimeMillis();
        ShopNoticeRequest request = new ShopNoticeRequest();
        request.setRequestListener((response) -> {
            sendResultSix(currentTimeMillis, response);
        });
        NetRequestHelper.execute(request);
        return currentTimeMillis;
    }

    /**
     * Passes coinExchange to CoinCollectRequest and reports the response as operation 12.
     */
    public final long requestCoinBalance(int coinExchange) {
        long currentTimeMillis = System.currentTimeMillis();
        CoinCollectRequest coinCollectRequest = new CoinCollectRequest(coinExchange);
        coinCollectRequest.setRequestListener((response) -> {
            sendResultTwelve(currentTimeMillis, response);
        });
        NetRequestHelper.execute(coinCollectRequest);
        return currentTimeMillis;
    }

    /**
     * Page and pageSize go into the request model unchecked. The response is reported as operation
     * 17.
     */
    public final long requestConvertRecords(int page, int pageSize) {
        long currentTimeMillis = System.currentTimeMillis();
        ConvertRecordRequestInfo convertRecordModel = new ConvertRecordRequestInfo();
        convertRecordModel.setPage(page);
        convertRecordModel.setPageSize(pageSize);
        ConvertRecordRequest request = new ConvertRecordRequest(convertRecordModel);
        request.setRequestListener((response) -> {
            sendResultSeventeen(currentTimeMillis, response);
        });
        NetRequestHelper.execute(request);
        return currentTimeMillis;
    }

    /**
     * Sends the device code through AuthCodeRequest and reports the response as operation 2.
     */
    public final long requestDeviceCheck(String deviceCode) {
        long currentTimeMillis = System.currentTimeMillis();
        AuthCodeRequest authRequest = new AuthCodeRequest(deviceCode);
        authRequest.setRequestListener((response) -> {
            sendResultTwo(currentTimeMillis, response);
        });
        NetRequestHelper.execute(authRequest);
        return currentTimeMillis;
    }

    /**
     * Sends a HotStyleInfoRequest with no parameters and reports the response as operation 8.
     */
    public final long requestHotStyles() {
        long currentTimeMillis = System.currentTimeMillis();
        HotStyleInfoRequest styleCfgRequest = new HotStyleInfoRequest();
        styleCfgRequest.setRequestListener((response) -> {
            sendResultEight(currentTimeMillis, response);
        });
        NetRequestHelper.execute(styleCfgRequest);
        return currentTimeMillis;
    }

    /**
     * Page and pageSize go into the request model unchecked. The response is reported as operation
     * 15.
     */
    public final long requestCoinDetails(int page, int pageSize) {
        long currentTimeMillis = System.currentTimeMillis();
        GetCoinDetailListRequestInfo coinDetailModel = new GetCoinDetailListRequestInfo();
        coinDetailModel.setPage(page);
        coinDetailModel.setPageSize(pageSize);
        GetCoinDetailListRequest request = new GetCoinDetailListRequest(coinDetailModel);
        request.setRequestListener((response) -> {
            sendResultFifteen(currentTimeMillis, response);
        });
        NetRequestHelper.execute(request);
        return currentTimeMillis;
    }

    /**
     * Passes userId to EmojiDownloadCountRequest and reports the response as operation 21.
     */
    public final long requestUserDetail(String userId) {
        long currentTimeMillis = System.currentTimeMillis();
        EmojiDownloadCountRequest emojiRequest = new EmojiDownloadCountRequest(userId);
        emojiRequest.setRequestListener((response) -> {
            sendResultTwentyOne(currentTimeMillis, response);
        });
        NetRequestHelper.execute(emojiRequest);
        return currentTimeMillis;
    }

    /**
     * Sends a CoinTasksRequest built with no parameters and reports the response as operation 10.
     */
    public final long requestCoinTasks() {
        long currentTimeMillis = System.currentTimeMillis();
        CoinTaskRequestInfo coinTaskRequestModel = new CoinTaskRequestInfo();
        CoinTasksRequest request = new CoinTasksRequest();
        request.setRequestListener((response) -> {
            sendResultTen(currentTimeMillis, response);
        });
        NetRequestHelper.execute(request);
        return currentTimeMillis;
    }

    /**
     * Page and pageSize go to ExpressionListRequest unchecked. The response is reported as
     * operation 20.
     */
    public final long requestAccountList(int page, int pageSize) {
        long currentTimeMillis = System.currentTimeMillis();
        ExpressionListRequest request = new ExpressionListRequest(page, pageSize);
        request.setRequestListener((response) -> {
            sendResultTwenty(currentTimeMillis, response);
        });
        NetRequestHelper.execute(request);
        return currentTimeMillis;
    }

    /**
     * Sends a PersonalInfoRequest and reports the response as operation 13.
     */
    public final long requestPersonalInfo() {
        long currentTimeMillis = System.currentTimeMillis();
        PersonalInfoRequest request = new PersonalInfoRequest();
        request.setRequestListener((response) -> {
            sendResultThirteen(currentTimeMillis, response);
        });
        NetRequestHelper.execute(request);
        return currentTimeMillis;
    }

    /**
     * Sends an AccountInfoRequest and reports the response as operation 23.
     */
    public final long requestAccountInfo() {
        long currentTimeMillis = System.currentTimeMillis();
        AccountInfoRequest request = new AccountInfoRequest();
        request.setRequestListener((response) -> {
            sendResultTwentyThree(currentTimeMillis, response);
        });
        NetRequestHelper.execute(request);
        return currentTimeMillis;
    }

    /**
     * Sends a GetWalletInfoRequest with a new, unfilled request model and reports the response as
     * operation 14.
     */
    public final long requestWalletInfo() {
        long currentTimeMillis = System.currentTimeMillis();
        GetWalletInfoRequest request = new GetWalletInfoRequest(new GetWalletInfoRequestInfo());
        request.setRequestListener((response) -> {
            sendResultFourteen(currentTimeMillis, response);
        });
        NetRequestHelper.execute(request);
        return currentTimeMillis;
    }

    /**
     * Sends a ConvertInfoRequest and reports the response as operation 16.
     */
    public final long requestConvertInfo() {
        long currentTimeMillis = System.currentTimeMillis();
        ConvertInfoRequest request = new ConvertInfoRequest();
        request.setRequestListener((response) -> {
            sendResultSixteen(currentTimeMillis, response);
        });
        NetRequestHelper.execute(request);
        return currentTimeMillis;
    }

    /**
     * A network call happens only when no session is stored and the device is not marked
     * registered. Otherwise the -1 result is dispatched synchronously as operation 9, so the
     * callback runs before the caller gets the returned id. For example, a stored non-empty
     * session takes the first branch; an empty session with the registered flag set takes the
     * second.
     */
    public final long requestAnonymousLogin() {
        long currentTimeMillis = System.currentTimeMillis();
        String loginSession = AssistSettings.getLoginSession();
        if (!TextUtils.isEmpty(loginSession)) {
            dispatchResult(9, currentTimeMillis, GsonUtil.getGson().toJson(createNotLoggedInResult()));
            return currentTimeMillis;
        }
        if (TextUtils.isEmpty(loginSession) && AssistSettings.isDeviceRegistered()) {
            dispatchResult(9, currentTimeMillis, GsonUtil.getGson().toJson(createNotLoggedInResult()));
            return currentTimeMillis;
        }
        // A real response reaches dispatchResult through sendLoginNotice as operation 9, where
        // applyLoginResponse stores its session and login info.
        AnonymousLoginRequest request = new AnonymousLoginRequest();
        request.setRequestListener((response) -> {
            sendLoginNotice(currentTimeMillis, response);
        });
        NetRequestHelper.execute(request);
        return currentTimeMillis;
    }
}
