package com.garritia.qqxhb.utils;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;

public class UrlCheckUtil {
	/**
	 * Keeps the last opened connection and its status code between calls.
	 */
	private static HttpURLConnection con;
	private static int state = -1;

	/*
	 * The url connection will try to respond 2 times .if reached more than 2
	 * times,the response will be ignored and null is returned.
	 */
	public static URL checkUrl(String urlStr) {
		URL url = null;
		if (!TextUtils.isEmpty(urlStr)) {
			int counts = 0;
			// Makes at most two attempts. A 200 response ends the loop early, and an exception
			// counts as one attempt.
			while (counts < 2) {
				try {
					url = new URL(urlStr);
					con = (HttpURLConnection) url.openConnection();
					state = con.getResponseCode();
					con.disconnect();
					if (state == 200) {
						break;
					}
					counts++;
				} catch (Exception ex) {
					counts++;
					continue;
				}
			}
			// Two failed attempts: the check failed.
			if (counts == 2) {
				url = null;
			}
		}
		return url;
	}


}
