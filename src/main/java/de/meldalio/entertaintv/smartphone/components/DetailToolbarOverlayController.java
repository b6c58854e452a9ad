/*
 * Extends the toolbar overlay on detail pages: it fades the toolbar title in as the content title
 * scrolls under it, and swaps the title for the selected season tab once the season selector is
 * reached. init must run first to find the title view and save its starting text. After layout,
 * onModulesAdded records both marker positions as content offsets, and every scroll then
 * recomputes the title alpha and text from them.
 */
package de.meldalio.entertaintv.smartphone.components;

import androidx.core.math.MathUtils;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import de.meldalio.entertaintv.smartphone.modules.modules.details.SeasonTabsModule;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;

import hu.sydator.commons.widgets.modular.Module;

import module.adapter.ModuleAdapter;

import app.modules.SeasonSelectorModule;
import app.modules.TitlePositionModule;
import app.modules.ScrollPositionModule;

public class DetailToolbarOverlayController extends ToolbarOverlayController {
  private static final float MAX_ALPHA_OFFSET = 36f;
  private static final float SEASON_TITLE_OFFSET = 36f;

  private TextView toolbarTitleView;
  private SeasonTabsModule seasonTabModule;
  /**
   * Stays 0 until a title marker is found, which keeps the toolbar title fully transparent; -1
   * disables alpha updates.
   */
  private int contentTitlePosition;
  private float contentTitleMaxAlphaOffset;
  private float seasonTitleOffset;
  /**
   * Stays -1 until a season selector marker is found, and refreshTitle does nothing while it is
   * -1.
   */
  private int seasonTitlePosition = -1;
  private String originalTitle;

  private void refreshTitle() {
    // The tabs module is looked up lazily and cached. The title switches to the selected tab once
    // scroll passes the point 36dp before the selector's position, and reverts to originalTitle
    // above that point.
    if (seasonTitlePosition != -1 && toolbarTitleView != null && moduleView != null) {
      if (seasonTabModule == null && moduleView.getAdapter() != null) {
        Module m = moduleView.getAdapter().findModuleByTag("tag_season_tab");
        if (m instanceof SeasonTabsModule) {
          seasonTabModule = (SeasonTabsModule) m;
        }
      }

      if (seasonTabModule != null) {
        String title = originalTitle;
        if (scroll > seasonTitlePosition - seasonTitleOffset) {
          title = seasonTabModule.getSelectedTabTitle();
        }
        toolbarTitleView.setText(title);
      }
    }
  }

  private void refreshTitleAlpha() {
    if (contentTitlePosition != -1 && toolbarTitleView != null) {
      if (contentTitlePosition == 0) {
        toolbarTitleView.setAlpha(0);
      } else {
        // Fades linearly over the 36dp before the title position. With a 72px offset and position
        // 500, scroll 428 gives 0, 464 gives 0.5, and 500 or more gives 1 after clamping.
        float alpha =
            (scroll - contentTitlePosition + contentTitleMaxAlphaOffset)
                / contentTitleMaxAlphaOffset;
        alpha = MathUtils.clamp(alpha, 0f, 1f);
        toolbarTitleView.setAlpha(alpha);
      }
    }
  }

  @Override
  public void init(
      Toolbar toolbar,
      View toolbarBackground,
      SelectivelySwipeableModuleView moduleView,
      float scrollFactor,
      boolean alwaysShowStatusBar) {
    super.init(toolbar, toolbarBackground, moduleView, scrollFactor, alwaysShowStatusBar);

    toolbarTitleView = AppUtils.findToolbarTextView(toolbar);
    contentTitleMaxAlphaOffset = AppUtils.dpToPx(MAX_ALPHA_OFFSET);
    seasonTitleOffset = AppUtils.dpToPx(SEASON_TITLE_OFFSET);

    if (toolbarTitleView != null) {
      toolbarTitleView.setAlpha(0);
      originalTitle = toolbarTitleView.getText().toString();
    }
  }

  public void onModulesAdded() {
    if (moduleView == null || moduleView.getAdapter() == null) {
      contentTitlePosition = -1;
      seasonTitlePosition = -1;
      return;
    }

    moduleView
        .getViewTreeObserver()
        .addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
              @Override
              public void onGlobalLayout() {
                ModuleAdapter moduleAdapter = moduleView.getAdapter();
                if (moduleAdapter == null) {
                  return;
                }

                // The listener removes itself only once an adapter exists, so it fires on each
                // layout until then and afterwards runs once.
                moduleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                Module m = moduleAdapter.findModuleByTag("tag_title_position");
                if (m instanceof TitlePositionModule) {
                  TitlePositionModule titlePositionModule = (TitlePositionModule) m;
                  contentTitlePosition =
                      titlePositionModule.getTopOffset() + moduleView.getScroll();
                  refreshTitleAlpha();
                }

                m = moduleAdapter.findModuleByTag("tag_season_selector_position");
                if (m instanceof SeasonSelectorModule) {
                  ScrollPositionModule scrollPositionModule = (SeasonSelectorModule) m;
                  seasonTitlePosition =
                      scrollPositionModule.getTopOffset() + moduleView.getScroll();
                  refreshTitle();
                }
              }
            });
  }

  /**
   * Both refreshes run on every scroll, after the base handling.
   */
  @Override
  protected void onScroll(int scroll) {
    super.onScroll(scroll);

    refreshTitleAlpha();
    refreshTitle();
  }
}
