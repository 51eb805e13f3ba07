/*
 * Wraps a native bridge to create the player engine from a context-derived config path, to search
 * objects and to fetch the device list, turning three create status codes into distinct checked
 * exceptions.
 */
package com.selnelor.dlna.dmp;

import android.content.Context;

import lib.dlna.common.exception.DlnaCreateException;
import lib.dlna.common.exception.DlnaInitException;
import lib.dlna.common.exception.DlnaModuleException;
import lib.dlna.common.util.DlnaConfig;

import java.io.Serializable;

public class DmpController implements Serializable {

    private DmpNativeApi bridge;

    public DmpController(DmpNativeApi bridge) {
        this.bridge = bridge;
    }
    public String search(String objectID, String searchCriteria, short startIndex, short count, char codebook, char returnmode) {
        return this.bridge.DmpObjectSearch2(objectID, searchCriteria, startIndex, count, codebook, returnmode);
    }

    public void create(Context context) throws DlnaCreateException, DlnaModuleException, DlnaInitException {
        String dlnaConfPath = DlnaConfig.getConfPath(context);
        // Status 7 throws DlnaCreateException, 9 throws DlnaInitException and 10 throws
        // DlnaModuleException; any other value, including 0, returns normally with no signal to
        // the caller.
        int ret = bridge.DmpCreate(dlnaConfPath);
        if (ret == 7) {
            throw new DlnaCreateException("DmcCreate");
        }

        if (ret == 9) {
            throw new DlnaInitException("DmcCreate");
        }
        if (ret == 10) {
            throw new DlnaModuleException("dmc");
        }
    }
    public byte[] getDeviceList() {
        return bridge.DmpGetDeviceList2();
    }
}
