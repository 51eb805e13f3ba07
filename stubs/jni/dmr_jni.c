/*
 * Stand-in for the DLNA vendor's native renderer library dmr_jni (libdmr_jni.so), which
 * com.selnelor.dlna.dmr.DMRNative loads. The vendor's device code can't be had; this
 * implements DMRNative's native plainly: no renderer runs, so it has no head to give.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_selnelor_dlna_dmr_DMRNative_HI_1DmrGetHead(JNIEnv *env, jobject self, jstring dlnaconfPath)
{
    return NULL;
}
