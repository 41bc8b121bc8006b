/*
 * Stand-in for ProxyHelper's native library "proxy-helper" (the real one hides the app's keys).
 * Only the methods the app calls are here, and they reveal nothing: each returns an empty string.
 */
#include <jni.h>

static jstring empty(JNIEnv *env) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_com_lantador_hulavpn_util_ProxyHelper_getAccessKeyId(JNIEnv *env, jclass clazz) {
    (void) clazz;
    return empty(env);
}

JNIEXPORT jstring JNICALL
Java_com_lantador_hulavpn_util_ProxyHelper_getAccessKeySecret(JNIEnv *env, jclass clazz) {
    (void) clazz;
    return empty(env);
}

JNIEXPORT jstring JNICALL
Java_com_lantador_hulavpn_util_ProxyHelper_getToken(JNIEnv *env, jclass clazz) {
    (void) clazz;
    return empty(env);
}
