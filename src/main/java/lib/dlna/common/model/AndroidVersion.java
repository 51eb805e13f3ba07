/*
 * An enum with a single constant, UNKNOW, and nothing else.
 */
package lib.dlna.common.model;

public enum AndroidVersion {
    UNKNOW
}
