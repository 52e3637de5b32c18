/*
 * Logging under one fixed tag, and a lower-case hex MD5 of a file read in 8 KB chunks.
 */
package com.greedygame.android.helper;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class Utilities {
	private static final String TAG = "GreedyGame";

	public static void LogD(String msg) {
		Log.d(TAG, msg);
	}

	public static void LogE(String msg, Exception e) {
		Log.e(TAG, msg, e);
	}

	/** MD5 of the file as lower-case hex, null where there is no such file. */
	public static String getFileCheckSum(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				md5.update(buffer, 0, n);
			}
			// BigInteger(1, ...) keeps the digest positive and %032x pads leading zeros back, so a
			// digest starting 0x0f gives "0f...".
			return String.format("%032x", new BigInteger(1, md5.digest()));
		} catch (Exception e) {
			// A read failure gives null just like a missing file, so callers can't tell the two
			// apart.
			LogE("checksum of " + path, e);
			return null;
		}
	}
}
