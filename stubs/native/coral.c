/*
 * Stand-in for libcoral, the native log and report library that CoralManager loads (not to be had here).
 * Log: lines wait in <cacheDir>/coral_cache.log until flushed (straight through without a cacheDir), then go into
 * <logDir>/coral_YYYYMMDD.log, one file a local day; the console is android.util.Log. The files are plain text, so
 * "decompress" copies. Merged files and uploads land under cacheDir (logDir without one); an upload is delivered
 * into <cacheDir>/upload/, the stand-in's server, on a thread of its own, and answered through
 * CoralLogNativeManager.onNativeLogUploadCallback.
 * Report: records wait in <root>/coral_report.pending and are sent, by the strategy and the network, into
 * <root>/coral_report.sent, the stand-in's outbox.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <dirent.h>
#include <sys/stat.h>
#include <sys/time.h>

#define PATH 1100

static JavaVM *vm;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char log_dir[1024], cache_dir[1024], cache_day[16];
static int level, console;
static long next_id;
static jclass log_class, android_log;
static jmethodID upload_cb, log_println;

JNIEXPORT jint JNI_OnLoad(JavaVM *jvm, void *reserved) {
    vm = jvm;
    return JNI_VERSION_1_6;
}

/* a malloc'd copy of s, "" for null */
static char *jstr(JNIEnv *env, jstring s) {
    const char *c;
    char *r;
    if (s == NULL) {
        return strdup("");
    }
    c = (*env)->GetStringUTFChars(env, s, NULL);
    r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static void copy_jstr(JNIEnv *env, jstring s, char *out, size_t n) {
    char *c = jstr(env, s);
    snprintf(out, n, "%s", c);
    free(c);
}

static void day_of(time_t t, char *out) {
    struct tm tm;
    localtime_r(&t, &tm);
    strftime(out, 16, "%Y%m%d", &tm);
}

static const char *out_dir(void) {
    return cache_dir[0] ? cache_dir : log_dir;
}

static void resolve(const char *name, char *out) {
    if (name[0] == '/') {
        snprintf(out, PATH, "%s", name);
    } else {
        snprintf(out, PATH, "%s/%s", log_dir, name);
    }
}

/* appends the file at src to out; bytes copied, -1 if it can't be read */
static long append_file(const char *src, FILE *out) {
    char buf[8192];
    size_t n;
    long total = 0;
    FILE *in = fopen(src, "rb");
    if (in == NULL) {
        return -1;
    }
    while ((n = fread(buf, 1, sizeof buf, in)) > 0) {
        fwrite(buf, 1, n, out);
        total += (long) n;
    }
    fclose(in);
    return total;
}

static void truncate_file(const char *path) {
    FILE *f = fopen(path, "wb");
    if (f != NULL) {
        fclose(f);
    }
}

/* moves the waiting lines into the log file of their day; lock held */
static void flush_locked(void) {
    char cache[PATH], file[PATH];
    FILE *out;
    if (!cache_dir[0] || !log_dir[0] || !cache_day[0]) {
        return;
    }
    snprintf(cache, PATH, "%s/coral_cache.log", cache_dir);
    snprintf(file, PATH, "%s/coral_%s.log", log_dir, cache_day);
    out = fopen(file, "ab");
    if (out == NULL) {
        return;
    }
    append_file(cache, out);
    fclose(out);
    truncate_file(cache);
    cache_day[0] = 0;
}

static int by_name(const void *a, const void *b) {
    return strcmp(*(char *const *) a, *(char *const *) b);
}

/* the day log files of log_dir from day `from` to day `to` (YYYYMMDD), by name; all files of dir if from is null */
static int list_files(const char *dir, const char *from, const char *to, char ***out) {
    DIR *d = opendir(dir);
    struct dirent *e;
    int n = 0, cap = 16;
    char **files = malloc(cap * sizeof(char *));
    char path[PATH];
    struct stat st;
    while (d != NULL && (e = readdir(d)) != NULL) {
        if (from != NULL) {
            if (strlen(e->d_name) != 18 || strncmp(e->d_name, "coral_", 6) != 0 || strcmp(e->d_name + 14, ".log") != 0
                    || strncmp(e->d_name + 6, from, 8) < 0 || strncmp(e->d_name + 6, to, 8) > 0) {
                continue;
            }
        }
        snprintf(path, PATH, "%s/%s", dir, e->d_name);
        if (stat(path, &st) != 0 || !S_ISREG(st.st_mode)) {
            continue;
        }
        if (n == cap) {
            files = realloc(files, (cap *= 2) * sizeof(char *));
        }
        files[n++] = strdup(path);
    }
    if (d != NULL) {
        closedir(d);
    }
    qsort(files, n, sizeof(char *), by_name);
    *out = files;
    return n;
}

static void free_files(char **files, int n) {
    while (n > 0) {
        free(files[--n]);
    }
    free(files);
}

/* writes the files one after another into dst; bytes written, -1 (and no dst) if none could be read */
static long merge_into(char **files, int n, const char *dst) {
    long total = 0, got;
    int read = 0, i;
    FILE *out = fopen(dst, "wb");
    if (out == NULL) {
        return -1;
    }
    for (i = 0; i < n; i++) {
        if ((got = append_file(files[i], out)) >= 0) {
            total += got;
            read++;
        }
    }
    fclose(out);
    if (read == 0) {
        remove(dst);
        return -1;
    }
    return total;
}

JNIEXPORT jboolean JNICALL Java_com_tencent_coral_CoralManager_nativeInit(JNIEnv *env, jclass cls, jobject context,
        jobject config) {
    jclass cc = (*env)->GetObjectClass(env, config);
    jobject lc = (*env)->CallObjectMethod(env, config,
            (*env)->GetMethodID(env, cc, "getLogConfig", "()Lcom/tencent/coral/log/LogConfig;"));
    jclass lcc = (*env)->GetObjectClass(env, lc);
    jstring logDir = (*env)->GetObjectField(env, lc, (*env)->GetFieldID(env, lcc, "logDir", "Ljava/lang/String;"));
    jstring cacheDir = (*env)->GetObjectField(env, lc, (*env)->GetFieldID(env, lcc, "cacheDir", "Ljava/lang/String;"));
    char cache[PATH], first[16] = "";
    FILE *f;
    pthread_mutex_lock(&lock);
    flush_locked();
    copy_jstr(env, logDir, log_dir, sizeof log_dir);
    copy_jstr(env, cacheDir, cache_dir, sizeof cache_dir);
    /* lines that an earlier run left waiting go into the file of their day */
    snprintf(cache, PATH, "%s/coral_cache.log", cache_dir);
    if (cache_dir[0] && (f = fopen(cache, "rb")) != NULL) {
        if (fscanf(f, "%4[0-9]-%2[0-9]-%2[0-9]", first, first + 4, first + 6) == 3) {
            snprintf(cache_day, sizeof cache_day, "%s", first);
        }
        fclose(f);
        flush_locked();
    }
    pthread_mutex_unlock(&lock);
    return log_dir[0] != 0;
}

JNIEXPORT void JNICALL Java_com_tencent_coral_log_CoralLogNativeManager_write(JNIEnv *env, jclass cls, jint priority,
        jstring tag, jstring msg, jstring thread) {
    static const char letters[] = "VDIWE";
    char *t, *m, *th, day[16], path[PATH];
    struct timeval tv;
    struct tm tm;
    FILE *out;
    if (priority < level) {
        return;
    }
    t = jstr(env, tag);
    m = jstr(env, msg);
    th = jstr(env, thread);
    gettimeofday(&tv, NULL);
    localtime_r(&tv.tv_sec, &tm);
    day_of(tv.tv_sec, day);
    pthread_mutex_lock(&lock);
    if (log_dir[0]) {
        if (cache_dir[0]) {
            if (cache_day[0] && strcmp(cache_day, day) != 0) {
                flush_locked();
            }
            snprintf(cache_day, sizeof cache_day, "%s", day);
            snprintf(path, PATH, "%s/coral_cache.log", cache_dir);
        } else {
            snprintf(path, PATH, "%s/coral_%s.log", log_dir, day);
        }
        if ((out = fopen(path, "ab")) != NULL) {
            fprintf(out, "%04d-%02d-%02d %02d:%02d:%02d.%03ld %c/%s [%s] %s\n", tm.tm_year + 1900, tm.tm_mon + 1,
                    tm.tm_mday, tm.tm_hour, tm.tm_min, tm.tm_sec, (long) tv.tv_usec / 1000,
                    letters[priority >= 0 && priority < 5 ? priority : 0], t, th, m);
            if (cache_dir[0] && ftell(out) > 64 * 1024) {
                fclose(out);
                flush_locked();
            } else {
                fclose(out);
            }
        }
    }
    pthread_mutex_unlock(&lock);
    if (console) {
        if (android_log == NULL) {
            android_log = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "android/util/Log"));
            log_println = (*env)->GetStaticMethodID(env, android_log, "println", "(ILjava/lang/String;Ljava/lang/String;)I");
        }
        (*env)->CallStaticIntMethod(env, android_log, log_println, priority + 2, tag, msg);
    }
    free(t);
    free(m);
    free(th);
}

