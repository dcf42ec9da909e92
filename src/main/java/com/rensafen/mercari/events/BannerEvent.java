/*
 * Carries one Seller, held in the public banner field, as an event payload.
 */
package com.rensafen.mercari.events;

import com.rensafen.mercari.models.banner.Seller;

public class BannerEvent {

	public Seller banner;

	public BannerEvent(Seller banner) {
		this.banner = banner;
	}
}
