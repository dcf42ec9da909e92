/*
 * Lists the drafts stored on the server in a RecyclerView with pull-to-refresh, inside
 * ShowCameraFragment's content frame. createContentView builds the views, the API object and one
 * shared DraftListSubscriber; onViewCreated then attaches an empty adapter. Every onStart and
 * every swipe refresh calls loadDrafts, which turns the JSON response into ExhibitDraftData and
 * hands the list to that subscriber on the main thread. The subscriber refills the adapter and
 * switches between the list and the no-draft area. A tapped draft is passed to the activity if it
 * implements OnDraftSelectedListener.
 */
package com.rensafen.mercari.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.rensafen.mercari.adapter.ExhibitDraftAdapter;
import com.rensafen.mercari.api.Mercari;
import com.rensafen.mercari.models.ExhibitDraftData;
import com.rensafen.mercari.models.ExhibitScreenModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class OnlineDraftListFragment extends ShowCameraFragment {

    private SwipeRefreshLayout swipeContainer;
    private RecyclerView draftList;
    private View noDraftView;

    private ExhibitDraftAdapter adapter;
    private Mercari.GetDraftItems api;
    /**
     * The same subscriber serves every load, and onDestroy unsubscribes it.
     */
    private DraftListSubscriber subscriber;

    public static OnlineDraftListFragment newInstance() {
        return new OnlineDraftListFragment();
    }

    @Override
    protected View createContentView(final LayoutInflater inflater,
                                     final FrameLayout parent,
                                     final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_online_draft_list, parent, false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(parent.getContext(), LinearLayoutManager.VERTICAL, false);
        this.draftList = (RecyclerView) v.findViewById(R.id.draft_list);
        this.draftList.setLayoutManager(layoutManager);
        this.swipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        // A swipe refresh reloads everything; the subscriber stops the spinner on both success and
        // error.
        this.swipeContainer.setOnRefreshListener(this::onRefresh);
        this.noDraftView = v.findViewById(R.id.no_draft_area);

        this.subscriber = new DraftListSubscriber();
        // Created here, so loadDrafts, first called from onStart, relies on createContentView
        // having run before.
        this.api = new Mercari.GetDraftItems();

        return v;
    }

    private void onRefresh() {
        loadDrafts();
    }


    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts empty; the first successful response fills it through replaceDrafts.
        this.adapter = new ExhibitDraftAdapter(new ArrayList<>(), this::notifyDraftSelected);

        this.draftList.setAdapter(this.adapter);
    }

    private void notifyDraftSelected(ExhibitDraftData draft) {
        // Taps do nothing when the host activity does not implement the listener.
        if (getActivity() instanceof OnDraftSelectedListener) {
            ((OnDraftSelectedListener) getActivity()).onDraftSelected(draft);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        loadDrafts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops callbacks after destruction, so a late response does not touch the adapter or
        // views.
        if (subscriber != null) {
            subscriber.unsubscribe();
        }
    }

    private void loadDrafts() {
        // parseDrafts runs on whatever thread the API observable emits on, and observeOn moves
        // delivery to the main thread for the view updates. toSingle expects exactly one emitted
        // response.
        api.toObservable()
           .map(response -> parseDrafts(response))
           .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
           .toSingle().subscribe(subscriber);
    }

    /**
     * Turns each element of the "data" array, in order, into an ExhibitDraftData built from
     * ExhibitScreenModel.createFromDraftResponse, "id" and "exhibit_token"; optString gives "" for
     * a missing key.
     */
    private static List<ExhibitDraftData> parseDrafts(JSONObject response) {
        List<ExhibitDraftData> drafts = new ArrayList<>();

        JSONArray draftArray = response.optJSONArray("data");

        for (int idx = 0; idx < draftArray.length(); idx++) {
            JSONObject draftJSON = draftArray.optJSONObject(idx);
            ExhibitScreenModel draftModel = ExhibitScreenModel.createFromDraftResponse(draftJSON);
            String draftId = draftJSON.optString("id");
            String exhibitToken = draftJSON.optString("exhibit_token");

            drafts.add(new ExhibitDraftData(draftModel, draftId, exhibitToken));
        }

        return drafts;
    }

    /**
     * Implemented by the host activity to receive the draft the user tapped.
     */
    public interface OnDraftSelectedListener {
        void onDraftSelected(ExhibitDraftData draftData);
    }

    /**
     * Inner class, so it works directly on the outer adapter and views.
     */
    private class DraftListSubscriber extends rx.SingleSubscriber<List<ExhibitDraftData>> {

        @Override
        public void onSuccess(final List<ExhibitDraftData> exhibitDrafts) {
            adapter.replaceDrafts(exhibitDrafts);
            adapter.notifyDataSetChanged();

            // An empty result hides the list and shows no_draft_area; any items do the reverse.
            if (adapter.getItemCount() == 0) {
                draftList.setVisibility(View.GONE);
                noDraftView.setVisibility(View.VISIBLE);
            } else {
                draftList.setVisibility(View.VISIBLE);
                noDraftView.setVisibility(View.GONE);
            }

            hideRefreshIndicator();
        }

        @Override
        public void onError(final Throwable e) {
            hideRefreshIndicator();
        }

        private void hideRefreshIndicator() {
            if (swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }
        }
    }
}
