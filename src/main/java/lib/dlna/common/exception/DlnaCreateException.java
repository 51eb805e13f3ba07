/*
 * A checked exception, carrying only a message, for creation failures.
 */
package lib.dlna.common.exception;

public class DlnaCreateException extends Exception {

    public DlnaCreateException(String message) {
        super(message);
    }
}
