/*
 * Signs a request body by MD5-hashing it joined with ":" and the current Unix time in seconds, so
 * the result changes every second; returns null if MD5 is unavailable.
 */
package com.rensafen.mercari.sizefilter;

import com.rensafen.mercari.util.HashUtil;

import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class RequestSigner {
    public static String signRequest(String body) {
        String unixtimestamp = String.valueOf(new Long(new Date().getTime() / 1000));
        String digestSource = body + ":" + unixtimestamp;

        try {
            return HashUtil.hash(HashUtil.DigestAlgorithm.MD5, digestSource.getBytes());
        } catch (NoSuchAlgorithmException ignore) {
            return null;
        }
    }
}
