/*
 * Turns org.json trees into plain Java collections. Arrays become ArrayLists and objects become
 * HashMaps, with nested values converted by the two methods calling each other. JSONObject.NULL
 * becomes Java null, and other values pass through as opt returns them. Key order is not kept, and
 * nesting depth is limited by the call stack.
 */
package app.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonConverter {
  // auto-extract data from exotic object to convertable simple type.
  
  public static List<Object> toList(JSONArray jsonArray) {
    List<Object> list = new ArrayList(jsonArray.length());
    for (int idx = 0; idx < jsonArray.length(); idx++) {
      Object value = jsonArray.opt(idx);
      // Both Java null and the JSONObject.NULL sentinel are stored as null, so the sentinel never
      // reaches the result.
      if (value == null || JSONObject.NULL.equals(value)) {
        list.add(null);
      } else if (value instanceof JSONArray) {
        list.add(toList((JSONArray) value));
      } else if (value instanceof JSONObject) {
        list.add(toMap((JSONObject) value));
      } else {
        list.add(value);
      }
    }
    return list;
  }

  public static Map<String, Object> toMap(JSONObject jsonObject) {
    Map<String, Object> map = new HashMap();
    Iterator<String> keys = jsonObject.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      Object value = jsonObject.opt(key);
      // The key is still added with a null value, so a key with a JSON null stays visible through
      // containsKey.
      if (value == null || JSONObject.NULL.equals(value)) {
        map.put(key, null);
        continue;
      }
      if (value instanceof JSONObject) {
        map.put(key, toMap((JSONObject) value));
        continue;
      }
      if (value instanceof JSONArray) {
        map.put(key, toList((JSONArray) value));
        continue;
      }
      map.put(key, value);
    }
    return map;
  }
}
