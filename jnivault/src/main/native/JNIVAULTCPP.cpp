// JNIVAULTCPP: the native methods of ENVAccess, OID and FILEServices (package
// com.lanvebex.enovaultclientjava.jnivault).
// Times are seconds since 1970 (time_t), free disk space is in KB (1024 bytes, rounded down),
// the checksum is the CRC-32 of the file's bytes (as java.util.zip.CRC32), and failures return -1.

#include <jni.h>

#include <fcntl.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <sys/stat.h>
#include <sys/statvfs.h>
#include <sys/types.h>
#include <unistd.h>
#include <utime.h>

namespace {

// Holds the (modified) UTF-8 bytes of a Java string for the length of one call.
class UTFChars {
public:
    UTFChars(JNIEnv *p_env, jstring p_str)
        : m_env(p_env), m_str(p_str), m_chars(p_str ? p_env->GetStringUTFChars(p_str, NULL) : NULL) {}
    ~UTFChars() { if (m_chars) m_env->ReleaseStringUTFChars(m_str, m_chars); }
    const char *get() const { return m_chars; }
private:
    JNIEnv     *m_env;
    jstring     m_str;
    const char *m_chars;
};

bool statFile(JNIEnv *p_env, jstring p_name, struct stat *p_st)
{
    UTFChars l_name(p_env, p_name);
    return NULL != l_name.get() && 0 == stat(l_name.get(), p_st);
}

uint32_t crc32Update(uint32_t p_crc, const unsigned char *p_buf, size_t p_len)
{
    static uint32_t s_table[256];
    static bool     s_ready = false;
    if (!s_ready) {
        for (uint32_t i = 0; i < 256; i++) {
            uint32_t c = i;
            for (int k = 0; k < 8; k++) c = (c & 1) ? 0xEDB88320u ^ (c >> 1) : c >> 1;
            s_table[i] = c;
        }
        s_ready = true;
    }
    p_crc = ~p_crc;
    for (size_t i = 0; i < p_len; i++) p_crc = s_table[(p_crc ^ p_buf[i]) & 0xFF] ^ (p_crc >> 8);
    return ~p_crc;
}

} // namespace

extern "C" {

JNIEXPORT jstring JNICALL
Java_com_lanvebex_enovaultclientjava_jnivault_ENVAccess_getEnv(JNIEnv *env, jclass, jstring name)
{
    UTFChars l_name(env, name);
    const char *l_value = l_name.get() ? getenv(l_name.get()) : NULL;
    return l_value ? env->NewStringUTF(l_value) : NULL;
}

// A random (version 4) UUID, written into the first 16 bytes of the caller's array.
JNIEXPORT void JNICALL
Java_com_lanvebex_enovaultclientjava_jnivault_OID_getOID(JNIEnv *env, jclass, jbyteArray oid)
{
    unsigned char l_uuid[16];
    int l_fd = open("/dev/urandom", O_RDONLY | O_CLOEXEC);
    ssize_t l_read = (0 <= l_fd) ? read(l_fd, l_uuid, sizeof l_uuid) : -1;
    if (0 <= l_fd) close(l_fd);
    if ((ssize_t) sizeof l_uuid != l_read) {
        env->ThrowNew(env->FindClass("java/lang/RuntimeException"), "OID.getOID: cannot read /dev/urandom");
        return;
    }
    l_uuid[6] = (l_uuid[6] & 0x0F) | 0x40;
    l_uuid[8] = (l_uuid[8] & 0x3F) | 0x80;
    jsize l_len = env->GetArrayLength(oid);
    env->SetByteArrayRegion(oid, 0, l_len < 16 ? l_len : 16, (const jbyte *) l_uuid);
}

JNIEXPORT jint JNICALL
Java_com_lanvebex_enovaultclientjava_jnivault_FILEServices_chmod(JNIEnv *env, jclass, jstring filename, jint mode)
{
    UTFChars l_name(env, filename);
    return (l_name.get() && 0 == chmod(l_name.get(), (mode_t) mode)) ? 0 : -1;
}

// The caller passes the parent of the target file, which is null for a file in the current directory.
JNIEXPORT jlong JNICALL
Java_com_lanvebex_enovaultclientjava_jnivault_FILEServices_getFreeDiskSpace(JNIEnv *env, jclass, jstring path)
{
    UTFChars l_path(env, path);
    struct statvfs l_fs;
    if (0 != statvfs(l_path.get() ? l_path.get() : ".", &l_fs)) return -1;
    return (jlong) (((unsigned long long) l_fs.f_bavail * l_fs.f_frsize) / 1024);
}

JNIEXPORT jint JNICALL
Java_com_lanvebex_enovaultclientjava_jnivault_FILEServices_utime(JNIEnv *env, jclass, jstring filename,
                                                                 jlong atime, jlong mtime)
{
    UTFChars l_name(env, filename);
    struct utimbuf l_times;
    l_times.actime  = (time_t) atime;
    l_times.modtime = (time_t) mtime;
    return (l_name.get() && 0 == utime(l_name.get(), &l_times)) ? 0 : -1;
}

JNIEXPORT jlong JNICALL
Java_com_lanvebex_enovaultclientjava_jnivault_FILEServices_getLastModifTime(JNIEnv *env, jclass, jstring fileName)
{
    struct stat l_st;
    return statFile(env, fileName, &l_st) ? (jlong) l_st.st_mtime : -1;
}

JNIEXPORT jlong JNICALL
Java_com_lanvebex_enovaultclientjava_jnivault_FILEServices_getLastAccessTime(JNIEnv *env, jclass, jstring fileName)
{
    struct stat l_st;
    return statFile(env, fileName, &l_st) ? (jlong) l_st.st_atime : -1;
}

JNIEXPORT jlong JNICALL
Java_com_lanvebex_enovaultclientjava_jnivault_FILEServices_getCKSum(JNIEnv *env, jclass, jstring name)
{
    UTFChars l_name(env, name);
    FILE *l_file = l_name.get() ? fopen(l_name.get(), "rb") : NULL;
    if (NULL == l_file) return -1;
    unsigned char l_buf[65536];
    uint32_t l_crc = 0;
    size_t l_n;
    while (0 < (l_n = fread(l_buf, 1, sizeof l_buf, l_file))) l_crc = crc32Update(l_crc, l_buf, l_n);
    bool l_failed = 0 != ferror(l_file);
    fclose(l_file);
    return l_failed ? -1 : (jlong) l_crc;
}

} // extern "C"
