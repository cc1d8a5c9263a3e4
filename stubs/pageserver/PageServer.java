/*
 * Stand-in for the mushaf's page server, which can't be had here. It answers
 * GET /get.php?p=N for N in 1..604 with a JPEG that it makes: a plain placeholder page of one
 * solid colour that differs from page to page. Anything else gets 404.
 * Run alone: java stubs/pageserver/PageServer.java PORT
 */
package pageserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class PageServer {
	private static final Pattern PAGE = Pattern.compile("p=(\\d{1,3})");

	/** Starts the server on 127.0.0.1 at the port (0 takes a free one). */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", PageServer::answer);
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange) throws IOException {
		Matcher m = PAGE.matcher(String.valueOf(exchange.getRequestURI().getRawQuery()));
		int page = m.matches() ? Integer.parseInt(m.group(1)) : 0;
		byte[] body = new byte[0];
		int status = 404;
		if (exchange.getRequestMethod().equals("GET") && exchange.getRequestURI().getPath().equals("/get.php")
				&& page >= 1 && page <= 604) {
			body = jpeg(page);
			status = 200;
			exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static byte[] jpeg(int page) throws IOException {
		BufferedImage image = new BufferedImage(480, 720, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor(page / 604f, 0.5f, 0.9f));
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", bytes);
		return bytes.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		start(port);
		System.out.println("Page server stand-in on 127.0.0.1:" + port);
	}
}
