/*
 * Stand-in for the ride API, a server that can't be had here: a small HTTP server on 127.0.0.1
 * that answers the search and the detail request from the rides in stubs/rides.json (read from
 * the working directory). On its own, from the project's root after a build:
 *   java -cp target/classes:<android-all jar> rideshare.RideServer 8080
 */
package rideshare;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RideServer {
	private final JSONArray rides;
	private final HttpServer server;

	/** Starts the server on the given port of 127.0.0.1; 0 takes a free one. */
	public RideServer(int port) throws Exception {
		rides = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/rides.json")), "UTF-8"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	/** The base address that the app's API setting takes. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/YOUR_API_KEY";
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			Map<String, String> q = new HashMap<String, String>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
			body = "detail".equals(q.get("action")) ? detail(q.get("id"))
					: search(q.get("from"), q.get("to"), q.get("date"));
			if (body == null) {
				status = 404;
				body = "unknown ride";
			}
		} catch (JSONException e) {
			status = 400;
			body = e.getMessage();
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The rides of one route and day; entries name their places by index into places. */
	private String search(String from, String to, String date) throws JSONException {
		List<String> places = new ArrayList<String>();
		JSONArray entries = new JSONArray();
		for (int i = 0; i < rides.length(); i++) {
			JSONObject r = rides.getJSONObject(i);
			if (!r.getString("from").equalsIgnoreCase(from) || !r.getString("to").equalsIgnoreCase(to)
					|| !r.getString("date").equals(date))
				continue;
			entries.put(new JSONArray().put(r.getLong("id")).put(r.getInt("status"))
					.put(new JSONArray().put(r.getString("start")).put(place(places, r.getString("from"))))
					.put(new JSONArray().put(r.getString("arrival")).put(place(places, r.getString("to"))))
					.put(r.get("price")).put(r.getInt("free")).put(r.getInt("total"))
					.put(r.getString("mobile")).put(r.getString("landline")).put(r.getString("email")));
		}
		return new JSONObject().put("places", new JSONArray(places))
				.put("days", new JSONArray().put(date))
				.put("resultset", new JSONObject().put(date, entries)).toString();
	}

	private static int place(List<String> places, String name) {
		if (!places.contains(name))
			places.add(name);
		return places.indexOf(name);
	}

	/** 0 text, 1 its prefix, 4 car speed class, 6 luggage class; null when no ride has the id. */
	private String detail(String id) throws JSONException {
		for (int i = 0; i < rides.length(); i++) {
			JSONObject r = rides.getJSONObject(i);
			if (String.valueOf(r.getLong("id")).equals(id))
				return new JSONArray().put(r.getString("text")).put(r.getString("prefix"))
						.put(JSONObject.NULL).put(JSONObject.NULL).put(r.getInt("speed"))
						.put(JSONObject.NULL).put(r.getInt("luggage")).toString();
		}
		return null;
	}

	public static void main(String[] args) throws Exception {
		System.out.println("Ride API stand-in at " + new RideServer(Integer.parseInt(args[0])).url());
	}
}
