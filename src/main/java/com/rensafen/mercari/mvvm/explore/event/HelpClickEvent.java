/*
 * Event object that carries a keyword for a help-button click.
 */
package com.rensafen.mercari.mvvm.explore.event;

public class HelpClickEvent {

    public String keyword;

    public HelpClickEvent(String keyword) {
        this.keyword = keyword;
    }
}
