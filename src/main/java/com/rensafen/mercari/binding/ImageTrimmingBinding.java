/*
 * Binds an image trimming screen that declares no variables: it finds the root and five id views
 * and hands them to the base class. Its rebind pass only clears the single dirty bit that
 * invalidateAll sets, and setVariable and onFieldChange return false for any input.
 */
package com.rensafen.mercari.binding;

import uk.mercariapp.mercari.R;

public class ImageTrimmingBinding extends ImageTrimmingBindingBase {

    private static final android.util.SparseIntArray viewsWithIds = new android.util.SparseIntArray();

    static {
        // The root takes slot 0, so the ids take slots 1–5 and mapBindings is asked for 6.
        viewsWithIds.put(R.id.toolbar_actionbar, 1);
        viewsWithIds.put(R.id.triming_layout, 2);
        viewsWithIds.put(R.id.frame, 3);
        viewsWithIds.put(R.id.button_cancel, 4);
        viewsWithIds.put(R.id.button_done, 5);
    }

    // for dirtyFlag
    private              long                                  dirtyFlags   = -1;

    private static final android.databinding.ViewDataBinding.IncludedLayouts        includes     = null;

    // rootView
    private final        android.widget.LinearLayout           rootLayout;

    public ImageTrimmingBinding(android.databinding.DataBindingComponent component, android.view.View view) {
        this(component, view, mapBindings(component, view, 6, includes, viewsWithIds));
    }

    /**
     * Slot 4 becomes cancelButton, 5 doneButton, 3 frameLayout, 1 toolbar and 2 trimmingLayout;
     * the 0 means no observable fields are tracked.
     */
    private ImageTrimmingBinding(android.databinding.DataBindingComponent component, android.view.View view, Object[] bindings) {
        super(component, view, 0, (android.widget.Button) bindings[4],(android.widget.Button) bindings[5],(android.widget.FrameLayout) bindings[3],(android.view.View) bindings[1],(android.widget.FrameLayout) bindings[2]);
        this.rootLayout =  (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(view);
        // invalidate all
        invalidateAll();
    }

    // すべてのdirtyフラグを立て、requestRebind()でViewの再バインドを要求する。
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    /**
     * Returns true only between invalidateAll and the next executeBindings, since no other method
     * sets a bit.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }


    /**
     * No variable id matches, so every call returns false.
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
