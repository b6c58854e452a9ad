/*
 * Wraps a NavigationManager for one fragment container and sends every call to its stack 0, which
 * the constructor sets up before any other call.
 */
package de.meldalio.entertaintv.smartphone.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class FragmentNavigator {
    private NavigationManager stack;

    public FragmentNavigator(FragmentManager fragmentManager, int containerId) {
        stack = new NavigationManager(fragmentManager, containerId);
        stack.ensureStack(0);
    }

    public void removeCurrentFragment() {
        stack.clearStack(0);
    }

    public NavigationManager getStack() {
        return stack;
    }


    public Fragment getCurrentFragment() {
        return stack.peekStack(0);
    }

    public int getCurrentIndex() {
        // Returns the number of fragments on stack 0, not a position within it.
        return stack.getStackSize(0);
    }

    public Fragment obtainFragment(boolean isHorizontalFlow, NavigationManager.TransitionType transitionType) {
        // Pops through popFragment and passes both arguments on unchanged.
        return stack.popFragment(isHorizontalFlow, transitionType);
    }

    public void addFragment(Fragment fragment, NavigationManager.TransitionType transitionType) {
        stack.pushFragment(fragment, transitionType);
    }


    public void replaceFragment(Fragment fragment, NavigationManager.TransitionType transitionType) {
        stack.replaceFragment(fragment, transitionType);
    }
}
