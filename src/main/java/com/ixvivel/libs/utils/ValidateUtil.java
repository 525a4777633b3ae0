/*
 * Checks mobile numbers, parses numbers with 0 as the fallback, and copies text to the clipboard.
 */
package com.ixvivel.libs.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ValidateUtil {

	public static boolean isMobileNO(String mobile) {
		// Exactly 11 digits, where the first is 1 and the second is 3 to 9. For example,
		// 13812345678 passes and 12812345678 fails.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	public static int string2int(String s) {
		try {
			// Null, empty, non-numeric or out-of-range text such as "3000000000" all give 0, the
			// same as a real "0".
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static float string2float(String s) {
		try {
			// Null or unparsable text gives 0, because the exception from trim or parseFloat is
			// caught.
			return Float.parseFloat(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static void copyTOClipboard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip has no label, only the plain text.
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}
}
