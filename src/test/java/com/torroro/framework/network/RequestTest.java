/*
 * Tests Request and BatchRequest against a loopback MockWebServer. The cases are a JSON GET with
 * basic authentication, an error status, a non-JSON body, a refused connection, and a two-request
 * batch. Each request runs with the application context and a callback. waitFor then runs the main
 * looper until the callback holds a result, after which the test reads the recorded request from
 * the server. The server is started fresh before each test and shut down after.
 */
package com.torroro.framework.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torroro.framework.network.model.RequestErrorType;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestResult;
import com.torroro.framework.network.model.RequestReturnType;
import com.torroro.framework.network.model.RequestSuccessResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Credentials;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    private MockWebServer server;

    /** Keeps what the callback received. */
    private static class Callback implements RequestCallback {
        /**
         * Only one of the two fields is expected to be set; done() is true as soon as either one
         * is.
         */
        RequestSuccessResult success;
        RequestFailResult fail;

        @Override
        public void onSuccess(RequestSuccessResult result) {
            success = result;
        }

        @Override
        public void onFail(RequestFailResult result) {
            fail = result;
        }

        boolean done() {
            return success != null || fail != null;
        }
    }

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Runs the main looper until the worker's onPostExecute has handed over the result. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls for up to 10 s, sleeping 10 ms and running the main looper on each round. It then
        // asserts, so a callback that never fires fails with this message, not a null pointer
        // later.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("no answer within 10 s", done.getAsBoolean());
    }

    @Test
    public void getRequestHandsTheParsedJsonToOnSuccess() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"id\":7,\"title\":\"Halle 1\"}"));
        Callback callback = new Callback();

        // The JSON_OBJECT return type makes the success result carry a parsed JSONObject.
        // setBasicAuthentication adds the Authorization header checked below.
        Request.create()
                .setUrl(server.url("/api/content/7").toString())
                .setRequestReturnType(RequestReturnType.JSON_OBJECT)
                .setBasicAuthentication("guide", "secret")
                .run(RuntimeEnvironment.getApplication(), callback);
        waitFor(callback::done);

        assertNotNull(callback.success);
        JSONObject data = callback.success.getJsonObjectData();
        assertEquals(7, data.getInt("id"));
        assertEquals("Halle 1", data.getString("title"));
        assertEquals(200, callback.success.getResponseCode());

        // takeRequest waits up to 1 s and returns null if no request was recorded.
        RecordedRequest recorded = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("GET", recorded.getMethod());
        assertEquals("/api/content/7", recorded.getPath());
        // Credentials.basic builds the standard "Basic" header value from the user name and
        // password, so this compares the header as sent.
        assertEquals(Credentials.basic("guide", "secret"), recorded.getHeader("Authorization"));
    }

    @Test
    public void errorStatusGivesRequestFailResultWithTheBody() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404).setBody("not found"));
        Callback callback = new Callback();

        // No return type and no authentication are set here; the failure path is reached through
        // the 404 status alone.
        Request.create().setUrl(server.url("/missing").toString())
                .run(RuntimeEnvironment.getApplication(), callback);
        waitFor(callback::done);

        assertNotNull(callback.fail);
        assertEquals(404, callback.fail.getResponseCode());
        // An HTTP error status is reported as a REQUEST error that keeps the status code and the
        // raw body.
        assertEquals(RequestErrorType.REQUEST, callback.fail.getErrorType());
        assertEquals("not found", callback.fail.getData());
        // Without setBasicAuthentication, no Authorization header is sent at all.
        assertEquals(null, server.takeRequest(1, TimeUnit.SECONDS).getHeader("Authorization"));
    }

    @Test
    public void answerThatIsNotJsonGivesJsonParseFailure() throws Exception {
        server.enqueue(new MockResponse().setBody("<html>maintenance</html>"));
        Callback callback = new Callback();

        Request.create().setUrl(server.url("/config").toString())
                .setRequestReturnType(RequestReturnType.JSON_OBJECT)
                .run(RuntimeEnvironment.getApplication(), callback);
        waitFor(callback::done);

        // The body came with a success status, so the failure comes from parsing as a JSON object;
        // the raw text is kept as the data.
        assertEquals(RequestErrorType.JSON_PARSE, callback.fail.getErrorType());
        assertEquals("<html>maintenance</html>", callback.fail.getData());
    }

    @Test
    public void refusedConnectionGivesRequestFailResult() throws Exception {
        // The URL is taken before shutdown, so it names a port on which nothing listens any more
        // and the connection is refused.
        String url = server.url("/api").toString();
        server.shutdown();
        Callback callback = new Callback();

        Request.create().setUrl(url).run(RuntimeEnvironment.getApplication(), callback);
        waitFor(callback::done);

        assertNotNull(callback.fail);
        assertEquals(RequestErrorType.REQUEST, callback.fail.getErrorType());
        // The error text is passed as the assertion message, so a mismatch shows what error was
        // actually reported.
        assertTrue(callback.fail.getError(), callback.fail.getError().contains("ConnectException"));
    }

    @Test
    public void batchRequestPostsEachRequestAndTagsResultsWithTheirSection() throws Exception {
        // The two responses are served in the order requests arrive. The assertions rely on the
        // batch sending its requests in the order they were added, so section 11 gets [1] and
        // section 12 gets [2,3].
        server.enqueue(new MockResponse().setBody("{\"objects\":[1]}"));
        server.enqueue(new MockResponse().setBody("{\"objects\":[2,3]}"));
        // An AtomicReference holds the result list, since the anonymous callback can only capture
        // effectively final locals.
        final AtomicReference<List<RequestResult>> received = new AtomicReference<>();

        // getBuilder hands each configured Request to the batch, which then runs them itself.
        BatchRequest.create()
                .addRequest(Request.create().setUrl(server.url("/section").toString())
                        .addParam("data[section]", "11").setRequestReturnType(RequestReturnType.JSON_OBJECT).getBuilder())
                .addRequest(Request.create().setUrl(server.url("/section").toString())
                        .addParam("data[section]", "12").setRequestReturnType(RequestReturnType.JSON_OBJECT).getBuilder())
                .run(RuntimeEnvironment.getApplication(), new BatchRequestCallback() {
                    @Override
                    public void onSuccess(List<RequestResult> results) {
                        received.set(results);
                    }

                    // Both onFail overloads do nothing, so a failing batch leaves received null
                    // and waitFor fails after 10 s.
                    @Override
                    public void onFail(List<RequestResult> results) {
                    }

                    @Override
                    public void onFail(RequestFailResult results) {
                    }
                });
        waitFor(() -> received.get() != null);

        assertEquals(2, received.get().size());
        RequestSuccessResult second = (RequestSuccessResult) received.get().get(1);
        // The batch copies each request's data[section] value into the result's additional params
        // as "sectionId".
        assertEquals("12", second.getAdditionalParams().get("sectionId"));
        assertEquals(2, second.getJsonObjectData().getJSONArray("objects").length());

        RecordedRequest first = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("POST", first.getMethod());
        // The batch sends its params as a JSON body of a POST, with the bracketed key kept
        // verbatim.
        assertEquals("11", new JSONObject(first.getBody().readUtf8()).getString("data[section]"));
    }
}
