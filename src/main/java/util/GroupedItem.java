package util;

/**
 * An item with the number of the group it belongs to (e.g. a teaser and its lane).
 */
public class GroupedItem<T> {
    private final int group;
    private final T item;

    public GroupedItem(int group, T item) {
        this.group = group;
        this.item = item;
    }

    public int getGroup() {
        return group;
    }

    public T getItem() {
        return item;
    }
}
