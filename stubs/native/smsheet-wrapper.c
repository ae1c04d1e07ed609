/*
 * Stand-in for the native sheet engine's JNI library (libsmsheet-wrapper.so), which can't be had
 * here. It is not the engine: it gives the app's Java classes in com.cytefen.smsheet the native
 * members that the app's start and its JSON reading call:
 * - Library: start, crash path, locale change;
 * - CrashHandler: init and simulateCrash do nothing (no native crash handler);
 * - JsonParser and StructuredObject: a real JSON parser and the tree of values it builds,
 *   addressed by long tokens (a token is a node's address; 0 means absent);
 * - Formatter and DateFormatter: plain number, date and predecessors text (the engine's format
 *   strings are not read); a past event within a day as minutes or hours ago;
 * - ContactParser and Contact: typed contact lists split into contact and text spans, a contact's
 *   (or a text's) initials with a colour of its own, and contacts as text;
 * - SmsheetUtil: format descriptors combined setting by setting;
 * - Value, ColumnType, CellLinks, ProjectCalendar: a cell value (null, text, number, yes/no, a
 *   date, contacts or list values, a project duration, an image, predecessors or the current user,
 *   set directly or from a JSON token), one plain column type whose formatValue gives the value's
 *   text and whose getChartNumericValue gives its number, no cell links, and a calendar that keeps
 *   what it is given (model/widgets' CellFormatter, CellLinkWidget and ChartWidget call them);
 * - RichTextParser: the rich text's plain text (tags dropped, line breaks kept, the common
 *   entities decoded), without its styles but with its links: each <a href> hands its URL, entities
 *   decoded, for its text to setTextStyle (model/widgets/TextWidget, the URL resolvers' spans);
 * - CellImageCache: images already in its folder (named by image id) are found there; it fetches
 *   none (an image not there stays "not yet available"; model/cellimage/BitmapCacheImpl).
 * - Sheet: a handle with its sheet id (every grid makes one; model/Grid), and SheetBuilder, which
 *   keeps a notification's sheet snapshot's columns and rows with their cells' values in it, read
 *   back as the reminder's row preview reads them (activity/notifications/details/sheetpreview);
 * - InputParser: a cell edit kept as typed or picked (a date typed into a date column read as a
 *   date, a duration typed into a duration column as that duration, predecessors typed into a
 *   predecessors column as those, a picked or taken image as the cell's local image), with the
 *   hyperlink set with it,
 *   always valid (model/CellEditor).
 * The sheet engine's other natives (SheetEditor, Filter, ...) are not here: the app's
 * Kotlin sheet engine runs the sheets. Built by build/android.groovy with gcc into target/native.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <stdint.h>
#include <stdarg.h>
#include <ctype.h>
#include <sys/stat.h>

enum { T_NULL, T_STRING, T_DOUBLE, T_BOOLEAN, T_ARRAY, T_MAP };

typedef struct Node {
    int type;
    double number;
    int boolean;
    jchar *text;            /* T_STRING: UTF-16 */
    jsize textLength;
    int count;              /* T_ARRAY, T_MAP */
    struct Node **items;
    struct Node **keys;     /* T_MAP: T_STRING nodes */
} Node;

typedef struct {
    unsigned char *bytes;
    size_t length, capacity;
} Buffer;

typedef struct {
    const unsigned char *p, *end;
    const char *error;
} Reader;

static char s_crashPath[4096];

static void throwNew(JNIEnv *env, const char *className, const char *message) {
    jclass cls = (*env)->FindClass(env, className);
    if (cls != NULL) (*env)->ThrowNew(env, cls, message);
}

static void freeNode(Node *n) {
    int i;
    if (n == NULL) return;
    for (i = 0; i < n->count; i++) {
        freeNode(n->items[i]);
        if (n->keys) freeNode(n->keys[i]);
    }
    free(n->items);
    free(n->keys);
    free(n->text);
    free(n);
}

static Node *newNode(int type) {
    Node *n = calloc(1, sizeof(Node));
    n->type = type;
    return n;
}

static void skipSpace(Reader *r) {
    while (r->p < r->end && (*r->p == ' ' || *r->p == '\t' || *r->p == '\n' || *r->p == '\r')) r->p++;
}

static int hex4(Reader *r) {
    int v = 0, i;
    if (r->end - r->p < 4) return -1;
    for (i = 0; i < 4; i++) {
        int c = *r->p++;
        v <<= 4;
        if (c >= '0' && c <= '9') v |= c - '0';
        else if (c >= 'a' && c <= 'f') v |= c - 'a' + 10;
        else if (c >= 'A' && c <= 'F') v |= c - 'A' + 10;
        else return -1;
    }
    return v;
}

/* Reads a string after its opening quote into UTF-16. */
static Node *parseString(Reader *r) {
    size_t capacity = 16, length = 0;
    jchar *out = malloc(capacity * sizeof(jchar));
    Node *n;
    while (1) {
        unsigned int c;
        if (r->p >= r->end) { r->error = "unterminated string"; free(out); return NULL; }
        if (length + 2 >= capacity) { capacity *= 2; out = realloc(out, capacity * sizeof(jchar)); }
        c = *r->p++;
        if (c == '"') break;
        if (c == '\\') {
            if (r->p >= r->end) { r->error = "bad escape"; free(out); return NULL; }
            c = *r->p++;
            switch (c) {
            case 'b': c = '\b'; break;
            case 'f': c = '\f'; break;
            case 'n': c = '\n'; break;
            case 'r': c = '\r'; break;
            case 't': c = '\t'; break;
            case 'u': {
                int v = hex4(r);
                if (v < 0) { r->error = "bad unicode escape"; free(out); return NULL; }
                c = (unsigned int) v;
                break;
            }
            case '"': case '\\': case '/': break;
            default: r->error = "bad escape"; free(out); return NULL;
            }
            out[length++] = (jchar) c;
        } else if (c < 0x80) {
            out[length++] = (jchar) c;
        } else {
            int extra = c >= 0xF0 ? 3 : c >= 0xE0 ? 2 : 1;
            unsigned int cp = c & (0x3F >> extra);
            while (extra-- > 0 && r->p < r->end) cp = (cp << 6) | (*r->p++ & 0x3F);
            if (cp >= 0x10000) {
                cp -= 0x10000;
                out[length++] = (jchar) (0xD800 + (cp >> 10));
                out[length++] = (jchar) (0xDC00 + (cp & 0x3FF));
            } else {
                out[length++] = (jchar) cp;
            }
        }
    }
    n = newNode(T_STRING);
    n->text = out;
    n->textLength = (jsize) length;
    return n;
}

static Node *parseValue(Reader *r, int depth);

static void append(Node *n, Node *key, Node *item, int *capacity) {
    if (n->count == *capacity) {
        *capacity = *capacity ? *capacity * 2 : 4;
        n->items = realloc(n->items, *capacity * sizeof(Node *));
        if (n->type == T_MAP) n->keys = realloc(n->keys, *capacity * sizeof(Node *));
    }
    if (n->type == T_MAP) n->keys[n->count] = key;
    n->items[n->count++] = item;
}

static Node *parseContainer(Reader *r, int depth, int type, char close) {
    Node *n = newNode(type);
    int capacity = 0;
    skipSpace(r);
    if (r->p < r->end && *r->p == close) { r->p++; return n; }
    while (1) {
        Node *key = NULL, *item;
        skipSpace(r);
        if (type == T_MAP) {
            if (r->p >= r->end || *r->p != '"') { r->error = "expected a field name"; freeNode(n); return NULL; }
            r->p++;
            if ((key = parseString(r)) == NULL) { freeNode(n); return NULL; }
            skipSpace(r);
            if (r->p >= r->end || *r->p != ':') { r->error = "expected ':'"; freeNode(key); freeNode(n); return NULL; }
            r->p++;
        }
        if ((item = parseValue(r, depth + 1)) == NULL) { freeNode(key); freeNode(n); return NULL; }
        append(n, key, item, &capacity);
        skipSpace(r);
        if (r->p < r->end && *r->p == ',') { r->p++; continue; }
        if (r->p < r->end && *r->p == close) { r->p++; return n; }
        r->error = type == T_MAP ? "expected ',' or '}'" : "expected ',' or ']'";
        freeNode(n);
        return NULL;
    }
}

static int literal(Reader *r, const char *word) {
    size_t length = strlen(word);
    if ((size_t) (r->end - r->p) < length || memcmp(r->p, word, length) != 0) return 0;
    r->p += length;
    return 1;
}

static Node *parseValue(Reader *r, int depth) {
    Node *n;
    if (depth > 512) { r->error = "nested too deeply"; return NULL; }
    skipSpace(r);
    if (r->p >= r->end) { r->error = "unexpected end of input"; return NULL; }
    switch (*r->p) {
    case '{': r->p++; return parseContainer(r, depth, T_MAP, '}');
    case '[': r->p++; return parseContainer(r, depth, T_ARRAY, ']');
    case '"': r->p++; return parseString(r);
    }
    if (literal(r, "true")) { n = newNode(T_BOOLEAN); n->boolean = 1; return n; }
    if (literal(r, "false")) return newNode(T_BOOLEAN);
    if (literal(r, "null")) return newNode(T_NULL);
    {
        char number[64];
        size_t length = 0;
        char *end;
        while (r->p < r->end && length < sizeof(number) - 1 && strchr("+-0123456789.eE", *r->p)) number[length++] = (char) *r->p++;
        number[length] = 0;
        n = newNode(T_DOUBLE);
        n->number = strtod(number, &end);
        if (length == 0 || *end != 0) { r->error = "unexpected character"; free(n); return NULL; }
        return n;
    }
}

/* JSON text of a node, as UTF-16. */
typedef struct { jchar *chars; size_t length, capacity; } Text;

static void put(Text *t, const jchar *chars, size_t length) {
    if (t->length + length > t->capacity) {
        while (t->length + length > t->capacity) t->capacity = t->capacity ? t->capacity * 2 : 64;
        t->chars = realloc(t->chars, t->capacity * sizeof(jchar));
    }
    memcpy(t->chars + t->length, chars, length * sizeof(jchar));
    t->length += length;
}

static void putAscii(Text *t, const char *s) {
    while (*s) { jchar c = (jchar) *s++; put(t, &c, 1); }
}

static void putString(Text *t, const Node *n) {
    jsize i;
    putAscii(t, "\"");
    for (i = 0; i < n->textLength; i++) {
        jchar c = n->text[i];
        char escape[8];
        if (c == '"') putAscii(t, "\\\"");
        else if (c == '\\') putAscii(t, "\\\\");
        else if (c == '\n') putAscii(t, "\\n");
        else if (c == '\r') putAscii(t, "\\r");
        else if (c == '\t') putAscii(t, "\\t");
        else if (c < 0x20) { snprintf(escape, sizeof(escape), "\\u%04x", c); putAscii(t, escape); }
        else put(t, &c, 1);
    }
    putAscii(t, "\"");
}

static void putNumber(Text *t, double d) {
    char number[40];
    if (d == (double) (long long) d && d < 1e15 && d > -1e15) snprintf(number, sizeof(number), "%lld", (long long) d);
    else snprintf(number, sizeof(number), "%.17g", d);
    putAscii(t, number);
}

static void writeNode(Text *t, const Node *n) {
    int i;
    switch (n->type) {
    case T_NULL: putAscii(t, "null"); break;
    case T_BOOLEAN: putAscii(t, n->boolean ? "true" : "false"); break;
    case T_DOUBLE: putNumber(t, n->number); break;
    case T_STRING: putString(t, n); break;
    case T_ARRAY:
    case T_MAP:
        putAscii(t, n->type == T_MAP ? "{" : "[");
        for (i = 0; i < n->count; i++) {
            if (i > 0) putAscii(t, ",");
            if (n->type == T_MAP) { putString(t, n->keys[i]); putAscii(t, ":"); }
            writeNode(t, n->items[i]);
        }
        putAscii(t, n->type == T_MAP ? "}" : "]");
        break;
    }
}

static jstring toJava(JNIEnv *env, const Node *n) {
    Text t = { NULL, 0, 0 };
    jstring result;
    if (n == NULL) return NULL;
    writeNode(&t, n);
    result = (*env)->NewString(env, t.chars, (jsize) t.length);
    free(t.chars);
    return result;
}

static int equalNodes(const Node *a, const Node *b) {
    int i;
    if (a == b) return 1;
    if (a == NULL || b == NULL || a->type != b->type) return 0;
    switch (a->type) {
    case T_NULL: return 1;
    case T_BOOLEAN: return a->boolean == b->boolean;
    case T_DOUBLE: return a->number == b->number;
    case T_STRING: return a->textLength == b->textLength && memcmp(a->text, b->text, a->textLength * sizeof(jchar)) == 0;
    default:
        if (a->count != b->count) return 0;
        for (i = 0; i < a->count; i++) {
            if (a->keys && !equalNodes(a->keys[i], b->keys[i])) return 0;
            if (!equalNodes(a->items[i], b->items[i])) return 0;
        }
        return 1;
    }
}

