/*
 * Hosts the search screen. On first creation it puts a SearchPagerFragment into the content
 * container, and on every creation it records on SearchFrom.INTENT where the search was launched
 * from. While resumed, a global layout listener tracks whether the soft keyboard is shown, and
 * isReady reports that flag. When the screen was launched externally, back and home presses go to
 * home as a new task; otherwise they use the base behaviour.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.rensafen.mercari.mvvm.search.SearchPagerFragment;
import com.rensafen.mercari.search.ListenerCheck;
import com.rensafen.mercari.search.SearchFrom;

import uk.mercariapp.mercari.R;

/**
 * 検索画面
 */
public class SearchActivity extends BaseActivity implements ListenerCheck {
    /**
     * Written only by the layout listener, which is registered only between onResume and onPause;
     * it keeps its last value while paused.
     */
    private boolean mKeyboardVisible;

    /**
     * The launch source is stored under "search_from" and read back in onCreate.
     */
    public static Intent createIntent(Context context, String from) {
        final Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("search_from", from);
        return intent;
    }

    /**
     * Held in a field so that onPause removes the same listener instance that onResume added; a
     * new lambda at removal time would not match and would stay registered.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = () -> {
        updateKeyboardState();
    };

    // Treats the keyboard as shown when it covers more than 15% of the root view
    private void updateKeyboardState() {
        final Rect rect = new Rect();
        final View contentView = getContentView();
        contentView.getWindowVisibleDisplayFrame(rect);
        final int rootHeight = contentView.getRootView().getHeight();
        // Example: with a root height of 2000 px, the threshold is 300. A visible frame bottom of
        // 1100 leaves 900 px covered, so the keyboard counts as visible; a bottom of 1900 leaves
        // 100, so it counts as hidden.
        mKeyboardVisible = (rootHeight - rect.bottom) > rootHeight * 0.15;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        final String from = getIntent().getStringExtra("search_from");
        // Runs on every creation, including recreation, so the shared SearchFrom.INTENT always
        // holds this launch's source before the fragment reads it.
        SearchFrom.INTENT.setIntentFrom(from);
        // Only on first creation. After recreation the fragment manager restores the "search"
        // fragment itself, and replacing it here would throw away its restored state.
        if (savedInstanceState == null) {
            final SearchPagerFragment fragment = SearchPagerFragment.newInstance(SearchFrom.INTENT, null, false);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_container, fragment, "search")
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so keyboard tracking runs only while the screen is
        // in front.
        getContentView().getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getContentView().getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
    }

    @Override
    protected void onHomeSelected() {
        // Only an external launch diverts to home as a new task; otherwise the base class handles
        // the press.
        if (isExternalLaunch()) {
            gotoHomeAndNewTask();
        } else {
            super.onHomeSelected();
        }
    }

    @Override
    public void onBackPressed() {
        if (isExternalLaunch()) {
            gotoHomeAndNewTask();
        } else {
            super.onBackPressed();
        }
    }

    View getContentView() {
        return findViewById(android.R.id.content);
    }

    @Override
    public boolean isReady() {
        return mKeyboardVisible;
    }
}
