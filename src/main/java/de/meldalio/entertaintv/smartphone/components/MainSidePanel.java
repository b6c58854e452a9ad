/*
 * Controls a side panel made of a sliding content layout, an optional dimmed background view and a
 * stack of fragments. show and hide change the isShown flag and animate the content and, when
 * enabled, the background. push, pop and show(Fragment) change the fragments through a
 * FragmentNavigator bound to the panel's content container. A swipe on the content layout and a
 * tap on the background both close the panel.
 */
package de.meldalio.entertaintv.smartphone.components;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import de.meldalio.entertaintv.smartphone.utils.FragmentNavigator;
import de.meldalio.entertaintv.smartphone.utils.NavigationManager;
import de.meldalio.entertaintv.smartphone.utils.ViewAnimations;

import app.resources.ViewIds;

public class MainSidePanel {
    private MainSidePanelLayout contentLayout;
    private View backgroundView;
    private boolean isShown;
    private boolean backgroundEnabled;
    private boolean forceClose;
    private FragmentNavigator navigationManager;

    @SuppressLint("ClickableViewAccessibility")
    public MainSidePanel(View backgroundView,
                         MainSidePanelLayout contentLayout,
                         FragmentManager fragmentManager,
                         MainSidePanelLayout.OnHideListener onHideListener) {
        this.backgroundView = backgroundView;
        this.contentLayout = contentLayout;

        this.contentLayout.setOnHideListener(onHideListener);
        this.backgroundView.setOnClickListener(v -> hide());
        this.navigationManager = new FragmentNavigator(fragmentManager, ViewIds.layoutSidePanelContent);
        // A swipe closes the panel directly: it clears isShown and removes the current fragment at
        // once, without calling contentLayout.hide.
        this.contentLayout.setOnSwipe(() -> {
            isShown = false;
            navigationManager.removeCurrentFragment();
            if (backgroundEnabled) {
                ViewAnimations.toggleFadeOut(backgroundView);
            }
        });
    }

    public FragmentNavigator getNavigationManager() {
        return navigationManager;
    }

    /**
     * Reports the navigator's current index as the stack size.
     */
    public int getStackSize() {
        return navigationManager.getCurrentIndex();
    }

    public void hide() {
        hide(true);
    }

    /**
     * Only stored and returned by this class; it does not change how the panel hides.
     */
    public boolean isForceClose() {
        return forceClose;
    }

    public boolean isShown() {
        return isShown;
    }

    public void pop() {
        navigationManager.obtainFragment(true, NavigationManager.TransitionType.SLIDE_AUTO);
    }

    /**
     * Shows the panel if it is hidden, then stacks the fragment with a slide transition, unlike
     * show(Fragment), which replaces the current fragment with a fade.
     */
    public void push(Fragment fragment) {
        show();
        navigationManager.addFragment(fragment, NavigationManager.TransitionType.SLIDE_AUTO);
    }

    public void setBackgroundEnabled(boolean backgroundEnabled) {
        this.backgroundEnabled = backgroundEnabled;
    }

    public void setForceClose(boolean forceClose) {
        this.forceClose = forceClose;
    }

    public void show() {
        // The isShown guard keeps repeated show calls from replaying the open animation and
        // background fade-in.
        if (!isShown) {
            isShown = true;
            contentLayout.show();
            if (backgroundEnabled) {
                ViewAnimations.fadeIn(backgroundView);
            }
        }
    }

    public void hide(boolean navigateBack) {
        isShown = false;

        // Fragment removal is passed to contentLayout.hide as a callback instead of being done
        // here. With navigateBack false, the current fragment stays attached.
        contentLayout.hide(() -> {
            if (navigateBack) {
                navigationManager.removeCurrentFragment();
            }
        });

        // The background fades out only when it is enabled, matching how show fades it in.
        if (backgroundEnabled) {
            ViewAnimations.toggleFadeOut(backgroundView);
        }
    }

    public void show(Fragment fragment) {
        show();
        navigationManager.replaceFragment(fragment, NavigationManager.TransitionType.FADE);
    }
}
