package com.rensafen.mercari.abtest;

/**
 * Interface for the underlying persistent storage.
 */
@Deprecated
public interface AbTestStore {

}