static Node *node(jlong token) {
    return (Node *) (intptr_t) token;
}

static jlong handleOf(JNIEnv *env, jobject object) {
    jclass cls = (*env)->GetObjectClass(env, object);
    return (*env)->CallLongMethod(env, object, (*env)->GetMethodID(env, cls, "nativeHandle", "()J"));
}

static const Node *typed(JNIEnv *env, jlong token, int type) {
    const Node *n = node(token);
    if (n == NULL || n->type != type) {
        throwNew(env, "com/cytefen/smsheet/StructuredObject$BadType", "value has another type");
        return NULL;
    }
    return n;
}

/* Library */

JNIEXPORT void JNICALL Java_com_cytefen_smsheet_Library_doStart(JNIEnv *env, jclass cls, jstring filesPath) {
    const char *path = (*env)->GetStringUTFChars(env, filesPath, NULL);
    snprintf(s_crashPath, sizeof(s_crashPath), "%s/crashes", path);
    (*env)->ReleaseStringUTFChars(env, filesPath, path);
    mkdir(s_crashPath, 0700); /* where the engine's crash reports go; CrashHandler lists it */
}

JNIEXPORT jstring JNICALL Java_com_cytefen_smsheet_Library_getCrashPath(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, s_crashPath);
}

JNIEXPORT void JNICALL Java_com_cytefen_smsheet_Library_doNotifyLocaleChange(JNIEnv *env, jclass cls, jstring tag) {
}

/* CrashHandler */

JNIEXPORT void JNICALL Java_com_cytefen_smsheet_CrashHandler_init(JNIEnv *env, jclass cls, jstring crashPath, jint flags) {
}

JNIEXPORT void JNICALL Java_com_cytefen_smsheet_CrashHandler_simulateCrash(JNIEnv *env, jclass cls, jint signal) {
}

/* JsonParser: collects the bytes, parses them on finish. */

JNIEXPORT jlong JNICALL Java_com_cytefen_smsheet_JsonParser_construct(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(Buffer));
}

JNIEXPORT void JNICALL Java_com_cytefen_smsheet_JsonParser_consume(JNIEnv *env, jobject self, jbyteArray bytes, jint offset, jint length) {
    Buffer *b = (Buffer *) (intptr_t) handleOf(env, self);
    if (b->length + length > b->capacity) {
        b->capacity = (b->length + length) * 2;
        b->bytes = realloc(b->bytes, b->capacity);
    }
    (*env)->GetByteArrayRegion(env, bytes, offset, length, (jbyte *) b->bytes + b->length);
    b->length += length;
}

JNIEXPORT jobject JNICALL Java_com_cytefen_smsheet_JsonParser_finish(JNIEnv *env, jobject self) {
    Buffer *b = (Buffer *) (intptr_t) handleOf(env, self);
    Reader r = { b->bytes, b->bytes + b->length, NULL };
    Node *root;
    jclass cls;
    if (r.end - r.p >= 3 && r.p[0] == 0xEF && r.p[1] == 0xBB && r.p[2] == 0xBF) r.p += 3;
    root = parseValue(&r, 0);
    if (root != NULL) {
        skipSpace(&r);
        if (r.p != r.end) { r.error = "text after the value"; freeNode(root); root = NULL; }
    }
    b->length = 0;
    if (root == NULL) {
        throwNew(env, "com/cytefen/smsheet/JsonParser$ParsingException", r.error);
        return NULL;
    }
    cls = (*env)->FindClass(env, "com/cytefen/smsheet/StructuredObject");
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(J)V"), (jlong) (intptr_t) root);
}

JNIEXPORT void JNICALL Java_com_cytefen_smsheet_JsonParser_destroy(JNIEnv *env, jobject self) {
    Buffer *b = (Buffer *) (intptr_t) handleOf(env, self);
    free(b->bytes);
    free(b);
}

/* StructuredObject */

JNIEXPORT void JNICALL Java_com_cytefen_smsheet_StructuredObject_destroy(JNIEnv *env, jobject self) {
    freeNode(node(handleOf(env, self)));
}

JNIEXPORT jlong JNICALL Java_com_cytefen_smsheet_StructuredObject_getArrayElementValueToken(JNIEnv *env, jobject self, jlong token, jint index) {
    const Node *n = typed(env, token, T_ARRAY);
    if (n == NULL || index < 0 || index >= n->count) return 0;
    return (jlong) (intptr_t) n->items[index];
}

JNIEXPORT void JNICALL Java_com_cytefen_smsheet_StructuredObject_forEachMapField(JNIEnv *env, jobject self, jlong token, jobject handler) {
    const Node *n = typed(env, token, T_MAP);
    jmethodID handle;
    int i;
    if (n == NULL) return;
    handle = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, handler), "handleField", "(Ljava/lang/String;J)Z");
    for (i = 0; i < n->count; i++) {
        jstring name = (*env)->NewString(env, n->keys[i]->text, n->keys[i]->textLength);
        jboolean more = (*env)->CallBooleanMethod(env, handler, handle, name, (jlong) (intptr_t) n->items[i]);
        (*env)->DeleteLocalRef(env, name);
        if ((*env)->ExceptionCheck(env) || !more) return;
    }
}

JNIEXPORT jlong JNICALL Java_com_cytefen_smsheet_StructuredObject_getMapFieldValueToken(JNIEnv *env, jobject self, jlong token, jstring name) {
    const Node *n = typed(env, token, T_MAP);
    const jchar *chars;
    jsize length;
    jlong result = 0;
    int i;
    if (n == NULL) return 0;
    chars = (*env)->GetStringChars(env, name, NULL);
    length = (*env)->GetStringLength(env, name);
    for (i = 0; i < n->count && result == 0; i++) {
        const Node *key = n->keys[i];
        if (key->textLength == length && memcmp(key->text, chars, length * sizeof(jchar)) == 0) result = (jlong) (intptr_t) n->items[i];
    }
    (*env)->ReleaseStringChars(env, name, chars);
    return result;
}

JNIEXPORT jint JNICALL Java_com_cytefen_smsheet_StructuredObject_getArraySize(JNIEnv *env, jobject self, jlong token) {
    const Node *n = typed(env, token, T_ARRAY);
    return n == NULL ? 0 : n->count;
}

JNIEXPORT jint JNICALL Java_com_cytefen_smsheet_StructuredObject_getValueTypeImpl(JNIEnv *env, jobject self, jlong token) {
    return token == 0 ? T_NULL : node(token)->type;
}

JNIEXPORT jboolean JNICALL Java_com_cytefen_smsheet_StructuredObject_getBoolean(JNIEnv *env, jobject self, jlong token) {
    const Node *n = typed(env, token, T_BOOLEAN);
    return n != NULL && n->boolean;
}

JNIEXPORT jdouble JNICALL Java_com_cytefen_smsheet_StructuredObject_getDouble(JNIEnv *env, jobject self, jlong token) {
    const Node *n = typed(env, token, T_DOUBLE);
    return n == NULL ? 0 : n->number;
}

JNIEXPORT jstring JNICALL Java_com_cytefen_smsheet_StructuredObject_doGetString(JNIEnv *env, jobject self, jlong token) {
    const Node *n;
    if (token != 0 && node(token)->type == T_NULL) return NULL;
    n = typed(env, token, T_STRING);
    return n == NULL ? NULL : (*env)->NewString(env, n->text, n->textLength);
}

JNIEXPORT jstring JNICALL Java_com_cytefen_smsheet_StructuredObject_toString__(JNIEnv *env, jobject self) {
    return toJava(env, node(handleOf(env, self)));
}

JNIEXPORT jstring JNICALL Java_com_cytefen_smsheet_StructuredObject_toString__J(JNIEnv *env, jobject self, jlong token) {
    return toJava(env, node(token));
}

JNIEXPORT jboolean JNICALL Java_com_cytefen_smsheet_StructuredObject_doEquals(JNIEnv *env, jclass cls, jlong lhs, jlong rhs) {
    return (jboolean) equalNodes(node(lhs), node(rhs));
}

/* Formatter: plain text, without the engine's format strings. */

JNIEXPORT jstring JNICALL Java_com_cytefen_smsheet_Formatter_formatDouble(JNIEnv *env, jclass cls, jdouble value, jstring format) {
    char number[40];
    snprintf(number, sizeof(number), "%.15g", value);
    return (*env)->NewStringUTF(env, number);
}

static jstring formatTime(JNIEnv *env, jlong millis, const char *pattern) {
    char text[64];
    time_t seconds = (time_t) (millis / 1000);
    struct tm tm;
    gmtime_r(&seconds, &tm);
    strftime(text, sizeof(text), pattern, &tm);
    return (*env)->NewStringUTF(env, text);
}

JNIEXPORT jstring JNICALL Java_com_cytefen_smsheet_Formatter_formatDate(JNIEnv *env, jclass cls, jlong millis, jstring format) {
    return formatTime(env, millis, "%Y-%m-%d");
}

JNIEXPORT jstring JNICALL Java_com_cytefen_smsheet_Formatter_formatDateTime(JNIEnv *env, jclass cls, jlong millis, jstring format) {
    return formatTime(env, millis, "%Y-%m-%d %H:%M");
}

static jstring predecessorsText(JNIEnv *env, jobjectArray predecessors);

JNIEXPORT jstring JNICALL Java_com_cytefen_smsheet_Formatter_formatProjectPredecessors(JNIEnv *env, jclass cls, jobjectArray predecessors, jstring format) {
    return predecessorsText(env, predecessors);
}

/* DateFormatter: ISO dates as Formatter's; a past event within a day as minutes or hours ago. */

JNIEXPORT jstring JNICALL Java_com_cytefen_smsheet_DateFormatter_formatDate(JNIEnv *env, jclass cls, jint year, jint month, jint day) {
    char text[32];
    snprintf(text, sizeof(text), "%04d-%02d-%02d", (int) year, (int) month, (int) day);
    return (*env)->NewStringUTF(env, text);
}

JNIEXPORT jlong JNICALL Java_com_cytefen_smsheet_DateFormatter_doParseDate(JNIEnv *env, jclass cls, jstring string) {
    const char *text = (*env)->GetStringUTFChars(env, string, NULL);
    int year, month, day, used = 0;
    int ok = sscanf(text, "%d-%d-%d%n", &year, &month, &day, &used) == 3 && text[used] == 0
            && month >= 1 && month <= 12 && day >= 1 && day <= 31;
    (*env)->ReleaseStringUTFChars(env, string, text);
    if (!ok) {
        return INT64_MIN;
    }
    struct tm tm = {0};
    tm.tm_year = year - 1900;
    tm.tm_mon = month - 1;
    tm.tm_mday = day;
    return (jlong) timegm(&tm) * 1000;
}

JNIEXPORT jstring JNICALL Java_com_cytefen_smsheet_DateFormatter_formatDateTime(JNIEnv *env, jclass cls, jlong millis) {
    return formatTime(env, millis, "%Y-%m-%d %H:%M");
}

JNIEXPORT jstring JNICALL Java_com_cytefen_smsheet_DateFormatter_formatPastEventTime(JNIEnv *env, jclass cls, jlong past, jlong now) {
    long long minutes = llabs((long long) (now - past)) / 60000;
    char text[48];
    if (minutes < 1) {
        snprintf(text, sizeof(text), "Just now");
    } else if (minutes < 60) {
        snprintf(text, sizeof(text), "%lld min ago", minutes);
    } else if (minutes < 24 * 60) {
        snprintf(text, sizeof(text), "%lld hr ago", minutes / 60);
    } else {
        return formatTime(env, past < now ? past : now, "%Y-%m-%d");
    }
    return (*env)->NewStringUTF(env, text);
}

/* FormatDefinitionsBuilder: collects the server's format tables; save installs them as the engine's
 * current definitions. Of those, only the default font size is read back (getDefaultFontSize). */

typedef struct { int fontSize; int entries; } Formats;
static int s_defaultFontSize = 10;

JNIEXPORT jlong JNICALL Java_com_cytefen_smsheet_FormatDefinitionsBuilder_construct(JNIEnv *env, jclass cls) {
    Formats *f = calloc(1, sizeof(Formats));
    return (jlong) (intptr_t) f;
}

static Formats *formatsOf(JNIEnv *env, jobject self) { return (Formats *) (intptr_t) handleOf(env, self); }
static void addEntry(JNIEnv *env, jobject self) { formatsOf(env, self)->entries++; }

