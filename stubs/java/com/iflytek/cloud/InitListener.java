/* Stand-in for the iFlytek MSC SDK (cloud speech), which is not served by any registry: the
 * callback the recognizer gives its start-up result to (0 = ready). */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
