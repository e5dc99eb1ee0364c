/*
 * Stand-in for libbeibeiinput.so, the maker's native decoding engine, which is not in the first
 * commit and can't be had. It holds nothing but what makes System.loadLibrary("beibeiinput")
 * succeed: the engine's methods are the plain Java ones of the stand-in
 * com.iflytek.inputmethod.service.smart.engine.LocalEngine (stubs/java).
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
