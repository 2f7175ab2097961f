package com.synelin.proximity;

import com.synelin.proximity.manager.RequestManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.rules.ExternalResource;

/**
 * The app's API on 127.0.0.1 for tests: answers each path (query left out) with the file of the same
 * path under src/test/resources/api (e.g. /de/config from api/de/config.json), 404 where there is none,
 * and points RequestManager at itself.
 */
public class ApiServer extends ExternalResource {

    public final MockWebServer server = new MockWebServer();

    @Override
    protected void before() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath().split("\\?")[0];
                InputStream in = ApiServer.class.getResourceAsStream("/api" + path + ".json");
                if (in == null) {
                    return new MockResponse().setResponseCode(404);
                }
                try (Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
                    return new MockResponse().setBody(scanner.hasNext() ? scanner.next() : "");
                }
            }
        });
        server.start();
        RequestManager.baseUrl = server.url("/").toString();
    }

    @Override
    protected void after() {
        RequestManager.baseUrl = AppConfig.API_URL;
        try {
            server.shutdown();
        } catch (IOException ignored) {
        }
    }
}
