/*
 * Stand-in for the EP5855 printer's native library (libjni_meltatia_printer.so), behind
 * com.meltatia.jniinterface.PrinterInterface. Every byte written is appended to ep5855.bin under the
 * stand-in folder (system property standin.dir, default target/standin). The printer is always
 * ready: queryStatus answers 1 (paper present), and a status request DLE EOT n (10 04 n) written just
 * before a read is answered with 0x12 (normal); any other read gets no bytes.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

static int opened = 0;
static unsigned char last[3];
static int lastLength = 0;

static void outputPath(JNIEnv *env, char *path, size_t size) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "standin.dir");
    jstring fallback = (*env)->NewStringUTF(env, "target/standin");
    jstring dir = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, key, fallback);
    const char *chars = (*env)->GetStringUTFChars(env, dir, NULL);
    mkdir(chars, 0755);
    snprintf(path, size, "%s/ep5855.bin", chars);
    (*env)->ReleaseStringUTFChars(env, dir, chars);
}

JNIEXPORT jint JNICALL Java_com_meltatia_jniinterface_PrinterInterface_open(JNIEnv *env, jclass cls) {
    opened = 1;
    lastLength = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_meltatia_jniinterface_PrinterInterface_close(JNIEnv *env, jclass cls) {
    opened = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_meltatia_jniinterface_PrinterInterface_begin(JNIEnv *env, jclass cls) {
    return opened ? 0 : -4;
}

JNIEXPORT jint JNICALL Java_com_meltatia_jniinterface_PrinterInterface_end(JNIEnv *env, jclass cls) {
    return opened ? 0 : -4;
}

JNIEXPORT jint JNICALL Java_com_meltatia_jniinterface_PrinterInterface_queryStatus(JNIEnv *env, jclass cls) {
    return opened ? 1 : -4;
}

JNIEXPORT jint JNICALL Java_com_meltatia_jniinterface_PrinterInterface_write___3BI(JNIEnv *env, jclass cls,
        jbyteArray data, jint length) {
    char path[4096];
    FILE *file;
    jbyte *bytes;

    if (!opened)
        return -4;
    outputPath(env, path, sizeof(path));
    file = fopen(path, "ab");
    if (file == NULL)
        return -1;
    bytes = (*env)->GetByteArrayElements(env, data, NULL);
    fwrite(bytes, 1, (size_t) length, file);
    lastLength = length < 3 ? length : 3;
    memcpy(last, bytes + length - lastLength, (size_t) lastLength);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    fclose(file);
    return length;
}

JNIEXPORT jint JNICALL Java_com_meltatia_jniinterface_PrinterInterface_read(JNIEnv *env, jclass cls,
        jbyteArray buffer, jint length, jint timeout) {
    jbyte status = 0x12;

    if (!opened)
        return -4;
    if (lastLength == 3 && last[0] == 0x10 && last[1] == 0x04 && length > 0) {
        lastLength = 0;
        (*env)->SetByteArrayRegion(env, buffer, 0, 1, &status);
        return 1;
    }
    lastLength = 0;
    return 0;
}
