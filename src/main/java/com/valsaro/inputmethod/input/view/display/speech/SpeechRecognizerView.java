/*
 * Speech-to-text panel built on the iFlytek SpeechRecognizer. launch sets up a new cloud
 * recognizer and starts recording. The listener passes volume levels to the wave view and commits
 * each parsed result through ImeContext, and stopListening ends recording. Engine errors, a failed
 * start, a failed init, the final result and any tap on the panel all call fail, which passes mode
 * 18 to the DialogHost. launch and the listener callbacks share resultMap and recognizer.
 */
package com.valsaro.inputmethod.input.view.display.speech;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valsaro.common.storage.StoragePaths;
import com.valsaro.common.util.device.VibratorUtils;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputx.R;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import com.valsaro.inputmethod.input.view.controller.DialogHost;

public class SpeechRecognizerView extends LinearLayout {
    private static final String TAG = "c";

    private final ImeContext textCommitter;
    private final DialogHost layoutHolder;

    /**
     * Found after the layout has been added; the listener callbacks update it with volume levels.
     */
    private VoiceLineView waveView;
    private final FeatureHost inputContext;
    final com.valsaro.inputmethod.input.ime.DialogHost toastHost;

    // 用HashMap存储听写结果
    HashMap<String, String> resultMap = new LinkedHashMap<>();
    final Context context;

    // 语音识别
    SpeechRecognizer recognizer;

    /**
     * Inflates the layout into this view, then sets the logo_top view's height to key height plus
     * top padding, for example 120 + 10 = 130. The findViewById calls work only after addView,
     * because they search this view's children.
     */
    public SpeechRecognizerView(Context context, ImeContext textCommitter,
                                DialogHost layoutHolder, ScreenInfo keyboardStateHolder,
                                FeatureHost inputContext, com.valsaro.inputmethod.input.ime.DialogHost toastHost) {
        super(context);
        this.context = context;
        this.inputContext = inputContext;
        this.layoutHolder = layoutHolder;
        this.textCommitter = textCommitter;
        this.toastHost = toastHost;
        this.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        //adds the layout to the view
        @SuppressLint("InflateParams") View rootView = LayoutInflater.from(getContext())
                .inflate(R.layout.menu_speech_recognizer, null);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        addView(rootView);
        findViewById(R.id.logo_top).setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, keyboardStateHolder.getKeyHeight()
                + keyboardStateHolder.getPaddingTop()));

        rootView.setOnClickListener(this::onViewClicked);

        waveView = findViewById(R.id.speechWaveView);
    }

    /**
     * Does nothing while recognizer is still null, that is before the first launch.
     */
    public final void stopListening() {
        if (null != recognizer) {
            recognizer.stopListening();
        }
    }

    final void fail() {
        toastHost.applyMode(18);
    }

    // 将JSON转成识别的文字
    private static String parseResult(String json) {
        // Joins the first candidate word w of each entry in the ws array; for
        // {"ws":[{"cw":[{"w":"你"}]},{"cw":[{"w":"好"}]}]} it returns 你好. On any parse error the
        // loop ends and the text collected so far is returned, which is empty if the top level
        // itself fails.
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 转写结果选词，默认取第一个
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                // Only the first alternative in cw is used; an empty cw array throws and stops
                // parsing at that word.
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    private void onViewClicked(View view) {
        fail();
    }

    // 识别回调，有结果返回会回调事件
    RecognizerListener recognizerListener = new RecognizerListener() {

        // 返回音频数据
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            DebugLog.debug(TAG, "返回音频数据：" + data.length + "  volume: " + volume);
            // Each volume sample is passed to setVolume, which may raise the wave's target height.
            waveView.setVolume(volume);
        }

        // 开始录音
        @Override
        public void onBeginOfSpeech() {
            // Volume 1 is below setVolume's activation threshold with default attributes (16), so
            // this call changes nothing visible.
            waveView.setVolume(1);
        }

        // 结束录音
        @Override
        public void onEndOfSpeech() {
            DebugLog.debug(TAG, "onEndOfSpeech");
        }

        // 会话事件回调接口
        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }

        // 识别结果回调，isLast为true时结束识别
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            DebugLog.debug(TAG, results.getResultString());
            String sn = null;
            // The map is cleared before each result is stored, so the loop below produces only the
            // current result's text.
            resultMap.clear();
            // 读取json结果中的sn字段
            String keyedText = parseResult(results.getResultString());
            try {
                JSONObject resultJson = new JSONObject(results.getResultString());
                // optString gives an empty string when sn is absent. If the JSON itself fails to
                // parse, sn stays null and is used as the map key.
                sn = resultJson.optString("sn");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 按sn保存当前结果
            resultMap.put(sn, keyedText);

            StringBuffer resultBuffer = new StringBuffer();
            for (String key : resultMap.keySet()) {
                resultBuffer.append(resultMap.get(key));
            }
            // Every partial result is committed as it arrives.
            textCommitter.commitText(resultBuffer.toString());

            // On the final result the panel calls fail and stops recording. The recognizer is
            // called directly here because a result can only arrive from one that exists.
            if (isLast) {
                fail();
                recognizer.stopListening();
            }
        }

        // 错误信息回调
        @Override
        public void onError(SpeechError error) {
            // Shows the engine's description of the error, then calls fail.
            toastHost.showToastTip(error.getPlainDescription(true));
            fail();
        }
    };

    // 初始化回调
    InitListener initListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // Any nonzero init code is treated as a failure.
            if (code != 0) {
                toastHost.showToastTip("语音初始化失败: " + code);
                fail();
            }
        }
    };

    public void launch() {
        // Vibrates briefly before any setup.
        VibratorUtils.vibrate(context, 20);

        resultMap.clear();
        // Each launch creates a new recognizer and replaces the field, so stopListening reaches
        // only the most recent one.
        recognizer = SpeechRecognizer.createRecognizer(this.context, initListener);
        // Setting params to null clears earlier settings before the settings below are applied.
        recognizer.setParameter("params", null); //清空内参数

        //设置语音听写引擎
        recognizer.setParameter("engine_type", "cloud");
        //设置返回结果格式
        recognizer.setParameter("result_type", "json");

        //设置语言
        recognizer.setParameter("language", "zh_cn");

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        recognizer.setParameter("vad_bos", "3000");

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        recognizer.setParameter("vad_eos", "1000");

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        recognizer.setParameter("asr_ptt", "1");

        //设置音频保存格式和路径
        recognizer.setParameter("audio_format", "wav");
        // Recorded audio is saved as wav at msc/iat.wav under StoragePaths.getRootPath().
        recognizer.setParameter("asr_audio_path",
                StoragePaths.getRootPath() + "/msc/iat.wav");


        //开始听写
        int ret = recognizer.startListening(recognizerListener);
        // A nonzero return means recording did not start; the code is shown in a toast and fail is
        // called.
        if (ret != 0) {
            toastHost.showToastTip("录音失败,错误码：" + ret);
            fail();
        }
    }
}
