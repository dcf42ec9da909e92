/*
 * Deprecated carousel that shows one feedback question as a row of radio choices and hides itself
 * once the question is answered or closed. getInstance caches one carousel per tab and carousel
 * id. bindView gets the question through pickQuestion, builds one radio button per choice and
 * wires the check, close and more handlers. Checking a choice records it on the question and posts
 * a sticky FeedbackChoice. Close and more both hide the row's parent and mark the question
 * answered; more also posts a sticky FeedbackLink that carries the choice as a score.
 */
package com.rensafen.mercari.models.banner;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rensafen.mercari.feedback.FeedbackChoice;
import com.rensafen.mercari.feedback.FeedbackLink;
import com.rensafen.mercari.feedback.FeedbackStore;
import com.rensafen.mercari.util.DisplayUtils;
import com.rensafen.mercari.util.Strings;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import uk.mercariapp.mercari.R;

@Deprecated
public class FeedbackScoringCarousel extends BannerCarousel {
    private Context context;
    private SparseArray<FeedbackQuestion> questionsByPosition = new SparseArray<>();
    /**
     * Holds the carousel id, not the source passed to the base class; it keys the question lookup,
     * the stored answered flag and the posted choice.
     */
    private String source;
    private FeedbackStore feedbackEvents;
    private int choiceWidth;

    private FeedbackScoringCarousel(Context context, String tabId, String source, String carouselId) {
        super(tabId, source);
        this.context = context;
        this.source = carouselId;

        int margin = context.getResources().getDimensionPixelSize(R.dimen.default_grid_spacing);
        float padding = DisplayUtils.getDensity(context) * 16.0F;
        // Screen width less 16dp padding and the grid spacing on each side; for example, a 1080px
        // screen at density 3 with 8px spacing gives 1080 − 96 − 16 = 968.
        choiceWidth = (int) (DisplayUtils.getScreenWidth(context) - padding * 2 - (margin * 2));
        feedbackEvents = new FeedbackStore();
    }

    public static FeedbackScoringCarousel getInstance(Context context, String tabId, String source, String carouselId) {
        FeedbackScoringCarousel instance;
        // An entry of another carousel type under the same key is replaced by a new scoring
        // carousel.
        BannerCarousel tmpInstance = BannerCarousel.instances.get(tabId + carouselId);
        if (tmpInstance instanceof FeedbackScoringCarousel)
            instance = (FeedbackScoringCarousel) tmpInstance;
        else instance = null;

        if (instance == null) {
            instance = new FeedbackScoringCarousel(context, tabId, source, carouselId);
            instances.put(tabId + carouselId, instance);
        }
        return instance;
    }

    @Override
    public View createView() {
        return View.inflate(context, R.layout.row_feedback_scoring, null);
    }

