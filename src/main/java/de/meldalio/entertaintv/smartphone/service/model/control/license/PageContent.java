/*
 * Holds a page title and the ordered list of Data items that make up the page's displayed content.
 */
package de.meldalio.entertaintv.smartphone.service.model.control.license;

import java.io.Serializable;
import java.util.List;

public class PageContent implements Serializable {

    private List<Data> data;

    private String title;

    public List<Data> getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }
}
