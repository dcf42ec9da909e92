package com.rensafen.mercari;

/**
 * Empty marker interface.
 */
public interface Marker {

}
