/*
 * Empty marker event, posted sticky when the thank-you screen's done button is tapped.
 */
package com.rensafen.mercari.feature.privacy.consent;

public class ThankYouEvent {
}
