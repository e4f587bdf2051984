package com.evdarex;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.Callable;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;

import servers.ChatServer;

/**
 * A broker's side of the chat: signed in to prosody as that broker from the app's own resource,
 * it collects what the app sends and answers as the broker's app would.
 */
public class Broker {
	final String id;
	final XMPPConnection connection;
	final PacketCollector inbox;

	public Broker(String id) throws Exception {
		this.id = id;
		// 5222 is the standard XMPP client port.
		connection = new XMPPConnection(new ConnectionConfiguration(ChatServer.XMPP_HOST, 5222));
		connection.connect();
		// The collector exists before login, so no message that arrives at sign-in is missed.
		inbox = connection.createPacketCollector(new PacketTypeFilter(Message.class));
		connection.login(id, ChatServer.xmppPassword(id), "android");
	}

	/** The body of the next chat message sent to this broker, while the app runs. */
	public JSONObject receive() throws Exception {
		final Message[] message = new Message[1];
		AppTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// pollResult does not block, so waitFor keeps the app's looper running between
				// polls.
				message[0] = (Message) inbox.pollResult();
				return message[0] != null;
			}
		});
		return JSONObject.parseObject(message[0].getBody());
	}

	public void send(String userId, JSONObject body) throws Exception {
		// The ids go inside the JSON body, where the app reads sender and receiver.
		body.put("fromUserId", id);
		body.put("toUserId", userId);
		// No listener is given; anything sent back reaches the inbox collector instead.
		Chat chat = connection.getChatManager().createChat(userId + "@" + ChatServer.XMPP_HOST, null);
		chat.sendMessage(body.toJSONString());
	}

	public void close() {
		connection.disconnect();
	}
}
