/*
 * Renders a multi-valued string map as one key=values line per entry, in the map's iteration
 * order.
 */
package app.core3;

import java.util.List;
import java.util.Map;

public class MapFormatter {

    public static String format(Map<String, List<String>> map) {
        StringBuilder base = new StringBuilder();
        // Null and empty maps both produce the text <empty>, with no trailing newline.
        if (map == null || map.isEmpty()) {
            base.append("<empty>");
        }
        else {
            for (Map.Entry<String, List<String>> e : map.entrySet()) {
                base.append(String.format("%s=%s\n", e.getKey(), e.getValue()));
            }
        }
        return base.toString();
    }

}