JNIEXPORT jint JNICALL Java_com_cytefen_smsheet_FormatDefinitionsBuilder_getDefaultFontSize(JNIEnv *env, jclass cls) { return s_defaultFontSize; }
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_FormatDefinitionsBuilder_setDefaults(JNIEnv *env, jobject self, jstring v) { addEntry(env, self); }
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_FormatDefinitionsBuilder_setDefaultFormat(JNIEnv *env, jobject self, jstring v) { addEntry(env, self); }
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_FormatDefinitionsBuilder_addFont(JNIEnv *env, jobject self, jstring name, jboolean sans) { addEntry(env, self); }
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_FormatDefinitionsBuilder_addFontSize(JNIEnv *env, jobject self, jint size) {
    Formats *f = formatsOf(env, self);
    if (f->fontSize == 0) f->fontSize = size; /* the first listed size is the default one */
    f->entries++;
}
#define FORMAT_ADD(name) JNIEXPORT void JNICALL Java_com_cytefen_smsheet_FormatDefinitionsBuilder_##name(JNIEnv *env, jobject self, jstring v) { addEntry(env, self); }
FORMAT_ADD(addBold) FORMAT_ADD(addItalic) FORMAT_ADD(addUnderline) FORMAT_ADD(addStrikethrough)
FORMAT_ADD(addHorizontalAlign) FORMAT_ADD(addVerticalAlign) FORMAT_ADD(addColor) FORMAT_ADD(addThousandsSeparator)
FORMAT_ADD(addNumberFormat) FORMAT_ADD(addTextWrap)
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_FormatDefinitionsBuilder_addCurrency(JNIEnv *env, jobject self, jstring code, jstring symbol) { addEntry(env, self); }
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_FormatDefinitionsBuilder_addDecimalCount(JNIEnv *env, jobject self, jint v) { addEntry(env, self); }
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_FormatDefinitionsBuilder_save(JNIEnv *env, jobject self) {
    Formats *f = formatsOf(env, self);
    if (f->fontSize > 0) s_defaultFontSize = f->fontSize;
}
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_FormatDefinitionsBuilder_destroy(JNIEnv *env, jobject self) { free(formatsOf(env, self)); }

/* ContactParser: the text is split at commas and semicolons (not inside <...> or quotes). An item
 * with an '@' is a contact, "Name <email>" or a bare email, whose span takes in its separator; any
 * other non-blank item is a text span. */

static int isBlank(jchar c) {
    return c == ' ' || c == '\t' || c == '\n' || c == '\r';
}

static jstring trimmed(JNIEnv *env, const jchar *s, jsize start, jsize end) {
    while (start < end && (isBlank(s[start]) || s[start] == '"')) start++;
    while (end > start && (isBlank(s[end - 1]) || s[end - 1] == '"')) end--;
    return end > start ? (*env)->NewString(env, s + start, end - start) : NULL;
}

JNIEXPORT void JNICALL Java_com_cytefen_smsheet_ContactParser_doParse(JNIEnv *env, jclass cls, jobject target, jstring text) {
    jmethodID addText = (*env)->GetStaticMethodID(env, cls, "addText", "(Ljava/lang/Object;IILjava/lang/String;)V");
    jmethodID addContact = (*env)->GetStaticMethodID(env, cls, "addContact", "(Ljava/lang/Object;IILjava/lang/String;Ljava/lang/String;)V");
    jsize n = (*env)->GetStringLength(env, text);
    const jchar *s = (*env)->GetStringChars(env, text, NULL);
    jsize i = 0;
    while (i < n) {
        jsize start, end, at = -1, lt = -1, gt = -1;
        int quoted = 0;
        while (i < n && isBlank(s[i])) i++;
        if (i == n) break;
        start = i;
        for (; i < n && (quoted || lt > gt || (s[i] != ',' && s[i] != ';')); i++) {
            if (s[i] == '"') quoted = !quoted;
            else if (s[i] == '<' && !quoted) lt = i;
            else if (s[i] == '>' && lt > gt) gt = i;
            else if (s[i] == '@') at = i;
        }
        end = i;
        while (end > start && isBlank(s[end - 1])) end--;
        if (at >= 0) {
            jstring email = gt > lt ? trimmed(env, s, lt + 1, gt) : trimmed(env, s, start, end);
            jstring name = gt > lt ? trimmed(env, s, start, lt) : NULL;
            (*env)->CallStaticVoidMethod(env, cls, addContact, target, start, (i < n ? i + 1 : end) - start, email, name);
        } else if (end > start) {
            (*env)->CallStaticVoidMethod(env, cls, addText, target, start, end - start, (*env)->NewString(env, s + start, end - start));
        }
        if ((*env)->ExceptionCheck(env)) break;
        i = i < n ? i + 1 : n;
    }
    (*env)->ReleaseStringChars(env, text, s);
}

/* Contact.createAvatar: the first letters of the name's first and last words (of the email when
 * there is no name), and a colour picked by the email; createAvatarForText the same for a text (its
 * second argument is not read), coloured by the text. No profile image is registered here
 * (registerImage keeps none). */

static const jint s_avatarColors[] = {0x1F77B4, 0xD62728, 0x2CA02C, 0x9467BD, 0x8C564B, 0xE377C2, 0x17BECF, 0xBCBD22};

static jobject avatarOf(JNIEnv *env, jstring source, jboolean isEmail, jstring colourKey) {
    jchar initials[2];
    jsize count = 0, i, n = source != NULL ? (*env)->GetStringLength(env, source) : 0;
    const jchar *s = source != NULL ? (*env)->GetStringChars(env, source, NULL) : NULL;
    unsigned hash = 0;
    jclass avatar = (*env)->FindClass(env, "com/cytefen/smsheet/Contact$Avatar");
    for (i = 0; i < n; i++) {
        if (!isBlank(s[i]) && (i == 0 || isBlank(s[i - 1]))) {
            jchar c = s[i] < 128 && s[i] >= 'a' && s[i] <= 'z' ? (jchar) (s[i] - 32) : s[i];
            if (count < 2) initials[count++] = c; else initials[1] = c;
        }
        if (isEmail && s[i] == '@') break;
    }
    if (source != NULL) (*env)->ReleaseStringChars(env, source, s);
    if (colourKey != NULL) {
        const char *e = (*env)->GetStringUTFChars(env, colourKey, NULL);
        for (i = 0; e[i]; i++) hash = hash * 31 + (unsigned char) e[i];
        (*env)->ReleaseStringUTFChars(env, colourKey, e);
    }
    return (*env)->NewObject(env, avatar, (*env)->GetMethodID(env, avatar, "<init>", "(ILjava/lang/String;Ljava/lang/String;)V"),
                             s_avatarColors[hash % 8], (*env)->NewString(env, initials, count), NULL);
}

JNIEXPORT jobject JNICALL Java_com_cytefen_smsheet_Contact_createAvatar(JNIEnv *env, jobject self, jint size) {
    jclass contact = (*env)->GetObjectClass(env, self);
    jstring email = (jstring) (*env)->CallObjectMethod(env, self, (*env)->GetMethodID(env, contact, "getEmail", "()Ljava/lang/String;"));
    jstring name = (jstring) (*env)->CallObjectMethod(env, self, (*env)->GetMethodID(env, contact, "getName", "()Ljava/lang/String;"));
    jboolean named = name != NULL && (*env)->GetStringLength(env, name) > 0;
    return avatarOf(env, named ? name : email, !named, email);
}

JNIEXPORT jobject JNICALL Java_com_cytefen_smsheet_Contact_createAvatarForText(JNIEnv *env, jclass cls, jstring text, jint color) {
    return avatarOf(env, text, JNI_FALSE, text);
}

JNIEXPORT void JNICALL Java_com_cytefen_smsheet_Contact_registerImage(JNIEnv *env, jclass cls, jstring imageId, jstring link) {}

/* A contact as text: type 0 its display name (the name, else the email), type 1 "Name <email>" (the
 * email alone when there is no name), which ContactParser reads back; a list of them joined with ", ". */
static void putContact(JNIEnv *env, Text *t, jobject contact, jint type) {
    jclass cls = (*env)->GetObjectClass(env, contact);
    jstring email = (jstring) (*env)->CallObjectMethod(env, contact, (*env)->GetMethodID(env, cls, "getEmail", "()Ljava/lang/String;"));
    jstring name = (jstring) (*env)->CallObjectMethod(env, contact, (*env)->GetMethodID(env, cls, "getName", "()Ljava/lang/String;"));
    jstring parts[2];
    int i;
    if (name == NULL || (*env)->GetStringLength(env, name) == 0) { parts[0] = email; parts[1] = NULL; }
    else { parts[0] = name; parts[1] = type == 1 ? email : NULL; }
    for (i = 0; i < 2 && parts[i] != NULL; i++) {
        const jchar *chars = (*env)->GetStringChars(env, parts[i], NULL);
        if (i == 1) putAscii(t, " <");
        put(t, chars, (*env)->GetStringLength(env, parts[i]));
        if (i == 1) putAscii(t, ">");
        (*env)->ReleaseStringChars(env, parts[i], chars);
    }
}

static jstring textOf(JNIEnv *env, Text *t) {
    jstring result = (*env)->NewString(env, t->chars != NULL ? t->chars : (const jchar *) "", (jsize) t->length);
    free(t->chars);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_cytefen_smsheet_Contact_createExternalFormat__I(JNIEnv *env, jobject self, jint type) {
    Text t = { NULL, 0, 0 };
    putContact(env, &t, self, type);
    return textOf(env, &t);
}

JNIEXPORT jstring JNICALL Java_com_cytefen_smsheet_Contact_createExternalFormat__I_3Lcom_cytefen_smsheet_Contact_2(JNIEnv *env, jclass cls, jint type, jobjectArray contacts) {
    Text t = { NULL, 0, 0 };
    jsize i, n = contacts == NULL ? 0 : (*env)->GetArrayLength(env, contacts);
    for (i = 0; i < n; i++) {
        if (i > 0) putAscii(&t, ", ");
        putContact(env, &t, (*env)->GetObjectArrayElement(env, contacts, i), type);
    }
    return textOf(env, &t);
}

/* SmsheetUtil.combineFormatDescriptors: format descriptors are comma-separated settings, an empty one
 * unset; each setting comes from the first descriptor that sets it. */
JNIEXPORT jstring JNICALL Java_com_cytefen_smsheet_SmsheetUtil_combineFormatDescriptors(JNIEnv *env, jclass cls, jobjectArray descriptors) {
    jsize i, n = descriptors == NULL ? 0 : (*env)->GetArrayLength(env, descriptors);
    const char *texts[16];
    char *out = NULL;
    size_t length = 0;
    int field;
    jstring result;
    if (n > 16) n = 16;
    for (i = 0; i < n; i++) {
        jstring d = (jstring) (*env)->GetObjectArrayElement(env, descriptors, i);
        texts[i] = d != NULL ? (*env)->GetStringUTFChars(env, d, NULL) : NULL;
    }
    for (field = 0; ; field++) {
        const char *chosen = NULL;
        size_t chosenLength = 0;
        int more = 0;
        for (i = 0; i < n; i++) {
            const char *p = texts[i];
            int k;
            for (k = 0; p != NULL && k < field; k++) p = strchr(p, ',') ? strchr(p, ',') + 1 : NULL;
            if (p == NULL) continue;
            more = 1;
            if (chosen == NULL && strcspn(p, ",") > 0) { chosen = p; chosenLength = strcspn(p, ","); }
        }
        if (!more) break;
        out = realloc(out, length + chosenLength + 2);
        if (field > 0) out[length++] = ',';
        memcpy(out + length, chosen != NULL ? chosen : "", chosenLength);
        length += chosenLength;
    }
    for (i = 0; i < n; i++) {
        if (texts[i] != NULL) (*env)->ReleaseStringUTFChars(env, (jstring) (*env)->GetObjectArrayElement(env, descriptors, i), texts[i]);
    }
    if (out == NULL) return NULL;
    out[length] = 0;
    result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}
/* Value: a cell value, held as the JSON node kinds (null, string, number, boolean), or as a date or
 * date and time (UTC milliseconds), a list of contacts, a project duration, an image, a list of
 * predecessors or the current user (a filter's argument), as the app's setters give them. */

enum { V_DATE = T_MAP + 1, V_DATETIME, V_CONTACTS, V_DURATION, V_IMAGE, V_PREDECESSORS, V_CURRENT_USER };

typedef struct {
    int type; double number; int boolean; jchar *text; jsize textLength; jobject contacts;
    double amounts[6];       /* V_DURATION: weeks, days, hours, minutes, seconds, milliseconds */
    int elapsed;
    jobject held;            /* V_IMAGE: its CellImage; V_PREDECESSORS: its Predecessor[] (global references) */
} CellValue;

static CellValue *valueOf(JNIEnv *env, jobject self) { return (CellValue *) (intptr_t) handleOf(env, self); }

static void clearValue(JNIEnv *env, CellValue *v) {
    free(v->text);
    if (v->contacts != NULL) (*env)->DeleteGlobalRef(env, v->contacts);
    if (v->held != NULL) (*env)->DeleteGlobalRef(env, v->held);
    memset(v, 0, sizeof(CellValue));
}

JNIEXPORT jlong JNICALL Java_com_cytefen_smsheet_Value_construct(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(CellValue));
}

