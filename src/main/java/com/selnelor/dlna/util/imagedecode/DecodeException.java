/*
 * A checked exception that carries only a message about decoding.
 */
package com.selnelor.dlna.util.imagedecode;

public class DecodeException extends Exception {

    public DecodeException(String message) {
        super(message);
    }
}
