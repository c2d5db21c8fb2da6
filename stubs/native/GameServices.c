/*
 * Stand-in for the vendor's native GameServices library, for running this library without the
 * real one. Implements only the natives that Java calls (see GameServicesNativeWrapper):
 * init, setLogin, play session begin/end, sendEvent2, add/removeExpression and URLResponse.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>

#define MAX_ITEMS 64
#define MAX_TEXT 256

#define WRAPPER "com/zenbevio/unitysocial/communication/GameServicesNativeWrapper"
#define FN(name) Java_com_zenbevio_unitysocial_communication_GameServicesNativeWrapper_##name

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char client_id[MAX_TEXT];
static char login_id[MAX_TEXT];
static char login_token[MAX_TEXT];
static int login_type;

/* Running totals per tag, since the last playSessionEnd. */
static char tag_names[MAX_ITEMS][MAX_TEXT];
static float tag_totals[MAX_ITEMS];
static int tag_count;

/* Added expressions; a free slot has used == 0. */
static char expr_text[MAX_ITEMS][MAX_TEXT];
static int expr_id[MAX_ITEMS];
static int expr_used[MAX_ITEMS];

/*
 * Prints one line starting with "[gameservices] " through Java's System.out, so it keeps its
 * place among the JVM's own output (C's stdout is not the JVM's System.out).
 */
#define SAY(...) do { char line_[4 * MAX_TEXT]; snprintf(line_, sizeof line_, "[gameservices] " __VA_ARGS__); say(env, line_); } while (0)

static void say(JNIEnv *env, const char *line) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID field = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, field);
    jclass stream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V");
    jstring s = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, out, println, s);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, stream);
    (*env)->DeleteLocalRef(env, out);
    (*env)->DeleteLocalRef(env, system);
}

