/*
 * init inflates the panel, routes every listed tap to onClick, and attaches price listeners to
 * both price fields. setSearchKeys fills the rows and price fields from a SearchKeys and records
 * the two prices. onPriceEntered compares each newly entered price with the recorded one, so the
 * listener hears only about real changes. clearFilters is setSearchKeys with a fresh SearchKeys,
 * and init uses that same fresh state for its first display.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.mercari.models.SearchKeys;

import uk.mercariapp.mercari.R;

/**
 * The filter panel of the search result screen: one row per filter showing its current choice,
 * the price range, and clear / done. Row, clear and done taps go to the listener with the tapped
 * view; a price is reported when its field is confirmed or loses focus, 0 meaning no limit.
 */
public class SearchFilterView extends LinearLayout implements View.OnClickListener {

    /**
     * Every view here is routed to the single onClick, so the listener has to tell them apart by
     * view id; a new row needs its id added here as well.
     */
    private static final int[] CLICKABLE_IDS = {
        R.id.category_layout, R.id.brand_layout, R.id.size_layout, R.id.item_condition_layout,
        R.id.shipping_payer_layout, R.id.sale_state_layout, R.id.search_filter_clear, R.id.search_done
    };

    private OnFilterListener listener;
    private EditText minPriceView;
    private EditText maxPriceView;
    /**
     * The last price shown or reported, kept so that repeated confirms of the same text report
     * nothing.
     */
    private int minPrice;
    private int maxPrice;
    /**
     * Set through the setClickable override, which only gates onClick.
     */
    private boolean clickable = true;

    public SearchFilterView(Context context) {
        super(context);
        init();
    }

    public SearchFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_search_filter, this);
        for (int id : CLICKABLE_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        // The price fields must be found before setSearchKeys runs, because it writes into them.
        minPriceView = (EditText) findViewById(R.id.search_filter_min_price);
        maxPriceView = (EditText) findViewById(R.id.search_filter_max_price);
        watchPrice(minPriceView, true);
        watchPrice(maxPriceView, false);
        // Setting text does not fire the editor-action or focus listeners, so this fill reports no
        // price change.
        setSearchKeys(new SearchKeys());
    }

    public void setOnFilterListener(OnFilterListener listener) {
        this.listener = listener;
    }

    /** Shows the choices held in the keys. */
    public void setSearchKeys(SearchKeys keys) {
        setRow(R.id.category_layout, R.string.category, keys.categoryName);
        setRow(R.id.brand_layout, R.string.brand, keys.brandName);
        setRow(R.id.size_layout, R.string.size, keys.sizeName);
        setRow(R.id.item_condition_layout, R.string.item_condition, keys.itemConditionName);
        setRow(R.id.shipping_payer_layout, R.string.shipping_payer, keys.shippingPayerName);
        setRow(R.id.sale_state_layout, R.string.search_filter_sale_state, keys.saleStatusName);
        // The prices are stored before the fields are filled, so leaving a field with its text
        // unchanged reports nothing; 0 or less shows an empty field.
        minPrice = keys.minPrice;
        maxPrice = keys.maxPrice;
        minPriceView.setText(minPrice > 0 ? String.valueOf(minPrice) : "");
        maxPriceView.setText(maxPrice > 0 ? String.valueOf(maxPrice) : "");
    }

    /** Back to no filter at all. */
    public void clearFilters() {
        setSearchKeys(new SearchKeys());
    }

    public void setSizeLayoutVisibility(boolean visible) {
        findViewById(R.id.size_layout).setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setClickable(boolean value) {
        // super is not called, so the view's own clickable state is left unchanged.
        clickable = value;
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored while SearchHeaderView animates its panels.
        if (clickable && listener != null) {
            listener.onFilterClick(view);
        }
    }

    private void setRow(int rowId, int labelRes, String value) {
        // Each row is a TextView, and its text is the label and the value set into the
        // search_filter_row format; a null value shows as an empty string.
        TextView row = (TextView) findViewById(rowId);
        row.setText(getContext().getString(R.string.search_filter_row, getContext().getString(labelRes),
            value == null ? "" : value));
    }

    private void watchPrice(EditText field, boolean min) {
        field.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onPriceEntered(v, min);
            }
            // Returning false leaves the action unconsumed, so the field's default handling of it
            // still runs.
            return false;
        });
        // Losing focus also reports, so a Done that is followed by the field losing focus calls
        // onPriceEntered twice; the second call sees the same value and reports nothing.
        field.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (!hasFocus) {
                onPriceEntered((TextView) v, min);
            }
        });
    }

    private void onPriceEntered(TextView field, boolean min) {
        int value;
        try {
            // An empty field reads as 0; for example, "1500" after a recorded 0 reports 1500 to
            // onMinPriceChanged.
            value = TextUtils.isEmpty(field.getText()) ? 0 : Integer.parseInt(field.getText().toString());
        } catch (NumberFormatException e) {
            // Text that does not parse, such as a number too large for an int, is reported as 0
            // while the field keeps its text.
            value = 0;
        }
        if (min && value != minPrice) {
            // The recorded value is updated even when no listener is set.
            minPrice = value;
            if (listener != null) {
                listener.onMinPriceChanged(value);
            }
        } else if (!min && value != maxPrice) {
            maxPrice = value;
            if (listener != null) {
                listener.onMaxPriceChanged(value);
            }
        }
    }

    /**
     * Receives the tapped row, clear or done view, and the new minimum or maximum price, where 0
     * means no limit.
     */
    public interface OnFilterListener {
        void onFilterClick(View view);

        void onMinPriceChanged(int value);

        void onMaxPriceChanged(int value);
    }
}
