/*
 * Stand-in for libsogouime.so, the maker's native input engine behind
 * com.tencent.qqpinyin.server.IMProxy. The engine and its dictionaries can't be had, so this
 * plain stand-in holds NO dictionary data: it keeps the typed keys as the composing text and
 * offers candidates made from them alone (the keys as typed, then capitalised and upper-case
 * forms, and on the phone keyboard the first letter of each digit key), commits the chosen one,
 * and keeps mode, shift, caps lock and the parameters it is given. Custom phrases that the
 * phrase screens add are kept in memory for the process and offered when their code is typed.
 * The user dictionary: words learnt (learnWord: contact names with type 767, user words) or
 * imported from a word file are kept for the process and in <dict folder>/cloud_user.dic (the
 * file the user dictionary screen looks for), listed, counted, deleted and exported through the
 * IMOpenDict family, and offered first among the candidates when their reading is typed (a word
 * without a reading reads as itself; on the phone keyboard each digit stands for its letters).
 * Word files are UTF-16LE text, one "word reading" a line (a word of letters may stand alone).
 * Cell dictionaries are read in a plain form of the stand-in's own (the engine's format can't be
 * had): UTF-8 lines "code word", the code's syllables split by '\''; their words are offered after
 * the typed keys when their code is typed. Every other call (other dictionaries, cloud,
 * correction, statistics, handwriting, speech) answers "nothing there" or "done" and makes up no
 * data.
 *
 * Conventions, as IMProxy and IMAdaptSogou read them:
 * - handleInputNative returns a status (0: key or command not taken): 0x01 composing text,
 *   0x02 word candidates, 0x08 text committed (getComposingTextNative then returns it; only the
 *   call that commits reports it), 0x10 page changed, 0x20 last page, 0x40 first page.
 *   Commands: keys are positive char codes (0xf000 with a string is a batch of keys), -5
 *   backspace, -221 first page, -222/-223 next/previous page, -252 filter, -254 refresh,
 *   -255 commit (end 0x10000|i: word candidate i, 0x1000000|i: code i, 0: the typed keys),
 *   -250 withdraws a float code (-1: none), -249/-251/-253 cloud and code picks (none here).
 * - getCandidatesNative writes each word as chars, '\0', then six info chars (code << 8 |
 *   flags, keys covered, extra, score) from the current page; code candidates are none.
 * - The engine state lives in IMProxy.mNativeContext, made by native_setup and freed by
 *   native_finalize.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define JNI(name) JNICALL Java_com_tencent_qqpinyin_server_IMProxy_##name

#define MAX_INPUT 63            /* IMAdaptSogou.MAX_COMPOSING_TEXT */
#define MAX_CANDS 41            /* IMProxy.MAX_CANDS */
#define CAND_LEN 128
#define PARAMS 64
#define MAX_PHRASES 120000      /* the count the phrase screens treat as full */

#define ST_COMPOSING 0x01
#define ST_WORDS 0x02
#define ST_COMMITTED 0x08
#define ST_PAGE 0x10
#define ST_LAST_PAGE 0x20
#define ST_FIRST_PAGE 0x40

#define IME_CANDIDATE_WORD 2
#define IME_TYPE_ENGLISH 1
#define IME_PARAM_CAPSLOCK 8
#define IME_PARAM_SHUT_DOWN_USER_DATA 29
#define IME_PARAM_COMPOSING_EDIT_CURSOR 33
#define IME_SHIFT_ON 2
#define DICT_TYPE_NONE 0
#define DICT_TYPE_USER 5
#define DICT_TYPE_CONTACTS 8
#define DICT_TYPE_SPECIAL 38
#define LEARN_TYPE_CONTACT 767  /* the type the contact imports learn names with */
#define IME_PARAM_CLEAR_CONTACT_DICT 34
#define IME_PARAM_CLEAR_USER_DICT 35
#define IME_CORE_INFO_WORDCOUNTOFUSRDICT 7
#define USER_DICT_FILE "cloud_user.dic"
#define INFO_COMMITTED_TAIL 1   /* a candidate covers all the keys, so picking it ends input */

typedef struct {
    jchar text[CAND_LEN];
    int len;
    int code;
} Cand;

typedef struct {
    int mode;
    int params[PARAMS];
    int shift;
    int superState;
    int specialEnabled;
    jchar input[MAX_INPUT];
    jshort posX[MAX_INPUT];
    jshort posY[MAX_INPUT];
    int inputLen;
    int cursor;
    jchar commit[CAND_LEN];
    int commitLen;
    int committed;
    Cand cands[MAX_CANDS];
    int candCount;
    int pageStart;
    int pageSize;
} Engine;

typedef struct {
    jchar *code;
    jchar *word;
    int codeLen;
    int wordLen;
    int pos;
} Phrase;

typedef struct {
    jchar *word;
    jchar *reading;
    int wordLen;
    int readingLen;
    int type;
} Word;

static jfieldID contextField;
static Word *words;
static int wordCount;
static int wordCapacity;
static char *userDictPath;
static pthread_mutex_t wordLock = PTHREAD_MUTEX_INITIALIZER;
static Phrase *phrases;
static int phraseCount;
static int phraseCapacity;
static pthread_mutex_t phraseLock = PTHREAD_MUTEX_INITIALIZER;
static Phrase *cellWords;       /* the words of the cell dictionaries built last, under phraseLock */
static int cellCount;

static jfieldID getContextField(JNIEnv *env, jobject thiz) {
    if (contextField == NULL) {
        jclass cls = (*env)->GetObjectClass(env, thiz);
        contextField = (*env)->GetFieldID(env, cls, "mNativeContext", "J");
    }
    return contextField;
}

static Engine *engine(JNIEnv *env, jobject thiz) {
    jfieldID field = getContextField(env, thiz);
    return field == NULL ? NULL : (Engine *) (intptr_t) (*env)->GetLongField(env, thiz, field);
}

static int imeType(const Engine *e) {
    return e->mode & 0xff;
}

static int isPhoneKeyboard(const Engine *e) {
    int keyboard = (e->mode & 0x00ff0000) >> 16;
    return keyboard == 1 || keyboard == 5;
}

static jchar upper(jchar c) {
    return (c >= 'a' && c <= 'z') ? (jchar) (c - 'a' + 'A') : c;
}

static jchar lower(jchar c) {
    return (c >= 'A' && c <= 'Z') ? (jchar) (c - 'A' + 'a') : c;
}

static int sameText(const jchar *a, int aLen, const jchar *b, int bLen, int ignoreCase) {
    int i;
    if (aLen != bLen) {
        return 0;
    }
    for (i = 0; i < aLen; i++) {
        if (ignoreCase ? lower(a[i]) != lower(b[i]) : a[i] != b[i]) {
            return 0;
        }
    }
    return 1;
}

/* Puts a candidate at index, unless the same text is already offered. */
static void insertCand(Engine *e, int index, const jchar *text, int len, int code) {
    int i;
    if (len <= 0 || e->candCount >= MAX_CANDS) {
        return;
    }
    if (len > CAND_LEN) {
        len = CAND_LEN;
    }
    for (i = 0; i < e->candCount; i++) {
        if (sameText(e->cands[i].text, e->cands[i].len, text, len, 0)) {
            return;
        }
    }
    if (index > e->candCount) {
        index = e->candCount;
    }
    memmove(&e->cands[index + 1], &e->cands[index], (e->candCount - index) * sizeof(Cand));
    memcpy(e->cands[index].text, text, len * sizeof(jchar));
    e->cands[index].len = len;
    e->cands[index].code = code;
    e->candCount++;
}

static void addPhraseCands(Engine *e, const jchar *keys, int len) {
    int i;
    pthread_mutex_lock(&phraseLock);
    for (i = 0; i < phraseCount; i++) {
        Phrase *p = &phrases[i];
        if (sameText(p->code, p->codeLen, keys, len, 1)) {
            insertCand(e, p->pos > 0 ? p->pos - 1 : 0, p->word, p->wordLen, DICT_TYPE_SPECIAL);
        }
    }
    pthread_mutex_unlock(&phraseLock);
}

static jchar phoneDigit(jchar c) {
    static const char digits[] = "22233344455566677778889999";
    c = lower(c);
    return (c >= 'a' && c <= 'z') ? (jchar) digits[c - 'a'] : c;
}

/* The typed keys spell the reading (syllable separators aside: ', or | in hot words); on the phone
 * keyboard a digit stands for each of its letters. */
static int readingMatches(const Word *w, const jchar *keys, int len, int phone) {
    const jchar *reading = w->readingLen > 0 ? w->reading : w->word;
    int readingLen = w->readingLen > 0 ? w->readingLen : w->wordLen;
    int i = 0;
    int k;
    for (k = 0; k < readingLen; k++) {
        jchar c = reading[k];
        if (c == '\'' || c == '|') {
            continue;
        }
        if (i >= len || (lower(keys[i]) != lower(c) && !(phone && keys[i] == phoneDigit(c)))) {
            return 0;
        }
        i++;
    }
    return i == len && len > 0;
}

