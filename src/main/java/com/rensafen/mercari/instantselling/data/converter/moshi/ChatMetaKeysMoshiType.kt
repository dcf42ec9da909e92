/*
 * Moshi qualifier, kept at runtime, selecting the string-encoded meta keys map adapter.
 */
package com.rensafen.mercari.instantselling.data.converter.moshi

import com.squareup.moshi.JsonQualifier
import kotlin.annotation.AnnotationRetention.RUNTIME

@JsonQualifier
@Retention(RUNTIME)
annotation class ChatMetaKeysMoshiType
