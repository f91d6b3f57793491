/*
 * Stand-in for the app's server (not to be had here): on 127.0.0.1 it answers each request path
 * with the reply file of that name from the folder it is given (404 when there is none), and
 * prints each request it gets.
 * Alone: java com.lormevio.server.ServerStandIn FOLDER [PORT]
 */
package com.lormevio.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ServerStandIn implements HttpHandler {

    private final File mFolder;

    private final HttpServer mServer;

    private ServerStandIn(File folder, int port) throws IOException {
        mFolder = folder;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    /** port 0 takes a free one */
    public static ServerStandIn start(File folder, int port) throws IOException {
        return new ServerStandIn(folder, port);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body = readAll(exchange.getRequestBody());
        System.out.println("[server] " + exchange.getRequestMethod() + " /" + path + " "
                + URLDecoder.decode(new String(body, StandardCharsets.UTF_8), "UTF-8"));
        File reply = new File(mFolder, path);
        byte[] answer = reply.isFile() ? Files.readAllBytes(reply.toPath()) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.isFile() ? 200 : 404, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        ServerStandIn server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("[server] replies from " + args[0] + " at " + server.getBaseUrl());
    }
}
