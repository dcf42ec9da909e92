/*
 * Moshi qualifier, kept at runtime, for numbers held as decimal strings.
 */
package com.rensafen.mercari.instantselling.data.converter.moshi

import com.squareup.moshi.JsonQualifier
import kotlin.annotation.AnnotationRetention.RUNTIME

@JsonQualifier
@Retention(RUNTIME)
annotation class ServerDouble
