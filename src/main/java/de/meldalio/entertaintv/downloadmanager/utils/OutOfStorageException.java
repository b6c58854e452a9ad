/*
 * An unchecked exception that adds nothing but a fixed serialization id.
 */
package de.meldalio.entertaintv.downloadmanager.utils;

public class OutOfStorageException extends RuntimeException
{
    private static final long serialVersionUID = 4593850527895916424L;
}
