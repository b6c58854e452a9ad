/*
 * Walks the user through the welcome tour pages not yet watched, one fragment per page in a
 * ViewPager, with a looped circle indicator below it. The Next button advances one page, and on
 * the last page it opens MainActivity. Its label switches to the "let's go" text on the final
 * page, both at start for a single-page tour and on every page change. Before leaving, the
 * activity stores a previous-version value and forwards any nested "mainActivityExtras" bundle to
 * MainActivity. Back only moves to the previous page.
 */
package de.meldalio.entertaintv.smartphone.activities;

import app.core.ServiceLocator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.details.WelcomeTourPageFragment;
import app.resources.AnimationIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import de.meldalio.entertaintv.smartphone.service.model.control.WelcomeTourPage;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.Settings;
import de.meldalio.entertaintv.smartphone.utils.WindowInsetsManager;

import hu.sydator.commons.widgets.LoopedCirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class WelcomeTutorialActivity extends AppCompatActivity {
  private ViewPager viewPager;
  private TourPagerAdapter pagerAdapter;

  /** Pager adapter holding one fragment per unwatched welcome tour page. */
  private static class TourPagerAdapter extends FragmentPagerAdapter {
    /**
     * Filled once in the constructor from the control metadata, so the page count stays fixed for
     * the adapter's lifetime.
     */
    List<WelcomeTourPageFragment> pages = new ArrayList<>();

    TourPagerAdapter(FragmentManager fm) {
      super(fm, 1);

      for (WelcomeTourPage page :
          ServiceLocator.serviceRegistry.getControlMetadata().getUnwatchedWelcomeTutorialPages()) {
        pages.add(WelcomeTourPageFragment.newInstance(page));
      }
    }

    @Override
    public int getCount() {
      return pages.size();
    }

    @Override
    public Fragment getItem(int i) {
      // Returns the fragment built in the constructor, so repeated calls for one position give the
      // same instance.
      return pages.get(i);
    }
  }

  /** Opens MainActivity. */
  private void openMain() {
    // Records a fixed version string as the previous version before the tour is left.
    Settings.setPreviousVersion("3.15.0");

    Intent intent = new Intent(this, MainActivity.class);
    // If MainActivity is already in the task, the activities above it are closed instead of a
    // second copy being stacked.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      // Extras nested under "mainActivityExtras" are copied flat into the MainActivity intent, and
      // the other extras of this intent are not passed on.
      if (bundle.containsKey("mainActivityExtras")) {
        Bundle mainActivityExtras = bundle.getBundle("mainActivityExtras");

        if (mainActivityExtras != null) {
          intent.putExtras(mainActivityExtras);
        }
      }
    }

    startActivity(intent);
    // Finishing here keeps the tour off the back stack, so back from MainActivity cannot return to
    // it.
    finish();

    // Called after startActivity and finish so the fade replaces the default transition for this
    // switch.
    overridePendingTransition(AnimationIds.fade_in, AnimationIds.fade_out);
  }

  private void onNextClicked(View v) {
    // With 3 pages, items 0 and 1 advance and item 2 opens MainActivity. With 0 pages, the test 0
    // < -1 fails, so the first tap opens MainActivity at once.
    if (viewPager.getCurrentItem() < pagerAdapter.getCount() - 1) {
      viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    } else {
      openMain();
    }
  }

  @Override
  public void onBackPressed() {
    // Back never calls the base handling, so the tour cannot be dismissed with back; on the first
    // page nothing happens.
    if (viewPager.getCurrentItem() > 0) {
      viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(),
        WindowInsetsManager.createInsetsListener(getWindow(),false,
            WelcomeTutorialActivity.class.getSimpleName()));
    setContentView(LayoutIds.activity_welcome_tutorial);

    AppUtils.makeStatusBarTransparent(this);

    pagerAdapter = new TourPagerAdapter(getSupportFragmentManager());
    viewPager = findViewById(ViewIds.viewPager);
    viewPager.setAdapter(pagerAdapter);

    Button nextButton = findViewById(ViewIds.buttonNext);
    nextButton.setOnClickListener(v -> onNextClicked(v));

    // onPageSelected does not fire for the initial page, so a single-page tour needs the final
    // label set here; a count of 0 shows the "next" label.
    if (pagerAdapter.getCount() == 1) {
      nextButton.setText(LocalizedText.getResourceText(StringResources.welcome_tour_button_lets_go));
    } else {
      nextButton.setText(LocalizedText.getResourceText(StringResources.welcome_tour_button_next));
    }

    LoopedCirclePageIndicator pageIndicator = findViewById(ViewIds.pageIndicator);
    viewPager.addOnPageChangeListener(
        new ViewPager.SimpleOnPageChangeListener() {
          @Override
          public void onPageSelected(int position) {
            // Positions are zero-based, so the second of three pages reads "pageIndicator2/3".
            pageIndicator.setContentDescription(
                "pageIndicator" + (position + 1) + "/" + pagerAdapter.getCount());

            if (position == pagerAdapter.getCount() - 1) {
              nextButton.setText(
                  LocalizedText.getResourceText(StringResources.welcome_tour_button_lets_go));
            } else {
              nextButton.setText(
                  LocalizedText.getResourceText(StringResources.welcome_tour_button_next));
            }
          }
        });

    pageIndicator.setViewPager(viewPager);
    // The page indicator is told the real page count in addition to being bound to the pager
    // above.
    pageIndicator.setRealCount(pagerAdapter.getCount());
  }
}