JNIEXPORT void JNICALL Java_com_tencent_coral_log_CoralLogNativeManager_setLogLevel(JNIEnv *env, jclass cls, jint l) {
    level = l;
}

JNIEXPORT void JNICALL Java_com_tencent_coral_log_CoralLogNativeManager_enableConsoleLog(JNIEnv *env, jclass cls,
        jboolean enable) {
    console = enable;
}

JNIEXPORT void JNICALL Java_com_tencent_coral_log_CoralLogNativeManager_flush(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    flush_locked();
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL Java_com_tencent_coral_log_CoralLogNativeManager_getWritingFile(JNIEnv *env, jclass cls) {
    char day[16], path[PATH] = "";
    day_of(time(NULL), day);
    if (log_dir[0]) {
        snprintf(path, PATH, "%s/coral_%s.log", log_dir, day);
    }
    return (*env)->NewStringUTF(env, path);
}

JNIEXPORT jstring JNICALL Java_com_tencent_coral_log_CoralLogNativeManager_getLastDaysFile(JNIEnv *env, jclass cls,
        jint days) {
    char from[16], to[16], dst[PATH] = "";
    char **files;
    int n;
    if (days < 1) {
        return (*env)->NewStringUTF(env, "");
    }
    day_of(time(NULL) - (time_t) (days - 1) * 86400, from);
    day_of(time(NULL), to);
    pthread_mutex_lock(&lock);
    if (log_dir[0]) {
        flush_locked();
        n = list_files(log_dir, from, to, &files);
        snprintf(dst, PATH, "%s/coral_last_%dd.log", out_dir(), days);
        if (n == 0 || merge_into(files, n, dst) < 0) {
            dst[0] = 0;
        }
        free_files(files, n);
    }
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, dst);
}

