/*
 * Binds the address form layout to a Destination model. The constructor turns the inflated views
 * into the fields of DestinationFormBaseBinding. setDestination stores the model and raises a flag
 * bit. executeBindings later copies five Destination strings into the matching edit texts. Two
 * bits of mDirtyFlags drive the cycle: 0x1 marks a newly set destination and 0x2 marks a full
 * refresh, and either one rewrites all five texts. The flags are read and written only under the
 * instance lock, and the views are updated after the flags are taken and cleared.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.mercari.models.Destination;

import uk.mercariapp.mercari.R;

public class AddressFormBinding extends DestinationFormBaseBinding  {

    /**
     * With no included layouts, mapBindings has no nested bindings to create for this form.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar_actionbar, 8);
        sViewsWithIds.put(com.facebook.R.id.info, 9);
        sViewsWithIds.put(R.id.zip_code, 10);
        sViewsWithIds.put(R.id.nextpage_button, 11);
    }
    /**
     * The root LinearLayout is kept here, outside the base class fields, so that its tag can be
     * reset in the constructor.
     */
    private final android.widget.LinearLayout mboundView0;

    public AddressFormBinding(DataBindingComponent bindingComponent, View root) {
        // 12 is the length of the bindings array, one slot for each index from 0 to 11 that the
        // private constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private AddressFormBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slots are passed in the order of the base constructor's parameters, not in slot
        // order. For example, slot 5 comes first and slot 11 (the next-page button) comes second
        // to last.
        super(bindingComponent, root, 0
            , (EditText) bindings[5]
            , (EditText) bindings[6]
            , (LinearLayout) bindings[2]
            , (EditText) bindings[7]
            , (EditText) bindings[4]
            , (EditText) bindings[3]
            , (LinearLayout) bindings[1]
            , (TextView) bindings[9]
            , (Button) bindings[11]
            , (android.view.View) bindings[8]
            , (EditText) bindings[10]
            );
        // Each form edit text gets a tag naming the Destination field that executeBindings copies
        // into it. For example, lastNameEdit is tagged "family_name" and is filled from
        // destination.family_name.
        this.address1Edit.setTag("address1");
        this.address2Edit.setTag("address2");
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.cityEdit.setTag("city");
        this.formLayout.setTag(null);
        this.lastNameEdit.setTag("family_name");
        this.firstNameEdit.setTag("first_name");
        this.buttonLayout.setTag(null);
        // setRootTag ties this binding to the root view. invalidateAll then schedules the first
        // pass, so the edits are written once even if setDestination is never called. Until that
        // call they receive null strings. This also replaces the all-ones starting value of
        // mDirtyFlags with 0x2.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x2 instead of OR-ing it discards any pending 0x1. Nothing is lost,
                // because both bits pass the same 0x3 test in executeBindings.
                mDirtyFlags = 0x2l;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setDestination(Destination Destination) {
        // The field is written before the flag is set, so the pass that the flag triggers reads
        // the new model.
        this.destination = Destination;
        synchronized(this) {
            // Bit 0x1 records the new destination. notifyPropertyChanged(14) then reports the
            // change under the same variable id that setVariable routes here.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 14 is accepted. Any other id returns false, which tells the caller this
        // layout has no such variable.
        switch (variableId) {
            case 14:
                setDestination((Destination) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count passed to super is 0, so no observed field can reach this switch
        // and every call returns false.
        switch (localFieldId) {
        }
        return false;
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        String destinationAddress1 = null;
        String destinationCity = null;
        String destinationAddress2 = null;
        String destinationFamilyName = null;
        String destinationFirstName = null;
        // The flags are copied and zeroed under the lock. A setDestination that arrives while the
        // views are being written therefore sets a fresh bit and schedules another pass, and that
        // change is not dropped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Destination destination = this.destination;


        // The 0x3 mask matches either the destination bit or the full-refresh bit. For example,
        // 0x2 after construction passes, 0x1 after setDestination passes, and 0 skips all reads
        // and writes.
        if ((dirtyFlags & 0x3L) != 0) {

                // With a null destination the five strings stay null, and the edits are given null
                // text instead of the call failing.
                if (destination != null) {
                    // read destination.address1
                    destinationAddress1 = destination.address1;
                    // read destination.city
                    destinationCity = destination.city;
                    // read destination.address2
                    destinationAddress2 = destination.address2;
                    // read destination.family_name
                    destinationFamilyName = destination.family_name;
                    // read destination.first_name
                    destinationFirstName = destination.first_name;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Each edit takes the field named in its tag. Note that lastNameEdit takes family_name
            // and cityEdit takes city.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.address1Edit, destinationAddress1);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.address2Edit, destinationAddress2);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.cityEdit, destinationCity);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.lastNameEdit, destinationFamilyName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.firstNameEdit, destinationFirstName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
