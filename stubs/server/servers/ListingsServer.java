/*
 * Loads listings.json into the shared data field on every start, even when port 80 is already
 * taken and start returns without serving. /index.php dispatches on "m.a" and reads the city from
 * the "ecen" header's JSON city_id. Any RuntimeException, such as a failed find, becomes a code 1
 * error reply. Lists are cut into pages of 10 by page(). Distances are haversine metres on a
 * 6,371,000 m sphere. /images/ serves a file by name as image/png, or answers 404 if the file does
 * not exist.
 */
package servers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the listings server (m.listings.example, port 80): /index.php answers the
 * app's m/a calls from stubs/data/listings.json, filtering and paging for real; /images/ serves
 * the pictures in stubs/data/images.
 */
public class ListingsServer {
	static final Path DATA = Paths.get(System.getProperty("stubs.data", "stubs/data"));
	static final int PAGE_SIZE = 10;
	static JSONObject data;

	/** Starts the server once; a taken port means it already runs. */
	public static synchronized void start() throws IOException {
		data = JSON.parseObject(new String(Files.readAllBytes(DATA.resolve("listings.json")), StandardCharsets.UTF_8));
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException e) {
			return;
		}
		server.createContext("/index.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> q = params(exchange);
				String city = null;
				String ecen = exchange.getRequestHeaders().getFirst("ecen");
				if (ecen != null)
					city = JSON.parseObject(ecen).getString("city_id");
				Object reply;
				try {
					reply = answer(q.get("m") + "." + q.get("a"), q, city);
				} catch (RuntimeException e) {
					reply = error(e.toString());
				}
				send(exchange, "application/json; charset=utf-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/images/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Path file = DATA.resolve("images").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
				if (!Files.exists(file)) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				send(exchange, "image/png", Files.readAllBytes(file));
			}
		});
		server.start();
	}

	static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The query's parameters, and a POSTed form's on top of them. */
	static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		decode(exchange.getRequestURI().getRawQuery(), map);
		decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), map);
		return map;
	}

	static void decode(String form, Map<String, String> map) {
		if (form == null || form.isEmpty())
			return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	static JSONObject ok(Object value) {
		JSONObject reply = new JSONObject(true);
		reply.put("code", 0);
		reply.put("data", value);
		return reply;
	}

	static JSONObject error(String msg) {
		JSONObject reply = new JSONObject(true);
		reply.put("code", 1);
		reply.put("msg", msg);
		return reply;
	}

	static JSONObject answer(String call, Map<String, String> q, String city) {
		if (call.equals("sale.condition"))
			return ok(condition(city));
		if (call.equals("index.launch"))
			return ok(map("city_list", list("cities", null, "name", "id")));
		if (call.equals("index.city"))
			return ok(map("city", nearestCity(num(q.get("slat")), num(q.get("slng")))));
		if (call.equals("sale.index"))
			return ok(map("house_list", houses(q, city)));
		if (call.equals("ajax.word"))
			return ok(map("word_list", words(q.get("keywords"), city)));
		if (call.equals("sale.detail"))
			return ok(detail(q.get("id"), q.get("uid")));
		if (call.equals("user.doregister"))
			return ChatServer.register(q.get(q.get("type")), q.get("password"));
		if (call.equals("map.index"))
			return ok(map("community_list", mapCommunities(q)));
		if (call.equals("community.detail"))
			return ok(community(q.get("id")));
		if (call.equals("sale.history"))
			return ok(map("house_list", rows("deals", q.get("c_id"))));
		if (call.equals("sale.looks"))
			return ok(looks(q.get("id")));
		if (call.equals("sale.comment"))
			return ok(map("reviews_list", comments(q.get("id"))));
		if (call.equals("index.history")) {
			JSONArray rows = new JSONArray();
			for (String id : q.get("id").split(","))
				if (!id.isEmpty())
					rows.add(listRow(find("houses", "house_id", id)));
			return ok(map("house_list", rows));
		}
		if (call.equals("broker.index"))
			return ok(map("broker_list", brokers(q, city)));
		if (call.equals("broker.shop")) {
			JSONObject shop = map("house_list", houses(q, city));
			shop.put("community", shopCommunities(q.get("uid")));
			return ok(shop);
		}
		return error("unknown call " + call);
	}

	/** A house as the lists show it. */
	static JSONObject listRow(JSONObject h) {
		JSONObject row = pick(h, "house_id", "c_id", "title", "property_name", "price", "room", "square_int");
		row.put("s_thumb", image(h.getJSONArray("photos").getString(0)));
		row.put("distance", "");
		return row;
	}

	static String name(String list, JSONObject h, String key) {
		return data.getJSONObject("condition").getJSONArray(list).getJSONObject(h.getIntValue(key) - 1).getString("name");
	}

	/** The communities inside the bounds, with their house counts and prices. */
	static JSONArray mapCommunities(Map<String, String> q) {
		JSONArray rows = new JSONArray();
		for (Object o : data.getJSONArray("communities")) {
			JSONObject c = (JSONObject) o;
			double lat = c.getDoubleValue("lat"), lng = c.getDoubleValue("lng");
			if (lat < num(q.get("slatfrom")) || lat > num(q.get("slatto")) || lng < num(q.get("slngfrom")) || lng > num(q.get("slngto")))
				continue;
			JSONObject row = pick(c, "property_name", "lat", "lng");
			row.put("c_id", c.getIntValue("c_id"));
			JSONArray listings = rows("houses", c.getString("c_id"));
			double low = Double.MAX_VALUE;
			long total = 0;
			for (Object d : listings) {
				total += ((JSONObject) d).getLongValue("price_unit");
				low = Math.min(low, ((JSONObject) d).getDoubleValue("price"));
			}
			row.put("housecount", listings.size());
			row.put("avg_price", String.valueOf(listings.isEmpty() ? 0 : total / listings.size()));
			row.put("f_price", listings.isEmpty() ? "0" : String.valueOf(low));
			rows.add(row);
		}
		return rows;
	}

	/** A community with its prices and listings worked out from its houses. */
	static JSONObject community(String id) {
		JSONObject c = find("communities", "c_id", id);
		JSONObject detail = pick(c, "c_id", "city_id", "pinyin", "property_name", "complete_year", "address", "metro", "mgt_price",
				"environment", "transportation", "business", "entertainment", "surface", "framework", "remark");
		detail.put("area_id", c.getString("area"));
		detail.put("plate_id", c.getString("plate"));
		detail.put("property_usage", c.getString("usage"));
		detail.put("property_type", c.getString("usage"));
		detail.put("dev_company", c.getString("developer"));
		detail.put("mgt_company", c.getString("property_company"));
		detail.put("years", c.getString("years"));
		JSONArray listings = rows("houses", id);
		long total = 0;
		for (Object o : listings)
			total += ((JSONObject) o).getLongValue("price_unit");
		detail.put("avg_price", listings.isEmpty() ? "0" : String.valueOf(total / listings.size()));
		detail.put("sale_num", String.valueOf(listings.size()));
		detail.put("hire_num", "0");
		detail.put("photo_num", String.valueOf(c.getJSONArray("photos").size()));
		detail.put("is_display", "1");
		detail.put("room", "");
		detail.put("square", "");
		detail.put("mod_date", "");
		detail.put("thumb", image(c.getJSONArray("photos").getString(0)));
		JSONObject map = new JSONObject(true);
		map.put("x", c.getString("lng"));
		map.put("y", c.getString("lat"));
		detail.put("map", map.toJSONString());
		detail.put("image", photos(c));
		return detail;
	}

	/** The community's houses in the table ("houses" on sale, "deals" signed on mod_time) as deal rows. */
	static JSONArray rows(String table, String cid) {
		JSONArray rows = new JSONArray();
		for (Object o : data.getJSONArray(table)) {
			JSONObject h = (JSONObject) o;
			if (!h.getString("c_id").equals(cid))
				continue;
			JSONObject row = pick(h, "house_id", "c_id", "title", "property_name", "price", "room", "square_int", "direction", "bedroom", "mod_time");
			row.put("fitment", name("fitment_list", h, "fitment"));
			row.put("floor_type", name("housetype_list", h, "floor_type"));
			row.put("floor", h.getString("floor").split("/")[0]);
			row.put("floor_all", h.getString("floor").split("/")[1]);
			row.put("parlor", h.getString("room").replaceAll(".*室(\\d)厅", "$1"));
			row.put("price_unit", String.valueOf(Math.round(h.getDoubleValue("price") * 10000 / h.getIntValue("square_int"))));
			row.put("complete_year", find("communities", "c_id", cid).getString("complete_year"));
			rows.add(row);
		}
		return rows;
	}

	/** Who viewed the house and when: all of them, and those of the last two weeks. */
	static JSONObject looks(String id) {
		JSONArray rows = new JSONArray();
		int count = 0, recent = 0;
		for (Object o : data.getJSONArray("looks")) {
			JSONObject look = (JSONObject) o;
			if (!look.getString("house_id").equals(id))
				continue;
			JSONObject broker = find("brokers", "user_id", look.getString("user_id"));
			JSONObject row = pick(broker, "user_id", "realname", "phone");
			row.put("look_num", look.getIntValue("look_num"));
			row.put("look_date", LocalDate.now().minusDays(look.getIntValue("days_ago")).toString());
			rows.add(row);
			count += look.getIntValue("look_num");
			if (look.getIntValue("days_ago") <= 14)
				recent += look.getIntValue("look_num");
		}
		JSONObject looks = map("look_list", rows);
		looks.put("count", count);
		looks.put("work_count", String.valueOf(recent));
		return looks;
	}

	static JSONArray comments(String id) {
		JSONArray rows = new JSONArray();
		for (Object o : data.getJSONArray("comments")) {
			JSONObject comment = (JSONObject) o;
			if (comment.getString("house_id").equals(id)) {
				JSONObject row = pick(find("brokers", "user_id", comment.getString("user_id")), "user_id", "realname", "phone");
				row.put("photo", image("broker"));
				row.put("title", comment.getString("title"));
				row.put("content", comment.getString("content"));
				rows.add(row);
			}
		}
		return rows;
	}

	static final Comparator<Object> NEAREST_FIRST = new Comparator<Object>() {
		public int compare(Object a, Object b) {
			return Long.compare(((JSONObject) a).getLongValue("distance"), ((JSONObject) b).getLongValue("distance"));
		}
	};

	/** One page of the city's brokers within distance km of slat/slng, nearest first. */
	static JSONArray brokers(Map<String, String> q, String city) {
		final double lat = num(q.get("slat")), lng = num(q.get("slng"));
		List<JSONObject> near = new ArrayList<JSONObject>();
		for (Object o : data.getJSONArray("brokers")) {
			JSONObject b = (JSONObject) o;
			String keyword = q.get("keyword");
			if ((city == null || city.equals(b.getString("city_id"))) && metres(lat, lng, b) <= num(q.get("distance")) * 1000
					&& (!given(keyword) || b.getString("realname").contains(keyword))) {
				JSONObject row = pick(b, "user_id", "realname", "email", "phone", "dept_name", "role_name");
				row.put("distance", Math.round(metres(lat, lng, b)));
				row.put("house_num", count("user_id", b.getString("user_id")));
				row.put("photo", image("broker"));
				near.add(row);
			}
		}
		Collections.sort(near, NEAREST_FIRST);
		return page(near, q);
	}

	/** The communities a broker has houses in, with how many. */
	static JSONArray shopCommunities(String uid) {
		JSONArray communities = new JSONArray();
		for (Object o : data.getJSONArray("communities")) {
			JSONObject c = (JSONObject) o;
			int n = 0;
			for (Object h : data.getJSONArray("houses"))
				if (c.getString("c_id").equals(((JSONObject) h).getString("c_id")) && uid.equals(((JSONObject) h).getString("user_id")))
					n++;
			if (n > 0) {
				JSONObject row = pick(c, "property_name", "c_id");
				row.put("house_num", String.valueOf(n));
				row.put("user_id", uid);
				communities.add(row);
			}
		}
		return communities;
	}

	static JSONObject find(String table, String key, String value) {
		for (Object o : data.getJSONArray(table))
			if (value != null && value.equals(((JSONObject) o).getString(key)))
				return (JSONObject) o;
		throw new IllegalArgumentException("no " + key + " " + value);
	}

	static int count(String key, String value) {
		int n = 0;
		for (Object o : data.getJSONArray("houses"))
			if (value.equals(((JSONObject) o).getString(key)))
				n++;
		return n;
	}

	/** The city's communities whose name holds the keywords, with their house counts. */
	static JSONArray words(String keywords, String city) {
		JSONArray words = new JSONArray();
		for (Object o : list("communities", city, "c_id", "property_name")) {
			JSONObject c = (JSONObject) o;
			if (given(keywords) && c.getString("property_name").contains(keywords)) {
				c.put("house_num", count("c_id", c.getString("c_id")));
				words.add(c);
			}
		}
		return words;
	}

	static String image(String name) {
		return "http://m.listings.example/images/" + name + ".png";
	}

	/** The photos of a house or community: its pictures in stubs/data/images. */
	static JSONArray photos(JSONObject row) {
		JSONArray images = new JSONArray();
		for (Object name : row.getJSONArray("photos")) {
			JSONObject image = new JSONObject(true);
			image.put("l_pic", image((String) name));
			image.put("m_pic", image((String) name));
			images.add(image);
		}
		return images;
	}

	/** A house with its photos and its broker: the one given, or the house's own. */
	static JSONObject detail(String id, String uid) {
		JSONObject h = find("houses", "house_id", id);
		JSONObject house = pick(h, "house_id", "c_id", "title", "property_name", "price", "room", "floor", "direction");
		house.put("square", h.getIntValue("square_int"));
		house.put("price_unit", Math.round(h.getDoubleValue("price") * 10000 / h.getIntValue("square_int")));
		JSONArray fitments = data.getJSONObject("condition").getJSONArray("fitment_list");
		house.put("fitment", fitments.getJSONObject(h.getIntValue("fitment") - 1).getString("name"));
		house.put("image", photos(h));
		JSONObject broker = pick(find("brokers", "user_id", given(uid) ? uid : h.getString("user_id")), "user_id", "realname", "phone");
		broker.put("photo", image("broker"));
		broker.put("house_num", count("user_id", broker.getString("user_id")));
		house.put("broker", broker);
		return house;
	}

	static JSONObject map(String key, Object value) {
		JSONObject object = new JSONObject(true);
		object.put(key, value);
		return object;
	}

	static JSONObject condition(String city) {
		JSONObject condition = data.getJSONObject("condition").clone();
		condition.put("plate_list", list("plates", city, "plate_name", "plate_id", "status", "up_plate", "pinyin", "children"));
		return condition;
	}

	/** The named table's rows in the given city (any city when null), with just these keys. */
	static JSONArray list(String table, String city, String... keys) {
		JSONArray rows = new JSONArray();
		for (Object o : data.getJSONArray(table)) {
			JSONObject row = (JSONObject) o;
			if (city != null && !city.equals(row.getString("city_id")))
				continue;
			rows.add(pick(row, keys));
		}
		return rows;
	}

	static JSONObject pick(JSONObject row, String... keys) {
		JSONObject object = new JSONObject(true);
		for (String key : keys)
			object.put(key, row.get(key));
		return object;
	}

	static JSONObject nearestCity(double lat, double lng) {
		JSONObject best = null;
		for (Object o : data.getJSONArray("cities")) {
			JSONObject c = (JSONObject) o;
			if (best == null || metres(lat, lng, c) < metres(lat, lng, best))
				best = c;
		}
		return pick(best, "id", "name");
	}

	static double num(String s) {
		return s == null || s.isEmpty() || s.equals("null") ? 0 : Double.parseDouble(s);
	}

	static double metres(double lat, double lng, JSONObject row) {
		double p1 = Math.toRadians(lat), p2 = Math.toRadians(row.getDoubleValue("lat"));
		double dp = p2 - p1, dl = Math.toRadians(row.getDoubleValue("lng") - lng);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The entry of a condition list whose value is given; null for 0 or none. */
	static JSONObject option(String list, String value) {
		if (num(value) == 0)
			return null;
		for (Object o : data.getJSONObject("condition").getJSONArray(list)) {
			JSONObject entry = (JSONObject) o;
			if (entry.getString("value").equals(value))
				return entry;
		}
		return null;
	}

	static boolean given(String value) {
		return value != null && !value.isEmpty() && !value.equals("0") && !value.equals("null");
	}

	static boolean within(JSONObject range, double value) {
		return range == null || (value >= range.getDoubleValue("start") && value < range.getDoubleValue("end"));
	}

	/** One page of the city's houses that pass every filter given; nearby searches add distance, nearest first. */
	static JSONArray houses(Map<String, String> q, String city) {
		boolean nearby = given(q.get("slat")) && given(q.get("distance"));
		double radius = 0;
		if (nearby) {
			String name = data.getJSONObject("condition").getJSONArray("distance_list")
					.getJSONObject(Integer.parseInt(q.get("distance")) - 1).getString("name");
			radius = Double.parseDouble(name.replaceAll("[^0-9.]", ""));
		}
		JSONObject price = option("price_list", q.get("price"));
		JSONObject square = option("acreage_list", q.get("square"));
		JSONArray matches = new JSONArray();
		for (Object o : data.getJSONArray("houses")) {
			JSONObject h = (JSONObject) o;
			if (city != null && !city.isEmpty() && !city.equals(h.getString("city_id")))
				continue;
			if ("1".equals(q.get("recommand")) && h.getIntValue("recommand") != 1)
				continue;
			String[] exact = { "area", "plate", "bedroom", "fitment", "floor_type", "c_id", "uid" };
			boolean pass = within(price, h.getDoubleValue("price")) && within(square, h.getDoubleValue("square_int"));
			for (String key : exact)
				if (given(q.get(key)) && !q.get(key).equals(h.getString(key.equals("uid") ? "user_id" : key)))
					pass = false;
			String keywords = q.get("keywords");
			if (given(keywords) && !h.getString("title").contains(keywords) && !h.getString("property_name").contains(keywords))
				pass = false;
			JSONObject row = listRow(h);
			if (nearby) {
				double d = metres(num(q.get("slat")), num(q.get("slng")), h);
				pass &= d <= radius;
				row.put("distance", String.valueOf(Math.round(d)));
			}
			if (pass)
				matches.add(row);
		}
		if (nearby)
			Collections.sort(matches, NEAREST_FIRST);
		return page(matches, q);
	}

	static JSONArray page(List<?> matches, Map<String, String> q) {
		int page = Math.max(1, (int) num(q.get("page")));
		JSONArray rows = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(matches.size(), page * PAGE_SIZE); i++)
			rows.add(matches.get(i));
		return rows;
	}
}