JNIEXPORT void JNICALL Java_com_cytefen_smsheet_Value_destroy(JNIEnv *env, jobject self) {
    CellValue *v = valueOf(env, self);
    clearValue(env, v);
    free(v);
}

JNIEXPORT void JNICALL Java_com_cytefen_smsheet_Value_setNull(JNIEnv *env, jobject self) { clearValue(env, valueOf(env, self)); }

JNIEXPORT void JNICALL Java_com_cytefen_smsheet_Value_setString(JNIEnv *env, jobject self, jstring string) {
    CellValue *v = valueOf(env, self);
    clearValue(env, v);
    if (string == NULL) return;
    v->type = T_STRING;
    v->textLength = (*env)->GetStringLength(env, string);
    v->text = malloc((v->textLength + 1) * sizeof(jchar));
    (*env)->GetStringRegion(env, string, 0, v->textLength, v->text);
}

JNIEXPORT void JNICALL Java_com_cytefen_smsheet_Value_setDouble(JNIEnv *env, jobject self, jdouble value) {
    CellValue *v = valueOf(env, self);
    clearValue(env, v);
    v->type = T_DOUBLE;
    v->number = value;
}

JNIEXPORT void JNICALL Java_com_cytefen_smsheet_Value_setBoolean(JNIEnv *env, jobject self, jboolean value) {
    CellValue *v = valueOf(env, self);
    clearValue(env, v);
    v->type = T_BOOLEAN;
    v->boolean = value;
}

static void setMillis(JNIEnv *env, jobject self, int type, jlong millis) {
    CellValue *v = valueOf(env, self);
    clearValue(env, v);
    v->type = type;
    v->number = (double) millis;
}

JNIEXPORT void JNICALL Java_com_cytefen_smsheet_Value_setDate__J(JNIEnv *env, jobject self, jlong date) { setMillis(env, self, V_DATE, date); }
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_Value_setProjectDate__J(JNIEnv *env, jobject self, jlong date) { setMillis(env, self, V_DATE, date); }
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_Value_setDateTime(JNIEnv *env, jobject self, jlong dateTime) { setMillis(env, self, V_DATETIME, dateTime); }

/* A date given as year, month 1..12 and day: that day's UTC midnight. */
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_Value_setDate__III(JNIEnv *env, jobject self, jint year, jint month, jint day) {
    struct tm tm = {0};
    tm.tm_year = year - 1900;
    tm.tm_mon = month - 1;
    tm.tm_mday = day;
    setMillis(env, self, V_DATE, (jlong) timegm(&tm) * 1000);
}

/* The current user, as a filter's argument names it; it has no text of its own. */
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_Value_setContactAsCurrentUser(JNIEnv *env, jobject self) {
    CellValue *v = valueOf(env, self);
    clearValue(env, v);
    v->type = V_CURRENT_USER;
}

/* An image, kept as a CellImage (the last argument is the image's file name, as the app hands it on); it has no text. */
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_Value_setImage(JNIEnv *env, jobject self, jstring id, jint width, jint height, jstring altText, jstring href) {
    CellValue *v = valueOf(env, self);
    jclass imageClass = (*env)->FindClass(env, "com/cytefen/smsheet/CellImage");
    jobject image = (*env)->NewObject(env, imageClass, (*env)->GetMethodID(env, imageClass, "<init>", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;II)V"),
        id, altText, href, width, height);
    clearValue(env, v);
    v->type = V_IMAGE;
    v->held = (*env)->NewGlobalRef(env, image);
}

/* Predecessors are kept as given; the value's text is theirs (predecessorsText). */
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_Value_setProjectPredecessors(JNIEnv *env, jobject self, jobjectArray predecessors) {
    CellValue *v = valueOf(env, self);
    clearValue(env, v);
    v->type = V_PREDECESSORS;
    v->held = predecessors == NULL ? NULL : (*env)->NewGlobalRef(env, predecessors);
}

/* A project duration: its amounts and whether it is elapsed time (a legacy milestone has no amounts). */
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_Value_setProjectDuration(JNIEnv *env, jobject self, jdouble weeks, jdouble days, jdouble hours,
        jdouble minutes, jdouble seconds, jlong milliseconds, jboolean isElapsed, jboolean isLegacyMilestone) {
    CellValue *v = valueOf(env, self);
    clearValue(env, v);
    v->type = V_DURATION;
    v->amounts[0] = weeks;
    v->amounts[1] = days;
    v->amounts[2] = hours;
    v->amounts[3] = minutes;
    v->amounts[4] = seconds;
    v->amounts[5] = (double) milliseconds;
    v->elapsed = isElapsed;
}

/* Contacts are kept as given; the value's text is their names (or emails), joined with ", ". */
static void setContacts(JNIEnv *env, jobject self, jobjectArray contacts) {
    CellValue *v = valueOf(env, self);
    jclass contactClass = (*env)->FindClass(env, "com/cytefen/smsheet/Contact");
    jmethodID getName = (*env)->GetMethodID(env, contactClass, "getName", "()Ljava/lang/String;");
    jmethodID getEmail = (*env)->GetMethodID(env, contactClass, "getEmail", "()Ljava/lang/String;");
    jsize i, n = (*env)->GetArrayLength(env, contacts), length = 0;
    clearValue(env, v);
    v->type = V_CONTACTS;
    v->contacts = (*env)->NewGlobalRef(env, contacts);
    for (i = 0; i < n; i++) {
        jobject contact = (*env)->GetObjectArrayElement(env, contacts, i);
        jstring text = (jstring) (*env)->CallObjectMethod(env, contact, getName);
        if (text == NULL || (*env)->GetStringLength(env, text) == 0) text = (jstring) (*env)->CallObjectMethod(env, contact, getEmail);
        jsize size = text != NULL ? (*env)->GetStringLength(env, text) : 0;
        v->text = realloc(v->text, (length + size + 3) * sizeof(jchar));
        if (i > 0) { v->text[length++] = ','; v->text[length++] = ' '; }
        if (size > 0) (*env)->GetStringRegion(env, text, 0, size, v->text + length);
        length += size;
    }
    v->textLength = length;
}

JNIEXPORT void JNICALL Java_com_cytefen_smsheet_Value_setContact(JNIEnv *env, jobject self, jstring email, jstring name) {
    jclass contactClass = (*env)->FindClass(env, "com/cytefen/smsheet/Contact");
    jobject contact = (*env)->NewObject(env, contactClass, (*env)->GetMethodID(env, contactClass, "<init>", "(Ljava/lang/String;Ljava/lang/String;)V"), email, name);
    setContacts(env, self, (*env)->NewObjectArray(env, 1, contactClass, contact));
}

JNIEXPORT void JNICALL Java_com_cytefen_smsheet_Value_setMultiContact(JNIEnv *env, jobject self, jobjectArray contacts) { setContacts(env, self, contacts); }

/* Several list values: their text joined with ", ". */
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_Value_setMultiString(JNIEnv *env, jobject self, jobjectArray strings) {
    CellValue *v = valueOf(env, self);
    jsize i, n = (*env)->GetArrayLength(env, strings), length = 0;
    clearValue(env, v);
    v->type = T_STRING;
    v->text = malloc(sizeof(jchar));
    for (i = 0; i < n; i++) {
        jstring text = (jstring) (*env)->GetObjectArrayElement(env, strings, i);
        jsize size = text != NULL ? (*env)->GetStringLength(env, text) : 0;
        v->text = realloc(v->text, (length + size + 3) * sizeof(jchar));
        if (i > 0) { v->text[length++] = ','; v->text[length++] = ' '; }
        if (size > 0) (*env)->GetStringRegion(env, text, 0, size, v->text + length);
        length += size;
    }
    v->textLength = length;
}

/* A string, number or boolean token is kept as it is; an object or list as its JSON text. */
static void valueFromNode(JNIEnv *env, CellValue *v, const Node *n) {
    clearValue(env, v);
    if (n == NULL || n->type == T_NULL) return;
    if (n->type == T_ARRAY || n->type == T_MAP) {
        Text t = { NULL, 0, 0 };
        writeNode(&t, n);
        v->type = T_STRING;
        v->text = t.chars;
        v->textLength = (jsize) t.length;
        return;
    }
    v->type = n->type;
    v->number = n->number;
    v->boolean = n->boolean;
    if (n->type == T_STRING) {
        v->textLength = n->textLength;
        v->text = malloc((n->textLength + 1) * sizeof(jchar));
        memcpy(v->text, n->text, n->textLength * sizeof(jchar));
    }
}

JNIEXPORT void JNICALL Java_com_cytefen_smsheet_Value_setFromJson(JNIEnv *env, jobject self, jobject json, jlong token) {
    valueFromNode(env, valueOf(env, self), node(token));
}

/* A duration's text, as the Kotlin engine writes it (CellValueFormatter): its amounts with their units, largest
 * first, zero amounts left out ("3d", "1w 2d", "4h 30m"; milliseconds as a part of a second), each marked "e" when
 * elapsed; "0" when it has none (a milestone). */
static size_t durationChars(char *text, size_t size, const double amounts[6], int elapsed) {
    static const char units[] = "wdhms";
    size_t length = 0;
    int i;
    for (i = 0; i < 5; i++) {
        double amount = i < 4 ? amounts[i] : amounts[4] + amounts[5] / 1000;
        if (amount == 0) continue;
        length += snprintf(text + length, size - length, length > 0 ? " %s" : "%s", elapsed ? "e" : "");
        if (amount == (double) (long long) amount && amount < 1e15 && amount > -1e15) length += snprintf(text + length, size - length, "%lld%c", (long long) amount, units[i]);
        else length += snprintf(text + length, size - length, "%.15g%c", amount, units[i]);
    }
    return length;
}

static jstring durationText(JNIEnv *env, const CellValue *v) {
    char text[256];
    return (*env)->NewStringUTF(env, durationChars(text, sizeof(text), v->amounts, v->elapsed) > 0 ? text : "0");
}

/* Predecessors' text: each one's row number, its type unless finish-to-start, and a lag as a signed duration,
 * joined with ", " ("2", "3SS", "2FS +1d"). */
static const char *s_predecessorTypes[] = {"FF", "FS", "SF", "SS"};   /* Value.Predecessor.Type's order */

static jstring predecessorsText(JNIEnv *env, jobjectArray predecessors) {
    jclass cls = (*env)->FindClass(env, "com/cytefen/smsheet/Value$Predecessor");
    jclass typeClass = (*env)->FindClass(env, "com/cytefen/smsheet/Value$Predecessor$Type");
    static const char *amountFields[] = {"weeks", "days", "hours", "minutes", "seconds"};
    jsize i, n = predecessors == NULL ? 0 : (*env)->GetArrayLength(env, predecessors);
    char text[2048];
    size_t length = 0;
    int k;
    text[0] = 0;
    for (i = 0; i < n && length < sizeof(text) - 300; i++) {
        jobject p = (*env)->GetObjectArrayElement(env, predecessors, i);
        jobject type = (*env)->GetObjectField(env, p, (*env)->GetFieldID(env, cls, "type", "Lcom/cytefen/smsheet/Value$Predecessor$Type;"));
        jint ordinal = type == NULL ? 1 : (*env)->CallIntMethod(env, type, (*env)->GetMethodID(env, typeClass, "ordinal", "()I"));
        double amounts[6];
        char lag[256];
        for (k = 0; k < 5; k++) amounts[k] = (*env)->GetDoubleField(env, p, (*env)->GetFieldID(env, cls, amountFields[k], "D"));
        amounts[5] = (double) (*env)->GetLongField(env, p, (*env)->GetFieldID(env, cls, "milliseconds", "J"));
        length += snprintf(text + length, sizeof(text) - length, "%s%d", i > 0 ? ", " : "", (int) (*env)->GetIntField(env, p, (*env)->GetFieldID(env, cls, "rowIdx", "I")) + 1);
        if (durationChars(lag, sizeof(lag), amounts, (*env)->GetBooleanField(env, p, (*env)->GetFieldID(env, cls, "isElapsed", "Z"))) > 0) {
            length += snprintf(text + length, sizeof(text) - length, "%s %c%s", s_predecessorTypes[ordinal & 3],
                (*env)->GetBooleanField(env, p, (*env)->GetFieldID(env, cls, "isNegative", "Z")) ? '-' : '+', lag);
        } else if (ordinal != 1) {
            length += snprintf(text + length, sizeof(text) - length, "%s", s_predecessorTypes[ordinal & 3]);
        }
    }
    return (*env)->NewStringUTF(env, text);
}

