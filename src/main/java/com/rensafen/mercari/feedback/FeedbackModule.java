/*
 * Deprecated module method that wraps a FeedbackApi in a new FeedbackSubmitter.
 */
package com.rensafen.mercari.feedback;

@Deprecated
public class FeedbackModule {

    FeedbackSubmitter provideSubmitter(FeedbackApi api) {
        return new FeedbackSubmitter(api);
    }
}
