/*
 * Single-method test of whether an integer id matches.
 */
package com.rensafen.mercari.sizefilter;

public interface IdMatcher {
    boolean matches(int id);
}
