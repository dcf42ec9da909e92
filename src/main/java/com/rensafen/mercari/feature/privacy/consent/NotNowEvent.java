/*
 * Empty marker event, posted sticky when the not-now button is tapped.
 */
package com.rensafen.mercari.feature.privacy.consent;

public class NotNowEvent {

}
