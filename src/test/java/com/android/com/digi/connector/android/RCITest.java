/*
 * Exercises remote configuration through CloudServer.rci with an extension backed by a map, whose
 * descriptor declares an app group holding a read-write int32 volume limited to 0..10 and a
 * read-only string serial. Get and set read and write the map by setting name. Tests cover
 * queries, descriptor-based validation of sets, the merged descriptor tree, do_command for the
 * file system and for a device request listener, reboot with and without permission, and replies
 * to malformed, empty and compressed requests.
 */
package com.android.com.digi.connector.android;

import android.Manifest;
import android.content.Context;
import android.os.PowerManager;

import com.android.com.digi.connector.android.rci.IAndroidRCIExtension;
import com.android.com.digi.connector.core.facilities.messaging.IDeviceRequestListener;
import com.android.com.digi.connector.core.facilities.rci.descriptor.Descriptor;
import com.android.com.digi.connector.core.facilities.rci.descriptor.QueryDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RCITest extends ConnectorTest {

	/**
	 * The min, max and access attributes drive setSettingChecksTheDescriptor: 11 exceeds max 10
	 * and serial is read_only.
	 */
	private static final String DESCRIPTOR = "<query_descriptor><descriptor element='query_setting'>"
			+ "<descriptor element='app' desc='App settings'><note>Read by the tests</note>"
			+ "<element name='volume' type='int32' min='0' max='10' access='read_write'/>"
			+ "<element name='serial' type='string' access='read_only'/>"
			+ "</descriptor></descriptor></query_descriptor>";

	/**
	 * Backs the extension, which ignores group and instance and looks values up only by setting
	 * name.
	 */
	private final Map<String, String> values = new HashMap<String, String>();
	private File root;

	private void connectWithRci() throws Exception {
		root = folder.newFolder("root");
		setting("enable_rci", "true");
		// The RCI, stream descriptor and file system settings go in before the connector is
		// created; the storage root is where do_command file_system paths resolve.
		setting("extend_rci", "true");
		setting("descriptor_type", "stream");
		setting("enable_file_system", "true");
		setting("storage_dir", root.getPath());
		values.put("volume", "3");
		values.put("serial", "S1");
		connect(new AndroidCloudConnector(context, new IAndroidRCIExtension() {
			public String getSettingValue(String group, String setting, int instance, String value) {
				return values.get(setting);
			}

			// Stores whatever value reaches it, so values shows which sets the descriptor checks
			// let through.
			public String setSettingValue(String group, String setting, String value, int instance, String oldValue) {
				values.put(setting, value);
				return "";
			}

			public String handleZigbeeRequest(String data) {
				return null;
			}

			public InputStream getDescriptorStream() {
				return new ByteArrayInputStream(DESCRIPTOR.getBytes());
			}
		}, null));
	}

	private String rci(String commands) throws Exception {
		// Wraps commands in a version 1.1 request; the false argument is the flag the compressed
		// case passes as true.
		return server.rci("<rci_request version=\"1.1\">" + commands + "</rci_request>", false);
	}

	@Test
	public void queriesSettingsAndState() throws Exception {
		connectWithRci();
		String reply = rci("<query_setting/>");
		assertTrue(reply, reply.contains("<app><volume>3</volume><serial>S1</serial></app>"));
		reply = rci("<query_setting><app/></query_setting>");
		// With the group named, the whole reply is fixed: exactly the two settings, in descriptor
		// order.
		assertEquals("<rci_reply version=\"1.1\"><query_setting><app><volume>3</volume><serial>S1</serial></app></query_setting></rci_reply>", reply);
		reply = rci("<query_state><__android_default__/></query_state>");
		// Only the API level element is required from the state reply.
		assertTrue(reply, reply.contains("<api_level>35</api_level>"));
	}

	@Test
	public void setSettingChecksTheDescriptor() throws Exception {
		connectWithRci();
		// 7 is within 0..10 and is stored; 11 gets an error and the read-only serial a warning,
		// and neither changes the map, as the last two asserts show.
		assertTrue(rci("<set_setting><app><volume>7</volume></app></set_setting>").contains("7"));
		assertEquals("7", values.get("volume"));
		assertTrue(rci("<set_setting><app><volume>11</volume></app></set_setting>").contains("<error id='5'>"));
		assertTrue(rci("<set_setting><app><serial>X</serial></app></set_setting>").contains("<warning id='7'>"));
		assertEquals("7", values.get("volume"));
		assertEquals("S1", values.get("serial"));
	}

	@Test
	public void queryDescriptorGivesTheMergedTree() throws Exception {
		connectWithRci();
		String reply = rci("<query_descriptor><query_setting/></query_descriptor>");
		assertTrue(reply, reply.contains("name='volume'"));
		// Parsing throws if the merged descriptor reply is not well-formed XML, which fails the
		// test.
		DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(reply.getBytes()));
	}

	@Test
	public void doCommandFileSystemAndOtherTargets() throws Exception {
		connectWithRci();
		String data = Base64.getEncoder().encodeToString("file content".getBytes());
		// The data element holds Base64 of the content, and put_file writes it under the storage
		// root.
		assertTrue(rci("<do_command target=\"file_system\"><put_file name=\"/f.txt\"><data>" + data + "</data></put_file></do_command>").contains("<put_file name='/f.txt'/>"));
		assertEquals("file content", new String(Files.readAllBytes(new File(root, "f.txt").toPath())));
		String reply = rci("<do_command target=\"file_system\"><ls dir=\"/\"/><get_file name=\"/f.txt\"/></do_command>");
		// ls reports f.txt with size 12, the byte length of "file content".
		assertTrue(reply, reply.contains("<file name= 'f.txt' size = '12' />"));
		assertTrue(reply, reply.contains("<data>" + data + "</data>"));
		// A path that climbs out of the root gives an error reply.
		assertTrue(rci("<do_command target=\"file_system\"><get_file name=\"/../x\"/></do_command>").contains("<error id='6'>"));
		rci("<do_command target=\"file_system\"><rm name=\"/f.txt\"/></do_command>");
		assertFalse(new File(root, "f.txt").exists());

		connector.registerDeviceRequestListener(new IDeviceRequestListener() {
			public String handleDeviceRequest(String target, byte[] data) {
				return null;
			}

			public String handleDeviceRequest(String target, String message) {
				return "<got>" + message + "</got>";
			}
		});
		// A target other than file_system goes to the device request listener with the command's
		// inner XML, and its answer is placed inside do_command.
		reply = rci("<do_command target=\"app\"><cmd a=\"1\">go</cmd></do_command>");
		assertTrue(reply, reply.contains("<do_command target='app'><got><cmd a=\"1\">go</cmd></got></do_command>"));
	}

	@Test
	public void childWithAFormatOutsideAQueryDescriptor() {
		// Builds descriptors with no QueryDescriptor and no connection: a child with a format must
		// still be found by its element name.
		Descriptor parent = new Descriptor((QueryDescriptor)null);
		Descriptor child = new Descriptor((QueryDescriptor)null);
		child.setElement("app");
		child.setFormat("app_format");
		parent.addDescriptor(child);
		assertEquals("app", ((Descriptor)parent.getChild("app")).getElement());
	}

	@Test
	public void rebootNeedsThePermission() throws Exception {
		connectWithRci();
		PowerManager power = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		// Without the REBOOT permission the command replies with an error and PowerManager counts
		// no reboot; after granting it through Robolectric's shadow the reply is an empty reboot
		// element and one reboot is counted.
		assertTrue(rci("<reboot/>").contains("<reboot><error id='2'>"));
		assertEquals(0, Shadows.shadowOf(power).getTimesRebooted());
		Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.REBOOT);
		assertTrue(rci("<reboot/>").contains("<reboot/>"));
		assertEquals(1, Shadows.shadowOf(power).getTimesRebooted());
	}

	@Test
	public void malformedEmptyAndCompressedRequests() throws Exception {
		connectWithRci();
		// An unclosed request and an empty one get different error ids, while the compressed
		// request answers as the plain query does.
		assertTrue(server.rci("<rci_request><query_setting>", false).contains("<error id='2'>"));
		assertTrue(rci("").contains("<error id='3'>"));
		assertTrue(server.rci("<rci_request version=\"1.1\"><query_setting><app/></query_setting></rci_request>", true).contains("<volume>3</volume>"));
	}
}
