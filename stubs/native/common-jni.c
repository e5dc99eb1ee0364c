/*
 * Stand-in for libcommon-jni.so, the maker's native library behind
 * com.valsaro.minebex.utils.Consts.stringFromJNI and SecurityUtils' natives, which is not in the
 * first commit. The original hides keys and encodes; this one holds no key and encodes nothing:
 * stringFromJNI gives an empty string, and the DES and MD5 natives hand back their input unchanged.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_valsaro_minebex_utils_Consts_stringFromJNI(JNIEnv *env, jclass clazz, jint param) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jbyteArray JNICALL
Java_com_valsaro_minebex_utils_SecurityUtils_nativeDESEncrypt(JNIEnv *env, jclass clazz, jbyteArray bytes) {
    return bytes;
}

JNIEXPORT jbyteArray JNICALL
Java_com_valsaro_minebex_utils_SecurityUtils_nativeDESDecrypt(JNIEnv *env, jclass clazz, jbyteArray bytes) {
    return bytes;
}

/* The string's UTF-8 bytes, as String.getBytes("UTF-8") gives them. */
static jbyteArray utf8Bytes(JNIEnv *env, jstring str) {
    if (str == NULL) {
        return NULL;
    }
    jclass stringClass = (*env)->GetObjectClass(env, str);
    jmethodID getBytes = (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/lang/String;)[B");
    return (jbyteArray) (*env)->CallObjectMethod(env, str, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
}

JNIEXPORT jbyteArray JNICALL
Java_com_valsaro_minebex_utils_SecurityUtils_nativeMD5(JNIEnv *env, jclass clazz, jstring str, jboolean isNew) {
    return utf8Bytes(env, str);
}

JNIEXPORT jbyteArray JNICALL
Java_com_valsaro_minebex_utils_SecurityUtils_nativeEduMD5(JNIEnv *env, jclass clazz, jstring str, jboolean isNew) {
    return utf8Bytes(env, str);
}

JNIEXPORT void JNICALL
Java_com_valsaro_minebex_utils_SecurityUtils_nativeSetup(JNIEnv *env, jclass clazz, jobject context) {
}
