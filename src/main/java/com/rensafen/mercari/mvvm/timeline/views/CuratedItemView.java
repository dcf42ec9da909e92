/*
 * Shows a fixed 3×3 grid of curated items with prices, and hides itself unless all nine slots can
 * be filled. The constructor inflates the layout, reads an A/B variant that decides whether prices
 * show, and binds the still-empty list; setList later copies new items in and rebinds. Each slot
 * loads its first thumbnail through Glide and fades the image and price in together, with a delay
 * taken from a per-slot order. loadedPositions marks slots whose price fade is still running. A
 * tap logs an analytics event and posts a sticky event with the item's id and name.
 */
package com.rensafen.mercari.mvvm.timeline.views;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abtest.core.AbTestVariant;
import com.abtest.core.AbTestEngine;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.ViewPropertyTransition;
import com.cookpad.puree.Puree;
import com.rensafen.mercari.events.StringPairEvent;
import com.rensafen.mercari.abtest.ExperimentLogger;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.ui.GlideManagers;
import com.rensafen.mercari.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

/**
 * View for curated items section of timeline.
 */
@Deprecated
public class CuratedItemView extends LinearLayout {

    /**
     * Slot view ids in row-major order; index i here pairs with priceIds[i], with
     * animationOrder[i] and with the item at list index i.
     */
    private static final int[] itemIds = {
            R.id.item_top_left,
            R.id.item_top_center,
            R.id.item_top_right,
            R.id.item_left,
            R.id.item_center,
            R.id.item_right,
            R.id.item_bottom_left,
            R.id.item_bottom_center,
            R.id.item_bottom_right
    };
    /**
     * Nine slots; bindItems needs at least this many items before it shows the view.
     */
    private static final int itemCount = itemIds.length;
    private static final int[] priceIds = {
            R.id.price_top_left,
            R.id.price_top_center,
            R.id.price_top_right,
            R.id.price_left,
            R.id.price_center,
            R.id.price_right,
            R.id.price_bottom_left,
            R.id.price_bottom_center,
            R.id.price_bottom_right
    };

    /**
     * Variant value from the price-display experiment: 2 hides every price, and any other value
     * shows them.
     */
    private int priceDisplayMode;

    public CuratedItemView(Context context) {
        this(context, null);
    }

    public CuratedItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CuratedItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates into this view itself, so the slot and price ids are later found with this
        // view's own findViewById.
        LayoutInflater.from(context).inflate(R.layout.view_curated_item, this);

        // Runs before bindItems, so priceDisplayMode is already set when prices are first bound.
        AbTestEngine.run("MUK_2036_curated_item_price_display", new ExperimentLogger() {
            @Override
            public void run(AbTestVariant variant) {
                super.run(variant);
                priceDisplayMode = variant.getVariant();
            }
        });

