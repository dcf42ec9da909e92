/*
 * Binds a saved-search notification settings screen to a SearchNotificationModel and a click
 * listener. The model's four observable fields (push flag, search name, frequency, email flag) are
 * registered in slots 0–3 and mark bits 0x1, 0x2, 0x4 and 0x8 when they change. setClickListener
 * marks 0x10, setNotification 0x20 and invalidateAll 0x40. executeBindings snapshots those bits
 * and updates only the views whose inputs changed: two switches, the frequency group and its area,
 * the status text, the search input with its watcher, and the submit button.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;

import uk.mercariapp.mercari.R;

public class SearchNotificationBinding extends AbstractSearchNotificationBinding  {

    // views with ids
    private static final android.util.SparseIntArray           viewsWithIds = new android.util.SparseIntArray();
    // Included layouts
    private static final android.databinding.ViewDataBinding.IncludedLayouts        includes     = null;

    // for dirtyFlag
    private              long                                  dirtyFlags   = -1;
    // rootView
    private final        android.widget.LinearLayout           rootLayout;
    // text watcher currently added to inputEdit
    private              android.text.TextWatcher              boundSearchNameWatcher;

    static {
        // The id-only views start at 8 because slot 0 holds the root and slots 1–7 hold the views
        // executeBindings updates; that makes 14 slots.
        viewsWithIds.put(R.id.toolbar_actionbar,      8);
        viewsWithIds.put(R.id.email_turn_switch_layout,      9);
        viewsWithIds.put(R.id.push_turn_switch_layout,      10);
        viewsWithIds.put(R.id.search_frequency_high,      11);
        viewsWithIds.put(R.id.search_frequency_medium,      12);
        viewsWithIds.put(R.id.search_frequency_low,      13);
    }

    public SearchNotificationBinding(android.databinding.DataBindingComponent component, android.view.View view) {
        this(component, view, mapBindings(component, view, 14, includes, viewsWithIds));
    }

    /**
     * The 4 matches the four observable fields handled in onFieldChange cases 0–3; each view slot
     * follows the parameter order of the base constructor.
     */
    private SearchNotificationBinding(android.databinding.DataBindingComponent component, android.view.View view, Object[] bindings) {
        super(component, view, 4, (android.support.v7.widget.SwitchCompat) bindings[2]
                ,(android.widget.LinearLayout) bindings[9]
                ,(android.support.v7.widget.SwitchCompat) bindings[3]
                ,(android.widget.LinearLayout) bindings[10]
                ,(android.widget.RadioGroup) bindings[5]
                ,(android.widget.LinearLayout) bindings[4]
                ,(android.widget.RadioButton) bindings[11]
                ,(android.widget.RadioButton) bindings[13]
                ,(android.widget.RadioButton) bindings[12]
                ,(android.widget.EditText) bindings[1]
                ,(android.widget.Button) bindings[7]
                ,(android.widget.TextView) bindings[6]
                ,(android.view.View) bindings[8]
        );
        // Clears the tag of each view that executeBindings later updates, plus the root; the
        // id-only views keep theirs.
        this.enableSwitch.setTag(null);
        // このlayoutの一番親のview。mapBindings()が返した配列の0番目が入っている。
        this.rootLayout =  (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.emailSwitch.setTag(null);
        this.frequencyGroup.setTag(null);
        this.frequencyArea.setTag(null);
        this.inputEdit.setTag(null);
        this.submitButton.setTag(null);
        this.statusText.setTag(null);
        setRootTag(view);
        // invalidate all
        invalidateAll();
    }

    // すべてのdirtyフラグを立て、requestRebind()でViewの再バインドを要求する。
    @Override
    public void invalidateAll() {
        synchronized (this)
        {
            // Sets only bit 0x40, which every mask in executeBindings includes, so one pass
            // re-reads the model, its listeners and both flags. Being an assignment, it also drops
            // other pending bits, which that pass covers anyway.
            dirtyFlags = 64;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    /**
     * Marks bit 0x10, which only the 0x50 check includes, so only the submit button's listener is
     * set again; property id 37 is the same id setVariable routes here.
     */
    @Override
    public void setClickListener(android.view.View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized (this) {
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged( 37);
        super.requestRebind();
    }

    /**
     * Marks bit 0x20, which every mask includes except the submit button's 0x50. Replacing the
     * model therefore re-reads and re-registers all four observable fields and rebinds their views
     * and listeners.
     */
    @Override
    public void setNotification(com.rensafen.mercari.models.SearchNotificationModel notification) {
        this.notification = notification;
        synchronized (this) {
            dirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }


    /**
     * Routes id 37 to setClickListener and id 14 to setNotification after casting the value; any
     * other id returns false.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 37:
                setClickListener((android.view.View.OnClickListener) variable);
                return true;
            case 14:
                setNotification((com.rensafen.mercari.models.SearchNotificationModel) variable);
                return true;
        }
        return false;
    }

    /**
     * Each slot id matches the field registered under it in executeBindings: 0 push flag, 1 search
     * name, 2 frequency, 3 email flag.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangePushSendFlag((android.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeSearchName((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeFrequency((android.databinding.ObservableField<com.rensafen.mercari.models.Frequency>) object, fieldId);
            case 3 :
                return onChangeEmailSendFlag((android.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Like the three handlers below, marks its field's bit only for fieldId 0, the whole-value
     * change an ObservableField reports, and returns true so the library schedules a rebind.
     */
    private boolean onChangePushSendFlag(android.databinding.ObservableField<java.lang.Boolean> pushSendFlag, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSearchName(android.databinding.ObservableField<java.lang.String> searchName, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFrequency(android.databinding.ObservableField<com.rensafen.mercari.models.Frequency> frequency, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeEmailSendFlag(android.databinding.ObservableField<java.lang.Boolean> emailSendFlag, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    // この辺りでViewの更新をしている。
    @Override
    protected void executeBindings() {
        // Snapshots and clears the bits under the lock, so changes made during the pass stay
        // pending for the next one.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        android.view.View.OnClickListener clickListener = this.clickListener;
        com.rensafen.mercari.models.SearchNotificationModel notification = this.notification;

        // These defaults apply when the model or a field is null: flags unbox to false, listeners
        // and text stay null, and frequencyResId stays 0.
        android.databinding.ObservableField<java.lang.Boolean> pushSendFlag = null;
        java.lang.Boolean pushSendFlagGet = null;
        boolean pushSendFlagBoolean = false;
        android.widget.CompoundButton.OnCheckedChangeListener emailFlagChange = null;
        android.widget.RadioGroup.OnCheckedChangeListener frequencyChange = null;
        android.widget.CompoundButton.OnCheckedChangeListener pushFlagChange = null;
        android.text.TextWatcher searchNameWatcher = null;
        android.databinding.ObservableField<java.lang.String> searchName = null;
        java.lang.String searchNameGet = null;
        android.databinding.ObservableField<com.rensafen.mercari.models.Frequency> frequency = null;
        com.rensafen.mercari.models.Frequency frequencyGet = null;
        int frequencyResId = 0;
        android.databinding.ObservableField<java.lang.Boolean> emailSendFlag = null;
        java.lang.Boolean emailSendFlagGet = null;
        boolean emailSendFlagBoolean = false;
        int frequencyAreaVisibility = 0;
        int statusTextVisibility = 0;

        // dirtyFlagsに立っているビットに対応する値だけを読み出し、Viewを更新する。
        if ((dirtyFlags & 0x6fL) != 0) {


            // The push flag feeds the emailSwitch state and the visibility choice, so it is read
            // when its own field, the model or everything changed.
            if ((dirtyFlags & 0x61L) != 0) {

                if (notification != null) {
                    // read notification.pushSendFlag
                    pushSendFlag = notification.pushSendFlag;
                }
                // Re-registers slot 0 even when the value is null; passing null drops the previous
                // registration, so a replaced model's field no longer triggers rebinds.
                updateRegistration(0, pushSendFlag);


                if (pushSendFlag != null) {
                    // read notification.pushSendFlag.get()
                    pushSendFlagGet = pushSendFlag.get();
                }


                // read safeUnbox(notification.pushSendFlag.get())
                pushSendFlagBoolean = ViewDataBinding.safeUnbox(pushSendFlagGet);
            }

            // The four listeners come only from the model, so they are read again only when the
            // model is replaced or everything is invalidated.
            if ((dirtyFlags & 0x60L) != 0) {

                if (notification != null) {
                    // read notification.emailFlagChange
                    emailFlagChange = notification.emailFlagChange;
                    // read notification.frequencyChange
                    frequencyChange = notification.frequencyChange;
                    // read notification.pushFlagChange
                    pushFlagChange = notification.pushFlagChange;
                    // read notification.searchNameWatcher
                    searchNameWatcher = notification.searchNameWatcher;
                }
            }
            if ((dirtyFlags & 0x62L) != 0) {

                if (notification != null) {
                    // read notification.searchName
                    searchName = notification.searchName;
                }
                // Same registration rule as slot 0: null removes the old search name field's
                // registration.
                updateRegistration(1, searchName);


                if (searchName != null) {
                    // read notification.searchName.get()
                    searchNameGet = searchName.get();
                }
            }
            // A null field and a null value both leave frequencyResId at 0.
            if ((dirtyFlags & 0x64L) != 0) {

                if (notification != null) {
                    // read notification.frequency
                    frequency = notification.frequency;
                }
                updateRegistration(2, frequency);


                if (frequency != null) {
                    // read notification.frequency.get()
                    frequencyGet = frequency.get();
                }


                if (frequencyGet != null) {
                    // read notification.frequency.get().resId
                    frequencyResId = frequencyGet.resId;
                }
            }
            // The email flag feeds the enableSwitch state and the visibility choice, so mask 0x69
            // includes either flag's bit along with the model and full-invalidation bits.
            if ((dirtyFlags & 0x69L) != 0) {

                if (notification != null) {
                    // read notification.emailSendFlag
                    emailSendFlag = notification.emailSendFlag;
                }
                updateRegistration(3, emailSendFlag);


                if (emailSendFlag != null) {
                    // read notification.emailSendFlag.get()
                    emailSendFlagGet = emailSendFlag.get();
                }


                // read safeUnbox(notification.emailSendFlag.get())
                emailSendFlagBoolean = ViewDataBinding.safeUnbox(emailSendFlagGet);
                // Records in local-only bits whether the push flag is still needed: 0x1000 when
                // email is on and 0x800 when it is off. These bits lie above the stored range and
                // never reach the field.
                if((dirtyFlags & 0x69L) != 0) {
                    if(emailSendFlagBoolean) {
                            dirtyFlags |= 0x1000L;
                    } else {
                            dirtyFlags |= 0x800L;
                    }
                }
            }
        }
        // メール通知がOFFのときはプッシュ通知のフラグを読み直す
        if ((dirtyFlags & 0x800L) != 0) {


            // Example: only the email field changed (bit 0x8), so the 0x61 block was skipped and
            // pushSendFlagBoolean is still false. With email off, this block reads the push flag
            // so that the visibility below uses its real value. With email on, the push flag is
            // not needed because the result is true either way.
            if (notification != null) {
                // read notification.pushSendFlag
                pushSendFlag = notification.pushSendFlag;
            }
            updateRegistration(0, pushSendFlag);


            if (pushSendFlag != null) {
                // read notification.pushSendFlag.get()
                pushSendFlagGet = pushSendFlag.get();
            }


            // read safeUnbox(notification.pushSendFlag.get())
            pushSendFlagBoolean = ViewDataBinding.safeUnbox(pushSendFlagGet);
        }
        // Example: email false and push true give notificationEnabled true, so the frequency area
        // is shown and the status text hidden; both flags false give the reverse.
        if((dirtyFlags & 0x69L) != 0) {


            // read safeUnbox(notification.emailSendFlag.get()) ? true : safeUnbox(notification.pushSendFlag.get())
            boolean notificationEnabled = emailSendFlagBoolean ? true : pushSendFlagBoolean;
            if((dirtyFlags & 0x69L) != 0) {
                if(notificationEnabled) {
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x400L;
                } else {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x200L;
                }
            }
            // 通知が有効なら頻度の選択欄を表示し、ステータス文言を隠す（4 = INVISIBLE）
            frequencyAreaVisibility = notificationEnabled ? 0 : 4;
            statusTextVisibility = notificationEnabled ? 4 : 0;
        }


        // enableSwitch shows emailSendFlag; mask 0x68 leaves out the push bit, so a change to the
        // push flag alone leaves this switch untouched.
        if ((dirtyFlags & 0x68L) != 0) {
            // read CompoundButtonBindingAdapter.setChecked(enableSwitch, emailSendFlagBoolean)
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.enableSwitch, emailSendFlagBoolean);
        }
        // The listeners are set again only for a new model or a full invalidation; a null listener
        // replaces and so detaches the one set before.
        if ((dirtyFlags & 0x60L) != 0) {
            this.enableSwitch.setOnCheckedChangeListener(emailFlagChange);
            this.emailSwitch.setOnCheckedChangeListener(pushFlagChange);
            this.frequencyGroup.setOnCheckedChangeListener(frequencyChange);
            // Removes the watcher added in the previous pass before storing and adding the new
            // one, so repeated rebinds do not stack watchers on inputEdit. boundSearchNameWatcher
            // is the only record of which watcher is attached.
            this.inputEdit.removeTextChangedListener(this.boundSearchNameWatcher);
            this.boundSearchNameWatcher = searchNameWatcher;
            if (searchNameWatcher != null) {
                this.inputEdit.addTextChangedListener(searchNameWatcher);
            }
        }
        // emailSwitch shows pushSendFlag and is rebound when the push flag or the model changes.
        if ((dirtyFlags & 0x61L) != 0) {
            // read CompoundButtonBindingAdapter.setChecked(emailSwitch, pushSendFlagBoolean)
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.emailSwitch, pushSendFlagBoolean);
        }
        // frequencyResId is the id of the radio button to check, taken from the Frequency value's
        // resId.
        if ((dirtyFlags & 0x64L) != 0) {
            // read RadioGroupBindingAdapter.setCheckedButton(frequencyGroup, frequencyResId)
            android.databinding.adapters.RadioGroupBindingAdapter.setCheckedButton(this.frequencyGroup, frequencyResId);
        }
        if ((dirtyFlags & 0x69L) != 0) {
            this.frequencyArea.setVisibility(frequencyAreaVisibility);
            this.statusText.setVisibility(statusTextVisibility);
        }
        // The search text is rewritten when its field changes, when the model is replaced or on a
        // full invalidation.
        if ((dirtyFlags & 0x62L) != 0) {
            // read TextViewBindingAdapter.setText(inputEdit, searchNameGet)
            android.databinding.adapters.TextViewBindingAdapter.setText(this.inputEdit, searchNameGet);
        }
        // Mask 0x50 means the click listener changed or everything was invalidated; a model change
        // alone leaves the submit button's listener in place.
        if ((dirtyFlags & 0x50L) != 0) {

            // read submitButton.setOnClickListener(clickListener)
            this.submitButton.setOnClickListener(clickListener);
        }
    }
}
