/*
 * The two crop shapes that TrimView.setMode maps to a strategy: free-form ORIGINAL and fixed-ratio
 * SQUARE.
 */
package com.rensafen.mercari.image.trim;

public enum TrimMode {
    ORIGINAL,
    SQUARE
}
