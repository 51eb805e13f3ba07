/*
 * A checked exception, carrying only a message, for module failures.
 */
package lib.dlna.common.exception;

public class DlnaModuleException extends Exception {

    public DlnaModuleException(String message) {
        super(message);
    }
}
