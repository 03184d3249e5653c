// Stand-in for the company's backend, written from the app's Retrofit services: a small HTTP server on
// 127.0.0.1 that keeps its state in memory, seeded from data.json, and answers {"code","message","data"}.
package com.vellarex.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public final class BackendServer {
    private static BackendServer running;
    private final HttpServer server;
    private final Router router;

    private BackendServer(int port) throws IOException {
        router = new Router(Store.load());
        ContentApi.register(router);
        UserApi.register(router);
        PassengerApi.register(router);
        CardApi.register(router);
        CardServiceApi.register(router);
        PayApi.register(router);
        CustomBusApi.register(router);
        OrderApi.register(router);
        BusApi.register(router);
        ServiceApi.register(router);
        CharterApi.register(router);
        DynamicApi.register(router);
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

    /** The live state, for tests that set what the app cannot (an order paid, a card frozen). */
    public JsonObject data() {
        return router.store.data;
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