JNIEXPORT jstring JNICALL Java_com_tencent_coral_log_CoralLogNativeManager_getMergeFile(JNIEnv *env, jclass cls,
        jobjectArray list) {
    int n = list == NULL ? 0 : (*env)->GetArrayLength(env, list), i;
    char **files = malloc((n + 1) * sizeof(char *)), dst[PATH] = "", *name;
    struct timeval tv;
    for (i = 0; i < n; i++) {
        jstring e = (*env)->GetObjectArrayElement(env, list, i);
        name = jstr(env, e);
        (*env)->DeleteLocalRef(env, e);
        files[i] = malloc(PATH);
        resolve(name, files[i]);
        free(name);
    }
    gettimeofday(&tv, NULL);
    pthread_mutex_lock(&lock);
    if (log_dir[0] && n > 0) {
        flush_locked();
        snprintf(dst, PATH, "%s/coral_merge_%ld%03ld.log", out_dir(), (long) tv.tv_sec, (long) tv.tv_usec / 1000);
        if (merge_into(files, n, dst) < 0) {
            dst[0] = 0;
        }
    }
    pthread_mutex_unlock(&lock);
    free_files(files, n);
    return (*env)->NewStringUTF(env, dst);
}

/* the files are plain text here: a file is copied, a folder's files are joined by name */
JNIEXPORT jboolean JNICALL Java_com_tencent_coral_log_CoralLogNativeManager_decompressFile(JNIEnv *env, jclass cls,
        jstring src, jstring dst) {
    char *s = jstr(env, src), *d = jstr(env, dst), **files;
    struct stat st;
    int n;
    long done = -1;
    pthread_mutex_lock(&lock);
    flush_locked();
    if (stat(s, &st) == 0 && d[0]) {
        if (S_ISDIR(st.st_mode)) {
            n = list_files(s, NULL, NULL, &files);
        } else {
            n = 1;
            files = malloc(sizeof(char *));
            files[0] = strdup(s);
        }
        done = merge_into(files, n, d);
        free_files(files, n);
    }
    pthread_mutex_unlock(&lock);
    free(s);
    free(d);
    return done >= 0;
}

