/*
 * Builds a list screen in code: a root FrameLayout holds a hidden progress layout and a content
 * frame with an optional empty view, an optional header and the ListView. ensureListView then
 * finds these views by id, wires click and scroll listeners, adds the auto-load footer and picks
 * progress or content. startLoading and stopLoading switch between progress and content,
 * onResponseLoaded turns the response's has_next into the footer state, and the scroll listener
 * calls onAutoLoad near the end of the list. setEmptyView, setHeaderView and hideListDivider must
 * come before onCreateView and setErrorView after it, while an adapter set before the view exists
 * is applied once ensureListView runs.
 */
package com.rensafen.mercari.fragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rensafen.mercari.UrlLinkMovementMethod;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

/**
 * 内部的にリスト表示をするフラグメント。APIからのデータのロードの共通処理と各画面のリスト表示で利用する。
 * 内部的にListViewを使用することで、ListFragmentのAPI提供インターフェースを使って便利に実装する。
 * - adapterの設定
 * - listviewへのアイテム追加
 * - ローディングインジケータの表示
 * - scrollイベント処理
 */
public class BaseListFragment extends BaseFragment {

    /**
     * May be set before the view exists; ensureListView then hands it to the ListView.
     */
    ListAdapter adapter;

    /**
     * {@link #headerView}、{link list}配置されるコンテナ
     */
    private LinearLayout headerContainer;
    /**
     * Null until ensureListView runs and again after onDestroyView.
     */
    ListView listView;
    /**
     * リストが0の場合に表示されるビュー
     */
    View emptyView;
    /**
     * エラー時に表示されるビュー
     */
    View errorView;
    /**
     * ロード時に表示されるビュー
     */
    View progressView;
    /**
     * {@link #headerView}、{@link #autoLoadView}を含めた最低のListビュー
     */
    View contentView;
    /**
     * リストにフッターとして追加される、自動ロードのビュー
     */
    View autoLoadView;
    /**
     * リストの上部に表示されるビュー
     */
    View headerView;
    /**
     * ロード中（false）、もしくはロード完了（true）の状態
     */
    boolean contentShown;
    /**
     * ロード中
     */
    boolean loading;
    /**
     * 最後のコンテンツに状態
     */
    boolean lastContentReached;

    /**
     * When true, the scroll listener calls for the next page before the last row is reached.
     */
    private boolean scrollOffsetEnabled = false;
    /**
     * Read only in ensureListView, so it takes effect on the next view that is created.
     */
    private boolean dividerHidden;

    /**
     * Created with the fragment, so it posts to the looper of the thread that constructed the
     * fragment.
     */
    private final Handler handler = new Handler();

