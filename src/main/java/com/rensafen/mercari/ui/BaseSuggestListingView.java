/*
 * Shows an overlay list of suggestions that covers the views below it and reports the user's pick
 * or cancellation to a ViewListener. A caller calls load, which shows the progress bar and hands
 * the parameter to the subclass's SuggestionLoader. The loader's API callback parses the response
 * on an AsyncTask and posts a SuggestionResult on the default EventBus, which onEvent receives
 * only while this view is attached. onEvent fills the adapter, or hides the overlay and reports
 * onEmpty when there are no items. Closing, selecting and displaying each send a LogEvent, built
 * by the subclass, through Puree.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.Marker;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.binding.SuggestLineBaseBinding;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.ExhibitProperty;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

/**
 * 候補を選択するオーバーレイ Viewの基底クラスです。
 */
public abstract class BaseSuggestListingView<T extends Parcelable, P> extends RelativeLayout implements AdapterView.OnItemClickListener {
    /**
     * Held for subclasses; nothing in this class reads it.
     */
    protected ExhibitProperty exhibitProperty;

    public void setExhibitProperty(ExhibitProperty exhibitProperty) {
        this.exhibitProperty = exhibitProperty;
    }

    /**
     * Optional; when it is null, dismiss and item clicks only hide the overlay and send no log
     * event.
     */
    private ViewListener<T> viewListener;
    protected ArrayAdapter<T> adapter;
    private SuggestLineBaseBinding binding;

    public BaseSuggestListingView(Context context) {
        super(context);
        init(context);
    }

