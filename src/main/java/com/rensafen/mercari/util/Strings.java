/*
 * Static string helpers used across the app. They cover blank and null-aware checks, bounded
 * substrings and order-status label lookup. They also encrypt text with RSA using a public key
 * bundled in the assets, look up resource and view text, and resolve file paths from URIs. HTML is
 * converted to Spanned, and by default link spans are swapped for NonUnderlineURLSpan. No state is
 * kept between calls apart from the LINE_SEPARATOR constant, which is read once from the system
 * properties.
 */
package com.rensafen.mercari.util;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.lang.constant.ServerUrls;
import com.rensafen.mercari.ui.style.NonUnderlineURLSpan;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import uk.mercariapp.mercari.R;

public abstract class Strings {
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * CharSequenceがnullであったり、トリムした結果空白であるかチェックする。
     */
    public static boolean isBlank(final CharSequence text) {
        // Trimming makes whitespace-only text such as "  " count as blank; trim removes only
        // characters up to U+0020, so other space characters still count as content.
        return text == null || text.toString().trim().length() < 1;
    }

    /**
     * Stringに対する簡単な{@link #isBlank(CharSequence)}。
     */
    public static boolean isBlank(final String text) {
        return text == null || text.trim().length() < 1;
    }

    /**
     * {@link #isBlank(String)}したとき、<code>false</code>の場合の値を返す。
     */
    public static boolean isNotBlank(final String text) {
        return !isBlank(text);
    }

    /**
     * <code>origin</code>がnullでなければその文字列表現を、nullなら<code>defaultValue</code>を返す。
     */
    public static String orDefault(final Object origin, final String defaultValue) {
        return origin != null ? origin.toString() : defaultValue;
    }

    /**
     * 終了位置がはみ出す場合は開始位置以降はすべて取り出す。境界チェックしてエラーが出た場合は<code>null</code>を返す。
     *
     * @param text 元のテキスト。
     * @param startIndex 開始位置。
     * @param length 最大の長さ。
     *
     * @see String#substring(int, int)
     */
    public static String safeSubstring(final String text, final int startIndex, final int length) {
        if (text == null) {
            return null;
        }

        try {
            // When the requested end passes the end of the text, the rest from startIndex is
            // returned, so ("abcdef", 4, 5) gives "ef". An out-of-range startIndex makes substring
            // throw, and the catch turns that into null, so ("abc", 5, 1) gives null.
            if (startIndex + length > text.length()) {
                return text.substring(startIndex);
            }

            return text.substring(startIndex, startIndex + length);
        } catch (final Exception e) {
            return null;
        }
    }

    /**
     * {@link String#equals(Object)}するが、両方nullのときはtrue、片方のみnullのときはfalseを返す。
     */
    public static boolean equalsNullSafe(final String thiz, final String that) {
        if (thiz == null && that == null) {
            return true;
        }
        if (thiz == null || that == null) {
            return false;
        }

        return thiz.equals(that);
    }

    public static boolean isHttpUrl(String  apiUrl) {
        // The pattern is compiled on each call and matches only a leading lowercase "http", so
        // both http and https pass; apiUrl must be non-null.
        Matcher m = Pattern.compile("^http").matcher(apiUrl);
        return m.find();
    }

    public static String lastChars(int charsCount, String str) {
        if (isBlank(str)) {
            return "";
        }
        // charsCount must lie between 0 and the string length: ("abcdef", 2) starts at index 4 and
        // gives "ef".
        int startIndex = str.length() - charsCount;
        int endIndex = str.length();

        return str.substring(startIndex, endIndex);
    }

