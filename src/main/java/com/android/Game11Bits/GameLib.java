/*
 * Declares the engine's native entry points, which come from the Game11Bits library loaded when
 * the class is first used, and checks a file's CRC32 on the Java side.
 */
package com.android.Game11Bits;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * Java side of the native engine.
 */
public class GameLib {

	static {
		System.loadLibrary("Game11Bits");
	}

	public static native void requestRenderingFeatures(boolean first, boolean second, boolean third);

	public static void requestRenderingFeatures(boolean first, boolean second) {
		// The two-flag form passes false for the third feature.
		requestRenderingFeatures(first, second, false);
	}

	public static native void setMainOBBPath(String path);

	public static native void pause();

	public static native void resume();

	// true when the CRC32 of the file's contents equals crc
	public static boolean crcCheck(String fileName, long crc) {
		CRC32 sum = new CRC32();
		byte[] buf = new byte[8192];
		try (InputStream input = new FileInputStream(fileName)) {
			int bytesRead;
			while ((bytesRead = input.read(buf)) != -1) {
				sum.update(buf, 0, bytesRead);
			}
		} catch (IOException e) {
			// A missing or unreadable file counts as a failed check, not an error.
			return false;
		}
		// getValue is the unsigned 32-bit sum held in a long, so only a crc from 0 to 2^32 - 1 can
		// match.
		return sum.getValue() == crc;
	}
}