/* The value's text: a string as it is, a whole number without decimals, true/false, a duration's amounts; NULL for none. */
static jstring valueText(JNIEnv *env, const CellValue *v) {
    char number[40];
    switch (v->type) {
    case T_STRING: return (*env)->NewString(env, v->text, v->textLength);
    case T_DOUBLE:
        if (v->number == (double) (long long) v->number && v->number < 1e15 && v->number > -1e15) snprintf(number, sizeof(number), "%lld", (long long) v->number);
        else snprintf(number, sizeof(number), "%.15g", v->number);
        return (*env)->NewStringUTF(env, number);
    case T_BOOLEAN: return (*env)->NewStringUTF(env, v->boolean ? "true" : "false");
    case V_DATE: return formatTime(env, (jlong) v->number, "%Y-%m-%d");
    case V_DATETIME: return formatTime(env, (jlong) v->number, "%Y-%m-%d %H:%M");
    case V_CONTACTS: return (*env)->NewString(env, v->text, v->textLength);
    case V_DURATION: return durationText(env, v);
    case V_PREDECESSORS: return predecessorsText(env, v->held);
    default: return NULL;
    }
}

JNIEXPORT jstring JNICALL Java_com_cytefen_smsheet_Value_getString(JNIEnv *env, jobject self) {
    return valueText(env, valueOf(env, self));
}

JNIEXPORT jstring JNICALL Java_com_cytefen_smsheet_Value_toString(JNIEnv *env, jobject self) {
    jstring text = valueText(env, valueOf(env, self));
    return text != NULL ? text : (*env)->NewStringUTF(env, "");
}

/* ColumnType: plain types (the engine's formats are not read); text/number is one shared type. */

static char s_textNumberType;

JNIEXPORT jlong JNICALL Java_com_cytefen_smsheet_ColumnType_textNumberInstance(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) &s_textNumberType;
}

/* The other column types: what they were made with, read back (their values are formatted as text). */
typedef struct {
    jboolean multiple;
    jint subtype;            /* the boolean or symbol type */
    jobjectArray options;    /* global reference, or NULL */
    jboolean date;           /* a date column: typed dates are read as dates */
    jboolean duration;       /* a duration column: typed durations are read as durations */
    jboolean predecessors;   /* a predecessors column: typed predecessors are read as predecessors */
} ColumnTypeData;

static jlong columnTypeOf(JNIEnv *env, jboolean multiple, jint subtype, jobjectArray options) {
    ColumnTypeData *t = calloc(1, sizeof(ColumnTypeData));
    t->multiple = multiple;
    t->subtype = subtype;
    t->options = options == NULL ? NULL : (*env)->NewGlobalRef(env, options);
    return (jlong) (intptr_t) t;
}

static ColumnTypeData *columnTypeData(JNIEnv *env, jobject self) {
    return (ColumnTypeData *) (intptr_t) handleOf(env, self);
}

JNIEXPORT void JNICALL Java_com_cytefen_smsheet_ColumnType_destroy(JNIEnv *env, jobject self) {
    ColumnTypeData *t = columnTypeData(env, self);
    if ((void *) t == (void *) &s_textNumberType) return;
    if (t->options != NULL) (*env)->DeleteGlobalRef(env, t->options);
    free(t);
}

#define PLAIN_TYPE(name) JNIEXPORT jlong JNICALL Java_com_cytefen_smsheet_ColumnType_##name(JNIEnv *env, jclass cls) { return columnTypeOf(env, JNI_FALSE, 0, NULL); }
#define DATE_TYPE(name) JNIEXPORT jlong JNICALL Java_com_cytefen_smsheet_ColumnType_##name(JNIEnv *env, jclass cls) { \
    jlong type = columnTypeOf(env, JNI_FALSE, 0, NULL); ((ColumnTypeData *) (intptr_t) type)->date = JNI_TRUE; return type; }
DATE_TYPE(dateInstance)
DATE_TYPE(dateTimeInstance)
DATE_TYPE(projectDateInstance)
JNIEXPORT jlong JNICALL Java_com_cytefen_smsheet_ColumnType_projectDurationInstance(JNIEnv *env, jclass cls) {
    jlong type = columnTypeOf(env, JNI_FALSE, 0, NULL);
    ((ColumnTypeData *) (intptr_t) type)->duration = JNI_TRUE;
    return type;
}
JNIEXPORT jlong JNICALL Java_com_cytefen_smsheet_ColumnType_projectPredecessorsInstance(JNIEnv *env, jclass cls) {
    jlong type = columnTypeOf(env, JNI_FALSE, 0, NULL);
    ((ColumnTypeData *) (intptr_t) type)->predecessors = JNI_TRUE;
    return type;
}
PLAIN_TYPE(createdInstance)
PLAIN_TYPE(createdByInstance)
PLAIN_TYPE(modifiedInstance)
PLAIN_TYPE(modifiedByInstance)

JNIEXPORT jlong JNICALL Java_com_cytefen_smsheet_ColumnType_contactListInstance(JNIEnv *env, jclass cls, jboolean multiple, jobjectArray options) { return columnTypeOf(env, multiple, 0, options); }
JNIEXPORT jlong JNICALL Java_com_cytefen_smsheet_ColumnType_freeListInstance(JNIEnv *env, jclass cls, jboolean multiple, jobjectArray options) { return columnTypeOf(env, multiple, 0, options); }
JNIEXPORT jlong JNICALL Java_com_cytefen_smsheet_ColumnType_symbolInstance(JNIEnv *env, jclass cls, jint type, jobjectArray options) { return columnTypeOf(env, JNI_FALSE, type, options); }
JNIEXPORT jlong JNICALL Java_com_cytefen_smsheet_ColumnType_booleanInstance(JNIEnv *env, jclass cls, jint type) { return columnTypeOf(env, JNI_FALSE, type, NULL); }
JNIEXPORT jlong JNICALL Java_com_cytefen_smsheet_ColumnType_autoNumberInstance(JNIEnv *env, jclass cls, jstring prefix, jstring suffix, jint fill, jint start) { return columnTypeOf(env, JNI_FALSE, 0, NULL); }

JNIEXPORT jboolean JNICALL Java_com_cytefen_smsheet_ColumnType_isMultiFreepick(JNIEnv *env, jobject self) { return columnTypeData(env, self)->multiple; }
JNIEXPORT jboolean JNICALL Java_com_cytefen_smsheet_ColumnType_isMultiContact(JNIEnv *env, jobject self) { return columnTypeData(env, self)->multiple; }
JNIEXPORT jint JNICALL Java_com_cytefen_smsheet_ColumnType_getSymbolType(JNIEnv *env, jobject self) { return columnTypeData(env, self)->subtype; }
JNIEXPORT jint JNICALL Java_com_cytefen_smsheet_ColumnType_getBooleanType(JNIEnv *env, jobject self) { return columnTypeData(env, self)->subtype; }

static jobjectArray optionsOf(JNIEnv *env, jobject self, const char *elementClass) {
    ColumnTypeData *t = columnTypeData(env, self);
    return t->options != NULL ? (*env)->NewLocalRef(env, t->options) : (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, elementClass), NULL);
}
JNIEXPORT jobjectArray JNICALL Java_com_cytefen_smsheet_ColumnType_getOptionsImpl(JNIEnv *env, jobject self) { return optionsOf(env, self, "java/lang/String"); }
JNIEXPORT jobjectArray JNICALL Java_com_cytefen_smsheet_ColumnType_getContactOptionsImpl(JNIEnv *env, jobject self) { return optionsOf(env, self, "java/lang/Object"); }

JNIEXPORT jobject JNICALL Java_com_cytefen_smsheet_ColumnType_parseFromJson(JNIEnv *env, jclass cls, jobject json, jlong token, jboolean enterpriseAccount) {
    jclass textNumber = (*env)->FindClass(env, "com/cytefen/smsheet/ColumnType$TextNumber");
    return (*env)->NewObject(env, textNumber, (*env)->GetMethodID(env, textNumber, "<init>", "(J)V"), (jlong) (intptr_t) &s_textNumberType);
}

/* Fills the display value with the value's text in the default font, without colours, links or cell links. */
static void displayText(JNIEnv *env, const CellValue *v, jobject out) {
    jclass cls = (*env)->GetObjectClass(env, out);
    jmethodID setText = (*env)->GetMethodID(env, cls, "setText", "(Ljava/lang/String;ILjava/lang/String;IIIIIIJJLjava/lang/String;Ljava/lang/String;S)V");
    jstring text = valueText(env, v);
    jstring font = (*env)->NewStringUTF(env, "Arial");
    (*env)->CallVoidMethod(env, out, setText, text, 0, font, s_defaultFontSize, 0, 0, 0, 0, 0, (jlong) 0, (jlong) 0, NULL, NULL, (jshort) 0);
}

JNIEXPORT void JNICALL Java_com_cytefen_smsheet_ColumnType_formatValue(JNIEnv *env, jobject self, jobject value, jstring format, jobject out) {
    displayText(env, valueOf(env, value), out);
}

/* A number, or a text that reads wholly as one, is numeric. */
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_ColumnType_getChartNumericValue(JNIEnv *env, jobject self, jobject value, jobject calendar, jobject out) {
    const CellValue *v = valueOf(env, value);
    jclass cls = (*env)->GetObjectClass(env, out);
    double number = 0;
    int numeric = 0;
    if (v->type == T_DOUBLE) {
        number = v->number;
        numeric = 1;
    } else if (v->type == T_STRING && v->textLength > 0 && v->textLength < 63) {
        char text[64], *end;
        jsize i;
        for (i = 0; i < v->textLength; i++) text[i] = v->text[i] < 0x80 ? (char) v->text[i] : '?';
        text[v->textLength] = 0;
        number = strtod(text, &end);
        numeric = *end == 0;
        if (!numeric) number = 0;
    }
    (*env)->SetDoubleField(env, out, (*env)->GetFieldID(env, cls, "value", "D"), number);
    (*env)->SetBooleanField(env, out, (*env)->GetFieldID(env, cls, "isNumeric", "Z"), (jboolean) numeric);
}

/* CellLinks: none. */

static char s_noCellLinks;

