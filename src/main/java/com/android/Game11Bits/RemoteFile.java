package com.android.Game11Bits;

/**
 * A data file the game needs, with its expected size in bytes.
 */
public class RemoteFile {
	public String fileName;
	public int byteSize;
	public long crc;

	public RemoteFile(String fileName, int byteSize, long crc) {
		this.fileName = fileName;
		this.byteSize = byteSize;
		this.crc = crc;
	}
}
