/*
 * Loads the URL from "extra_url" into a WebView with JavaScript and DOM storage enabled. A loading
 * layout and progress bar stay up until the page is done, and an error text fades in if loading
 * fails. The chrome client hides the loader when progress reaches 100, and the view client hides
 * it when the page finishes. The view client also shows the error text on errors, and the newer
 * error callback does so only for the main frame. Back steps through the WebView history before
 * leaving. openPdf tries an external PDF app first and otherwise shows the file through the Google
 * Docs viewer in this activity.
 */
package de.meldalio.entertaintv.smartphone.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.ViewAnimations;
import de.meldalio.entertaintv.smartphone.utils.WindowInsetsManager;

import logging.Logger;

/**
 * Activity that is used to show a page loaded from an url.
 */
public class WebviewActivity extends AppCompatActivity {
  /**
   * Used as the log tag and handed to the window insets listener.
   */
  private static final String TAG = WebviewActivity.class.getSimpleName();
  private FrameLayout loadingLayout;
  private ProgressBar progressBar;
  private WebView webView;
  private TextView errorView;

  /** Hide loading indicator. */
  private void hideLoadingIndicator() {
    ViewAnimations.fadeOutAndSetVisibility(progressBar, View.GONE);
    if (loadingLayout.getVisibility() == View.VISIBLE) {
      ViewAnimations.fadeOutAndSetVisibility(loadingLayout, View.GONE);
    }
  }

  /**
   * Opens the webview activity with the passed url.
   *
   * @param context Context
   * @param url URL
   */
  public static void startUrl(Context context, String url) {
    Intent intent = new Intent(context, WebviewActivity.class);
    intent.putExtra("extra_url", url);
    // An in-app message's click hands the application, which starts activities only as a new task.
    if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  /**
   * Tries to open a PDF File in an external app (e.g. Acrobat, ...).
   * If no external app can show a PDF View the Google Viewer is opened in the Webview inside this app.
   * @param context Context
   * @param url URL to the PDF
   */
  public static void openPdf(Context context, String url)
  {
    // Try to load an external PDF Viewer first
    Intent intentPDF = new Intent(Intent.ACTION_VIEW);
    // CLEAR_TOP is set first with setFlags, which replaces any earlier flags, and the grant flags
    // are added on top afterwards.
    intentPDF.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intentPDF.setDataAndType(Uri.parse(url), "application/pdf");
    intentPDF.addFlags(
            Intent.FLAG_GRANT_READ_URI_PERMISSION // Allow the other app read access to the PDF
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION // Allow the other app write access to the PDF
    );
    try
    {
      // Throws ActivityNotFoundException when no installed app handles PDF data for this URI,
      // which leads to the in-app fallback.
      context.startActivity(intentPDF);
    }
    catch (android.content.ActivityNotFoundException e)
    {
      // No external Viewer found, start inside wv.
      String urlPDF = "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url);
      // Uri.encode percent-encodes the whole PDF link, so its own query stays inside the url
      // parameter; for example a link ending in ?a=1&b=2 cannot add parameters to the viewer URL.
      WebviewActivity.startUrl(context, urlPDF);
    }
  }

  @Override
  public void onBackPressed() {
    // Index 0 means the first loaded page. After following two links the index is 2, and back
    // returns to index 1; at 0 back leaves the activity.
    int idx = webView.copyBackForwardList().getCurrentIndex();
    if (idx > 0) {
      webView.goBack();
    } else {
      super.onBackPressed();
    }
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(),
        WindowInsetsManager.createInsetsListener(getWindow(),false, TAG));

    AppUtils.applyOrientationLock(this);

    setContentView(LayoutIds.activity_webview);

    // Null when the extra is missing, which is handled after the views are set up.
    String url = getIntent().getStringExtra("extra_url");
    Logger.debug(TAG, "opening %s", url);

    loadingLayout = findViewById(ViewIds.frameLayoutLoading);
    progressBar = findViewById(ViewIds.progressBar);
    errorView = findViewById(ViewIds.textViewError);
    // The error text is filled in up front and stays hidden until an error callback fades it in.
    errorView.setText(LocalizedText.getResourceText(StringResources.generic_error_screen_text));
    webView = findViewById(ViewIds.webView);

    webView.setWebChromeClient(new ProgressChromeClient());
    webView.setWebViewClient(new PageWebViewClient());
    // Both settings are applied before loadUrl, so they hold for the first page.
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setDomStorageEnabled(true);

    if (url != null) {
      webView.loadUrl(url);
    } else {
      // With no URL nothing is loaded, so neither client callback runs and only the snackbar
      // reports the problem.
      Snackbar.message(this, LocalizedText.getResourceText(StringResources.error_no_content));
    }
  }

  private class PageWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      Logger.debug("onPageFinished()", url);
      hideLoadingIndicator();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
      Logger.debug("onReceivedError", "errorCode: "+errorCode+", description: "+description+", failingUrl: "+failingUrl);
      ViewAnimations.fadeIn(errorView);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      super.onReceivedError(view, request, error);
      Logger.debug(TAG, "onReceivedError - WebResourceRequest: "+request+", WebResourceError: "+error);
      Logger.debug(TAG, "onReceivedError - URL: "+request.getUrl().toString());
      Logger.debug(TAG, "onReceivedError - Method: "+request.getMethod());
      Logger.debug(TAG, "onReceivedError - Headers: "+request.getRequestHeaders().toString());
      Logger.debug(TAG, "onReceivedError - Host: "+request.getUrl().getHost());
      Logger.debug(TAG, "onReceivedError - Port: "+request.getUrl().getPort());
      Logger.debug(TAG, "onReceivedError - Path: "+request.getUrl().getPath());
      Logger.debug(TAG, "onReceivedError - Query: "+request.getUrl().getQuery());
      Logger.debug(TAG, "onReceivedError - ErrorCode: "+error.getErrorCode());
      Logger.debug(TAG, "onReceivedError - Error Description: "+(String) error.getDescription());
      if (request.isForMainFrame()) {
        ViewAnimations.fadeIn(errorView);
      }
    }
  }

  private class ProgressChromeClient extends WebChromeClient {
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      super.onProgressChanged(view, newProgress);

      Logger.debug("Progress", "" + newProgress);
      // Treats progress 100 as done, which can hide the loader before onPageFinished arrives.
      if (newProgress >= 100) {
        hideLoadingIndicator();
      }
    }
  }
}
