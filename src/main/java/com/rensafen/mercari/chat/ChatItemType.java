/*
 * Lists the kinds of chat rows, pairing each with a flag for whether it counts as the current
 * user's and an integer code; the codes run from 1 to 19, one per constant, with no repeats.
 */
package com.rensafen.mercari.chat;

public enum ChatItemType {
	ME_WITH_ARROW(true,1),
	ME(true,2),
	ME_DATE(true,3),
	OTHER_WITH_ARROW(false,4),
	OTHER(false,5),
	OTHER_OFFER_WITH_ACTIONS(false,6),
	OTHER_OFFER_WITHOUT_ACTIONS(false,7),
	OTHER_OFFER_STRIKETHROUGH(false,8),
	ME_OFFER_WITH_ACTIONS(true,9),
	ME_OFFER_WITHOUT_ACTIONS(true,10),
	ME_OFFER_STRIKETHROUGH(true,11),
	OTHER_OFFER_ACCEPTED(true,12),
	ME_OFFER_ACCEPTED(false,13),
	OTHER_DATE(false,14),
	OTHER_OFFER_EXPIRED(false,15),
	ME_OFFER_EXPIRED(true,16),
	OTHER_OFFER_DECLINED(false,17),
	ME_OFFER_DECLINED(true,18),
	OTHER_SELLER_INFO(false,19);

	private boolean isFromMe;

	private int code;

	private ChatItemType(boolean isFromMe, int code) {
		this.isFromMe = isFromMe;
		this.code = code;
	}

	public boolean isFromMe() {
		return isFromMe;
	}

	public int getCode() {
		return code;
	}
}