JNIEXPORT jlong JNICALL Java_com_cytefen_smsheet_CellLinks_construct(JNIEnv *env, jclass cls) { return (jlong) (intptr_t) &s_noCellLinks; }
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_CellLinks_destroy(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_CellLinks_clear(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_CellLinks_setCellLinks(JNIEnv *env, jobject self, jlong links) {}
JNIEXPORT jint JNICALL Java_com_cytefen_smsheet_CellLinks_outboundCount(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jboolean JNICALL Java_com_cytefen_smsheet_CellLinks_getInbound(JNIEnv *env, jobject self, jobject link) { return JNI_FALSE; }

/* ProjectCalendar: keeps its settings and holidays (the timeline of the Gantt and calendar views reads them back). */

typedef struct { jint startDayOfWeek, startMonthOfYear, workdayDuration, workdays; jsize holidayCount; jlong *holidays; } Calendar;

static Calendar *calendarOf(JNIEnv *env, jobject self) { return (Calendar *) (intptr_t) handleOf(env, self); }

JNIEXPORT jlong JNICALL Java_com_cytefen_smsheet_ProjectCalendar_constructor(JNIEnv *env, jclass cls, jint startDayOfWeek, jint startMonthOfYear, jint workdayDuration, jint workdays, jlongArray holidays) {
    Calendar *c = calloc(1, sizeof(Calendar));
    c->startDayOfWeek = startDayOfWeek;
    c->startMonthOfYear = startMonthOfYear;
    c->workdayDuration = workdayDuration;
    c->workdays = workdays;
    c->holidayCount = holidays == NULL ? 0 : (*env)->GetArrayLength(env, holidays);
    c->holidays = malloc(sizeof(jlong) * (c->holidayCount + 1));
    if (c->holidayCount > 0) (*env)->GetLongArrayRegion(env, holidays, 0, c->holidayCount, c->holidays);
    return (jlong) (intptr_t) c;
}

JNIEXPORT void JNICALL Java_com_cytefen_smsheet_ProjectCalendar_destroy(JNIEnv *env, jobject self) {
    Calendar *c = calendarOf(env, self);
    free(c->holidays);
    free(c);
}
JNIEXPORT jlongArray JNICALL Java_com_cytefen_smsheet_ProjectCalendar_getHolidaysAsLongs(JNIEnv *env, jobject self) {
    Calendar *c = calendarOf(env, self);
    jlongArray out = (*env)->NewLongArray(env, c->holidayCount);
    (*env)->SetLongArrayRegion(env, out, 0, c->holidayCount, c->holidays);
    return out;
}
JNIEXPORT jint JNICALL Java_com_cytefen_smsheet_ProjectCalendar_getStartDayOfWeek(JNIEnv *env, jobject self) { return calendarOf(env, self)->startDayOfWeek; }
JNIEXPORT jint JNICALL Java_com_cytefen_smsheet_ProjectCalendar_getStartMonthOfYear(JNIEnv *env, jobject self) { return calendarOf(env, self)->startMonthOfYear; }
JNIEXPORT jint JNICALL Java_com_cytefen_smsheet_ProjectCalendar_getWorkdayDuration(JNIEnv *env, jobject self) { return calendarOf(env, self)->workdayDuration; }
JNIEXPORT jint JNICALL Java_com_cytefen_smsheet_ProjectCalendar_getWorkdays(JNIEnv *env, jobject self) { return calendarOf(env, self)->workdays; }

/* A local date-time as its local milliseconds (joda's own field), the form getPartialDayProportion takes. */
JNIEXPORT jlong JNICALL Java_com_cytefen_smsheet_ProjectCalendar_longFromLocalDateTime(JNIEnv *env, jclass cls, jobject localDateTime) {
    jmethodID localMillis = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, localDateTime), "getLocalMillis", "()J");
    return (*env)->CallLongMethod(env, localDateTime, localMillis);
}

/* The part of the workday worked by the time of day of localMillis, as the Kotlin engine's calendar lays the
   day out: from 8:00 with an hour's lunch at 12:00 (a day over 12 hours from 0:00, one of 4 hours or less
   without lunch). */
JNIEXPORT jfloat JNICALL Java_com_cytefen_smsheet_ProjectCalendar_getPartialDayProportion(JNIEnv *env, jobject self, jlong localMillis) {
    const jlong hour = 3600000, day = 24 * hour;
    jlong duration = calendarOf(env, self)->workdayDuration, time = ((localMillis % day) + day) % day;
    jlong start = duration > 12 * hour ? 0 : 8 * hour, worked = time - start;
    if (duration > 4 * hour && duration <= 12 * hour && time > 12 * hour) {
        worked -= time < 13 * hour ? time - 12 * hour : hour;
    }
    if (duration <= 0 || worked <= 0) return 0.0f;
    return worked >= duration ? 1.0f : (jfloat) worked / (jfloat) duration;
}

/* RichTextParser: the text of the HTML, tags dropped; br and the end of p, div, li and h* break lines. Each link's
   text gets its href (entities decoded) through setTextStyle, after setString. */

static int startsWithTag(const jchar *p, const jchar *end, const char *name) {
    size_t length = strlen(name), i;
    if ((size_t) (end - p) < length) return 0;
    for (i = 0; i < length; i++) {
        jchar c = p[i];
        if (c >= 'A' && c <= 'Z') c = (jchar) (c + 32);
        if (c != (jchar) name[i]) return 0;
    }
    return p + length == end || p[length] == '>' || p[length] == ' ' || p[length] == '/' || (name[length - 1] == 'h' && p[length] >= '1' && p[length] <= '6');
}

/* Copies p..end to out with the common entities decoded; answers the count of characters written. */
static jsize decodeEntities(const jchar *p, const jchar *end, jchar *out) {
    static const struct { const char *name; jchar c; } entities[] = {
        { "&amp;", '&' }, { "&lt;", '<' }, { "&gt;", '>' }, { "&quot;", '"' }, { "&#39;", '\'' }, { "&apos;", '\'' }, { "&nbsp;", ' ' }
    };
    jsize n = 0;
    while (p < end) {
        size_t i, k, l;
        if (*p == '&') {
            for (i = 0; i < sizeof(entities) / sizeof(entities[0]); i++) {
                l = strlen(entities[i].name);
                if ((size_t) (end - p) < l) continue;
                for (k = 0; k < l && p[k] == (jchar) entities[i].name[k]; k++) {}
                if (k == l) { out[n++] = entities[i].c; p += l; break; }
            }
            if (i < sizeof(entities) / sizeof(entities[0])) continue;
        }
        out[n++] = *p++;
    }
    return n;
}

/* The value of an <a> tag's href (p..close is the tag's inside, after "a"), quoted or not; NULL when it has none. */
static jstring hrefOf(JNIEnv *env, const jchar *p, const jchar *close) {
    jchar *value;
    jsize n;
    jstring url;
    for (; p + 4 < close; p++) {
        const jchar *v = p + 4, *stop;
        jchar quote = 0;
        if ((p[-1] != ' ' && p[-1] != '\t' && p[-1] != '\n') || !startsWithTag(p, p + 4, "href")) continue;
        while (v < close && *v == ' ') v++;
        if (v >= close || *v != '=') continue;
        for (v++; v < close && *v == ' '; v++) {}
        if (v < close && (*v == '"' || *v == '\'')) quote = *v++;
        for (stop = v; stop < close && (quote ? *stop != quote : *stop != ' '); stop++) {}
        value = malloc((stop - v + 1) * sizeof(jchar));
        n = decodeEntities(v, stop, value);
        url = (*env)->NewString(env, value, n);
        free(value);
        return url;
    }
    return NULL;
}

JNIEXPORT void JNICALL Java_com_cytefen_smsheet_RichTextParser_parseImpl(JNIEnv *env, jobject self, jstring richText, jfloat fontSize, jfloat pixelsPerInch, jstring defaultStyle) {
    typedef struct { jsize start, end; jstring url; } Link;
    const jchar *in, *p, *end;
    jchar *out;
    jsize length, n = 0, links = 0, i;
    jstring text;
    Link *link;
    jmethodID setTextStyle;
    if (richText == NULL) return;
    length = (*env)->GetStringLength(env, richText);
    in = (*env)->GetStringChars(env, richText, NULL);
    out = malloc((length + 1) * sizeof(jchar));
    link = malloc((length / 4 + 1) * sizeof(Link));
    for (p = in, end = in + length; p < end; ) {
        if (*p == '<') {
            const jchar *close = p;
            while (close < end && *close != '>') close++;
            if (startsWithTag(p + 1, close, "br") || startsWithTag(p + 1, close, "/p") || startsWithTag(p + 1, close, "/div")
                    || startsWithTag(p + 1, close, "/li") || startsWithTag(p + 1, close, "/h")) out[n++] = '\n';
            if (startsWithTag(p + 1, close, "a") && (link[links].url = hrefOf(env, p + 2, close)) != NULL) {
                link[links].start = n;
                link[links++].end = -1;
            } else if (startsWithTag(p + 1, close, "/a") && links > 0 && link[links - 1].end < 0) {
                link[links - 1].end = n;
            }
            p = close < end ? close + 1 : end;
        } else {
            const jchar *next = p + 1;
            while (next < end && *next != '<' && *next != '&') next++;
            n += decodeEntities(p, next, out + n);
            p = next;
        }
    }
    (*env)->ReleaseStringChars(env, richText, in);
    while (n > 0 && out[n - 1] == '\n') n--;
    text = (*env)->NewString(env, out, n);
    free(out);
    (*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "setString", "(Ljava/lang/String;)V"), text);
    setTextStyle = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "setTextStyle", "(IIZZZIZIILjava/lang/String;)V");
    for (i = 0; i < links; i++) {
        jsize stop = link[i].end < 0 || link[i].end > n ? n : link[i].end;
        if (link[i].start < stop && !(*env)->ExceptionCheck(env)) {
            (*env)->CallVoidMethod(env, self, setTextStyle, link[i].start, stop, JNI_FALSE, JNI_FALSE, JNI_FALSE, 0, JNI_FALSE, 0, 0, link[i].url);
        }
        (*env)->DeleteLocalRef(env, link[i].url);
    }
    free(link);
}

/* CellImageCache: finds images in its folder; fetches none. getImage answers the file's path, or the
 * "not available yet" text that the app hands in as the last string of the constructor. */

typedef struct { char *path; jstring pending; } ImageCache;

static ImageCache *imageCacheOf(JNIEnv *env, jobject self) { return (ImageCache *) (intptr_t) handleOf(env, self); }

JNIEXPORT jlong JNICALL Java_com_cytefen_smsheet_CellImageCache_construct(JNIEnv *env, jclass cls, jstring path, jint maxSize, jint maxCellHeight, jstring errorText, jstring pendingText, jint maxBatchSize, jobject delegate) {
    ImageCache *c = calloc(1, sizeof(ImageCache));
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    c->path = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, path, chars);
    mkdir(c->path, 0700);
    c->pending = (*env)->NewGlobalRef(env, pendingText);
    return (jlong) (intptr_t) c;
}

JNIEXPORT void JNICALL Java_com_cytefen_smsheet_CellImageCache_destroy(JNIEnv *env, jobject self) {
    ImageCache *c = imageCacheOf(env, self);
    (*env)->DeleteGlobalRef(env, c->pending);
    free(c->path);
    free(c);
}

JNIEXPORT jstring JNICALL Java_com_cytefen_smsheet_CellImageCache_getImage(JNIEnv *env, jobject self, jstring imageId, jint width, jint height) {
    ImageCache *c = imageCacheOf(env, self);
    char file[4096];
    struct stat st;
    const char *id = (*env)->GetStringUTFChars(env, imageId, NULL);
    int found = strchr(id, '/') == NULL && snprintf(file, sizeof(file), "%s/%s", c->path, id) < (int) sizeof(file) && stat(file, &st) == 0;
    (*env)->ReleaseStringUTFChars(env, imageId, id);
    return found ? (*env)->NewStringUTF(env, file) : (*env)->NewLocalRef(env, c->pending);
}

