/*
 * Base for String-keyed HashMaps of lists; each subclass fixes the element type and sets its own
 * serialVersionUID.
 */
package de.meldalio.entertaintv.services.model.huawei.channel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

abstract class ChannelsDataStructure<T> extends HashMap<String, List<T>> implements Serializable {

    private static final long serialVersionUID = -6730341693233550086L;

}
