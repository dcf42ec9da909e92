package com.rensafen.mercari.exception;

/**
 * The server reported that the user's email address is invalid (meta notification code invalid_email).
 */
public class InvalidEmailException extends Exception {
}
