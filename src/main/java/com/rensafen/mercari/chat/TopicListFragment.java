/*
 * Shows one kind of chat topic in a RecyclerView. The kind travels in the arguments as its enum
 * name. onAttach takes a presenter from a new chat subgraph; onResume loads the list on an IO
 * thread and delivers it to the adapter on the main thread. onPause ends the subscription, so a
 * reply that arrives after pause is no longer delivered to the adapter. Each row shows the item
 * and partner names with the last message, and a tap starts ChatActivity for that item and guest.
 */
package com.rensafen.mercari.chat;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import uk.mercariapp.mercari.R;

/**
 * One kind of chat list. A tap opens the chat about that item with that partner; the list is
 * loaded again each time the page is resumed.
 */
public class TopicListFragment extends BaseFragment {
    @Inject TopicListPresenter presenter;

    /**
     * The adapter is created with the fragment, not with the view. A rebuilt RecyclerView
     * therefore shows the last list until the next load replaces it.
     */
    private final TopicAdapter adapter = new TopicAdapter();
    private Subscription subscription;

    public static TopicListFragment newInstance(TopicKind kind) {
        TopicListFragment fragment = new TopicListFragment();
        Bundle args = new Bundle();
        args.putString("kind", kind.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each attach builds a new ChatConnectionModule, so a fragment that is attached again gets
        // a new presenter.
        ThisApplication.from(context).getAppComponent()
                .chatSubcomponent(new ChatConnectionModule())
                .injectTopicListFragment(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The kind is read back from the name newInstance stored. The field is overwritten on
        // every resume; onPause has already ended the previous subscription.
        subscription = presenter.load(TopicKind.fromString(getArguments().getString("kind")))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(adapter::setTopics,
                        e -> ThisApplication.from(getContext()).showToast(R.string.difficult_error));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The check covers a pause that comes before any resume, when no load has started.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    private void openChat(Topic topic) {
        startActivity(ChatActivity.createIntent(getContext(), topic.itemId, topic.guestId, false));
    }

    private class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Topic> topics = new ArrayList<>();

        /**
         * The presenter's list is stored as given and every row is redrawn; no diffing is done.
         */
        void setTopics(List<Topic> topics) {
            this.topics = topics;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Example: an unread topic for item "Lamp" with guestName "seller1" gets the unread
            // marker followed by "Lamp - seller1" on the first line. A read topic has no marker.
            Topic topic = topics.get(position);
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(
                    (topic.unread ? "\u25CF " : "") + topic.itemName + " - " + topic.guestName);
            ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(topic.lastMessage);
            // The listener is set again on each bind, so a recycled row opens the topic it now
            // shows.
            holder.itemView.setOnClickListener(v -> openChat(topic));
        }

        @Override
        public int getItemCount() {
            return topics.size();
        }
    }
}
