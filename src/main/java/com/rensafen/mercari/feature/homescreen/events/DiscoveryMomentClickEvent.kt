package com.rensafen.mercari.feature.homescreen.events

import com.rensafen.mercari.feature.homescreen.models.DiscoveryMoment

/**
 * Carries the clicked moment and its list position; both reassignable.
 */
class DiscoveryMomentClickEvent(var message: DiscoveryMoment, var position: Int)
