package com.synelin.proximity;

import com.mirivex.indoor.server.GoIndoorServer;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.server.ContentApiServer;
import com.torroro.framework.util.Prefs;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.rules.ExternalResource;

import retrofit2.Retrofit;

/**
 * The content API stand-in (stubs/.../server/ContentApiServer) for a test: answers from the test's own files
 * under src/test/resources/api first, then from the stand-in's sample data, and points the app at itself;
 * the app's GoIndoor (started by the splash) is pointed at the GoIndoor stand-in's sample building.
 */
public class ApiServer extends ExternalResource {

    private final ContentApiServer api;
    private GoIndoorServer goIndoor;
    public final MockWebServer server;

    public ApiServer() {
        try {
            api = new ContentApiServer(new File(ApiServer.class.getResource("/api").toURI()), ContentApiServer.sampleData());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        server = api.server;
    }

    /** Answers the requests for the path (its query aside) with the response, all others as before. */
    public void answer(final String path, final MockResponse response) {
        final Dispatcher files = server.getDispatcher();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                return request.getPath().split("\\?")[0].equals(path) ? response : files.dispatch(request);
            }
        });
    }

    /**
     * Retrofit calls back on the main thread, as on a device, only where the VM calls itself Dalvik:
     * its platform is picked once, at its first use in the test.
     */
    public static void answerOnTheMainThread() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        new Retrofit.Builder();
        System.setProperty("java.vm.name", vm);
    }

    @Override
    protected void before() throws IOException {
        api.start();
        AppApplication app = AppApplication.app;
        goIndoor = GoIndoorServer.withSampleBuilding(app.getString(R.string.goindoor_account), app.getString(R.string.goindoor_password));
        Prefs.getInstance(app).setString("goindoor_url", goIndoor.start());
    }

    @Override
    protected void after() {
        RequestManager.baseUrl = AppConfig.API_URL;
        goIndoor.stop();
        try {
            api.stop();
        } catch (IOException ignored) {
        }
    }
}
