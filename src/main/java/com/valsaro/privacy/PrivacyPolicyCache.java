/*
 * Keeps local HTML copies of the privacy policy and user agreement in the app cache directory, and
 * reads text back from files or packaged assets. Each download method resolves a fixed cache path
 * and hands it to downloadToFile. That method fetches on a background executor and swaps the new
 * content in through a temporary file, so a reader of getPrivacyPolicyPath or getUserAgreementPath
 * may find no file until a download has finished. Read failures reach the caller unchecked through
 * sneakyThrow.
 */
package com.valsaro.privacy;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.minebex.router.json.JsonUtils;
import com.valsaro.minebex.netlibrary.BaseRequest;
import com.valsaro.minebex.netlibrary.NetRequestHelper;
import com.valsaro.common.util.device.AppInfoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;

public final class PrivacyPolicyCache {
    /**
     * 获取隐私文件的路径
     */
    public static String getPrivacyPolicyPath(Context context) {
        String cacheDir = context.getCacheDir().getAbsolutePath();
        // The file name is fixed, so each download overwrites the previous copy instead of keeping
        // versions.
        String cacheFilePath = cacheDir + File.separator + "privacy_policy_cache.html";
        return cacheFilePath;
    }

    /**
     * 读取文件内容（按行拼接，不保留换行），读取异常会直接抛出
     */
    public static String readFile(String filePath) {
        try {
            StringBuilder sb = new StringBuilder();
            InputStream is = null;
            Reader reader = null;
            BufferedReader bufferedReader = null;
            try {
                is = new FileInputStream(filePath);
                reader = new InputStreamReader(is);
                bufferedReader = new BufferedReader(reader);
                String line = null;
                // Lines are joined with no separator, so a file holding "a\nb" comes back as "ab",
                // and words split across lines in the markup run together.
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (Exception e) {
                throw e;
            } finally {
                // The closes run in finally so the streams are released on both success and
                // failure; an error from a close replaces any earlier exception.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        throw e;
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        throw e;
                    }
                }
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (Exception e) {
                        throw e;
                    }
                }
            }
            return sb.toString();
        } catch (Throwable t) {
            // Rethrows the checked exception (for example a missing file) without a throws clause,
            // so callers receive it as if it were unchecked.
            throw sneakyThrow(t);
        }
    }


    /**
     * 下载隐私政策
     */
    public static void downloadPrivacyPolicy(Context context, String privacyPath) {
        String cacheFilePath = getPrivacyPolicyPath(context);
        downloadToFile(privacyPath, cacheFilePath);
    }

    /**
     * 网页链接下载文件并存储
     */
    private static void downloadToFile(final String httpUrl, final String filePath) {
        // An empty URL or path is a silent no-op: no task starts and the caller gets no signal.
        if (TextUtils.isEmpty(httpUrl)) {
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                OutputStream os = null;
                InputStream is = null;
                Response response = null;
                try {
                    File file = new File(filePath);
                    // Bytes go to a sibling .tmp file first, so a failed or partial download never
                    // replaces the last complete copy.
                    File tmpFile = new File(filePath + ".tmp");
                    BaseRequest request = new BaseRequest();
                    request.type(BaseRequest.HttpMethod.GET)
                            .url(httpUrl);
                    response = NetRequestHelper.executeSync(request);
                    // A non-successful or bodiless response writes nothing and leaves any existing
                    // cache file as it was.
                    if (response != null && response.isSuccessful() && response.body() != null && response.body().byteStream() != null) {
                        is = new BufferedInputStream(response.body().byteStream());
                        os = new FileOutputStream(tmpFile);
                        byte[] data = new byte[1024];
                        int len;
                        while ((len = is.read(data)) != -1) {
                            os.write(data, 0, len);
                        }
                        os.flush();
                        os.close();
                        // Setting os to null after the explicit close keeps the finally block from
                        // flushing and closing it a second time.
                        os = null;
                        //存在则删除
                        if (file.exists()) {
                            // The old copy is removed only after the temp file is complete, right
                            // before the rename moves the new content into place.
                            file.delete();
                        }
                        tmpFile.renameTo(file);
                    }

                } catch (Exception e) {
                    // Errors are only logged, so the caller of downloadPrivacyPolicy or
                    // downloadUserAgreement never learns that a download failed.
                    e.printStackTrace();
                } finally {
                    try {
                        if (os != null) {
                            os.flush();
                            os.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Closing the response body releases the connection even when the body was
                    // never read.
                    if (response != null && response.body() != null) {
                        response.body().close();
                    }
                }
                return null;
            }
        };
        // Runs on the shared thread pool instead of the serial default executor, so the privacy
        // and agreement downloads can proceed in parallel.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 用户协议缓存路径
     */
    public static String getUserAgreementPath(Context context) {
        String cacheDir = context.getCacheDir().getAbsolutePath();
        String cacheFilePath = cacheDir + File.separator + "user_agreement_cache.html";
        return cacheFilePath;
    }

    /**
     * 下载用户协议
     */
    public static void downloadUserAgreement(Context context, String userAgreement) {
        String cacheFilePath = getUserAgreementPath(context);
        downloadToFile(userAgreement, cacheFilePath);
    }

    public static String buildCommonParams(Context context) {
        // ConcurrentHashMap rejects null values, so a null version name makes put throw here
        // instead of producing JSON.
        ConcurrentHashMap hashMap = new ConcurrentHashMap();
        hashMap.put("version", AppInfoUtils.getVersionName(context));
        hashMap.put("platform", "android");
        hashMap.put("app_name", "inputx");
        return JsonUtils.toJson(hashMap);
    }

    /**
     * Reads and joins lines the same way as readFile, but from the packaged assets; a missing
     * asset surfaces as an unchecked exception.
     */
    public static String readAssetText(Context context, String assetFilePath) {
        try {
            StringBuilder sb = new StringBuilder();
            InputStream is = null;
            Reader reader = null;
            BufferedReader bufferedReader = null;
            try {
                is = context.getResources().getAssets().open(assetFilePath);
                reader = new InputStreamReader(is);
                bufferedReader = new BufferedReader(reader);
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (Exception e) {
                throw e;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        throw e;
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        throw e;
                    }
                }
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (Exception e) {
                        throw e;
                    }
                }
            }
            return sb.toString();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * 以非受检方式抛出异常，调用方无需声明
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) throwable;
    }
}
