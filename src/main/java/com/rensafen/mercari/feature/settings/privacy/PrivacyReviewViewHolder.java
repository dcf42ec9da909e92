/*
 * Row for one privacy review. It shows the title and description, a consent switch that is checked
 * when status is "accepted", and an HTML learn-more text. A switch change posts a sticky
 * ConsentChangedEvent. A link tap posts a sticky LearnMoreEvent and sends a
 * privacy_settings_policy_tap log with the review's id and version. The holder keeps no review
 * field; each listener captures the review passed to bind, so both listeners are rebuilt on every
 * bind.
 */
package com.rensafen.mercari.feature.settings.privacy;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.UrlLinkMovementMethod;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class PrivacyReviewViewHolder extends RecyclerView.ViewHolder {

    TextView titleView;
    TextView descriptionView;
    TextView learnMoreView;
    CompoundButton switchView;

    public static PrivacyReviewViewHolder create(final ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_review, parent, false);
        return new PrivacyReviewViewHolder(view);
    }

    /**
     * Private, so holders are made only through create, which inflates row_review.
     */
    private PrivacyReviewViewHolder(final View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(com.facebook.R.id.title);
        descriptionView = (TextView) itemView.findViewById(R.id.description);
        learnMoreView = (TextView) itemView.findViewById(R.id.learn_more);
        switchView = (CompoundButton) itemView.findViewById(R.id.turn_switch);
    }

    public void bind(final PrivacyReview review) {
        titleView.setText(review.settingTitle);
        descriptionView.setText(review.settingDescription);

        // Detached so that setting the switch from status does not post a ConsentChangedEvent for
        // a row that is only being bound.
        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked("accepted".equals(review.status));
        // Reattached on a later turn of the message queue, after this bind has finished.
        switchView.post(() -> bindSwitchListener(review));

        String text = itemView.getContext().getString(R.string.review_learn_more);
        learnMoreView.setText(Strings.fromHtml(text));

        // A new movement method is made on each bind because its listener must refer to the review
        // now bound to this row.
        UrlLinkMovementMethod method = new UrlLinkMovementMethod();
        method.setUrlClickListener((v, url) -> onLearnMoreClicked(review, v, url));
        learnMoreView.setMovementMethod(method);
    }

    private void bindSwitchListener(final PrivacyReview review) {
        switchView.setOnCheckedChangeListener(
                (buttonView, isChecked) ->
                        onSwitchChanged(review, buttonView, isChecked));
    }

    private static void onSwitchChanged(final PrivacyReview review,
                                        final CompoundButton buttonView,
                                        final boolean isChecked) {
        EventBus.getDefault().postSticky(new ConsentChangedEvent(review, isChecked));
    }

    private static void onLearnMoreClicked(final PrivacyReview review,
                                           final TextView text,
                                           final Uri url) {
        // The link's URL is ignored here; the activity opens review.url from the event instead.
        EventBus.getDefault().postSticky(new LearnMoreEvent(review));
        JSONObject object = new JSONObject();
        // consent_id and consent_ver use the same fields the activity logs for a consent toggle.
        JsonUtils.putOpt(object, "consent_id", Integer.valueOf(review.reviewId));
        JsonUtils.putOpt(object, "consent_ver", Integer.valueOf(review.version));
        Puree.send(LogEvent
                .newBuilder("privacy", "privacy_settings_policy_tap")
                .setData(object.toString())
                .build());
    }
}