JNIEXPORT void JNICALL Java_com_cytefen_smsheet_CellImageCache_clearErrors(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_CellImageCache_clearUnprocessed(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_CellImageCache_pauseFetching(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_CellImageCache_resumeFetching(JNIEnv *env, jobject self) {}

/* Sheet: a handle that knows its sheet id (every grid makes one; the Kotlin engine holds a grid's rows and
   columns) and what a SheetBuilder gave it: a notification's sheet snapshot's columns (id, title, primary, width)
   and rows (id, row number and each column's cell value), read-only and flat, the values shown as their text. */

typedef struct { jlong id; jobject title; jboolean primary; jint width; } SnapshotColumn;   /* title: a global reference */
typedef struct { jlong id; jint number; CellValue *values; } SnapshotRow;                   /* one value a column */
typedef struct { jlong id; jint rows; jint columns; SnapshotColumn *columnList; SnapshotRow *rowList; } SheetHandle;

static SheetHandle *sheetOf(JNIEnv *env, jobject self) { return (SheetHandle *) (intptr_t) handleOf(env, self); }

/* A map's field by its (ASCII) name; NULL when absent. */
static const Node *field(const Node *map, const char *name) {
    jsize length = (jsize) strlen(name), k;
    int i;
    if (map == NULL || map->type != T_MAP) return NULL;
    for (i = 0; i < map->count; i++) {
        const Node *key = map->keys[i];
        for (k = 0; k < length && key->textLength == length && key->text[k] == (jchar) name[k]; k++) {}
        if (key->textLength == length && k == length) return map->items[i];
    }
    return NULL;
}

static double numberField(const Node *map, const char *name) {
    const Node *n = field(map, name);
    return n != NULL && n->type == T_DOUBLE ? n->number : 0;
}

JNIEXPORT jlong JNICALL Java_com_cytefen_smsheet_Sheet_constructor(JNIEnv *env, jclass cls, jlong sheetId, jint type, jobjectArray emails, jobjectArray names) {
    SheetHandle *sheet = calloc(1, sizeof(SheetHandle));
    sheet->id = sheetId;
    return (jlong) (intptr_t) sheet;
}

JNIEXPORT jlong JNICALL Java_com_cytefen_smsheet_Sheet_getSheetId(JNIEnv *env, jobject self) { return sheetOf(env, self)->id; }
JNIEXPORT jint JNICALL Java_com_cytefen_smsheet_Sheet_getHeight(JNIEnv *env, jobject self) { return sheetOf(env, self)->rows; }
JNIEXPORT jint JNICALL Java_com_cytefen_smsheet_Sheet_getWidth(JNIEnv *env, jobject self) { return sheetOf(env, self)->columns; }
JNIEXPORT jboolean JNICALL Java_com_cytefen_smsheet_Sheet_hasRowHierarchy(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_cytefen_smsheet_Sheet_isParentRow(JNIEnv *env, jobject self, jint row) { return JNI_FALSE; }
JNIEXPORT jint JNICALL Java_com_cytefen_smsheet_Sheet_getParentRowOfRow(JNIEnv *env, jobject self, jint row) { return -1; }
JNIEXPORT jboolean JNICALL Java_com_cytefen_smsheet_Sheet_isBlankRow(JNIEnv *env, jobject self, jint row) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_cytefen_smsheet_Sheet_isEditableRow(JNIEnv *env, jobject self, jint row) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_cytefen_smsheet_Sheet_isCommentableRow(JNIEnv *env, jobject self, jint row) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_cytefen_smsheet_Sheet_isMovableRow(JNIEnv *env, jobject self, jint row) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_cytefen_smsheet_Sheet_isDeletableRow(JNIEnv *env, jobject self, jint row) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_cytefen_smsheet_Sheet_areImagesEnabled(JNIEnv *env, jobject self, jlong sourceId) { return JNI_FALSE; }
/* No formula and no cross-sheet reference (9 and 10, as the grid reads them). */
JNIEXPORT jint JNICALL Java_com_cytefen_smsheet_Sheet_getCellEditability(JNIEnv *env, jobject self, jint column, jint row) { return 0; }

JNIEXPORT jlong JNICALL Java_com_cytefen_smsheet_Sheet_getPrimaryColumnId(JNIEnv *env, jobject self) {
    SheetHandle *sheet = sheetOf(env, self);
    int c;
    for (c = 0; c < sheet->columns; c++) if (sheet->columnList[c].primary) return sheet->columnList[c].id;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cytefen_smsheet_Sheet_findColumnById__J(JNIEnv *env, jobject self, jlong columnId) {
    SheetHandle *sheet = sheetOf(env, self);
    int c;
    for (c = 0; c < sheet->columns; c++) if (sheet->columnList[c].id == columnId) return c;
    return -1;
}

JNIEXPORT jint JNICALL Java_com_cytefen_smsheet_Sheet_findRowById(JNIEnv *env, jobject self, jlong rowId) {
    SheetHandle *sheet = sheetOf(env, self);
    int r;
    for (r = 0; r < sheet->rows; r++) if (sheet->rowList[r].id == rowId) return r;
    return -1;
}

static jobject textNumberType(JNIEnv *env) {
    jclass textNumber = (*env)->FindClass(env, "com/cytefen/smsheet/ColumnType$TextNumber");
    return (*env)->NewObject(env, textNumber, (*env)->GetMethodID(env, textNumber, "<init>", "(J)V"), (jlong) (intptr_t) &s_textNumberType);
}

/* A column as text/number, shown, unlocked, for a viewer. */
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_Sheet_getColumn(JNIEnv *env, jobject self, jint index, jlong workStateId, jobject info) {
    const SnapshotColumn *c = &sheetOf(env, self)->columnList[index];
    jmethodID set = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, info), "set",
            "(JLjava/lang/String;Ljava/lang/String;Lcom/cytefen/smsheet/ColumnType;ZZZZZIII)V");
    (*env)->CallVoidMethod(env, info, set, c->id, c->title, NULL, textNumberType(env), c->primary,
            JNI_FALSE, JNI_FALSE, JNI_FALSE, JNI_FALSE, 0, c->width, 0);
}

/* A row of the sheet, named by its row number, at the top level, unlocked, for a viewer. */
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_Sheet_getRow(JNIEnv *env, jobject self, jint index, jobject info) {
    SheetHandle *sheet = sheetOf(env, self);
    const SnapshotRow *r = &sheet->rowList[index];
    jmethodID set = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, info), "set", "(JJIISZZZZIIS)V");
    (*env)->CallVoidMethod(env, info, set, r->id, sheet->id, r->number, r->number, (jshort) 0,
            JNI_FALSE, JNI_FALSE, JNI_FALSE, JNI_FALSE, 0, 0, (jshort) 0);
}

JNIEXPORT void JNICALL Java_com_cytefen_smsheet_Sheet_getValue(JNIEnv *env, jobject self, jint column, jint row, jobject out) {
    displayText(env, &sheetOf(env, self)->rowList[row].values[column], out);
}

/* SheetBuilder (a notification's sheet snapshot, model/notifications/NotificationSheetPreview): keeps the
   columns and then the rows it is given in its sheet, each cell's "value" under its column's id. */

JNIEXPORT jlong JNICALL Java_com_cytefen_smsheet_SheetBuilder_constructor(JNIEnv *env, jclass cls, jobject sheet) {
    return handleOf(env, sheet);
}

JNIEXPORT void JNICALL Java_com_cytefen_smsheet_SheetBuilder_destroy(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_SheetBuilder_doStart(JNIEnv *env, jobject self, jobject lock) {}
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_SheetBuilder_doCommit(JNIEnv *env, jobject self, jobject lock) {}

JNIEXPORT void JNICALL Java_com_cytefen_smsheet_SheetBuilder_addColumn__JLcom_cytefen_smsheet_StructuredObject_2JLcom_cytefen_smsheet_ColumnInfo_2(
        JNIEnv *env, jobject self, jlong sourceId, jobject json, jlong token, jobject info) {
    SheetHandle *sheet = sheetOf(env, self);
    const Node *column = node(token), *title = field(column, "title"), *primary = field(column, "primary");
    SnapshotColumn *c;
    sheet->columnList = realloc(sheet->columnList, (sheet->columns + 1) * sizeof(SnapshotColumn));
    c = &sheet->columnList[sheet->columns++];
    c->id = (jlong) numberField(column, "id");
    c->title = title != NULL && title->type == T_STRING ? (*env)->NewGlobalRef(env, (*env)->NewString(env, title->text, title->textLength)) : NULL;
    c->primary = primary != NULL && primary->type == T_BOOLEAN && primary->boolean;
    c->width = (jint) numberField(column, "width");
}

JNIEXPORT jlong JNICALL Java_com_cytefen_smsheet_SheetBuilder_addRow__Lcom_cytefen_smsheet_StructuredObject_2J(
        JNIEnv *env, jobject self, jobject json, jlong token) {
    SheetHandle *sheet = sheetOf(env, self);
    const Node *row = node(token), *cells = field(row, "cells");
    SnapshotRow *r;
    int i, c;
    sheet->rowList = realloc(sheet->rowList, (sheet->rows + 1) * sizeof(SnapshotRow));
    r = &sheet->rowList[sheet->rows];
    r->id = (jlong) numberField(row, "id");
    r->number = (jint) numberField(row, "rowNumber");
    r->values = calloc(sheet->columns + 1, sizeof(CellValue));
    for (i = 0; cells != NULL && cells->type == T_ARRAY && i < cells->count; i++) {
        jlong columnId = (jlong) numberField(cells->items[i], "columnId");
        for (c = 0; c < sheet->columns; c++) {
            if (sheet->columnList[c].id == columnId) valueFromNode(env, &r->values[c], field(cells->items[i], "value"));
        }
    }
    return sheet->rows++;
}

JNIEXPORT void JNICALL Java_com_cytefen_smsheet_Sheet_destroy(JNIEnv *env, jobject self) {
    SheetHandle *sheet = sheetOf(env, self);
    int r, c;
    for (r = 0; r < sheet->rows; r++) {
        for (c = 0; c < sheet->columns; c++) clearValue(env, &sheet->rowList[r].values[c]);
        free(sheet->rowList[r].values);
    }
    for (c = 0; c < sheet->columns; c++) if (sheet->columnList[c].title != NULL) (*env)->DeleteGlobalRef(env, sheet->columnList[c].title);
    free(sheet->rowList);
    free(sheet->columnList);
    free(sheet);
}

/* A check box, star or flag: its blank (no value), off and on messages follow each other in DisplayValue.Message. */
JNIEXPORT jint JNICALL Java_com_cytefen_smsheet_ColumnType_getMessageForBooleanType(JNIEnv *env, jclass cls, jint booleanType, jint value) {
    static const jint blank[] = {1 /* UncheckedBlank */, 14 /* StarOffBlank */, 17 /* FlagOffBlank */};
    return blank[booleanType] + value;
}

/* InputParser: keeps what the user typed or picked as it is (text, yes/no, date, contacts, list
 * values, a list option or a local image; a date typed into a date column as that date, a duration
 * typed into a duration column as that duration, predecessors typed into a predecessors column as
 * those predecessors), valid, no formula evaluated; its Result hands that on as ResultValue. */

enum { IN_NONE, IN_TEXT, IN_BOOLEAN, IN_DATE, IN_CONTACTS, IN_STRINGS, IN_IMAGE, IN_DURATION, IN_PREDECESSORS };

typedef struct {
    int kind;
    jobject value;           /* global reference: String, Boolean, Double (UTC millis), Contact[], String[] or CellImage */
    jint status;             /* 2 valid, 1 validation bypassed */
    jobjectArray options;    /* the column's list options (global reference), or NULL */
    jobject hyperlink;       /* the Hyperlink set with the input (global reference), or NULL */
    jboolean date;           /* the column takes dates */
    jboolean duration;       /* the column takes durations */
    jboolean predecessors;   /* the column takes predecessors */
} Parsed;

static Parsed *parsedOf(JNIEnv *env, jobject self) {
    return (Parsed *) (intptr_t) handleOf(env, self);
}

static void setParsed(JNIEnv *env, jobject self, int kind, jobject value) {
    Parsed *p = parsedOf(env, self);
    if (p->value != NULL) (*env)->DeleteGlobalRef(env, p->value);
    p->kind = kind;
    p->value = value == NULL ? NULL : (*env)->NewGlobalRef(env, value);
}

static jobject boxed(JNIEnv *env, const char *cls, const char *sig, ...) {
    va_list args;
    jclass c = (*env)->FindClass(env, cls);
    va_start(args, sig);
    jobject o = (*env)->CallStaticObjectMethodV(env, c, (*env)->GetStaticMethodID(env, c, "valueOf", sig), args);
    va_end(args);
    return o;
}

JNIEXPORT jlong JNICALL Java_com_cytefen_smsheet_InputParser_construct(JNIEnv *env, jclass cls, jobject type, jboolean validated, jstring format, jobject calendar) {
    Parsed *p = calloc(1, sizeof(Parsed));
    ColumnTypeData *t = type == NULL ? NULL : columnTypeData(env, type);
    if (t != NULL && (void *) t != (void *) &s_textNumberType && t->options != NULL) p->options = (*env)->NewGlobalRef(env, t->options);
    if (t != NULL && (void *) t != (void *) &s_textNumberType) p->date = t->date;
    if (t != NULL && (void *) t != (void *) &s_textNumberType) p->duration = t->duration;
    if (t != NULL && (void *) t != (void *) &s_textNumberType) p->predecessors = t->predecessors;
    return (jlong) (intptr_t) p;
}

JNIEXPORT void JNICALL Java_com_cytefen_smsheet_InputParser_destroy(JNIEnv *env, jobject self) {
    Parsed *p = parsedOf(env, self);
    if (p->value != NULL) (*env)->DeleteGlobalRef(env, p->value);
    if (p->hyperlink != NULL) (*env)->DeleteGlobalRef(env, p->hyperlink);
    if (p->options != NULL) (*env)->DeleteGlobalRef(env, p->options);
    free(p);
}

/* A duration typed as amounts with their units (w, d, h, m, s), as durationText writes them: "2d", "1w 2d", "4h 30m",
 * "1.5d"; "e" before an amount marks elapsed time, a leading "-" a negative duration, and an amount alone counts
 * days ("0", a milestone's text). Gives NULL (a Value.Duration otherwise) when the text is no duration. */
static int durationAmounts(const char *p, double amounts[5], jboolean *elapsed, jboolean *negative) {
    static const char units[] = "wdhms";
    int parts = 0;
    while (isspace((unsigned char) *p)) p++;
    if (*p == '-') { *negative = JNI_TRUE; p++; }
    while (*p) {
        const char *unit = NULL;
        char *end;
        double amount;
        if (tolower((unsigned char) *p) == 'e') { *elapsed = JNI_TRUE; p++; }
        if (!isdigit((unsigned char) *p) && *p != '.') return 0;
        amount = strtod(p, &end);
        if (end == p) return 0;
        for (p = end; isspace((unsigned char) *p); p++) {}
        if (*p != 0 && (unit = strchr(units, tolower((unsigned char) *p))) != NULL) p++;
        else if (*p != 0 || parts > 0) return 0;
        amounts[unit != NULL ? unit - units : 1] += amount;
        parts++;
        while (isspace((unsigned char) *p)) p++;
    }
    return parts > 0;
}

static jobject parseDuration(JNIEnv *env, const char *p) {
    double amounts[5] = {0};
    jboolean elapsed = JNI_FALSE, negative = JNI_FALSE;
    jclass durationClass;
    if (!durationAmounts(p, amounts, &elapsed, &negative)) return NULL;
    durationClass = (*env)->FindClass(env, "com/cytefen/smsheet/Value$Duration");
    return (*env)->CallStaticObjectMethod(env, durationClass, (*env)->GetStaticMethodID(env, durationClass, "createDuration", "(DDDDDJZZZ)Lcom/cytefen/smsheet/Value$Duration;"),
        amounts[0], amounts[1], amounts[2], amounts[3], amounts[4], (jlong) 0, elapsed, JNI_FALSE, negative);
}

/* Predecessors typed as predecessorsText writes them: each a row number, then a type (FS, SS, FF, SF; FS when none)
 * and a lag ("+1d", "-2h"), separated by commas: "2", "3SS, 4", "2FS +1d". Gives NULL (a Value.Predecessor[] otherwise)
 * when the text is none; the row's id is left to the sheet (0). */
static jobject parsePredecessors(JNIEnv *env, const char *p) {
    jclass cls = (*env)->FindClass(env, "com/cytefen/smsheet/Value$Predecessor");
    jmethodID create = (*env)->GetStaticMethodID(env, cls, "createPredecessor", "(IJIZDDDDDJZZZ)Lcom/cytefen/smsheet/Value$Predecessor;");
    jobject items[256];
    jobjectArray result;
    int count = 0, i;
    while (*p && count < 256) {
        double amounts[5] = {0};
        jboolean elapsed = JNI_FALSE, negative = JNI_FALSE;
        int type = 1;
        char *end, lag[128];
        size_t length;
        long row;
        while (isspace((unsigned char) *p)) p++;
        row = strtol(p, &end, 10);
        if (end == p || row < 1) return NULL;
        for (p = end; isspace((unsigned char) *p); p++) {}
        for (i = 0; i < 4; i++) {
            if (toupper((unsigned char) p[0]) == s_predecessorTypes[i][0] && toupper((unsigned char) p[1]) == s_predecessorTypes[i][1]) { type = i; p += 2; break; }
        }
        while (isspace((unsigned char) *p)) p++;
        length = strcspn(p, ",");
        if (length > 0 && (*p == '+' || *p == '-') && length < sizeof(lag)) {
            memcpy(lag, p + 1, length - 1);
            lag[length - 1] = 0;
            if (!durationAmounts(lag, amounts, &elapsed, &negative)) return NULL;
            negative = *p == '-';
        } else if (length > 0) {
            while (length > 0 && isspace((unsigned char) p[length - 1])) length--;
            if (length > 0) return NULL;
            length = strcspn(p, ",");
        }
        p += length;
        if (*p == ',') p++;
        items[count++] = (*env)->CallStaticObjectMethod(env, cls, create, (jint) (row - 1), (jlong) 0, (jint) type, negative,
            amounts[0], amounts[1], amounts[2], amounts[3], amounts[4], (jlong) 0, elapsed, JNI_FALSE, JNI_FALSE);
    }
    if (count == 0) return NULL;
    result = (*env)->NewObjectArray(env, count, cls, NULL);
    for (i = 0; i < count; i++) (*env)->SetObjectArrayElement(env, result, i, items[i]);
    return result;
}

/* In a date column, a date typed as month/day/year (the en-US order) or year-month-day is a date (UTC midnight). */
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_InputParser_parseInput(JNIEnv *env, jobject self, jstring input) {
    int a = 0, b = 0, c = 0, used = 0, year = 0, month = 0, day = 0;
    const char *text;
    if ((parsedOf(env, self)->predecessors || parsedOf(env, self)->duration) && input != NULL) {
        jboolean predecessors = parsedOf(env, self)->predecessors;
        jobject parsed;
        text = (*env)->GetStringUTFChars(env, input, NULL);
        parsed = predecessors ? parsePredecessors(env, text) : parseDuration(env, text);
        (*env)->ReleaseStringUTFChars(env, input, text);
        setParsed(env, self, parsed == NULL ? IN_TEXT : predecessors ? IN_PREDECESSORS : IN_DURATION, parsed != NULL ? parsed : input);
        return;
    }
    if (!parsedOf(env, self)->date || input == NULL) {
        setParsed(env, self, IN_TEXT, input);
        return;
    }
    text = (*env)->GetStringUTFChars(env, input, NULL);
    if (sscanf(text, "%d/%d/%d%n", &a, &b, &c, &used) == 3 && text[used] == 0) { month = a; day = b; year = c < 100 ? 2000 + c : c; }
    else if (sscanf(text, "%d-%d-%d%n", &a, &b, &c, &used) == 3 && text[used] == 0) { year = a; month = b; day = c; }
    (*env)->ReleaseStringUTFChars(env, input, text);
    if (month >= 1 && month <= 12 && day >= 1 && day <= 31) {
        struct tm tm = {0};
        tm.tm_year = year - 1900;
        tm.tm_mon = month - 1;
        tm.tm_mday = day;
        setParsed(env, self, IN_DATE, boxed(env, "java/lang/Double", "(D)Ljava/lang/Double;", (jdouble) timegm(&tm) * 1000));
    } else {
        setParsed(env, self, IN_TEXT, input);
    }
}
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_InputParser_setHyperlink(JNIEnv *env, jobject self, jobject hyperlink) {
    Parsed *p = parsedOf(env, self);
    if (p->hyperlink != NULL) (*env)->DeleteGlobalRef(env, p->hyperlink);
    p->hyperlink = hyperlink == NULL ? NULL : (*env)->NewGlobalRef(env, hyperlink);
}
/* A local image (picked or taken, uploaded with the row) as the cell's image: its local id and size. */
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_InputParser_setLocalImage(JNIEnv *env, jobject self, jstring imageId, jint width, jint height) {
    jclass imageClass = (*env)->FindClass(env, "com/cytefen/smsheet/CellImage");
    jobject image = (*env)->NewObject(env, imageClass, (*env)->GetMethodID(env, imageClass, "<init>", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;II)V"),
        imageId, NULL, NULL, width, height);
    setParsed(env, self, IN_IMAGE, image);
}
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_InputParser_setPreParsedBoolean(JNIEnv *env, jobject self, jboolean value) {
    setParsed(env, self, IN_BOOLEAN, boxed(env, "java/lang/Boolean", "(Z)Ljava/lang/Boolean;", value));
}
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_InputParser_setPreParsedDate(JNIEnv *env, jobject self, jobject date) {
    jclass zoneClass = (*env)->FindClass(env, "org/joda/time/DateTimeZone");
    jobject utc = (*env)->GetStaticObjectField(env, zoneClass, (*env)->GetStaticFieldID(env, zoneClass, "UTC", "Lorg/joda/time/DateTimeZone;"));
    jobject start = (*env)->CallObjectMethod(env, date, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, date), "toDateTimeAtStartOfDay", "(Lorg/joda/time/DateTimeZone;)Lorg/joda/time/DateTime;"), utc);
    jlong millis = (*env)->CallLongMethod(env, start, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, start), "getMillis", "()J"));
    setParsed(env, self, IN_DATE, boxed(env, "java/lang/Double", "(D)Ljava/lang/Double;", (jdouble) millis));
}
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_InputParser_setPreParsedContact(JNIEnv *env, jobject self, jstring email, jstring name) {
    jclass contactClass = (*env)->FindClass(env, "com/cytefen/smsheet/Contact");
    jobject contact = (*env)->NewObject(env, contactClass, (*env)->GetMethodID(env, contactClass, "<init>", "(Ljava/lang/String;Ljava/lang/String;)V"), email, name);
    jobjectArray contacts = (*env)->NewObjectArray(env, 1, contactClass, contact);
    setParsed(env, self, IN_CONTACTS, contacts);
}
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_InputParser_setPreParsedMultiContact(JNIEnv *env, jobject self, jobjectArray contacts) { setParsed(env, self, IN_CONTACTS, contacts); }
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_InputParser_setPreParsedMultiString(JNIEnv *env, jobject self, jobjectArray values) { setParsed(env, self, IN_STRINGS, values); }
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_InputParser_setPicklistOption(JNIEnv *env, jobject self, jint index) {
    Parsed *p = parsedOf(env, self);
    jobject option = p->options != NULL && index >= 0 && index < (*env)->GetArrayLength(env, p->options) ? (*env)->GetObjectArrayElement(env, p->options, index) : NULL;
    jclass contactClass = (*env)->FindClass(env, "com/cytefen/smsheet/Contact");
    /* A contact column's option may be a Contact: it is kept as contacts, not as text. */
    if (option != NULL && (*env)->IsInstanceOf(env, option, contactClass)) setParsed(env, self, IN_CONTACTS, (*env)->NewObjectArray(env, 1, contactClass, option));
    else setParsed(env, self, IN_TEXT, option);
}

