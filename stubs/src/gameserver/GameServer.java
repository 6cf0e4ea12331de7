// Stand-in for the game's server, for running and testing the app here: the HTTP front (JDK HttpServer) at /trigalaxy-backend/.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the app's POST form requests (function in "m", login token in "token") on
 * /trigalaxy-backend/&lt;controller&gt; with text lines computed by {@link Game}.
 */
public class GameServer {

	static final String CONTEXT = "/trigalaxy-backend/";

	private static HttpServer server;

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18457;
		ensureStarted(port);
		System.out.println("gameserver: listening on http://127.0.0.1:" + port + CONTEXT);
		try {
			new java.util.concurrent.CountDownLatch(1).await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Starts the server once per JVM. A port already bound by an earlier start (perhaps from
	 * another class loader, as under Robolectric) counts as running.
	 */
	public static synchronized void ensureStarted(int port) {
		if (server != null) {
			return;
		}
		try {
			final Game game = new Game(World.load());
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
			s.createContext(CONTEXT, new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					serve(game, ex);
				}
			});
			s.start();
			server = s;
		} catch (BindException e) {
			// already running in this JVM
		} catch (IOException e) {
			throw new IllegalStateException("gameserver could not start on port " + port, e);
		}
	}

	static void serve(Game game, HttpExchange ex) throws IOException {
		String controller = ex.getRequestURI().getPath().substring(CONTEXT.length());
		Map<String, String> params = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), params);
		parse(read(ex.getRequestBody()), params);
		int status = 200;
		StringBuilder body = new StringBuilder();
		try {
			List<String> lines = game.call(controller, params.get("m"), params);
			if (lines == null) {
				status = 404;
				body.append("unknown function ").append(controller).append(' ').append(params.get("m")).append('\n');
			} else {
				for (String l : lines) {
					body.append(l).append('\n');
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			body.append("error ").append(e).append('\n');
		}
		byte[] out = body.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		if (out.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		}
		ex.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return new String(bos.toByteArray(), StandardCharsets.US_ASCII);
	}

	private static void parse(String form, Map<String, String> params) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			if (!params.containsKey(k)) {
				params.put(k, v);
			}
		}
	}
}