/* ---- uploads: one thread each, answered through onNativeLogUploadCallback ---- */

struct upload {
    long id;
    int task, autoUpload;
    long long start, end;
    char *reportId, *uin, *bizType, *fileName, *fileDesc, *extra, *logType;
};

/* the time of a log line in epoch ms, -1 for a line that goes on the one before */
static long long line_time(const char *line) {
    struct tm tm;
    int ms;
    memset(&tm, 0, sizeof tm);
    if (sscanf(line, "%4d-%2d-%2d %2d:%2d:%2d.%3d ", &tm.tm_year, &tm.tm_mon, &tm.tm_mday, &tm.tm_hour, &tm.tm_min,
            &tm.tm_sec, &ms) != 7) {
        return -1;
    }
    tm.tm_year -= 1900;
    tm.tm_mon -= 1;
    tm.tm_isdst = -1;
    return (long long) mktime(&tm) * 1000 + ms;
}

static int upload_file(struct upload *u, char *msg, size_t n) {
    char src[PATH], dst[PATH], *base;
    FILE *out;
    long bytes;
    resolve(u->fileName, src);
    base = strrchr(src, '/') + 1;
    snprintf(dst, PATH, "%s/upload/%ld_%s", out_dir(), u->id, base);
    if (u->fileName[0] == 0 || (out = fopen(dst, "wb")) == NULL) {
        snprintf(msg, n, "no file to upload: %s", u->fileName);
        return -1;
    }
    bytes = append_file(src, out);
    fclose(out);
    if (bytes < 0) {
        remove(dst);
        snprintf(msg, n, "no such file: %s", src);
        return -1;
    }
    snprintf(msg, n, "uploaded %s (%ld bytes) to %s: reportId=%s uin=%s bizType=%s desc=%s extra=%s logType=%s auto=%d",
            src, bytes, dst, u->reportId, u->uin, u->bizType, u->fileDesc, u->extra, u->logType, u->autoUpload);
    return 0;
}

static int upload_task(struct upload *u, char *msg, size_t n) {
    char from[16], to[16], dst[PATH], line[4096];
    char **files;
    int count, i, keep = 0, lines = 0;
    long long t;
    FILE *in, *out;
    day_of((time_t) (u->start / 1000), from);
    day_of((time_t) (u->end / 1000), to);
    snprintf(dst, PATH, "%s/upload/%ld_task_%s.log", out_dir(), u->id, u->reportId);
    pthread_mutex_lock(&lock);
    count = list_files(log_dir, from, to, &files);
    out = fopen(dst, "wb");
    for (i = 0; i < count && out != NULL; i++) {
        if ((in = fopen(files[i], "rb")) == NULL) {
            continue;
        }
        while (fgets(line, sizeof line, in) != NULL) {
            if ((t = line_time(line)) >= 0) {
                keep = t >= u->start && t <= u->end;
                lines += keep;
            }
            if (keep) {
                fputs(line, out);
            }
        }
        fclose(in);
        keep = 0;
    }
    pthread_mutex_unlock(&lock);
    free_files(files, count);
    if (out != NULL) {
        fclose(out);
    }
    if (lines == 0) {
        remove(dst);
        snprintf(msg, n, "no log between %lld and %lld", u->start, u->end);
        return -1;
    }
    snprintf(msg, n, "uploaded %d lines between %lld and %lld to %s: reportId=%s uin=%s", lines, u->start, u->end,
            dst, u->reportId, u->uin);
    return 0;
}

