/*
 * Shows a title and subtitle with fallbacks from string resources, plus a help button that posts
 * HelpClickEvent.
 */
package com.rensafen.mercari.mvvm.explore.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.R;
import com.rensafen.mercari.mvvm.explore.row.StringPairRow;
import com.rensafen.mercari.mvvm.explore.event.HelpClickEvent;
import com.rensafen.mercari.util.Strings;

import org.greenrobot.eventbus.EventBus;

public class StringPairHolder extends RecyclerView.ViewHolder {

    public StringPairHolder(View view) {
        super(view);
    }

    public void bind(StringPairRow row, String keyword) {

        TextView title = (TextView)itemView.findViewById(R.id.title);
        TextView subtitle = (TextView)itemView.findViewById(uk.mercariapp.mercari.R.id.subtitle);

        // Checks for Strings.
        String titleText = row.getTitle();
        String subtitleText = row.getSubtitle();
        // A blank title or subtitle from the row is replaced by its own default string, so both
        // lines always have text.
        title.setText(Strings.isNotBlank(titleText)
                ? titleText : title.getResources().getString(uk.mercariapp.mercari.R.string.explore_mercari_loves));
        subtitle.setText(Strings.isNotBlank(subtitleText)
                ? subtitleText : title.getResources().getString(uk.mercariapp.mercari.R.string.explore_mercari_loves_sub));

        View help = itemView.findViewById(uk.mercariapp.mercari.R.id.help);
        // The help event carries the keyword passed to bind, not a value from the row.
        help.setOnClickListener(v -> openHelp(keyword, v));
    }

    private static void openHelp(String keyword, View view) {
        EventBus.getDefault().post(new HelpClickEvent(keyword));
    }
}
