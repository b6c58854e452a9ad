/*
 * Builds a "more" page with two sections of tappable menu buttons, one from the my-content menu
 * and one from the general menu, placed at absolute pixel positions. onCreate reads both menus and
 * caches dimensions, and onCreateView inflates the page and calls layoutMenus. layoutMenus drops
 * recording entries the session can't use, splits each item list into rows, works out the vertical
 * offsets of both sections and hands each section to layoutSection. layoutSection measures titles
 * to size the buttons in each row, then adds them with addMenuItemButton; a click opens the item's
 * screen href through NavigationHelper. The cached dimension fields are shared by all layout
 * methods and must be loaded before onCreateView.
 */
package app.details;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.core.ServiceLocator;
import app.core3.SessionApplication;
import app.modules.ModuleFactory;
import app.resources.DimenResources;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.resources.MenuIds;

import cast.CastUtils;

import de.meldalio.entertaintv.services.model.NavigationAction;
import de.meldalio.entertaintv.services.model.vodas.menu.VodasMenu;
import de.meldalio.entertaintv.services.model.vodas.menu.VodasMenuItem;
import de.meldalio.entertaintv.smartphone.activities.BaseCastActivity;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.DeviceFlags;
import de.meldalio.entertaintv.smartphone.utils.NavigationHelper;
import de.meldalio.entertaintv.smartphone.utils.WindowInsetsHolder;

import hu.sydator.commons.widgets.modular.SingleModuleView;

import java.util.ArrayList;
import java.util.List;

public class MoreMenuFragment extends Fragment {