    public BaseSuggestListingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Runs from both constructors, inside the superclass constructor chain, so createAdapter and
     * getTitleStringId are called before any subclass field initializers have run and must not
     * rely on subclass fields.
     */
    public void init(Context context) {
        // Passing this with attachToParent true makes the inflated layout a child of this view,
        // and binding exposes its list, title, progress bar, dialog and close button.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.view_suggest_listing_option, this, true);
        adapter = createAdapter();
        binding.suggestListView.setAdapter(adapter);
        binding.suggestListView.setOnItemClickListener(this);
        binding.suggestTitle.setText(context.getText(getTitleStringId()));
        binding.closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to window attachment, so a SuggestionResult posted while this view
        // is detached is not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }


    public void setViewListener(ViewListener<T> viewListener) {
        this.viewListener = viewListener;
    }

    /**
     * The overlay and spinner become visible before param goes to the loader's handleSelection, so
     * the spinner is up while the loader works; the list itself is filled only by onEvent.
     */
    public void load(P param) {
        setVisibility(VISIBLE);
        binding.progressBar.setVisibility(VISIBLE);
        getViewModel().handleSelection(param);
    }

    /**
     * Despite its name, this reveals the suggestion dialog and hides the progress bar; onEvent
     * schedules it once items are in the adapter.
     */
    public void showEmpty() {
        setVisibility(VISIBLE);
        binding.suggestDialog.setVisibility(VISIBLE);
        binding.progressBar.setVisibility(View.GONE);
    }

    public void dismiss() {
        if (viewListener != null) {
            // Items are collected before hide, because hide clears the adapter and the dismiss
            // event would otherwise see an empty list.
            LogEvent event = createDismissEvent(getAllItemsFromAdapter());
            if (event != null) {
                Puree.send(event);
            }
            hide();
            viewListener.onCancel();
        } else {
            hide();
        }
    }

    private void hide() {
        setVisibility(GONE);
        adapter.clear();
    }

    /**
     * A selection hides the overlay and notifies the listener once, sending a single event.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns null only for a null entry in the adapter, and that case is logged and
        // reported as a cancel.
        T item = adapter.getItem(position);
        if (viewListener != null) {
            LogEvent event;
            if (item != null) {
                event = createSelectionEvent(item, getAllItemsFromAdapter());
            } else {
                event = createDismissEvent(getAllItemsFromAdapter());
            }
            if (event != null) {
                Puree.send(event);
            }
            hide();
            if (item != null) {
                viewListener.onSelect(item);
            } else {
                viewListener.onCancel();
            }
        } else {
            hide();
        }
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches the overlay, so taps on its empty area do not fall
        // through to views underneath.
        return true;
    }

    /**
     * onSelect and onCancel follow a click or a close; onEmpty is called when a result arrives
     * with no items, just before the overlay hides.
     */
    public interface ViewListener<T extends Parcelable> {
        void onSelect(T selection);

        void onCancel();

        void onEmpty();
    }

    /**
     * EventBus matches on the erased type, so every attached subclass receives every
     * SuggestionResult, whatever its item type, and ignores those from another loader type.
     */
    @Subscribe
    public void onEvent(SuggestionLoader.SuggestionResult<T> result) {
        // Results without a source would pass through, but both loader paths set source before
        // posting, so only results from a loader of the same class as getViewModel are used.
        if (result.source != null && result.source.getClass() != getViewModel().getClass()) {
            return;
        }
        // Empty covers a failed request as well as a response with a missing or empty data object,
        // since the loader turns all of these into an empty result.
        if (result.items.isEmpty()) {
            if (viewListener != null) {
                viewListener.onEmpty();
            }
            hide();
        } else {
            adapter.clear();
            adapter.addAll(result.items);
            // run() executes the Runnable on the calling thread, so the Handler is created on that
            // thread's looper and showEmpty runs about 500 ms later there, after the adapter
            // already holds the new items.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showEmpty();
                        }
                    }, 500);
                }
            }).run();
            // Sent right away, before the delayed showEmpty reveals the dialog.
            LogEvent event = getPascalEventAtDisplayed();
            if (event != null) {
                Puree.send(event);
            }
        }
    }

    /**
     * Copies the adapter contents into a new list, so a log event keeps the items after hide
     * clears the adapter.
     */
    private List<T> getAllItemsFromAdapter() {
        List<T> oldItems = new ArrayList<>();
        int adapterCount = adapter.getCount();
        for (int i = 0; i < adapterCount; i++) {
            oldItems.add(adapter.getItem(i));
        }
        return oldItems;
    }

    /**
     * Appends a comma after each id, then deletes the last one: [3, 14, 15] gives "3,14,15". The
     * list must hold at least one id, because an empty list reaches deleteCharAt(-1), which
     * throws.
     */
    protected String joinIds(List<Integer> ids) {
        StringBuilder builder = new StringBuilder();
        for (int id : ids) {
            builder.append(id);
            builder.append(",");
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    public boolean hasItems() {
        return adapter.getCount() > 0;
    }

    /**
     * Stores the adapter items under key_fetched_suggestion; restoreState reads the same key, so
     * the two must stay in step.
     */
    public void saveState(Bundle outState) {
        ArrayList<T> items = new ArrayList<>();
        int adapterCount = adapter.getCount();
        for (int i = 0; i < adapterCount; i++) {
            items.add(adapter.getItem(i));
        }
        outState.putParcelableArrayList("key_fetched_suggestion", items);
    }

    public void restoreState(Bundle savedState) {
        ArrayList<T> items = savedState.getParcelableArrayList("key_fetched_suggestion");
        // Nothing is added when the key is absent or the list is empty; otherwise the items are
        // appended to whatever the adapter already holds.
        if (items != null && items.size() > 0) {
            adapter.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The returned loader's class is what onEvent matches results against, so results from a
     * loader of any other class are ignored.
     */
    protected abstract SuggestionLoader<T, P> getViewModel();

    protected abstract ArrayAdapter<T> createAdapter();

    /**
     * As with createDismissEvent and getPascalEventAtDisplayed, a null return means no event is
     * sent; oldItems is a copy taken before the adapter was cleared.
     */
    protected abstract LogEvent createSelectionEvent(T selection, List<T> oldItems);

    protected abstract LogEvent createDismissEvent(List<T> oldItems);

    protected abstract int getTitleStringId();

    protected abstract LogEvent getPascalEventAtDisplayed();

    /**
     * Both success and failure end with a SuggestionResult, whose source is this loader, posted on
     * the default EventBus.
     */
    public abstract static class SuggestionLoader<T, P> implements ApiCallback, Marker {
        @Override
        public void onSuccess(ApiSuccessResponse response) {
            JSONObject body = response.getBody();
            JSONObject data = body.optJSONObject("data");
            // Parsing runs in doInBackground off the main thread, and onPostExecute posts on the
            // main thread, so subscribers with the default posting mode get successful results
            // there.
            new AsyncTask<JSONObject, Void, SuggestionResult<T>>() {

                @Override
                protected SuggestionResult<T> doInBackground(JSONObject... params) {
                    return parseResult(params);
                }

                @Override
                protected void onPostExecute(SuggestionResult<T> result) {
                    deliverResult(result);
                }

                protected SuggestionResult<T> parseResult(JSONObject... dataAndParams) {
                    JSONObject data = dataAndParams[0];
                    // Index 1 is response.getRequestParams(), passed after data in the execute
                    // call below; parsing relies on this order.
                    JSONObject params = dataAndParams[1];
                    // A missing or empty data object skips the subclass parser and yields an empty
                    // result.
                    if (data == null || data.length() == 0) {
                        return emptyResult();
                    }
                    return SuggestionLoader.this.parseResult(data, params);
                }

                protected void deliverResult(SuggestionResult<T> result) {
                    super.onPostExecute(result);
                    result.source = SuggestionLoader.this;
                    EventBus.getDefault().post(result);
                }
            }.execute(data, response.getRequestParams());
        }

        @Override
        public void onFailure(ApiFailure failure) {
            // A failure is posted exactly like an empty response, so the view cannot tell them
            // apart and calls onEmpty.
            SuggestionResult<T> result = emptyResult();
            result.source = this;
            EventBus.getDefault().post(result);
        }

        private SuggestionResult<T> emptyResult() {
            return new SuggestionResult<>(new ArrayList<T>());
        }

        protected abstract SuggestionResult<T> parseResult(JSONObject data, JSONObject params);

        protected abstract void handleSelection(P selection);

        public static class SuggestionResult<T> {
            List<T> items;
            Object source;

            public SuggestionResult(List<T> items) {
                this.items = items;
            }
        }
    }
}
