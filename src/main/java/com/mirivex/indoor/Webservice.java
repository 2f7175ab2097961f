package com.mirivex.indoor;

import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonRawValue;

/**
 * Class to get and set data from the server.
 * <p>
 *     In order to work, webservice needs the following parameters, given during
 *     construction:
 *     <ul>
 *         <li>URL: The url to reach the common root of all services.</li>
 *         <li>Account: your account (named account in the webservice).</li>
 *         <li>Password: password used</li>
 *     </ul>
 * </p>
 */
public class Webservice {

    /**
     * ETag header.
     */
    private static final String HEADER_ETAG = "ETag";

    /**
     * Header needed to check if modified.
     */
    private static final String HEADER_IF_NONE_MATCH = "If-None-Match";

    /**** CONTENT DEFINITION ****/

    /**
     * JSON content format.
     */
    private static final String CONTENT_TYPE_JSON = "application/json";

    /**
     * Content type definition.
     */
    private static final String CONTENT_TYPE = "Content-Type";

    /**** REQUEST DEFINITION ****/

    /**
     * Request value name for PLACE request.
     */
    private static final String REQUEST_PLACE = "places";

    /**
     * Request value name for ASSETS request.
     */
    private static final String REQUEST_ASSETS = "assets";

    /**
     * Request value name for BEACON request.
     */
    private static final String REQUEST_BEACON = "beacons";

    /**
     * Request value name for BUILDINGS request.
     */
    private static final String REQUEST_BUILDING = "buildings";

    /**
     * Request value name for EDGES request.
     */
    private static final String REQUEST_EDGE = "edges";

    /**
     * Request value name for FLOORS request.
     */
    private static final String REQUEST_FLOOR = "floors";

    /**
     * Request value name for PROXIBEACON request.
     */
    private static final String REQUEST_PROXIBEACON = "proxibeacons";

    /**
     * Request value name for NOTIFICATION request.
     */
    private static final String REQUEST_NOTIFICATION = "notifications";

    /**
     * Request value name for /info request (get information on api).
     */
    private static final String REQUEST_INFO = "info";

    /**
     * Request keyname for building in requests.
     */
    protected static final String REST_KEY_BUILDINGS_ = "buildings/";

    /**
     * Request keyname for floors in requests.
     */
    protected static final String REST_KEY_FLOORS_ = "floors/";

    /**
     * Regular status code for CREATED objects
     */
    protected static final int WS_STATUS_CREATED = 201;

    /**
     * Regular status code for OK objects
     */
    protected static final int WS_STATUS_OK = 200;

    /**
     * Status while performing a GET request and the data has not been modified.
     */
    protected static final int WS_STATUS_NOT_MODIFIED = 304;

    /**
     * Header parameter keyname that contains the account to authenticate the request.
     */
    protected static final String REST_HEADER_ACCOUNT = "Account";

    /**
     * Header parameter keyname that contains the password to authenticate the request.
     */
    protected static final String REST_HEADER_PASSWORD = "Password";

    /**
     * Request query parameter name to reach objects for only one specific floor number.
     */
    public static final String REST_KEY_FLOORNUMBER = "floorNumber";

    /**
     * Filter name to download a specific place from this Id.
     */
    public static final String REST_KEY_AREA = "area";

    /**
     * Filter name to download only necessary objects. Send the building id then to download
     * necessary objects to manage this building.
     */
    public static final String REST_KEY_BUILDING = "building";

    /**
     * Filter name to download only necessary objects. Send the floor id then to download
     * necessary objects to manage this floor.
     */
    public static final String REST_KEY_FLOOR = "floor";

    /**
     * Filter name to download a specific asset from this Id.
     */
    public static final String REST_KEY_ASSET = "asset";

    /**
     * Filter name to download a specific beacon from this Id.
     */
    public static final String REST_KEY_BEACON = "beacon";

    /**
     * Filter to download a specific edge from this Id.
     */
    public static final String REST_KEY_EDGE = "edge";

