package com.selnelor.dlna.dmr;

import lib.dlna.common.model.AndroidVersion;

public class DMRNative implements DmrNativeApi {

    private static DMRNative instance;

    static {
        // Touches the version enum so it is initialised before the native library loads.
        AndroidVersion android_version = AndroidVersion.UNKNOW;
        System.loadLibrary("dmr_jni");
    }

    private DMRNative() {
    }

    /**
     * The first call creates the instance. The static block has already loaded the library by
     * then.
     */
    public static DMRNative getInstance() {
        if (instance == null) {
            instance = new DMRNative();
        }
        return instance;
    }

    public native String HI_DmrGetHead(String dlnaconfPath);
}
