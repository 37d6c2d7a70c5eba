/*
 * Stand-in for the app's JNI library "native-lib", loaded by
 * com.garnelor.kumpooldriverapp.WebServiceUtils. It holds no key: each method returns the value of
 * an environment setting, or an empty string when it is unset.
 *   BREAKDOWN_API_KEY      breakdownserviceApikeyFromJNI()
 *   FLEET_API_KEY          fleetApikeyFromJNI()
 *   TSS_API_KEY            tssApikeyFromJNI()
 *   PHONE_AUTH_API_KEY     phoneAuthApikeyFromJNI()
 *   PHONE_AUTH_API_SECRET  phoneAuthApiSecretFromJNI()
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o libnative-lib.so native-lib.c
 */
#include <jni.h>
#include <stdlib.h>

static jstring setting(JNIEnv *env, const char *name) {
    const char *value = getenv(name);
    return (*env)->NewStringUTF(env, value ? value : "");
}

JNIEXPORT jstring JNICALL
Java_com_garnelor_kumpooldriverapp_WebServiceUtils_breakdownserviceApikeyFromJNI(JNIEnv *env, jclass cls) {
    return setting(env, "BREAKDOWN_API_KEY");
}

JNIEXPORT jstring JNICALL
Java_com_garnelor_kumpooldriverapp_WebServiceUtils_fleetApikeyFromJNI(JNIEnv *env, jclass cls) {
    return setting(env, "FLEET_API_KEY");
}

JNIEXPORT jstring JNICALL
Java_com_garnelor_kumpooldriverapp_WebServiceUtils_tssApikeyFromJNI(JNIEnv *env, jclass cls) {
    return setting(env, "TSS_API_KEY");
}

JNIEXPORT jstring JNICALL
Java_com_garnelor_kumpooldriverapp_WebServiceUtils_phoneAuthApikeyFromJNI(JNIEnv *env, jclass cls) {
    return setting(env, "PHONE_AUTH_API_KEY");
}

JNIEXPORT jstring JNICALL
Java_com_garnelor_kumpooldriverapp_WebServiceUtils_phoneAuthApiSecretFromJNI(JNIEnv *env, jclass cls) {
    return setting(env, "PHONE_AUTH_API_SECRET");
}
