/*
 * Checks runtime permissions through ContextCompat and reads the arrays given to a
 * permission-request result callback. The has* methods query the current grant state. allGranted
 * and allRequestedGranted only read the arrays passed to them and do not query the system.
 */
package com.rensafen.mercari.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.Arrays;
import java.util.List;

/**
 * パーミッションのヘルパーメソッド集
 */
public class PermissionUtil {

    /**
     * 指定したパーミッションが有効かどうかを返す
     *
     * @param context
     * @param permission
     * @return 有効ならtrue
     */
    public static boolean hasPermission(final Context context, final String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Stops at the first permission that is not granted; an empty array returns true.
     */
    public static boolean hasAllPermissions(final Context context, final String[] permissions) {
        for (final String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Stops at the first granted permission; an empty array returns false, the mirror of
     * hasAllPermissions.
     */
    public static boolean hasAnyPermission(final Context context, final String[] permissions) {
        for (final String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }

        return false;
    }

    /**
     * {@link android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback#onRequestPermissionsResult(int, String[], int[])}
     * について、パーミッションが許可されたかどうかを返す。
     *
     * @param grantResults 許可・拒否が入った値が渡されるグラントの結果
     */
    public static boolean allGranted(int[] grantResults) {
        // Any single non-granted result gives false; an empty array gives true.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * {@link android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback#onRequestPermissionsResult(int, String[], int[])}
     * のコールバックにて、目的のパーミッションが許可されたかどうかを判定する。
     * いずれかが拒否されていた場合には{@code false}、最初からパーミッションが必要ではなかった場合、すべて
     * 許可された場合は{@code true}を返す。
     */
    public static boolean allRequestedGranted(String[] permissions,
                                              String[] targetPermissions,
                                              int[] grantResults) {
        // The list is used only for contains checks against the requested permissions.
        List<String> perms = Arrays.asList(permissions);
        for (int i = 0; i < targetPermissions.length; i++) {
            String permission = targetPermissions[i];
            // Targets that are absent from the requested permissions are skipped, so a target that
            // was never requested cannot make the result false.
            if (!perms.contains(permission)) {
                continue;
            }
            // grantResults is read at the same index i as targetPermissions, so the two arrays are
            // taken as parallel. For targets [A, B], permissions [A, B] and results [GRANTED,
            // DENIED], the method returns false at B.
            int result = grantResults[i];
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
