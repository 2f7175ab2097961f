/*
 * Stand-in for the app's content API (AppConfig.API_URL, not reachable here): a small HTTP server on
 * 127.0.0.1 (okhttp's MockWebServer) answering each path, query left out, with the JSON file of the
 * same path in the first of its data folders that has one (/de/config from de/config.json), 404
 * where none has. Its own data folder holds a small sample event and museum; the server records
 * every request, with what is posted (server.takeRequest()). start() points the app at it through
 * RequestManager.baseUrl.
 */
package com.synelin.proximity.server;

import com.synelin.proximity.manager.RequestManager;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class ContentApiServer extends Dispatcher {

    public final MockWebServer server = new MockWebServer();
    private final File[] dataDirs;

    /**
     * @param dataDirs folders holding the API's files, looked through in this order.
     */
    public ContentApiServer(File... dataDirs) {
        this.dataDirs = dataDirs;
        server.setDispatcher(this);
    }

    /**
     * The sample event and museum shipped with the stand-in, read from the project folder.
     */
    public static File sampleData() {
        return new File(System.getProperty("basedir", "."), "stubs/com/synelin/proximity/server/data");
    }

    /**
     * Starts listening on 127.0.0.1 at a free port and points the app's requests at it.
     *
     * @return the root URL, now RequestManager.baseUrl.
     */
    public String start() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        RequestManager.baseUrl = server.url("/").toString();
        return RequestManager.baseUrl;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath().split("\\?")[0];
        for (File dir : dataDirs) {
            File file = new File(dir, path + ".json");
            if (file.isFile()) {
                try {
                    return new MockResponse().setBody(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(500).setBody(e.toString());
                }
            }
        }
        return new MockResponse().setResponseCode(404);
    }
}
