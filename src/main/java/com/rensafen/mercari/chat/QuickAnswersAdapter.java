/*
 * Shows quick replies in a RecyclerView, where each entry is either a fixed text or an offer
 * action. setQuickAnswers replaces the list and refreshes only when the new entries differ.
 * getItemViewType reports each entry's Type ordinal, and onCreateViewHolder turns that ordinal
 * back into a text or offer holder. The holders forward clicks to a listener, which clearListener
 * can set to null at any time.
 */
package com.rensafen.mercari.chat;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensafen.mercari.util.Strings;

import java.util.Collections;
import java.util.List;

import uk.mercariapp.mercari.R;

public class QuickAnswersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface QuickAnswerType {
        Type getType();

        enum Type {TEXT, OFFER}
    }

    public static class OfferQuickAnswer implements QuickAnswerType {
        @Override
        public Type getType() {
            return Type.OFFER;
        }
    }

    public static class TextQuickAnswer implements QuickAnswerType {
        private final String text;

        public TextQuickAnswer(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        @Override
        public Type getType() {
            return Type.TEXT;
        }
    }

    /**
     * The list starts empty so that getItemCount and isSameAnswers work before any list is set.
     */
    private List<QuickAnswerType> quickAnswers = Collections.emptyList();

    void setQuickAnswers(List<QuickAnswerType> quickAnswers) {
        // An equal list is not stored and does not trigger notifyDataSetChanged, so the rows are
        // not rebuilt.
        if (isSameAnswers(quickAnswers)) {
            return;
        }
        this.quickAnswers = quickAnswers;
        this.notifyDataSetChanged();
    }

    /**
     * Equal means the same size and the same Type at each position, and text entries must also
     * have equal text. For example, ["Hi", offer] matches ["Hi", offer] but not ["Hello", offer];
     * offer entries match on type alone.
     */
    private boolean isSameAnswers(List<QuickAnswerType> quickAntwers) {
        if (quickAnswers.size() != quickAntwers.size()) {
            return false;
        }
        for (int i = 0; i < quickAnswers.size(); i++) {
            QuickAnswerType old = quickAnswers.get(i);
            QuickAnswerType aNew = quickAntwers.get(i);
            if (old.getType() != aNew.getType()) {
                return false;
            }
            switch (old.getType()) {
                case TEXT:
                    if (!Strings.equalsNullSafe(((TextQuickAnswer) old).getText(), ((TextQuickAnswer) aNew).getText())) {
                        return false;
                    }
                    break;
                case OFFER:

                    break;
            }
        }
        return true;
    }

    private QuickAnswerListener listener;

    QuickAnswersAdapter() {
    }

    void setListener(QuickAnswerListener listener) {
        // Clicks that arrive while no listener is set are dropped.
        this.listener = listener;
    }

    void clearListener() {
        this.listener = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the ordinal from getItemViewType, so values()[viewType] recovers the same
        // Type.
        switch (QuickAnswerType.Type.values()[viewType]) {
            case TEXT:
                View vt = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_quick_answer, parent, false);
                return new TextViewHolder(vt);
            case OFFER:
                View vo = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_quick_offer, parent, false);
                return new OfferViewHolder(vo);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TextViewHolder) {
            // The cast holds because a TextViewHolder is only created for the TEXT view type.
            String text = ((TextQuickAnswer) quickAnswers.get(position)).getText();
            TextViewHolder viewHolder = (TextViewHolder) holder;
            viewHolder.textView.setText(text);
        } else if (holder instanceof OfferViewHolder) {
            // offer rows have nothing to bind
        }
    }

    @Override
    public int getItemViewType(int position) {
        return quickAnswers.get(position).getType().ordinal();
    }

    @Override
    public int getItemCount() {
        return quickAnswers.size();
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        TextViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.row_tv);
            itemView.setOnClickListener(this::onTextClicked);
        }

        private void onTextClicked(View view) {
            if (listener != null) {
                // This sends the text currently shown in the row's view rather than reading the
                // list entry.
                listener.onTextSelected(textView.getText().toString());
            }
        }
    }

    public class OfferViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        OfferViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.row_tv);
            itemView.setOnClickListener(this::onOfferClicked);
        }

        private void onOfferClicked(View view) {
            if (listener != null) {
                // Offer clicks always pass true.
                listener.onOfferSelected(true);
            }
        }
    }

    interface QuickAnswerListener {
        void onTextSelected(String text);

        void onOfferSelected(boolean shouldNavigate);
    }

}
