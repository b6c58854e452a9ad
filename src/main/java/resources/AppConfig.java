package resources;

/**
 * The app's build values that the code reads: its application id is the manifest's package.
 */
public final class AppConfig {
    public static final String applicationId = "de.meldalio.entertaintv.smartphone";

    private AppConfig() {
    }
}
