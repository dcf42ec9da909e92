/*
 * Three static setters, each writing one injected dependency into its package-private field on a
 * TimelineListFragment.
 */
package com.rensafen.mercari.fragment.timeline;

import com.rensafen.mercari.api.ErrorHandler;
import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.mvvm.timeline.TimelineViewModel;

public final class TimelineListFragmentInjector {
    public static void injectPreferences(TimelineListFragment instance, PreferenceStore preferenceStore) {
        instance.preferences = preferenceStore;
    }

    public static void injectViewModel(TimelineListFragment instance, TimelineViewModel timelineViewModel) {
        instance.viewModel = timelineViewModel;
    }

    public static void injectErrorHandler(TimelineListFragment instance, ErrorHandler errorHandler) {
        instance.errorHandler = errorHandler;
    }
}
