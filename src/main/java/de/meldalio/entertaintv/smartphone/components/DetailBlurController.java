/*
 * Loads a small, heavily blurred copy of a detail image into a background view and, except on the
 * tablet layout, keeps it and a gradient strip aligned with the scrolled module list. init must
 * run first to bind views, read the gradient height and start loading; on non-tablet layouts it
 * also hides the gradient and registers a scroll listener. onModulesAdded then sizes the image
 * down to the blur-position module and shows the gradient over its bottom edge.
 */
package de.meldalio.entertaintv.smartphone.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import logging.Logger;

import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.ImageUrlBuilder;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;

import app.resources.DimenResources;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

import app.modules.BlurPositionTag;

public class DetailBlurController {
  private static final String TAG = "DetailBlurController";

  private static final int BLUR_IMAGE_WIDTH_DP = 80;
  private static final int BLUR_IMAGE_HEIGHT_DP = 45;
  private static final int BLUR_RADIUS = 80;

  private ImageView imageViewBackground;
  private ModuleView moduleView;
  private View viewGradient;
  private boolean inSidePanel;
  private BlurPositionTag positionModule;

  // calculated values
  private float gradientHeight;
  private float gradientYOffset;

  // 1dp correction added to the gradient position
  private static final float POSITION_CORRECTION = AppUtils.dpToPx(1);

  public void init(View parentView, String imageUrl, boolean inSidePanel) {
    this.inSidePanel = inSidePanel;
    imageViewBackground = parentView.findViewById(ViewIds.imageViewBackground);
    moduleView = parentView.findViewById(ViewIds.moduleView);
    viewGradient = parentView.findViewById(ViewIds.viewBlurGradient);

    gradientHeight =
        parentView.getResources().getDimension(DimenResources.detail_blur_gradient_height);

    ImageLoader.load(
            ImageUrlBuilder.buildScaledImageUrl(
                imageUrl,
                (int) AppUtils.dpToPx(BLUR_IMAGE_WIDTH_DP),
                (int) AppUtils.dpToPx(BLUR_IMAGE_HEIGHT_DP)))
        .placeholder(0)
        .parameter("blurRadius", BLUR_RADIUS)
        .into(imageViewBackground);

    if (!isTablet()) {
      viewGradient.setVisibility(View.GONE);

      moduleView.addOnScrollListener(
          new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
              // Moves the image up by the list's scroll so it tracks the content, and places the
              // gradient so its bottom meets the image's bottom edge plus 1dp. For example, scroll
              // 100, image height 500 and gradient height 48 put the image at -100 and the
              // gradient at 352 plus 1dp.
              final float imageY = -moduleView.getScroll();
              Logger.debug(TAG, "onScrolled: imageY:" + imageY);

              imageViewBackground.setTranslationY(imageY);

              viewGradient.setTranslationY(
                  imageY + imageViewBackground.getHeight() - gradientHeight
                      + POSITION_CORRECTION);
            }
          });
    }
  }

  /**
   * True only on a tablet outside the side panel; phones and side-panel use both get the scrolling
   * blur behaviour.
   */
  private boolean isTablet() {
    return AppUtils.isTablet() && !inSidePanel;
  }

  public void onModulesAdded() {
    if (!isTablet()) {
      // Waits 80 ms after modules are added, then looks up the marker module; if it is absent,
      // nothing is resized and the gradient stays hidden.
      moduleView.postDelayed(
          () -> {
            Module m = moduleView.getAdapter().findModuleByTag("tag_blur_position");
            if (m instanceof BlurPositionTag) {
              positionModule = (BlurPositionTag) m;
              // Adds the current scroll to turn the marker's on-screen offset into a content
              // position. For example, offset 300 at scroll 50 gives height 350, which the scroll
              // listener then shifts back by the scroll.
              int y = positionModule.getTopOffset() + moduleView.getScroll();
              Logger.debug(TAG, "onModulesAdded(), y: " + y);

              ViewGroup.LayoutParams lp = imageViewBackground.getLayoutParams();
              lp.height = y;
              imageViewBackground.setLayoutParams(lp);
              imageViewBackground.invalidate();

              // setting gradient y position
              viewGradient.setTranslationY(
                  positionModule.getTopOffset() - gradientHeight + POSITION_CORRECTION);
              viewGradient.setVisibility(View.VISIBLE);

              // calculating gradient position offset
              gradientYOffset = positionModule.getTopOffset() - imageViewBackground.getHeight();
              if (gradientYOffset < 0) {
                gradientYOffset = 0;
              }
              Logger.debug(TAG, "gradientYOffset: " + gradientYOffset);
            }
          },
          80);
    }
  }

  /**
   * Uses the same size and blur radius as init, so a replacement image matches.
   */
  public void updateImage(String imageUrl) {
    ImageLoader.load(
            ImageUrlBuilder.buildScaledImageUrl(
                imageUrl,
                (int) AppUtils.dpToPx(BLUR_IMAGE_WIDTH_DP),
                (int) AppUtils.dpToPx(BLUR_IMAGE_HEIGHT_DP)))
        .placeholder(0)
        .parameter("blurRadius", BLUR_RADIUS)
        .into(imageViewBackground);
  }
}
