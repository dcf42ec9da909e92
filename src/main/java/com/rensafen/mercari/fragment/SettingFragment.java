package com.rensafen.mercari.fragment;

/**
 * The settings screen opened from the slide menu and from My Page; the items themselves are in
 * {@link CommonSettingsFragment}.
 */
public class SettingFragment extends CommonSettingsFragment {

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }
}