static void addWordCands(Engine *e, const jchar *keys, int len) {
    int at = 0;
    int i;
    pthread_mutex_lock(&wordLock);
    for (i = 0; i < wordCount; i++) {
        if (readingMatches(&words[i], keys, len, isPhoneKeyboard(e))) {
            insertCand(e, at++, words[i].word, words[i].wordLen,
                    words[i].type == LEARN_TYPE_CONTACT ? DICT_TYPE_CONTACTS : DICT_TYPE_USER);
        }
    }
    pthread_mutex_unlock(&wordLock);
}

static void addCellCands(Engine *e, const jchar *keys, int len) {
    int i;
    pthread_mutex_lock(&phraseLock);
    for (i = 0; i < cellCount; i++) {
        if (sameText(cellWords[i].code, cellWords[i].codeLen, keys, len, 1)) {
            insertCand(e, e->candCount, cellWords[i].word, cellWords[i].wordLen, DICT_TYPE_NONE);
        }
    }
    pthread_mutex_unlock(&phraseLock);
}

/* Candidates come from the keys alone: as typed, capitalised, upper case, phone letters. */
static void buildCands(Engine *e) {
    static const char phoneLetters[] = "adgjmptw";
    jchar keys[MAX_INPUT];
    jchar variant[MAX_INPUT];
    int len = 0;
    int i;

    e->candCount = 0;
    e->pageStart = 0;
    for (i = 0; i < e->inputLen; i++) {
        if (e->input[i] != '\'' || imeType(e) == IME_TYPE_ENGLISH) {
            keys[len++] = e->input[i];
        }
    }
    if (len == 0) {
        return;
    }
    addWordCands(e, keys, len);
    insertCand(e, e->candCount, keys, len, DICT_TYPE_NONE);
    memcpy(variant, keys, len * sizeof(jchar));
    variant[0] = upper(variant[0]);
    insertCand(e, e->candCount, variant, len, DICT_TYPE_NONE);
    for (i = 0; i < len; i++) {
        variant[i] = upper(keys[i]);
    }
    insertCand(e, e->candCount, variant, len, DICT_TYPE_NONE);
    if (isPhoneKeyboard(e)) {
        for (i = 0; i < len; i++) {
            variant[i] = (keys[i] >= '2' && keys[i] <= '9') ? (jchar) phoneLetters[keys[i] - '2'] : keys[i];
        }
        insertCand(e, e->candCount, variant, len, DICT_TYPE_NONE);
    }
    if (e->specialEnabled) {
        addPhraseCands(e, keys, len);
    }
    addCellCands(e, keys, len);
}

static int status(const Engine *e) {
    int st = e->committed ? ST_COMMITTED : ST_COMPOSING;
    if (e->candCount > 0) {
        st |= ST_WORDS;
    }
    if (e->pageStart == 0) {
        st |= ST_FIRST_PAGE;
    }
    if (e->pageStart + e->pageSize >= e->candCount) {
        st |= ST_LAST_PAGE;
    }
    return st;
}

static void clearInput(Engine *e) {
    e->inputLen = 0;
    e->cursor = 0;
    e->candCount = 0;
    e->pageStart = 0;
}

static void resetEngine(Engine *e) {
    clearInput(e);
    e->commitLen = 0;
    e->committed = 0;
}

static void commitText(Engine *e, const jchar *text, int len) {
    if (len > CAND_LEN) {
        len = CAND_LEN;
    }
    memmove(e->commit, text, len * sizeof(jchar));
    e->commitLen = len;
    clearInput(e);
    e->committed = 1;
}

/* Takes one key at the cursor; returns 0 when the key is not taken. */
static int addKey(Engine *e, jchar c, jshort x, jshort y, int withPos) {
    if (c <= ' ' || c == 0x7f || (c >= 0xe000 && c <= 0xf8ff) || e->inputLen >= MAX_INPUT) {
        return 0;
    }
    if (c == '\'' && e->cursor == 0) {
        return 0;
    }
    if (withPos) {
        /* keys sent with touch offsets come upper-cased; the shift state decides the case */
        c = lower(c);
    }
    if (e->params[IME_PARAM_CAPSLOCK] != 0 || e->shift) {
        c = upper(c);
    }
    memmove(&e->input[e->cursor + 1], &e->input[e->cursor], (e->inputLen - e->cursor) * sizeof(jchar));
    memmove(&e->posX[e->cursor + 1], &e->posX[e->cursor], (e->inputLen - e->cursor) * sizeof(jshort));
    memmove(&e->posY[e->cursor + 1], &e->posY[e->cursor], (e->inputLen - e->cursor) * sizeof(jshort));
    e->input[e->cursor] = c;
    e->posX[e->cursor] = x;
    e->posY[e->cursor] = y;
    e->cursor++;
    e->inputLen++;
    return 1;
}

static int handleInput(Engine *e, int command, int end, jshort x, jshort y, int withPos) {
    int index;
    if (e == NULL) {
        return 0;
    }
    /* a commit is reported only by the call that made it */
    e->committed = 0;
    e->commitLen = 0;
    switch (command) {
        case -5:
            if (e->cursor == 0) {
                return 0;
            }
            e->cursor--;
            e->inputLen--;
            memmove(&e->input[e->cursor], &e->input[e->cursor + 1], (e->inputLen - e->cursor) * sizeof(jchar));
            memmove(&e->posX[e->cursor], &e->posX[e->cursor + 1], (e->inputLen - e->cursor) * sizeof(jshort));
            memmove(&e->posY[e->cursor], &e->posY[e->cursor + 1], (e->inputLen - e->cursor) * sizeof(jshort));
            buildCands(e);
            return status(e);
        case -221:
        case -254:
            e->pageStart = 0;
            return status(e);
        case -252:
            return status(e);
        case -222:
            if (e->pageStart + e->pageSize >= e->candCount) {
                return status(e) & (ST_FIRST_PAGE | ST_LAST_PAGE);
            }
            e->pageStart += e->pageSize;
            return status(e) | ST_PAGE;
        case -223:
            if (e->pageStart == 0) {
                return status(e) & (ST_FIRST_PAGE | ST_LAST_PAGE);
            }
            e->pageStart = e->pageStart > e->pageSize ? e->pageStart - e->pageSize : 0;
            return status(e) | ST_PAGE;
        case -250:
            return -1;
        case -255:
            if ((end & 0x1000000) != 0) {
                return 0;
            }
            if ((end & 0x10000) != 0) {
                index = end & 0xffff;
                if (index >= e->candCount) {
                    return 0;
                }
                commitText(e, e->cands[index].text, e->cands[index].len);
                return status(e);
            }
            if (e->inputLen == 0) {
                return 0;
            }
            commitText(e, e->input, e->inputLen);
            return status(e);
        default:
            if (command <= 0 || command > 0xffff || !addKey(e, (jchar) command, x, y, withPos)) {
                return 0;
            }
            buildCands(e);
            return status(e);
    }
}

static jint copyChars(JNIEnv *env, jcharArray out, const jchar *text, int len) {
    jsize size;
    if (out == NULL) {
        return 0;
    }
    size = (*env)->GetArrayLength(env, out);
    if (len > size) {
        len = size;
    }
    (*env)->SetCharArrayRegion(env, out, 0, len, text);
    if (len < size) {
        jchar zero = 0;
        (*env)->SetCharArrayRegion(env, out, len, 1, &zero);
    }
    return len;
}

static jint copyShorts(JNIEnv *env, jshortArray out, const jshort *values, int len) {
    jsize size;
    if (out == NULL) {
        return 0;
    }
    size = (*env)->GetArrayLength(env, out);
    if (len > size) {
        len = size;
    }
    (*env)->SetShortArrayRegion(env, out, 0, len, values);
    return len;
}

static jchar *copyString(JNIEnv *env, jstring s, int *len) {
    const jchar *chars;
    jchar *copy;
    *len = s == NULL ? 0 : (*env)->GetStringLength(env, s);
    if (*len <= 0 || (chars = (*env)->GetStringChars(env, s, NULL)) == NULL) {
        return NULL;
    }
    copy = malloc(*len * sizeof(jchar));
    if (copy != NULL) {
        memcpy(copy, chars, *len * sizeof(jchar));
    }
    (*env)->ReleaseStringChars(env, s, chars);
    return copy;
}

static int findPhrase(const jchar *code, int codeLen, const jchar *word, int wordLen) {
    int i;
    for (i = 0; i < phraseCount; i++) {
        if (sameText(phrases[i].code, phrases[i].codeLen, code, codeLen, 0)
                && sameText(phrases[i].word, phrases[i].wordLen, word, wordLen, 0)) {
            return i;
        }
    }
    return -1;
}

