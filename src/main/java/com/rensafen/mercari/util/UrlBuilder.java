/*
 * Builds URLs and query strings. buildArticleUrl adds the current access token, when there is one,
 * to a help-center article URL and passes it to buildUrl, which lets OkHttp's HttpUrl encode the
 * parameters. buildQueryString joins form-encoded pairs with "&" on its own.
 */
package com.rensafen.mercari.util;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.lang.constant.ServerUrls;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;

public class UrlBuilder {
	public static String buildArticleUrl(String urlKey){
		Map<String, String> params = new HashMap<>();
		String accessToken = ThisApplication.getInstance().getAuth().getAccessToken();
		// Without a login the article URL has no query string at all.
		if(accessToken != null) {
			params.put("access_token", accessToken);
		}
            return buildUrl(ServerUrls.helpCenterUrl + "article/" + urlKey, params);
	}

	public static String buildUrl(String baseUrl, Map<String, String> params) {
		// baseUrl must be an absolute http or https URL: HttpUrl.parse returns null otherwise, and
		// newBuilder then throws NullPointerException.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(baseUrl).newBuilder();
		if(params != null){
			for(Map.Entry<String, String> param : params.entrySet()){
				// Null keys or values throw NullPointerException from toString. With a HashMap,
				// parameter order is not fixed.
				urlBuilder.addQueryParameter(param.getKey().toString(), param.getValue().toString());
			}
		}
		return urlBuilder.toString();
	}

	public static String buildQueryString(Map<String, String> params) {
		StringBuilder buffer = new StringBuilder();
		// params must be non-null. An empty map gives "".
		for(Map.Entry<String, String> param : params.entrySet()) {
			if(buffer.length() > 0){
				buffer.append("&");
			}
			// URLEncoder uses form encoding, so {"q": "a b&c"} becomes "q=a+b%26c".
			buffer.append(String.format("%s=%s", urlEncode(param.getKey().toString()), urlEncode(param.getValue().toString())));
		}
		return buffer.toString();
	}

	private static String urlEncode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this rethrow only wraps the checked
			// exception.
			throw new UnsupportedOperationException(e);
		}
	}
}
