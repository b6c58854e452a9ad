/*
 * Unchecked exception with no message or cause, so callers need not declare it.
 */
package tv.accedo.vdk.downloadmanager.utils;

public class OutOfStorageException extends RuntimeException {

    public OutOfStorageException() {
    }
}
