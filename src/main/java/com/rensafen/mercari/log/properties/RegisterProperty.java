/*
 * Fields of a registration log; Gson skips the transient isIntro, so it never appears in the JSON.
 */
package com.rensafen.mercari.log.properties;

public class RegisterProperty extends LogProperty {
    public transient boolean isIntro;
    public String reg_src;
    public String reg_type;

    public String ctsProfileMatch = "null";
}
