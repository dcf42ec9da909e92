/*
 * Plain result record; enabled starts true and the other fields start unset.
 */
package com.rensafen.mercari.models;

public class ValidationResult {
    public boolean enabled = true;
    public int position;
    public String title;
    public String subtitle;
}
