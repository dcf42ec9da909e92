/*
 * Two-way binds the sanctions check form to CustomerSanctionsCheckModel. setModel and the
 * observable-field callbacks only set bits in mDirtyFlags and request a rebind. executeBindings
 * later takes and clears those bits under the lock, registers observers on familyName, birthday
 * and firstName, and writes their values into the three inputs. The three InverseBindingListener
 * fields work the other way, copying each input's text back into the matching model field when the
 * text changes. Those watchers are attached only on a full invalidation, which the constructor
 * performs.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.design.widget.TextInputEditText;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.mercari.models.CustomerSanctionsCheckModel;
import com.rensafen.mercari.util.DateOfBirthObservableField;

import uk.mercariapp.mercari.R;

public class CustomerSanctionsCheckBindingImpl extends CustomerSanctionsCheckBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the ids of views that carry no bindings to array slots 4 to 6, which the private
     * constructor casts to firstStep, bodyText and helpText.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Inverse binding for the birth date input: reads the current text and stores it in
     * model.birthday. If there is no model yet, or birthday is null, the text is not stored
     * anywhere.
     */
    private InverseBindingListener birthDateWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String birthdayJavaLangStringCallbackAttr = TextViewBindingAdapter.getTextString(CustomerSanctionsCheckBindingImpl.this.birthDateInput);
            CustomerSanctionsCheckModel modelJavaLangObjectNull = CustomerSanctionsCheckBindingImpl.this.model;
            if (modelJavaLangObjectNull != null) {
                boolean modelJavaLangObjectNullJavaLangObjectNull;
                DateOfBirthObservableField ModelBirthday = modelJavaLangObjectNull.birthday;
                if (ModelBirthday != null) {
                    modelJavaLangObjectNullJavaLangObjectNull = true;
                } else {
                    modelJavaLangObjectNullJavaLangObjectNull = false;
                }
                if (modelJavaLangObjectNullJavaLangObjectNull) {
                    ModelBirthday.set(birthdayJavaLangStringCallbackAttr);
                }
            }
        }
    };
    /**
     * Same pattern as birthDateWatcher, for the family name input and model.familyName.
     */
    private InverseBindingListener familyNameWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String modelFamilyNameGetJavaLangObjectNull = TextViewBindingAdapter.getTextString(CustomerSanctionsCheckBindingImpl.this.familyNameInput);
            CustomerSanctionsCheckModel modelJavaLangObjectNull = CustomerSanctionsCheckBindingImpl.this.model;
            if (modelJavaLangObjectNull != null) {
                boolean modelJavaLangObjectNullJavaLangObjectNull;
                ObservableField<String> ModelFamilyName = modelJavaLangObjectNull.familyName;
                if (ModelFamilyName != null) {
                    modelJavaLangObjectNullJavaLangObjectNull = true;
                } else {
                    modelJavaLangObjectNullJavaLangObjectNull = false;
                }
                if (modelJavaLangObjectNullJavaLangObjectNull) {
                    ModelFamilyName.set(modelFamilyNameGetJavaLangObjectNull);
                }
            }
        }
    };
    /**
     * Writes the given name input's text into model.firstName, skipping the write when the model
     * or that field is null.
     */
    private InverseBindingListener givenNameWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String modelFirstNameGetJavaLangObjectNull = TextViewBindingAdapter.getTextString(CustomerSanctionsCheckBindingImpl.this.givenNameInput);
            CustomerSanctionsCheckModel modelJavaLangObjectNull = CustomerSanctionsCheckBindingImpl.this.model;
            if (modelJavaLangObjectNull != null) {
                boolean modelJavaLangObjectNullJavaLangObjectNull;
                ObservableField<String> ModelFirstName = modelJavaLangObjectNull.firstName;
                if (ModelFirstName != null) {
                    modelJavaLangObjectNullJavaLangObjectNull = true;
                } else {
                    modelJavaLangObjectNullJavaLangObjectNull = false;
                }
                if (modelJavaLangObjectNullJavaLangObjectNull) {
                    ModelFirstName.set(modelFirstNameGetJavaLangObjectNull);
                }
            }
        }
    };
    /**
     * Pending-work bits: 1 familyName changed, 2 birthday changed, 4 firstName changed, 8 model
     * replaced, 16 full invalidation. Starts at -1, so every bit is set, until the constructor's
     * invalidateAll narrows it to 16. It is read and written only under synchronized(this).
     */
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.first_step, 4);
        sViewsWithIds.put(R.id.body_text, 5);
        sViewsWithIds.put(R.id.help_text, 6);
    }

    public CustomerSanctionsCheckBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Seven slots: indices 0 to 3 hold the container and the three inputs, and 4 to 6 come
        // from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private CustomerSanctionsCheckBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 3 as the local field count, one observer slot each for familyName, birthday and
        // firstName, matching the ids used by updateRegistration and onFieldChange.
        super(bindingComponent, root, 3, (TextInputEditText) bindings[3], (TextView) bindings[5], (FrameLayout) bindings[0], (LinearLayout) bindings[4], (TextView) bindings[6], (TextInputEditText) bindings[1], (TextInputEditText) bindings[2]);
        this.birthDateInput.setTag(null);
        this.container.setTag(null);
        this.familyNameInput.setTag(null);
        this.givenNameInput.setTag(null);
        setRootTag(root);
        // Schedules the first executeBindings, which attaches the text watchers and fills the
        // inputs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the flags with 16 rather than OR-ing them in. Bit 16 alone is enough
            // because every mask in executeBindings (25, 26, 28, 31) includes it.
            this.mDirtyFlags = 16;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void setModel(CustomerSanctionsCheckModel model) {
        CustomerSanctionsCheckModel modelJavaLangObjectNull = model;
        this.model = modelJavaLangObjectNull;
        synchronized (this) {
            // Only marks bit 8; the inputs are refreshed on the next executeBindings, not here.
            this.mDirtyFlags |= 8;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 14:
                setModel((CustomerSanctionsCheckModel) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeFamilyName((ObservableField) object, fieldId);
            case 1:
                return onChangeBirthDate((DateOfBirthObservableField) object, fieldId);
            case 2:
                return onChangeGivenName((ObservableField) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeFamilyName(ObservableField<String> FamilyName, int fieldId) {
        // fieldId 0 means the whole ObservableField changed, which is how a set() is reported. Any
        // other id is ignored.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeBirthDate(DateOfBirthObservableField BirthDate, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeGivenName(ObservableField<String> GivenName, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        ObservableField<String> modelFamilyNameName;
        DateOfBirthObservableField modelBirthDateName;
        ObservableField<String> modelGivenNameName;
        synchronized (this) {
            // Copies and clears the flags in one locked step, so a change that arrives while
            // bindings run sets fresh bits for a later pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        CustomerSanctionsCheckModel Model = this.model;
        String modelFamilyNameNameGetJavaLangObjectNullJavaLangObjectNull = null;
        String modelBirthDateNameGetJavaLangObjectNullJavaLangObjectNull = null;
        String modelGivenNameNameGetJavaLangObjectNullJavaLangObjectNull = null;
        // 31 covers every bit. Each sub-mask is 16 plus 8 plus one field bit, e.g. 25 = 16 + 8 + 1
        // for familyName. A field is therefore re-read on full invalidation, on a new model, or
        // when only it changed. A birthday-only change (flags 2) skips the family and given name
        // blocks.
        if ((31 & dirtyFlags) != 0) {
            if ((25 & dirtyFlags) != 0) {
                if (Model != null) {
                    modelFamilyNameName = Model.familyName;
                } else {
                    modelFamilyNameName = null;
                }
                // Moves observer slot 0 onto the current model's familyName, or unregisters it
                // when there is no model, so later set() calls on that field reach
                // onChangeFamilyName.
                updateRegistration(0, modelFamilyNameName);
                if (modelFamilyNameName != null) {
                    modelFamilyNameNameGetJavaLangObjectNullJavaLangObjectNull = modelFamilyNameName.get();
                }
            }
            if ((26 & dirtyFlags) != 0) {
                if (Model != null) {
                    modelBirthDateName = Model.birthday;
                } else {
                    modelBirthDateName = null;
                }
                updateRegistration(1, modelBirthDateName);
                if (modelBirthDateName != null) {
                    modelBirthDateNameGetJavaLangObjectNullJavaLangObjectNull = modelBirthDateName.get();
                }
            }
            if ((28 & dirtyFlags) != 0) {
                if (Model != null) {
                    modelGivenNameName = Model.firstName;
                } else {
                    modelGivenNameName = null;
                }
                updateRegistration(2, modelGivenNameName);
                if (modelGivenNameName != null) {
                    modelGivenNameNameGetJavaLangObjectNullJavaLangObjectNull = modelGivenNameName.get();
                }
            }
        }
        // 26 = 16 + 8 + 2, the same mask under which the birthday value was read. The input is
        // therefore written only with a freshly read value, never with the local null default.
        if ((26 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.birthDateInput, modelBirthDateNameGetJavaLangObjectNullJavaLangObjectNull);
        }
        // Bit 16 is only set by invalidateAll, so the three inverse watchers are attached once per
        // full invalidation, not on every model change.
        if ((16 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.birthDateInput, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, this.birthDateWatcher);
            TextViewBindingAdapter.setTextWatcher(this.familyNameInput, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, this.familyNameWatcher);
            TextViewBindingAdapter.setTextWatcher(this.givenNameInput, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, this.givenNameWatcher);
        }
        // Uses the same mask (25) as the family name read above, keeping this write paired with
        // the value it uses.
        if ((dirtyFlags & 25) != 0) {
            TextViewBindingAdapter.setText(this.familyNameInput, modelFamilyNameNameGetJavaLangObjectNullJavaLangObjectNull);
        }
        if ((28 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.givenNameInput, modelGivenNameNameGetJavaLangObjectNullJavaLangObjectNull);
        }
    }
}
