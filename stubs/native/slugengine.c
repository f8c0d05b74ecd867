/*
 * Stand-in for the game engine's native side of the Slug SDK: the engine's library implements
 * SlugNativeUtil.callHost, through which the SDK hands the game a message. This one prints each call and keeps it,
 * so the engine stand-in (engine.SlugEngine.received) can read back what it was handed.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *received = NULL;
static size_t received_len = 0;

JNIEXPORT void JNICALL Java_com_tencent_slugsdk_util_SlugNativeUtil_callHost(JNIEnv *env, jclass cls, jint clientType,
        jstring message) {
    const char *text = message ? (*env)->GetStringUTFChars(env, message, NULL) : NULL;
    const char *shown = text ? text : "(null)";
    size_t add = strlen(shown) + 32;
    printf("engine: callHost(%d, %s)\n", (int) clientType, shown);
    fflush(stdout);
    pthread_mutex_lock(&lock);
    char *grown = realloc(received, received_len + add);
    if (grown) {
        received = grown;
        received_len += snprintf(received + received_len, add, "%d:%s\n", (int) clientType, shown);
    }
    pthread_mutex_unlock(&lock);
    if (text) {
        (*env)->ReleaseStringUTFChars(env, message, text);
    }
}

/* Answers the calls received since the last read, one "clientType:message" a line, and forgets them. */
JNIEXPORT jstring JNICALL Java_engine_SlugEngine_received(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    jstring result = (*env)->NewStringUTF(env, received ? received : "");
    free(received);
    received = NULL;
    received_len = 0;
    pthread_mutex_unlock(&lock);
    return result;
}
