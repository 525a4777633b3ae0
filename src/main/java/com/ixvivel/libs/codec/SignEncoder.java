/*
 * Encodes text as UTF-8, then Base64 with NO_WRAP so there are no line breaks. For example, "ab"
 * gives "YWI=".
 */
package com.ixvivel.libs.codec;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * uc_userinfo cookie的编码（Base64）
 */
public class SignEncoder {

	public static String encode(String text) {
		return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
	}
}
