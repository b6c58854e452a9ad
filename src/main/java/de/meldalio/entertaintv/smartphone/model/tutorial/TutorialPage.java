/*
 * Describes one step of an on-screen tutorial: the text, image, or custom view to show, which view
 * to highlight and with what shape, and which user groups it targets. Pages are built through
 * setters that each return this, so a page is set up in one chained expression, and nextPage links
 * pages into a sequence read through getNextPage. copy builds a fresh page through the same chain,
 * but customView, screenName and nextPage are left at their defaults, and the userGroups list,
 * listItems list and rectangleInset RectF are the same objects as in the source page, so changing
 * them in place affects both.
 */
package de.meldalio.entertaintv.smartphone.model.tutorial;

import android.graphics.RectF;
import android.view.View;

import java.util.List;

public class TutorialPage {

    private String id;
    private String screenName;
    private String message;
    private View customView;
    private int imageResId;
    private String contentDescription;
    /**
     * Starts at -1 rather than 0, so a page that never had setViewId called keeps -1 in its view
     * id.
     */
    private int viewId = -1;
    private Type type;
    private List<String> userGroups;
    private float radiusOverride;
    private RectF rectangleInset;
    private boolean handleAsFullWidth;
    private int iconRotation;
    /**
     * Forms a singly linked chain of pages; null ends the sequence.
     */
    private TutorialPage nextPage;
    private List<ListItem> listItems;

    /**
     * Highlight shapes and page kinds; the two LIST variants pair with listItems.
     */
    public enum Type {
        RECTANGLE, CIRCLE, IMAGE, LIST_CIRCLE, LIST_RECTANGLE
    }

    /**
     * One icon-name and title pair shown when a page holds a list; the fields are package-private,
     * so code in this package can also set them directly.
     */
    public static class ListItem {
        String iconName;
        String title;

        public String getIconName() {
            return iconName;
        }

        public String getTitle() {
            return title;
        }

        public void setIconName(String iconName) {
            this.iconName = iconName;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public TutorialPage copy() {
        // Each setter returns the new page, which lets the whole copy be built in one expression;
        // fields not named here keep their initial values, so viewId is set explicitly to carry
        // over whatever the source held, including -1.
        return new TutorialPage()
                .setId(id)
                .setContentDescription(contentDescription)
                .setViewId(viewId)
                .setImageResId(imageResId)
                .setMessage(message)
                .setType(type)
                .setUserGroups(userGroups)
                .setRadiusOverride(radiusOverride)
                .setRectangleInset(rectangleInset)
                .setHandleAsFullWidth(handleAsFullWidth)
                .setIconRotation(iconRotation)
                .setListItems(listItems);
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public View getCustomView() {
        return customView;
    }

    public int getIconRotation() {
        return iconRotation;
    }

    public String getId() {
        return id;
    }

    public int getImageResId() {
        return imageResId;
    }

    public List<ListItem> getListItems() {
        return listItems;
    }

    public String getMessage() {
        return message;
    }

    public TutorialPage getNextPage() {
        return nextPage;
    }

    public float getRadiusOverride() {
        return radiusOverride;
    }

    public RectF getRectangleInset() {
        return rectangleInset;
    }

    public String getScreenName() {
        return screenName;
    }

    public Type getType() {
        return type;
    }

    public List<String> getUserGroups() {
        return userGroups;
    }

    public int getViewId() {
        return viewId;
    }

    public TutorialPage setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
        return this;
    }

    public TutorialPage setCustomView(View customView) {
        this.customView = customView;
        return this;
    }

    public TutorialPage setHandleAsFullWidth(boolean handleAsFullWidth) {
        this.handleAsFullWidth = handleAsFullWidth;
        return this;
    }

    public TutorialPage setIconRotation(int iconRotation) {
        this.iconRotation = iconRotation;
        return this;
    }

    public TutorialPage setId(String id) {
        this.id = id;
        return this;
    }

    public TutorialPage setImageResId(int imageResId) {
        this.imageResId = imageResId;
        return this;
    }

    public TutorialPage setListItems(List<ListItem> listItems) {
        this.listItems = listItems;
        return this;
    }

    public TutorialPage setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Replaces the link only on this page; an existing chain after the old next page is dropped
     * from this page's view, not altered.
     */
    public TutorialPage setNextPage(TutorialPage nextPage) {
        this.nextPage = nextPage;
        return this;
    }

    public TutorialPage setRadiusOverride(float radiusOverride) {
        this.radiusOverride = radiusOverride;
        return this;
    }

    public TutorialPage setRectangleInset(RectF rectangleInset) {
        this.rectangleInset = rectangleInset;
        return this;
    }

    public TutorialPage setScreenName(String screenName) {
        this.screenName = screenName;
        return this;
    }

    public TutorialPage setType(Type type) {
        this.type = type;
        return this;
    }

    public TutorialPage setUserGroups(List<String> userGroups) {
        this.userGroups = userGroups;
        return this;
    }

    public TutorialPage setViewId(int viewId) {
        this.viewId = viewId;
        return this;
    }

    /**
     * Read-side name for the handleAsFullWidth flag, which defaults to false until
     * setHandleAsFullWidth is called.
     */
    public boolean shouldHandleAsFullWidth() {
        return handleAsFullWidth;
    }
}
