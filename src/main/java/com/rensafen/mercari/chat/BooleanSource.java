/*
 * Declares a source whose load() emits boolean values as an rx Observable.
 */
package com.rensafen.mercari.chat;

import rx.Observable;

interface BooleanSource {

    Observable<Boolean> load();
}
