/*
 * Connects autofill-aware text fields to one callback, but only when the platform autofill service
 * exists and is enabled. At construction it stores the system AutofillManager, builds an autofill
 * callback filtered to the fields' view ids, and routes each field's own callback to
 * autoFillInputSelected. As a lifecycle observer it registers that callback on resume and
 * unregisters it on pause, so it must be added to a lifecycle.
 */
package com.rensafen.mercari.helper

import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.os.Build
import android.view.View
import android.view.autofill.AutofillManager
import com.rensafen.mercari.ui.EditTextWithAutoFillCallback

class AutoFillHelper @SuppressLint("NewApi") constructor(context: Context, private val callback: AutoFillHelperCallback, private vararg val fields: EditTextWithAutoFillCallback) : LifecycleObserver {
    /**
     * Lazy, so the availability check runs once, on its first read in init.
     */
    private val hasAccess by lazy { isAutofillAvailable(context) }
    private var autofillManager: AutofillManager? = null
    private var autoFillCallback: AutofillManager.AutofillCallback? = null

    /**
     * Returns null when autofill is unavailable, which makes onResume and onPause no-ops.
     */
    private fun getAutofillManager() = if (hasAccess) autofillManager else null
    private fun getAutoFillCallback() = if (hasAccess) autoFillCallback else null

    companion object {
        /**
         * Determine autofill availability
         */
        fun isAutofillAvailable(context: Context): Boolean {
            // AutofillManager exists only from API 26, so older versions report unavailable before
            // any service lookup.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false
            val afm = context.getSystemService(AutofillManager::class.java)
            return afm != null && afm.isEnabled
        }
    }

    init {
        if (hasAccess) {
            autofillManager = context.getSystemService(AutofillManager::class.java)
            autoFillCallback = object : AutofillManager.AutofillCallback() {
                override fun onAutofillEvent(view: View, event: Int) {
                    super.onAutofillEvent(view, event)
                    // Only react to events on one of the tracked fields
                    if (fields.find { it.id == view.id } != null) {
                        // Only EVENT_INPUT_SHOWN is forwarded; other autofill events are ignored.
                        when (event) {
                            AutofillManager.AutofillCallback.EVENT_INPUT_SHOWN -> callback.autoFillInputShown(view)
                        }
                    }
                }
            }
            // Forward each field's own autofill callback to the helper callback
            fields.forEach { field ->
                field.setCallback { _ ->
                    callback.autoFillInputSelected(field)
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    @SuppressLint("NewApi")
    fun onResume() {
        getAutofillManager()?.registerCallback(getAutoFillCallback())
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    @SuppressLint("NewApi")
    fun onPause() {
        getAutofillManager()?.unregisterCallback(getAutoFillCallback())
    }

    /**
     * autoFillInputSelected comes from a field's own callback, while autoFillInputShown comes from
     * the AutofillManager event.
     */
    interface AutoFillHelperCallback {
        fun autoFillInputSelected(view: View)
        fun autoFillInputShown(view: View)
    }
}