static void *upload_run(void *arg) {
    struct upload *u = arg;
    JNIEnv *env;
    char msg[8192], dir[PATH];
    int code;
    snprintf(dir, PATH, "%s/upload", out_dir());
    mkdir(dir, 0755);
    code = u->task ? upload_task(u, msg, sizeof msg) : upload_file(u, msg, sizeof msg);
    if ((*vm)->AttachCurrentThread(vm, (void **) &env, NULL) == JNI_OK) {
        (*env)->CallStaticVoidMethod(env, log_class, upload_cb, (jlong) u->id, (jint) code,
                (*env)->NewStringUTF(env, msg));
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
        (*vm)->DetachCurrentThread(vm);
    }
    free(u->reportId);
    free(u->uin);
    free(u->bizType);
    free(u->fileName);
    free(u->fileDesc);
    free(u->extra);
    free(u->logType);
    free(u);
    return NULL;
}

static jlong start_upload(JNIEnv *env, jclass cls, struct upload *u) {
    pthread_t thread;
    if (log_class == NULL) {
        log_class = (*env)->NewGlobalRef(env, cls);
        upload_cb = (*env)->GetStaticMethodID(env, cls, "onNativeLogUploadCallback", "(JILjava/lang/String;)V");
    }
    pthread_mutex_lock(&lock);
    flush_locked();
    u->id = ++next_id;
    pthread_mutex_unlock(&lock);
    if (pthread_create(&thread, NULL, upload_run, u) == 0) {
        pthread_detach(thread);
    }
    return u->id;
}

JNIEXPORT jlong JNICALL Java_com_tencent_coral_log_CoralLogNativeManager_uploadLogFile(JNIEnv *env, jclass cls,
        jboolean autoUpload, jstring reportId, jstring uin, jstring bizType, jstring fileName, jstring fileDesc,
        jstring extra, jstring logType) {
    struct upload *u = calloc(1, sizeof *u);
    u->autoUpload = autoUpload;
    u->reportId = jstr(env, reportId);
    u->uin = jstr(env, uin);
    u->bizType = jstr(env, bizType);
    u->fileName = jstr(env, fileName);
    u->fileDesc = jstr(env, fileDesc);
    u->extra = jstr(env, extra);
    u->logType = jstr(env, logType);
    return start_upload(env, cls, u);
}

JNIEXPORT jlong JNICALL Java_com_tencent_coral_log_CoralLogNativeManager_uploadTaskLogFile(JNIEnv *env, jclass cls,
        jstring reportId, jstring uin, jlong startTime, jlong endTime) {
    struct upload *u = calloc(1, sizeof *u);
    u->task = 1;
    u->start = startTime;
    u->end = endTime;
    u->reportId = jstr(env, reportId);
    u->uin = jstr(env, uin);
    return start_upload(env, cls, u);
}

/* ---- report ---- */

static char report_root[1024], app_id[256];
static char *client_info;
static int biz_type, strategy_type, strategy_value = 1, network = 1, pending;

/* sends the waiting records into the outbox; lock held */
static void send_locked(void) {
    char src[PATH], dst[PATH];
    FILE *out;
    snprintf(src, PATH, "%s/coral_report.pending", report_root);
    snprintf(dst, PATH, "%s/coral_report.sent", report_root);
    if (!report_root[0] || !network || (out = fopen(dst, "ab")) == NULL) {
        return;
    }
    append_file(src, out);
    fclose(out);
    truncate_file(src);
    pending = 0;
}

