/*
 * List of reputation messages for the user whose id comes from the hosting activity's "user_id"
 * intent extra, filtered by the tab's key and value. Rows have no dividers. Tapping a row opens
 * the profile of the message's user, unless the row lacks a message or that user's status is
 * "dead".
 */
package com.rensafen.mercari.fragment.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rensafen.mercari.activity.ProfileActivity;
import com.rensafen.mercari.adapter.ReputationAdapter;
import com.rensafen.mercari.fragment.BaseListFragment;
import com.rensafen.mercari.models.ReputationMessage;
import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class ReputationListFragment extends BaseContentTabFragment {

    public static ReputationListFragment newInstance() {
        return new ReputationListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAdapter(new ReputationAdapter(getContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hideListDivider();
        setEmptyView(new BaseListFragment.EmptyViewBuilder(R.string.empty_message_reputation)
            .setLinkEnabled(true)
            .buildView());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Overridden with an empty body, so this fragment does nothing at this step.
     */
    @Override
    protected void resetState() {
    }

    @Override
    protected JSONObject getRequestParams() {
        // The host activity's intent is read on each request, and a missing extra gives a null
        // userId.
        String userId = getActivity().getIntent().getStringExtra("user_id");

        JSONObject params = new JSONObject();
        JsonUtils.putOpt(params, "user_id", userId);
        // This uses tabItem.value, where the purchase list uses tabItem.apiValue.
        JsonUtils.putOpt(params, tabItem.key, tabItem.value);
        return params;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The base handling runs first, before the profile is opened.
        super.onListItemClick(l, v, position, id);

        ReputationMessage message = (ReputationMessage) v.getTag(R.id.list_data);
        // Rows without a ReputationMessage, and users whose status is "dead", open no profile.
        if (message == null || "dead".equals(message.userStatus)) {
            return;
        }

        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        // The profile is keyed by the message's userId, passed under the same "user_id" extra name
        // this fragment reads.
        intent.putExtra("user_id", message.userId);
        startActivity(intent);
    }

    @Override
    protected int ensureListView() {
        return 266;
    }
}
