package com.rensafen.mercari.exception;

/**
 * Three server errors (5xx) came within 20 seconds.
 */
public class ConcentrationInternalServerException extends Exception {
}
