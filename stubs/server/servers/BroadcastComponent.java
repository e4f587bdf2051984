package servers;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * The broadcast component of prosody (XEP-0114, broadcast.xmpp.chat.example on port 5347): a
 * message sent to <groupId>@broadcast.xmpp.chat.example goes on to each broker of that group.
 */
public class BroadcastComponent implements Runnable {
	static final String DOMAIN = "broadcast." + ChatServer.XMPP_HOST;
	private final Socket socket;
	private final OutputStream out;
	private final XMLStreamReader in;

	private BroadcastComponent() throws Exception {
		socket = new Socket("127.0.0.1", 5347);
		out = socket.getOutputStream();
		write("<stream:stream xmlns='jabber:component:accept' xmlns:stream='http://etherx.jabber.org/streams' to='" + DOMAIN + "'>");
		in = XMLInputFactory.newInstance().createXMLStreamReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		while (!(in.next() == XMLStreamConstants.START_ELEMENT && in.getLocalName().equals("stream")))
			;
		byte[] digest = MessageDigest.getInstance("SHA-1").digest((in.getAttributeValue(null, "id") + "secret").getBytes(StandardCharsets.UTF_8));
		write("<handshake>" + String.format("%040x", new BigInteger(1, digest)) + "</handshake>");
		while (!(in.next() == XMLStreamConstants.START_ELEMENT && in.getLocalName().equals("handshake")))
			if (in.getEventType() == XMLStreamConstants.START_ELEMENT && in.getLocalName().equals("error"))
				throw new IllegalStateException("prosody refused the broadcast component");
	}

	/** Connects the component to prosody and serves it in the background. */
	static void start() throws Exception {
		Thread thread = new Thread(new BroadcastComponent(), "broadcast component");
		thread.setDaemon(true);
		thread.start();
	}

	synchronized void write(String xml) throws Exception {
		out.write(xml.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	@Override
	public void run() {
		try {
			while (in.hasNext()) {
				if (in.next() != XMLStreamConstants.START_ELEMENT || !in.getLocalName().equals("message"))
					continue;
				String to = in.getAttributeValue(null, "to");
				String body = null;
				while (!(in.next() == XMLStreamConstants.END_ELEMENT && in.getLocalName().equals("message")))
					if (in.getEventType() == XMLStreamConstants.START_ELEMENT && in.getLocalName().equals("body"))
						body = in.getElementText();
				String group = to.substring(0, to.indexOf('@'));
				List<String> brokers = ChatServer.group(group);
				if (body == null || brokers == null)
					continue;
				for (String broker : brokers)
					write("<message type='chat' from='" + group + "@" + DOMAIN + "' to='" + broker + "@" + ChatServer.XMPP_HOST + "'><body>"
							+ escape(body) + "</body></message>");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
