package de.meldalio.entertaintv.services.model.vodas;

import P3.c_2;
import jsonpath.Paths;

import android.text.TextUtils;

import de.meldalio.entertaintv.services.model.Sort;

public class VodasSort implements Sort {

    @c_2("caption")
    private String caption;
    @c_2("by")
    private String sortBy;
    @c_2("href")
    private String href;
    @Paths.Path("reset/href")
    private String resetHref;

    @Override
    public String getCaption() {
        return caption;
    }

    public String getHref() {
        return href;
    }

    public String getResetHref() {
        return resetHref;
    }

    public String getSortBy() {
        return sortBy;
    }

    /**
     * Selected exactly when a reset link is present. A null or empty reset href means this sort is
     * not active.
     */
    @Override
    public boolean isSelected() {
        return !TextUtils.isEmpty(resetHref);
    }
}
