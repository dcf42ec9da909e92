/*
 * Base for binders that fill and read the rows of the exhibit form. Both factories return a
 * ShippingFeeHandler, createEmpty with a null property, so exhibitProperty can be null in a
 * binder. Each row keeps its display text in a TextView with id value, styled by setValue or
 * setPlaceholder, and keeps extra data as view tags: an Integer item id and sub, root and parent
 * strings, which read back as 0 or an empty string when unset.
 */
package com.rensafen.mercari.helper;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.rensafen.mercari.LastExhibit;
import com.rensafen.mercari.models.ExhibitProperty;
import com.rensafen.mercari.models.ExhibitScreenModel;
import com.rensafen.mercari.models.FeeCalc;
import com.rensafen.mercari.models.ValidationResult;
import com.rensafen.mercari.models.Profit;
import com.rensafen.mercari.util.Strings;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public abstract class ExhibitBinder {
    public static ExhibitBinder createEmpty() {
        return create(null);
    }

    public static ExhibitBinder create(ExhibitProperty property) {
        return new ShippingFeeHandler(property);
    }

    /**
     * Package-private, so only subclasses in this package can call it.
     */
    ExhibitBinder(ExhibitProperty property) {
        this.exhibitProperty = property;
    }

    public abstract void handleActivityResult(
            int requestCode,
            int resultCode,
            Intent data,
            View... viewGroup);

    public abstract int indexOfCategory(String categoryId);

    public abstract Profit calculateProfit(FeeCalc feeCalc, int sellingPrice, int shippingPrice, String productCondition);

    public abstract String getLabel(int labelId);

    public abstract boolean isViewValid(View targetView);

    public abstract void bindItem(
            LastExhibit item,
            View targetView);

    public abstract void bindItemViews(
            LastExhibit item,
            View... views);

    public abstract void bindItemSecondary(
            LastExhibit item,
            View... views);

    public abstract void bindItemState(
            LastExhibit session,
            boolean hasInputValue,
            View view);

    public abstract void bindScreenModel(
            ExhibitScreenModel model,
            View... views);

    /**
     * Switches the row to the filled style: value text at 16sp in dark purple, the counterpart of
     * setPlaceholder.
     */
    public void setValue(View view, String value) {
        Context context = view.getContext();
        TextView viewValue = (TextView)view.findViewById(R.id.value);
        viewValue.setText(value);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the pixel size that getDimension returns is
        // applied as is.
        viewValue.setTextSize(0, context.getResources().getDimension(R.dimen.text_size_16sp));
        viewValue.setTextColor(ContextCompat.getColor(
                context,
                R.color.mercari_dark_purple));
    }

    public String getValue(View view) {
        return Strings.getViewText(view.findViewById(R.id.value));
    }

    public void setItemId(View view, Object value) {
        view.setTag(
                R.id.exhibit_item_id,
                value);
    }

    public Integer getItemId(View view) {
        Object value = view.getTag(R.id.exhibit_item_id);
        // The tag must be an Integer, because the cast throws ClassCastException for any other
        // type passed to setItemId.
        return (value != null) ? (Integer)value : 0;
    }

    public void setPlaceholder(View view) {
        final Resources resources = view.getContext().getResources();
        TextView viewValue = (TextView)view.findViewById(R.id.value);

        // Placeholder text depends on the row: shipping shows a hyphen, brand shows the optional
        // label and every other row shows the required label.
        if (view.getId() == R.id.shipping_layout) {
            viewValue.setText(R.string.hyphen);
        } else if (view.getId() == R.id.item_brand) {
            viewValue.setText(R.string.exhibit_optional);
        } else {
            viewValue.setText(R.string.exhibit_require);
        }

        // The placeholder style is smaller and uses the secondary text color, so setValue must run
        // again to restore the value style.
        viewValue.setTextSize(0, resources.getDimension(R.dimen.text_size_13sp));
        viewValue.setTextColor(ContextCompat.getColor(
                view.getContext(),
                R.color.theme_text_color_secondary));
    }

    public void setSubValue(View view, String value) {
        setTaggedText(view, R.id.exhibit_item_sub_value, value);
    }

    public String getSubValue(View view) {
        return getTaggedText(view, R.id.exhibit_item_sub_value);
    }

    public void setRootValue(View view, String value) {
        setTaggedText(view, R.id.exhibit_item_root, value);
    }

    public String getRootValue(View view) {
        return getTaggedText(view, R.id.exhibit_item_root);
    }

    public void setParentValue(View view, String value) {
        setTaggedText(view, R.id.exhibit_item_parent, value);
    }

    public String getParentValue(View view) {
        return getTaggedText(view, R.id.exhibit_item_parent);
    }

    /**
     * Any tag id works; setSubValue, setRootValue and setParentValue each use their own id, so
     * their values do not overwrite each other.
     */
    public void setTaggedText(View view, int tagId, String value) {
        view.setTag(tagId, value);
    }

    public String getTaggedText(View view, int tagId) {
        Object object = view.getTag(tagId);
        // Unset tags read as an empty string; a non-String tag throws ClassCastException.
        return (object != null) ? (String)object : "";
    }

    public abstract boolean isEditable();

    public abstract int getOptionCount(int index);

    public abstract void bindJson(
            JSONObject param,
            View... views);

    public abstract boolean isRequired();

    public abstract boolean isEnabled();

    public abstract boolean isValidFee(
            FeeCalc feeCalc,
            int sellingPrice,
            String productCondition,
            String categoryId);

    public abstract ValidationResult calculateFee(
            FeeCalc feeCalc,
            int sellingPrice,
            String productCondition,
            String categoryId);

    public abstract void resetViews(View... view);

    public abstract boolean isSelected();

    /**
     * Assigned by the constructor; null for binders built through createEmpty.
     */
    protected ExhibitProperty exhibitProperty;
}