    /**
     * Maps a transaction status, compared case-insensitively, to a string resource id; blank or
     * unrecognised statuses give 0.
     */
    public static int statusLabelRes(String fromData, String status) {
        if (isBlank(status)) {
            return 0;
        }

        int labelRes = 0;

        if (status.equalsIgnoreCase("wait_payment")) {
            labelRes = R.string.status_wait_payment;
        } else if (status.equalsIgnoreCase("wait_shipping")) {
            // Any fromData other than exactly "seller", null included, selects the buyer wording.
            if ("seller".equals(fromData)) {
                labelRes = R.string.status_wait_shipping_for_seller;
            } else {
                labelRes = R.string.status_wait_shipping_for_buyer;
            }
        } else if (status.equalsIgnoreCase("wait_review")) {
            if ("seller".equals(fromData)) {
                labelRes = R.string.status_wait_estimate_for_seller;
            } else {
                labelRes = R.string.status_wait_estimate_for_buyer;
            }
        } else if (status.equalsIgnoreCase("wait_done")) {
            if ("seller".equals(fromData)) {
                labelRes = R.string.status_wait_done_for_seller;
            } else {
                labelRes = R.string.status_wait_done_for_buyer;
            }
        } else if (status.equalsIgnoreCase("cancel")) {
            labelRes = R.string.status_cancel;
        } else if (status.equalsIgnoreCase("admin_cancel")) {
            labelRes = R.string.status_admin_cancel;
        } else if (status.equalsIgnoreCase("return_requested")) {
            labelRes = R.string.status_return_requested;
        } else if (status.equalsIgnoreCase("return_in_progress")) {
            labelRes = R.string.status_return_in_progress;
        } else if (status.equalsIgnoreCase("done")) {
            labelRes = R.string.status_done;
        }

        return labelRes;
    }

