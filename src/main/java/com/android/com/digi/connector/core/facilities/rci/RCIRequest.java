/*
 * Collects the packets of one RCI request and turns them into a tree of RCIRequestElement.
 * addStart reads the compression flag and the announced size from the start packet. Each packet's
 * bytes after its header offset are appended in arrival order. addStart must come first, since the
 * flag it sets decides whether parseRequest inflates the data. isComplete tells the caller when
 * enough has arrived, and parseRequest then replaces the root with the parsed tree.
 */
package com.android.com.digi.connector.core.facilities.rci;

import com.android.com.digi.connector.core.compression.CompressionAlgorithm;
import com.android.com.digi.connector.core.utils.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An RCI request put together from its start, data and end packets.
 */
public class RCIRequest implements RCIConstants {

	private final ByteArrayOutputStream data = new ByteArrayOutputStream();
	private boolean compressed;
	private long expectedSize;
	private boolean ended;
	/**
	 * A nameless root until parseRequest succeeds; a failed parse leaves this same form.
	 */
	private RCIRequestElement rootElement = new RCIRequestElement("", null);

	public void addStart(byte[] packet) {
		// Read as an unsigned byte, so a flag value above 127 still compares correctly.
		compressed = (packet[INDX_COMPRESSION_ALGORITHM] & 0xFF) == CompressionAlgorithm.ID_ZLIB;
		if (compressed) {
			// For compressed data the announced size is the compressed size, which matches the raw
			// bytes that isComplete counts.
			expectedSize = ByteUtils.getMultiByte(packet, INDX_BYTE_SIZE_COMPRESSED, LENGTH_BYTE_SIZE);
			append(packet, INDX_DATA_CMD_START_COMPRESSED);
		} else {
			expectedSize = ByteUtils.getMultiByte(packet, INDX_BYTE_SIZE_UNCOMPRESSED, LENGTH_BYTE_SIZE);
			append(packet, INDX_DATA_CMD_START_UNCOMPRESSED);
		}
	}

	public void appendDataBlock(byte[] packet) {
		append(packet, INDX_DATA_CMD_DATA_BLOCK);
	}

	public void appendEnd(byte[] packet) {
		append(packet, INDX_DATA_CMD_END);
		// The end packet makes the request complete even if fewer bytes arrived than were
		// announced.
		ended = true;
	}

	/**
	 * Returns whether the end packet arrived or all the announced bytes are in.
	 */
	public boolean isComplete() {
		// If 300 bytes are announced and the start packet carries 100 and a data block 200, the
		// request is complete at 300 without an end packet.
		return ended || data.size() >= expectedSize;
	}

	/**
	 * Parses the request. When it can't be parsed, the root element is left without a name.
	 */
	public void parseRequest() {
		try {
			InputStream in = new ByteArrayInputStream(data.toByteArray());
			if (compressed)
				in = new InflaterInputStream(in);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// External general and parameter entities are switched off, so the parser does not
			// load entity content from outside the document.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser sp = spf.newSAXParser();
			// A one-element array lets the anonymous handler pass back the first element it sees,
			// which is the document root.
			final RCIRequestElement[] result = new RCIRequestElement[1];
			sp.parse(in, new DefaultHandler() {
				private RCIRequestElement current;

				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					// Each new element is attached under the one still open, and endElement steps
					// back to its parent, so the XML nesting becomes the tree.
					current = new RCIRequestElement(qName, current);
					if (result[0] == null)
						result[0] = current;
					for (int i = 0; i < attributes.getLength(); i++)
						current.addAttribute(new RCIRequestAttribute(attributes.getQName(i), attributes.getValue(i)));
				}

				public void endElement(String uri, String localName, String qName) {
					current = current.getParent();
				}

				// All text inside an element, including white space between its children, is
				// appended to it, and getValue trims the ends. For example, <a> 1 <b/></a> gives a
				// the value "1".
				public void characters(char[] ch, int start, int length) {
					if (current != null)
						current.appendText(new String(ch, start, length));
				}
			});
			rootElement = result[0];
		} catch (Exception e) {
			rootElement = new RCIRequestElement("", null);
		}
	}

	public RCIRequestElement getRootElement() {
		return rootElement;
	}

	/**
	 * A packet no longer than its header adds nothing.
	 */
	private void append(byte[] packet, int offset) {
		if (packet.length > offset)
			data.write(packet, offset, packet.length - offset);
	}
}
