/*
 * Plain setting row with a title and an on/off switch. bind shows the item's value, where "on"
 * means checked, without reporting it. Changes the user makes to the switch are posted as sticky
 * SettingChangeEvents for the screen to pass on.
 */
package com.rensafen.mercari.feature.settings.notification.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.rensafen.mercari.feature.settings.notification.event.SettingChangeEvent;
import com.rensafen.mercari.feature.settings.notification.model.SettingItem;

import org.greenrobot.eventbus.EventBus;

import uk.mercariapp.mercari.R;

public class ToggleViewHolder extends RecyclerView.ViewHolder {

    TextView titleView;
    CompoundButton switchView;

    public static ToggleViewHolder create(final ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_setting_notification, parent, false);
        return new ToggleViewHolder(view);
    }

    public ToggleViewHolder(final View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(com.facebook.R.id.title);
        switchView = (CompoundButton) itemView.findViewById(R.id.turn_switch);
    }

    public void bind(final SettingItem item) {
        titleView.setText(item.title.intValue());
        // Cleared before setChecked so that rebinding a recycled or refreshed row does not look
        // like a user toggle.
        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked("on".equals(item.value));
        // Reattached through post, so the listener is in place only after the current bind
        // returns.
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
