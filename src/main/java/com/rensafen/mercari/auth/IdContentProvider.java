/*
 * Hands out the stored access and refresh tokens as a read-only cursor with at most one row.
 * query() first finds the package that declares the read permission and hashes that package's
 * signing certificate with SHA-256. It compares the uppercase hex of that hash with a fixed
 * fingerprint. For calls from another process, it then also requires that the caller hold the
 * permission. Insert, update, delete and getType all throw, so query is the only way in.
 */
package com.rensafen.mercari.auth;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import com.rensafen.mercari.ThisApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Serves the current access and refresh tokens through a new cursor per query, and only to callers that
 * pass both checks in query().
 */
public class IdContentProvider extends ContentProvider {

    /**
     * Turns a package's signing certificate into an uppercase hex SHA-256 string. It returns null
     * when the package is unknown, has anything other than exactly one signature, or the digest
     * cannot be made.
     */
    private static class PackageSignature {
        static String getSignatureHash(Context context, String packageName) {
            if (packageName == null) {
                return null;
            }
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(
                        packageName, PackageManager.GET_SIGNATURES);
                if (pi.signatures.length != 1) {
                    // not sure when this could be the case, but anyway...
                    return null;
                }
                byte[] sigBytes = pi.signatures[0].toByteArray();
                return toHex(sha256(sigBytes));
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        /**
         * Returns null when SHA-256 is unavailable, and toHex then passes that null through.
         */
        private static byte[] sha256(byte[] seed) {
            byte[] hash;
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                hash = md.digest(seed);
            } catch (NoSuchAlgorithmException e) {
                return null;
            }
            return hash;
        }
        private static String toHex(byte[] hash) {
            // A null digest ends as a null signature hash, not an exception.
            if (hash == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // %02X always gives two uppercase digits. For example, byte 10 gives "0A", and
                // byte -1 gives "FF" because a negative byte is formatted as its unsigned value.
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        }
    }
    /**
     * Decides whether a permission has signature protection and is declared by a package signed
     * with the expected certificate.
     */
    private static class PermissionChecker {
        static boolean isSignatureMatch( Context context, String permission, String expectedSignature) {
            if (expectedSignature == null) {
                return false;
            }
            // Spaces and colons are stripped so that "AB:CD" compares equal to the "ABCD" form
            // produced by toHex. Letter case is left as it is, so the expected value must be
            // uppercase.
            String trimmedExpectedSig = expectedSignature.replaceAll(" ", "").replaceAll(":", "");
            // Calling equals on the expected side means a null from getPermissionSignature gives
            // false instead of a NullPointerException.
            return trimmedExpectedSig.equals(getPermissionSignature(context, permission));
        }

