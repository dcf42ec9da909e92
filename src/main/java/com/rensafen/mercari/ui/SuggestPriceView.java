/*
 * Shows a suggested-price bubble with a triangle arrow drawn in code and holds the current
 * SuggestPrice. show stores the model and displays its HTML message, hide clears it, and both log
 * an update event. The event properties are built from the exhibit property plus the stored price
 * range, so each log reflects the state after the change. setSuggestPriceProperty is public so
 * other parameter objects can receive the same min and max keys.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.ExhibitProperty;
import com.rensafen.mercari.models.SuggestPrice;
import com.rensafen.mercari.util.BitmapUtils;
import com.rensafen.mercari.util.DisplayUtils;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.TrackingUtil;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class SuggestPriceView extends RelativeLayout {
    private SuggestPrice suggestPrice;

    /**
     * Field initializers run before the constructor body, so initViews sees these sizes; in the
     * layout editor dpToPx is skipped and the raw numbers are used.
     */
    private int arrowWidth = !isInEditMode() ? DisplayUtils.dpToPx(18) : 18;
    private int arrowHeight = !isInEditMode() ? DisplayUtils.dpToPx(10) : 10;

    private TextView priceText;

    @SuppressWarnings("ConstantConditions")
    public SuggestPriceView(Context context) {
        super(context, null);
        initViews(context);
    }

    public SuggestPriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SuggestPriceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public SuggestPriceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    public void initViews(Context context) {
        // Attaches the layout to this view; the arrow bitmap is built at the converted size and
        // filled with white_background.
        inflate(context, R.layout.view_suggest_price, this);

        ((ImageView) findViewById(R.id.suggest_price_arrow)).setImageBitmap(
                BitmapUtils.createTriangleWithDirection(arrowWidth, arrowHeight,
                        getResources().getColor(R.color.white_background), 0));

        priceText = (TextView) findViewById(R.id.suggest_price);
    }

    public SuggestPrice getSuggestPrice() {
        return suggestPrice;
    }

    public void show(final SuggestPrice updateModel, final ExhibitProperty property, final boolean onEdit) {
        // A null model only logs a warning, leaving the view, the stored price and the analytics
        // untouched.
        if (updateModel == null) {
            Logger.warn("Sell", "suggestPrice is null.");
            return;
        }
        suggestPrice = updateModel;

        setVisibility(View.VISIBLE);
        // The message is interpreted as HTML, not shown as plain text.
        priceText.setText(Strings.fromHtml(suggestPrice.message));

        // Runs after suggestPrice is assigned, so the event carries the new min and max.
        logUpdate(property, onEdit);
    }

    public void hide(final ExhibitProperty property, final boolean onEdit) {
        // Cleared before logging, so hide events carry no price range keys.
        suggestPrice = null;
        setVisibility(View.GONE);

        logUpdate(property, onEdit);
    }

    public void setSuggestPriceProperty(JSONObject params) {
        // Without a stored suggestion nothing is added to params.
        if (hasSuggestPrice()) {
            SuggestPrice suggestPrice = getSuggestPrice();

            JsonUtils.putOpt(params, "suggested_price_min", suggestPrice.priceRange.min);
            JsonUtils.putOpt(params, "suggested_price_max", suggestPrice.priceRange.max);
        }
    }

    private boolean hasSuggestPrice() {
        return suggestPrice != null;
    }

    private void logUpdate(final ExhibitProperty property, final boolean onEdit) {
        JSONObject props = TrackingUtil.buildExhibitParams(property);
        setSuggestPriceProperty(props);

        // onEdit selects between the edit-flow and input-flow event names.
        String updateLogEventType = onEdit ? "sell_edit_price_suggest_update" : "sell_input_price_suggest_update";
        Puree.send(LogEvent.newBuilder("sell", updateLogEventType).setProp(props.toString()).send());
    }
}
