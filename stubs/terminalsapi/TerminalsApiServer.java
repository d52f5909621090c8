// Stands in for the app's backend (TerminalsApi), which can't be had: the HTTP side of the replacement server.
package terminalsapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * POST /TerminalsApi/&lt;Name&gt; with a JSON, form or multipart body; GET or POST of any other path serves
 * the stored pictures (by their last path segment) and the pages Preferentialshow/&lt;id&gt; and
 * UserCenter/ColonoscopyPage/&lt;id&gt;. Binds 127.0.0.1 only.
 */
public final class TerminalsApiServer {
	public static final int DEFAULT_PORT = 18080;
	private static final Map<Integer, TerminalsApiServer> RUNNING = new HashMap<>();

	private final HttpServer http;
	private final int port;
	final Api api;

	private TerminalsApiServer(HttpServer http, int port, Api api) {
		this.http = http;
		this.port = port;
		this.api = api;
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		start(port);
		System.out.println("TerminalsApi stand-in listening on http://127.0.0.1:" + port + "/");
	}

	/** Starts the server, or returns the one already running on this port (in this JVM or, without a store, in another class loader or process). */
	public static synchronized TerminalsApiServer start(int port) {
		TerminalsApiServer running = RUNNING.get(port);
		if (running != null) return running;
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			TerminalsApiServer server = new TerminalsApiServer(http, port, new Api("http://127.0.0.1:" + port + "/", seed()));
			http.createContext("/", server::serve);
			http.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "terminalsapi");
				t.setDaemon(true);
				return t;
			}));
			http.start();
			RUNNING.put(port, server);
			return server;
		} catch (BindException e) {
			if (!answers(port)) throw new IllegalStateException("port " + port + " is taken", e);
			RUNNING.put(port, new TerminalsApiServer(null, port, null));
			return RUNNING.get(port);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized void stop() {
		if (http != null) http.stop(0);
		synchronized (TerminalsApiServer.class) {
			RUNNING.remove(port);
		}
	}

	public int getPort() {
		return port;
	}

	private static boolean answers(int port) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/TerminalsApi/Sys_GeLatestVersion").openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.getOutputStream().write("{}".getBytes());
			return new String(c.getInputStream().readAllBytes()).contains("user_version");
		} catch (IOException e) {
			return false;
		}
	}

	/** The seed is read from the class path (terminalsapi/seed.json), else from stubs/terminalsapi/seed.json under the working directory. */
	private static String seed() throws IOException {
		try (InputStream in = TerminalsApiServer.class.getResourceAsStream("seed.json")) {
			if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		return Files.readString(Path.of("stubs", "terminalsapi", "seed.json"));
	}

	private void serve(HttpExchange ex) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = "application/json; charset=utf-8";
			byte[] out;
			int code = 200;
			if (path.startsWith("/TerminalsApi/")) {
				Api.Req req = new Api.Req();
				if (ex.getRequestURI().getRawQuery() != null) form(ex.getRequestURI().getRawQuery(), req.p);
				parseBody(ex.getRequestHeaders().getFirst("Content-Type"), body, req);
				String name = path.substring("/TerminalsApi/".length());
				Object reply;
				synchronized (api) {
					reply = api.call(name, req);
				}
				if (reply == null) {
					code = 404;
					reply = Map.of("success", false, "msg", "no such endpoint: " + name);
				}
				out = Json.write(reply).getBytes(StandardCharsets.UTF_8);
			} else {
				Object got;
				synchronized (api) {
					got = api.file(path);
				}
				if (got instanceof byte[] b) {
					out = b;
					type = path.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
				} else if (got != null) {
					out = got.toString().getBytes(StandardCharsets.UTF_8);
					type = "text/html; charset=utf-8";
				} else {
					code = 404;
					out = "not found".getBytes();
					type = "text/plain";
				}
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, out.length);
			ex.getResponseBody().write(out);
		} catch (RuntimeException e) {
			e.printStackTrace();
			throw e;
		}
	}

	private static void parseBody(String contentType, byte[] body, Api.Req req) {
		String ct = contentType == null ? "" : contentType;
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
		if (ct.toLowerCase().startsWith("multipart/") && b.find()) {
			multipart(body, b.group(1), req);
			return;
		}
		String text = new String(body, StandardCharsets.UTF_8).trim();
		if (text.startsWith("{")) {
			@SuppressWarnings("unchecked")
			Map<String, Object> m = (Map<String, Object>) Json.parse(text);
			req.p.putAll(m);
		} else if (text.contains("=")) {
			form(text, req.p);
		}
	}

	private static void form(String text, Map<String, Object> into) {
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** Text parts become fields; every part with a filename (whatever its part name) becomes an upload. */
	private static void multipart(byte[] body, String boundary, Api.Req req) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] gap = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
			start += 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, gap, start);
			if (next < 0 || headEnd < 0 || headEnd > next) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int from = headEnd + gap.length, to = Math.max(from, next - 2);
			String name = attr(head, "name"), file = attr(head, "filename");
			if (file != null) {
				String key = file.isEmpty() ? String.valueOf(name) : file;
				while (req.files.containsKey(key)) key = "_" + key;
				req.files.put(key, Arrays.copyOfRange(body, from, to));
			}
			else if (name != null) req.p.put(name, new String(body, from, to - from, StandardCharsets.UTF_8));
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}
}
