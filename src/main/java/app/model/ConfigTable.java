package app.model;

import java.util.HashMap;

/**
 * The device settings fetched from the configuration server (TR-069 parameter names to their
 * values), as DeviceUtils.parseTr069Parameters reads them.
 */
public class ConfigTable extends HashMap<String, String> {
}
