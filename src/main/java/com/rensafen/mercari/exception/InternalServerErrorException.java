package com.rensafen.mercari.exception;

/**
 * The server answered with a 5xx status.
 */
public class InternalServerErrorException extends Exception {
}
