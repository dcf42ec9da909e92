/*
 * Setting row that adds a privacy_review_required_message text under the usual title and switch.
 * Links in that message post a sticky LearnMoreClickEvent. A switch change made by the user posts
 * a sticky SettingChangeEvent with the item and its new state. bind first detaches the listener,
 * sets the switch from the item's value, then reattaches the listener on a later turn of the
 * view's message queue.
 */
package com.rensafen.mercari.feature.settings.notification.viewholder;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.rensafen.mercari.UrlLinkMovementMethod;
import com.rensafen.mercari.feature.settings.notification.event.LearnMoreClickEvent;
import com.rensafen.mercari.feature.settings.notification.event.SettingChangeEvent;
import com.rensafen.mercari.feature.settings.notification.model.SettingItem;
import com.rensafen.mercari.util.Strings;

import org.greenrobot.eventbus.EventBus;

import uk.mercariapp.mercari.R;

public class RequireViewHolder extends RecyclerView.ViewHolder {
    TextView titleView;
    CompoundButton switchView;

    public static RequireViewHolder create(final ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_setting_notification_require,
                        parent,
                        false);
        return new RequireViewHolder(view);
    }

    public RequireViewHolder(final View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(com.facebook.R.id.title);
        switchView = (CompoundButton) itemView.findViewById(R.id.turn_switch);

        final TextView message = (TextView) itemView.findViewById(R.id.message_required);
        // The message is built once per holder in the constructor, not on each bind, because its
        // text does not depend on the item.
        String text = itemView.getResources().getString(R.string.privacy_review_required_message);
        message.setText(Strings.fromHtml(text));

        UrlLinkMovementMethod method = new UrlLinkMovementMethod();
        // The tapped view and URL are ignored; any link tap posts the same event.
        method.setUrlClickListener((text1, url) -> onLearnMoreClicked(text1, url));
        message.setMovementMethod(method);
    }

    private static void onLearnMoreClicked(final TextView text, final Uri url) {
        EventBus.getDefault().postSticky(new LearnMoreClickEvent());
    }

    public void bind(final SettingItem item) {
        titleView.setText(item.title.intValue());
        // Removing the listener first keeps the setChecked below from posting a SettingChangeEvent
        // when a recycled row is bound to another item.
        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked("on".equals(item.value));
        // Reattached through post so it is in place only after this bind has run; it captures
        // item, so later changes report the item bound here.
        switchView.post(() -> bindSwitchListener(item));
    }

    private void bindSwitchListener(final SettingItem item) {
        switchView.setOnCheckedChangeListener(
                (buttonView, isChecked) ->
                        onSwitchChanged(item, buttonView, isChecked));
    }

    private static void onSwitchChanged(final SettingItem item,
                                        final CompoundButton buttonView,
                                        final boolean isChecked) {

        EventBus.getDefault().postSticky(new SettingChangeEvent(item, isChecked));
    }

}
