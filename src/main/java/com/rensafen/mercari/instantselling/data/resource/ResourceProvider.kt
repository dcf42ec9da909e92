package com.rensafen.mercari.instantselling.data.resource

/** What the instant-selling controllers are handed from the app's context (strings, logging). */
interface ResourceProvider
