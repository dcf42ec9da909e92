/*
 * Provides the directory cache files go in, and empties it.
 */
package com.rensafen.mercari.photo;

import java.io.File;

public interface CacheStorage {
    void clear();

    File getDirectory();
}
