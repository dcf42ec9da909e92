package com.rensafen.mercari.chat;

import rx.c_2;

/**
 * Supplies a Boolean value through load().
 */
interface BooleanSource {

    c_2<Boolean> load();
}
