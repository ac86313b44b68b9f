/* Stand-in for the app's native library libencrypt, written for this project: only getSalt, whose
   value comes from the TVHD_SALT environment variable that the API stand-in reads too. */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL
Java_com_dalrorix_tvhd_utils_NativeEncrypt_getSalt(JNIEnv *env, jclass clazz)
{
    const char *salt = getenv("TVHD_SALT");
    return (*env)->NewStringUTF(env, salt != NULL ? salt : "");
}
