/*
 * A checked exception, carrying only a message, for initialisation failures.
 */
package lib.dlna.common.exception;

public class DlnaInitException extends Exception {

    public DlnaInitException(String message) {
        super(message);
    }
}
