/* Stand-in for the iFlytek MSC SDK (cloud speech). The cloud recognition service is not part of
 * this build: a recognizer starts (its InitListener hears 0 once SpeechUtility exists, else
 * ERROR_NOT_INIT), keeps its parameters and opens a listening session, whose listener hears the
 * start of speech and then ERROR_NO_SERVICE, since no service is there to recognize the audio. */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    public static final int ERROR_NOT_INIT = 21001;
    public static final int ERROR_NO_SERVICE = 20001;

    private final Map<String, String> params = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecognizerListener listener;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        final SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            final int code = SpeechUtility.getUtility() != null ? 0 : ERROR_NOT_INIT;
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(code);
                }
            });
        }
        return recognizer;
    }

    /** A null key or value clears: "params" with null drops every parameter. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    public int startListening(final RecognizerListener recognizerListener) {
        if (SpeechUtility.getUtility() == null) {
            return ERROR_NOT_INIT;
        }
        listener = recognizerListener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != recognizerListener) {
                    return;
                }
                recognizerListener.onBeginOfSpeech();
                recognizerListener.onError(new SpeechError(ERROR_NO_SERVICE, "speech recognition service unavailable"));
                listener = null;
            }
        });
        return 0;
    }

    public boolean isListening() {
        return listener != null;
    }

    public void stopListening() {
        if (listener != null) {
            RecognizerListener l = listener;
            listener = null;
            l.onEndOfSpeech();
        }
    }

    public void cancel() {
        listener = null;
    }

    public boolean destroy() {
        listener = null;
        return true;
    }
}
