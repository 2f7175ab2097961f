package com.synelin.proximity;

import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.server.ContentApiServer;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.rules.ExternalResource;

/**
 * The content API stand-in (stubs/.../server/ContentApiServer) for a test: answers from the test's own files
 * under src/test/resources/api first, then from the stand-in's sample data, and points the app at itself.
 */
public class ApiServer extends ExternalResource {

    private final ContentApiServer api;
    public final MockWebServer server;

    public ApiServer() {
        try {
            api = new ContentApiServer(new File(ApiServer.class.getResource("/api").toURI()), ContentApiServer.sampleData());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        server = api.server;
    }

    @Override
    protected void before() throws IOException {
        api.start();
    }

    @Override
    protected void after() {
        RequestManager.baseUrl = AppConfig.API_URL;
        try {
            api.stop();
        } catch (IOException ignored) {
        }
    }
}
