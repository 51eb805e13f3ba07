package com.selnelor.dlna.dmr;

/**
 * Declares no methods; DMRNative implements it and adds its native call itself.
 */
public interface DmrNativeApi {
}