/* Copies a Java string into buf (cut to MAX_TEXT - 1 bytes); null gives "". */
static void copy_string(JNIEnv *env, jstring s, char *buf) {
    buf[0] = '\0';
    if (s == NULL) {
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    if (chars != NULL) {
        snprintf(buf, MAX_TEXT, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
}

static int is_word_char(char c) {
    return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_';
}

/*
 * The rule for "an expression names a tag": the tag occurs in the expression text with no
 * letter, digit or '_' right before or after it (so "score" names "score" and "score > 10",
 * but not "highscore"). An empty tag names nothing.
 */
static int names_tag(const char *expr, const char *tag) {
    size_t len = strlen(tag);
    if (len == 0) {
        return 0;
    }
    for (const char *p = strstr(expr, tag); p != NULL; p = strstr(p + 1, tag)) {
        if ((p == expr || !is_word_char(p[-1])) && !is_word_char(p[len])) {
            return 1;
        }
    }
    return 0;
}

/* Calls a static void method of a Java class that takes no arguments. */
static void call_static(JNIEnv *env, const char *class_name, const char *method) {
    jclass cls = (*env)->FindClass(env, class_name);
    if (cls == NULL) {
        return;
    }
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, method, "()V");
    if (mid != NULL) {
        (*env)->CallStaticVoidMethod(env, cls, mid);
    }
    (*env)->DeleteLocalRef(env, cls);
}

JNIEXPORT void JNICALL FN(gameServicesInit)(JNIEnv *env, jclass cls, jstring clientId,
                                             jstring achievements, jstring leaderboards) {
    pthread_mutex_lock(&lock);
    copy_string(env, clientId, client_id);
    SAY("init(client id %s)", client_id);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(setLogin)(JNIEnv *env, jclass cls, jstring accessToken, jstring id, jint type) {
    pthread_mutex_lock(&lock);
    copy_string(env, accessToken, login_token);
    copy_string(env, id, login_id);
    login_type = type;
    SAY("setLogin(id %s, type %d, token of %zu chars)", login_id, login_type, strlen(login_token));
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(playSessionBegin)(JNIEnv *env, jclass cls) {
    SAY("playSessionBegin");
    call_static(env, "com/zenbevio/unitysocial/PlaySession", "onStartSession");
}

JNIEXPORT void JNICALL FN(playSessionEnd)(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    tag_count = 0;
    pthread_mutex_unlock(&lock);
    SAY("playSessionEnd");
    call_static(env, "com/zenbevio/unitysocial/PlaySession", "onEndSession");
}

JNIEXPORT void JNICALL FN(playSessionSendEvent2)(JNIEnv *env, jclass cls, jobjectArray tags,
                                                  jfloatArray values, jobjectArray clusters) {
    int found_ids[MAX_ITEMS * MAX_ITEMS];
    float found_totals[MAX_ITEMS * MAX_ITEMS];
    int found = 0;
    jsize n = tags == NULL ? 0 : (*env)->GetArrayLength(env, tags);
    jfloat *vals = values == NULL ? NULL : (*env)->GetFloatArrayElements(env, values, NULL);
    if (vals == NULL || (*env)->GetArrayLength(env, values) < n) {
        n = 0;
    }
    pthread_mutex_lock(&lock);
    for (jsize i = 0; i < n; i++) {
        char tag[MAX_TEXT];
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, tags, i);
        copy_string(env, s, tag);
        (*env)->DeleteLocalRef(env, s);
        int t = 0;
        while (t < tag_count && strcmp(tag_names[t], tag) != 0) {
            t++;
        }
        if (t == tag_count) {
            if (tag_count == MAX_ITEMS) {
                continue;
            }
            strcpy(tag_names[t], tag);
            tag_totals[t] = 0;
            tag_count++;
        }
        tag_totals[t] += vals[i];
        SAY("sendEvent(%s %g): total %g", tag, vals[i], tag_totals[t]);
        for (int e = 0; e < MAX_ITEMS; e++) {
            if (expr_used[e] && found < MAX_ITEMS * MAX_ITEMS && names_tag(expr_text[e], tag)) {
                found_ids[found] = expr_id[e];
                found_totals[found] = tag_totals[t];
                found++;
            }
        }
    }
    pthread_mutex_unlock(&lock);
    if (vals != NULL) {
        (*env)->ReleaseFloatArrayElements(env, values, vals, JNI_ABORT);
    }
    /* Java is called outside the lock, so a callback may call back in. */
    jclass wrapper = found > 0 ? (*env)->FindClass(env, WRAPPER) : NULL;
    jmethodID mid = wrapper == NULL ? NULL : (*env)->GetStaticMethodID(env, wrapper, "onExpresionEvaluated", "(IF)V");
    for (int k = 0; mid != NULL && k < found && !(*env)->ExceptionCheck(env); k++) {
        (*env)->CallStaticVoidMethod(env, wrapper, mid, found_ids[k], found_totals[k]);
    }
}

JNIEXPORT void JNICALL FN(addExpression)(JNIEnv *env, jclass cls, jstring expression, jint id) {
    pthread_mutex_lock(&lock);
    int e = 0;
    while (e < MAX_ITEMS && expr_used[e]) {
        e++;
    }
    if (e < MAX_ITEMS) {
        copy_string(env, expression, expr_text[e]);
        expr_id[e] = id;
        expr_used[e] = 1;
        SAY("addExpression(%s, id %d)", expr_text[e], (int) id);
    } else {
        SAY("addExpression: table full, id %d dropped", (int) id);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(removeExpression)(JNIEnv *env, jclass cls, jint id) {
    pthread_mutex_lock(&lock);
    for (int e = 0; e < MAX_ITEMS; e++) {
        if (expr_used[e] && expr_id[e] == id) {
            expr_used[e] = 0;
        }
    }
    SAY("removeExpression(id %d)", (int) id);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(URLResponse)(JNIEnv *env, jclass cls, jlong handler, jlong delegate,
                                        jlong requestId, jint status, jbyteArray resp, jint size) {
    SAY("URLResponse(request %lld): status %d, body %d bytes", (long long) requestId, (int) status, (int) size);
}
