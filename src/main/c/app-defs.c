/* libapp-defs: the key with which the app stores its S3 credentials (CryptoUtils). It is a
 * setting: it comes from the environment of the process, never from this file. Unset: null. */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL Java_lanratia_lapaapp_CryptoUtils_getStorageKey(JNIEnv *env, jclass cls) {
    const char *value = getenv("LAPA_STORAGE_KEY");
    return value == NULL ? NULL : (*env)->NewStringUTF(env, value);
}
