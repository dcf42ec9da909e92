/*
 * Base for one list tab inside a tab pager: it reads its TabItem from the "tab_item" argument,
 * loads with that item's key/value pair, and reloads on every resume. List-change events are
 * passed on only when their query, stripped of paging keys, equals this tab's request parameters.
 * It also turns scroll direction into CountEvents on the default EventBus: value 0 while the list
 * moves toward its top, value 1 while it moves down.
 */
package com.rensafen.mercari.fragment.tab;

import android.os.Bundle;
import android.os.Handler;
import android.widget.AbsListView;
import android.widget.ListView;

import com.rensafen.mercari.events.CountEvent;
import com.rensafen.mercari.fragment.CacheListFragment;
import com.rensafen.mercari.models.TabItem;
import com.rensafen.mercari.util.JsonUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseContentTabFragment extends CacheListFragment {
  /**
   * One instance per direction is reused for every post, since the event carries nothing but its
   * value.
   */
  private static final CountEvent SCROLL_UP_EVENT = new CountEvent(0);
  private static final CountEvent SCROLL_DOWN_EVENT = new CountEvent(1);

  protected TabItem tabItem;
  private Handler handler = new Handler();
  /**
   * Baseline for direction checks: the first visible row when the list last went idle or last
   * changed scroll state.
   */
  private int lastFirstVisiblePosition = 0;
  private boolean scrollTrackingEnabled = true;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // BaseTabPagerFragment's adapter puts "tab_item" into the arguments; getArguments() is used
    // without a null check, so an instance created without arguments fails here.
    tabItem = getArguments().getParcelable("tab_item");
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    styleListView(getListView());
  }

  public void styleListView(ListView listView) {
    listView.setDividerHeight(1);
  }

  @Override public void onResume() {
    super.onResume();

    reload();
  }

  @Override public void loadDefault() {
    JSONObject params = new JSONObject();
    JsonUtils.putOpt(params, tabItem.key, tabItem.value);
    loadWith(params);
  }

  @Override public void onChanged(int event, Object arg) {
    // Only events whose id equals ensureListView() and whose argument is a JSONObject query are
    // considered; all others are dropped without reaching super.
    if (event == ensureListView() && arg instanceof JSONObject) {
      JSONObject params = (JSONObject) arg;
      JSONObject requestParams;

      try {
        // The toString round trip makes a separate copy, so removing paging keys below leaves the
        // arg that super receives untouched; if the copy cannot be parsed, the event is dropped.
        requestParams = new JSONObject(params.toString());
      } catch (JSONException e) {
        return;
      }

      if (requestParams.has("max_pager_id")) {
        requestParams.remove("max_pager_id");
      }

      if (requestParams.has("min_pager_id")) {
        requestParams.remove("min_pager_id");
      }

      // Example: an arg of {"seller_id":"x", <tab key>:"v", "max_pager_id":42} becomes
      // {"seller_id":"x", <tab key>:"v"} and is handled only by the tab whose getRequestParams()
      // yields exactly that object.
      if (JsonUtils.isSameJson(requestParams, getRequestParams())) {
        super.onChanged(event, arg);
      }
    }
  }

  @Override public void onListScrollStateChanged(final AbsListView view, int scrollState) {
    if (!scrollTrackingEnabled || view == null) return;

    switch (scrollState) {
      case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
        lastFirstVisiblePosition = view.getFirstVisiblePosition();
        break;
      case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
      case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
        int firstVisiblePosition = view.getFirstVisiblePosition();
        // A smaller first visible position means the list moved toward its top, for example 12 to
        // 9 posts the up event.
        if (firstVisiblePosition < lastFirstVisiblePosition) {
          postScrollEvent(SCROLL_UP_EVENT);
        } else if (firstVisiblePosition > lastFirstVisiblePosition) {
          postScrollEvent(SCROLL_DOWN_EVENT);
        } else if (firstVisiblePosition == lastFirstVisiblePosition) {
          // 同じ位置の場合は 200ms 後に再度判定する
          handler.postDelayed(new Runnable() {
            @Override public void run() {
              int firstVisiblePosition = view.getFirstVisiblePosition();
              if (firstVisiblePosition < lastFirstVisiblePosition) {
                postScrollEvent(SCROLL_UP_EVENT);
              } else if (firstVisiblePosition > lastFirstVisiblePosition) {
                postScrollEvent(SCROLL_DOWN_EVENT);
              }
            }
          }, 200);
        }
        // Updated on every fling or touch-scroll state change, so the next comparison uses this
        // position rather than the idle one.
        lastFirstVisiblePosition = firstVisiblePosition;
        break;
    }
  }

  protected void postScrollEvent(CountEvent event) {
    EventBus.getDefault().post(event);
  }
}
