/*
 * Shows an article page handed over in the launching intent. It shows the title, an optional
 * background image, one text-view button per action button of the first sub-page, and that
 * sub-page's URL loaded into a transparent WebView with JavaScript enabled. start() puts the page
 * into the "articlePageContent" extra, and onCreate reads it back from the same key. Each
 * generated button carries its VodasActionButton as its view tag. A single shared click listener
 * reads that tag and hands the button's details to NavigationHelper.
 */
package de.meldalio.entertaintv.smartphone.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.DimenResources;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import de.meldalio.entertaintv.services.model.vodas.page.VodasActionButton;
import de.meldalio.entertaintv.services.model.vodas.page.VodasArticlePage;
import de.meldalio.entertaintv.services.model.vodas.page.VodasArticleSubPage;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.ImageUrlBuilder;
import de.meldalio.entertaintv.smartphone.utils.NavigationHelper;

import logging.Logger;

public class ArticlePagesActivity extends BaseActivity {
  private VodasArticlePage articlePage;

  /**
   * One listener instance serves every generated button; it tells them apart only through the tag
   * set in onCreate.
   */
  private final View.OnClickListener buttonClickListener = v -> onActionButtonClick(v);

  private void onActionButtonClick(View v) {
    // The instanceof test also rejects a null tag, so a click on a view without a button tag does
    // nothing.
    if (v.getTag() instanceof VodasActionButton) {
      VodasActionButton button = (VodasActionButton) v.getTag();
      NavigationHelper.open(this, button.getDetails(), null);
    }
  }

  public static void start(Context context, VodasArticlePage articlePage) {
    // A null context is only logged, and no activity is started.
    if (context == null) {
      Logger.error("ArticlePageActivity", "context null ");
      return;
    }
    Intent intent = new Intent(context, ArticlePagesActivity.class);
    // This key must match the one onCreate checks and reads.
    intent.putExtra("articlePageContent", articlePage);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.activity_article_pages);
    TextView titleTextView = findViewById(ViewIds.titleTextView);
    WebView articleWebView = findViewById(ViewIds.articleContentWebView);
    LinearLayout actionButtonsLayout = findViewById(ViewIds.buttonsLayout);
    ImageView backgroundImageView = findViewById(ViewIds.backgroundImageView);

    Intent intent = getIntent();
    // articlePage is assigned only when the extra exists under the key written by start().
    if (intent.hasExtra("articlePageContent")) {
      articlePage = (VodasArticlePage) intent.getSerializableExtra("articlePageContent");
    }
    titleTextView.setText(articlePage.getTitle());
    // The background is requested only when the page names an image; the target view is passed to
    // the URL builder together with that value.
    if (!TextUtils.isEmpty(articlePage.getBackgroundImage())) {
      String imgUrl =
          ImageUrlBuilder.buildViewImageUrl(articlePage.getBackgroundImage(), backgroundImageView);
      ImageLoader.load(imgUrl).placeholder(0).withFade(true).into(backgroundImageView);
    }
    // With no sub-pages the screen keeps only its title and background: no buttons are added and
    // the WebView loads nothing.
    if (AppUtils.isEmptyCollection(articlePage.getPages())) return;

    // Only the first sub-page is used; any further sub-pages are not shown.
    VodasArticleSubPage articlePages = articlePage.getPages().get(0);

    for (VodasActionButton actionButton : articlePages.getActionButtons()) {
      // Null entries are skipped, so a gap in the list neither adds a button nor stops the loop.
      if (actionButton == null) continue;

      TextView buttonTextView = new TextView(this);

      int buttonPadding = getResources().getDimensionPixelSize(DimenResources.common_space);
      int sideMargin = getResources().getDimensionPixelSize(DimenResources.details_side_margin);

      buttonTextView.setPadding(buttonPadding, 0, buttonPadding, 0);
      RelativeLayout.LayoutParams layoutParams =
          new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

      // Only a right margin is set, so it spaces each button from the next one added to the
      // layout.
      layoutParams.setMargins(0, 0, sideMargin, 0);
      buttonTextView.setLayoutParams(layoutParams);
      buttonTextView.setText(actionButton.getTitle());
      buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
      // The tag is what onActionButtonClick reads back to find the pressed button.
      buttonTextView.setTag(actionButton);
      buttonTextView.setOnClickListener(buttonClickListener);
      // Focusable so the text views can be reached with key or D-pad navigation and not only by
      // touch.
      buttonTextView.setFocusable(true);
      actionButtonsLayout.addView(buttonTextView);
    }

    String mainUrl = articlePages.getPageUrl();

    // Settings are applied before loadUrl so that they already hold for the first page load.
    articleWebView.getSettings().setJavaScriptEnabled(true);
    articleWebView.setBackgroundColor(Color.TRANSPARENT);
    articleWebView.setVerticalScrollBarEnabled(false);
    articleWebView.setHorizontalScrollBarEnabled(false);
    articleWebView.loadUrl(mainUrl);
  }
}
