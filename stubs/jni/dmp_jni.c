/*
 * Stand-in for the DLNA vendor's native player library dmp_jni (libdmp_jni.so), which
 * com.selnelor.dlna.dmp.DMPNative loads. The vendor's device code can't be had; this
 * implements DMPNative's natives plainly: create succeeds, and as it runs no discovery
 * it knows no device, so the device list is empty and lookups by device find nothing.
 */
#include <jni.h>

JNIEXPORT jint JNICALL
Java_com_selnelor_dlna_dmp_DMPNative_DmpCreate(JNIEnv *env, jobject self, jstring dlnaconfPath)
{
    return 0;
}

JNIEXPORT jbyteArray JNICALL
Java_com_selnelor_dlna_dmp_DMPNative_DmpGetDeviceList2(JNIEnv *env, jobject self)
{
    return (*env)->NewByteArray(env, 0);
}

JNIEXPORT jstring JNICALL
Java_com_selnelor_dlna_dmp_DMPNative_HI_1DmpGetHead(JNIEnv *env, jobject self, jstring udn)
{
    return NULL;
}

JNIEXPORT jstring JNICALL
Java_com_selnelor_dlna_dmp_DMPNative_DmpObjectSearch2(JNIEnv *env, jobject self, jstring udn,
        jstring objectID, jshort startIndex, jshort reqCount, jchar searchType, jchar searchCriteria)
{
    return NULL;
}