/* The phrase screens keep the first half of each string they read back. */
static int putTwice(jchar *buf, int at, int size, const jchar *text, int len) {
    if (at + 2 * len + 1 > size) {
        return -1;
    }
    memcpy(&buf[at], text, len * sizeof(jchar));
    memcpy(&buf[at + len], text, len * sizeof(jchar));
    buf[at + 2 * len] = 0;
    return at + 2 * len + 1;
}

/* ---- the user dictionary ---- */

static int findWord(const jchar *word, int wordLen) {
    int i;
    for (i = 0; i < wordCount; i++) {
        if (sameText(words[i].word, words[i].wordLen, word, wordLen, 0)) {
            return i;
        }
    }
    return -1;
}

static void removeWordAt(int i) {
    free(words[i].word);
    free(words[i].reading);
    memmove(&words[i], &words[i + 1], (wordCount - i - 1) * sizeof(Word));
    wordCount--;
}

/* Takes a word (the copies become the store's); an existing word gets the new reading and type. */
static int putWord(jchar *word, int wordLen, jchar *reading, int readingLen, int type) {
    int i = findWord(word, wordLen);
    if (i >= 0) {
        free(words[i].word);
        free(words[i].reading);
    } else {
        if (wordCount == wordCapacity) {
            int capacity = wordCapacity == 0 ? 64 : wordCapacity * 2;
            Word *grown = realloc(words, capacity * sizeof(Word));
            if (grown == NULL) {
                free(word);
                free(reading);
                return -1;
            }
            words = grown;
            wordCapacity = capacity;
        }
        i = wordCount++;
    }
    words[i].word = word;
    words[i].wordLen = wordLen;
    words[i].reading = reading;
    words[i].readingLen = readingLen;
    words[i].type = type;
    return 0;
}

static void clearWords(int contacts) {
    int i = 0;
    while (i < wordCount) {
        if ((words[i].type == LEARN_TYPE_CONTACT) == contacts) {
            removeWordAt(i);
        } else {
            i++;
        }
    }
}

static int isAsciiWord(const Word *w) {
    int i;
    for (i = 0; i < w->wordLen; i++) {
        if (w->word[i] > 0x7f) {
            return 0;
        }
    }
    return 1;
}

/* The user words a dictionary type lists: 2 the English (ASCII) ones, 1 the others; with a
 * segment above 0 only those of that length. */
static int isListed(const Word *w, int type, int segment) {
    if (w->type == LEARN_TYPE_CONTACT || (segment > 0 && w->wordLen != segment)) {
        return 0;
    }
    return type == 2 ? isAsciiWord(w) : (type == 1 && !isAsciiWord(w));
}

static int listedWord(int type, int segment, int index) {
    int i;
    for (i = 0; i < wordCount; i++) {
        if (isListed(&words[i], type, segment) && index-- == 0) {
            return i;
        }
    }
    return -1;
}

static int countWords(int type, int segment) {
    int count = 0;
    int i;
    for (i = 0; i < wordCount; i++) {
        if (type == 0 ? words[i].type != LEARN_TYPE_CONTACT : isListed(&words[i], type, segment)) {
            count++;
        }
    }
    return count;
}

static char *copyPath(JNIEnv *env, jbyteArray path, const char *name) {
    jsize len = path == NULL ? 0 : (*env)->GetArrayLength(env, path);
    char *copy = malloc(len + (name == NULL ? 0 : strlen(name)) + 1);
    if (copy != NULL) {
        (*env)->GetByteArrayRegion(env, path, 0, len, (jbyte *) copy);
        copy[len] = 0;
        if (name != NULL) {
            strcat(copy, name);
        }
    }
    return copy;
}

static void putChars(FILE *f, const jchar *text, int len) {
    int i;
    for (i = 0; i < len; i++) {
        fputc(text[i] & 0xff, f);
        fputc(text[i] >> 8, f);
    }
}

static void putChar(FILE *f, jchar c) {
    putChars(f, &c, 1);
}

/* Reads a UTF-16LE file (byte-order mark optional, a NUL ends it) into a new buffer. */
static jchar *readChars(const char *path, int *len) {
    FILE *f = path == NULL ? NULL : fopen(path, "rb");
    jchar *text = NULL;
    int capacity = 0;
    int lo;
    int hi;
    *len = 0;
    if (f == NULL) {
        return NULL;
    }
    while ((lo = fgetc(f)) != EOF && (hi = fgetc(f)) != EOF) {
        jchar c = (jchar) (lo | (hi << 8));
        if (c == 0) {
            break;
        }
        if (c == 0xfeff && *len == 0) {
            continue;
        }
        if (*len == capacity) {
            jchar *grown = realloc(text, (capacity = capacity == 0 ? 256 : capacity * 2) * sizeof(jchar));
            if (grown == NULL) {
                break;
            }
            text = grown;
        }
        text[(*len)++] = c;
    }
    fclose(f);
    return text;
}

static jchar *dupChars(const jchar *text, int len) {
    jchar *copy = malloc((len > 0 ? len : 1) * sizeof(jchar));
    if (copy != NULL && len > 0) {
        memcpy(copy, text, len * sizeof(jchar));
    }
    return copy;
}

static int isSpace(jchar c) {
    return c == ' ' || c == '\t' || c == '\r';
}

/* Splits line [at, end) into up to max fields separated by blanks; returns the field count, or
 * max + 1 when there are more. */
static int splitFields(const jchar *text, int at, int end, int *starts, int *lens, int max) {
    int n = 0;
    while (at < end) {
        while (at < end && isSpace(text[at])) {
            at++;
        }
        if (at == end) {
            break;
        }
        if (n == max) {
            return max + 1;
        }
        starts[n] = at;
        while (at < end && !isSpace(text[at])) {
            at++;
        }
        lens[n] = at - starts[n];
        n++;
    }
    return n;
}

/* A reading is letters and apostrophes. */
static int isReading(const jchar *text, int len) {
    int i;
    for (i = 0; i < len; i++) {
        jchar c = lower(text[i]);
        if (!((c >= 'a' && c <= 'z') || c == '\'')) {
            return 0;
        }
    }
    return 1;
}

/* Learns the lines of a word file, "word reading", or "word" alone when the word is its own
 * reading (letters); returns the words taken. */
static int importWords(const char *path) {
    int len;
    jchar *text = readChars(path, &len);
    int taken = 0;
    int at = 0;
    while (text != NULL && at < len) {
        int starts[3];
        int lens[3];
        int end = at;
        int n;
        while (end < len && text[end] != '\n') {
            end++;
        }
        n = splitFields(text, at, end, starts, lens, 2);
        if (n >= 1 && n <= 2 && isReading(&text[starts[n - 1]], lens[n - 1])
                && putWord(dupChars(&text[starts[0]], lens[0]), lens[0],
                        n == 2 ? dupChars(&text[starts[1]], lens[1]) : NULL, n == 2 ? lens[1] : 0, 0) == 0) {
            taken++;
        }
        at = end + 1;
    }
    free(text);
    return taken;
}

/* Writes the user words (contact names aside) as a word file; returns the count written. */
static int exportWords(const char *path) {
    FILE *f;
    int written = 0;
    int i;
    if (countWords(0, 0) == 0 || path == NULL || (f = fopen(path, "wb")) == NULL) {
        return 0;
    }
    putChar(f, 0xfeff);
    for (i = 0; i < wordCount; i++) {
        if (words[i].type != LEARN_TYPE_CONTACT) {
            putChars(f, words[i].word, words[i].wordLen);
            if (words[i].readingLen > 0) {
                putChar(f, ' ');
                putChars(f, words[i].reading, words[i].readingLen);
            }
            putChar(f, '\n');
            written++;
        }
    }
    fclose(f);
    return written;
}

/* The user dictionary file holds every word, "type<TAB>word<TAB>reading" a line. */
static void saveWords(void) {
    FILE *f = userDictPath == NULL ? NULL : fopen(userDictPath, "wb");
    int i;
    if (f == NULL) {
        return;
    }
    putChar(f, 0xfeff);
    for (i = 0; i < wordCount; i++) {
        char type[16];
        int t;
        snprintf(type, sizeof(type), "%d", words[i].type);
        for (t = 0; type[t] != 0; t++) {
            putChar(f, (jchar) type[t]);
        }
        putChar(f, '\t');
        putChars(f, words[i].word, words[i].wordLen);
        putChar(f, '\t');
        putChars(f, words[i].reading, words[i].readingLen);
        putChar(f, '\n');
    }
    fclose(f);
}