        CardView cardView = (CardView) findViewById(R.id.card_view);
        cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white_background));

        // Field initializers ran right after super(), so items is an empty list here and this
        // first bind hides the view.
        bindItems();
    }

    /**
     * Binds the current list of curated items to the UI.
     */
    public void bindItems() {
        // hide the view if there aren't enough items to fill all the slots
        if (items.size() < itemCount) {
            // With fewer than nine items the view is gone, but the loop below still runs and hides
            // each slot past the end of the list.
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }

        // set views for each item
        for (int i = 0; i < itemCount; i++) {
            ImageView view = (ImageView) findViewById(itemIds[i]);
            final TextView priceView = (TextView) findViewById(priceIds[i]);
            // An index past the end of the list throws here, and the catch hides that slot's image
            // and price; an empty thumbnailUrls list also throws at get(0) and ends up in the same
            // catch.
            try {
                final CuratedItem item = items.get(i);
                final int capturedPosition = i;
                view.setVisibility(VISIBLE);

                if (item.thumbnailUrls != null) {
                    // stagger the fade-in by the slot's animation order
                    final int delay = animationOrder[i] * 50;
                    // The price stays hidden until its image arrives, unless a fade for this slot
                    // is already running, in which case that fade is left to finish.
                    if (!loadedPositions.get(i)) {
                        priceView.setAlpha(0f);
                    }
                    // The image fades in through FadeInAnimation with the same delay as the price;
                    // for slot 3, animationOrder gives 2, so both wait 2 × 50 = 100 ms, and slot 8
                    // waits 9 × 50 = 450 ms.
                    GlideManagers.with(getContext())
                            .load(item.thumbnailUrls.get(0))
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // No image will fade in, so the price is shown at once.
                                    if (!loadedPositions.get(capturedPosition)) {
                                        priceView.setAlpha(1f);
                                    }
                                    // Returning false lets Glide carry on with its normal failure
                                    // handling for the target.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // A memory-cache hit shows the price at once with no fade,
                                    // unless a fade from an earlier load of this slot is still
                                    // running.
                                    if (dataSource == DataSource.MEMORY_CACHE) {
                                        if (!loadedPositions.get(capturedPosition)) {
                                            priceView.setAlpha(1f);
                                        }
                                    } else {
                                        // Marks the slot as fading, so a rebind during the 400 ms
                                        // animation does not reset the price's alpha;
                                        // onAnimationEnd clears the mark.
                                        loadedPositions.append(capturedPosition, true);
                                        // Uses the same 400 ms duration and start delay as
                                        // FadeInAnimation, so the price and the image appear
                                        // together.
                                        priceView.animate().alphaBy(0f).alpha(1f)
                                                .setDuration(400)
                                                .setStartDelay(delay)
                                                .setListener(new Animator.AnimatorListener() {
                                                    @Override
                                                    public void onAnimationStart(Animator animation) {}
                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        loadedPositions.append(capturedPosition, false);
                                                    }
                                                    @Override
                                                    public void onAnimationCancel(Animator animation) {}
                                                    @Override
                                                    public void onAnimationRepeat(Animator animation) {}
                                                })
                                                .start();
                                    }
                                    // Returning false lets Glide still set the drawable and run
                                    // the transition on the image view.
                                    return false;
                                }
                            })
                            .transition(GenericTransitionOptions.with(new FadeInAnimation(delay)))
                            .into(view);
                } else {
                    // With no thumbnail to wait for, the price is shown straight away.
                    priceView.setAlpha(1f);
                }

                if (priceDisplayMode != 2) {
                    priceView.setVisibility(View.VISIBLE);
                    priceView.setText(PriceFormatter.create().formatAmount(item.price));
                } else {
                    priceView.setVisibility(View.GONE);
                }

                final int index = i;
                // The lambda captures this slot's item and index and replaces any listener left
                // from an earlier bind.
                view.setOnClickListener(v -> onItemTapped(item, index, v));
            } catch (IndexOutOfBoundsException e) {
                // INVISIBLE rather than GONE keeps the slot's space, so the grid keeps its shape.
                view.setVisibility(INVISIBLE);
                priceView.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Logs the tap with a 1-based cell_position (slot 0 logs 1) and posts the item's id and name
     * as a sticky event, which EventBus also delivers to subscribers that register later.
     */
    private static void onItemTapped(CuratedItem curatedItem, int position, View view) {
        JSONObject params = new JSONObject();
        JsonUtils.putOpt(params, "item_id", curatedItem.itemId);
        JsonUtils.putOpt(params, "timeline_module_id", "curated_items");
        JsonUtils.putOpt(params, "cell_position", position + 1);
        Puree.send(LogEvent.newBuilder("timeline", "timeline_module_item_tap")
                .extra(params.toString()).send());

        EventBus.getDefault().postSticky(new StringPairEvent(curatedItem.itemId, curatedItem.itemName));
    }

    // currently active items
    private List<CuratedItem> items = new ArrayList<>();

    // animation order of each slot, used to stagger the fade-ins
    private int[] animationOrder = {0, 1, 3, 2, 4, 6, 5, 8, 9};

    // positions whose price fade-in is in progress
    private SparseBooleanArray loadedPositions = new SparseBooleanArray();

    /**
     * Sets the current curated item list.
     * @param items list of curated items
     */
    public void setList(List<CuratedItem> items) {
        // Copies the given items into the view's own list, so later changes to the caller's list
        // do not show until setList is called again.
        this.items.clear();
        this.items.addAll(items);
        bindItems();
    }

    /**
     * Glide image transition that starts the view fully transparent and fades it to opaque over
     * 400 ms after the slot's delay.
     */
    private static class FadeInAnimation implements ViewPropertyTransition.Animator {

        int delay;

        FadeInAnimation(int delay) {
            this.delay = delay;
        }

        @Override
        public void animate(View view) {
            // Alpha is reset to 0 first, so the fade always starts from invisible even if the view
            // was showing an earlier image.
            view.setAlpha(0f);
            view.animate().alphaBy(0f).alpha(1f)
                    .setDuration(400)
                    .setStartDelay(delay)
                    .start();
        }
    }
}