JNIEXPORT jboolean JNICALL Java_com_cytefen_smsheet_InputParser_isSet(JNIEnv *env, jobject self) { return parsedOf(env, self)->kind != IN_NONE; }

JNIEXPORT jboolean JNICALL Java_com_cytefen_smsheet_InputParser_isFormula(JNIEnv *env, jobject self) {
    Parsed *p = parsedOf(env, self);
    if (p->kind != IN_TEXT || p->value == NULL || (*env)->GetStringLength(env, p->value) == 0) return JNI_FALSE;
    jchar first;
    (*env)->GetStringRegion(env, p->value, 0, 1, &first);
    return first == '=';
}

JNIEXPORT jlong JNICALL Java_com_cytefen_smsheet_InputParser_doCreateResult(JNIEnv *env, jobject self) {
    Parsed *p = parsedOf(env, self), *r = calloc(1, sizeof(Parsed));
    r->kind = p->kind;
    r->value = p->value == NULL ? NULL : (*env)->NewGlobalRef(env, p->value);
    r->hyperlink = p->hyperlink == NULL ? NULL : (*env)->NewGlobalRef(env, p->hyperlink);
    r->status = 2;
    return (jlong) (intptr_t) r;
}

JNIEXPORT void JNICALL Java_com_cytefen_smsheet_InputParser_00024Result_destroy(JNIEnv *env, jobject self) {
    Parsed *r = parsedOf(env, self);
    if (r->value != NULL) (*env)->DeleteGlobalRef(env, r->value);
    if (r->hyperlink != NULL) (*env)->DeleteGlobalRef(env, r->hyperlink);
    free(r);
}

JNIEXPORT jint JNICALL Java_com_cytefen_smsheet_InputParser_00024Result_getValidationStatus(JNIEnv *env, jobject self) { return parsedOf(env, self)->status; }
JNIEXPORT void JNICALL Java_com_cytefen_smsheet_InputParser_00024Result_setBypassValidation(JNIEnv *env, jobject self) { parsedOf(env, self)->status = 1; }

JNIEXPORT jobject JNICALL Java_com_cytefen_smsheet_InputParser_00024Result_getResultValue(JNIEnv *env, jobject self) {
    static const char *fields[][2] = {{NULL, NULL}, {"text", "Ljava/lang/String;"}, {"booleanValue", "Ljava/lang/Boolean;"},
        {"date", "Ljava/lang/Double;"}, {"contacts", "[Lcom/cytefen/smsheet/Contact;"}, {"multistrings", "[Ljava/lang/String;"},
        {"image", "Lcom/cytefen/smsheet/CellImage;"}, {"duration", "Lcom/cytefen/smsheet/Value$Duration;"},
        {"predecessors", "[Lcom/cytefen/smsheet/Value$Predecessor;"}};
    Parsed *r = parsedOf(env, self);
    jclass resultClass = (*env)->FindClass(env, "com/cytefen/smsheet/InputParser$Result$ResultValue");
    jclass valueClass = (*env)->FindClass(env, "com/cytefen/smsheet/InputParser$Result$ResultValue$ParsedValue");
    jobject result = (*env)->NewObject(env, resultClass, (*env)->GetMethodID(env, resultClass, "<init>", "()V"));
    if (r->hyperlink != NULL) {
        /* The result's hyperlink takes the type, object id and URL of the one set with the input. */
        jclass link = (*env)->FindClass(env, "com/cytefen/smsheet/Hyperlink");
        jobject own = (*env)->GetObjectField(env, result, (*env)->GetFieldID(env, resultClass, "hyperlink", "Lcom/cytefen/smsheet/Hyperlink;"));
        (*env)->CallVoidMethod(env, own, (*env)->GetMethodID(env, link, "set", "(Lcom/cytefen/smsheet/Hyperlink$Type;JLjava/lang/String;)V"),
            (*env)->CallObjectMethod(env, r->hyperlink, (*env)->GetMethodID(env, link, "getType", "()Lcom/cytefen/smsheet/Hyperlink$Type;")),
            (*env)->CallLongMethod(env, r->hyperlink, (*env)->GetMethodID(env, link, "getCytefenObjectId", "()J")),
            (*env)->CallObjectMethod(env, r->hyperlink, (*env)->GetMethodID(env, link, "getUrl", "()Ljava/lang/String;")));
    }
    if (r->kind == IN_NONE || r->value == NULL) return result;
    jobject value = (*env)->NewObject(env, valueClass, (*env)->GetMethodID(env, valueClass, "<init>", "()V"));
    (*env)->SetObjectField(env, value, (*env)->GetFieldID(env, valueClass, fields[r->kind][0], fields[r->kind][1]), r->value);
    (*env)->SetObjectField(env, result, (*env)->GetFieldID(env, resultClass, "cellValue", "Lcom/cytefen/smsheet/InputParser$Result$ResultValue$ParsedValue;"), value);
    return result;
}

/* The text an edit starts from: the value's text, with its contacts (no list values or image), text keyboard. */
JNIEXPORT jobject JNICALL Java_com_cytefen_smsheet_ColumnType_getEditValue(JNIEnv *env, jobject self, jobject value, jstring format, jobject calendar, jboolean includeTime) {
    jclass cls = (*env)->FindClass(env, "com/cytefen/smsheet/EditValue");
    CellValue *v = valueOf(env, value);
    jstring text = valueText(env, v);
    if (text == NULL) text = (*env)->NewStringUTF(env, "");
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;[Lcom/cytefen/smsheet/Contact;[Ljava/lang/String;Lcom/cytefen/smsheet/CellImage;I)V"), text, v->contacts, NULL, NULL, 0);
}