static void loadWords(void) {
    int len;
    jchar *text = readChars(userDictPath, &len);
    int at = 0;
    clearWords(0);
    clearWords(1);
    while (text != NULL && at < len) {
        int fields[3] = { at, at, at };
        int n = 1;
        int end = at;
        int type = 0;
        while (end < len && text[end] != '\n') {
            if (text[end] == '\t' && n < 3) {
                fields[n++] = end + 1;
            }
            end++;
        }
        if (n == 3) {
            int k;
            for (k = fields[0]; k < fields[1] - 1 && text[k] >= '0' && text[k] <= '9'; k++) {
                type = type * 10 + (text[k] - '0');
            }
            putWord(dupChars(&text[fields[1]], fields[2] - 1 - fields[1]), fields[2] - 1 - fields[1],
                    dupChars(&text[fields[2]], end - fields[2]), end - fields[2], type);
        }
        at = end + 1;
    }
    free(text);
}

/* The engine's user dictionary answers for every dictionary file named *user*.dic. */
static int isUserDictName(JNIEnv *env, jstring path) {
    const char *chars = path == NULL ? NULL : (*env)->GetStringUTFChars(env, path, NULL);
    const char *name;
    int user = 0;
    if (chars != NULL) {
        name = strrchr(chars, '/');
        name = name == NULL ? chars : name + 1;
        user = strstr(name, "user") != NULL && strlen(name) > 4 && strcmp(name + strlen(name) - 4, ".dic") == 0;
        (*env)->ReleaseStringUTFChars(env, path, chars);
    }
    return user;
}

static jstring newString(JNIEnv *env, const jchar *text, int len) {
    static const jchar none = 0;
    return (*env)->NewString(env, text == NULL ? &none : text, text == NULL ? 0 : len);
}

