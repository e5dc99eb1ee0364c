/*
 * Hands network results back to a BaseRequest on the thread of a given Android Handler.
 * postResponse and postError wrap the request, with either a Response or an exception, in a
 * DeliveryRunnable. Its constructor reads the response body at once on the calling thread, so only
 * the delivery runs on the Handler's thread. When run, it skips requests that are already
 * finished, delivers the error and/or the response text, then calls finish.
 */
package com.valsaro.minebex.netlibrary;

import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Response;

import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;

public final class ResponseDelivery {

    final Executor executor;

    public ResponseDelivery(final Handler handler) {
        // Adapts the Handler to an Executor, so each runnable is queued with post.
        executor = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    public final void postResponse(BaseRequest mBaseRequest, Response response) {
        executor.execute(new DeliveryRunnable(mBaseRequest, response, null));
    }

    public final void postError(BaseRequest mBaseRequest, Exception exception) {
        executor.execute(new DeliveryRunnable(mBaseRequest, null, exception));
    }

    final class DeliveryRunnable  implements Runnable {

        private final BaseRequest         request;
        private final Response response;
        private String responseString;
        private final Exception error;

        public DeliveryRunnable(BaseRequest request, Response response, Exception error) {
            this.request = request;
            this.response = response;
            if (this.response != null) {
                // The body is consumed here so that read failures become the delivered error; with
                // msgpack, the unpacked value is turned into JSON text.
                try {
                    if (request.useMsgPack) {
                        MessageUnpacker r = MessagePack.newDefaultUnpacker(this.response.body().byteStream());
                        try {
                            responseString = r.unpackValue().toJson();
                        } finally {
                            r.close();
                        }
                    } else {
                        responseString = this.response.body().string();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    error = e;
                } catch (OutOfMemoryError e) {
                    System.gc();
                    error = new NetworkException("您的手机内存不够啦，正在努力回收中...", e);
                }
            }

            this.error = error;
        }

        @Override
        public final void run() {
            if (request.isFinish()) {
                return;
            }

            // An error from reading the body still comes with its response, so deliverError and
            // then deliverResponse both fire, in that order.
            if (error != null) {
                request.deliverError(error);
                if (response != null){
                    request.deliverResponse(response, responseString);
                }
            }else if (response != null){
                request.deliverResponse(response, responseString);
            }
            request.finish();
        }
    }
}
