package com.rensafen.mercari.exception;

/**
 * The server asked for a forced logout (meta need_force_logout).
 */
public class AuthenticationErrorException extends Exception {
}
