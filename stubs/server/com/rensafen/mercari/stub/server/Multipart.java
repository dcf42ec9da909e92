/*
 * Stands in for the API server's multipart/form-data decoding (photo uploads): text parts become
 * parameters, file parts are kept as bytes by part name.
 */
package com.rensafen.mercari.stub.server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private Multipart() {
    }

    static void parse(byte[] body, String contentType, Map<String, String> params, Map<String, byte[]> files) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        byte[] delim = ("--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim())
                .getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            part(Arrays.copyOfRange(body, start + 2, Math.max(start + 2, next - 2)), params, files);
            pos = next;
        }
    }

    private static void part(byte[] part, Map<String, String> params, Map<String, byte[]> files) {
        int split = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        if (split < 0) {
            return;
        }
        String headers = new String(part, 0, split, StandardCharsets.UTF_8);
        byte[] content = Arrays.copyOfRange(part, split + 4, part.length);
        Matcher name = NAME.matcher(headers);
        if (!name.find()) {
            return;
        }
        if (FILENAME.matcher(headers).find()) {
            files.put(name.group(1), content);
        } else {
            params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
