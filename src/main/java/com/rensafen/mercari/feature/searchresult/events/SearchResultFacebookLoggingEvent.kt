package com.rensafen.mercari.feature.searchresult.events

/**
 * Event for Facebook Logging.
 */
class SearchResultFacebookLoggingEvent
