/*
 * Wraps the list of named batch entries; every entry carries a payload of the same type T.
 */
package de.meldalio.entertaintv.services.model.huawei;

import java.util.List;

public class HuaweiBatchResponseList<T> {
    private List<HuaweiBatchResponse<T>> responseList;

    public List<HuaweiBatchResponse<T>> getResponseList() {
        return responseList;
    }
}
