package com.rensafen.mercari.feature.homescreen.events

import android.view.View

/** Posted when the feed's size filter header is tapped; carries the tapped view. */
class HeaderFilterClickEvent(val view: View)