    /**
     * Filter for a specific proxibeacon from this Id.
     */
    public static final String REST_KEY_PROXIBEACON = "proxibeacon";

    /**
     * Filter to download a specific notification from this Id.
     */
    public static final String REST_KEY_NOTIFICATION = "notification";

    /**
     * Types of objects that can be requested from the webservice.
     */
    public enum ObjectType {
        /**
         * Each constant's toString() is the path segment used to build request URLs.
         */
        PLACE(REQUEST_PLACE),
        ASSETS(REQUEST_ASSETS),
        BEACON(REQUEST_BEACON),
        BUILDING(REQUEST_BUILDING),
        EDGE(REQUEST_EDGE),
        FLOOR(REQUEST_FLOOR),
        PROXIBEACON(REQUEST_PROXIBEACON),
        NOTIFICATION(REQUEST_NOTIFICATION),
        INFO(REQUEST_INFO);

        private final String value;

        ObjectType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Only POST and PUT send a body, and both require one. DELETE and GET send none.
     */
    public enum HttpMethods {
        GET,
        POST,
        PUT,
        DELETE
    }

    /**
     * Receives the outcome of a request. For a queued request, exactly one method is called, on
     * the main thread.
     */
    public interface Callback {
        void onSucceed(WebserviceResponse response);
        void onFailure(WebserviceException e);
    }

    /**
     * One request per instance. response and exc carry the outcome from the worker thread to
     * onPostExecute, and at most one of them is meaningful for a given result.
     */
    protected class Request extends AsyncTask<Void, Void, Boolean> {
        private final HttpMethods method;
        private final String urlFinal;
        private final HashMap<String, String> header;
        private final String jsonBody;
        private final Callback callback;
        private final String etag;
        private WebserviceResponse response;
        private WebserviceException exc;

        public Request(String urlFinal, Callback callback) {
            this(HttpMethods.GET, urlFinal, null, null, null, callback);
        }

        /**
         * GET that sends If-None-Match, so the server may answer 304 with no body.
         */
        public Request(String urlFinal, String etag, Callback callback) {
            this(HttpMethods.GET, urlFinal, null, null, etag, callback);
        }

        public Request(HttpMethods method, String urlFinal, HashMap<String, String> header,
                       String jsonBody, Callback callback) {
            this(method, urlFinal, header, jsonBody, null, callback);
        }

