/*
 * Stand-in for libgrobot_dynamic, the game's native side that GRobot calls (com.tencent.grobot.jni.JNIManager):
 * the engine's part only. Each call the SDK hands over is recorded as one line "name(args)", which the engine
 * stand-in (engine.GRobotCommands) takes; getMSDKAccount answers the account the engine set; loadSo opens a
 * library with dlopen and answers its handle.
 */
#include <jni.h>
#include <dlfcn.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *calls = NULL;
static size_t calls_len = 0;

static int account_set = 0;
static int account_channel = 0;
static char account_open_id[256];
static char account_token[256];

static void record(const char *line) {
    size_t n = strlen(line);
    pthread_mutex_lock(&lock);
    char *grown = realloc(calls, calls_len + n + 2);
    if (grown != NULL) {
        calls = grown;
        memcpy(calls + calls_len, line, n);
        calls_len += n;
        calls[calls_len++] = '\n';
        calls[calls_len] = '\0';
    }
    pthread_mutex_unlock(&lock);
}

static void record_is(JNIEnv *env, const char *name, jint code, jstring text) {
    const char *s = text == NULL ? "null" : (*env)->GetStringUTFChars(env, text, NULL);
    size_t size = strlen(name) + strlen(s) + 32;
    char *line = malloc(size);
    snprintf(line, size, "%s(%d, %s)", name, (int) code, s);
    record(line);
    free(line);
    if (text != NULL) {
        (*env)->ReleaseStringUTFChars(env, text, s);
    }
}

static void record_ss(JNIEnv *env, const char *name, jstring a, jstring b) {
    const char *sa = a == NULL ? "null" : (*env)->GetStringUTFChars(env, a, NULL);
    const char *sb = b == NULL ? NULL : (*env)->GetStringUTFChars(env, b, NULL);
    size_t size = strlen(name) + strlen(sa) + (sb ? strlen(sb) : 0) + 8;
    char *line = malloc(size);
    if (sb != NULL) {
        snprintf(line, size, "%s(%s, %s)", name, sa, sb);
    } else {
        snprintf(line, size, "%s(%s)", name, sa);
    }
    record(line);
    free(line);
    if (a != NULL) (*env)->ReleaseStringUTFChars(env, a, sa);
    if (b != NULL) (*env)->ReleaseStringUTFChars(env, b, sb);
}

#define JNI(name) JNIEXPORT void JNICALL Java_com_tencent_grobot_jni_JNIManager_##name

JNI(globalCallback)(JNIEnv *env, jclass c, jint code, jstring text) { record_is(env, "globalCallback", code, text); }
JNI(nbOpenCallback)(JNIEnv *env, jclass c, jint code, jstring text) { record_is(env, "nbOpenCallback", code, text); }
JNI(nbCloseCallback)(JNIEnv *env, jclass c, jint code, jstring text) { record_is(env, "nbCloseCallback", code, text); }
JNI(onGRobotShow)(JNIEnv *env, jclass c) { record("onGRobotShow()"); }
JNI(onGRobotClose)(JNIEnv *env, jclass c) { record("onGRobotClose()"); }
JNI(reportClose)(JNIEnv *env, jclass c) { record("reportClose()"); }
JNI(reportEvent)(JNIEnv *env, jclass c, jstring certificate, jstring json) { record_ss(env, "reportEvent", certificate, json); }
JNI(urlCallback)(JNIEnv *env, jclass c, jstring action) { record_ss(env, "urlCallback", action, NULL); }

JNI(testNativeCrash)(JNIEnv *env, jclass c) {
    record("testNativeCrash()");
    abort();
}

JNIEXPORT jlong JNICALL Java_com_tencent_grobot_jni_JNIManager_loadSo(JNIEnv *env, jclass c, jstring lib, jint resId) {
    const char *name = (*env)->GetStringUTFChars(env, lib, NULL);
    void *handle = dlopen(name, RTLD_NOW);
    (*env)->ReleaseStringUTFChars(env, lib, name);
    return (jlong) (intptr_t) handle;
}

JNIEXPORT jobject JNICALL Java_com_tencent_grobot_jni_JNIManager_getMSDKAccount(JNIEnv *env, jclass c) {
    if (!account_set) {
        return NULL;
    }
    jclass cls = (*env)->FindClass(env, "com/tencent/grobot/gcloud/account/MSDKAccount");
    if (cls == NULL) {
        return NULL;
    }
    jobject account = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->SetIntField(env, account, (*env)->GetFieldID(env, cls, "channelID", "I"), account_channel);
    (*env)->SetObjectField(env, account, (*env)->GetFieldID(env, cls, "openID", "Ljava/lang/String;"),
                           (*env)->NewStringUTF(env, account_open_id));
    (*env)->SetObjectField(env, account, (*env)->GetFieldID(env, cls, "token", "Ljava/lang/String;"),
                           (*env)->NewStringUTF(env, account_token));
    return account;
}

/* The engine stand-in's side: what the SDK handed over since the last take, and the account it answers. */
JNIEXPORT jstring JNICALL Java_engine_GRobotCommands_takeCalls(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    jstring out = (*env)->NewStringUTF(env, calls == NULL ? "" : calls);
    free(calls);
    calls = NULL;
    calls_len = 0;
    pthread_mutex_unlock(&lock);
    return out;
}

JNIEXPORT void JNICALL Java_engine_GRobotCommands_setAccount(JNIEnv *env, jclass c, jint channel, jstring openId, jstring token) {
    account_set = openId != NULL;
    account_channel = channel;
    if (openId != NULL) {
        const char *o = (*env)->GetStringUTFChars(env, openId, NULL);
        const char *t = token == NULL ? "" : (*env)->GetStringUTFChars(env, token, NULL);
        snprintf(account_open_id, sizeof account_open_id, "%s", o);
        snprintf(account_token, sizeof account_token, "%s", t);
        (*env)->ReleaseStringUTFChars(env, openId, o);
        if (token != NULL) (*env)->ReleaseStringUTFChars(env, token, t);
    }
}
