// Stand-in for the station's feed server: serves the feeds, pages, images, videos and sounds of
// stubs/station/www/ and the app's own config.json and abbrevation.json on http://localhost:8765/.
package station;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Serves the station's files on port 8765; paths are relative to the project root.
 */
public class StationServer {

	private static HttpServer server;

	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress(8765), 0);
		} catch (BindException e) {
			// another copy of this class (another class loader) already serves the port
			return;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		server.createContext("/", StationServer::serve);
		server.start();
	}

	public static void main(String[] args) {
		start();
		System.out.println("station stand-in on http://localhost:8765/");
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file;
		if (path.equals("/config.json") || path.equals("/abbrevation.json")) {
			file = new File("src/main/res/raw" + path);
		} else {
			file = new File("stubs/station/www" + path);
		}
		byte[] body;
		int status;
		if (file.isFile()) {
			body = Files.readAllBytes(file.toPath());
			status = 200;
			exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
		} else {
			body = "Not found".getBytes("UTF-8");
			status = 404;
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	private static String contentType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
		case "xml": return "application/xml";
		case "json": return "application/json";
		case "html": return "text/html; charset=utf-8";
		case "png": return "image/png";
		case "gif": return "image/gif";
		case "jpg": return "image/jpeg";
		case "mp3": return "audio/mpeg";
		case "mp4": return "video/mp4";
		case "pdf": return "application/pdf";
		default: return "application/octet-stream";
		}
	}
}
