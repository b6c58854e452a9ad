/*
 * Unchecked exception that SyncLoader raises when a loader returns a null or empty module list.
 */
package de.meldalio.entertaintv.smartphone.modules.modules.error;

public class NoModulesToRender extends RuntimeException {

    private static final long serialVersionUID = 852674660519450850L;

    public NoModulesToRender() {
        super("No modules returned");
    }

}