static jboolean report(JNIEnv *env, const char *kind, jstring data) {
    char *d = jstr(env, data), path[PATH];
    struct timeval tv;
    FILE *out = NULL;
    gettimeofday(&tv, NULL);
    pthread_mutex_lock(&lock);
    snprintf(path, PATH, "%s/coral_report.pending", report_root);
    if (report_root[0] && d[0] && (out = fopen(path, "ab")) != NULL) {
        fprintf(out, "%ld%03ld\t%s\t%s\t%d\t%s\t%s\n", (long) tv.tv_sec, (long) tv.tv_usec / 1000, kind, app_id,
                biz_type, client_info ? client_info : "", d);
        fclose(out);
        pending++;
        if (strategy_type == 0 || pending >= strategy_value) {
            send_locked();
        }
    }
    pthread_mutex_unlock(&lock);
    free(d);
    return out != NULL;
}

/* counts the records that wait (an earlier run may have left some) */
static void count_pending(void) {
    char path[PATH];
    int c;
    FILE *in;
    snprintf(path, PATH, "%s/coral_report.pending", report_root);
    pending = 0;
    if ((in = fopen(path, "rb")) != NULL) {
        while ((c = fgetc(in)) != EOF) {
            pending += c == '\n';
        }
        fclose(in);
    }
}

static void set_client_info(JNIEnv *env, jstring info) {
    pthread_mutex_lock(&lock);
    free(client_info);
    client_info = jstr(env, info);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_tencent_coral_report_CoralReportNativeManager_setClientInfo(JNIEnv *env, jclass cls,
        jstring info) {
    set_client_info(env, info);
}

JNIEXPORT void JNICALL Java_com_tencent_coral_report_CoralReportNativeManager_updateClientInfo(JNIEnv *env,
        jclass cls, jstring info) {
    set_client_info(env, info);
}

JNIEXPORT void JNICALL Java_com_tencent_coral_report_CoralReportNativeManager_setReportStrategy(JNIEnv *env,
        jclass cls, jint type, jint value) {
    pthread_mutex_lock(&lock);
    strategy_type = type;
    strategy_value = value < 1 ? 1 : value;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_tencent_coral_report_CoralReportNativeManager_notifyNetChange(JNIEnv *env,
        jclass cls, jint type) {
    pthread_mutex_lock(&lock);
    network = type;
    send_locked();
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_tencent_coral_report_CoralReportNativeManager_notifyAppLaunch(JNIEnv *env,
        jclass cls) {
    pthread_mutex_lock(&lock);
    count_pending();
    if (pending > 0) {
        send_locked();
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_tencent_coral_report_CoralReportNativeManager_commitAllData(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    send_locked();
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_tencent_coral_report_CoralReportNativeManager_setAppBizType(JNIEnv *env, jclass cls,
        jstring appId, jint bizType) {
    pthread_mutex_lock(&lock);
    copy_jstr(env, appId, app_id, sizeof app_id);
    biz_type = bizType;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_com_tencent_coral_report_CoralReportNativeManager_reportData(JNIEnv *env, jclass cls,
        jstring data) {
    return report(env, "data", data);
}

JNIEXPORT jboolean JNICALL Java_com_tencent_coral_report_CoralReportNativeManager_reportMonitorData(JNIEnv *env,
        jclass cls, jstring data) {
    return report(env, "monitor", data);
}

JNIEXPORT void JNICALL Java_com_tencent_coral_report_CoralReportNativeManager_setCacheRootDir(JNIEnv *env,
        jclass cls, jstring root) {
    pthread_mutex_lock(&lock);
    copy_jstr(env, root, report_root, sizeof report_root);
    mkdir(report_root, 0755);
    count_pending();
    pthread_mutex_unlock(&lock);
}
