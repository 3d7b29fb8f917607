package com.pelrirex.bpm.commons.utils.rest;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 流式HTTP客户端
 * One request on OkHttp: {@code Restty.create(url, 3, 3, 3, 1).addHeader(k, v).get(typeReference)}.
 * Timeouts are in seconds. Every send runs once plus {@code retries} more times while it ends in
 * an IOException; a reply outside 2xx counts as an IOException. An instance holds the state of one
 * request and is not thread-safe.
 */
public class Restty {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Request bodies are written and replies read with this mapper; unknown reply fields are
     * skipped.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    /**
     * Shared base client; each Restty derives its own timeouts from it and so shares its
     * connection pool and dispatcher.
     */
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();

    private final String url;

    private final OkHttpClient client;

    private final int retries;

    private final Map<String, String> headers = new LinkedHashMap<>();

    private final Map<String, String> parameters = new LinkedHashMap<>();

    private MediaType mediaType;

    private Object body;

    private Restty(String url, long connectTimeOut, long readTimeOut, long writeTimeOut, int retries) {
        this.url = url;
        this.retries = Math.max(retries, 0);
        this.client = BASE_CLIENT.newBuilder()
                .connectTimeout(connectTimeOut, TimeUnit.SECONDS)
                .readTimeout(readTimeOut, TimeUnit.SECONDS)
                .writeTimeout(writeTimeOut, TimeUnit.SECONDS)
                .build();
    }

    /**
     * 创建请求
     *
     * @param url            请求地址
     * @param connectTimeOut 连接超时(秒)
     * @param readTimeOut    读取超时(秒)
     * @param writeTimeOut   写出超时(秒)
     * @param retries        IOException后的重试次数, 0为只请求一次
     */
    public static Restty create(String url, long connectTimeOut, long readTimeOut, long writeTimeOut, int retries) {
        return new Restty(url, connectTimeOut, readTimeOut, writeTimeOut, retries);
    }

    /**
     * application/json; charset=utf-8
     */
    public static MediaType jsonBody() {
        return JSON;
    }

    /**
     * Adds one header; a null name or value is skipped.
     */
    public Restty addHeader(String name, String value) {
        if (null != name && null != value) {
            headers.put(name, value);
        }
        return this;
    }

    /**
     * Adds every header of the map; a null map adds nothing.
     */
    public Restty addHeaders(Map<String, String> headers) {
        if (null != headers) {
            headers.forEach(this::addHeader);
        }
        return this;
    }

    /**
     * Adds every entry as a query parameter; a null map adds nothing, a null name is skipped.
     */
    public Restty addAllParameters(Map<String, String> parameters) {
        if (null != parameters) {
            parameters.forEach((name, value) -> {
                if (null != name) {
                    this.parameters.put(name, value);
                }
            });
        }
        return this;
    }

    /**
     * Content type of the request body.
     */
    public Restty addMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    /**
     * Request body: a String is sent as is, anything else as JSON. Ignored by GET.
     */
    public Restty requestBody(Object body) {
        this.body = body;
        return this;
    }

    public <T> T get(ParameterTypeReference<T> typeReference) throws IOException {
        return decode(execute("GET"), typeReference);
    }

    public <T> T post(ParameterTypeReference<T> typeReference) throws IOException {
        return decode(execute("POST"), typeReference);
    }

    public <T> T put(ParameterTypeReference<T> typeReference) throws IOException {
        return decode(execute("PUT"), typeReference);
    }

    public <T> T delete(ParameterTypeReference<T> typeReference) throws IOException {
        return decode(execute("DELETE"), typeReference);
    }

    public void getNoResponse() throws IOException {
        execute("GET").close();
    }

    public void postNoResponse() throws IOException {
        execute("POST").close();
    }

    public void putNoResponse() throws IOException {
        execute("PUT").close();
    }

    public void deleteNoResponse() throws IOException {
        execute("DELETE").close();
    }

    /**
     * POST and hand back the open 2xx response; the caller must close it.
     */
    public Response post() throws IOException {
        return execute("POST");
    }

    /**
     * Sends the request, retrying on IOException, and returns the open 2xx response.
     */
    private Response execute(String method) throws IOException {
        Request request = buildRequest(method);
        IOException last = null;
        for (int attempt = 0; attempt <= retries; attempt++) {
            try {
                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    int code = response.code();
                    String message = response.message();
                    response.close();
                    throw new IOException("Unexpected HTTP status " + code + " " + message + " from " + method + " " + request.url());
                }
                return response;
            } catch (IOException e) {
                last = e;
            }
        }
        throw last;
    }

    private Request buildRequest(String method) throws IOException {
        HttpUrl httpUrl = null == url ? null : HttpUrl.parse(url);
        if (null == httpUrl) {
            throw new IOException("Invalid url: " + url);
        }
        if (!parameters.isEmpty()) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            parameters.forEach(urlBuilder::addQueryParameter);
            httpUrl = urlBuilder.build();
        }
        Request.Builder builder = new Request.Builder().url(httpUrl);
        headers.forEach(builder::addHeader);
        // GET carries no body; the other methods send an empty body when none was given.
        builder.method(method, "GET".equals(method) ? null : buildBody());
        return builder.build();
    }

    private RequestBody buildBody() throws IOException {
        if (null == body) {
            return RequestBody.create(new byte[0], mediaType);
        }
        MediaType type = null == mediaType ? JSON : mediaType;
        String content = body instanceof String ? (String) body : OBJECT_MAPPER.writeValueAsString(body);
        return RequestBody.create(content, type);
    }

    /**
     * Reads and closes the response; an empty body decodes to null.
     */
    private <T> T decode(Response response, ParameterTypeReference<T> typeReference) throws IOException {
        try (Response closing = response) {
            ResponseBody responseBody = closing.body();
            String content = null == responseBody ? "" : responseBody.string();
            if (content.trim().isEmpty()) {
                return null;
            }
            JavaType javaType = OBJECT_MAPPER.getTypeFactory().constructType(typeReference.getType());
            return OBJECT_MAPPER.readValue(content, javaType);
        }
    }
}
