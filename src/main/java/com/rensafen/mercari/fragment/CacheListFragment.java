/*
 * Base class for list fragments whose rows come from a CacheManager cache, keyed by the int that
 * subclasses return from ensureListView. While resumed, the fragment listens to that cache. On
 * resume and on each change it queries a page and swaps the cursor into its BaseCursorAdapter.
 * load, reload and loadNextPage ask ApiClient for fresh data with getRequestParams, and responses
 * go to onResponseLoaded or onResponseError.
 */
package com.rensafen.mercari.fragment;

import android.database.Cursor;
import android.widget.ListAdapter;

import com.rensafen.mercari.adapter.BaseCursorAdapter;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.api.cache.CacheManager;
import com.rensafen.mercari.lang.Logger;

import org.json.JSONObject;

public abstract class CacheListFragment extends RefreshableListFragment
        implements CacheManager.ChangeListener, ApiCallback {
    /**
     * Set only through setAdapter; setCursorData and onDestroy use it to swap cursors.
     */
    BaseCursorAdapter cursorAdapter;

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        cursorAdapter = (BaseCursorAdapter) adapter;
        if (!(adapter instanceof BaseCursorAdapter)) {
            throw new RuntimeException("adapter doesn't extends BaseCursorAdapter");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered before resetState reads the cache, so later changes also
        // reach onChanged.
        CacheManager.getInstance().addListener(ensureListView(), this);
        resetState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so no cache events arrive while paused.
        unregisterObserver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cursorAdapter != null) {
            // Swaps in a null cursor so the adapter stops holding the cached data after destroy.
            cursorAdapter.changeCursor(null);
        }
    }

    @Override
    public void onRefresh() {
        reload();
    }

    @Override
    protected void onAutoLoad() {
        Logger.errorLog("Debug", " ====== onAutoLoad");
        loadNextPage();
    }

    /**
     * Fetches with ApiClient.get. reload uses getCached and loadNextPage uses postCached; all
     * three check canLoad and call startLoading first.
     */
    public void load() {
        if (canLoad()) {
            startLoading();
            ApiClient.get(ensureListView(), getRequestParams(), this);
        }
    }

    public void reload() {
        if (canLoad()) {
            startLoading();
            ApiClient.getCached(ensureListView(), getRequestParams(), this);
        }
    }

    public void loadNextPage() {
        if (canLoad()) {
            startLoading();
            ApiClient.postCached(ensureListView(), getRequestParams(), this);
        }
    }

    protected abstract int ensureListView();

    protected abstract JSONObject getRequestParams();

    @Override
    public void onSuccess(ApiSuccessResponse response) {
        onResponseLoaded(response);
    }

    @Override
    public void onFailure(ApiFailure response) {
        onResponseError(response);
    }

    public void setCursorData(Cursor cursor) {
        // A null cursor is ignored, so the rows already shown stay.
        if (cursor == null) return;
        if (cursorAdapter != null) {
            cursorAdapter.changeCursor(cursor);
        }
        if (Logger.isLoggable("Debug")) {
            Logger.debug("Debug", "data count=" + cursor.getCount());
        }
    }

    /**
     * Calls resetState, then startLoad, then loadDefault, then loadWith(null); a subclass can
     * override any step to change what is queried.
     */
    protected void resetState() {
        startLoad();
    }

    protected void startLoad() {
        loadDefault();
    }

    protected void loadDefault() {
        loadWith(null);
    }

    protected void loadWith(JSONObject params) {
        // Reads a page from the local cache, not from the network, and shows it at once.
        Cursor cursor = CacheManager.getInstance().getCache(ensureListView()).queryPage(params);
        setCursorData(cursor);
    }

    @Override
    public void onChanged(int id, Object data) {
        // Only while resumed: re-query the cache, then stop the loading indicator.
        if (this.isResumed()) {
            startLoad();
            stopLoading();
        }
    }

    @Override
    public void onRemoved(int id, Object data) {
        // On removal the loading indicator stops, but the cache is not queried again.
        if (this.isResumed()) {
            stopLoading();
        }
    }

    public void unregisterObserver() {
        CacheManager.getInstance().removeListener(ensureListView(), this);
    }

    protected boolean canLoad() {
        // Allows every load by default; subclasses override this to block requests.
        return true;
    }
}
