/*
 * Exhibit binder for the shipping-fee field of the listing screen. It hides the shipping rows on
 * reset and writes the chosen fee into the fee view, either from the screen model or from a
 * picker's activity result. It also keeps a summary text inside the shipping layout in step with
 * the fee and payer views. Each call finds its views by id among its varargs, and the item id
 * stored on the fee view controls visibility: id 0 hides the payer row and the summary layout. The
 * price helpers multiply their argument by 100 into the pence unit that PriceFormatterImpl
 * formats.
 */
package com.rensafen.mercari.helper;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rensafen.mercari.LastExhibit;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.UrlLinkMovementMethod;
import com.rensafen.mercari.data.MasterCache;
import com.rensafen.mercari.models.ExhibitProperty;
import com.rensafen.mercari.models.ExhibitScreenModel;
import com.rensafen.mercari.models.FeeCalc;
import com.rensafen.mercari.models.LookupItem;
import com.rensafen.mercari.models.ValidationResult;
import com.rensafen.mercari.models.Profit;
import com.rensafen.mercari.util.Strings;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class ShippingFeeHandler extends ExhibitBinder {
    ShippingFeeHandler(ExhibitProperty property) {
        super(property);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public void resetViews(View... views) {
        // Views with other ids are left as they are. The scroll view is not hidden; instead its
        // link notice, if present, is filled from an HTML string resource.
        for (View view: views) {
            switch (view.getId()) {
                case R.id.shipping_header:
                case R.id.exhibit_sales_fee_group:
                case R.id.about_sell:
                case R.id.shipping_payer:
                case R.id.shipping_method:
                case R.id.shipping_fee:
                    view.setVisibility(View.GONE);
                    break;
                case R.id.scroll_view: {
                    View notice = view.findViewById(R.id.ship_listing_link);
                    if (notice != null) {
                        TextView label = (TextView) notice;
                        label.setText(Strings.fromHtml(view.getContext()
                                .getString(R.string.ExhibitActivity_ship_listing_message_link)));
                        label.setMovementMethod(new UrlLinkMovementMethod());
                    }
                    break;
                }
            }
        }
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public boolean isRequired() {
        return false;
    }

    @Override
    public void bindItem(LastExhibit item, View view) {
        // nothing to do
    }

    @Override
    public void bindJson(JSONObject json, View... views) {
        // nothing to do
    }

    @Override
    public void bindItemViews(LastExhibit item, View... views) {
        // nothing to do
    }

    @Override
    public void bindItemState(LastExhibit item, boolean state, View target) {
        // nothing to do
    }

    @Override
    public void bindItemSecondary(LastExhibit item, View... views) {
        // nothing to do
    }

    @Override
    public void bindScreenModel(ExhibitScreenModel screenModel, View... views) {
        // Finds the three views by id. If shippingFee is set but the shipping layout or payer view
        // was not passed, the visibility calls below throw a NullPointerException.
        View shipping = null;
        View payer = null;
        View holder = null;
        for (View view : views) {
            int id = view.getId();
            switch (id) {
                case R.id.shipping_layout:
                    holder = view;
                    break;
                case R.id.shipping_payer:
                    payer = view;
                    break;
                case R.id.shipping_fee:
                    shipping = view;
                    break;
            }
        }
        // A null shippingFee leaves every view untouched.
        if (screenModel.shippingFee != null) {
            String def = ThisApplication.getInstance().getString(R.string.exhibit_require);
            String name = screenModel.shippingFee.name;
            // A blank fee name falls back to the shipping_myself string.
            if (Strings.isBlank(name)) {
                name = ThisApplication.getInstance().getString(R.string.shipping_myself);
            }
            String label = screenModel.shippingCarrierDisplayName;
            // When the name equals the exhibit_require text, the fee view shows its placeholder
            // instead of a value.
            if (def.equals(name)) {
                setPlaceholder(shipping);
            } else {
                // A non-blank carrier display name comes before the fee name, separated by two
                // spaces.
                StringBuilder builder = new StringBuilder();
                if (!Strings.isBlank(label)){
                    builder.append(label);
                    builder.append("  ");
                }
                setValue(shipping, builder.append(name).toString());
            }
            int id = screenModel.shippingFee.id;
            String code = screenModel.shippingFee.value;
            setItemId(shipping, id);
            setSubValue(shipping, code);
            // Id 0 hides the payer row and the summary layout; any other id shows them.
            if (id == 0) {
                payer.setVisibility(View.GONE);
                holder.setVisibility(View.GONE);
            } else {
                payer.setVisibility(View.VISIBLE);
                holder.setVisibility(View.VISIBLE);
            }
            updateShippingValue(holder, shipping, payer);
        }
    }

    @Override
    public void handleActivityResult(int code, int result, Intent intent, View... views) {
        // The request code is the id of the view that started the picker. Any other code is
        // ignored.
        switch (code) {
            case R.id.shipping_payer: {
                View shipping = null;
                View payer = null;
                View holder = null;
                for (View view : views) {
                    int id = view.getId();
                    switch (id) {
                        case R.id.shipping_layout:
                            holder = view;
                            break;
                        case R.id.shipping_payer:
                            payer = view;
                            break;
                        case R.id.shipping_fee:
                            shipping = view;
                            break;
                    }
                }
                // When only the payer changed, the summary text is all that needs recomputing.
                updateShippingValue(holder, shipping, payer);
                break;
            }
            case R.id.shipping_fee: {
                int oldId = 0;
                View payer = null;
                View shipping = null;
                View holder = null;
                for (View view : views) {
                    int id = view.getId();
                    switch (id) {
                        case R.id.shipping_layout:
                            holder = view;
                            break;
                        case R.id.shipping_payer:
                            payer = view;
                            break;
                        case R.id.shipping_fee:
                            shipping = view;
                            // The fee view's previous id is read here, before it is overwritten
                            // below, so a change from 0 to a non-zero id can be detected.
                            oldId = getItemId(shipping);
                            break;
                    }
                }
                Bundle data = intent.getExtras();
                // The selection comes from the picker's extras. A missing select_id reads as 0 and
                // takes the hide path below.
                Integer id = data.getInt("select_id");
                String name = data.getString("select_name");
                String selectCode = data.getString("select_code");
                String label = data.getString("select_display_name");
                // Choosing id 0 fills the payer view with the entry from
                // MasterCache.getSellerShippingPayer, then hides the payer row and the summary
                // layout.
                if (id == 0) {
                    LookupItem payerItem = MasterCache.getSellerShippingPayer();
                    setValue(payer, payerItem.name);
                    setSubValue(payer, payerItem.code);
                    setItemId(payer, payerItem.id);
                    payer.setVisibility(View.GONE);
                    holder.setVisibility(View.GONE);
                }
                // Going from id 0 to a real id clears the payer row back to its placeholder and
                // shows it. The summary is reset to a hyphen and shown.
                if (oldId == 0 && id != 0) {
                    resetShippingViews(payer);
                    payer.setVisibility(View.VISIBLE);
                    TextView shippingValue = (TextView) holder.findViewById(R.id.shipping_value);
                    shippingValue.setText(R.string.hyphen);
                    holder.setVisibility(View.VISIBLE);
                }
                StringBuilder builder = new StringBuilder();
                if (!Strings.isBlank(label)) {
                    builder.append(label);
                    builder.append("  ");
                }
                setValue(shipping, builder.append(name).toString());
                setSubValue(shipping, selectCode);
                setItemId(shipping, id);
                // The summary is refreshed last, because it reads the fee code and payer value
                // back from the views that were just set.
                updateShippingValue(holder, shipping, payer);
                break;
            }
        }
    }

    /**
     * Does nothing if any of the three views is null.
     */
    public void updateShippingValue(View target, View shipping, View payer) {
        if (target == null || shipping == null || payer == null) {
            return;
        }
        String shipperName = getValue(payer);
        String price = getSubValue(shipping);
        String shippinValue = null;
        Resources res = ThisApplication.getInstance().getResources();
        // The summary uses shipping_format only when the payer value is non-blank and differs from
        // the exhibit_require text, and the fee code is non-blank and not "0"; otherwise it shows
        // a hyphen. The code is parsed as pence, so "450" shows as "£4.50". A non-numeric code
        // throws a NumberFormatException.
        if (!Strings.isBlank(shipperName) && !res.getString(R.string.exhibit_require).equals(shipperName) && !Strings.isBlank(price) && !"0".equals(price)) {
            String displayPrice = PriceFormatter.create().formatAmount(Integer.parseInt(price));
            shippinValue = res.getString(R.string.shipping_format, shipperName, displayPrice);
        } else {
            shippinValue = res.getString(R.string.hyphen);
        }
        TextView shippingValue = (TextView) target.findViewById(R.id.shipping_value);
        shippingValue.setText(shippinValue);
    }

    @Override
    public Profit calculateProfit(FeeCalc calc, int pos, int shipping, String payer) {
        // pos is multiplied by 100 before the fee lookup, so 12 becomes 1200. The profit is price
        // minus fee, and the shipping and payer arguments are ignored.
        int price = pos * 100;
        int fee = calc.getFee(price);
        return new Profit(price, fee, price - fee);
    }

    @Override
    public int getOptionCount(int pos) {
        return pos * 100;
    }

    @Override
    public boolean isValidFee(FeeCalc calc, int price, String shipping, String payer) {
        price = price * 100;
        return calc.isWithinPriceRange(price);
    }

    @Override
    public ValidationResult calculateFee(FeeCalc calc, int price, String shipping, String payer) {
        // Returns null when the scaled price is in range. Otherwise it returns a result titled
        // "price_range" whose subtitle holds the minimum and maximum formatted by PriceFormatter.
        price = price * 100;
        if (!calc.isWithinPriceRange(price)) {
            PriceFormatter formatter = PriceFormatter.create();
            String min = formatter.formatAmount(calc.getMinPrice());
            String max = formatter.formatAmount(calc.getMaxPrice());
            ValidationResult option = new ValidationResult();
            option.subtitle = ThisApplication.getInstance().getString(R.string.vdt_item_price_no_range, min, max);
            option.title = "price_range";
            return option;
        }
        return null;
    }

    @Override
    public int indexOfCategory(String code) {
        if (Strings.isBlank(code)) {
            return 0;
        }
        // A non-numeric code throws a NumberFormatException. The code "12" maps to 1200, the same
        // factor that getOptionCount uses.
        int price = Integer.valueOf(code);
        return price * 100;
    }

    @Override
    public String getLabel(int position) {
        // Integer division drops the remainder, so 1250 gives "12". This is the reverse of
        // indexOfCategory.
        int price = position / 100;
        return String.valueOf(price);
    }

    @Override
    public boolean isViewValid(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.shipping_fee:
                // Only the fee view is accepted, and it is valid when its stored id is 0. Any
                // other view id throws an IllegalArgumentException.
                return getItemId(view) == 0;
            default:
                throw new IllegalArgumentException();
        }
    }

    private void resetShippingViews(View shipping) {
        // Clears a row to its placeholder, an empty code and a null id. handleActivityResult calls
        // it with the payer view.
        setPlaceholder(shipping);
        setSubValue(shipping, "");
        setItemId(shipping, null);
    }
}
