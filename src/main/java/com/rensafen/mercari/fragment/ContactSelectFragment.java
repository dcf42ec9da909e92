package com.rensafen.mercari.fragment;

/**
 * Has no members of its own; all behaviour comes from BaseFragment.
 */
public class ContactSelectFragment extends BaseFragment {
}
