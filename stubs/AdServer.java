/*
 * A stand-in for the ad server that FloatAd talks to: NOT the real service.
 * It plays the server on this machine, from a folder of units (U.properties
 * with x, y, fixed beside the creative U.png, and the ad page page.html):
 *   /delivery?unit=U  the unit's JSON, or 404 for a unit it does not have
 *   /files/NAME       a file of the folder (creatives and the ad page)
 *   /event?event=E    keeps and prints the event, answers 200
 * Run: java stubs/AdServer.java [port] [units folder]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class AdServer {
	public static final int DEFAULT_PORT = 8090;

	/** Each event received: its query, the event's name under "event". */
	public final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<>());
	private final File units;
	private final HttpServer server;

	public AdServer(int port, File units) throws IOException {
		this.units = units;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/delivery", this::delivery);
		server.createContext("/files/", this::file);
		server.createContext("/event", this::event);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void delivery(HttpExchange ex) throws IOException {
		String unit = new File(String.valueOf(query(ex).get("unit"))).getName();
		File props = new File(units, unit + ".properties");
		File creative = new File(units, unit + ".png");
		if (!props.isFile() || !creative.isFile()) {
			send(ex, 404, "text/plain", ("no unit " + unit).getBytes(StandardCharsets.UTF_8));
			return;
		}
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(props)) {
			p.load(in);
		}
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/files/";
		String json = String.format(
				"{\"url\":\"%s\",\"x\":%s,\"y\":%s,\"fixed\":%s,\"checksum\":\"%s\",\"creative\":\"%s\"}",
				base + "page.html?unit=" + unit, p.getProperty("x", "50"), p.getProperty("y", "50"),
				p.getProperty("fixed", "false"), md5(creative), base + creative.getName());
		send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	private void file(HttpExchange ex) throws IOException {
		File f = new File(units, new File(ex.getRequestURI().getPath()).getName());
		if (!f.isFile()) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		send(ex, 200, f.getName().endsWith(".html") ? "text/html" : "image/png", Files.readAllBytes(f.toPath()));
	}

	private void event(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		events.add(q);
		System.out.println("event " + q);
		send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new LinkedHashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	private static String md5(File f) throws IOException {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File folder = new File(args.length > 1 ? args[1] : "stubs/units");
		AdServer server = new AdServer(port, folder);
		System.out.println("Stand-in ad server on " + server.url() + " serving " + folder);
	}
}