        public Request(HttpMethods method, String urlFinal, HashMap<String, String> header,
                       String jsonBody, String etag, Callback callback) {
            super();
            this.method = method;
            this.urlFinal = urlFinal;
            this.header = header;
            this.jsonBody = jsonBody;
            this.callback = callback;
            this.etag = etag;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean res = false;
            try {
                // Runs on the worker thread. Any exception from here down becomes a failure with
                // status 0, and onFailure receives it.
                HttpURLConnection conn = (HttpURLConnection) new URL(this.urlFinal).openConnection();
                conn.setRequestProperty(REST_HEADER_ACCOUNT, user);
                conn.setRequestProperty(REST_HEADER_PASSWORD, password);
                conn.setRequestProperty(CONTENT_TYPE, CONTENT_TYPE_JSON);

                // Without an etag the server always sends the full body. With one, a 304 is
                // treated as success.
                if (etag != null) {
                    conn.setRequestProperty(HEADER_IF_NONE_MATCH, etag);
                }

                // Caller headers are applied after the defaults, so a caller key with the same
                // name replaces the Account, Password or Content-Type value set above.
                if (header != null) {
                    for (Map.Entry<String, String> item : header.entrySet()) {
                        conn.setRequestProperty(item.getKey(), item.getValue());
                    }
                }

                boolean withBody = false;
                switch (this.method) {
                    case POST:
                        conn.setRequestMethod("POST");
                        withBody = true;
                        break;
                    case PUT:
                        conn.setRequestMethod("PUT");
                        withBody = true;
                        break;
                    case DELETE:
                        conn.setRequestMethod("DELETE");
                        break;
                    default:
                        conn.setRequestMethod("GET");
                        break;
                }

                if (withBody) {
                    if (jsonBody != null) {
                        conn.setDoOutput(true);
                        // A chunk length of 0 means the default chunk size, so the body is
                        // streamed rather than buffered whole to compute a Content-Length.
                        conn.setChunkedStreamingMode(0);
                        BufferedOutputStream out = new BufferedOutputStream(conn.getOutputStream());
                        // getBytes() without an argument encodes with the platform default
                        // charset.
                        out.write(jsonBody.getBytes());
                        out.flush();
                        out.close();
                    } else {
                        // POST and PUT without a body never reach the network. This ends as a
                        // failure with status 0.
                        throw new Exception("Body cannot be empty");
                    }
                }

                int httpCode = conn.getResponseCode();
                // For codes of 400 and above the body is read from the error stream, since the
                // input stream throws for those codes. A JSON error body is then parsed like a
                // success body.
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        httpCode >= 400 ? conn.getErrorStream() : conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String nextLine;
                while ((nextLine = reader.readLine()) != null) {
                    // readLine drops line ends, so one newline is added back per line. The text
                    // then always ends in "\n", which JSON parsing ignores.
                    sb.append(nextLine).append("\n");
                }
                reader.close();

                // Create the final response
                if (httpCode == WS_STATUS_NOT_MODIFIED) {
                    // A 304 carries no body to parse, so the response is built by hand. It keeps
                    // the etag that was sent, so the caller can send it again next time.
                    response = new WebserviceResponse();
                    response.code = httpCode;
                    response.etag = etag;
                } else {
                    // Unknown members are ignored. A body that is not valid JSON throws and ends
                    // as a status 0 failure.
                    response = JSON.mapper.readValue(sb.toString(), WebserviceResponse.class);
                }

                // Take the etag if any
                String etag = conn.getHeaderField(HEADER_ETAG);

                // From here on etag names the response header, not the value sent. Quotes are
                // stripped, so a header value of "\"a1\"" is stored as a1, and that bare form is
                // what a later If-None-Match sends.
                if (etag != null) {
                    response.etag = etag.replace("\"", "");
                }

                // Check the status code
                if (httpCode == WS_STATUS_OK
                        || httpCode == WS_STATUS_CREATED
                        || httpCode ==  WS_STATUS_NOT_MODIFIED) {
                    res = true;
                } else {
                    // The exception takes message and code from the parsed body, not httpCode. A
                    // body without "code" gives status 0.
                    exc = new WebserviceException(response.message, response.code);
                }
            } catch (Exception e) {
                // Status 0 marks a failure raised on the client side rather than one reported by
                // the server.
                exc = new WebserviceException(e.getMessage(), 0, e);
            }
            return res;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            // Runs on the main thread after doInBackground. Exactly one callback method is called
            // per request, and the callback must not be null.
            if (res) {
                callback.onSucceed(response);
            } else {
                callback.onFailure(exc);
            }
        }
    }

    /**
     * Unknown members in the server JSON are skipped instead of failing the parse.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class WebserviceResponse {
        @JsonProperty("code") int code;
        @JsonProperty("status") String status;
        @JsonProperty("message") String message;
        String data;
        String etag;

        public int getCode() {
            return code;
        }

        public String getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Written out as raw JSON, not as a quoted string.
         */
        @JsonRawValue
        public String getData() {
            return data;
        }

        /**
         * Keeps the "data" member as JSON text. A null node leaves data null.
         */
        private void setData(JsonNode node) {
            if (node != null) {
                this.data = node.toString();
            }
        }

        /**
         * The etag comes from the response header, not the body, so it is kept out of JSON.
         */
        @JsonIgnore
        public String getEtag() {
            return etag;
        }
    }

    /**
     * status holds the server's code, or 0 when the failure was raised locally.
     */
    public static class WebserviceException extends Exception {
        public final int status;

        public WebserviceException(String message) {
            super(message);
            this.status = 0;
        }