    /**
     * Lower bound, 48dp in pixels, that computeOffsets tries to keep both section tops at or
     * beyond when space allows.
     */
    private static final float MIN_ITEM_SIZE = AppUtils.dpToPx(48);
    private VodasMenuItem myContentMoreMenu;
    private VodasMenuItem generalMoreMenu;
    private FrameLayout myContentLayout;
    private FrameLayout generalLayout;
    private float horizontalPadding;
    private float verticalPadding;
    private int itemWidth;
    private int itemHeight;
    /**
     * Width of a full row at normal padding, and the narrowest width any section frame is given.
     */
    private float totalWidth;
    private float screenWidth;
    private float titleHeight;
    /**
     * Smallest horizontal gap, 2dp, allowed when a row's padding is squeezed to fit the screen.
     */
    private float minGap;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragment_more_page, container, false);

        Toolbar toolbar = rootView.findViewById(ViewIds.toolbar);
        toolbar.inflateMenu(MenuIds.cast);
        AppUtils.applyStatusBarPadding(toolbar);

        // The host activity must be a BaseCastActivity, or this cast throws ClassCastException.
        CastUtils.addCastMenuItemForActivity(
                SessionApplication.getAppContext(),
                toolbar.getMenu(),
                ViewIds.menuCast,
                (BaseCastActivity) getActivity());

        View statusBarIndicator = rootView.findViewById(ViewIds.viewStatusBarBackground);
        // Sizes the status bar backdrop view to the top window inset.
        AppUtils.setViewHeight(statusBarIndicator, WindowInsetsHolder.getInstance().getTopInset());

        myContentLayout = rootView.findViewById(ViewIds.layoutMyContent);
        generalLayout = rootView.findViewById(ViewIds.layoutGeneral);
        TextView myContentLabel = rootView.findViewById(ViewIds.textViewMyContent);
        TextView generalMenuLabel = rootView.findViewById(ViewIds.textViewGeneral);

        // A missing menu leaves its label empty; layoutMenus then gives that section zero rows,
        // and layoutSection hides it.
        myContentLabel.setText(myContentMoreMenu == null ? "" : myContentMoreMenu.getTitle());
        generalMenuLabel.setText(generalMoreMenu == null ? "" : generalMoreMenu.getTitle());

        // Must run after both FrameLayouts are found, since layoutSection positions and fills
        // them.
        layoutMenus();

        ModuleFactory moduleFactory = new ModuleFactory();
        SingleModuleView footerModuleView = rootView.findViewById(ViewIds.moduleFooter);
        footerModuleView.setModule(moduleFactory);

        return rootView;
    }

    private void addMenuItemButton(
            VodasMenuItem menuItem,
            FrameLayout subView,
            float x,
            float y,
            int width,
            int height) {
        // Inflated without attaching so that addView below can give the explicit width and height;
        // the button is then placed absolutely with setX and setY inside the FrameLayout.
        View menuActionButton = LayoutInflater.from(getContext()).inflate(LayoutIds.menu_action_button, subView, false);
        TextView labelTextView = menuActionButton.findViewById(ViewIds.textView);
        ImageView imageView = menuActionButton.findViewById(ViewIds.imageView);

        labelTextView.setText(menuItem.getTitle());

        // Only the first icon drawable is used; with none, the image view keeps whatever the
        // layout gives it.
        List<Drawable> iconDrawables = AppUtils.getIconDrawables(menuItem.getScreenHref(), false);
        if (!AppUtils.isEmptyCollection(iconDrawables)) {
            imageView.setImageDrawable(iconDrawables.get(0));
        }

        subView.addView(menuActionButton, width, height);
        menuActionButton.setX(x);
        menuActionButton.setY(y);

        menuActionButton.setOnClickListener(v -> onItemClicked(menuItem, v));
    }

    /**
     * Estimates a row's width the way layoutSection does: every item gets the largest of itemWidth
     * and all measured titles, with horizontalPadding between items. If that exceeds the screen,
     * the padding shrinks to fit but not below minGap, so the result exceeds the screen only when
     * the items can't fit even with minGap gaps. Example: 3 items at 120px with 20px padding give
     * 400px; on a 380px screen the padding becomes 10px and the width is exactly 380.
     */
    private float rowWidth(List<VodasMenuItem> menuItems) {
        int count = menuItems.size();
        float maxWidth = itemWidth;
        TextPaint textPaint = createTextPaint();

        for (VodasMenuItem menuItem : menuItems) {
            float textWidth = textPaint.measureText(menuItem.getTitle());
            float widthToUse = Math.max(maxWidth, textWidth);

            if (widthToUse > maxWidth) {
                maxWidth = widthToUse;
            }
        }

        float maxWidthForRow = maxWidth * count + horizontalPadding * (count - 1);

        if (maxWidthForRow > screenWidth) {
            float maxPadding = (screenWidth - (maxWidth * count)) / (count - 1);
            float padding = Math.max(minGap, maxPadding);
            maxWidthForRow = maxWidth * count + (count - 1) * padding;
        }

        return maxWidthForRow;
    }

    /**
     * Drops the mobile recordings entry when hasNpvr is false and the STB recordings entry when
     * canManageStbRecording is false. Matches are collected first and removed afterwards, so the
     * list isn't changed while it is being iterated. Null or empty input is left as it is.
     */
    private void removeRecordingsItems(List<VodasMenuItem> subItems) {
        if (AppUtils.isEmptyCollection(subItems)) {
            return;
        }

        List<VodasMenuItem> toRemove = new ArrayList<>();
        for (VodasMenuItem item : subItems) {
            String screenHref = item.getScreenHref();
            if ((NavigationAction.MOBILE_RECORDINGS.getActionName().equals(screenHref) && !ServiceLocator.sessionManager.hasNpvr()) ||
                    (NavigationAction.STB_RECORDINGS.getActionName().equals(screenHref) && !ServiceLocator.sessionManager.canManageStbRecording())) {
                toRemove.add(item);
            }
        }
        subItems.removeAll(toRemove);
    }

    /**
     * Fills rows up to columnsPerRow items; a full row that rowWidth finds wider than the display
     * gives up its last item, which starts the next row. A short last row is then topped up from
     * the end of a full previous row until it has minItemsPerRow items. Example on a phone (3 and
     * 2): items a to d give [a,b,c],[d], then c moves over to give [a,b],[c,d]. Null or empty
     * input yields no rows.
     */
    private List<List<VodasMenuItem>> splitIntoRows(List<VodasMenuItem> subItems) {
        List<List<VodasMenuItem>> rows = new ArrayList<>();
        if (AppUtils.isEmptyCollection(subItems)) {
            return rows;
        }

        float displayWidth = getResources().getDisplayMetrics().widthPixels;

        int itemsPerRow = columnsPerRow();
        int atLeastItemCount = minItemsPerRow();
        List<VodasMenuItem> row = new ArrayList<>();
        for (VodasMenuItem subItem : subItems) {
            row.add(subItem);

            if (row.size() == itemsPerRow) {
                float maxWidthForRow = rowWidth(row);
                if (maxWidthForRow > displayWidth) {
                    VodasMenuItem last = row.remove(itemsPerRow - 1);
                    rows.add(row);
                    row = new ArrayList<>();
                    row.add(last);
                } else {
                    rows.add(row);
                    row = new ArrayList<>();
                }
            }
        }

        if (!row.isEmpty()) {
            int rowItemCount = row.size();
            List<VodasMenuItem> previousRow = rows.size() > 0 ? rows.get(rows.size() - 1) : null;
            // A previous row that already gave up an item to the width check holds fewer than
            // itemsPerRow items, so nothing is borrowed from it.
            if (rowItemCount < atLeastItemCount && previousRow != null && previousRow.size() == itemsPerRow) {
                while (rowItemCount < atLeastItemCount) {
                    VodasMenuItem subItem = previousRow.get(previousRow.size() - 1);
                    // Inserting at index 0 keeps the original item order across the two rows.
                    row.add(0, subItem);
                    previousRow.remove(subItem);
                    rowItemCount++;
                }
            }

            rows.add(row);
        }
        return rows;
    }

    private int columnsPerRow() {
        return AppUtils.isTablet() ? 5 : 3;
    }

    private int minItemsPerRow() {
        return AppUtils.isTablet() ? 3 : 2;
    }

    /**
     * Works on copies of the sub-item lists, so the filtering never changes the menu models. A
     * section's height is its title plus its rows and the gaps between them: 2 rows of 80px with a
     * 16px gap and a 40px title give 216px, and no rows give 0.
     */
    private void layoutMenus() {
        List<VodasMenuItem> subItems1 = myContentMoreMenu != null ? new ArrayList<>(myContentMoreMenu.getSubItems()) : null;
        List<VodasMenuItem> subItems2 = generalMoreMenu != null ? new ArrayList<>(generalMoreMenu.getSubItems()) : null;

        removeRecordingsItems(subItems1);
        removeRecordingsItems(subItems2);

        List<List<VodasMenuItem>> rows1 = splitIntoRows(subItems1);
        List<List<VodasMenuItem>> rows2 = splitIntoRows(subItems2);

        int rowCount1 = rows1.size();
        float height1 = rowCount1 == 0 ? 0 : titleHeight + rowCount1 * itemHeight + (rowCount1 - 1) * verticalPadding;

        int rowCount2 = rows2.size();
        float height2 = rowCount2 == 0 ? 0 : titleHeight + rowCount2 * itemHeight + (rowCount2 - 1) * verticalPadding;

        float statusBarHeight = WindowInsetsHolder.getInstance().getTopInset();
        float bottomNavigationHeight = getResources().getDimension(DimenResources.menu_footer_height);

        float wholeLayoutHeight = statusBarHeight + height1 + height2 + bottomNavigationHeight;
        boolean dividerIsLess = AppUtils.isTablet();
        float blankSpace = getResources().getDisplayMetrics().heightPixels - getResources().getDimension(DimenResources.bottom_navigation_height) - statusBarHeight;

        // Tablets split the leftover vertical space into 7 equal parts, placing 2 above the first
        // section and 2 more between the sections; phones use 4 parts, with 1 above the first and
        // 1 between. dividerSize turns negative when the content is taller than blankSpace.
        float dividerSize = (blankSpace - wholeLayoutHeight) / (dividerIsLess ? 7 : 4);

        float y1 = statusBarHeight + dividerSize * (dividerIsLess ? 2 : 1);
        float y2 = statusBarHeight + dividerSize * (dividerIsLess ? 4 : 2) + height1;

        Pair<Float, Float> yPositions = computeOffsets(blankSpace, wholeLayoutHeight, y1, y2);

        layoutSection(rows1, myContentLayout, yPositions.first, height1);
        layoutSection(rows2, generalLayout, yPositions.second, height2);
    }

    /**
     * Sizes the section frame to its widest row, never narrower than totalWidth, then places
     * buttons row by row, starting below the title. Rows shorter than columnsPerRow are centred
     * and full rows start at the left edge. An empty row list hides the frame, and the loops below
     * then add nothing.
     */
    private void layoutSection(List<List<VodasMenuItem>> rows, FrameLayout subView, float y, float sectionHeight) {
        if (AppUtils.isEmptyCollection(rows)) {
            subView.setVisibility(View.GONE);
        }

        float width = totalWidth;
        float finalHeight = sectionHeight;
        float padding;
        float currentYPosition = titleHeight;

        float[] rowWidths = new float[rows.size()];
        float[][] itemWidths = new float[rows.size()][];
        float[] itemPadding = new float[rows.size()];

        // measure
        TextPaint textPaint = createTextPaint();
        // Within a row all buttons share one width, the largest of itemWidth and every title
        // measured so far; when a later title is wider, earlier entries are raised and rowSize
        // gains the difference. Example with itemWidth 100 and titles 80, 130, 90: the widths end
        // as 130, 130, 130 and rowSize as 390.
        for (int i = 0; i < rows.size(); i++) {
            List<VodasMenuItem> row = rows.get(i);
            int count = row.size();
            float maxWidth = itemWidth;
            itemWidths[i] = new float[count];
            float rowSize = 0;

            for (int j = 0; j < count; j++) {
                VodasMenuItem menuItem = row.get(j);
                float textWidth = textPaint.measureText(menuItem.getTitle());
                float widthToUse = Math.max(maxWidth, textWidth);

                if (widthToUse > maxWidth) {
                    maxWidth = widthToUse;
                    for (int prev = j - 1; prev >= 0; prev--) {
                        rowSize += maxWidth - itemWidths[i][prev];
                        itemWidths[i][prev] = maxWidth;
                    }
                }

                itemWidths[i][j] = maxWidth;
                rowSize += maxWidth;
            }

            rowWidths[i] = rowSize;

            float maxWidthForRow = rowSize + horizontalPadding * (count - 1);
            padding = horizontalPadding;
            itemPadding[i] = padding;
            // Too wide for the screen: the padding shrinks so the row just fits, floored at
            // minGap, the same rule rowWidth applies.
            if (maxWidthForRow > screenWidth) {
                float maxPadding = (screenWidth - rowSize) / (count - 1);
                padding = Math.max(minGap, maxPadding);
                itemPadding[i] = padding;
                maxWidthForRow = rowSize + (count - 1) * padding;
            }

            width = Math.max(width, maxWidthForRow);
        }

        // The frame is moved to the offset from computeOffsets, and its height is the one
        // layoutMenus used when placing both sections.
        subView.setY(y);

        ViewGroup.LayoutParams layoutParams = subView.getLayoutParams();
        layoutParams.height = (int) finalHeight;
        layoutParams.width = (int) width;
        subView.setLayoutParams(layoutParams);

        // layout
        for (int i = 0; i < rows.size(); i++) {
            List<VodasMenuItem> row = rows.get(i);
            if (AppUtils.isEmptyCollection(row)) {
                continue;
            }

            int count = row.size();
            float currentXPosition = 0;
            // Centring example: a width of 340 and two 100px items with 20px padding give a
            // rowWidth of 220 and a start of 60px.
            if (count < columnsPerRow()) {
                float rowWidth = rowWidths[i] + ((count - 1) * itemPadding[i]);
                currentXPosition = (width - rowWidth) / 2;
            }

            for (int j = 0; j < count; j++) {
                VodasMenuItem menuItem = row.get(j);

                addMenuItemButton(menuItem, subView, currentXPosition, currentYPosition, (int) itemWidths[i][j], itemHeight);

                currentXPosition += itemWidths[i][j] + itemPadding[i];
            }

            // Each row moves down by one button height plus the vertical gap, matching the height
            // formula in layoutMenus.
            currentYPosition += itemHeight + verticalPadding;
        }
    }

    /**
     * Tries to keep both section tops at least MIN_ITEM_SIZE down, moving them only if the extra
     * space still fits within blankSpace. y2 is also shifted by gap1 whenever gap1 is positive,
     * whether or not y1 moved. Example: y1 at 30px and MIN_ITEM_SIZE at 48px give a gap1 of 18; if
     * the content plus 18 fits, y1 becomes 48 and y2 grows by 18.
     */
    private Pair<Float, Float> computeOffsets(float blankSpace, float wholeLayoutHeight, float y1, float y2) {
        float gap1 = MIN_ITEM_SIZE - y1;
        if (gap1 > 0 && wholeLayoutHeight + gap1 <= blankSpace) {
            y1 = MIN_ITEM_SIZE;
        }

        float gap2 = MIN_ITEM_SIZE - y2;
        if (gap2 > 0 && wholeLayoutHeight + gap2 + Math.max(0, gap1) <= blankSpace) {
            y2 += gap2;
        }

        if (gap1 > 0) {
            y2 += gap1;
        }

        return Pair.create(y1, y2);
    }

    /**
     * Titles are measured at 14sp, converted to pixels for the current display.
     */
    private TextPaint createTextPaint() {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        return textPaint;
    }

    private void onItemClicked(VodasMenuItem menuItem, View view) {
        openMenuItem(menuItem);
    }

    private void openMenuItem(VodasMenuItem menuItem) {
        // Navigation happens only while AppUtils reports the host activity as alive.
        if (AppUtils.isActivityAlive(getActivity())) {
            NavigationHelper.open(getActivity(), menuItem.getScreenHref(), menuItem.getTitle());
        }
    }

    /**
     * Runs before onCreateView in the fragment lifecycle, so the menus and dimension fields are
     * ready when layout starts.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VodasMenu vodasMenu = ServiceLocator.vodasService.getMenu();
        myContentMoreMenu = vodasMenu.getMyContentMoreMenu();
        generalMoreMenu = vodasMenu.getGeneralMoreMenu();

        loadDimensions();
    }

    /**
     * Caches pixel sizes from resources for the layout methods. itemHeight stacks the icon height,
     * the icon's bottom margin and the title height. totalWidth is a full row at normal padding: 3
     * phone columns of 100px with 20px padding give 340px. Compact devices shrink the title height
     * to 75%.
     */
    private void loadDimensions() {
        // Used for initial loading
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        itemWidth = resources.getDimensionPixelSize(DimenResources.menu_item_width);
        itemHeight = resources.getDimensionPixelSize(DimenResources.menu_item_icon_height) +
                resources.getDimensionPixelSize(DimenResources.menu_item_icon_margin_bottom) +
                resources.getDimensionPixelSize(DimenResources.menu_item_title_height);
        horizontalPadding = resources.getDimension(DimenResources.menu_item_horizontal_padding);
        screenWidth = displayMetrics.widthPixels;
        minGap = AppUtils.dpToPx(2);
        verticalPadding = resources.getDimension(DimenResources.menu_item_vertical_padding);
        totalWidth = columnsPerRow() * itemWidth + (columnsPerRow() - 1) * horizontalPadding;
        titleHeight = resources.getDimension(DimenResources.menu_title_height);
        if (DeviceFlags.isCompact()) {
            titleHeight = titleHeight * 0.75f;
        }
    }
}
