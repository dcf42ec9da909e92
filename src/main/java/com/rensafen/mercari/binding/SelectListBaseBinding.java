/*
 * Base type for a layout made of a tips text, a list and a toolbar view. These are held as public
 * final references assigned once in the constructor, and subclasses supply the binding logic.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public abstract class SelectListBaseBinding extends ViewDataBinding {

    public final TextView exhibitShippingDurationTips;
    public final ListView selectList;
    public final View toolbarActionbar;
    /**
     * The argument order is tips, list, toolbar; ShippingDurationBinding passes slots 2, 3 and 1
     * in that order.
     */
    protected SelectListBaseBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, TextView exhibitShippingDurationTips, ListView selectList, View toolbarActionbar) {
        super(bindingComponent, root, localFieldCount);
        this.exhibitShippingDurationTips = exhibitShippingDurationTips;
        this.selectList = selectList;
        this.toolbarActionbar = toolbarActionbar;
    }

}