        public WebserviceException(String message, int status) {
            super(message);
            this.status = status;
        }

        public WebserviceException(String message, int status, Throwable e) {
            super(message, e);
            this.status = status;
        }
    }

    /**
     * Server account to access the data.
     */
    protected final String user;

    /**
     * User password to access the data.
     */
    protected final String password;

    /**
     * Root URL of the webservice.
     */
    protected final String url;

    /**
     * Default constructor with the parameters needed for rest request.
     * @param url String to define the root endpoint to access the webservice
     * @param account String to define the account to access the system
     * @param password String to define the password to access the system
     */
    public Webservice(String url, String account, String password) {
        // A trailing slash is ensured so paths can be appended directly: "root" and "root/" both
        // become "root/".
        this.url = url.endsWith("/") ? url : url + "/";
        this.user = account;
        this.password = password;
    }

    /**
     * Raw request that can be used for custom requests
     */
    protected void raw(HttpMethods method, String urlFinal, HashMap<String, String> header,
                       String jsonBody, String etag, Callback callback) {
        Request request = new Request(method, urlFinal, header, jsonBody, etag, callback);
        // AsyncTask.execute must be called from the main thread, and a task instance can run only
        // once.
        request.execute();
    }

    public void get(ObjectType type, HashMap<String, String> filter, Callback callback) {
        get(type, filter, null, callback);
    }

