/*
 * An empty fragment that adds nothing to BaseFragment.
 */
package com.rensafen.mercari.fragment;

public class DummyTabItemFragment extends BaseFragment {}
