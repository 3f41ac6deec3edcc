/*
 * Static checks for form input: emptiness, equality, email format and URL reachability.
 * valiedateEmail builds on validateEmpty and MainUtils.checkEmail, and returns one of the
 * ValidateMsg alerts. valiedateUrl reports true only when an HTTP request returns status 200.
 */
package com.garritia.qqxhb.utils;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;

public class ValidateUtil {
	/**
	 * 检查字串是否空
	 * 
	 * @param str
	 * @return
	 */
	public static boolean validateEmpty(String str) {
		boolean flag = false;
		if (TextUtils.isEmpty(str)) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 检查两个字段是否相等
	 * 
	 * @param str1
	 * @param str2
	 * @return
	 */
	public static boolean validateEquals(String str1, String str2) {
		boolean flag = false;
		if (TextUtils.equals(str1, str2)) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 检查email是否输入错误
	 * 
	 * @param email
	 * @return
	 */
	public static String valiedateEmail(String email) {
		// An empty result means the address is non-empty and passed MainUtils.checkEmail; the
		// empty check runs first, so a blank address gets the empty alert rather than the format
		// alert.
		String msg = "";
		if (validateEmpty(email)) {
			msg = ValidateMsg.EMAIL_EMPTY_ALERT;
		} else if (!(MainUtils.checkEmail(email))) {
			msg = ValidateMsg.EMAIL_ERROR_ALERT;
		}
		return msg;
	}
	public static boolean valiedateUrl(String urlStr){
		boolean flag = false;
		if (!TextUtils.isEmpty(urlStr)) {
			int counts = 0;
			// Each non-200 response or exception uses up one of two attempts, so after two
			// failures the method returns false; null or empty input skips the loop and also
			// returns false.
			while (counts < 2) {
				try {
					URL url = new URL(urlStr);
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					int state = con.getResponseCode();
					con.disconnect();
					if (state == 200) {
						flag = true;
						break;
					}
					counts++;
				} catch (Exception ex) {
					ex.printStackTrace();
					counts++;
					continue;
				}
			}
		}
		return flag;
	}
}
