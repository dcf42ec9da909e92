/*
 * An empty class with no fields or behavior of its own.
 */
package com.rensafen.mercari.mvvm.search.holder;

public class EmptyHolder {
}
