package de.meldalio.entertaintv.smartphone.utils;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.resources.AnimationIds;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Keeps one fragment deque per integer index and shows the current deque's last element, its top,
 * in one container.
 */
public class NavigationManager {

    public interface FragmentChangeListener {

        public void onFragmentShown(Fragment fragment);
    }

    public enum TransitionType {
        NONE,
        FADE,
        SLIDE_AUTO,
        SLIDE_FROM_LEFT,
        SLIDE_FROM_RIGHT
    }

    /**
     * Starts at 0 and changes only in switchTo, and only when the target stack has a top.
     */
    private int currentIndex;

    private int containerId;
    private FragmentManager fragmentManager;
    private SparseArray<Deque<Fragment>> stacks = new SparseArray<>();
    private FragmentChangeListener listener;
    /**
     * One-shot value: the next showFragment consumes it, overriding its transition.
     */
    private TransitionType pendingTransition;
    /**
     * One-shot value: the next shown fragment receives it under "NavigationManager.EXTRA_RESULT",
     * and then it is cleared.
     */
    private Bundle pendingArguments;

    public NavigationManager(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    /**
     * Detach fragment - it will remain in fragment stack, but will be invisible
     */
    private void detachFragment(Fragment fragment)
    {
        FragmentTransaction tx = fragmentManager.beginTransaction();
        tx.remove(fragment);
        tx.commitAllowingStateLoss();
    }

    /**
     * Show selected fragment in the container.
     * If {@link #pendingTransition} is not null it will override {@code in} parameter.
     */
    private void showFragment(Fragment fragment, TransitionType in) {
        // NONE, and SLIDE_AUTO if it arrives untranslated, leave both animations at 0.
        int animIn = 0;
        int animOut = 0;

        //check pending transition
        if (pendingTransition != null) {
            in = pendingTransition;
            pendingTransition = null;
        }

        if (in == TransitionType.FADE) {
            animIn = AnimationIds.fade_in;
            animOut = AnimationIds.fade_out;
        } else
        if (in == TransitionType.SLIDE_FROM_LEFT) {
            animIn = AnimationIds.menu_left_in;
            animOut = AnimationIds.menu_right_out;
        } else
        if (in == TransitionType.SLIDE_FROM_RIGHT) {
            animIn = AnimationIds.menu_right_in;
            animOut = AnimationIds.menu_left_out;
        }

        // Existing arguments are kept and the pending bundle is added under one key. A fragment
        // without arguments gets a new bundle.
        if (pendingArguments != null)
        {
            Bundle b = fragment.getArguments();
            if (b==null)
                b = new Bundle();
            b.putBundle("NavigationManager.EXTRA_RESULT", pendingArguments);
            pendingArguments = null;
            fragment.setArguments(b);
        }

        FragmentTransaction tx = fragmentManager.beginTransaction();
        tx = tx.setCustomAnimations(animIn, animOut);
        tx.replace(containerId, fragment);
        tx.commitAllowingStateLoss();

        // The listener is told right after the transaction calls, for every shown fragment.
        if (listener!=null)
            listener.onFragmentShown(fragment);
    }

    /**
     * Push new fragment to stack, without showing it
     */
    public void pushToStack(int index, Fragment fragment)
    {
        // Ignored when no stack exists for the index, so ensureStack must run first.
        if (stacks.get(index)!=null)
            stacks.get(index).add(fragment);
    }

    /**
     * Pop and detach all fragments from stack
     */
    public void clearStack(int index)
    {
        // Each pass covers every fragment of the stack in one transaction and empties it. A
        // non-empty stack therefore takes one pass, and a missing stack counts as size 0.
        while (getStackSize(index)>0) {
            FragmentTransaction tx = fragmentManager.beginTransaction();
            Deque<Fragment> s = stacks.get(index);
            for (Fragment fragment : s) {
                tx.remove(fragment);
            }
            s.clear();
            tx.commitAllowingStateLoss();
        }
    }

    /**
     * Pop and detach all fragments from all stacks
     */
    public void clearAllStacks()
    {
        // One transaction for all stacks. The emptied stacks stay registered; reset() removes
        // them.
        FragmentTransaction tx = fragmentManager.beginTransaction();
        for (int i=0, l=stacks.size(); i<l; i++)
        {
            Deque<Fragment> deque = stacks.valueAt(i);
            for (Fragment fragment : deque)
            {
                tx.remove(fragment);
            }
            deque.clear();
        }
        tx.commitAllowingStateLoss();
    }

    /**
     * Return fragment at the top of the stack
     */
    public Fragment peekStack(int index)
    {
        // Returns null for a missing or empty stack.
        return stacks.get(index) != null? stacks.get(index).peekLast(): null;
    }

    /**
     * Return currently active fragment
     */
    public Fragment getCurrentFragment()
    {
        return peekStack(currentIndex);
    }

    /**
     * Return current stack index
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Returns pending arguments set by {@link #setPendingArguments(Bundle)}
     * which will be used to create {@code Fragment.getArguments()} bundle for next shown fragment.
     */
    public Bundle getPendingArguments() {
        return pendingArguments;
    }

    /**
     * Return stack size by index
     */
    public int getStackSize(int index)
    {
        return stacks.get(index) != null? stacks.get(index).size(): 0;
    }

    /**
     * Check if stack is empty
     */
    public boolean isStackEmpty(int index)
    {
        return getStackSize(index) == 0;
    }

    /**
     * Switch to selected stack. Fragment at the top of the stack will be shown immediately.
     * If fadeAnimation is true, fade animation will be used, otherwise no transition.
     * Use pending transition to explicitly set transition effect.
     */
    public void switchTo(int index, boolean fadeAnimation)
    {
        // An empty or missing stack leaves both the current index and the shown fragment
        // unchanged.
        Fragment fragment = peekStack(index);
        if (fragment != null)
        {
            currentIndex = index;
            showFragment(fragment, fadeAnimation ? TransitionType.FADE : TransitionType.NONE);
        }
    }

    /**
     * Pop fragment from current stack.
     * Transition can define if stack will be swiped left or right. Use
     * {@link TransitionType#SLIDE_AUTO} to specify that you need to close fragment.
     *
     * @param show If true, new top fragment from the stack will be shown, otherwise it will be detached.
     * @return The new top fragment of the stack, or null
     */
    public Fragment popFragment(boolean show, TransitionType transition)
    {
        // The removed fragment is only dropped from the deque, and SLIDE_AUTO becomes
        // SLIDE_FROM_LEFT. Returns null when the stack was empty or is now empty.
        if (!isStackEmpty(currentIndex)) {
            Deque<Fragment> stack = stacks.get(currentIndex);
            stack.pollLast();
            if (transition == TransitionType.SLIDE_AUTO)
                transition = TransitionType.SLIDE_FROM_LEFT;
            Fragment top = peekStack(currentIndex);
            if (top != null)
            {
                if (show)
                    showFragment(top, transition);
                else
                detachFragment(top);
            }
            return top;
        }
        return null;
    }

    /**
     * Pop fragments from current stack, until it become root
     * @return Value of the fragment in 'show' state
     */
    public Fragment popToRoot(TransitionType transition)
    {
        // With size 4, three pops run. Only the last one, from 2 down to 1, shows the root; the
        // earlier ones hand their new top to detachFragment.
        int size = getStackSize(currentIndex);
        //nothing to pop
        if (size < 2)
        {
            return peekStack(currentIndex);
        }
        if (transition == TransitionType.SLIDE_AUTO)
            transition = TransitionType.SLIDE_FROM_LEFT;
        while (size > 1)
        {
            popFragment(size==2, transition);
            size = getStackSize(currentIndex);
        }
        return peekStack(currentIndex);
    }

    /**
     * Push new {@link Fragment} to current stack and show it.
     * Transition can define if stack will be swiped left or right. Use [SLIDE_AUTO] to specify that
     * you need to open new fragment like from the side of screen
     */
    public void pushFragment(Fragment fragment, TransitionType transition)
    {
        // Nothing happens when the current stack does not exist.
        if (stacks.get(currentIndex)!=null) {
            stacks.get(currentIndex).add(fragment);
            //SLIDE_AUTO opens the fragment from the right
            showFragment(fragment, transition == TransitionType.SLIDE_AUTO ? TransitionType.SLIDE_FROM_RIGHT : transition);
        }
    }

    /**
     * Check if {@link #stacks} contains provided index as a key. If not, new empty stack will be added
     */
    public void ensureStack(int index)
    {
        if(stacks.get(index) == null) {
            stacks.put(index, new ArrayDeque<Fragment>());
        }
    }

    /**
     * Check if {@link #stacks} contains provided index as a key. If not, new stack will be added,
     * initialized with provided {@link Fragment}
     */
    public void ensureStackWith(int index, Fragment fragment)
    {
        // An existing stack is left unchanged, and the fragment is not added to it.
        if(stacks.get(index) == null) {
           stacks.put(index, new ArrayDeque<Fragment>());
            pushToStack(index, fragment);
        }
    }

    /**
     * Clears current stack and shows supplied fragment as its only entry
     */
    public void replaceFragment(Fragment fragment, TransitionType transition)
    {
        if (stacks.get(currentIndex) != null) {

            // Earlier entries are only removed from the deque; only the new fragment goes through
            // showFragment.
            Deque<Fragment> stack = stacks.get(currentIndex);
            stack.clear();
            stack.add(fragment);
            //SLIDE_AUTO opens the fragment from the right
            showFragment(fragment, transition == TransitionType.SLIDE_AUTO ? TransitionType.SLIDE_FROM_RIGHT : transition);
        }
    }

    public void setPendingTransition(TransitionType transition)
    {
        this.pendingTransition = transition;
    }

    public void setListener(FragmentChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Set parameters that will be used to create {@code Fragment.getArguments()} bundle for next shown fragment.
     */
    public void setPendingArguments(Bundle args)
    {
        this.pendingArguments = args;
    }

    /**
     * Afterwards no stacks exist, so ensureStack must run again before any push takes effect.
     * currentIndex is kept.
     */
    public void reset()
    {
        clearAllStacks();
        stacks.clear();
    }
}
