/*
 * Stand-in for the game engine's native library (libUE4) on the side of com.tencent.share_icreate.UeApi:
 * records each call the SDK makes into the engine ("name success value" lines, read and cleared through
 * engine.ShareCommands.takeEngineCalls) and answers the login id and type from the Java settings
 * share.login.id and share.login.type (null when unset).
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *calls;
static size_t calls_len;

static void record(JNIEnv *env, const char *name, int has_flag, jboolean flag, jstring value) {
    const char *text = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    size_t add = strlen(name) + (text ? strlen(text) : 4) + 10;
    pthread_mutex_lock(&lock);
    char *grown = realloc(calls, calls_len + add + 1);
    if (grown) {
        calls = grown;
        char *end = calls + calls_len;
        strcpy(end, name);
        if (has_flag) {
            strcat(end, flag ? " true" : " false");
        }
        strcat(end, " ");
        strcat(end, text ? text : "null");
        strcat(end, "\n");
        calls_len += strlen(end);
    }
    pthread_mutex_unlock(&lock);
    if (text) {
        (*env)->ReleaseStringUTFChars(env, value, text);
    }
}

static jstring setting(JNIEnv *env, const char *key) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, key));
}

JNIEXPORT void JNICALL Java_com_tencent_share_1icreate_UeApi_onGetShareInfo(JNIEnv *env, jclass c, jstring json) {
    record(env, "onGetShareInfo", 0, 0, json);
}

JNIEXPORT void JNICALL Java_com_tencent_share_1icreate_UeApi_onPublishVideoCompleted(JNIEnv *env, jclass c, jboolean ok, jstring result) {
    record(env, "onPublishVideoCompleted", 1, ok, result);
}

JNIEXPORT void JNICALL Java_com_tencent_share_1icreate_UeApi_onShareVideoCompleted(JNIEnv *env, jclass c, jboolean ok, jstring result) {
    record(env, "onShareVideoCompleted", 1, ok, result);
}

JNIEXPORT void JNICALL Java_com_tencent_share_1icreate_UeApi_onAuthorizePlatformCompleted(JNIEnv *env, jclass c, jboolean ok, jstring msg) {
    record(env, "onAuthorizePlatformCompleted", 1, ok, msg);
}

JNIEXPORT jstring JNICALL Java_com_tencent_share_1icreate_UeApi_getLoginUserID(JNIEnv *env, jclass c) {
    return setting(env, "share.login.id");
}

JNIEXPORT jstring JNICALL Java_com_tencent_share_1icreate_UeApi_getLoginUserType(JNIEnv *env, jclass c) {
    return setting(env, "share.login.type");
}

JNIEXPORT void JNICALL Java_com_tencent_share_1icreate_UeApi_onChannelButtonClicked(JNIEnv *env, jclass c, jstring channel) {
    record(env, "onChannelButtonClicked", 0, 0, channel);
}

JNIEXPORT void JNICALL Java_com_tencent_share_1icreate_UeApi_onClosePageSuccess(JNIEnv *env, jclass c, jstring json) {
    record(env, "onClosePageSuccess", 0, 0, json);
}

JNIEXPORT jstring JNICALL Java_engine_ShareCommands_takeEngineCalls(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    jstring out = (*env)->NewStringUTF(env, calls ? calls : "");
    calls_len = 0;
    if (calls) {
        calls[0] = 0;
    }
    pthread_mutex_unlock(&lock);
    return out;
}