    /**
     * Path rules for the collection types: an id key builds "<type>/<id>". Otherwise a floor key
     * builds "floors/<id>/<type>", else a building key builds "buildings/<id>/<type>", else the
     * path is just "<type>". The id key wins over floor, and floor over building. For example,
     * PLACE with {floor: "12"} gives root + "floors/12/places".
     */
    public void get(ObjectType type, HashMap<String, String> filter, String etag, Callback callback) {
        StringBuilder builder = new StringBuilder(this.url);

        // Build the path: a single object by id, or the collection optionally scoped to a floor or building
        switch (type) {
            case PLACE:
                if (filter != null) {
                    if (filter.containsKey(REST_KEY_AREA)) {
                        builder.append(REQUEST_PLACE).append("/").append(filter.get(REST_KEY_AREA));
                        // Leaving the switch here skips the collection segment appended below, but
                        // the floorNumber query is still added.
                        break;
                    } else if (filter.containsKey(REST_KEY_FLOOR)) {
                        builder.append(REST_KEY_FLOORS_).append(filter.get(REST_KEY_FLOOR)).append("/");
                    } else if (filter.containsKey(REST_KEY_BUILDING)) {
                        builder.append(REST_KEY_BUILDINGS_).append(filter.get(REST_KEY_BUILDING)).append("/");
                    }
                }
                builder.append(REQUEST_PLACE);
                break;
            case ASSETS:
                if (filter != null) {
                    if (filter.containsKey(REST_KEY_ASSET)) {
                        builder.append(REQUEST_ASSETS).append("/").append(filter.get(REST_KEY_ASSET));
                        break;
                    } else if (filter.containsKey(REST_KEY_FLOOR)) {
                        builder.append(REST_KEY_FLOORS_).append(filter.get(REST_KEY_FLOOR)).append("/");
                    } else if (filter.containsKey(REST_KEY_BUILDING)) {
                        builder.append(REST_KEY_BUILDINGS_).append(filter.get(REST_KEY_BUILDING)).append("/");
                    }
                }
                builder.append(REQUEST_ASSETS);
                break;
            case BEACON:
                if (filter != null) {
                    if (filter.containsKey(REST_KEY_BEACON)) {
                        builder.append(REQUEST_BEACON).append("/").append(filter.get(REST_KEY_BEACON));
                        break;
                    } else if (filter.containsKey(REST_KEY_FLOOR)) {
                        builder.append(REST_KEY_FLOORS_).append(filter.get(REST_KEY_FLOOR)).append("/");
                    } else if (filter.containsKey(REST_KEY_BUILDING)) {
                        builder.append(REST_KEY_BUILDINGS_).append(filter.get(REST_KEY_BUILDING)).append("/");
                    }
                }
                builder.append(REQUEST_BEACON);
                break;
            case BUILDING:
                // BUILDING and FLOOR have no scope of their own. The id key alone picks between
                // "buildings/<id>" and "buildings".
                if (filter != null && filter.containsKey(REST_KEY_BUILDING)) {
                    builder.append(REST_KEY_BUILDINGS_).append(filter.get(REST_KEY_BUILDING));
                } else {
                    builder.append(REQUEST_BUILDING);
                }
                break;
            case EDGE:
                if (filter != null) {
                    if (filter.containsKey(REST_KEY_EDGE)) {
                        builder.append(REQUEST_EDGE).append("/").append(filter.get(REST_KEY_EDGE));
                        break;
                    } else if (filter.containsKey(REST_KEY_FLOOR)) {
                        builder.append(REST_KEY_FLOORS_).append(filter.get(REST_KEY_FLOOR)).append("/");
                    } else if (filter.containsKey(REST_KEY_BUILDING)) {
                        builder.append(REST_KEY_BUILDINGS_).append(filter.get(REST_KEY_BUILDING)).append("/");
                    }
                }
                builder.append(REQUEST_EDGE);
                break;
            case FLOOR:
                if (filter != null && filter.containsKey(REST_KEY_FLOOR)) {
                    builder.append(REST_KEY_FLOORS_).append(filter.get(REST_KEY_FLOOR));
                } else {
                    builder.append(REQUEST_FLOOR);
                }
                break;
            case PROXIBEACON:
                if (filter != null) {
                    if (filter.containsKey(REST_KEY_PROXIBEACON)) {
                        builder.append(REQUEST_PROXIBEACON).append("/").append(filter.get(REST_KEY_PROXIBEACON));
                        break;
                    } else if (filter.containsKey(REST_KEY_FLOOR)) {
                        builder.append(REST_KEY_FLOORS_).append(filter.get(REST_KEY_FLOOR)).append("/");
                    } else if (filter.containsKey(REST_KEY_BUILDING)) {
                        builder.append(REST_KEY_BUILDINGS_).append(filter.get(REST_KEY_BUILDING)).append("/");
                    }
                }
                builder.append(REQUEST_PROXIBEACON);
                break;
            case NOTIFICATION:
                if (filter != null) {
                    if (filter.containsKey(REST_KEY_NOTIFICATION)) {
                        builder.append(REQUEST_NOTIFICATION).append("/").append(filter.get(REST_KEY_NOTIFICATION));
                        break;
                    } else if (filter.containsKey(REST_KEY_FLOOR)) {
                        builder.append(REST_KEY_FLOORS_).append(filter.get(REST_KEY_FLOOR)).append("/");
                    } else if (filter.containsKey(REST_KEY_BUILDING)) {
                        builder.append(REST_KEY_BUILDINGS_).append(filter.get(REST_KEY_BUILDING)).append("/");
                    }
                }
                builder.append(REQUEST_NOTIFICATION);
                break;
            // INFO ignores every filter key except floorNumber.
            case INFO:
                builder.append(REQUEST_INFO);
                break;
            default:
                // Reached only by a constant without a case above. The failure is then reported at
                // once on the calling thread, not through the task.
                callback.onFailure(new WebserviceException("Request " + type + " not yet supported"));
                return;
        }

        // Add the filter parameters if any after all
        if (filter != null && filter.containsKey(REST_KEY_FLOORNUMBER)) {
            // Only floorNumber becomes a query parameter, always as the first and only one. Other
            // keys only shape the path, and the value is appended as given.
            builder.append("?").append(REST_KEY_FLOORNUMBER).append("=").append(filter.get(REST_KEY_FLOORNUMBER));
        }

        // Perform the final request
        Request request = new Request(builder.toString(), etag, callback);
        // Passing the etag lets the server answer 304, which still reaches onSucceed.
        request.execute();
    }
}
