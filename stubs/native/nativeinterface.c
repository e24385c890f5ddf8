/* Stand-in for the licence library "nativeinterface" (com.samsung.zirconia.NativeInterface).
   The real library can't be had: every call refuses, so no licence is ever stored or valid. */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_samsung_zirconia_NativeInterface_storeLicenseKey(
        JNIEnv *env, jclass cls, jstring filePath, jbyteArray licenseData, jstring password) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_samsung_zirconia_NativeInterface_checkLicenseFile(
        JNIEnv *env, jclass cls, jstring filePath, jstring path2, jstring password) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_samsung_zirconia_NativeInterface_checkLicenseFile2(
        JNIEnv *env, jclass cls, jstring filePath, jstring password) {
    return JNI_FALSE;
}
