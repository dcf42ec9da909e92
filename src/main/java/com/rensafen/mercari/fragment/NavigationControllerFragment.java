/*
 * Keeps a stack of child fragments in one container (R.id.container), and after each change it
 * lets the top fragment set up the activity's toolbar and app-bar views. newInstance stores a
 * class name and an argument bundle, and onActivityCreated turns them into the root child fragment
 * by reflection. addFragment, addTaggedFragment and the replace methods push onto the child back
 * stack; popBackStack and popToRootFragment pop it but keep the first entry. Whenever the top
 * child implements NavigationHost, applyHostState hands it the toolbar and sets scroll flags and
 * visibility on views taken from the activity. The activity is cast to ToolbarViews without a
 * check, and the replace methods also cast it to AppCompatActivity.
 */
package com.rensafen.mercari.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensafen.mercari.feature.searchresult.SearchResultFragment;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.ui.bottomnavigation.NavigationHost;
import com.rensafen.mercari.ui.bottomnavigation.ToolbarViews;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import uk.mercariapp.mercari.R;

public class NavigationControllerFragment extends Fragment {
    /**
     * Argument keys: the root fragment's class name and the bundle that becomes that fragment's
     * own arguments.
     */
    private static final String KEY_CLASS = "KEY_CLASS";
    private static final String KEY_ARGS_FOR_SUB_FRAGMENT = "KEY_ARGS_FOR_SUB_FRAGMENT";

    /**
     * name must be the fully qualified name of a Fragment subclass with a public no-argument
     * constructor; b is passed unchanged to the new fragment through setArguments and may be null.
     */
    public static NavigationControllerFragment newInstance(String name, Bundle b) {
        Bundle args = new Bundle();
        args.putString(KEY_CLASS, name);
        args.putBundle(KEY_ARGS_FOR_SUB_FRAGMENT, b);
        NavigationControllerFragment fragment = new NavigationControllerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public NavigationControllerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same fragment object is kept when the activity is recreated, for example on
        // rotation, instead of being built again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation_controller, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without arguments there is no class name, so the container stays empty.
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }

        String clazz = arguments.getString(KEY_CLASS);
        Bundle bundleForSubFragment = arguments.getBundle(KEY_ARGS_FOR_SUB_FRAGMENT);

        FragmentManager childFragmentManager = getChildFragmentManager();
        if (childFragmentManager.getBackStackEntryCount() > 0) {
            // Fragments should have been already restored; no need to add them.
            return;
        }

        // If the class is missing, has no public no-argument constructor, or its constructor
        // throws, the error is logged under "Debug" and nothing is added.
        Fragment fragment;
        try {
            Class<?> c = Class.forName(clazz);
            Constructor<?> cosntructor = c.getConstructor();
            fragment = (Fragment) cosntructor.newInstance();
            fragment.setArguments(bundleForSubFragment);
        } catch (ClassNotFoundException e) {
            Logger.errorLog("Debug", e.getMessage());
            return;
        } catch (NoSuchMethodException e) {
            Logger.errorLog("Debug", e.getMessage());
            return;
        } catch (InvocationTargetException e) {
            Logger.errorLog("Debug", e.getMessage());
            return;
        } catch (IllegalAccessException e) {
            Logger.errorLog("Debug", e.getMessage());
            return;
        } catch (java.lang.InstantiationException e) {
            Logger.errorLog("Debug", e.getMessage());
            return;
        }

