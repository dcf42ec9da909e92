/*
 * Binds a bank account form layout that declares no variables and no observable fields. The
 * constructor pulls the root and seven id views out of the inflated tree and hands them to the
 * base class. The rebind cycle only sets and clears a single dirty bit, and setVariable and
 * onFieldChange reject every call, so nothing here writes to the views.
 */
package com.rensafen.mercari.binding;

import uk.mercariapp.mercari.R;

public class BankAccountBinding extends BankAccountBindingBase {

    private static final android.util.SparseIntArray viewsWithIds = new android.util.SparseIntArray();

    static {
        // Slots 1–7 must match the casts in the private constructor; slot 0 is the root, which
        // makes 8 slots in total.
        viewsWithIds.put(R.id.toolbar_actionbar, 1);
        viewsWithIds.put(R.id.account_name, 2);
        viewsWithIds.put(R.id.sort_code1, 3);
        viewsWithIds.put(R.id.sort_code2, 4);
        viewsWithIds.put(R.id.sort_code3, 5);
        viewsWithIds.put(R.id.account_number, 6);
        viewsWithIds.put(R.id.next_button, 7);
    }

    // for dirtyFlag
    private              long                                  dirtyFlags   = -1;

    private static final android.databinding.ViewDataBinding.IncludedLayouts        includes     = null;

    // rootView
    private final        android.widget.LinearLayout           rootLayout;

    public BankAccountBinding(android.databinding.DataBindingComponent component, android.view.View view) {
        this(component, view, mapBindings(component, view, 8, includes, viewsWithIds));
    }

    /**
     * Slot 2 becomes accountNameInput, 6 accountNumberInput, 7 nextButton, 3–5 the three sort code
     * inputs and 1 the toolbar; the 0 means no observable fields are tracked.
     */
    private BankAccountBinding(android.databinding.DataBindingComponent component, android.view.View view, Object[] bindings) {
        super(component, view, 0, (android.widget.EditText) bindings[2],(android.widget.EditText) bindings[6],(android.widget.Button) bindings[7],(android.widget.EditText) bindings[3],(android.widget.EditText) bindings[4],(android.widget.EditText) bindings[5],(android.view.View) bindings[1]);
        this.rootLayout =  (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(view);
        // invalidate all
        invalidateAll();
    }

    // すべてのdirtyフラグを立て、requestRebind()でViewの再バインドを要求する。
    @Override
    public void invalidateAll() {
        // Bit 0x1 is the only flag; it keeps hasPendingBindings true until the next
        // executeBindings.
        synchronized (this) {
            dirtyFlags = 1;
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
     * Returns false for every variable id because the layout binds none.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    // バインドする変数がないため、dirtyフラグをクリアするだけ。
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