static jobject newDictItem(JNIEnv *env, const Word *w) {
    jclass cls = (*env)->FindClass(env, "com/tencent/qqpinyin/server/IMDictItem");
    jobject item = cls == NULL ? NULL : (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    if (item != NULL) {
        (*env)->SetObjectField(env, item, (*env)->GetFieldID(env, cls, "szPhraseString", "Ljava/lang/String;"),
                newString(env, w->word, w->wordLen));
        (*env)->SetObjectField(env, item, (*env)->GetFieldID(env, cls, "szPhonicString", "Ljava/lang/String;"),
                newString(env, w->reading, w->readingLen));
        (*env)->SetIntField(env, item, (*env)->GetFieldID(env, cls, "wPhraseLen", "I"), w->wordLen);
        (*env)->SetIntField(env, item, (*env)->GetFieldID(env, cls, "wPhonicLen", "I"), w->readingLen);
    }
    return item;
}

/* ---- setup ---- */

JNIEXPORT jboolean JNI(native_1setup)(JNIEnv *env, jobject thiz, jobject context) {
    jfieldID field = getContextField(env, thiz);
    Engine *e;
    if (field == NULL || (e = calloc(1, sizeof(Engine))) == NULL) {
        return JNI_FALSE;
    }
    e->pageSize = MAX_CANDS;
    (*env)->SetLongField(env, thiz, field, (jlong) (intptr_t) e);
    return JNI_TRUE;
}

JNIEXPORT void JNI(native_1finalize)(JNIEnv *env, jobject thiz) {
    jfieldID field = getContextField(env, thiz);
    if (field != NULL) {
        free(engine(env, thiz));
        (*env)->SetLongField(env, thiz, field, 0);
    }
}

JNIEXPORT void JNI(release)(JNIEnv *env, jobject thiz) {
    Engine *e = engine(env, thiz);
    if (e != NULL) {
        resetEngine(e);
    }
}

JNIEXPORT jint JNI(open)(JNIEnv *env, jobject thiz, jbyteArray dictPath, jbyteArray dataPath,
        jbyteArray logPath, jbyteArray serDataPath) {
    char *dir = copyPath(env, dictPath, NULL);
    if (dir != NULL) {
        mkdir(dir, 0700);   /* the engine makes the dictionary folder it keeps its files in */
        free(dir);
    }
    pthread_mutex_lock(&wordLock);
    free(userDictPath);
    userDictPath = copyPath(env, dictPath, USER_DICT_FILE);
    loadWords();
    pthread_mutex_unlock(&wordLock);
    return 0;
}

JNIEXPORT jint JNI(postParamsToNative)(JNIEnv *env, jclass cls, jcharArray param, jint length, jint type) {
    return 0;
}

JNIEXPORT jint JNI(postVersionInfoToNative)(JNIEnv *env, jclass cls, jcharArray info, jint length) {
    return 0;
}

JNIEXPORT jstring JNI(SecurityGetEncryptKey)(JNIEnv *env, jclass cls, jint type) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNI(getCoreVersion)(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNI(uninstallObserver)(JNIEnv *env, jobject thiz, jstring path) {
}

JNIEXPORT void JNI(setClientPackageName)(JNIEnv *env, jobject thiz, jstring packageName) {
}

JNIEXPORT void JNI(setDeviceParamsNative)(JNIEnv *env, jobject thiz, jint deviceType, jint layoutType) {
}

JNIEXPORT void JNI(setTime)(JNIEnv *env, jobject thiz, jchar time) {
}

JNIEXPORT jint JNI(setNativeCollectSwitch)(JNIEnv *env, jobject thiz, jint type, jboolean flag) {
    return 0;
}

JNIEXPORT jint JNI(postKeyboardShownStateToNative)(JNIEnv *env, jobject thiz, jint state) {
    return 0;
}

/* ---- modes and settings ---- */

JNIEXPORT jint JNI(setModeNative)(JNIEnv *env, jobject thiz, jint mode) {
    Engine *e = engine(env, thiz);
    if (e == NULL) {
        return -1;
    }
    if (e->mode != mode) {
        resetEngine(e);
        e->mode = mode;
    }
    return 0;
}

JNIEXPORT jint JNI(setParameter)(JNIEnv *env, jobject thiz, jint param, jint value) {
    Engine *e = engine(env, thiz);
    if (e == NULL || param < 0 || param >= PARAMS) {
        return -1;
    }
    e->params[param] = value;
    if ((param == IME_PARAM_CLEAR_CONTACT_DICT || param == IME_PARAM_CLEAR_USER_DICT) && value != 0) {
        pthread_mutex_lock(&wordLock);
        clearWords(param == IME_PARAM_CLEAR_CONTACT_DICT);
        saveWords();
        pthread_mutex_unlock(&wordLock);
    }
    if (param == IME_PARAM_COMPOSING_EDIT_CURSOR) {
        e->cursor = value < 0 ? 0 : (value > e->inputLen ? e->inputLen : value);
    }
    return 0;
}

JNIEXPORT jboolean JNI(getShutDownUsrData)(JNIEnv *env, jobject thiz) {
    Engine *e = engine(env, thiz);
    return e != NULL && e->params[IME_PARAM_SHUT_DOWN_USER_DATA] != 0;
}

JNIEXPORT jint JNI(handleShiftNative)(JNIEnv *env, jobject thiz, jint state, jboolean composingDone) {
    Engine *e = engine(env, thiz);
    if (e == NULL) {
        return -1;
    }
    e->shift = state == IME_SHIFT_ON;
    return 0;
}

JNIEXPORT jint JNI(setSuperKeyboardStateNative)(JNIEnv *env, jobject thiz, jint superState, jboolean switching) {
    Engine *e = engine(env, thiz);
    if (e == NULL) {
        return -1;
    }
    e->superState = superState;
    return 0;
}

JNIEXPORT jboolean JNI(setSearchStateNative)(JNIEnv *env, jobject thiz, jboolean search) {
    return JNI_TRUE;
}

JNIEXPORT void JNI(setSpecialCandEnabled)(JNIEnv *env, jobject thiz, jboolean enable) {
    Engine *e = engine(env, thiz);
    if (e != NULL) {
        e->specialEnabled = enable;
    }
}

JNIEXPORT void JNI(SetAsciiEnabled)(JNIEnv *env, jobject thiz, jboolean enable) {
}

JNIEXPORT void JNI(SetPyInWubi)(JNIEnv *env, jobject thiz, jboolean showPy) {
}

JNIEXPORT void JNI(setEngMixedInput)(JNIEnv *env, jobject thiz, jboolean isEngMixedInput) {
}

JNIEXPORT void JNI(selectDoubleInputSchemeNative)(JNIEnv *env, jobject thiz, jint selectedDoubleIMETag) {
}

JNIEXPORT jint JNI(setExpressionEmojiEnable)(JNIEnv *env, jobject thiz, jboolean enable) {
    return 0;
}

JNIEXPORT jint JNI(setExpressionPicEnable)(JNIEnv *env, jobject thiz, jboolean enable) {
    return 0;
}

JNIEXPORT jint JNI(setFloatCandCodeWindowShown)(JNIEnv *env, jobject thiz, jboolean shown) {
    return 0;
}

JNIEXPORT jint JNI(setHardHBEnable)(JNIEnv *env, jobject thiz, jboolean setting) {
    return 0;
}

JNIEXPORT void JNI(setSentenceStart)(JNIEnv *env, jobject thiz) {
}

/* ---- typing ---- */

JNIEXPORT jint JNI(handleInputNative__III)(JNIEnv *env, jobject thiz, jint command, jint begin, jint end) {
    return handleInput(engine(env, thiz), command, end, 0, 0, 0);
}

JNIEXPORT jint JNI(handleInputNative__IIISS)(JNIEnv *env, jobject thiz, jint command, jint begin, jint end,
        jshort posLeft, jshort posWidth) {
    return handleInput(engine(env, thiz), command, end, posLeft, posWidth, 1);
}

JNIEXPORT jint JNI(handleInputNative__ILjava_lang_String_2I)(JNIEnv *env, jobject thiz, jint command,
        jstring params, jint count) {
    Engine *e = engine(env, thiz);
    jchar *keys;
    int len;
    int taken = 0;
    int i;
    if (e == NULL || command != 0xf000) {
        return 0;
    }
    keys = copyString(env, params, &len);
    e->committed = 0;
    e->commitLen = 0;
    for (i = 0; i < len && keys != NULL; i++) {
        taken |= addKey(e, keys[i], 0, 0, 0);
    }
    free(keys);
    if (!taken) {
        return 0;
    }
    buildCands(e);
    return status(e);
}

JNIEXPORT void JNI(resetNative)(JNIEnv *env, jobject thiz) {
    Engine *e = engine(env, thiz);
    if (e != NULL) {
        resetEngine(e);
    }
}

JNIEXPORT jint JNI(refreshCandidatesNative)(JNIEnv *env, jobject thiz) {
    Engine *e = engine(env, thiz);
    if (e == NULL) {
        return 0;
    }
    buildCands(e);
    return status(e);
}

JNIEXPORT jint JNI(getCandidatesNative)(JNIEnv *env, jobject thiz, jcharArray out, jint capacity, jint count,
        jint type) {
    Engine *e = engine(env, thiz);
    jchar item[CAND_LEN + 7];
    jsize size;
    int at = 0;
    int written = 0;
    int i;
    if (e == NULL || out == NULL || type != IME_CANDIDATE_WORD || capacity <= 7) {
        return 0;
    }
    if (count > 0) {
        e->pageSize = count;
    }
    size = (*env)->GetArrayLength(env, out);
    for (i = e->pageStart; i < e->candCount && written < count; i++) {
        const Cand *c = &e->cands[i];
        int len = c->len < capacity - 7 ? c->len : capacity - 7;
        if (at + len + 7 > size) {
            break;
        }
        memcpy(item, c->text, len * sizeof(jchar));
        item[len] = 0;
        item[len + 1] = (jchar) (c->code << 8);
        item[len + 2] = (jchar) e->inputLen;
        item[len + 3] = 0;
        item[len + 4] = 0;
        item[len + 5] = 0;
        item[len + 6] = 0;
        (*env)->SetCharArrayRegion(env, out, at, len + 7, item);
        at += len + 7;
        written++;
    }
    return written;
}

JNIEXPORT jint JNI(getComposingTextNative)(JNIEnv *env, jobject thiz, jcharArray out, jint capacity) {
    Engine *e = engine(env, thiz);
    if (e == NULL) {
        return 0;
    }
    if (e->committed) {
        return copyChars(env, out, e->commit, e->commitLen < capacity ? e->commitLen : capacity);
    }
    return copyChars(env, out, e->input, e->inputLen < capacity ? e->inputLen : capacity);
}

JNIEXPORT jint JNI(getInputTextNative)(JNIEnv *env, jobject thiz, jcharArray out) {
    Engine *e = engine(env, thiz);
    return e == NULL ? 0 : copyChars(env, out, e->input, e->inputLen);
}

JNIEXPORT jint JNI(getUnCommittedText)(JNIEnv *env, jobject thiz, jcharArray out) {
    Engine *e = engine(env, thiz);
    return e == NULL ? 0 : copyChars(env, out, e->input, e->inputLen);
}

JNIEXPORT jint JNI(getEnterCommittedText)(JNIEnv *env, jobject thiz, jcharArray out) {
    Engine *e = engine(env, thiz);
    return e == NULL ? 0 : copyChars(env, out, e->input, e->inputLen);
}

JNIEXPORT jint JNI(getInputTextRelativeXNative)(JNIEnv *env, jobject thiz, jshortArray out) {
    Engine *e = engine(env, thiz);
    return e == NULL ? 0 : copyShorts(env, out, e->posX, e->inputLen);
}

JNIEXPORT jint JNI(getInputTextRelativeYNative)(JNIEnv *env, jobject thiz, jshortArray out) {
    Engine *e = engine(env, thiz);
    return e == NULL ? 0 : copyShorts(env, out, e->posY, e->inputLen);
}

JNIEXPORT jint JNI(getComposingInfo)(JNIEnv *env, jobject thiz, jint type) {
    Engine *e = engine(env, thiz);
    if (e == NULL) {
        return 0;
    }
    switch (type) {
        case 1:     /* IME_INFO_CURSOR_POSITION */
        case 14:    /* IME_INFO_COMPOSING_TEXT_CURSOR_FLAG */
            return e->cursor;
        case 3:     /* IME_INFO_CURSOR_LFET_CHAR */
            return e->cursor > 0 ? e->input[e->cursor - 1] : 0;
        case 4:     /* IME_INFO_INPUT_LENGTH */
        case 7:     /* IME_INFO_COMPOSING_LENGTH */
            return e->inputLen;
        default:    /* nothing committed, offset or selected inside the composing text */
            return 0;
    }
}

JNIEXPORT jint JNI(getUnCommittedLengthNative)(JNIEnv *env, jobject thiz) {
    Engine *e = engine(env, thiz);
    return e == NULL ? 0 : e->inputLen;
}

JNIEXPORT jint JNI(getCommittedLengthNative)(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT jint JNI(isComposingFullNative)(JNIEnv *env, jobject thiz) {
    Engine *e = engine(env, thiz);
    return e != NULL && e->inputLen >= MAX_INPUT ? 1 : 0;
}

JNIEXPORT jint JNI(getCandidateProbableNumNative)(JNIEnv *env, jobject thiz) {
    Engine *e = engine(env, thiz);
    return e == NULL ? 0 : e->candCount;
}

JNIEXPORT jint JNI(getCandidateInfo)(JNIEnv *env, jobject thiz, jint index, jint type) {
    Engine *e = engine(env, thiz);
    if (e == NULL || index < 0 || index >= e->candCount) {
        return 0;
    }
    switch (type) {
        case 1:     /* IME_CAND_INFO_DICT_TYPE */
            return e->cands[index].code;
        case 2:     /* IME_CAND_INFO_LAST_COMMITED_WORD */
            return INFO_COMMITTED_TAIL;
        default:
            return 0;
    }
}

JNIEXPORT jint JNI(associateNative)(JNIEnv *env, jobject thiz, jstring text, jint length) {
    Engine *e = engine(env, thiz);
    if (e != NULL) {
        resetEngine(e);     /* no association data: the list after a word is empty */
    }
    return 0;
}

JNIEXPORT jint JNI(getComposingTextCursorFlagNative)(JNIEnv *env, jobject thiz, jcharArray out, jint capacity) {
    return 0;
}

JNIEXPORT jint JNI(getCorrectInfo)(JNIEnv *env, jobject thiz, jint type, jint index, jshortArray info) {
    return 0;
}

JNIEXPORT jint JNI(getKeyCorrectResultNative)(JNIEnv *env, jobject thiz, jcharArray result, jint capacity) {
    return -1;
}

JNIEXPORT jint JNI(getPosCorrectResultNative)(JNIEnv *env, jobject thiz, jcharArray result, jint capacity) {
    return -1;
}

JNIEXPORT jint JNI(getPhoneKeyCorrectIndexNative)(JNIEnv *env, jobject thiz, jshortArray info, jint len) {
    return 0;
}

JNIEXPORT jint JNI(getPhoneKeyCorrectInfoNative)(JNIEnv *env, jobject thiz, jcharArray inBuf, jint len,
        jint offset) {
    return 0;
}

JNIEXPORT jboolean JNI(importPosCorrectUsrInfoNative)(JNIEnv *env, jobject thiz, jshortArray track, jint size,
        jint option, jint index, jint orientation) {
    return JNI_TRUE;
}

JNIEXPORT jint JNI(getNextDigitCandidateCodeNative)(JNIEnv *env, jobject thiz, jcharArray out) {
    return 0;
}

JNIEXPORT jint JNI(getFloatSelectedCodeNative)(JNIEnv *env, jobject thiz, jcharArray out) {
    return 0;
}

JNIEXPORT jint JNI(getCommittedAndChoosenInputTextNative)(JNIEnv *env, jobject thiz, jcharArray out) {
    return 0;
}

JNIEXPORT jint JNI(getCommitWordPinyinNative)(JNIEnv *env, jobject thiz, jcharArray out, jint capacity) {
    return 0;
}

JNIEXPORT jint JNI(invalidateCommitWordPinyinNative)(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT void JNI(getNextSuggestKeyEN)(JNIEnv *env, jobject thiz, jcharArray key) {
}

JNIEXPORT jint JNI(getNextSuggestKeyPinyin)(JNIEnv *env, jobject thiz, jcharArray key, jcharArray flags,
        jbyteArray charLen) {
    return 0;
}

JNIEXPORT jint JNI(getFirstCandBeforeCaAdjust)(JNIEnv *env, jobject thiz, jcharArray out) {
    return 0;
}

JNIEXPORT jint JNI(isContextAwareAdjustCandidate)(JNIEnv *env, jobject thiz, jint type) {
    return 0;
}

JNIEXPORT jint JNI(isTimeAwareAdjustCandidate)(JNIEnv *env, jobject thiz, jint type) {
    return 0;
}

JNIEXPORT jint JNI(getCoreInfo)(JNIEnv *env, jobject thiz, jint mode) {
    int count;
    if (mode != IME_CORE_INFO_WORDCOUNTOFUSRDICT) {
        return 0;
    }
    pthread_mutex_lock(&wordLock);
    count = countWords(0, 0);
    pthread_mutex_unlock(&wordLock);
    return count;
}

JNIEXPORT jstring JNI(getResultElementInfo)(JNIEnv *env, jobject thiz, jint type) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNI(GetInputCodeForWubi)(JNIEnv *env, jobject thiz, jint pos) {
    return NULL;
}

JNIEXPORT jint JNI(deleteWord)(JNIEnv *env, jobject thiz, jint index) {
    return 0;
}

JNIEXPORT jboolean JNI(restoreLastWord)(JNIEnv *env, jobject thiz) {
    return JNI_FALSE;
}

JNIEXPORT void JNI(handleUserInputNative)(JNIEnv *env, jobject thiz, jint comp, jcharArray text) {
}

JNIEXPORT void JNI(clearUserInputNative)(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNI(updateSelectionNative)(JNIEnv *env, jobject thiz, jint selection) {
}

JNIEXPORT void JNI(getWordData)(JNIEnv *env, jobject thiz, jbyteArray out) {
}

/* ---- slide input ---- */

JNIEXPORT jint JNI(addSlideInputPointNative)(JNIEnv *env, jobject thiz, jint point, jshort x, jshort y,
        jboolean eq, jboolean ends, jboolean endNorm) {
    return 0;
}

JNIEXPORT void JNI(setSlideInput)(JNIEnv *env, jobject thiz, jobjectArray pos, jboolean isComposingDone) {
}

JNIEXPORT jboolean JNI(isSlideInput)(JNIEnv *env, jobject thiz) {
    return JNI_FALSE;
}

JNIEXPORT void JNI(recordSlideInput)(JNIEnv *env, jobject thiz) {
}

/* ---- handwriting and text tools ---- */

JNIEXPORT jint JNI(getHWMarkedPinyin)(JNIEnv *env, jobject thiz, jchar chinese, jboolean isFilter,
        jcharArray out) {
    return 0;
}

JNIEXPORT void JNI(selectHWCandidate)(JNIEnv *env, jobject thiz, jcharArray pinyin) {
}

JNIEXPORT jstring JNI(getTextPinyin)(JNIEnv *env, jobject thiz, jstring text) {
    return NULL;
}

JNIEXPORT jstring JNI(simToTradWord)(JNIEnv *env, jobject thiz, jstring word) {
    return NULL;
}

JNIEXPORT jboolean JNI(getBlindReadString)(JNIEnv *env, jobject thiz, jstring text, jbyteArray data,
        jcharArray out, jint useless1, jint useless2) {
    return JNI_FALSE;
}

JNIEXPORT jint JNI(decideAddressType)(JNIEnv *env, jobject thiz, jstring text) {
    return 0;
}

JNIEXPORT jboolean JNI(profileNameForSpeechRecognition)(JNIEnv *env, jobject thiz, jstring speechText,
        jcharArray out) {
    return JNI_FALSE;
}

/* ---- custom phrases (kept in memory for the process) ---- */

JNIEXPORT jboolean JNI(addSpecialCand)(JNIEnv *env, jobject thiz, jstring code, jstring word, jshort weight,
        jboolean idValid) {
    Phrase p;
    int found;
    jboolean added = JNI_FALSE;
    p.code = copyString(env, code, &p.codeLen);
    p.word = copyString(env, word, &p.wordLen);
    p.pos = weight;
    pthread_mutex_lock(&phraseLock);
    if (p.code != NULL && p.word != NULL) {
        found = findPhrase(p.code, p.codeLen, p.word, p.wordLen);
        if (found >= 0) {
            phrases[found].pos = p.pos;
            added = JNI_TRUE;
        } else if (phraseCount < MAX_PHRASES) {
            if (phraseCount == phraseCapacity) {
                int capacity = phraseCapacity == 0 ? 64 : phraseCapacity * 2;
                Phrase *grown = realloc(phrases, capacity * sizeof(Phrase));
                if (grown != NULL) {
                    phrases = grown;
                    phraseCapacity = capacity;
                }
            }
            if (phraseCount < phraseCapacity) {
                phrases[phraseCount++] = p;
                p.code = NULL;
                p.word = NULL;
                added = JNI_TRUE;
            }
        }
    }
    pthread_mutex_unlock(&phraseLock);
    free(p.code);
    free(p.word);
    return added;
}

JNIEXPORT jboolean JNI(deleteSpecialCand)(JNIEnv *env, jobject thiz, jstring code, jstring word) {
    int codeLen;
    int wordLen;
    int found = -1;
    jchar *c = copyString(env, code, &codeLen);
    jchar *w = copyString(env, word, &wordLen);
    pthread_mutex_lock(&phraseLock);
    if (c != NULL && w != NULL && (found = findPhrase(c, codeLen, w, wordLen)) >= 0) {
        free(phrases[found].code);
        free(phrases[found].word);
        phrases[found] = phrases[--phraseCount];
    }
    pthread_mutex_unlock(&phraseLock);
    free(c);
    free(w);
    return found >= 0;
}

JNIEXPORT jboolean JNI(clearAllSpecialCand)(JNIEnv *env, jobject thiz) {
    int i;
    pthread_mutex_lock(&phraseLock);
    for (i = 0; i < phraseCount; i++) {
        free(phrases[i].code);
        free(phrases[i].word);
    }
    phraseCount = 0;
    pthread_mutex_unlock(&phraseLock);
    return JNI_TRUE;
}

JNIEXPORT jint JNI(getSpecialCandNum)(JNIEnv *env, jobject thiz) {
    return phraseCount;
}

JNIEXPORT jint JNI(getAllSpecialCand)(JNIEnv *env, jobject thiz, jcharArray codes, jshortArray weights,
        jcharArray words) {
    jsize codeSize;
    jsize wordSize;
    jsize weightSize;
    jchar *codeBuf;
    jchar *wordBuf;
    jshort *weightBuf;
    int codeAt = 0;
    int wordAt = 0;
    int written = 0;
    if (codes == NULL || weights == NULL || words == NULL) {
        return 0;
    }
    codeSize = (*env)->GetArrayLength(env, codes);
    wordSize = (*env)->GetArrayLength(env, words);
    weightSize = (*env)->GetArrayLength(env, weights);
    codeBuf = (*env)->GetCharArrayElements(env, codes, NULL);
    wordBuf = (*env)->GetCharArrayElements(env, words, NULL);
    weightBuf = (*env)->GetShortArrayElements(env, weights, NULL);
    if (codeBuf != NULL && wordBuf != NULL && weightBuf != NULL) {
        pthread_mutex_lock(&phraseLock);
        for (; written < phraseCount && written < weightSize; written++) {
            const Phrase *p = &phrases[written];
            int nextCode = putTwice(codeBuf, codeAt, codeSize, p->code, p->codeLen);
            int nextWord = nextCode < 0 ? -1 : putTwice(wordBuf, wordAt, wordSize, p->word, p->wordLen);
            if (nextWord < 0) {
                break;
            }
            codeAt = nextCode;
            wordAt = nextWord;
            weightBuf[written] = (jshort) p->pos;
        }
        pthread_mutex_unlock(&phraseLock);
    }
    if (codeBuf != NULL) {
        (*env)->ReleaseCharArrayElements(env, codes, codeBuf, 0);
    }
    if (wordBuf != NULL) {
        (*env)->ReleaseCharArrayElements(env, words, wordBuf, 0);
    }
    if (weightBuf != NULL) {
        (*env)->ReleaseShortArrayElements(env, weights, weightBuf, 0);
    }
    return written;
}

/* ---- dictionaries: cell dictionaries in the stand-in's plain form; the user dictionary is
 * imported, exported and listed; no other can be built ---- */

static void clearCellWords(void) {
    int i;
    for (i = 0; i < cellCount; i++) {
        free(cellWords[i].code);
        free(cellWords[i].word);
    }
    free(cellWords);
    cellWords = NULL;
    cellCount = 0;
}

/* UTF-8 to UTF-16; returns the count of chars written to out. */
static int fromUtf8(const unsigned char *in, int len, jchar *out) {
    int n = 0;
    int i = 0;
    while (i < len) {
        unsigned int c = in[i];
        int extra = c >= 0xf0 ? 3 : c >= 0xe0 ? 2 : c >= 0xc0 ? 1 : 0;
        c = extra == 3 ? c & 0x07 : extra == 2 ? c & 0x0f : extra == 1 ? c & 0x1f : c;
        for (i++; extra > 0 && i < len; extra--, i++) {
            c = (c << 6) | (in[i] & 0x3f);
        }
        if (c >= 0x10000) {
            out[n++] = (jchar) (0xd800 + ((c - 0x10000) >> 10));
            c = 0xdc00 + ((c - 0x10000) & 0x3ff);
        }
        out[n++] = (jchar) c;
    }
    return n;
}

/* Adds the words of one dictionary file ("code word" lines); returns how many it held. */
static int readCellDict(const char *path, int *capacity) {
    char line[512];
    int words = 0;
    FILE *f = fopen(path, "r");
    if (f == NULL) {
        return 0;
    }
    while (fgets(line, sizeof line, f) != NULL) {
        char *space = strchr(line, ' ');
        int codeLen = 0;
        int wordLen;
        char *p;
        Phrase w;
        if (space == NULL) {
            continue;
        }
        wordLen = (int) strcspn(space + 1, "\r\n");
        w.code = malloc((space - line) * sizeof(jchar));
        w.word = malloc((wordLen + 1) * sizeof(jchar));
        for (p = line; w.code != NULL && p < space; p++) {
            if (*p != '\'') {
                w.code[codeLen++] = (jchar) *p;
            }
        }
        w.codeLen = codeLen;
        w.wordLen = w.word == NULL ? 0 : fromUtf8((unsigned char *) space + 1, wordLen, w.word);
        w.pos = 0;
        if (cellCount == *capacity) {
            Phrase *grown = realloc(cellWords, (*capacity == 0 ? 64 : *capacity * 2) * sizeof(Phrase));
            if (grown != NULL) {
                cellWords = grown;
                *capacity = *capacity == 0 ? 64 : *capacity * 2;
            }
        }
        if (codeLen == 0 || w.wordLen == 0 || cellCount == *capacity) {
            free(w.code);
            free(w.word);
            continue;
        }
        cellWords[cellCount++] = w;
        words++;
    }
    fclose(f);
    return words;
}

/*
 * Takes the given dictionary files in place of the ones built before; hiddenPath gets each file
 * that held words as a length byte and its path. -1 when none did.
 */
JNIEXPORT jint JNI(buildCellDict)(JNIEnv *env, jobject thiz, jobjectArray inBuffer, jint inLen,
        jbyteArray hiddenPath, jboolean wordExt) {
    int capacity = 0;
    int built = 0;
    int at = 0;
    int i;
    jsize outSize = hiddenPath == NULL ? 0 : (*env)->GetArrayLength(env, hiddenPath);
    pthread_mutex_lock(&phraseLock);
    clearCellWords();
    for (i = 0; inBuffer != NULL && i < inLen && i < (*env)->GetArrayLength(env, inBuffer); i++) {
        jbyteArray item = (jbyteArray) (*env)->GetObjectArrayElement(env, inBuffer, i);
        jsize len = item == NULL ? 0 : (*env)->GetArrayLength(env, item);
        char path[256];
        if (len <= 0 || len >= (jsize) sizeof path) {
            continue;
        }
        (*env)->GetByteArrayRegion(env, item, 0, len, (jbyte *) path);
        path[len] = 0;
        if (readCellDict(path, &capacity) > 0) {
            built++;
            if (at + 1 + len <= outSize) {
                jbyte size = (jbyte) len;
                (*env)->SetByteArrayRegion(env, hiddenPath, at, 1, &size);
                (*env)->SetByteArrayRegion(env, hiddenPath, at + 1, len, (jbyte *) path);
                at += 1 + len;
            }
        }
        (*env)->DeleteLocalRef(env, item);
    }
    pthread_mutex_unlock(&phraseLock);
    return built > 0 ? built : -1;
}

JNIEXPORT jint JNI(buildExtCellDict)(JNIEnv *env, jobject thiz, jobjectArray inBuffer, jint inLen,
        jbyteArray cellNameDst) {
    return -1;
}

JNIEXPORT jint JNI(clearCellDict)(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&phraseLock);
    clearCellWords();
    pthread_mutex_unlock(&phraseLock);
    return 0;
}

JNIEXPORT jint JNI(getScelInfo)(JNIEnv *env, jobject thiz, jbyteArray path, jcharArray info) {
    return 0;
}

JNIEXPORT jboolean JNI(QQSCDictParser)(JNIEnv *env, jobject thiz, jbyteArray dstPath, jbyteArray dataPath) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNI(QQUserDict2UUD)(JNIEnv *env, jobject thiz, jbyteArray destPath, jbyteArray userPath) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNI(changeCmDict2UUD)(JNIEnv *env, jobject thiz, jbyteArray path) {
    return JNI_FALSE;
}

/* Each answers the number of words written or taken in (callers wait while the count is -1). */
static jint transferWords(JNIEnv *env, jbyteArray path, int export, int replace) {
    char *file = copyPath(env, path, NULL);
    int count;
    pthread_mutex_lock(&wordLock);
    if (export) {
        count = exportWords(file);
    } else {
        if (replace) {
            clearWords(0);
        }
        count = importWords(file);
        saveWords();
    }
    pthread_mutex_unlock(&wordLock);
    free(file);
    return count;
}

JNIEXPORT jint JNI(changeUsrDict2UUD)(JNIEnv *env, jobject thiz, jbyteArray userPath) {
    return transferWords(env, userPath, 1, 0);
}

JNIEXPORT jint JNI(changeUUDs2UsrDict)(JNIEnv *env, jobject thiz, jbyteArray userPath) {
    return transferWords(env, userPath, 0, 1);
}

JNIEXPORT jint JNI(mergeUUD2UsrDict)(JNIEnv *env, jobject thiz, jbyteArray path) {
    return transferWords(env, path, 0, 0);
}

JNIEXPORT jboolean JNI(IMGetDictInfo)(JNIEnv *env, jobject thiz, jstring path, jobject dict) {
    jclass cls;
    if (!isUserDictName(env, path) || dict == NULL) {
        return JNI_FALSE;
    }
    cls = (*env)->GetObjectClass(env, dict);
    pthread_mutex_lock(&wordLock);
    (*env)->SetIntField(env, dict, (*env)->GetFieldID(env, cls, "dictItemNum", "I"), countWords(0, 0));
    pthread_mutex_unlock(&wordLock);
    return JNI_TRUE;
}

JNIEXPORT jint JNI(IMOpenDict)(JNIEnv *env, jobject thiz, jstring path, jint type) {
    return isUserDictName(env, path) ? 1 : -1;
}

JNIEXPORT void JNI(IMCloseDict)(JNIEnv *env, jobject thiz, jint handle, jint type) {
}

JNIEXPORT jint JNI(IMGetSegmentItemTotal)(JNIEnv *env, jobject thiz, jint handle, jint segment, jint type) {
    int count;
    if (handle != 1) {
        return 0;
    }
    pthread_mutex_lock(&wordLock);
    count = countWords(type, segment);
    pthread_mutex_unlock(&wordLock);
    return count;
}

JNIEXPORT jint JNI(IMGetItemTotal)(JNIEnv *env, jobject thiz, jint handle, jint type) {
    return JNI(IMGetSegmentItemTotal)(env, thiz, handle, 0, type);
}

JNIEXPORT jobject JNI(IMGetSegmentItem)(JNIEnv *env, jobject thiz, jint handle, jint segment, jint index,
        jint type) {
    jobject item = NULL;
    int i;
    if (handle != 1) {
        return NULL;
    }
    pthread_mutex_lock(&wordLock);
    i = listedWord(type, segment, index);
    if (i >= 0) {
        item = newDictItem(env, &words[i]);
    }
    pthread_mutex_unlock(&wordLock);
    return item;
}

JNIEXPORT jobject JNI(IMGetItem)(JNIEnv *env, jobject thiz, jint handle, jint index, jint type) {
    return JNI(IMGetSegmentItem)(env, thiz, handle, 0, index, type);
}

JNIEXPORT jint JNI(IMDeleteDictItem)(JNIEnv *env, jobject thiz, jint handle, jstring phrase, jstring phonic,
        jint type) {
    int len;
    jchar *word = copyString(env, phrase, &len);
    int i;
    int deleted = 0;
    pthread_mutex_lock(&wordLock);
    if (handle == 1 && word != NULL && (i = findWord(word, len)) >= 0 && isListed(&words[i], type, 0)) {
        removeWordAt(i);
        saveWords();
        deleted = 1;
    }
    pthread_mutex_unlock(&wordLock);
    free(word);
    return deleted;
}

JNIEXPORT jboolean JNI(convertPyUsrToBhUsr)(JNIEnv *env, jobject thiz) {
    return JNI_TRUE;    /* an empty user dictionary converts to an empty one */
}

JNIEXPORT void JNI(saveUserDict)(JNIEnv *env, jobject thiz, jbyteArray accID, jboolean immediately) {
    pthread_mutex_lock(&wordLock);
    saveWords();
    pthread_mutex_unlock(&wordLock);
}

JNIEXPORT void JNI(savePicDict)(JNIEnv *env, jobject thiz, jbyteArray accID) {
}

JNIEXPORT void JNI(loadExtDict)(JNIEnv *env, jobject thiz, jstring userPath) {
}

JNIEXPORT void JNI(releaseExtDict)(JNIEnv *env, jobject thiz) {
}

JNIEXPORT jint JNI(buildUpdateApp)(JNIEnv *env, jobject thiz, jbyteArray oldPath, jbyteArray patchPath,
        jbyteArray newPath) {
    return -1;
}

JNIEXPORT jint JNI(getPostDataForPrivilegeDictNative)(JNIEnv *env, jobject thiz, jbyteArray out, jint capacity,
        jint type) {
    return 0;
}

JNIEXPORT jstring JNI(getRecommendDataName)(JNIEnv *env, jobject thiz) {
    return NULL;
}

JNIEXPORT jstring JNI(getTargetReferName)(JNIEnv *env, jobject thiz) {
    return NULL;
}

JNIEXPORT jstring JNI(getTargetReferName2)(JNIEnv *env, jobject thiz) {
    return NULL;
}

JNIEXPORT jstring JNI(getTargetURLName)(JNIEnv *env, jobject thiz) {
    return NULL;
}

JNIEXPORT jstring JNI(getTargetURLName2)(JNIEnv *env, jobject thiz) {
    return NULL;
}

/* ---- learning: words into the user dictionary; the other forms have no dictionary here ---- */

JNIEXPORT jint JNI(learnWord)(JNIEnv *env, jobject thiz, jstring word, jstring reading, jint type) {
    int wordLen;
    int readingLen;
    jchar *w = copyString(env, word, &wordLen);
    jchar *r = copyString(env, reading, &readingLen);
    int ret;
    if (w == NULL) {
        free(r);
        return -1;
    }
    pthread_mutex_lock(&wordLock);
    ret = putWord(w, wordLen, r, r == NULL ? 0 : readingLen, type);
    saveWords();
    pthread_mutex_unlock(&wordLock);
    return ret;
}

JNIEXPORT jint JNI(learnBaseFormatWord)(JNIEnv *env, jobject thiz, jbyteArray data) {
    return -1;
}

JNIEXPORT jint JNI(learnOldVersionWord)(JNIEnv *env, jobject thiz, jbyteArray data) {
    return -1;
}

JNIEXPORT jint JNI(learnSmileWordUser)(JNIEnv *env, jobject thiz, jstring word, jint type) {
    return -1;
}

JNIEXPORT jint JNI(learnExpressionWord)(JNIEnv *env, jobject thiz, jstring word, jstring reading, jshort pos,
        jboolean fixed) {
    return -1;
}

JNIEXPORT jint JNI(learnExpressionWordUser)(JNIEnv *env, jobject thiz, jstring word, jstring reading, jshort pos,
        jboolean fixed) {
    return -1;
}

JNIEXPORT jint JNI(learnInstantMsgWord)(JNIEnv *env, jobject thiz, jcharArray text, jboolean hit, jint length) {
    return -1;
}

JNIEXPORT jint JNI(hitInstantMsgWord)(JNIEnv *env, jobject thiz, jstring text) {
    return 0;
}

JNIEXPORT jint JNI(deleteExpressionWord)(JNIEnv *env, jobject thiz, jstring code, jstring word, jshort pos) {
    return 0;
}

JNIEXPORT jint JNI(deleteExpressionWordById)(JNIEnv *env, jobject thiz, jshort id) {
    return 0;
}

JNIEXPORT jint JNI(getAllExpressionIdList)(JNIEnv *env, jobject thiz, jcharArray out) {
    return 0;
}

JNIEXPORT jint JNI(getExpressionWordCount)(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT jint JNI(isExistExpressionWord)(JNIEnv *env, jobject thiz, jstring text, jshort pos) {
    return 0;
}

JNIEXPORT jboolean JNI(isFixPosExist)(JNIEnv *env, jobject thiz, jstring in, jshort pos) {
    return JNI_FALSE;
}

/* ---- statistics ---- */

JNIEXPORT jfloat JNI(getTotalWordLearnNum)(JNIEnv *env, jobject thiz) {
    return 0.0f;
}

JNIEXPORT jboolean JNI(getHistoryInputStatis)(JNIEnv *env, jobject thiz, jintArray statisForm) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNI(inputStatisAddWord)(JNIEnv *env, jobject thiz, jint pinyinLen, jint wordLen,
        jint wordNum) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNI(resetInputStatis)(JNIEnv *env, jobject thiz) {
    return JNI_TRUE;
}

/* ---- cloud input: there is never a request to send or a result to read ---- */

JNIEXPORT jint JNI(getCloudParameter)(JNIEnv *env, jobject thiz, jbyteArray out, jint capacity) {
    return -4;  /* IMProxy.IME_NO_CLOUD */
}

JNIEXPORT jint JNI(cloudPredict)(JNIEnv *env, jobject thiz, jbyteArray input, jint length, jcharArray out,
        jshortArray correctInfo, jcharArray pinyin) {
    return -1;
}

JNIEXPORT jint JNI(getCloudCacheResult)(JNIEnv *env, jobject thiz, jbyteArray input, jint length,
        jcharArray out, jshortArray correctInfo, jcharArray pinyin) {
    return -1;
}

JNIEXPORT jint JNI(getCloudAlternative)(JNIEnv *env, jobject thiz, jcharArray out, jshortArray correctInfo,
        jcharArray pinyin) {
    return -1;
}

JNIEXPORT jint JNI(getCloudWhiteDogInfo)(JNIEnv *env, jobject thiz, jint betaState, jcharArray info) {
    return 0;
}

JNIEXPORT jint JNI(getCommitSearchUploadDataStream)(JNIEnv *env, jobject thiz, jbyteArray input,
        jint inputLength, jbyteArray out, jint outputLength) {
    return 0;
}

/* ---- the recognizer library calls (nothing calls them): no recognizer ---- */

JNIEXPORT jint JNI(libInit)(JNIEnv *env, jobject thiz, jstring dir) {
    return -1;
}

JNIEXPORT jint JNI(libInitWithLM)(JNIEnv *env, jobject thiz, jstring lm) {
    return -1;
}

JNIEXPORT jint JNI(libload)(JNIEnv *env, jobject thiz, jstring module) {
    return -1;
}

JNIEXPORT jint JNI(libConfigure)(JNIEnv *env, jobject thiz, jint maxCand, jint candLenMax, jint needCommit) {
    return 0;
}

JNIEXPORT jint JNI(libSetContext)(JNIEnv *env, jobject thiz, jbyteArray buff, jint len) {
    return 0;
}

JNIEXPORT jint JNI(libSetLangeVersion)(JNIEnv *env, jobject thiz, jint mode) {
    return 0;
}

JNIEXPORT jint JNI(libRealRecognize)(JNIEnv *env, jobject thiz, jintArray inSend) {
    return 0;
}

JNIEXPORT jbyteArray JNI(libGetAllRegResult)(JNIEnv *env, jobject thiz) {
    return NULL;
}

JNIEXPORT jint JNI(libReset)(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT jint JNI(libClear)(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT jint JNI(libDestroy)(JNIEnv *env, jobject thiz) {
    return 0;
}
