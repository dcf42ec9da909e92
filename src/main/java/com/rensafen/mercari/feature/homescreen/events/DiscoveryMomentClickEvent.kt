package com.rensafen.mercari.feature.homescreen.events

import com.rensafen.mercari.feature.homescreen.model.Message2

/**
 * Carries the clicked moment and its list position; both reassignable.
 */
class DiscoveryMomentClickEvent(var message: Message2, var position: Int)
