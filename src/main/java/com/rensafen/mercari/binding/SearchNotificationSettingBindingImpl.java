/*
 * Binds SearchNotificationModel to the settings screen. Model values drive the switch states, the
 * selected frequency, the search name text, and whether the frequency block and help text are
 * visible. The model's own listeners and text watcher are attached to the views, and user input
 * reaches the model through them. setModel and the four observable-field callbacks only set bits
 * in mDirtyFlags; executeBindings takes those bits, re-reads just the affected fields,
 * re-registers observers on them and applies the results. The frequency block is visible only
 * while the email or push flag is on.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.RadioGroupBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.v7.widget.SwitchCompat;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rensafen.mercari.models.Frequency;
import com.rensafen.mercari.models.SearchNotificationModel;

import uk.mercariapp.mercari.R;

public class SearchNotificationSettingBindingImpl extends SearchNotificationSettingBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Ids of views without bindings and their slots 7 to 11: high, medium and low map to 9, 10 and
     * 11.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Pending-work bits: 1 pushSendFlag, 2 searchName, 4 frequency, 8 emailSendFlag, 16 model
     * replaced, 32 full invalidation. Starts as -1 (all bits set) until the constructor's
     * invalidateAll sets it to 32. It is touched only under synchronized(this).
     */
    private long mDirtyFlags = -1;
    private final ScrollView scrollView;
    /**
     * Holds the watcher currently on searchNameInput so it can be removed before a new one is
     * added. Without it, each model change would stack another watcher.
     */
    private TextWatcher searchNameWatcherAttached;

    static {
        sViewsWithIds.put(R.id.email_turn_switch_layout, 7);
        sViewsWithIds.put(R.id.push_turn_switch_layout, 8);
        sViewsWithIds.put(R.id.search_frequency_high, 9);
        sViewsWithIds.put(R.id.search_frequency_medium, 10);
        sViewsWithIds.put(R.id.search_frequency_low, 11);
    }

    public SearchNotificationSettingBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private SearchNotificationSettingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 4 observer slots, one per observable field. The radio buttons are read from slots
        // 9, 11 and 10 to fit the superclass's high, low, medium parameter order.
        super(bindingComponent, root, 4, (SwitchCompat) bindings[2], (LinearLayout) bindings[7], (SwitchCompat) bindings[3], (LinearLayout) bindings[8], (LinearLayout) bindings[4], (RadioGroup) bindings[5], (RadioButton) bindings[9], (RadioButton) bindings[11], (RadioButton) bindings[10], (EditText) bindings[1], (TextView) bindings[6]);
        this.emailSwitch.setTag(null);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.pushSwitch.setTag(null);
        this.frequencyLayout.setTag(null);
        this.frequencyGroup.setTag(null);
        this.searchNameInput.setTag(null);
        this.helpText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 32 alone triggers every branch, since all masks used in executeBindings (48 to
            // 63) contain it.
            this.mDirtyFlags = 32;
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
    public void setModel(SearchNotificationModel model) {
        SearchNotificationModel modelJavaLangObjectNull = model;
        this.model = modelJavaLangObjectNull;
        synchronized (this) {
            // Bit 16 is part of every mask in executeBindings, so a new model re-reads all fields
            // and reattaches every listener on the next pass.
            this.mDirtyFlags |= 16;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 14:
                setModel((SearchNotificationModel) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots match the updateRegistration calls: 0 pushSendFlag, 1 searchName, 2 frequency, 3
        // emailSendFlag. Only fieldId 0, a whole-field change, marks a bit.
        switch (localFieldId) {
            case 0:
                return onChangePushSendFlag((ObservableField) object, fieldId);
            case 1:
                return onChangeSearchName((ObservableField) object, fieldId);
            case 2:
                return onChangeFrequency((ObservableField) object, fieldId);
            case 3:
                return onChangeEmailSendFlag((ObservableField) object, fieldId);
            default:
                return false;
        }
    }

    /**
     * Bit 1 feeds masks 49 and 57, which cover the push switch state and the visibility of the
     * frequency block and help text.
     */
    private boolean onChangePushSendFlag(ObservableField<Boolean> PushSendFlag, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeSearchName(ObservableField<String> SearchName, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeFrequency(ObservableField<Frequency> Frequency, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeEmailSendFlag(ObservableField<Boolean> EmailSendFlag, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 8;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            // Takes and clears the flags under the lock, so changes made during this pass set new
            // bits for the next one.
            this.mDirtyFlags = 0;
        }
        SearchNotificationModel Model = this.model;
        ObservableField<Boolean> modelPushSendFlagName;
        Boolean modelPushSendFlagNameGet;
        CompoundButton.OnCheckedChangeListener emailFlagChangeBoolValueCallbackAttr;
        RadioGroup.OnCheckedChangeListener frequencyChangeJavaLangObjectNullRadioGroupOnCheckedChangeListener;
        CompoundButton.OnCheckedChangeListener pushFlagChangeBoolValueCallbackAttr;
        TextWatcher searchNameWatcherBeforeTextChangedAfterTextChangedOnTextChangedCharSequenceIntIntIntJavaLangStringBeforeCount;
        String modelSearchNameNameGet;
        int FrequencyResID0;
        boolean emailSendFlagChecked;
        boolean pushSendFlagChecked;
        // 63 covers every bit. Each sub-mask is 48 (new model or full invalidation) plus the bits
        // of the fields it depends on. For example, 49 adds the push bit, and 57 adds both push
        // and email because the visibility needs both.
        if ((63 & dirtyFlags) != 0) {
            if ((49 & dirtyFlags) != 0) {
                if (Model != null) {
                    modelPushSendFlagName = Model.pushSendFlag;
                } else {
                    modelPushSendFlagName = null;
                }
                updateRegistration(0, modelPushSendFlagName);
                if (modelPushSendFlagName != null) {
                    modelPushSendFlagNameGet = modelPushSendFlagName.get();
                } else {
                    modelPushSendFlagNameGet = null;
                }
                // safeUnbox turns a missing or null Boolean into false, so having no model reads
                // as both switches off.
                pushSendFlagChecked = ViewDataBinding.safeUnbox(modelPushSendFlagNameGet);
            } else {
                modelPushSendFlagName = null;
                modelPushSendFlagNameGet = null;
                pushSendFlagChecked = false;
            }
            // Listeners and the search name watcher are plain model fields, read only on a new
            // model or full invalidation and never observed for changes.
            if ((48 & dirtyFlags) != 0 && Model != null) {
                emailFlagChangeBoolValueCallbackAttr = Model.emailFlagChange;
                frequencyChangeJavaLangObjectNullRadioGroupOnCheckedChangeListener = Model.frequencyChange;
                pushFlagChangeBoolValueCallbackAttr = Model.pushFlagChange;
                searchNameWatcherBeforeTextChangedAfterTextChangedOnTextChangedCharSequenceIntIntIntJavaLangStringBeforeCount = Model.searchNameWatcher;
            } else {
                searchNameWatcherBeforeTextChangedAfterTextChangedOnTextChangedCharSequenceIntIntIntJavaLangStringBeforeCount = null;
                emailFlagChangeBoolValueCallbackAttr = null;
                frequencyChangeJavaLangObjectNullRadioGroupOnCheckedChangeListener = null;
                pushFlagChangeBoolValueCallbackAttr = null;
            }
            if ((50 & dirtyFlags) != 0) {
                ObservableField<String> modelSearchNameName;
                if (Model != null) {
                    modelSearchNameName = Model.searchName;
                } else {
                    modelSearchNameName = null;
                }
                updateRegistration(1, modelSearchNameName);
                if (modelSearchNameName != null) {
                    modelSearchNameNameGet = modelSearchNameName.get();
                } else {
                    modelSearchNameNameGet = null;
                }
            } else {
                modelSearchNameNameGet = null;
            }
            if ((52 & dirtyFlags) != 0) {
                ObservableField<Frequency> modelFrequency;
                if (Model != null) {
                    modelFrequency = Model.frequency;
                } else {
                    modelFrequency = null;
                }
                updateRegistration(2, modelFrequency);
                Frequency modelFrequencyGet;
                if (modelFrequency != null) {
                    modelFrequencyGet = modelFrequency.get();
                } else {
                    modelFrequencyGet = null;
                }
                if (modelFrequencyGet != null) {
                    // The frequency maps to a radio button id through its resId. With no model or
                    // no value the id is 0.
                    FrequencyResID0 = modelFrequencyGet.resId;
                } else {
                    FrequencyResID0 = 0;
                }
            } else {
                FrequencyResID0 = 0;
            }
            if ((57 & dirtyFlags) != 0) {
                ObservableField<Boolean> modelEmailSendFlagName;
                if (Model != null) {
                    modelEmailSendFlagName = Model.emailSendFlag;
                } else {
                    modelEmailSendFlagName = null;
                }
                updateRegistration(3, modelEmailSendFlagName);
                emailSendFlagChecked = ViewDataBinding.safeUnbox(modelEmailSendFlagName != null ? modelEmailSendFlagName.get() : null);
                // When email is off, local bit 1024 is raised so the push flag is read again
                // below, even if the push block above was skipped.
                if ((57 & dirtyFlags) != 0) {
                    if (emailSendFlagChecked) {
                        dirtyFlags |= 2048;
                    } else {
                        dirtyFlags |= 1024;
                    }
                }
            } else {
                emailSendFlagChecked = false;
            }
        } else {
            modelPushSendFlagName = null;
            modelPushSendFlagNameGet = null;
            searchNameWatcherBeforeTextChangedAfterTextChangedOnTextChangedCharSequenceIntIntIntJavaLangStringBeforeCount = null;
            modelSearchNameNameGet = null;
            emailFlagChangeBoolValueCallbackAttr = null;
            frequencyChangeJavaLangObjectNullRadioGroupOnCheckedChangeListener = null;
            pushFlagChangeBoolValueCallbackAttr = null;
            emailSendFlagChecked = false;
            FrequencyResID0 = 0;
            pushSendFlagChecked = false;
        }
        // The push flag is only needed here when the email flag is off
        if ((1024 & dirtyFlags) != 0) {
            // Needed because a change to email alone (flags 8) skips the 49 block and leaves
            // pushSendFlagChecked false. For example, with email turned off and push still on,
            // this re-read yields true. With no model, the value falls back to the earlier read or
            // null, which gives false.
            if (Model != null) {
                modelPushSendFlagName = Model.pushSendFlag;
            }
            updateRegistration(0, modelPushSendFlagName);
            pushSendFlagChecked = ViewDataBinding.safeUnbox(modelPushSendFlagName != null ? modelPushSendFlagName.get() : modelPushSendFlagNameGet);
        }
        int frequencyLayoutVisibility;
        int helpTextVisibility = 0;
        // Worked case: with email off and push on, anySendFlagChecked is true, so the frequency
        // layout is VISIBLE (0) and the help text INVISIBLE (4). With both off, the help text
        // shows and the frequency layout is INVISIBLE but keeps its space.
        if ((57 & dirtyFlags) != 0) {
            boolean anySendFlagChecked;
            if (emailSendFlagChecked) {
                anySendFlagChecked = true;
            } else {
                anySendFlagChecked = pushSendFlagChecked;
            }
            if ((57 & dirtyFlags) != 0) {
                if (anySendFlagChecked) {
                    dirtyFlags |= 128;
                    dirtyFlags |= 512;
                } else {
                    dirtyFlags |= 64;
                    dirtyFlags |= 256;
                }
            }
            frequencyLayoutVisibility = anySendFlagChecked ? 0 : 4;
            if (anySendFlagChecked) {
                helpTextVisibility = 4;
            }
        } else {
            frequencyLayoutVisibility = 0;
        }
        // 56 = 48 + 8, so the email switch state is written on a new model, a full invalidation or
        // an email change.
        if ((dirtyFlags & 56) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.emailSwitch, emailSendFlagChecked);
        }
        if ((dirtyFlags & 48) != 0) {
            // setOnCheckedChangeListener replaces any earlier listener, so only the text watcher
            // needs explicit removal below.
            this.emailSwitch.setOnCheckedChangeListener(emailFlagChangeBoolValueCallbackAttr);
            this.pushSwitch.setOnCheckedChangeListener(pushFlagChangeBoolValueCallbackAttr);
            this.frequencyGroup.setOnCheckedChangeListener(frequencyChangeJavaLangObjectNullRadioGroupOnCheckedChangeListener);
            if (this.searchNameWatcherAttached != null) {
                this.searchNameInput.removeTextChangedListener(this.searchNameWatcherAttached);
            }
            this.searchNameWatcherAttached = searchNameWatcherBeforeTextChangedAfterTextChangedOnTextChangedCharSequenceIntIntIntJavaLangStringBeforeCount;
            if (this.searchNameWatcherAttached != null) {
                this.searchNameInput.addTextChangedListener(this.searchNameWatcherAttached);
            }
        }
        // This write needs bit 1, 16 or 32. The push value re-read under bit 1024 therefore feeds
        // only the visibility when email alone changed.
        if ((dirtyFlags & 49) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.pushSwitch, pushSendFlagChecked);
        }
        if ((dirtyFlags & 57) != 0) {
            this.frequencyLayout.setVisibility(frequencyLayoutVisibility);
            this.helpText.setVisibility(helpTextVisibility);
        }
        // 52 = 48 + 4, so the checked radio button follows frequency changes.
        if ((dirtyFlags & 52) != 0) {
            RadioGroupBindingAdapter.setCheckedButton(this.frequencyGroup, FrequencyResID0);
        }
        // 50 = 48 + 2, so the name text is rewritten on a searchName change. When the text
        // differs, this can also fire the attached watcher.
        if ((dirtyFlags & 50) != 0) {
            TextViewBindingAdapter.setText(this.searchNameInput, modelSearchNameNameGet);
        }
    }
}
