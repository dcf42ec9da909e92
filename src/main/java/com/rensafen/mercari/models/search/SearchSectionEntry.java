/*
 * Adds nothing to SearchSection; it inherits every field and the parsing.
 */
package com.rensafen.mercari.models.search;

public class SearchSectionEntry extends SearchSection {
}
