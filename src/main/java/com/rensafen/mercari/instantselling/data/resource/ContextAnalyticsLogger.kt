package com.rensafen.mercari.instantselling.data.resource

import android.content.Context

/** The ResourceProvider backed by the application's context. */
class ContextAnalyticsLogger(val context: Context) : ResourceProvider
