/*
 * Pairs a Message with an Int position; both fields stay reassignable.
 */
package com.rensafen.mercari.feature.homescreen.events

import com.rensafen.mercari.feature.homescreen.model.Message

class DiscoveryMomentClickEvent(var message: Message, var position: Int)
