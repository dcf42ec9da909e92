package com.rensafen.mercari.log.properties;

/**
 * Properties of the photo-editing events: the screen that opened the editor, and whether the
 * photo was changed ("1") or not ("0").
 */
public class AviaryEventProperty extends LogProperty {
    public String photo_edit_src;
    public String selection;
}