    private static byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n = 0;
        // Copies in 4096-byte chunks until read returns a count that is not positive.
        while ((n = inputStream.read(b)) > 0) {
            bo.write(b, 0, n);
        }
        return bo.toByteArray();
    }

    /**
     * 文字列を公開鍵で暗号化する。空白の場合は<code>null</code>を返す。
     */
    public static String encryptString(final String target)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // Blank text returns null instead of being encrypted; getBytes uses the platform default
        // charset.
        if (isBlank(target)) {
            return null;
        }

        return encryptWithPublicKey(target.getBytes());
    }

    /**
     * 公開鍵で暗号化する。
     *
     * @param bytesToEncrypt 暗号化対象のテキストバイト列。
     * @return 暗号化された文字列。
     * @throws IOException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static String encryptWithPublicKey(final byte[] bytesToEncrypt)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        String encryptedText = null;

        // A null array returns null without the key file being opened.
        if (bytesToEncrypt != null) {
            // The DER key is read from the assets on every call, and the stream is closed in
            // finally even when reading fails.
            final InputStream inputStream = ThisApplication.getInstance().getAssets().open("public_key.der");
            final byte[] publicKeyBytes;
            try {
                publicKeyBytes = readStream(inputStream);
            } finally {
                inputStream.close();
            }

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // X509EncodedKeySpec expects the key in SubjectPublicKeyInfo encoding.
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
            PublicKey publicKey = keyFactory.generatePublic(keySpec);

            // PKCS#1 v1.5 padding limits one doFinal to the key size in bytes minus 11; longer
            // input throws IllegalBlockSizeException.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // Base64.DEFAULT wraps lines at 76 characters and ends with a newline, so the result
            // can span several lines.
            encryptedText = Base64.encodeToString(cipher.doFinal(bytesToEncrypt), Base64.DEFAULT);
        }

        return encryptedText;
    }
    public static String truncate(String s, int maxLength) {
        String ret = s;
        // The ellipsis is added after maxLength characters, so the result has maxLength + 1
        // characters: ("abcdef", 3) gives "abc…". s must be non-null.
        if (s.length() > maxLength) {
            ret = s.substring(0, maxLength) + "…";
        }
        return ret;
    }

    public static String prependPrefix(final String urlSuffix){
        // No separator is inserted between the base URL and the suffix.
        return new StringBuilder(ServerUrls.helpCenterUrl).append(urlSuffix).toString();
    }

    public static String getStringByName(final String stringName) {
        final Resources resources = ThisApplication.getInstance().getResources();
        // Looks up a string resource by name at run time; getIdentifier returns 0 for an unknown
        // name, which gives "".
        final int resourceId = resources.getIdentifier(
                stringName,
                "string",
                ThisApplication.getInstance().getPackageName());
        if (resourceId != 0) {
            return resources.getString(resourceId);
        }
        return "";
    }

    public static String getViewText(final View view) {
        // EditText is tested before TextView because EditText extends TextView. A Spinner must
        // have a selected item for its text to be read.
        if (view instanceof EditText) {
            return EditText.class.cast(view).getText().toString();
        } else if (view instanceof Spinner) {
            return Spinner.class.cast(view).getSelectedItem().toString();
        } else if (view instanceof TextView) {
            return TextView.class.cast(view).getText().toString();
        }
        return "";
    }

    /**
     * 文字が半角英数字と.または_かを判断します
     *
     * @param text　検査対象
     * @return 判定結果
     */
    public static boolean isValidIdentifier(final String text) {
        // The anchors and + require at least one character, so "" fails while "user.name_1"
        // passes.
        return text != null && text.matches("^[0-9a-zA-Z_.]+$");
    }

    public static String getFilePath(final Context context, final Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        String path = null;
        if ("content".equals(scheme)) {
            // For this one authority the last path segment is taken as the path and no query is
            // made.
            if ("com.google.android.apps.photos.content".equals(uri.getAuthority())) {
                path = uri.getLastPathSegment();
            } else {
                String[] proj = {MediaStore.Images.Media.DATA};

                Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
                if (cursor == null) {
                    path = null;
                } else {
                    try {
                        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        // The path stays null when the column is missing or the cursor has no
                        // rows.
                        if (column_index >= 0 && cursor.moveToFirst()) {
                            path = cursor.getString(column_index);
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
        } else {
            if (isHttpUrl(uri.toString())) {
                path = uri.toString();
            } else {
                path = uri.getPath();
            }
        }
        return path;
    }

    public static Spanned fromHtml(final String html) {
        return fromHtmlStyled(html, false);
    }

    public static Spanned fromHtmlStyled(String html, boolean isShowUnderlinedText) {
        Spanned str;
        // API 24 and later call the overload that takes flags, passing 0 (legacy mode); older
        // versions use the single-argument form.
        if (DeviceInfo.isSdkAtLeast24()) {
            str = Html.fromHtml(html, 0);
        } else {
            str = Html.fromHtml(html);
        }

        // The result is copied into a SpannableString so that its spans can be replaced.
        SpannableString ss = new SpannableString(str);

        if (!isShowUnderlinedText) {
            URLSpan[] sp = ss.getSpans(0, str.length(), URLSpan.class); // all spans in text
            if (sp != null) {
                // Each URLSpan is replaced by a NonUnderlineURLSpan with the same range, flags and
                // URL; the new span is set before the old one is removed.
                for (URLSpan oldURLSpan : sp) {
                    int start = ss.getSpanStart(oldURLSpan);
                    int end = ss.getSpanEnd(oldURLSpan);
                    int flags = ss.getSpanFlags(oldURLSpan);
                    String url = oldURLSpan.getURL();
                    NonUnderlineURLSpan nonUnderline = new NonUnderlineURLSpan(url);
                    ss.setSpan(nonUnderline, start, end, flags);
                    ss.removeSpan(oldURLSpan);
                }
            }
        }

        return ss;
    }

    /**
     * {@link android.text.Html#fromHtml(String, Html.ImageGetter, Html.TagHandler)}を
     * API 24以降ではフラグ付きの版で呼び出す。
     */
    public static Spanned fromHtmlWith(String html, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
        if (DeviceInfo.isSdkAtLeast24()) {
            return Html.fromHtml(html, 0, imageGetter, tagHandler);
        }
        return Html.fromHtml(html, imageGetter, tagHandler);
    }

    /**
     * Joins the non-blank values with " / ": ("A", "B") gives "A / B", ("A", " ") gives "A", and
     * two blank values give "".
     */
    public static String joinNonBlank(String name, String brandName) {
        final List<String> names = new ArrayList<>();
        if (!Strings.isBlank(name)) {
            names.add(name);
        }
        if (!Strings.isBlank(brandName)) {
            names.add(brandName);
        }

        if (names.isEmpty()) {
            return "";
        }
        if (names.size() == 1) {
            return names.get(0);
        }

        return names.get(0) + " / " + names.get(1);
    }
}
