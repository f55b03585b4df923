package com.android.com.digi.connector.core.utils;

import com.android.com.digi.connector.core.facilities.messaging.IFileSystemImplementation;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.zip.CRC32;

/**
 * CRC32 and MD5 checksums of streams and files.
 */
public class ChecksumUtils {

	/**
	 * Returns the CRC32 of the stream as 4 bytes, big-endian. The stream is read to its end.
	 */
	public static byte[] getCRC32Checksum(InputStream is) throws Exception {
		CRC32 crc = new CRC32();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = is.read(buffer)) != -1)
			crc.update(buffer, 0, read);
		return HexUtils.longTo4ByteArray(crc.getValue());
	}

	public static byte[] getCRC32Checksum(String path, IFileSystemImplementation fileSystem) throws Exception {
		return getCRC32Checksum(new ByteArrayInputStream(fileSystem.getByteArrayFromFile(path)));
	}

	public static byte[] getMD5Sum(String path, IFileSystemImplementation fileSystem) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		return digest.digest(fileSystem.getByteArrayFromFile(path));
	}
}
