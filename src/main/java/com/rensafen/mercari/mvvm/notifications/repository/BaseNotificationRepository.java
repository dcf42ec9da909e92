/*
 * Declares an empty class with no members or behaviour.
 */
package com.rensafen.mercari.mvvm.notifications.repository;

public class BaseNotificationRepository {
}
