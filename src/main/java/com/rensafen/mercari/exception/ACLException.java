package com.rensafen.mercari.exception;

/**
 * The server refused the call for the account's access level (error code ACLException).
 */
public class ACLException extends Exception {
}
