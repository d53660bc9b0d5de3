/*
 * Stand-in for the site's server, for the README's start command: on 127.0.0.1:8765 (where the
 * shipped config points) it serves the remote config given, a page for every other path, and a
 * small icon under /icons/. With a user name given, every page names that user in the
 * ml_username header, as the site's plugin does.
 */
package com.landaria.start;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

public class SiteServer {
    public static final int PORT = 8765;

    private final HttpServer mServer;

    private SiteServer(HttpServer server) {
        mServer = server;
    }

    /**
     * @param configFile the file served as /config.json
     * @param user       the ml_username of every page, or null
     */
    public static SiteServer start(final String configFile, final String user) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] body;
                String type;
                if (path.equals("/config.json")) {
                    body = Files.readAllBytes(Paths.get(configFile));
                    type = "application/json";
                } else if (path.startsWith("/icons/")) {
                    body = icon(path.hashCode());
                    type = "image/png";
                } else {
                    body = ("<html><body><h1>Page " + path + "</h1><a href=\"/news\">News</a></body></html>")
                            .getBytes(StandardCharsets.UTF_8);
                    type = "text/html";
                    if (user != null) {
                        exchange.getResponseHeaders().add("ml_username", user);
                    }
                }
                exchange.getResponseHeaders().add("Content-Type", type);
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return new SiteServer(server);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + PORT + path;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** A 48 px square of a colour made from the seed. */
    private static byte[] icon(int seed) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        int rgb = Color.HSBtoRGB((seed & 0xff) / 255f, 0.7f, 0.8f);
        for (int x = 8; x < 40; x++) {
            for (int y = 8; y < 40; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
