/*
 * Builds one page of the collection carousel from the row_collection layout and fills it from a
 * CollectionData. create inflates the layout, and the private constructor looks up the child views
 * once. bind then sets the text, the colours, a two-colour gradient and the image, and wires the
 * click. A tap leaves the class only as a CollectionClickEvent posted on the default EventBus, so
 * whatever reacts to it must be subscribed there.
 */
package com.rensafen.mercari.feature.homescreen.collection;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensafen.mercari.ui.GlideRequestManager;
import com.rensafen.mercari.util.Strings;

import org.greenrobot.eventbus.EventBus;

import uk.mercariapp.mercari.R;

public class CollectionCardView {
    private GlideRequestManager requestManager;

    private View rootView;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView imageView;
    private View cardView;

    public static CollectionCardView create(ViewGroup parent, GlideRequestManager requestManager) {
        // Inflated with attachToRoot false, so the caller must add getRootView() to the container
        // itself, as CollectionPagerAdapter does.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_collection, parent, false);
        return new CollectionCardView(itemView, requestManager);
    }

    private CollectionCardView(View itemView, GlideRequestManager requestManager) {
        this.rootView = itemView;
        this.requestManager = requestManager;
        titleView = (TextView) itemView.findViewById(R.id.name);
        subtitleView = (TextView) itemView.findViewById(R.id.sub_title);
        imageView = (ImageView) itemView.findViewById(com.facebook.R.id.image);
        cardView = itemView.findViewById(R.id.card);
    }

    public void bind(final CollectionData item, final int index) {
        // Blank text collapses the view with GONE instead of leaving an empty gap, and setText
        // still runs so no old text lingers. Both text views use textColour, so an unparseable
        // colour string makes Color.parseColor throw and the bind fails.
        titleView.setVisibility(Strings.isBlank(item.message) ? View.GONE : View.VISIBLE);
        titleView.setText(item.message);
        titleView.setTextColor(Color.parseColor(item.textColour));
        subtitleView.setVisibility(Strings.isBlank(item.subtitle) ? View.GONE : View.VISIBLE);
        subtitleView.setText(item.subtitle);
        subtitleView.setTextColor(Color.parseColor(item.textColour));

        // The gradient runs from topColour to bottomColour along the item's orientation. It serves
        // as both the image background and the loading placeholder, so the card shows its colours
        // before an image arrives or when there is none.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(item.getGradientOrientation());
        gradientDrawable.setColors(new int[]{
                Color.parseColor(item.topColour), Color.parseColor(item.bottomColour)});

        imageView.setBackground(gradientDrawable);
        if (!Strings.isBlank(item.imageUrl)) {
            requestManager.asDrawable().load(item.imageUrl)
                    .placeholder(gradientDrawable).into(imageView);
        } else {
            // With no URL, clearing the request stops an earlier load from landing in this
            // ImageView.
            requestManager.clear(imageView);
        }

        // The index travels with the event so the receiver knows which page was tapped.
        cardView.setOnClickListener(v -> onCardClick(item, index, v));
    }

    private static void onCardClick(CollectionData item, int index, View v) {
        EventBus.getDefault().post(new CollectionClickEvent(item, index));
    }

    public View getRootView() {
        return rootView;
    }
}