    /**
     * run dereferences listView, so onDestroyView removes this callback before nulling the list.
     */
    private final Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            listView.focusableViewAvailable(listView);
        }
    };

    /**
     * Only registered on listView, so the cast of parent to ListView always holds.
     */
    private final OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            onListItemClick((ListView) parent, v, position, id);
        }
    };

    private final OnScrollListener scrollListener = new OnScrollListener() {

        // Item count at the moment the last auto-load fired.
        private int previousTotal = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            onListScrollStateChanged(view, scrollState);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // otherHeight is the number of extra rows by which the trigger fires early.
            int otherHeight = 0;
            int extents = 0;
            // extents is the number of rows added since the last auto-load, for example 40 - 20 =
            // 20; when the count has not grown, the whole count is used instead.
            if (totalItemCount - previousTotal > 0) {
                extents = totalItemCount - previousTotal;
            } else {
                extents = totalItemCount;
            }

            if (scrollOffsetEnabled) {
                // Half of the rows in the new page that are not on screen, rounded down and never
                // below zero; with extents 20 and 6 visible rows this is 7.
                otherHeight = Math.max(0, (extents - visibleItemCount) / 2);
            }
            // With total 40, 6 visible and otherHeight 7, the load fires once firstVisibleItem
            // reaches 27 rather than 34. Because loading is not set here, later scroll events call
            // onAutoLoad again until something such as startLoading sets it.
            if (isResumed() && !loading && autoLoadEnabled && !lastContentReached &&
                    !isListEmpty() && firstVisibleItem + visibleItemCount + otherHeight >= totalItemCount) {
                // The count is recorded before the load so that the next extents measures only the
                // page that arrives.
                previousTotal = totalItemCount;
                onAutoLoad();
            }
        }
    };

    /**
     * 自動ロードの有無
     */
    boolean autoLoadEnabled = true;

    /**
     * Overridable; whatever is returned gets android.R.id.list in onCreateView so that
     * ensureListView can find it.
     */
    protected ListView createListView() {
        return new ListView(getActivity().getApplicationContext());
    }

    /**
     * 自動ロード用のViewを生成する。生成したViewはListViewのフッターに追加される。
     *
     * @return 自動ロードのView
     */
    protected View createAutoLoadView() {
        // ensureListView requires a non-null ViewGroup here, because the footer methods show and
        // hide its first child.
        return getActivity().getLayoutInflater().inflate(R.layout.footer_auto_load, null);
    }

    /**
     * 自動ロードが発動された際に呼び出される。初期では何も処理しない
     */
    protected void onAutoLoad() {
        // Only logs; subclasses fetch the next page here.
        Logger.debug("Common", "onAutoLoad");
    }

    /**
     * これ以上コンテンツが取得できない場合に、子クラスから呼び出される。
     * 初期では自動ロードのviewを非表示にする。
     */
    public void onLastContentReached() {
        Logger.debug("Debug", "reachLastContent");
        // When auto-load is off or there is no footer, lastContentReached is left as it is.
        if (!autoLoadEnabled || autoLoadView == null) {
            return;
        }
        // Setting this stops the scroll listener from calling onAutoLoad.
        lastContentReached = true;
        Logger.debug("Debug", "hide auto load view");
        ((ViewGroup) autoLoadView).getChildAt(0).setVisibility(View.GONE);
    }

    /**
     * まだコンテンツが取得できる場合に、子クラスから呼び出される。
     * 初期では自動ロードのviewを表示にする。
     */
    public void onMoreContentAvailable() {
        Logger.debug("Debug", "reachLastContent");
        if (!autoLoadEnabled || autoLoadView == null) {
            return;
        }
        // Clearing this lets the scroll listener call onAutoLoad again.
        lastContentReached = false;
        ((ViewGroup) autoLoadView).getChildAt(0).setVisibility(View.VISIBLE);

    }

    /**
     * Hides the footer indicator without touching lastContentReached, so scrolling can still call
     * onAutoLoad.
     */
    public void hideAutoLoadIndicator() {
        Logger.debug("Debug", "hideAutoLoadView");
        if (autoLoadEnabled && autoLoadView != null) {
            Logger.debug("Debug", "show auto load view");
            ((ViewGroup) autoLoadView).getChildAt(0).setVisibility(View.GONE);
        }
    }

    /**
     * ロード状態にする
     */
    public void startLoading() {
        // Progress replaces the list only when it has no rows, so rows already shown stay visible
        // while a further page loads.
        loading = true;
        if (isListEmpty()) {
            setContentShown(false);
        }
        onLoadStarted();
    }

    /**
     * 非ロード状態にする
     */
    protected void stopLoading() {
        // Shows the content on every call, whether or not startLoading ran first.
        loading = false;
        setContentShown(true);
        onLoadFinished();
    }

    /**
     * API処理が成功した際に呼び出され、次ページの有無に応じて自動ロードのviewを切り替える。
     *
     * @param response APIのレスポンス
     */
    public void onResponseLoaded(final ApiSuccessResponse response) {
        // A response that arrives while the fragment is not resumed leaves the footer as it is.
        if (!isResumed()) {
            return;
        }
        // A request with only min_pager_id fetches newer items and tells nothing of older ones, so
        // the auto-load state is left as it is.
        if (response.getRequestParams().has("min_pager_id") && !response.getRequestParams().has("max_pager_id")) {
            return;
        }
        JSONObject meta;
        // A missing meta object leaves hasNext false, which is treated as the last page.
        boolean hasNext = false;
        // has_next is read only for requests with no pager id or with max_pager_id.
        if (!response.getRequestParams().has("max_pager_id") && !response.getRequestParams().has("min_pager_id")) {
            meta = response.getBody().optJSONObject("meta");
            if (meta != null) {
                hasNext = JsonUtils.optBoolean(meta, "has_next");
            }
        }
        if (response.getRequestParams().has("max_pager_id")) {
            meta = response.getBody().optJSONObject("meta");
            if (meta != null) {
                hasNext = JsonUtils.optBoolean(meta, "has_next");
            }
        }
        // For example, meta.has_next true shows the footer indicator and re-arms the scroll
        // trigger; otherwise the footer is hidden and auto-load stops.
        if (hasNext) {
            onMoreContentAvailable();
        } else {
            onLastContentReached();
        }
    }

    /**
     * API処理が失敗した際に呼び出され、ロード状態を解除する。
     */
    public void onResponseError(ApiFailure apiFailure) {
        // Once the view is gone, stopLoading would reach ensureListView, which throws when
        // getView() is null.
        if (getView() == null) {
            return;
        }
        stopLoading();
        hideAutoLoadIndicator();
    }

    /**
     * A missing adapter counts as empty, so startLoading shows progress and the scroll trigger
     * stays off.
     */
    public boolean isListEmpty() {
        if (adapter != null) {
            return adapter.isEmpty();
        }
        return true;
    }

    /**
     * コンテンツ生成
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity().getApplicationContext();
        FrameLayout root = new FrameLayout(context);
        // ensureListView finds the progress layout, the content frame and the list by these ids,
        // so they must match it.
        root.setId(R.id.root_id);

        ViewGroup progressLayout = createProgressLayout(root, context);

        FrameLayout innerFrame = new FrameLayout(context);
        innerFrame.setId(R.id.container_id);

        if (emptyView != null) {
            // The empty view sits under the header container in the same frame; ensureListView
            // registers it with ListView.setEmptyView, which switches between the two.
            innerFrame.addView(emptyView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        ListView lv = createListView();
        lv.setId(android.R.id.list);
        lv.setDrawSelectorOnTop(false);
        lv.setScrollingCacheEnabled(false);

        headerContainer = new LinearLayout(context);
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 makes the list fill whatever space the header leaves.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
        if (headerView != null) {
            LayoutParams headerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            headerContainer.addView(headerView, headerLayoutParams);
        }
        headerContainer.addView(lv, lp);
        innerFrame.addView(headerContainer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // progressLayout is the root frame returned by createProgressLayout, so the content frame
        // becomes a sibling added after, and drawn over, the progress layout.
        progressLayout.addView(innerFrame, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        root.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        return root;
    }

    /**
     * The progress layout starts GONE; the method returns root, not the progress layout, and
     * onCreateView uses that return value as the parent of the content frame.
     */
    protected ViewGroup createProgressLayout(FrameLayout root, Context context) {
        LinearLayout progressLayout = new LinearLayout(context);
        progressLayout.setId(R.id.progress_bar_id);
        progressLayout.setOrientation(LinearLayout.VERTICAL);
        progressLayout.setVisibility(View.GONE);
        progressLayout.setGravity(Gravity.CENTER);

        ProgressBar indeterminateProgressBar = new ProgressBar(context);
        int progressBarColor = ContextCompat.getColor(context, R.color.theme_accent);
        // MULTIPLY blends the accent color into the spinner's indeterminate drawable.
        indeterminateProgressBar.getIndeterminateDrawable().setColorFilter(progressBarColor, PorterDuff.Mode.MULTIPLY);
        int progressBarSize = context.getResources().getDimensionPixelSize(R.dimen.progress_bar_size);
        progressLayout.addView(indeterminateProgressBar, new FrameLayout.LayoutParams(progressBarSize, progressBarSize));

        root.addView(progressLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Overrides must call super so that the list is wired as soon as the view exists.
        ensureListView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears the flags on each activity creation, so a new view starts able to auto-load.
        resetState();
    }

    private void resetState() {
        lastContentReached = false;
        loading = false;
    }

    @Override
    public void onDestroyView() {
        // Must come before listView is nulled, or a pending focusRunnable would dereference null.
        handler.removeCallbacks(focusRunnable);
        // Clearing these makes ensureListView look the views up again for the next view, and
        // contentShown is reset with them; adapter and headerView are kept.
        listView = null;
        emptyView = null;
        errorView = null;
        contentShown = false;
        contentView = null;
        progressView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Closes the adapter's cursor only when the fragment itself is destroyed, not when the
        // view is.
        releaseAdapter(adapter);
        super.onDestroy();
    }

    private void releaseAdapter(ListAdapter adapter) {
        if (adapter == null) {
            return;
        }
        // Only a support CursorAdapter is handled, and only its cursor is closed; other adapters
        // are left alone.
        if (adapter instanceof android.support.v4.widget.CursorAdapter) {
            android.support.v4.widget.CursorAdapter cursorAdapter = (android.support.v4.widget.CursorAdapter) adapter;
            if (cursorAdapter.getCursor() != null) {
                cursorAdapter.getCursor().close();
            }
        }
    }

    /**
     * 自動ロードをtrue/falseで制御する
     */
    public void setAutoLoadEnabled(boolean enabled) {
        autoLoadEnabled = enabled;
    }

    /**
     * アダプターを設定する
     */
    public void setAdapter(ListAdapter adapter) {
        // The previous adapter is released, closing its cursor if it has one, before it is
        // replaced.
        boolean hadAdapter = this.adapter != null;
        if (hadAdapter) {
            releaseAdapter(this.adapter);
        }
        this.adapter = adapter;

        // Without a view the adapter is only stored; ensureListView applies it later.
        if (listView != null) {
            listView.setAdapter(adapter);
            // The first adapter switches from progress to content, animating only when the view is
            // attached to a window.
            if (!contentShown && !hadAdapter) {
                applyContentShown(true, getView().getWindowToken() != null);
            }
        }

    }

    public ListAdapter getListAdapter() {
        return adapter;
    }

    public ListView getListView() {
        // Throws IllegalStateException when called before the view is created.
        ensureListView();
        return listView;
    }

    protected void setScrollOffsetEnabled(boolean enabled) {
        scrollOffsetEnabled = enabled;
    }

    /**
     * 空の場合に表示されるViewを設定。
     * 既にViewが生成されている場合に呼び出しに失敗する
     */
    protected void setEmptyView(View emptyView) {
        // The empty view is only placed by onCreateView, so it cannot be added once the view
        // exists.
        if (getView() != null) {
            throw new IllegalStateException("Call setEmptyView before onCreateView");
        }
        this.emptyView = emptyView;
    }

    /**
     * Listの上部に表示されるViewを設定
     * 既にViewが生成されている場合に呼び出しに失敗する
     */
    public void setHeaderView(View view) {
        // The header view is placed above the list only in onCreateView, so this must be called
        // earlier.
        if (getView() != null) {
            throw new IllegalStateException("Call setHeaderView before onCreateView");
        }
        headerView = view;
    }

    /**
     * The flag is read by ensureListView, which removes the divider.
     */
    protected void hideListDivider() {
        if (getView() != null) {
            throw new IllegalStateException("Call setHeaderView before onCreateView");
        }
        this.dividerHidden = true;
    }

    /**
     * position counts ListView rows, so it can point at the auto-load footer, one past the last
     * adapter item, because addFooterView(View) adds that footer as selectable.
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    /**
     * エラービューを設定
     * Viewが生成される前に呼び出された場合は何もしない（resume中の場合は失敗する）
     */
    protected void setErrorView(View errorView) {
        Logger.debug("Debug", "==== showErrorView");
        // Before the view exists the call is ignored, unless the fragment is resumed, in which
        // case it throws.
        if (getView() == null) {
            if (isResumed()) {
                throw new IllegalStateException("Call setErrorView after onCreateView");
            }
            return;
        }

        if (!(getView() instanceof FrameLayout)) {
            throw new IllegalStateException("Root view must be FrameLayout");
        }

        // Only the first error view passed is added to the root frame; later calls ignore their
        // argument and only update its visibility.
        if (this.errorView == null) {
            this.errorView = errorView;
            ((FrameLayout) getView()).addView(errorView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        // The error view shows only when the list has no rows, so a failed load of a further page
        // keeps the rows on screen.
        if (isListEmpty()) {
            this.errorView.setVisibility(View.VISIBLE);
        } else {
            this.errorView.setVisibility(View.GONE);
        }
    }

    public void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Control whether the list is being displayed. You can make it not
     * displayed if you are waiting for the initial data to show in it. During
     * this time an indeterminant progress indicator will be shown instead.
     *
     * @param shown If true, the list view is shown; if false, the progress indicator.
     */
    protected void setContentShown(boolean shown) {
        // Always animates the change.
        applyContentShown(shown, true);
    }

    /**
     * Runs ensureListView first so that the views are looked up, and returns early when the state
     * is already the requested one.
     */
    private void applyContentShown(boolean shown, boolean animate) {
        ensureListView();
        if (contentShown == shown) {
            return;
        }
        contentShown = shown;
        if (shown) {
            if (animate) {
                if (progressView != null) {
                    progressView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
                }
                contentView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
            } else {
                if (progressView != null) {
                    progressView.clearAnimation();
                }
                contentView.clearAnimation();
            }
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
            contentView.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                if (progressView != null) {
                    progressView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
                }
                contentView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            } else {
                if (progressView != null) {
                    progressView.clearAnimation();
                }
                contentView.clearAnimation();
            }
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
            contentView.setVisibility(View.GONE);
        }
    }

    /**
     * ListViewと周辺のViewを取得し、リスナーや自動ロードのViewを設定する。
     */
    private void ensureListView() {
        // Runs only once per view; later calls return at once.
        if (listView != null) {
            return;
        }
        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        // If the root itself is a ListView, progressView and contentView are not looked up and
        // stay as they are.
        if (root instanceof ListView) {
            listView = (ListView) root;
        } else {
            progressView = root.findViewById(R.id.progress_bar_id);
            contentView = root.findViewById(R.id.container_id);
            View rawListView = root.findViewById(android.R.id.list);
            if (!(rawListView instanceof ListView)) {
                if (rawListView == null) {
                    throw new RuntimeException("Your content must have a ListView whose id attribute is 'android.R.id.list'");
                }
                throw new RuntimeException("Content has view with id attribute 'android.R.id.list' that is not a ListView class");
            }
            listView = (ListView) rawListView;
            if (emptyView != null) {
                listView.setEmptyView(emptyView);
            }
        }
        if (dividerHidden) {
            listView.setDivider(null);
        }
        // Content is first marked as shown; the adapter check below then keeps content or switches
        // to progress.
        contentShown = true;
        listView.setOnItemClickListener(itemClickListener);
        // The footer and scroll listener are added only if auto-load is enabled at this moment, so
        // setAutoLoadEnabled must be called before the view is created to change this.
        if (autoLoadEnabled) {
            autoLoadView = createAutoLoadView();
            if (autoLoadView == null) {
                throw new IllegalStateException("has no autoload-view. return view in onCraeteAutoLoadView or setAutoLoadEnabled false");
            }
            if (!(autoLoadView instanceof ViewGroup)) {
                throw new RuntimeException("autoload-view must be ViewGroup");
            }
            listView.addFooterView(autoLoadView);
            listView.setFooterDividersEnabled(false);
            listView.setOnScrollListener(scrollListener);
        }
        if (adapter != null) {
            // The field is cleared before setAdapter so the same adapter is not released, which
            // would close its own cursor.
            ListAdapter adapter = this.adapter;
            this.adapter = null;
            setAdapter(adapter);
        } else if (progressView != null) {
            // We are starting without an adapter, so assume we won't
            // have our data right away and start with the progress indicator.
            applyContentShown(false, false);
        }
        // Posted so that the focus call runs after the current message on the looper has finished.
        handler.post(focusRunnable);
    }

    /**
     * Hook called at the end of startLoading.
     */
    protected void onLoadStarted() {
    }

    /**
     * Hook called at the end of stopLoading.
     */
    protected void onLoadFinished() {
    }

    /**
     * Receives every scroll state change the list's scroll listener sees, which is registered only
     * when auto-load is enabled.
     */
    protected void onListScrollStateChanged(AbsListView listView, int scrollState) {
    }


    /**
     * {@link #setEmptyView(View)}で設定するViewオブジェクトのビルダー。
     * 子Fragmentで独自のViewを生成したい場合に利用する。
     */
    public class EmptyViewBuilder {

        /**
         * A non-static inner class, so buildView needs the enclosing fragment to be attached to an
         * activity.
         */
        private int titleResId;
        /**
         * Zero, the default, means no message is set.
         */
        private int messageResId;
        private boolean linkEnabled;

        public EmptyViewBuilder(final int titleResId) {
            this.titleResId = titleResId;
        }

        public EmptyViewBuilder setLinkEnabled(final boolean linkEnabled) {
            this.linkEnabled = linkEnabled;
            return this;
        }

        public EmptyViewBuilder setMessageResId(final int messageResId) {
            this.messageResId = messageResId;
            return this;
        }

        /**
         * Inflates the empty-message layout, sets the title, and hides the logo with INVISIBLE,
         * which keeps its space. The optional message is rendered from HTML, with links in the red
         * text color made clickable through UrlLinkMovementMethod.
         */
        public View buildView() {
            LinearLayout emptyView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.inc_list_empty_message, null);
            emptyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            TextView emptyTitle = (TextView) emptyView.findViewById(R.id.empty_title_tv);
            TextView emptyMessage = (TextView) emptyView.findViewById(R.id.empty_content_tv);
            emptyTitle.setText(titleResId);
            emptyView.findViewById(R.id.empty_logo).setVisibility(View.INVISIBLE);
            if (messageResId > 0) {
                emptyMessage.setLinkTextColor(getResources().getColor(R.color.text_color_red));
                emptyMessage.setText(Strings.fromHtml(getString(messageResId)));
                emptyMessage.setMovementMethod(new UrlLinkMovementMethod());
            }
            return emptyView;
        }
    }
}