    @Override
    public void bindView(final View view, final int position) {
        FeedbackQuestion feedbackQuestion = pickQuestion(position);
        // With no question, or one already answered, the row's parent is collapsed so no empty
        // card is shown.
        if (feedbackQuestion == null || feedbackQuestion.isAnswered(context, source)) {
            hideView((ViewGroup) view.getParent());
            return;
        }

        view.setVisibility(View.VISIBLE);

        // The holder is stored on the view under R.id.content, so a recycled row skips the
        // findViewById calls.
        ScoringViewHolder holder = (ScoringViewHolder) view.getTag(R.id.content);
        if (holder == null) {
            holder = new ScoringViewHolder();
            holder.closeButton = view.findViewById(R.id.close);
            holder.question = (TextView) view.findViewById(R.id.question);
            holder.choicesLayout = (RadioGroup) view.findViewById(R.id.choices_layout);
            holder.labelLeft = (TextView) view.findViewById(R.id.label_left);
            holder.labelRight = (TextView) view.findViewById(R.id.label_right);
            holder.moreButton = (TextView) view.findViewById(R.id.button_more);

            view.setTag(R.id.content, holder);
        }

        // Choices from the previous bind are dropped so a reused row never stacks buttons.
        holder.choicesLayout.removeAllViews();

        holder.question.setText(feedbackQuestion.text);
        holder.labelLeft.setText(feedbackQuestion.leftLabel);
        holder.labelRight.setText(feedbackQuestion.rightLabel);

        int n = feedbackQuestion.choices.length;
        // Integer division: 968px over 5 choices gives 193px each, and the leftover pixels go
        // unused.
        final int itemWidth = choiceWidth / n;
        final TextView moreButton = holder.moreButton;
        for (int i = 0; i < n; i++) {
            String choice = feedbackQuestion.choices[i];
            RadioButton choiceView = (RadioButton) View.inflate(context, R.layout.view_feedback_choice, null);
            choiceView.setText(choice);
            // Each button's id is its index, which onChoiceChecked uses to read the choice back
            // from the array.
            choiceView.setId(i);
            choiceView.setMaxWidth(itemWidth);
            choiceView.setMinWidth(itemWidth);
            // The first and last buttons get end-cap backgrounds and the rest get the middle one;
            // a single choice takes the start background.
            if (i == 0) {
                choiceView.setBackgroundResource(R.drawable.selector_bg_feedback_choice_start);
            } else if (i == n - 1) {
                choiceView.setBackgroundResource(R.drawable.selector_bg_feedback_choice_end);
            } else {
                choiceView.setBackgroundResource(R.drawable.selector_bg_feedback_choice_center);
            }
            // Restores a choice picked before the row was rebound and shows the more button along
            // with it.
            if (choice.equals(feedbackQuestion.selectedChoice)) {
                choiceView.setChecked(true);
                moreButton.setVisibility(View.VISIBLE);
            }

            holder.choicesLayout.addView(choiceView);
        }

        holder.choicesLayout.setOnCheckedChangeListener((group, checkedId) -> onChoiceChecked(feedbackQuestion, moreButton, group, checkedId));

        holder.closeButton.setOnClickListener(v -> onCloseClicked(view, feedbackQuestion, v));

        holder.moreButton.setOnClickListener(v -> onMoreClicked(view, feedbackQuestion, v));
    }

    private void onChoiceChecked(FeedbackQuestion feedbackQuestion, View moreButton,
                                 RadioGroup group, int checkedId) {
        String choice = feedbackQuestion.choices[checkedId];
        feedbackQuestion.selectedChoice = choice;

        moreButton.setVisibility(View.VISIBLE);

        // Sticky, so a subscriber that registers later still receives the latest choice.
        EventBus.getDefault().postSticky(new FeedbackChoice(source, choice));
    }

    private void onCloseClicked(View view, FeedbackQuestion feedbackQuestion, View v) {
        hideView((ViewGroup) view.getParent());
        feedbackQuestion.markAnswered(context, source);
    }

    private void onMoreClicked(View view, FeedbackQuestion feedbackQuestion, View v) {
        hideView((ViewGroup) view.getParent());
        feedbackQuestion.markAnswered(context, source);

        String url = feedbackQuestion.url;
        if (!Strings.isBlank(url)) {
            Uri uri = Uri.parse(url);
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(uri.getScheme())
                    .authority(uri.getAuthority())
                    .path(uri.getPath());
            // Each query name is copied once with its first value, then score is appended; path
            // p?a=1 with choice 4 becomes p?a=1&score=4.
            Set<String> queryParameterNames = uri.getQueryParameterNames();
            for (String key : queryParameterNames) {
                String value = uri.getQueryParameter(key);
                builder.appendQueryParameter(key, value);
            }

            builder.appendQueryParameter("score", feedbackQuestion.selectedChoice);

            EventBus.getDefault().postSticky(new FeedbackLink(builder.build()));
        }
    }

    private FeedbackQuestion pickQuestion(int position) {
        // Each position keeps the question it first received; a null lookup is stored but reads
        // back as missing, so it is looked up again on the next bind.
        FeedbackQuestion feedbackQuestion = questionsByPosition.get(position);
        if (feedbackQuestion == null) {
            feedbackQuestion = feedbackEvents.findFeedbackById(source);
            questionsByPosition.put(position, feedbackQuestion);
        }
        return feedbackQuestion;
    }

    private void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public String getBannerKind() {
        return "scoring";
    }

    @Override
    public String getLogType() {
        return "scoring";
    }

    class ScoringViewHolder {
        TextView question;
        RadioGroup choicesLayout;
        TextView labelLeft;
        TextView labelRight;
        TextView moreButton;
        View closeButton;
    }
}
