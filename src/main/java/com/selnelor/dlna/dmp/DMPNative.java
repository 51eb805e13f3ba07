/*
 * Exposes one process-wide instance whose native methods live in the "dmp_jni" library, which is
 * loaded while the class initialises, so it is present before any call made through getInstance.
 */
package com.selnelor.dlna.dmp;

public class DMPNative implements DmpNativeApi {

    private static DMPNative instance = new DMPNative();

    static {
        System.loadLibrary("dmp_jni");
    }

    public static DMPNative getInstance() {
        return instance;
    }

    @Override
    public native int DmpCreate(String dlnaconfPath);

    @Override
    public native byte[] DmpGetDeviceList2();

    public native String HI_DmpGetHead(String udn);

    @Override
    public native String DmpObjectSearch2(String udn, String objectID, short StartIndex, short ReqCount, char SearchtYpe, char SearchCriteria);
}