        static String getPermissionSignature(Context context, String permission) {
            if (permission == null) {
                return null;
            }
            PermissionInfo pi = null;
            try {
                // Looks up which package declares the permission. If the permission is undefined,
                // the method returns null, so the match fails.
                pi = context.getPackageManager().getPermissionInfo(permission,
                        PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
            String pkgName = pi.packageName;
            // The whole protectionLevel must equal PROTECTION_SIGNATURE. A level that carries
            // extra flag bits also returns null.
            if (pi.protectionLevel == PermissionInfo.PROTECTION_SIGNATURE) {
                return PackageSignature.getSignatureHash(context, pkgName);
            } else {
                return null;
            }
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Implement this to handle requests to delete one or more rows.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(Uri uri) {
        // at least, return "vnd.android.cursor.dir/..."
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // at least, check permission
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Nothing is set up here; token values are fetched from the application only when a cursor is
     * read.
     */
    @Override
    public boolean onCreate() {
        return false;
    }
    /**
     * Each query gets its own instance, so position does not carry over between callers.
     * Values are read from the application on each getString call, not captured at query time.
     */
    private Cursor createTokenCursor() {
        // Only the members below give this cursor its behaviour: two string columns, at most one
        // row, and a position that starts before the first row.
        return new Cursor() {

        // -1 means before the first row, which is where a moveToNext loop expects a fresh cursor
        // to start.
        int position = -1;
        // Positions in this array match the indexes used by getColumnIndex and getString.
        String[] columnNames = {"accessToken", "refreshToken"};

        @Override
        public int getCount() {
            // With no application instance there is no auth state, so the cursor reports zero
            // rows.
            if( ThisApplication.getInstance() == null ){
                return 0;
            }
            // There is one row exactly while a global token is stored, and zero otherwise.
            return ThisApplication.getInstance().getAuth().getGlobalToken() == null ? 0 : 1;
        }

        @Override
        public int getPosition() {
            return position;
        }

        @Override
        public boolean move(int offset) {
            return false;
        }

        @Override
        public boolean moveToPosition(int position) {
            // Accepts only -1, 0 and 1. For example, moveToPosition(2) returns false and leaves
            // the position unchanged.
            if( position < -1 || position > 1 ) return false;
            this.position = position;
            return true;
        }

        @Override
        public boolean moveToFirst() {
            position = 0;
            // The position is set even when there are no rows. The return value is what tells the
            // caller whether row 0 exists.
            return getCount() > 0;
        }

        @Override
        public boolean moveToLast() {
            position = 0;
            return true;
        }

        // Starting at -1, the first call reaches 0 and returns true and the next returns false. A
        // while(moveToNext()) loop therefore reads exactly one row, or none while no token is stored.
        @Override
        public boolean moveToNext() {
            Log.d("Provider", "move to next");
            position++;
            return position < getCount();
        }

        @Override
        public boolean moveToPrevious() {
            return false;
        }

        @Override
        public boolean isFirst() {
            return false;
        }

        @Override
        public boolean isLast() {
            return false;
        }

        @Override
        public boolean isBeforeFirst() {
            return false;
        }

        @Override
        public boolean isAfterLast() {
            return false;
        }

        @Override
        public int getColumnIndex(String columnName) {
            Log.d("Provider", "getColumnIndex for "+ columnName );
            // A switch on a String throws NullPointerException when columnName is null.
            switch( columnName ){
                case "accessToken":
                    return 0;
                case "refreshToken":
                    return 1;
                default:
                    return -1;
            }
        }

        @Override
        public int getColumnIndexOrThrow(String columnName) {
            int columnIndex = getColumnIndex( columnName );
            if( columnIndex == -1 ){
                throw new IllegalArgumentException("column not found");
            }
            return columnIndex;
        }

        @Override
        public String getColumnName(int columnIndex) {
            // Any index outside 0 to 1 throws ArrayIndexOutOfBoundsException.
            return columnNames[columnIndex];
        }

        @Override
        public String[] getColumnNames() {
            return columnNames;
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public byte[] getBlob(int columnIndex) {
            return new byte[0];
        }

        @Override
        public String getString(int columnIndex) {
            // As in getCount, a missing application or missing token gives null rather than an
            // exception.
            if( ThisApplication.getInstance() == null ){
                return null;
            }
            OfferState offerState = ThisApplication.getInstance().getAuth().getGlobalToken();
            if( offerState == null ){
                return null;
            }
            // Column 0 is the access token and column 1 the refresh token, matching columnNames.
            // The cursor position is not consulted here.
            switch( columnIndex ){
                case 0:
                    return offerState.getAccessToken();
                case 1:
                    return offerState.getRefreshToken();
                default:
                    return null;
            }
        }

        @Override
        public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {

        }

        @Override
        public short getShort(int columnIndex) {
            return 0;
        }

        @Override
        public int getInt(int columnIndex) {
            return 0;
        }

        @Override
        public long getLong(int columnIndex) {
            return 0;
        }

        @Override
        public float getFloat(int columnIndex) {
            return 0;
        }

        @Override
        public double getDouble(int columnIndex) {
            return 0;
        }

        @Override
        public int getType(int columnIndex) {
            // Every column is reported as a string, matching getString as the only getter that
            // returns real data.
            return Cursor.FIELD_TYPE_STRING;
        }

        @Override
        public boolean isNull(int columnIndex) {
            return false;
        }

        @Override
        public void deactivate() {

        }

        @Override
        public boolean requery() {
            return false;
        }

        @Override
        public void close() {

        }

        @Override
        public boolean isClosed() {
            return false;
        }

        @Override
        public void registerContentObserver(ContentObserver observer) {

        }

        @Override
        public void unregisterContentObserver(ContentObserver observer) {

        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void setNotificationUri(ContentResolver cr, Uri uri) {

        }

        @Override
        public Uri getNotificationUri() {
            return null;
        }

        @Override
        public boolean getWantsAllOnMoveCalls() {
            return false;
        }

        @Override
        public void setExtras(Bundle extras) {

        }

        @Override
        public Bundle getExtras() {
            return null;
        }

        @Override
        public Bundle respond(Bundle extras) {
            return null;
        }
    };
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final String readPermission = "uk.mercariapp.mercari.id.permission.READ";
        // First check: the read permission must be declared, with signature protection, by a
        // package whose certificate hash equals this fingerprint. If not, every caller is refused,
        // including this app's own process.
        if( !PermissionChecker.isSignatureMatch(getContext(), readPermission,
                "DE:3F:34:99:8F:18:E6:0F:B5:18:93:08:91:7C:2A:86:7E:CE:55:36:F7:87:AF:19:7D:3B:8E:8A:97:0D:47:26") ){
            throw new SecurityException("not allowed");
        }
        // Second check: calls from this app's own process pass. For any other caller, the && makes
        // checkCallingPermission run, and the caller must itself hold the read permission.
        if( Binder.getCallingPid() != Process.myPid()
                && getContext().checkCallingPermission(readPermission) != PackageManager.PERMISSION_GRANTED ){
            throw new SecurityException("not allowed");
        }
        // return cursor which has access token and refresh token
        return createTokenCursor();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
