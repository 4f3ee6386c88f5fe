/*
 * Stand-in for the app's two servers, which can't be had here: the frame download server
 * (www.download.example) and the device registration service (www.devices.example). One small
 * HTTP server on this machine does their work: GET /download/pets/meerkat/<name>.zip sends that
 * file from the folder it is given (404 when there is none), and POST
 * /service/registerdevice.php reads the form and records what it got. stubs/hosts points both
 * host names here.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {
	private static final String DOWNLOAD = "/download/pets/meerkat/";

	private final HttpServer server;
	private final File folder;
	private final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();

	/** Listens on 127.0.0.1:port and serves archives from folder. */
	public StandInServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(DOWNLOAD, this::download);
		server.createContext("/service/registerdevice.php", this::register);
		server.start();
	}

	private void download(HttpExchange exchange) throws IOException {
		File file = new File(folder, exchange.getRequestURI().getPath().substring(DOWNLOAD.length()));
		if ("GET".equals(exchange.getRequestMethod()) && file.getName().endsWith(".zip")
				&& file.getParentFile().equals(folder) && file.isFile()) {
			reply(exchange, 200, Files.readAllBytes(file.toPath()));
		} else {
			reply(exchange, 404, "no such archive".getBytes(StandardCharsets.UTF_8));
		}
	}

	private void register(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			reply(exchange, 405, new byte[0]);
			return;
		}
		Map<String, String> form = new LinkedHashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			if (!pair.isEmpty()) {
				String[] parts = pair.split("=", 2);
				form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
						parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : null);
			}
		}
		registrations.add(form);
		reply(exchange, 200, "registered".getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Every registration form received, in order. */
	public List<Map<String, String>> getRegistrations() {
		return registrations;
	}

	public void stop() {
		server.stop(0);
	}
}
