package com.rensafen.mercari.chat;

/**
 * A text with a position in it: the message input's new text and where its cursor goes.
 */
final class LabeledCode {
    private final String label;
    private final int code;

    LabeledCode(String label, int code) {
        this.label = label;
        this.code = code;
    }

    String label() {
        return label;
    }

    int code() {
        return code;
    }
}
