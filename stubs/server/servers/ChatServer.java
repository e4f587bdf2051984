package servers;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * Replacement for the chat account server (app.chatserver.example:8080): /hcapi/servlet/ answers
 * the app's servlets from one user store (the brokers of stubs/data/listings.json and the users it
 * signs up), giving each user an XMPP account on prosody made in-band; a login's session is kept
 * by cookie; /avatar/ serves the users' pictures.
 */
public class ChatServer {
	public static final String XMPP_HOST = "xmpp.chat.example";
	/** users by id, and by user name for those who sign in with one */
	static final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
	static final Map<String, JSONObject> byName = new HashMap<String, JSONObject>();
	static final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
	static int nextId = 10001;
	static final Map<String, List<String>> groups = new HashMap<String, List<String>>();
	/** what the app's users sent as feedback */
	public static final List<JSONObject> feedback = new ArrayList<JSONObject>();

	/** Starts the server once, with an XMPP account for each broker; a taken port means it runs. */
	public static synchronized void start() throws Exception {
		ListingsServer.start();
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		} catch (BindException e) {
			return;
		}
		for (Object o : ListingsServer.data.getJSONArray("brokers")) {
			JSONObject broker = (JSONObject) o;
			addUser(broker.getString("user_id"), broker.getString("realname"), broker.getString("phone"), null);
		}
		server.createContext("/hcapi/servlet/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = ListingsServer.params(exchange);
				String cookie = exchange.getRequestHeaders().getFirst("Cookie");
				JSONObject user = cookie == null ? null : sessions.get(cookie.replaceAll(".*JSESSIONID=([^;]*).*", "$1"));
				String servlet = exchange.getRequestURI().getPath().replaceAll(".*/", "");
				JSONObject reply;
				synchronized (ChatServer.class) {
					reply = answer(servlet, form, user, exchange);
				}
				ListingsServer.send(exchange, "application/json; charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/activity/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				ListingsServer.send(exchange, "text/html; charset=utf-8", Files.readAllBytes(ListingsServer.DATA.resolve("activity.html")));
			}
		});
		server.createContext("/avatar/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				ListingsServer.send(exchange, "image/png", Files.readAllBytes(ListingsServer.DATA.resolve("images/avatar.png")));
			}
		});
		server.start();
		BroadcastComponent.start();
	}

	/** The brokers a group call went to. */
	static synchronized List<String> group(String id) {
		return groups.get(id);
	}

	/** Picks the brokers for a group call: near the caller, or working in the plate. */
	static JSONObject callGroup(Map<String, String> form, JSONObject user) {
		if (user == null)
			return reply(10000, "msg", "请先登录");
		String type = form.get("operType");
		List<String> brokers = new ArrayList<String>();
		for (Object o : ListingsServer.data.getJSONArray("brokers")) {
			JSONObject broker = (JSONObject) o;
			boolean chosen = type.equals("OBTAIN_CSC_AGENT")
					|| type.equals("BY_PLATE") && broker.getString("plate").equals(form.get("plateId"))
					|| type.equals("BY_LNG_LAT") && ListingsServer.metres(ListingsServer.num(form.get("slat")), ListingsServer.num(form.get("slng")), broker) <= 3000;
			if (chosen)
				brokers.add(broker.getString("user_id"));
		}
		String id = "g" + (groups.size() + 1);
		groups.put(id, brokers);
		JSONObject data = new JSONObject(true);
		data.put("result_code", 1);
		if (type.equals("OBTAIN_CSC_AGENT")) {
			data.put("cscAgent", id);
		} else {
			data.put("groupId", id);
			data.put("userCount", brokers.size());
		}
		return ListingsServer.ok(data);
	}

	/** The XMPP password of a user: the same for an id in every run, as prosody keeps accounts. */
	public static String xmppPassword(String id) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((id + "@" + XMPP_HOST).getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest)).substring(0, 12);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONObject addUser(String id, String nickname, String name, String password) {
		JSONObject user = new JSONObject(true);
		user.put("userId", id);
		user.put("userNickname", nickname);
		user.put("userName", name);
		user.put("password", password);
		user.put("userHead", "http://app.chatserver.example:8080/avatar/" + id + ".jpg");
		user.put("userDescription", "");
		user.put("userBirthday", "");
		users.put(id, user);
		if (name != null)
			byName.put(name, user);
		try {
			XMPPConnection connection = new XMPPConnection(new ConnectionConfiguration(XMPP_HOST, 5222));
			connection.connect();
			try {
				new AccountManager(connection).createAccount(id, xmppPassword(id));
			} catch (XMPPException e) {
				// made in an earlier run: the password is the same
			}
			connection.disconnect();
		} catch (XMPPException e) {
			throw new IllegalStateException("XMPP server not reached: run stubs/prosody/start", e);
		}
		return user;
	}

	static boolean given(String value) {
		return value != null && !value.trim().isEmpty();
	}

	/** Signs a user up with a mobile number or e-mail address as name; the name is taken once. */
	static synchronized JSONObject register(String name, String password) {
		if (!given(name) || !given(password))
			return reply(1, "msg", "用户名或密码为空");
		if (byName.containsKey(name))
			return reply(1, "msg", "该账号已注册");
		addUser(String.valueOf(nextId++), name, name, password);
		return reply(0, "msg", "注册成功");
	}

	static JSONObject reply(int code, String key, Object data) {
		JSONObject reply = new JSONObject(true);
		reply.put("code", code);
		reply.put(key, data);
		return reply;
	}

	static JSONObject answer(String servlet, Map<String, String> form, JSONObject user, HttpExchange exchange) {
		if (servlet.equals("LoginServlet"))
			return login(form, exchange);
		if (servlet.equals("FeedbackServlet")) {
			JSONObject data = new JSONObject(true);
			data.put("result_code", given(form.get("content")) && given(form.get("contact")) ? 1 : 0);
			if (data.getIntValue("result_code") == 1)
				feedback.add(ListingsServer.pick(new JSONObject(new HashMap<String, Object>(form)), "content", "contact", "calledName", "userType"));
			else
				data.put("msg", "意见和联系方式不能为空");
			return ListingsServer.ok(data);
		}
		if (servlet.equals("GiftServlet")) {
			JSONObject data = new JSONObject(true);
			data.put("code", 1);
			data.put("msg", "最新活动");
			data.put("pageUrl", "http://app.chatserver.example:8080/activity/index.html");
			data.put("shareUrl", "http://app.chatserver.example:8080/activity/index.html");
			data.put("shareTitle", "最新活动");
			data.put("shareContent", "在线咨询经纪人，赢物业费抵用券");
			return ListingsServer.ok(data);
		}
		if (servlet.equals("CallGroupServlet"))
			return callGroup(form, user);
		if (servlet.equals("GetUserDetailServlet")) {
			JSONObject found = users.get(form.get("userId"));
			if (found == null)
				return reply(0, "msg", "用户不存在");
			return reply(1, "data", ListingsServer.pick(found, "userId", "userNickname", "userHead", "userDescription"));
		}
		return reply(1, "msg", "unknown servlet " + servlet);
	}

	/** REG_AND_LOGIN signs a guest up on first use; both start a session by cookie. */
	static JSONObject login(Map<String, String> form, HttpExchange exchange) {
		String name = form.get("userName");
		JSONObject user = byName.get(name);
		JSONObject loginData = new JSONObject(true);
		if ("REG_AND_LOGIN".equals(form.get("operType")) && user == null)
			user = addUser(String.valueOf(nextId++), form.get("realName"), name, form.get("userPassword"));
		if (user == null || !String.valueOf(form.get("userPassword")).equals(user.getString("password"))) {
			loginData.put("code", 0);
			loginData.put("msg", "用户名或密码错误");
		} else {
			String session = UUID.randomUUID().toString();
			sessions.put(session, user);
			exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
			loginData.put("code", 1);
			loginData.put("msg", "登陆成功");
			JSONObject data = ListingsServer.pick(user, "userId", "userDescription", "userBirthday", "userHead", "userNickname");
			data.put("xmppPwd", xmppPassword(user.getString("userId")));
			loginData.put("data", data);
		}
		return ListingsServer.ok(ListingsServer.map("loginData", loginData));
	}
}
