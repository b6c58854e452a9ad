/*
 * A generic entry of a batch reply that pairs a name with a payload of type T.
 */
package de.meldalio.entertaintv.services.model.huawei;

public class HuaweiBatchResponse<T> {
    private T msg;
    private String name;

    public T getMsg() {
        return msg;
    }

    public String getName() {
        return name;
    }
}
