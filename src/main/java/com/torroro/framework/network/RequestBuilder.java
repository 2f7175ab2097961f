/*
 * Builds one HTTP call through OkHttp, runs it synchronously and turns the response into a
 * RequestResult. Package-level setters fill in the url, method, headers, typed parameter maps, raw
 * post data, credentials and the wanted return type. request() then merges the parameters into a
 * JSON body, or a form body for DELETE, sends it, and hands the response to readOutData(Response),
 * which maps the status and body to a success or failure result. All state for one call lives in
 * one builder, so every setter must run before request(), which blocks the calling thread.
 */
package com.torroro.framework.network;

import com.torroro.framework.network.model.RequestErrorType;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestResult;
import com.torroro.framework.network.model.RequestReturnType;
import com.torroro.framework.network.model.RequestSuccessResult;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestBuilder {

    public static final String TAG = RequestBuilder.class.getSimpleName();

    private String url;
    /**
     * Starts as GET; a null passed to setRequestMethod leaves the current value in place.
     */
    private String requestMethod = RequestGlobals.GET;
    private String contentType = RequestGlobals.CONTENT_TYPE_FORM;
    private HashMap<String, String> headers;
    private String postData;
    /**
     * Parameters are kept in three maps by value type, and each map is created on its first add,
     * so a null map means nothing of that type was added.
     */
    private HashMap<String, String> params;
    private HashMap<String, Integer> intParams;
    private HashMap<String, JSONArray> jsonArrayParams;
    /**
     * Chooses how readOutData decodes a successful body; the default is plain text.
     */
    private int requestReturnType = RequestReturnType.STRING;

    /**
     * Handed to BasicAuthInterceptor in request(); both stay null unless setBasicAuthentication
     * received two non-null values.
     */
    private String username;
    private String password;

    /**
     * Instances are made only inside this package, which also owns the package-private setters.
     */
    RequestBuilder() {}

    void setUrl(String url) {
        this.url = url;
    }

    void setRequestMethod(String requestMethod) {
        if (requestMethod == null) return;
        this.requestMethod = requestMethod;
    }

    void setContentType(String contentType) {
        if (contentType == null) return;
        this.contentType = contentType;
    }

    /**
     * Looks only at the string map, so a key added through addParam(String, int) gives "", as does
     * a missing key or a builder with no string params.
     */
    public String getParam(String key) {
        if(params != null && params.get(key) != null)
            return params.get(key);

        return "";
    }
    void addParam(String key, String value) {
        // A null key or value is dropped without notice, and a repeated key replaces the earlier
        // value.
        if (key == null || value == null) return;
        if (params == null) params = new HashMap<>();
        params.put(key, value);
    }

    void addParam(String key, int value) {
        // An int can't be null, so only the key is checked; these values later land in the JSON
        // body as numbers, not strings.
        if (key == null) return;
        if (intParams == null) intParams = new HashMap<>();
        intParams.put(key, value);
    }

    void addJsonArrayParam(String key, JSONArray value) {
        if (key == null || value == null) return;
        if (jsonArrayParams == null) jsonArrayParams = new HashMap<>();
        jsonArrayParams.put(key, value);
    }

    void addHeader(String key, String value) {
        if (key == null || value == null) return;
        if (headers == null) headers = new HashMap<>();
        headers.put(key, value);
    }

    /**
     * Once set, this text replaces any body built from the parameter maps; a null leaves earlier
     * post data in place.
     */
    void setPostData(String postData) {
        if (postData == null) return;
        this.postData = postData;
    }

    /**
     * Besides storing the pair, this installs a process-wide default java.net.Authenticator, so
     * later connections in the process that consult it answer auth challenges with these
     * credentials until another default is set.
     */
    void setBasicAuthentication(final String username, final String password) {
        if (username == null || password == null) return;
        this.username = username;
        this.password = password;
        Authenticator.setDefault(new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication ()
            {
                return new PasswordAuthentication(username, password.toCharArray());
            }
        });
    }

    /**
     * No range check is made; a value that matches no RequestReturnType case makes readOutData
     * return a success result with no data set.
     */
    void setRequestReturnType(int requestReturnType) {
        this.requestReturnType = requestReturnType;
    }

    /**
     * Any Throwable on the way, from building JSON to network I/O, becomes a REQUEST failure
     * carrying e.toString(), so callers always get a result instead of an exception.
     */
    public RequestResult request() {
        try {

            MediaType mediaType = MediaType.parse("application/json");
            JSONObject data = new JSONObject();


            // The JSON body is built only if at least one map has entries; otherwise data becomes
            // null and, unless post data exists, no body method is attached, leaving OkHttp's
            // default GET.
            if ((params != null && params.size() > 0) || (jsonArrayParams != null && jsonArrayParams.size() > 0) || (intParams != null && intParams.size() > 0) ) {

                if (params != null) {
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        data.put(param.getKey(), param.getValue());
                    }
                }
                if (jsonArrayParams != null) {
                    for (Map.Entry<String, JSONArray> param : jsonArrayParams.entrySet()) {
                        data.put(param.getKey(), param.getValue());
                    }
                }
                // Int params are written last, so a key present in both the string and int maps
                // ends up as a number: params {"a":"x"} plus intParams {"a":3} gives {"a":3}.
                if (intParams != null) {
                    for (Map.Entry<String, Integer> param : intParams.entrySet()) {
                        data.put(param.getKey(), param.getValue());
                  }
                }



            }else{
                data = null;
            }
            // With no parameters the body is the empty string.
            RequestBody body = RequestBody.create(mediaType, data != null ? data.toString() : "");

            // For DELETE the JSON body is swapped for a form-encoded string of key=value pairs,
            // each followed by "&"; params {"id":"5"} and intParams {"n":2} give "id=5&n=2&", in
            // HashMap iteration order.
            if (requestMethod.equals(RequestGlobals.DELETE)){
                StringBuffer buffer = new StringBuffer();
                if (params != null) {
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        buffer.append(param.getKey())
                                .append("=")
                                .append(param.getValue()).append("&");
                    }
                }
                if (jsonArrayParams != null) {
                    for (Map.Entry<String, JSONArray> param : jsonArrayParams.entrySet()) {
                        JSONArray k = param.getValue();
                        // Each array element becomes its own pair under the name "tags[]", so an
                        // array ["a","b"] adds "tags[]=a&tags[]=b&".
                        for(int i = 0; i < k.length(); i++) {
                            buffer.append("tags[]")
                                    .append("=")
                                    .append(k.getString(i)).append("&");
                        }
                    }
                }
                if (intParams != null) {
                    for (Map.Entry<String, Integer> param : intParams.entrySet()) {
                        buffer.append(param.getKey())
                                .append("=")
                                .append(String.valueOf(param.getValue())).append("&");
                    }
                }

                body = MultipartBody.create(MediaType.parse("application/x-www-form-urlencoded"), buffer.toString());
            }
            // This check comes after the DELETE step, so raw post data wins over both the JSON
            // body and the form body.
            if (postData != null) {
                body = RequestBody.create(mediaType, postData);
            }

            // Accept and Content-Type are set to JSON here for every method.
            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .header("Accept", "application/json")
                    .header("Content-Type", "application/json");
                    
            // A body is attached only when there were parameters or post data, and every method
            // except DELETE is then sent as POST, so a GET with parameters goes out as a POST.
            if (data != null || postData != null){

                if (requestMethod.equals(RequestGlobals.DELETE)) {
                    builder.method(RequestGlobals.DELETE,body);
                } else {
                    builder.post(body);
                }
            }


            Request request = builder.build();
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            // At BODY level the logger prints full request and response bodies, including
            // parameters and post data.
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            // This is registered below as a network interceptor, so it runs on each network
            // attempt after the application interceptors, and addHeader appends these values
            // beside the headers already set instead of replacing them.
            Interceptor headerInterceptor = new Interceptor() {

                @Override
                public Response intercept(Chain chain) throws IOException {

                    Request request = chain.request().newBuilder()
                            .addHeader("Accept", "application/json")
                            .addHeader("Content-Type", "application/x-www-form-urlencoded")
                            .build();

                    return chain.proceed(request);
                }
            };

            OkHttpClient.Builder clientbuilder = new OkHttpClient.Builder();
            try {
                // It is added first, so it runs ahead of the logging interceptor, which then logs
                // the request as this interceptor leaves it.
                clientbuilder.addInterceptor(new BasicAuthInterceptor(username, password));
            } catch (Exception e) {
            }

            // Both timeouts are fixed at 30 seconds here, apart from the values in RequestGlobals.
            OkHttpClient client = clientbuilder.addInterceptor(interceptor)
                    .addNetworkInterceptor(headerInterceptor).readTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .build();

            // execute() blocks until the response arrives or a timeout expires, which is why
            // RequestWorker calls request() from doInBackground.
            Response response = client.newCall(request).execute();
            return readOutData(response);

        } catch (Throwable e) {
            return new RequestFailResult()
                    .setErrorType(RequestErrorType.REQUEST)
                    .setError(e.toString());
        }
    }


    private RequestResult readOutData(HttpURLConnection conn) {
        try {
            
            int resCode = conn.getResponseCode();
            InputStream dataStream;
            boolean isError = false;
            if (resCode >= 300) {
                dataStream = new BufferedInputStream(conn.getErrorStream());
                isError = true;
            } else {
                dataStream = new BufferedInputStream(conn.getInputStream());
            }

            if (!isError) {
                RequestSuccessResult result = new RequestSuccessResult()
                        .setResponseCode(resCode)
                        .setHeaders(conn.getHeaderFields());

                // 0: string, 1: JSON object, 2: JSON array, 3: byte array
                switch (requestReturnType) {
                    case RequestReturnType.STRING:
                        result.setData(readString(dataStream));
                        break;
                    case RequestReturnType.JSON_OBJECT:
                    case RequestReturnType.JSON_ARRAY:
                        String tempData = readString(dataStream);
                        try {
                            if (requestReturnType == RequestReturnType.JSON_OBJECT) {
                                result.setData(new JSONObject(tempData));
                            } else {
                                result.setData(new JSONArray(tempData));
                            }
                        } catch (JSONException e) {
                            return new RequestFailResult()
                                    .setErrorType(RequestErrorType.JSON_PARSE)
                                    .setError(e.toString())
                                    .setData(tempData);
                        }
                        break;
                    case RequestReturnType.BYTES:
                        result.setData(readBytes(dataStream));
                        break;
                }

                conn.disconnect();
                return result;
            } else {
                return new RequestFailResult()
                        .setErrorType(RequestErrorType.REQUEST)
                        .setResponseCode(resCode)
                        .setData(readString(dataStream));
            }
            
        } catch (Throwable e) {
            return new RequestFailResult()
                    .setErrorType(RequestErrorType.REQUEST)
                    .setError(e.toString());
        }
    }
    /**
     * Status 300 and above counts as failure, and the body is read as text into a
     * RequestFailResult with the code; a 404, for example, gives response code 404 with the
     * server's error text as data. Below 300, the headers are copied as a name-to-values map and
     * the body is decoded according to requestReturnType.
     */
    private RequestResult readOutData(Response response) {
        try {
            int resCode = response.code();
            InputStream dataStream = response.body().byteStream();
            boolean isError = false;
            if (resCode >= 300) {
                isError = true;
            }

            if (!isError) {
                RequestSuccessResult result = new RequestSuccessResult()
                        .setResponseCode(resCode)
                        .setHeaders(response.headers().toMultimap());

                // 0: string, 1: JSON object, 2: JSON array, 3: byte array
                switch (requestReturnType) {
                    case RequestReturnType.STRING:
                        result.setData(readString(dataStream));
                        break;
                    case RequestReturnType.JSON_OBJECT:
                    case RequestReturnType.JSON_ARRAY:
                        // The body is read to text first so that, if parsing fails, the raw text
                        // can go along in the JSON_PARSE failure.
                        String tempData = readString(dataStream);
                        try {
                            if (requestReturnType == RequestReturnType.JSON_OBJECT) {
                                result.setData(new JSONObject(tempData));
                            } else {
                                result.setData(new JSONArray(tempData));
                            }
                        } catch (JSONException e) {
                            return new RequestFailResult()
                                    .setErrorType(RequestErrorType.JSON_PARSE)
                                    .setError(e.toString())
                                    .setData(tempData);
                        }
                        break;
                    case RequestReturnType.BYTES:
                        result.setData(readBytes(dataStream));
                        break;
                }
                return result;
            } else {
                return new RequestFailResult()
                        .setErrorType(RequestErrorType.REQUEST)
                        .setResponseCode(resCode)
                        .setData(readString(dataStream));
            }

        } catch (Throwable e) {
            return new RequestFailResult()
                    .setErrorType(RequestErrorType.REQUEST)
                    .setError(e.toString());
        }
    }
    /**
     * Reads one byte at a time until -1, then decodes the whole buffer with the platform default
     * charset; an empty stream gives "".
     */
    private String readString(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int buffer = in.read();
        while (buffer != -1) {
            bo.write(buffer);
            buffer = in.read();
        }
        return bo.toString();
    }

    /**
     * Uses the same byte-by-byte loop as readString but returns the raw bytes undecoded; an empty
     * stream gives an empty array.
     */
    private byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int buffer = in.read();
        while (buffer != -1) {
            bo.write(buffer);
            buffer = in.read();
        }
        return bo.toByteArray();
    }
}
