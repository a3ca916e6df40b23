package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the app's server, which is not available: answers the app's interfaces on
 * 127.0.0.1 from a data file of its own (server.properties beside this file).
 * Run: java stubs/standin/AppServer.java [port [data file]]
 */
public class AppServer {
	private static class Account {
		String name, password, uid, balance;
		List<String> msgs = new ArrayList<>();
	}

	private final Properties data = new Properties();
	private final Map<String, Account> accounts = new HashMap<>();
	private final File dir;
	private int installs;
	private HttpServer server;

	private AppServer(File dataFile) throws IOException {
		dir = dataFile.getAbsoluteFile().getParentFile();
		try (Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
			data.load(in);
		}
		// account.<name>=<password>,<uid>,<balance>,<message>|<message>...
		for (String key : data.stringPropertyNames()) {
			if (key.startsWith("account.")) {
				String[] f = data.getProperty(key).split(",", 4);
				Account a = new Account();
				a.name = key.substring(8);
				a.password = f[0];
				a.uid = f[1];
				a.balance = f[2];
				if (f.length > 3 && !f[3].isEmpty()) {
					a.msgs.addAll(Arrays.asList(f[3].split("\\|")));
				}
				accounts.put(a.name, a);
			}
		}
	}

	public static AppServer start(int port, String dataFile) throws IOException {
		AppServer s = new AppServer(new File(dataFile));
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18080,
				args.length > 1 ? args[1] : "stubs/standin/server.properties");
		System.out.println("stand-in server on 127.0.0.1:" + (args.length > 0 ? args[0] : "18080"));
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		if (path.equals("package/" + data.getProperty("package"))) {
			send(ex, 200, Files.readAllBytes(new File(dir, data.getProperty("package")).toPath()));
			return;
		}
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("result", 0);
		Account user = null;
		if (q.containsKey("uid")) {
			for (Account a : accounts.values()) {
				if (a.uid.equals(q.get("uid")) && md5(a.password).equals(q.get("pwd"))) {
					user = a;
				}
			}
			if (user == null) {
				fail(reply, -2, "认证失败");
			}
		}
		if (reply.get("result").equals(0)) {
			switch (path) {
			case "config/update":
				boolean newer = compareVersions(data.getProperty("version"), q.getOrDefault("v", "")) > 0;
				reply.put("JKey_UpgradeUrl", newer
						? "http://" + ex.getRequestHeaders().getFirst("Host") + "/package/" + data.getProperty("package") : "");
				reply.put("JKey_UpgradeInfo", newer ? data.getProperty("upgrade_info") : "");
				break;
			case "config/app":
				if (!data.getProperty("flag").equals(q.get("flag"))) {
					reply.put("APPSERVER_DEFAULT_CONFIG", data.getProperty("flag"));
					reply.put("service_phone", data.getProperty("service_phone"));
					reply.put("service_time", data.getProperty("service_time"));
					reply.put("Index_Ad_Url", data.getProperty("ad_url"));
				}
				break;
			case "account/login":
				Account a = accounts.get(q.getOrDefault("account", ""));
				if (a == null || !md5(a.password).equals(q.get("pwd"))) {
					fail(reply, -1, "账号或密码错误");
				} else {
					reply.put("uid", a.uid);
				}
				break;
			case "statistic/record_install":
				reply.put("installs", ++installs);
				break;
			case "user/balance":
			case "user/info":
			case "statistic/pull_msg2":
				if (user == null) {
					fail(reply, -2, "认证失败");
				} else if (path.equals("user/balance")) {
					reply.put("BASICBALANCE", user.balance);
				} else if (path.equals("user/info")) {
					reply.put("account", user.name);
				} else {
					reply.put("msgs", new ArrayList<>(user.msgs));
					user.msgs.clear();
				}
				break;
			default:
				fail(reply, -3, "未知接口");
			}
		}
		String body = json(reply);
		System.out.println(path + " -> " + body);
		send(ex, 200, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void fail(Map<String, Object> reply, int result, String reason) {
		reply.put("result", result);
		reply.put("reason", reason);
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Dotted versions compared number by number: "1.0.10" is newer than "1.0.9". */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(number(x, i), number(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int number(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i]) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String json(Map<String, Object> map) {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, Object> e : map.entrySet()) {
			sb.append(sb.length() > 1 ? "," : "").append(quote(e.getKey())).append(':');
			Object v = e.getValue();
			if (v instanceof List) {
				List<String> quoted = new ArrayList<>();
				for (Object item : (List<?>) v) {
					quoted.add(quote(item.toString()));
				}
				sb.append('[').append(String.join(",", quoted)).append(']');
			} else {
				sb.append(v instanceof Integer ? v.toString() : quote(v.toString()));
			}
		}
		return sb.append('}').toString();
	}

	private static String quote(String s) {
		return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}
}
