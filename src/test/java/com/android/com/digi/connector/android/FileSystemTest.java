/*
 * Drives the connector's file system facility with raw requests built by request(): one opcode
 * byte, a zero-terminated path, then further fields, with 4-byte big-endian integers from int4().
 * Tests enable the facility with a temporary storage root and check replies byte by byte against
 * files written or read directly on disk. Cases cover listing with MD5 or CRC32, very long paths,
 * writing, whole and ranged reads, removal, errors for paths outside the root or missing files,
 * and refusal when the facility is disabled.
 */
package com.android.com.digi.connector.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.CRC32;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class FileSystemTest extends ConnectorTest {

	private File root;

	private void connectWithRoot() throws Exception {
		root = folder.newFolder("root");
		setting("enable_file_system", "true");
		setting("storage_dir", root.getPath());
		connect();
	}

	private static byte[] request(int opcode, String path, byte[]... rest) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(opcode);
		out.write(path.getBytes());
		out.write(0);
		for (byte[] part : rest)
			out.write(part);
		return out.toByteArray();
	}

	private static byte[] int4(long value) {
		// Big-endian, keeping the low 32 bits: int4(5000) gives 0x00 0x00 0x13 0x88 and int4(-1)
		// gives four 0xFF bytes.
		return new byte[] {(byte)(value >> 24), (byte)(value >> 16), (byte)(value >> 8), (byte)value};
	}

	@Test
	public void listsFilesWithMd5AndCrc32() throws Exception {
		connectWithRoot();
		byte[] content = "some content".getBytes();
		Files.write(new File(root, "a.txt").toPath(), content);
		Files.write(new File(root, "empty.txt").toPath(), new byte[0]);
		new File(root, "sub").mkdir();
		byte[] md5 = MessageDigest.getInstance("MD5").digest(content);
		CRC32 crc = new CRC32();
		crc.update(content);
		// The hash byte selects the digest: 3 is compared with MD5 and 2 with CRC32, each run
		// listing the same three entries.
		for (int hash : new int[] {3, 2}) {
			byte[] reply = server.fileSystem(request(5, "/", new byte[] {(byte)hash}));
			assertEquals(6, reply[0]);
			assertEquals(hash, reply[1]);
			// ISO-8859-1 maps each byte to one char, so indexOf positions in the text are also
			// byte offsets into reply.
			String text = new String(reply, "ISO-8859-1");
			// A directory entry has byte 1 after its name's terminator, while a file entry has 0,
			// checked just below.
			assertTrue(text.contains("/sub\0\1"));
			int file = text.indexOf("/a.txt\0") + "/a.txt\0".length();
			assertEquals(0, reply[file]);
			// Within a file entry the four bytes at 5 to 8 after the name hold the size, 12 here
			// as 0,0,0,12, and the digest follows at 9.
			assertArrayEquals(int4(content.length), Arrays.copyOfRange(reply, file + 5, file + 9));
			byte[] expected = hash == 3 ? md5 : int4(crc.getValue());
			assertArrayEquals(expected, Arrays.copyOfRange(reply, file + 9, file + 9 + expected.length));
			int empty = text.indexOf("/empty.txt\0") + "/empty.txt\0".length();
			// An empty file must list the MD5 of no input, or a CRC32 of zero.
			expected = hash == 3 ? MessageDigest.getInstance("MD5").digest() : int4(0);
			assertArrayEquals(expected, Arrays.copyOfRange(reply, empty + 9, empty + 9 + expected.length));
		}
	}

	@Test
	public void pathLongerThanAChunkIsReadWhole() throws Exception {
		connectWithRoot();
		File dir = root;
		// Six nested names of 250 characters give a relative path of 6 × 251 = 1506 characters,
		// which must arrive whole for both the listing and the read to find the file.
		for (int i = 0; i < 6; i++)
			dir = new File(dir, "d".repeat(250));
		dir.mkdirs();
		Files.write(new File(dir, "f.txt").toPath(), "deep".getBytes());
		// Removing the root's prefix leaves the path as the request expects it, beginning with a
		// separator.
		String path = dir.getPath().substring(root.getPath().length());
		byte[] reply = server.fileSystem(request(5, path, new byte[] {0}));
		assertEquals(6, reply[0]);
		assertTrue(new String(reply).contains("/f.txt\0"));
		// Offset 0 and length -1 ask for the whole file; the reply's first byte is the reply
		// opcode and the rest is the content.
		reply = server.fileSystem(request(1, path + "/f.txt", int4(0), int4(-1)));
		assertEquals("deep", new String(reply, 1, reply.length - 1));
	}

	@Test
	public void putGetAndRemove() throws Exception {
		connectWithRoot();
		byte[] content = new byte[5000];
		new Random(2).nextBytes(content);
		new File(root, "dir").mkdir();
		// The directory is created beforehand; the byte 1 and offset 0 come before the content,
		// and a 4 in the first reply byte marks success.
		byte[] reply = server.fileSystem(request(3, "/dir/f.bin", new byte[] {1}, int4(0), content));
		assertEquals(4, reply[0]);
		assertArrayEquals(content, Files.readAllBytes(new File(root, "dir/f.bin").toPath()));

		reply = server.fileSystem(request(1, "/dir/f.bin", int4(0), int4(-1)));
		assertEquals(2, reply[0]);
		assertArrayEquals(content, Arrays.copyOfRange(reply, 1, reply.length));
		// Offset 100 with length 50 returns bytes 100 to 149 of the file.
		reply = server.fileSystem(request(1, "/dir/f.bin", int4(100), int4(50)));
		assertArrayEquals(Arrays.copyOfRange(content, 100, 150), Arrays.copyOfRange(reply, 1, reply.length));

		reply = server.fileSystem(request(7, "/dir/f.bin"));
		assertEquals(8, reply[0]);
		assertFalse(new File(root, "dir/f.bin").exists());
	}

	@Test
	public void pathsOutsideTheRootAndMissingFilesGiveErrors() throws Exception {
		connectWithRoot();
		// secret is written next to the root, so ../secret names a real file outside the root and
		// must still fail like the missing path.
		Files.write(new File(root.getParentFile(), "secret").toPath(), "x".getBytes());
		for (String path : new String[] {"../secret", "/missing"}) {
			byte[] reply = server.fileSystem(request(1, path, int4(0), int4(-1)));
			// Both paths give the same reply: 200 in the first byte, cast because a Java byte is
			// signed, and 1 in the second.
			assertEquals((byte)200, reply[0]);
			assertEquals(1, reply[1]);
		}
	}

	@Test
	public void disabledFileSystemRefusesRequests() throws Exception {
		setting("enable_file_system", "false");
		connect();
		try {
			server.fileSystem(request(5, "/", new byte[] {0}));
			fail("the request was answered");
		} catch (Exception e) {
			// With the facility off the server raises an exception instead of returning a reply;
			// only its text is checked for the messaging error.
			assertTrue(e.toString(), e.toString().contains("Messaging error 14"));
		}
	}
}
