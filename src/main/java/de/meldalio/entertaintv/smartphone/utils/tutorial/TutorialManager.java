/*
 * Loads tutorial page definitions from a bundled JSON asset, keyed by screen name, and turns them
 * into a queue of TutorialPage objects that are shown through TutorialOverlay. Loading for a
 * screen filters out pages that are already completed, already queued or restricted to other user
 * groups, then links the queue into a chain through each page's next page. Showing starts an
 * overlay with the first queued page. onPageCompleted records the page as done in the persisted
 * TutorialState, drops it from the queue, and then either shows the remaining head or reports that
 * the run is finished. The queue, the listener and the completion state are instance fields, so
 * load, show and completion calls must go to the same instance, such as the one getInstance
 * returns.
 */
package de.meldalio.entertaintv.smartphone.utils.tutorial;

import app.core.ServiceLocator;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import logging.Logger;

import de.meldalio.entertaintv.smartphone.components.tutorial.TutorialOverlay;
import de.meldalio.entertaintv.smartphone.model.tutorial.TutorialPage;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.Settings;

import app.resources.DrawableIds;
import app.resources.ViewIds;

import app.core3.IoUtils;
import app.core3.SessionApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TutorialManager
{
    /**
     * Callback for a tutorial run. The highlight event has an empty default, so implementers only
     * need to handle the shown, finished and page-completed events.
     */
    public interface TutorialCallback extends TutorialOverlay.OnViewHighlightedListener
    {
        @Override
        default void onViewHighlighted(View view, TutorialPage page)
        {
        }

        void onTutorialShowed(TutorialPage tutorialPage);

        void onTutorialFinished();

        void onTutorialPageCompleted(TutorialPage tutorialPage, View viewPartByTheMethod);
    }

    private static final String TAG = TutorialManager.class.getSimpleName();
    /**
     * Created lazily by getInstance.
     */
    private static TutorialManager instance;

    /**
     * Every page definition from the asset, keyed by screen name. It is filled by loadTutorials in
     * the constructor and is only read after that.
     */
    private Map<String, List<TutorialPage>> tutorialPages;
    /**
     * Completed page ids per screen, restored from Settings and saved again on each completion.
     */
    private TutorialState tutorialState;
    /**
     * Queue of pending page copies in display order. Each page carries its screen name, and
     * loadTutorial and enqueueTutorial keep the queue linked through next-page references.
     */
    private List<TutorialPage> currentTutorial;
    /**
     * Set by showLoadedTutorials and passed to overlays built later; when it is null, events are
     * not reported.
     */
    private TutorialCallback listener;

    /**
     * Appends to any list already stored for the screen name rather than replacing it, and skips
     * array entries that are not JSON objects.
     */
    private void addPages(String screenName, JsonArray pages)
    {
        List<TutorialPage> loadedTemporaryTutorial = tutorialPages.get(screenName);
        if (loadedTemporaryTutorial == null)
        {
            loadedTemporaryTutorial = new ArrayList<>();
        }

        for (JsonElement pageElement : pages)
        {
            if (pageElement.isJsonObject())
            {
                JsonObject pageObject = pageElement.getAsJsonObject();

                loadedTemporaryTutorial.add(createPage(pageObject));
            }
        }

        tutorialPages.put(screenName, loadedTemporaryTutorial);
    }

    /**
     * Maps one JSON page object to a TutorialPage. An absent key leaves its field at the default
     * chosen below. The screen name is not set here; it is set on the copy made in loadTutorial.
     */
    private TutorialPage createPage(JsonObject pageObject)
    {
        final Context context = SessionApplication.getAppContext();

        final String id = getString(pageObject, "id");
        final String typeName = getString(pageObject, "type");
        final String textKey = getString(pageObject, "textKey");
        final String viewIdName = getString(pageObject, "viewId");
        final String imageIdName = getString(pageObject, "imageId");
        String contentDescription = getString(pageObject, "contentDescription");
        final String contentDescriptionKey = getString(pageObject, "contentDescriptionKey");
        final String userGroups = getString(pageObject, "userGroups");
        final String radiusOverride = getString(pageObject, "radiusOverride");
        // An absent or non-primitive iconRotation yields Integer.MAX_VALUE.
        final int iconRotation = getInt(pageObject, "iconRotation", Integer.MAX_VALUE);
        final boolean rectangleFullWidth = getBoolean(pageObject, "handleAsFullWidth");
        final JsonObject rectangleInset = getObject(pageObject, "rectangleInset");

        // The type name is upper-cased before the enum lookup, so "circle" matches CIRCLE. An
        // unknown name is logged and the page stays IMAGE.
        TutorialPage.Type type = TutorialPage.Type.IMAGE;
        if (!TextUtils.isEmpty(typeName))
        {
            try
            {
                type = TutorialPage.Type.valueOf(typeName.toUpperCase());
            }
            catch (IllegalArgumentException e)
            {
                Logger.logException(e);
            }
        }

        String message = null;
        if (!TextUtils.isEmpty(textKey))
        {
            message = LocalizedText.getTextByKey(textKey);
        }

        // A localized description key, when present, overrides the literal contentDescription read
        // above.
        if (!TextUtils.isEmpty(contentDescriptionKey))
        {
            contentDescription = LocalizedText.getContentDescriptionByKey(contentDescriptionKey);
        }


        // -1 marks a page without a target view. A resource lookup that returns 0 is also mapped
        // to -1.
        int viewId = -1;
        if (!TextUtils.isEmpty(viewIdName))
        {
            viewId = AppUtils.getResourceId(context, viewIdName, "id");
            if (viewId == 0)
            {
                viewId = -1;
            }
        }

        // Unlike the view id, an unresolved image stays 0.
        int imageResId = 0;
        if (!TextUtils.isEmpty(imageIdName))
        {
            imageResId = AppUtils.getResourceId(context, imageIdName, "drawable");
        }

        // Groups are split on commas without trimming, so "a, b" gives "a" and " b". An absent key
        // gives an empty list, which loadTutorial treats as unrestricted.
        List<String> userGroupsList = new ArrayList<>();
        if (!TextUtils.isEmpty(userGroups))
        {
            String[] split = userGroups.split(",");
            userGroupsList.addAll(Arrays.asList(split));
        }

        // An absent or unresolvable radiusOverride yields 0 through getDimension.
        float radiusOverrideFloat = getDimension(context, radiusOverride);
        RectF rectF = null;
        // Each inset side is parsed the same way as the radius, so a missing side becomes 0.
        if (rectangleInset != null)
        {
            final String left = getString(rectangleInset, "left");
            final String top = getString(rectangleInset, "top");
            final String right = getString(rectangleInset, "right");
            final String bottom = getString(rectangleInset, "bottom");

            rectF = new RectF(getDimension(context, left),
                    getDimension(context, top),
                    getDimension(context, right),
                    getDimension(context, bottom));
        }

        // Only the two list types read the items array; every other type keeps null items.
        List<TutorialPage.ListItem> items = null;
        if (type == TutorialPage.Type.LIST_CIRCLE || type == TutorialPage.Type.LIST_RECTANGLE)
        {
            items = getListItems(pageObject);
        }

        return new TutorialPage()
                .setId(id)
                .setType(type)
                .setMessage(message)
                .setViewId(viewId)
                .setImageResId(imageResId)
                .setContentDescription(contentDescription)
                .setUserGroups(userGroupsList)
                .setRadiusOverride(radiusOverrideFloat)
                .setRectangleInset(rectF)
                .setHandleAsFullWidth(rectangleFullWidth)
                .setIconRotation(iconRotation)
                .setListItems(items);
    }

    /**
     * Returns false unless the key holds a primitive that reads as true.
     */
    private boolean getBoolean(JsonObject json, String key)
    {
        return json.has(key) && json.get(key).isJsonPrimitive() && json.get(key).getAsBoolean();
    }

    /**
     * Converts a value ending in "dp" to pixels and accepts a comma as the decimal separator, so
     * "1,5dp" becomes 1.5 dp and is then converted through dpToPx. Null or empty input, or a value
     * that resolves to nothing, gives 0.
     */
    private float getDimension(Context context, String value)
    {
        float result = 0;
        if (!TextUtils.isEmpty(value))
        {
            if (value.endsWith("dp"))
            {
                try
                {
                    result = Float.parseFloat(value.replace("dp", "").replace(",", "."));
                    result = AppUtils.dpToPx(result);
                }
                catch (Exception ignored)
                {
                    result = 0;
                }

            }

            // Fall back to a dimension resource with that name
            if (result == 0)
            {
                // Reached for strings without "dp", and also when a dp value failed to parse or
                // parsed to 0; in those cases the whole string is looked up as a dimen resource
                // name.
                int id = AppUtils.getResourceId(context, value, "dimen");
                if (id != 0)
                {
                    result = context.getResources().getDimension(id);
                }
            }
        }

        return result;
    }

    /**
     * Creates the manager on the first call, which reads the asset and the saved state; later
     * calls return the same object.
     */
    public static TutorialManager getInstance()
    {
        if (instance == null)
        {
            instance = new TutorialManager();
        }

        return instance;
    }

    /**
     * Falls back to defaultValue when the key is absent or does not hold a primitive.
     */
    private int getInt(JsonObject json, String key, int defaultValue)
    {
        return json.has(key) && json.get(key).isJsonPrimitive() ? json.get(key).getAsInt() : defaultValue;
    }

    /**
     * Returns null when the item has no textKey or its localized text is empty, so getListItems
     * drops that item. iconName may be null.
     */
    private TutorialPage.ListItem getListItem(JsonObject json)
    {
        final String textKey = getString(json, "textKey");
        final String iconName = getString(json, "iconName");

        String listText = null;
        if (TextUtils.isEmpty(textKey) || TextUtils.isEmpty((listText = LocalizedText.getTextByKey(textKey))))
        {
            return null;
        }

        TutorialPage.ListItem listItem = new TutorialPage.ListItem();
        listItem.setTitle(listText);
        listItem.setIconName(iconName);

        return listItem;
    }

    /**
     * Returns null, not an empty list, when "items" is absent or empty. Otherwise it returns a
     * list that can still be empty if no entry yields an item.
     */
    private List<TutorialPage.ListItem> getListItems(JsonObject pageObject)
    {
        List<TutorialPage.ListItem> items = null;
        final String listItemKey = "items";

        if (pageObject.has(listItemKey))
        {
            JsonArray listItemObjects = pageObject.get(listItemKey).getAsJsonArray();
            if (listItemObjects != null && listItemObjects.size() > 0)
            {
                items = new ArrayList<>();

                for (JsonElement jsonElement : listItemObjects)
                {
                    if (jsonElement.isJsonObject())
                    {
                        TutorialPage.ListItem listItem = getListItem(jsonElement.getAsJsonObject());
                        if (listItem != null)
                        {
                            items.add(listItem);
                        }
                    }
                }
            }
        }

        return items;
    }

    private JsonObject getObject(JsonObject json, String key)
    {
        return json.has(key) && json.get(key).isJsonObject() ? json.get(key).getAsJsonObject() : null;
    }

    /**
     * Returns null for an absent key.
     */
    private String getString(JsonObject json, String key)
    {
        return json.has(key) ? json.get(key).getAsString() : null;
    }

    /**
     * Matches on both screen name and id, because completion and queueing are tracked per screen,
     * as in TutorialState.
     */
    private boolean isEnqueued(String screenName, String pageId)
    {
        for (TutorialPage tutorialPage : currentTutorial)
        {
            if (screenName.equals(tutorialPage.getScreenName()) && pageId.equals(tutorialPage.getId()))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Reads the asset "tutorials.json", whose top-level keys are screen names that map to arrays
     * of pages. An IOException is logged and leaves the map empty, so every later load finds no
     * pages.
     */
    private void loadTutorials()
    {
        tutorialPages = new HashMap<>();

        try
        {
            Context context = SessionApplication.getAppContext();
            final String jsonString;
            try (InputStream inputStream = context.getAssets().open("tutorials.json"))
            {
                jsonString = IoUtils.readString(inputStream);
            }
            JsonObject json = new Gson().fromJson(jsonString, JsonObject.class);
            Set<String> keys = json.keySet();

            for (String key : keys)
            {
                JsonArray pages = json.get(key).getAsJsonArray();
                addPages(key, pages);
            }
        }
        catch (IOException e)
        {
            Logger.logException(e);
        }
    }

    /**
     * Removes the last queued page that matches both screen name and id. Next links from other
     * pages to it are not changed here.
     */
    private void removePage(String screenName, String pageId)
    {
        TutorialPage toRemove = null;
        for (TutorialPage tutorialPage : currentTutorial)
        {
            if (screenName.equals(tutorialPage.getScreenName()) && pageId.equals(tutorialPage.getId()))
            {
                toRemove = tutorialPage;
            }
        }

        if (toRemove != null)
        {
            currentTutorial.remove(toRemove);
        }
    }

    /**
     * Page definitions must be loaded before any loadTutorial call. Saved progress comes from
     * Settings, or a fresh state is used when none is stored.
     */
    public TutorialManager()
    {
        loadTutorials();

        tutorialState = Settings.getTutorialState();
        if (tutorialState == null)
        {
            tutorialState = new TutorialState();
        }

        currentTutorial = new ArrayList<>();
    }

    /**
     * Empties the queue only; the completion state and the listener are kept.
     */
    public void clearLoadedTutorials()
    {
        currentTutorial.clear();
    }

    /**
     * Builds a fixed chain from back to front, so the toolbar rectangle page shows first and the
     * image page shows last. It uses no listener and touches neither the queue nor the completion
     * state.
     */
    public void displayTestTutorial(Activity activity)
    {
        TutorialPage page = new TutorialPage()
                .setType(TutorialPage.Type.IMAGE)
                .setMessage("This is a beginning of a beautiful friendship")
                .setImageResId(DrawableIds.ic_swipe_horizontal);

        page = new TutorialPage()
                .setType(TutorialPage.Type.CIRCLE)
                .setMessage("Top right test")
                .setContentDescription("Serie")
                .setNextPage(page);

        page = new TutorialPage()
                .setType(TutorialPage.Type.CIRCLE)
                .setMessage("Top left test")
                .setContentDescription("TV")
                .setNextPage(page);

        page = new TutorialPage()
                .setType(TutorialPage.Type.RECTANGLE)
                .setMessage("Bottom full width test")
                .setViewId(ViewIds.tabBottomNavigation)
                .setNextPage(page);

        page = new TutorialPage()
                .setType(TutorialPage.Type.CIRCLE)
                .setMessage("Bottom right side test")
                .setContentDescription("menu3")
                .setNextPage(page);

        page = new TutorialPage()
                .setType(TutorialPage.Type.CIRCLE)
                .setMessage("Bottom left side test")
                .setContentDescription("menu0")
                .setNextPage(page);

        page = new TutorialPage()
                .setType(TutorialPage.Type.RECTANGLE)
                .setMessage("Top full width test")
                .setViewId(ViewIds.toolbarTab)
                .setNextPage(page);

        TutorialOverlay.Builder builder = new TutorialOverlay.Builder(activity);
        builder.showPage(page);
    }

    /**
     * Skips pages that are already completed or already queued. When pages are queued, the new
     * page is only linked after the last one; when the queue is empty, it is shown at once in a
     * new overlay.
     */
    public void enqueueTutorial(Activity activity, TutorialPage page)
    {
        if (!tutorialState.isCompleted(page.getScreenName(), page.getId()) && !isEnqueued(page.getScreenName(), page.getId()))
        {
            Logger.log(TAG, "Enqueued " + page.getScreenName() + " - " + page.getId());

            if (!AppUtils.isEmptyCollection(currentTutorial))
            {
                currentTutorial.get(currentTutorial.size() - 1).setNextPage(page);
            }
            else
            {
                TutorialOverlay.Builder builder = new TutorialOverlay.Builder(activity)
                        .onViewHighlightedListener(listener)
                ;

                builder.showPage(page);
            }

            currentTutorial.add(page);
        }
    }

    /**
     * True while any page is queued.
     */
    public boolean hasLoadedTutorials()
    {
        return !AppUtils.isEmptyCollection(currentTutorial);
    }

    /**
     * Loads only the screen's own pages, with no campaign list.
     */
    public void loadTutorial(String screenName)
    {
        loadTutorial(null, screenName);
    }

    /**
     * Persists completion first, then removes the page from the queue, so the checks below see
     * only pages that are still pending.
     */
    public void onPageCompleted(Activity activity, TutorialPage page, View view)
    {
        Logger.log(TAG, "Completed " + page.getScreenName() + " - " + page.getId());

        tutorialState.pageCompleted(page.getScreenName(), page.getId());
        removePage(page.getScreenName(), page.getId());

        if (listener != null)
        {
            listener.onTutorialPageCompleted(page, view);
            // This method does not itself show a linked next page; it only reports that page to
            // the listener.
            if (page.getNextPage() != null)
            {
                listener.onTutorialShowed(page.getNextPage());
            }
        }

        // When there is no next link but pages are still queued, the queue head is shown in a new
        // overlay. Otherwise the run is reported finished only once the queue is empty.
        if (page.getNextPage() == null && !currentTutorial.isEmpty())
        {
            TutorialOverlay.Builder builder = new TutorialOverlay.Builder(activity)
                    .onViewHighlightedListener(listener)
            ;

            TutorialPage shownPage = currentTutorial.get(0);
            builder.showPage(shownPage);

            if (listener != null)
            {
                listener.onTutorialShowed(shownPage);
            }
        }
        else
        {
            if (currentTutorial.isEmpty() && listener != null)
            {
                listener.onTutorialFinished();
            }
        }

    }

    /**
     * The listener is stored only when there is something to show and is cleared otherwise, so
     * later completions report to the listener of the last run that actually started.
     */
    public void showLoadedTutorials(Activity activity, TutorialCallback listener)
    {
        if (!AppUtils.isEmptyCollection(currentTutorial))
        {
            this.listener = listener;
            TutorialPage first = currentTutorial.get(0);

            TutorialOverlay.Builder builder = new TutorialOverlay.Builder(activity)
                    .onViewHighlightedListener(this.listener)
            ;

            builder.showPage(first);

            if (this.listener != null)
            {
                this.listener.onTutorialShowed(first);
            }
        }
        else
        {
            this.listener = null;
        }
    }

    /**
     * Loads the screen's pages into the queue and then shows its head. Pages queued by earlier
     * loads stay ahead of the new ones.
     */
    public void showTutorial(Activity activity, String screenName, TutorialCallback listener)
    {
        loadTutorial(screenName);
        showLoadedTutorials(activity, listener);
    }

    /**
     * Requires a logged-in user and otherwise returns without changes. Campaign pages go before
     * the screen's own pages, and each selected page is queued tagged with its source screen name,
     * so completion and duplicate checks use that name. Example: with queue [A] and pending
     * campaign page C and screen page S, the result is A→C→S, with S's next link cleared.
     */
    public void loadTutorial(String onlyScreenNameCampaign, String screenName)
    {
        boolean loggedIn = ServiceLocator.authManager.isLoggedIn();
        if (!loggedIn)
        {
            return;
        }

        List<TutorialPage> temporaryTutorial = new ArrayList<>();

        List<TutorialPage> loadedTemporaryTutorial = tutorialPages.get(onlyScreenNameCampaign);
        List<TutorialPage> loadedPersistentTutorial = tutorialPages.get(screenName);
        if (!AppUtils.isEmptyCollection(loadedTemporaryTutorial))
        {
            temporaryTutorial.addAll(loadedTemporaryTutorial);
        }

        if (!AppUtils.isEmptyCollection(loadedPersistentTutorial))
        {
            temporaryTutorial.addAll(loadedPersistentTutorial);
        }

        String userGroup = ServiceLocator.serviceRegistry.getUserGroup();
        if (!AppUtils.isEmptyCollection(temporaryTutorial))
        {
            for (TutorialPage tutorialPage : temporaryTutorial)
            {
                String pageScreenName;
                // Membership in the campaign list decides which screen name the page is tracked
                // under.
                if (!AppUtils.isEmptyCollection(loadedTemporaryTutorial) && loadedTemporaryTutorial.contains(tutorialPage))
                {
                    pageScreenName = onlyScreenNameCampaign;
                }
                else
                {
                    pageScreenName = screenName;
                }

                // Completed or already queued pages are skipped, so loading the same screen twice
                // does not duplicate pages.
                if (tutorialState.isCompleted(pageScreenName, tutorialPage.getId()) || isEnqueued(pageScreenName, tutorialPage.getId()))
                {
                    continue;
                }

                // Pages restricted to user groups are only shown to members of those groups
                List<String> pageUserGroups = tutorialPage.getUserGroups();
                if (!AppUtils.isEmptyCollection(pageUserGroups))
                {
                    // A page restricted to groups is also skipped when the user has no group.
                    if (userGroup == null || !pageUserGroups.contains(userGroup))
                    {
                        continue;
                    }
                }

                // The screen name, and later the next links, are set on the result of copy()
                // rather than on the entry from tutorialPages.
                TutorialPage copy = tutorialPage.copy();
                copy.setScreenName(pageScreenName);
                currentTutorial.add(copy);

                Logger.log(TAG, "Loaded " + tutorialPage.getId());
            }
        }


        // Relinks the whole queue, including pages queued earlier, so each page points to its
        // successor and the last page points to null.
        if (!AppUtils.isEmptyCollection(currentTutorial))
        {
            for (int i = 0, length = currentTutorial.size(); i < length; i++)
            {
                TutorialPage currentPage = currentTutorial.get(i);
                if (i + 1 < length)
                {
                    currentPage.setNextPage(currentTutorial.get(i + 1));
                }
                else
                {
                    currentPage.setNextPage(null);
                }
            }
        }

    }
}
