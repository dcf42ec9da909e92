/*
 * Groups permission name arrays into three nested holder classes. Every values array is empty, so
 * any code iterating them finds nothing.
 */
package com.rensafen.mercari.permission;

public final class PermissionStrings {

    public static final class PermissionGroups {

        public static final class PermissionGroupFirst {

            public static final String[] values = {
            };
        }

        public static final class PermissionGroupSecond {

            public static final String[] values = {
            };
        }

        public static final class PermissionGroupThird {

            public static final String[] values = {
            };
        }

    }
}
