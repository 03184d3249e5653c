// Stand-in for the company's backend, written from the app's Retrofit services: a small HTTP server on
// 127.0.0.1 that keeps its state in memory, seeded from data.json, and answers {"code","message","data"}.
package com.vellarex.backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public final class BackendServer {
    private static BackendServer running;
    private final HttpServer server;

    private BackendServer(int port) throws IOException {
        Router router = new Router(Store.load());
        ContentApi.register(router);
        UserApi.register(router);
        CardApi.register(router);
        PayApi.register(router);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", router);
        server.start();
    }

    public static synchronized BackendServer start(int port) throws IOException {
        if (running != null) {
            if (running.port() == port) return running;
            running.stop();
        }
        running = new BackendServer(port);
        return running;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        synchronized (BackendServer.class) {
            server.stop(0);
            if (running == this) running = null;
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println("backend listening on port " + start(Integer.parseInt(args[0])).port());
    }
}
