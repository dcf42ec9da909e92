package com.rensafen.mercari;

/**
 * The {@link android.app.Application} subclass used in the UK build.
 */

public class UKReleaseThisApplication extends ReleaseThisApplication {

}
