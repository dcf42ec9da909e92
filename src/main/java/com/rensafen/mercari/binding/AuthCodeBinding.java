/*
 * Binds a four-box verification code screen to an observable list of Objects: item 0 feeds
 * codeInput1, item 1 codeInput2, and so on up to item 3 in codeInput4. setList and changes inside
 * the list mark bit 0x1, and invalidateAll marks bit 0x2. executeBindings consumes those bits,
 * copies list items into the inputs and, on a full invalidation, attaches listeners that write
 * typed text back into the same list slots. Every read and write of the dirty bits happens inside
 * synchronized(this), so setters called from other threads and the rebind pass see one consistent
 * value.
 */
package com.rensafen.mercari.binding;

import java.util.List;

import uk.mercariapp.mercari.R;

public class AuthCodeBinding extends AuthCodeBindingBase  {

    // Included layouts
    private static final android.databinding.ViewDataBinding.IncludedLayouts        includes     = null;
    // views with ids
    private static final android.util.SparseIntArray           viewsWithIds = new android.util.SparseIntArray();

    static {
        // These numbers are slots in the array mapBindings returns and must match the casts in the
        // private constructor; slot 0 is the root and slots 1–4 are the code inputs, so the
        // id-only views start at 5.
        viewsWithIds.put(R.id.toolbar_actionbar,      5);
        viewsWithIds.put(R.id.header,      6);
        viewsWithIds.put(R.id.body_text,      7);
        viewsWithIds.put(R.id.auth_complete_button,      8);
        viewsWithIds.put(R.id.sms_not_arrive,      9);
        viewsWithIds.put(R.id.phone_connection_auth_button,      10);
        viewsWithIds.put(R.id.sms_resend_button,      11);
        viewsWithIds.put(R.id.sms_guide,      12);
    }

    // for dirtyFlag
    private              long                                  dirtyFlags   = -1;
    // rootView
    private final        android.widget.LinearLayout           rootLayout;

