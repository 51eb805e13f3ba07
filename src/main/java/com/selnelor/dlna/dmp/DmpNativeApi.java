/*
 * Declares creating the DMP from a configuration path, listing devices, and searching objects.
 */
package com.selnelor.dlna.dmp;

public interface DmpNativeApi {

    int DmpCreate(String dlnaconfPath);

    byte[] DmpGetDeviceList2();

    String DmpObjectSearch2(String udn, String objectID, short StartIndex, short ReqCount, char SearchtYpe, char SearchCriteria);
}