        // The root goes through addFragment, so it becomes back stack entry 1, the floor that
        // popBackStack and popToRootFragment never pop below.
        addFragment(fragment);
    }

    public void addFragment(Fragment fragment) {
        addTaggedFragment(fragment, null);
    }

    /**
     * add leaves the previous child in the container underneath, and addToBackStack(null) makes
     * one pop undo exactly this step; a non-null tag lets the child be found later by tag.
     */
    public void addTaggedFragment(Fragment fragment, String tag) {
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.container, fragment, tag)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the top child's toolbar state again on every resume, for example after coming
        // back from another activity.
        refreshCurrentPage();
    }

    public void replaceFragmentSimple(Fragment fragment) {
        replaceFragment(fragment, false);
    }

    /**
     * With allowStateLoss true, the commit is allowed after the activity has saved its state
     * instead of throwing, but the change may be lost on restore.
     */
    public void replaceFragment(Fragment fragment, boolean allowStateLoss) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment)
                .addToBackStack(null);
        if (allowStateLoss) {
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            fragmentTransaction.commit();
        }

        // commit runs later on the main thread, so the host-state update is posted behind it and
        // runs once the new fragment is attached.
        new Handler().post(() -> onFragmentReplaced(fragment));

        // Shows the up arrow and routes its click to the activity's back handling.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar supportActionBar = activity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            getToolbar().setNavigationOnClickListener(this::onBackClicked);
        }
    }

    private void onFragmentReplaced(Fragment fragment) {
        if (fragment instanceof NavigationHost) {
            applyHostState((NavigationHost) fragment, getToolbar());
        }
    }

    private void onBackClicked(View view) {
        getActivity().onBackPressed();
    }

    /**
     * Each view is registered under its own transition name, which must match a view with the same
     * name in the incoming fragment's layout.
     */
    public void replaceWithSharedElements(Fragment fragment, View... views) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();

        for (View v : views) {
            fragmentTransaction.addSharedElement(v, ViewCompat.getTransitionName(v));
        }

        fragmentTransaction
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();

        // Deferred for the same reason as in replaceFragment: the transaction has to run before
        // the new top child configures the toolbar.
        new Handler().post(() -> onSharedFragmentReplaced(fragment));

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar supportActionBar = activity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            getToolbar().setNavigationOnClickListener(this::onSharedBackClicked);
        }
    }

    private void onSharedFragmentReplaced(Fragment fragment) {
        if (fragment instanceof NavigationHost) {
            applyHostState((NavigationHost) fragment, getToolbar());
        }
    }

    private void onSharedBackClicked(View view) {
        getActivity().onBackPressed();
    }

    // Default root fragment shouldn't be popped
    public boolean popBackStack() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        // Pops only while more than one entry exists. With just the root (count 1) or an empty
        // stack it returns false, so the caller can handle back itself. popBackStackImmediate runs
        // synchronously, so getTopFragment below already sees the new top.
        if (childFragmentManager != null && childFragmentManager.getBackStackEntryCount() > 1) {
            childFragmentManager.popBackStackImmediate();
        } else {
            return false;
        }

        // Update the toolbar state for the new top fragment
        Fragment fragment = getTopFragment();
        if (fragment != null && fragment instanceof NavigationHost) {
            applyHostState((NavigationHost) fragment, getToolbar());
        }

        return true;
    }

    /**
     * Order: the host first fills the toolbar, then scroll flags and the visibility of the two
     * activity views are set. Last comes the background colour: mercari_background_white when
     * isToolbarShown is true, header_bg_color otherwise. toolbar may be null once detached, and
     * attachToolbar still receives it.
     */
    private void applyHostState(NavigationHost host, Toolbar toolbar) {
        host.attachToolbar(toolbar);
        updateAppBarLayout(host);
        updateBottomNavVisibility(host);
        hideExtraView();
        if (toolbar != null) {
            toolbar.setBackgroundColor(
                    ContextCompat.getColor(
                            toolbar.getContext(),
                            host.isToolbarShown() ? R.color.mercari_background_white : R.color.header_bg_color
                    )
            );
        }
    }

    /**
     * Treats the last entry of the child manager's fragment list as the top, so it relies on that
     * list following add order; returns null when the list is empty.
     */
    public Fragment getTopFragment() {
        if (getChildFragmentManager().getFragments().isEmpty()) {
            return null;
        }
        return getChildFragmentManager().getFragments().get(getChildFragmentManager().getFragments().size() - 1);
    }

    public void refreshCurrentPage() {
        Fragment fragment = getTopFragment();
        if (fragment == null) {
            return;
        }
        if (fragment instanceof NavigationHost) {

            // Rebuilds the options menu so it matches the page now on top.
            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }
            Toolbar target = getToolbar();
            if (target != null) {
                NavigationHost page = (NavigationHost) fragment;
                applyHostState(page, target);
            }
        }
    }

    public void popToRootFragment() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        // Pops one entry at a time, synchronously, until only the root entry is left; with 0 or 1
        // entries the loop does nothing.
        while (childFragmentManager.getBackStackEntryCount() > 1) {
            childFragmentManager.popBackStackImmediate();
        }

        Fragment fragment = getTopFragment();
        if (fragment != null && fragment instanceof NavigationHost) {
            applyHostState((NavigationHost) fragment, getToolbar());
        }
    }

    /**
     * Returns null when detached from the activity; otherwise the activity must implement
     * ToolbarViews or the cast throws.
     */
    Toolbar getToolbar() {
        ToolbarViews activity = (ToolbarViews) getActivity();
        if (activity != null) {
            return activity.getToolbar();
        } else {
            return null;
        }
    }

    /**
     * The view from getContentView; its layout params must be AppBarLayout.LayoutParams, because
     * updateAppBarLayout casts them.
     */
    private View getAppBarView() {
        ToolbarViews activity = (ToolbarViews) getActivity();
        if (activity != null) {
            return activity.getContentView();
        } else {
            return null;
        }
    }

    /**
     * The view from getFabView, whose visibility follows isBottomBarShown.
     */
    private View getBottomNavView() {
        ToolbarViews activity = (ToolbarViews) getActivity();
        if (activity != null) {
            return activity.getFabView();
        } else {
            return null;
        }
    }

    /**
     * The view from getBottomBarView, which hideExtraView hides for every host.
     */
    private View getHiddenView() {
        ToolbarViews activity = (ToolbarViews) getActivity();
        if (activity != null) {
            return activity.getBottomBarView();
        } else {
            return null;
        }
    }

    private void updateAppBarLayout(NavigationHost navigationHost) {
        if (navigationHost == null) {
            return;
        }
        View view = getAppBarView();
        if (view == null) {
            return;
        }
        AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) view.getLayoutParams();
        // With swipe enabled, a SearchResultFragment on top supplies its getPageSize value as the
        // scroll flags, and other hosts get the fixed value 5. With swipe disabled, the flags
        // become 0 and the params are set back on the view.
        if (navigationHost.isSwipeEnabled()) {
            Fragment fragment = getTopFragment();
            if (fragment != null && fragment instanceof SearchResultFragment) {
                lp.setScrollFlags(((SearchResultFragment)fragment).getPageSize());
            } else {
                lp.setScrollFlags(5);
            }
        } else {
            lp.setScrollFlags(0);
            view.setLayoutParams(lp);
        }
    }

    private void updateBottomNavVisibility(NavigationHost navigationHost) {
        if (navigationHost == null) {
            return;
        }
        View view = getBottomNavView();
        if (view == null) {
            return;
        }
        // GONE rather than INVISIBLE, so the hidden view takes no layout space.
        view.setVisibility(navigationHost.isBottomBarShown() ? View.VISIBLE : View.GONE);
    }

    private void hideExtraView() {
        View view = getHiddenView();
        if (view == null) {
            return;
        }
        view.setVisibility(View.GONE);
    }

}