    /**
     * The casts pair each slot with a base-class field, for example slot 8 becomes completeButton
     * and slot 5 the toolbar view. The 1 tells the base class to track one observable field, the
     * list under field id 0.
     */
    private AuthCodeBinding(android.databinding.DataBindingComponent component, android.view.View view, Object[] bindings) {
        super(component, view, 1,
                (android.widget.Button) bindings[8],
                (com.rensafen.mercari.ui.EditTextWithCustomInput) bindings[1],
                (com.rensafen.mercari.ui.EditTextWithCustomInput) bindings[2],
                (com.rensafen.mercari.ui.EditTextWithCustomInput) bindings[3],
                (com.rensafen.mercari.ui.EditTextWithCustomInput) bindings[4],
                (android.widget.TextView) bindings[7],
                (android.widget.TextView) bindings[6],
                (android.widget.TextView) bindings[10],
                (android.widget.TextView) bindings[12],
                (android.widget.TextView) bindings[9],
                (android.widget.TextView) bindings[11],
                (android.view.View) bindings[5]
        );
        // Only the four inputs, which executeBindings writes to, and the root have their tags
        // cleared; the id-only views keep theirs.
        this.codeInput1.setTag(null);
        this.codeInput2.setTag(null);
        this.codeInput3.setTag(null);
        this.codeInput4.setTag(null);
        // このlayoutの一番親のview。mapBindings()が返した配列の0番目が入っている。
        this.rootLayout =  (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Attaches this binding to the root view. The invalidateAll that follows schedules the
        // first pass, and because that call sets bit 0x2, the first pass also installs the text
        // listeners.
        setRootTag(view);
        // invalidate all
        invalidateAll();
    }


    /**
     * 13 is the slot count: the root at 0, the inputs at 1–4 and the id-only views at 5–12.
     */
    public AuthCodeBinding(android.databinding.DataBindingComponent component, android.view.View view) {
        this(component, view, mapBindings(component, view, 13, includes, viewsWithIds));
    }

    // すべてのdirtyフラグを立て、requestRebind()でViewの再バインドを要求する。
    @Override
    public void invalidateAll() {
        // This is an assignment rather than an OR, so a pending 0x1 is replaced by 0x2; nothing is
        // lost because executeBindings tests the list update with mask 0x3, which includes 0x2.
        synchronized (this)
        {
            dirtyFlags = 2;
        }
        requestRebind();
    }

    /**
     * Returns true from construction until the first executeBindings, and again whenever a setter
     * or a list change marks a bit.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    /**
     * Registers the list as observable field 0, which replaces any earlier list's registration so
     * its mutations reach onFieldChange. It then stores the list, marks bit 0x1, announces
     * property id 8 and schedules a rebind. setVariable routes id 8 here.
     */
    @Override
    public void setList(android.databinding.ObservableList<Object> list) {
        // AuthCodeBindingBaseが持つlist.
        updateRegistration(0, list);
        this.list = list;
        synchronized (this) {
            dirtyFlags |= 0x1L;

        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }


    /**
     * Accepts only id 8 and casts the value to ObservableList, so a value of another type throws
     * ClassCastException; every other id returns false.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 8:
                setList((android.databinding.ObservableList<Object>) variable);
                return true;
        }
        return false;
    }

    /**
     * The library calls this for a registered observable; field id 0 is the list, and any other id
     * is ignored.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object observable, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeList((android.databinding.ObservableList<java.lang.Object>) observable, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0, the whole-object change notice, marks bit 0x1 and returns true, which makes
     * the library schedule a rebind; any other fieldId changes nothing and returns false.
     */
    private boolean onChangeList(android.databinding.ObservableList<java.lang.Object> list, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    // この辺りでViewの更新をしている。
    @Override
    protected void executeBindings() {
        // Snapshots and clears the bits under the lock, so a change that arrives during this pass
        // sets a fresh bit and causes another pass instead of being wiped.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // フィールド自身を取得してくる
        android.databinding.ObservableList<Object> list = this.list;
        // All four items stay null when the list is null, and the inputs then receive null text in
        // the block below instead of being skipped.
        java.lang.Object listIndex0 = null;
        java.lang.Object listIndex2 = null;
        java.lang.Object listIndex1 = null;
        java.lang.Object listIndex3 = null;

        // dirtyFlagsに立っているビットに対応する値だけを読み出し、Viewを更新する。
        if ((dirtyFlags & 0x3L) != 0 && list != null) {
            // read list.get(0)
            listIndex0 = getFromList((List) list, 0);
            // read list.get(2)
            listIndex2 = getFromList((List) list, 2);
            // read list.get(1)
            listIndex1 = getFromList((List) list, 1);
            // read list.get(3)
            listIndex3 = getFromList((List) list, 3);
        }
        // Runs for a list change or a full invalidation, for example 0x1 after setList or 0x2
        // after invalidateAll. Each item is cast to CharSequence, so a list item of any other type
        // throws ClassCastException here.
        if ((dirtyFlags & 0x3L) != 0) {
            // read TextViewBindingAdapter.setText(codeInput1, listIndex0)
            android.databinding.adapters.TextViewBindingAdapter.setText(this.codeInput1, (CharSequence) listIndex0);
            // read TextViewBindingAdapter.setText(codeInput2, listIndex1)
            android.databinding.adapters.TextViewBindingAdapter.setText(this.codeInput2, (CharSequence) listIndex1);
            // read TextViewBindingAdapter.setText(codeInput3, listIndex2)
            android.databinding.adapters.TextViewBindingAdapter.setText(this.codeInput3, (CharSequence) listIndex2);
            // read TextViewBindingAdapter.setText(codeInput4, listIndex3)
            android.databinding.adapters.TextViewBindingAdapter.setText(this.codeInput4, (CharSequence) listIndex3);
        }
        // Only a full invalidation (bit 0x2) attaches the watchers, so setList on its own keeps
        // the ones already installed. Each watcher is passed as the inverse-binding listener, with
        // no before, on or after text callbacks.
        if ((dirtyFlags & 0x2L) != 0) {
            // 入力値をlistへ書き戻すリスナーを各入力欄に設定する
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.codeInput1, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, codeInput1Watcher);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.codeInput2, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, codeInput2Watcher);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.codeInput3, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, codeInput3Watcher);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.codeInput4, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, codeInput4Watcher);
        }
    }

    /**
     * Runs when codeInput4's text changes and stores that text at list index 3. It reads the list
     * field when it runs, so it always targets whichever list setList stored last. The other three
     * watchers do the same for their own inputs.
     */
    private android.databinding.InverseBindingListener codeInput4Watcher = new android.databinding.InverseBindingListener(){
        @Override
        public void onChange(){
            String text = android.databinding.adapters.TextViewBindingAdapter.getTextString(codeInput4);
            AuthCodeBinding.setTo(list, 3, text);
        }
    };
    /**
     * Input 1 maps to index 0, matching the read in executeBindings.
     */
    private android.databinding.InverseBindingListener codeInput1Watcher = new android.databinding.InverseBindingListener(){
        @Override
        public void onChange() {
            java.lang.String text = android.databinding.adapters.TextViewBindingAdapter.getTextString(codeInput1);
            AuthCodeBinding.setTo(list, 0, text);
        }
    };
    private android.databinding.InverseBindingListener codeInput3Watcher = new android.databinding.InverseBindingListener(){
        @Override
        public void onChange(){
            String text = android.databinding.adapters.TextViewBindingAdapter.getTextString(codeInput3);
            AuthCodeBinding.setTo(list, 2, text);
        }
    };
    private android.databinding.InverseBindingListener codeInput2Watcher = new android.databinding.InverseBindingListener(){
        @Override
        public void onChange() {
            java.lang.String text = android.databinding.adapters.TextViewBindingAdapter.getTextString(codeInput2);
            AuthCodeBinding.setTo(list, 1, text);
        }
    };
}
