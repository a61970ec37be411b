/* libapi-defs: the keys that Api reads through its native methods. Each key is a setting:
 * it comes from the environment of the process, never from this file. An unset key is null. */
#include <jni.h>
#include <stdlib.h>

static jstring setting(JNIEnv *env, const char *name) {
    const char *value = getenv(name);
    return value == NULL ? NULL : (*env)->NewStringUTF(env, value);
}

JNIEXPORT jstring JNICALL Java_lanratia_lapaapp_SDK_ApiSDK_Api_getBleKey(JNIEnv *env, jclass cls) {
    return setting(env, "LAPA_BLE_KEY");
}

JNIEXPORT jstring JNICALL Java_lanratia_lapaapp_SDK_ApiSDK_Api_getPrivateKey(JNIEnv *env, jclass cls) {
    return setting(env, "LAPA_PRIVATE_KEY");
}

JNIEXPORT jstring JNICALL Java_lanratia_lapaapp_SDK_ApiSDK_Api_getEncryptKey(JNIEnv *env, jclass cls) {
    return setting(env, "LAPA_ENCRYPT_KEY");
}

JNIEXPORT jstring JNICALL Java_lanratia_lapaapp_SDK_ApiSDK_Api_getEncryptMasterKey(JNIEnv *env, jclass cls) {
    return setting(env, "LAPA_ENCRYPT_MASTER_KEY");
}
