package com.rensafen.mercari.activity;

/**
 * The main screen every "go home" path starts: the home screen with its bottom tabs, under the
 * name the rest of the app uses for it.
 */
public class TopActivity extends HomeActivity {
}
