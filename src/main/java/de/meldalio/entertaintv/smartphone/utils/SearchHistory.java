/*
 * Keeps a single, process-wide list of recent search terms, newest first, loaded from and saved to
 * Settings. Each change writes the whole list back, and the maximum length comes from control
 * metadata.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.text.TextUtils;

import app.core.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

public class SearchHistory {
    private static SearchHistory instance;

    private final int maxItems;
    private List<String> items;

    public static SearchHistory getInstance() {
        if (instance == null) {
            synchronized (SearchHistory.class) {
                instance = new SearchHistory();
            }
        }

        return instance;
    }

    private void persist() {
        Settings.setSearchHistory(this.items);
    }

    private SearchHistory() {
        // Read once at construction, so control metadata must be loaded before the first
        // getInstance call.
        this.maxItems = ServiceLocator.serviceRegistry.getControlMetadata().getSearchHistoryMaxItems();
        this.items = Settings.getSearchHistory();
    }

    public void addSearchTerm(String item) {
        if (TextUtils.isEmpty(item)) {
            return;
        }

        // Settings may yield null, so the list is created lazily here; getItems can still return
        // null before the first add.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }

        // return early if history saving is disabled
        if (this.maxItems == 0) {
            this.items.clear();
            persist();
            return;
        }

        // Removing first moves a repeated term to the front instead of duplicating it. Example
        // with maxItems 3: [b, c, d] plus c gives [c, b, d]; then a gives [a, c, b, d], overflow
        // 1, so d is dropped.
        this.items.remove(item);
        this.items.add(0, item);

        if (this.items.size() > this.maxItems) {
            int overflow = this.items.size() - this.maxItems;

            for (int i = 0; i < overflow; ++i) {
                this.items.remove(this.items.size() - 1);
            }
        }

        persist();
    }

    public void clear() {
        if (this.items != null) {
            this.items.clear();
            persist();
        }

    }

    public List<String> getItems() {
        return this.items;
    }

    public boolean isEmpty() {
        return AppUtils.isEmptyCollection(this.items);
    }

    public void removeSearchTerm(String item) {
        if (this.items != null && !TextUtils.isEmpty(item)) {
            this.items.remove(item);
            persist();
        }
    }
}
