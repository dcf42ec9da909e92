/*
 * Two-way binds a verification form to a KycVerificationModel: seven edit texts mirror seven
 * observable fields of the model, and a status icon and text show whether its isVerified field is
 * true. Each observed field has a local field index 0-7 and a dirty bit 0x1-0x80; the model
 * variable uses 0x100 and a full invalidate 0x200. onFieldChange and setKycVerificationModel set
 * bits, and executeBindings reads and clears them, re-registers the fields and pushes values into
 * the views. Edits flow back through the InverseBindingListener fields, which executeBindings
 * attaches only when 0x200 is set.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.mercari.models.KycVerificationModel;
import com.rensafen.mercari.util.DateOfBirthObservableField;

import uk.mercariapp.mercari.R;

public class KycVerificationBindingImpl extends KycVerificationBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Ids of views with no binding expressions, placed in slots 11-14; mapBindings finds slots
        // 0-10 from the bound views' tags.
        sViewsWithIds.put(R.id.toolbar_actionbar, 11);
        sViewsWithIds.put(R.id.status_area, 12);
        sViewsWithIds.put(R.id.submit_button, 13);
        sViewsWithIds.put(R.id.link_to_guide, 14);
    }
    /**
     * statusArea, statusIcon and addressArea belong to this class rather than the base; statusIcon
     * and statusText are the targets of the 0x301 block in executeBindings.
     */
    private final LinearLayout statusArea;
    private final ImageView statusIcon;
    private final TextView statusText;
    /**
     * Starts with every bit set; the constructor's invalidateAll immediately replaces this with
     * 0x200.
     */
    private long mDirtyFlags = -1L;
    // Each listener writes the edited text back into the matching model field
    private InverseBindingListener dateOfBirthListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads firstNameEdit and writes the model's dateOfBirth, the same pairing
            // executeBindings uses in the other direction under mask 0x340.
            String dateOfBirthKycVerificationModelGetString0JavaLangString = TextViewBindingAdapter.getTextString(firstNameEdit);
            // kycVerificationModel
            KycVerificationModel kycVerificationModel = KycVerificationBindingImpl.this.kycVerificationModel;

            // If either the model or the field is null, the edit is dropped without error: the
            // view keeps its text, but the model is not updated.
            if (kycVerificationModel != null) {
                // kycVerificationModel.dateOfBirth
                DateOfBirthObservableField kycVerificationModelDateOfBirth = kycVerificationModel.dateOfBirth;
                if (kycVerificationModelDateOfBirth != null) {
                    // Setting the field makes it notify, which reaches onFieldChange, sets the
                    // field's dirty bit and schedules a rebind that writes the same text back.
                    // TextViewBindingAdapter.setText returns early when the text is unchanged,
                    // which keeps this round trip from looping.
                    kycVerificationModelDateOfBirth.set(dateOfBirthKycVerificationModelGetString0JavaLangString);
                }
            }
        }
    };
    private InverseBindingListener buildingNameListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads lastNameEdit into buildingName, the pair that executeBindings writes under
            // mask 0x380.
            String buildingNameKycVerificationModelGetString0JavaLangString = TextViewBindingAdapter.getTextString(lastNameEdit);
            // kycVerificationModel
            KycVerificationModel kycVerificationModel = KycVerificationBindingImpl.this.kycVerificationModel;

            if (kycVerificationModel != null) {
                // kycVerificationModel.buildingName
                ObservableField<String> kycVerificationModelBuildingName = kycVerificationModel.buildingName;
                if (kycVerificationModelBuildingName != null) {
                    kycVerificationModelBuildingName.set(buildingNameKycVerificationModelGetString0JavaLangString);
                }
            }
        }
    };
    private InverseBindingListener cityListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads addressEdit into city, the pair written under mask 0x304.
            String cityKycVerificationModelGetString0JavaLangString = TextViewBindingAdapter.getTextString(addressEdit);
            // kycVerificationModel
            KycVerificationModel kycVerificationModel = KycVerificationBindingImpl.this.kycVerificationModel;

            if (kycVerificationModel != null) {
                // kycVerificationModel.city
                ObservableField<String> kycVerificationModelCity = kycVerificationModel.city;
                if (kycVerificationModelCity != null) {
                    kycVerificationModelCity.set(cityKycVerificationModelGetString0JavaLangString);
                }
            }
        }
    };
    private InverseBindingListener firstNameListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads postalCodeEdit into firstName, the pair written under mask 0x308.
            String firstNameKycVerificationModelGetString0JavaLangString = TextViewBindingAdapter.getTextString(postalCodeEdit);
            // kycVerificationModel
            KycVerificationModel kycVerificationModel = KycVerificationBindingImpl.this.kycVerificationModel;

            if (kycVerificationModel != null) {
                // kycVerificationModel.firstName
                ObservableField<String> kycVerificationModelFirstName = kycVerificationModel.firstName;
                if (kycVerificationModelFirstName != null) {
                    kycVerificationModelFirstName.set(firstNameKycVerificationModelGetString0JavaLangString);
                }
            }
        }
    };
    private InverseBindingListener familyNameListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads cityEdit into familyName, the pair written under mask 0x302.
            String familyNameKycVerificationModelGetString0JavaLangString = TextViewBindingAdapter.getTextString(cityEdit);
            // kycVerificationModel
            KycVerificationModel kycVerificationModel = KycVerificationBindingImpl.this.kycVerificationModel;

            if (kycVerificationModel != null) {
                // kycVerificationModel.familyName
                ObservableField<String> kycVerificationModelFamilyName = kycVerificationModel.familyName;
                if (kycVerificationModelFamilyName != null) {
                    kycVerificationModelFamilyName.set(familyNameKycVerificationModelGetString0JavaLangString);
                }
            }
        }
    };
    private InverseBindingListener postCodeListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads phoneEdit into postCode, the pair written under mask 0x310.
            String postCodeKycVerificationModelGetString0JavaLangString = TextViewBindingAdapter.getTextString(phoneEdit);
            // kycVerificationModel
            KycVerificationModel kycVerificationModel = KycVerificationBindingImpl.this.kycVerificationModel;

            if (kycVerificationModel != null) {
                // kycVerificationModel.postCode
                ObservableField<String> kycVerificationModelPostCode = kycVerificationModel.postCode;
                if (kycVerificationModelPostCode != null) {
                    kycVerificationModelPostCode.set(postCodeKycVerificationModelGetString0JavaLangString);
                }
            }
        }
    };
    private InverseBindingListener streetNameListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads birthdayEdit into streetName, the pair written under mask 0x320.
            String streetNameKycVerificationModelGetString0JavaLangString = TextViewBindingAdapter.getTextString(birthdayEdit);
            // kycVerificationModel
            KycVerificationModel kycVerificationModel = KycVerificationBindingImpl.this.kycVerificationModel;

            if (kycVerificationModel != null) {
                // kycVerificationModel.streetName
                ObservableField<String> kycVerificationModelStreetName = kycVerificationModel.streetName;
                if (kycVerificationModelStreetName != null) {
                    kycVerificationModelStreetName.set(streetNameKycVerificationModelGetString0JavaLangString);
                }
            }
        }
    };
    private final LinearLayout addressArea;

    public KycVerificationBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Fifteen slots: 0-10 for tagged views and 11-14 for the ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private KycVerificationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // localFieldCount 8 matches the eight observable fields that executeBindings registers
        // under indices 0-7. The base class's view fields are filled from the listed slots, and a
        // type mismatch throws ClassCastException here.
        super(bindingComponent, root, 8
            , (android.widget.EditText) bindings[4]
            , (android.widget.EditText) bindings[8]
            , (android.widget.EditText) bindings[9]
            , (android.widget.EditText) bindings[5]
            , (android.widget.EditText) bindings[6]
            , (android.widget.TextView) bindings[14]
            , (android.widget.EditText) bindings[10]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.EditText) bindings[7]
            , (android.widget.Button) bindings[13]
            , (android.view.View) bindings[11]
            );
        // Clears the marker tags mapBindings used to find these views.
        this.firstNameEdit.setTag(null);
        this.lastNameEdit.setTag(null);
        this.addressEdit.setTag(null);
        this.postalCodeEdit.setTag(null);
        this.cityEdit.setTag(null);
        // Slots 0-3 become the private views declared in this class.
        this.statusArea = (android.widget.LinearLayout) bindings[0];
        this.statusArea.setTag(null);
        this.statusIcon = (android.widget.ImageView) bindings[1];
        this.statusIcon.setTag(null);
        this.statusText = (android.widget.TextView) bindings[2];
        this.statusText.setTag(null);
        this.addressArea = (android.widget.LinearLayout) bindings[3];
        this.addressArea.setTag(null);
        this.phoneEdit.setTag(null);
        this.birthdayEdit.setTag(null);
        // Comes after every view field is assigned, because invalidateAll schedules
        // executeBindings, which reads them.
        setRootTag(root);
        // rebind dirty flags
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x200L;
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
    public void setKycVerificationModel(com.rensafen.mercari.models.KycVerificationModel kycVerificationModel) {
        this.kycVerificationModel = kycVerificationModel;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(28);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 28:
                setKycVerificationModel((com.rensafen.mercari.models.KycVerificationModel) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeIsVerified((android.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeFamilyName((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeCity((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeFirstName((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangePostCode((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeStreetName((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeDateOfBirth((com.rensafen.mercari.util.DateOfBirthObservableField) object, fieldId);
            case 7 :
                return onChangeBuildingName((android.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIsVerified(android.databinding.ObservableField<java.lang.Boolean> IsVerified, int fieldId) {
        // ObservableField reports a change of its value with fieldId 0, and any other fieldId is
        // ignored. Returning true makes ViewDataBinding request a rebind. Bit 0x1 refreshes the
        // status icon and text.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 selects only the 0x302 block, so only cityEdit is refreshed.
     */
    private boolean onChangeFamilyName(android.databinding.ObservableField<java.lang.String> FamilyName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 selects only the 0x304 block, refreshing addressEdit.
     */
    private boolean onChangeCity(android.databinding.ObservableField<java.lang.String> City, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8 selects only the 0x308 block, refreshing postalCodeEdit.
     */
    private boolean onChangeFirstName(android.databinding.ObservableField<java.lang.String> FirstName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10 selects only the 0x310 block, refreshing phoneEdit.
     */
    private boolean onChangePostCode(android.databinding.ObservableField<java.lang.String> PostCode, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x20 selects only the 0x320 block, refreshing birthdayEdit.
     */
    private boolean onChangeStreetName(android.databinding.ObservableField<java.lang.String> StreetName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x40 selects only the 0x340 block, refreshing firstNameEdit.
     */
    private boolean onChangeDateOfBirth(com.rensafen.mercari.util.DateOfBirthObservableField DateOfBirth, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x80 selects only the 0x380 block, refreshing lastNameEdit.
     */
    private boolean onChangeBuildingName(android.databinding.ObservableField<java.lang.String> BuildingName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // kycVerificationModel
        KycVerificationModel kycVerificationModel = this.kycVerificationModel;
        // A local stays null when its block does not run. Each local is written to a view only
        // under the same mask that computed it, so an uncomputed null is not pushed.
        String statusTextString = null;
        Drawable statusIconDrawable = null;
        String kycVerificationModelFamilyNameGetString0JavaLangString = null;
        String kycVerificationModelCityGetString0JavaLangString = null;
        String kycVerificationModelFirstNameGetString0JavaLangString = null;
        String kycVerificationModelPostCodeGetString0JavaLangString = null;
        String kycVerificationModelStreetNameGetString0JavaLangString = null;
        String kycVerificationModelDateOfBirthGetString0JavaLangString = null;
        String kycVerificationModelBuildingNameGetString0JavaLangString = null;

        // 0x3ff covers all ten bits; a pass with none of them set touches no view.
        if ((dirtyFlags & 0x3ffL) != 0) {
            // Mask 0x301 is this field's bit plus the model bit 0x100 and the invalidate bit
            // 0x200; every block below follows the same pattern. Example: a change to city alone
            // leaves flags 0x4, so only the 0x304 block runs and only addressEdit is updated.
            if ((dirtyFlags & 0x301L) != 0) {
                // kycVerificationModel != null ? kycVerificationModel.isVerified : null
                ObservableField<Boolean> kycVerificationModelIsVerified = null;
                if (kycVerificationModel != null) {
                    kycVerificationModelIsVerified = kycVerificationModel.isVerified;
                }
                // updateRegistration moves the listener at index 0 to the current field, or
                // removes it when the field is null, so a replaced model stops notifying through
                // its old field.
                updateRegistration(0, kycVerificationModelIsVerified);
                // safeUnbox turns a null field or null value into false, so a missing model shows
                // the not-verified text and icon.
                boolean isVerified = safeUnbox(kycVerificationModelIsVerified != null ? kycVerificationModelIsVerified.get() : null);
                if ((dirtyFlags & 0x301L) != 0) {
                    if (isVerified) {
                            dirtyFlags |= 0x800L | 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x400L | 0x1000L;
                    }
                }
                // The string is looked up through statusText's resources and the drawable through
                // statusIcon, so both use the views' own context.
                statusTextString = isVerified
                        ? statusText.getResources().getString(R.string.KycVerificationActivity_status_verified)
                        : statusText.getResources().getString(R.string.KycVerificationActivity_status_not_verified);
                statusIconDrawable = isVerified
                        ? getDrawableFromResource(statusIcon, R.drawable.icon_verified)
                        : getDrawableFromResource(statusIcon, R.drawable.icon_not_verified);
            }
            if ((dirtyFlags & 0x302L) != 0) {
                // kycVerificationModel != null ? kycVerificationModel.familyName : null
                ObservableField<String> kycVerificationModelFamilyName = null;
                if (kycVerificationModel != null) {
                    kycVerificationModelFamilyName = kycVerificationModel.familyName;
                }
                // Re-registration on every run of this block keeps the listener on whatever field
                // object the model holds now.
                updateRegistration(1, kycVerificationModelFamilyName);
                // A null field leaves the string null, which clears cityEdit when it is pushed
                // below.
                if (kycVerificationModelFamilyName != null) {
                    kycVerificationModelFamilyNameGetString0JavaLangString = kycVerificationModelFamilyName.get();
                }
            }
            if ((dirtyFlags & 0x304L) != 0) {
                // kycVerificationModel != null ? kycVerificationModel.city : null
                ObservableField<String> kycVerificationModelCity = null;
                if (kycVerificationModel != null) {
                    kycVerificationModelCity = kycVerificationModel.city;
                }
                updateRegistration(2, kycVerificationModelCity);
                if (kycVerificationModelCity != null) {
                    kycVerificationModelCityGetString0JavaLangString = kycVerificationModelCity.get();
                }
            }
            if ((dirtyFlags & 0x308L) != 0) {
                // kycVerificationModel != null ? kycVerificationModel.firstName : null
                ObservableField<String> kycVerificationModelFirstName = null;
                if (kycVerificationModel != null) {
                    kycVerificationModelFirstName = kycVerificationModel.firstName;
                }
                updateRegistration(3, kycVerificationModelFirstName);
                if (kycVerificationModelFirstName != null) {
                    kycVerificationModelFirstNameGetString0JavaLangString = kycVerificationModelFirstName.get();
                }
            }
            if ((dirtyFlags & 0x310L) != 0) {
                // kycVerificationModel != null ? kycVerificationModel.postCode : null
                ObservableField<String> kycVerificationModelPostCode = null;
                if (kycVerificationModel != null) {
                    kycVerificationModelPostCode = kycVerificationModel.postCode;
                }
                updateRegistration(4, kycVerificationModelPostCode);
                if (kycVerificationModelPostCode != null) {
                    kycVerificationModelPostCodeGetString0JavaLangString = kycVerificationModelPostCode.get();
                }
            }
            if ((dirtyFlags & 0x320L) != 0) {
                // kycVerificationModel != null ? kycVerificationModel.streetName : null
                ObservableField<String> kycVerificationModelStreetName = null;
                if (kycVerificationModel != null) {
                    kycVerificationModelStreetName = kycVerificationModel.streetName;
                }
                updateRegistration(5, kycVerificationModelStreetName);
                if (kycVerificationModelStreetName != null) {
                    kycVerificationModelStreetNameGetString0JavaLangString = kycVerificationModelStreetName.get();
                }
            }
            if ((dirtyFlags & 0x340L) != 0) {
                // kycVerificationModel != null ? kycVerificationModel.dateOfBirth : null
                DateOfBirthObservableField kycVerificationModelDateOfBirth = null;
                if (kycVerificationModel != null) {
                    kycVerificationModelDateOfBirth = kycVerificationModel.dateOfBirth;
                }
                // dateOfBirth is registered like the string fields; its value is what
                // firstNameEdit shows.
                updateRegistration(6, kycVerificationModelDateOfBirth);
                if (kycVerificationModelDateOfBirth != null) {
                    kycVerificationModelDateOfBirthGetString0JavaLangString = kycVerificationModelDateOfBirth.get();
                }
            }
            if ((dirtyFlags & 0x380L) != 0) {
                // kycVerificationModel != null ? kycVerificationModel.buildingName : null
                ObservableField<String> kycVerificationModelBuildingName = null;
                if (kycVerificationModel != null) {
                    kycVerificationModelBuildingName = kycVerificationModel.buildingName;
                }
                updateRegistration(7, kycVerificationModelBuildingName);
                if (kycVerificationModelBuildingName != null) {
                    kycVerificationModelBuildingNameGetString0JavaLangString = kycVerificationModelBuildingName.get();
                }
            }
        }
        if ((0x340L & dirtyFlags) != 0) {
                TextViewBindingAdapter.setText(this.firstNameEdit, kycVerificationModelDateOfBirthGetString0JavaLangString);
        }
        // Only 0x200 attaches the watchers, that is, on the pass after the constructor and after
        // later invalidateAll calls. A new model does not re-attach them, but the listeners read
        // kycVerificationModel at change time, so they still reach the replacement. setTextWatcher
        // removes a watcher it added before, so repeated calls do not stack.
        if ((0x200L & dirtyFlags) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.firstNameEdit, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, dateOfBirthListener);
            TextViewBindingAdapter.setTextWatcher(this.lastNameEdit, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, buildingNameListener);
            TextViewBindingAdapter.setTextWatcher(this.addressEdit, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, cityListener);
            TextViewBindingAdapter.setTextWatcher(this.postalCodeEdit, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, firstNameListener);
            TextViewBindingAdapter.setTextWatcher(this.cityEdit, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, familyNameListener);
            TextViewBindingAdapter.setTextWatcher(this.phoneEdit, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, postCodeListener);
            TextViewBindingAdapter.setTextWatcher(this.birthdayEdit, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, streetNameListener);
        }
        if ((0x380L & dirtyFlags) != 0) {
                TextViewBindingAdapter.setText(this.lastNameEdit, kycVerificationModelBuildingNameGetString0JavaLangString);
        }
        if ((0x304L & dirtyFlags) != 0) {
                TextViewBindingAdapter.setText(this.addressEdit, kycVerificationModelCityGetString0JavaLangString);
        }
        if ((0x308L & dirtyFlags) != 0) {
                TextViewBindingAdapter.setText(this.postalCodeEdit, kycVerificationModelFirstNameGetString0JavaLangString);
        }
        if ((0x302L & dirtyFlags) != 0) {
                TextViewBindingAdapter.setText(this.cityEdit, kycVerificationModelFamilyNameGetString0JavaLangString);
        }
        // Icon and text are pushed together under 0x301, so they reflect the same isVerified
        // value.
        if ((0x301L & dirtyFlags) != 0) {
                ImageViewBindingAdapter.setImageDrawable(this.statusIcon, statusIconDrawable);
            TextViewBindingAdapter.setText(this.statusText, statusTextString);
        }
        if ((0x310L & dirtyFlags) != 0) {
                TextViewBindingAdapter.setText(this.phoneEdit, kycVerificationModelPostCodeGetString0JavaLangString);
        }
        if ((0x320L & dirtyFlags) != 0) {
                TextViewBindingAdapter.setText(this.birthdayEdit, kycVerificationModelStreetNameGetString0JavaLangString);
        }
    }
}
