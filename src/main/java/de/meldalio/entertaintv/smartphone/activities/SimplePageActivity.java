/*
 * Hosts a stack of page fragments placed in the activity's content view through a
 * FragmentNavigator. The first page comes from the NavigationAction passed under
 * "extra_navigation_action", and without it the activity shows an error and closes. The
 * "extra_offline_mode" flag, set by startOffline, changes how exit requests are handled. Back
 * first pops dialog fragments, then pages, then leaves. The progress callbacks show and dismiss a
 * progress dialog fragment.
 */
package de.meldalio.entertaintv.smartphone.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.details.ProgressDialogFragment;
import app.resources.AnimationIds;

import de.meldalio.entertaintv.services.model.NavigationAction;
import de.meldalio.entertaintv.smartphone.VikiApplication;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.FragmentNavigator;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.NavigationHelper;
import de.meldalio.entertaintv.smartphone.utils.NavigationHost;
import de.meldalio.entertaintv.smartphone.utils.NavigationManager;
import de.meldalio.entertaintv.smartphone.utils.Settings;

/**
 * Activity which enables stacking pages.
 */
public class SimplePageActivity extends BaseActivity implements NavigationHost {
  /**
   * Created in onCreate; getNavigationManager and onBackPressed dereference it, so they rely on
   * onCreate having run.
   */
  private FragmentNavigator pageStack;
  private ProgressDialogFragment progressDialog;
  /**
   * Read once from the intent in onCreate; it defaults to false when the extra is absent.
   */
  private boolean offlineMode;

  /**
   * Start the screen back stack with a specific navigation action.
   *
   * @param context well known
   * @param navigationAction the navigation action
   */
  public static void start(Context context, NavigationAction navigationAction) {
    Intent intent = new Intent(context, SimplePageActivity.class);
    intent.putExtra("extra_navigation_action", navigationAction);
    context.startActivity(intent);
  }

  /**
   * Starts the SimplePageActivity in offline mode.
   *
   * @param context context
   */
  public static void startOffline(Context context) {
    Intent intent = new Intent(context, SimplePageActivity.class);
    // An offline start always opens the downloads page.
    intent.putExtra("extra_navigation_action", NavigationAction.DOWNLOADS);
    intent.putExtra("extra_offline_mode", true);
    context.startActivity(intent);
  }

  @Override
  public void setExitOnBack(boolean exit) {
    // In offline mode an exit request resets the offline mode timestamp and finishes, and a
    // request with false is ignored; only online mode passes the request to the base class.
    if (offlineMode && exit) {
      Settings.resetOfflineModeTimestamp();
      finish();
    } else if (!offlineMode) {
      super.setExitOnBack(exit);
    }
  }

  @Override
  public NavigationManager getNavigationManager() {
    return pageStack.getStack();
  }

  @Override
  public void onBackPressed() {
    // While the offline mode view is reported as shown, back closes the whole task instead of
    // navigating.
    if (isOfflineModeShown()) {
      finishAffinity();
    } else {
      // Order matters: dialog fragments on the support back stack are popped first, then pages,
      // and only then does the activity itself handle back.
      if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
        // normal back handling for dialogs
        getSupportFragmentManager().popBackStack();
      } else if (pageStack.getCurrentIndex() > 1) {
        // so pop the fragment
        pageStack.obtainFragment(true, NavigationManager.TransitionType.SLIDE_AUTO);
      } else {
        // nothing left to pop, end this activity
        super.onBackPressed();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    AppUtils.applyOrientationLock(this);

    AppUtils.makeStatusBarTransparent(this);
    overridePendingTransition(AnimationIds.fade_in, AnimationIds.fade_out);

    // Fragments go straight into android.R.id.content, so no layout is inflated for this activity.
    pageStack = new FragmentNavigator(getSupportFragmentManager(), android.R.id.content);
    // Read before NavigationHelper.open runs below, so the flag is already set for any exit
    // request raised during the first navigation.
    offlineMode = getIntent().getBooleanExtra("extra_offline_mode", false);

    // was a navigation action passed?
    if (getIntent().hasExtra("extra_navigation_action")) {
      // perform navigation action
      NavigationAction navAction =
          (NavigationAction) getIntent().getSerializableExtra("extra_navigation_action");
      NavigationHelper.open(this, navAction.getActionName(), "");
    } else {
      // show error message and close this activity
      Snackbar.error(this, LocalizedText.getUserText("1002002"));
      // Finishing is delayed by 1000 ms, which keeps the error snackbar on screen until the
      // activity closes.
      VikiApplication.getMainHandler().postDelayed(SimplePageActivity.this::finish, 1000);
    }
    setupCastMessageListener();
  }

  @Override
  public void onHideProgress() {
    // The null check covers a hide that arrives before any show.
    if (progressDialog != null) {
      progressDialog.dismissProgress();
    }
  }

  @Override
  public void onShowProgress() {
    // Each call creates a new dialog and replaces the stored reference; onHideProgress dismisses
    // only the one stored last.
    progressDialog = new ProgressDialogFragment().showProgress(this);
  }
}
