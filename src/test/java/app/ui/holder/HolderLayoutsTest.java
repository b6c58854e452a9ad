/*
 * Builds every listed view holder on one ModuleView parent inside a themed Robolectric activity
 * and uses reflection to check that each public non-static View field was bound. It then
 * spot-checks holders whose views sit in lists or come from a layout passed in. It also measures
 * the asset tile to confirm it keeps a 16:9 ratio.
 */
package app.ui.holder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import app.resources.LayoutIds;

import de.meldalio.entertaintv.smartphone.R;

import hu.sydator.commons.widgets.modular.ModuleView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each holder inflates its own layout and finds every view it binds there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HolderLayoutsTest {

    @Test
    public void holdersFindAllTheirViews() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before any holder inflates, so layouts that read theme attributes
        // resolve them against the app theme.
        activity.setTheme(R.style.AppTheme);
        ModuleView parent = new ModuleView(activity);
        Class<?>[] holders = {BitmapHolder.class, BottomDialogViewHolder.class, BottomSheetTitleViewHolder.class,
                CarouselWithTitleViewHolder.class, CastCarouselViewHolder.class, CastHeaderViewHolder.class,
                ChannelItemViewHolder.class, ChannelSelectorItemViewHolder.class, ColorButtonBarViewHolder.class, DataPrivacyViewHolder.class, HeroPagerViewHolder.class,
                NumpadViewHolder.class, OptionHolder.class, PinEntryViewHolder.class, ProgramViewHolder.class, RemoteDeviceViewHolder.class,
                SearchCategoryItemViewHolder.class, SearchHistoryClearViewHolder.class, SearchHistoryItemViewHolder.class,
                SelectableItemHolder.class, SelectableTextViewHolder.class, SpinnerViewHolder.class,
                StorageViewHolder.class, SwitchViewHolder.class, TabBarViewHolder.class, TeaserViewHolder.class,
                TestMenuItemViewHolder.class, TextViewHolder.class, TimeViewHolder.class, TitleHolder.class, VodAssetViewHolder.class,
                VodCastViewHolder.class};
        for (Class<?> holderClass : holders) {
            // Each listed holder must have a public constructor taking only the parent. Otherwise
            // getConstructor throws NoSuchMethodException and the test fails at that class.
            Object holder = holderClass.getConstructor(ModuleView.class).newInstance(parent);
            // getFields returns public fields only, inherited ones included, so private or
            // package-level views are not checked here.
            for (Field field : holderClass.getFields()) {
                // Static View fields are skipped, since reading them through an instance would
                // check shared state rather than this holder's binding.
                if (View.class.isAssignableFrom(field.getType()) && !Modifier.isStatic(field.getModifiers())) {
                    // The message has the form Class.field, so a failure names the exact binding
                    // that came back null.
                    assertNotNull(holderClass.getSimpleName() + "." + field.getName(), field.get(holder));
                }
            }
        }
        PinEntryViewHolder pin = new PinEntryViewHolder(parent);
        // The test expects ten buttons, with index 7 labelled "7", so the list is ordered by digit
        // at least at that position.
        assertEquals(10, pin.digitButtons.size());
        assertEquals("7", pin.digitButtons.get(7).getText().toString());
        // Every circle must be non-null, so a missing view id in the PIN layout fails here.
        for (android.widget.ImageView circle : pin.pinCircles) {
            assertNotNull(circle);
        }
        // DeviceHolder needs a layout argument as well as the parent, so the one-argument loop
        // above cannot build it. Here it is checked against the loading page.
        DeviceHolder loader = new DeviceHolder(parent, app.resources.LayoutIds.module_loading_page);
        assertNotNull(loader.loadingView);
        assertNotNull(loader.retryButton);
        // each layout that a screen hands a TitleModule holds the title it binds
        for (int layout : new int[]{LayoutIds.module_simple_title, LayoutIds.detail_info_title, LayoutIds.detail_info_content,
                LayoutIds.detail_href, LayoutIds.module_info_text_with_icon, LayoutIds.module_simple_text, LayoutIds.module_dialog_message,
                LayoutIds.module_epg_filter_section_header, LayoutIds.recording_detail_info_content, LayoutIds.module_list_title,
                LayoutIds.module_section_header, LayoutIds.channel_management_description}) {
            // The layout's resource entry name labels the failure, so a layout without the title
            // view is named in the message.
            assertNotNull(activity.getResources().getResourceEntryName(layout), new TitleViewHolder(parent, layout).title);
        }
    }

    @Test
    public void assetTileKeepsItsAspectRatio() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        VodAssetViewHolder holder = new VodAssetViewHolder(new ModuleView(activity));
        // Both measure specs are UNSPECIFIED, so the tile's width comes from its own layout rather
        // than from a parent constraint.
        holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // 16:9, the height follows the width
        assertTrue(holder.frameLayout.getMeasuredWidth() > 0);
        // This uses integer arithmetic with a tolerance of 1. A measured width of 320 expects a
        // height of 180. A width of 321 gives 2889 / 16 = 180, so any height from 179 to 181
        // passes.
        assertEquals(holder.frameLayout.getMeasuredWidth() * 9 / 16, holder.frameLayout.getMeasuredHeight(), 1);
    }
}
