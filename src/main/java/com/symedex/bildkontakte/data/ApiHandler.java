/*
 * Builds Retrofit RestAdapters that differ only in what their interceptor adds to each request,
 * all parsing JSON with one Gson instance that has a custom BaseModel parser. One process-wide
 * instance owns an OkHttpClient with a disk cache. The authenticated, alternate and cache-only
 * adapters share that client, so responses fetched by the network adapters can later be read back
 * by the cache-only adapter. A static helper maps network failures to NO_CONNECTION, and a private
 * OkClient subclass pads body-less POSTs before OkHttp sees them.
 */
package com.symedex.bildkontakte.data;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.utils.ServerProfile;
import com.symedex.bildkontakte.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.android.MainThreadExecutor;
import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;

public class ApiHandler {
    /**
     * Created lazily by getInstance; the constructor is private, so all callers share this one
     * client and its cache.
     */
    private static ApiHandler instance;
    /**
     * Bearer token sent by the cache-only adapter, which reads it from this field instead of from
     * SessionHandler.
     */
    private String authToken;
    private Gson gson = new GsonBuilder().registerTypeAdapter(BaseModel.class, new CustomJsonParser()).create();
    private final OkHttpClient httpClient = new OkHttpClient();

    private ApiHandler() {

        // The HTTP cache lives in an HttpCache folder under the app's cache directory, which
        // Android may clear when storage runs low.
        File myCacheDir = new File(Utils.getContext().getCacheDir().getAbsolutePath(), "HttpCache");
        try {
            // The limit is 10 * 1024 * 1024 = 10,485,760 bytes. If creating the cache throws, the
            // exception is only printed and the client keeps working without a disk cache.
            httpClient.setCache(new Cache(myCacheDir, 10 * 1024 * 1024));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so that two threads calling at the same time cannot each create an instance and
     * its cache.
     */
    public static synchronized ApiHandler getInstance() {
        if (instance == null) {
            instance = new ApiHandler();
        }
        return instance;
    }

    /**
     * Returns true after reporting NO_CONNECTION, but only for network-kind failures. For HTTP,
     * conversion or unexpected errors it returns false and leaves reporting to the caller, as
     * BaseCallback.failure does.
     */
    public static boolean handleNetworkError(RetrofitError error, ApiCallback callback) {
        if (error.isNetworkError()) {
            callback.onError(ErrorType.NO_CONNECTION, error, null);
            return true;
        } else {
            return false;
        }
    }


    public RestAdapter buildAuthAdapter(String endpoint) {
        // The interceptor runs for every request, so the token is read from SessionHandler at send
        // time and a refreshed token is used without rebuilding the adapter.
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestInterceptor.RequestFacade request) {
                request.addHeader("X-Device", Utils.getAndroidDeviceId());
                request.addHeader("X-Installation-Id", Utils.getInstallId(BildkontakteApp.getContext()));
                request.addHeader("Authorization", "Bearer " + SessionHandler.getInstance().getAuthToken());
                request.addQueryParam("appVersion", "1.17.1");
            }
        };
        // Retrofit runs the HTTP calls on this pool and delivers results through
        // MainThreadExecutor, so callback methods run on the Android main thread.
        ExecutorService executorService = Executors.newCachedThreadPool();

        return new RestAdapter.Builder()
                .setLogLevel(ServerProfile.isDebugBuild() ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .setEndpoint(endpoint)
                .setRequestInterceptor(requestInterceptor)
                .setConverter(new GsonConverter(gson))
                .setClient(new EmptyBodyOkClient(httpClient))
                .setExecutors(executorService, new MainThreadExecutor()).build();
    }

    public RestAdapter buildCachedAdapter(String endpoint) {
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestInterceptor.RequestFacade request) {
                request.addHeader("Authorization", "Bearer " + authToken);
                request.addHeader("X-Device", Utils.getAndroidDeviceId());
                request.addHeader("X-Installation-Id", Utils.getInstallId(BildkontakteApp.getContext()));
                // only-if-cached forbids network access, and max-stale=Integer.MAX_VALUE accepts a
                // stored response of any age. When nothing is stored the request fails instead,
                // and BaseCacheCallback ignores that failure.
                request.addHeader("Cache-Control", "only-if-cached, max-stale=" + Integer.MAX_VALUE);
                request.addQueryParam("appVersion", "1.17.1");
            }
        };
        ExecutorService executorService = Executors.newCachedThreadPool();

        return new RestAdapter.Builder()
                .setLogLevel(ServerProfile.isDebugBuild() ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .setEndpoint(endpoint)
                .setRequestInterceptor(requestInterceptor)
                .setConverter(new GsonConverter(gson))
                .setClient(new EmptyBodyOkClient(httpClient))
                .setExecutors(executorService, new MainThreadExecutor()).build();
    }


    public RestAdapter buildAlternateAuthAdapter(String endpoint) {
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestInterceptor.RequestFacade request) {
                request.addHeader("X-Device", Utils.getAndroidDeviceId());
                request.addHeader("X-Installation-Id", Utils.getInstallId(BildkontakteApp.getContext()));
                // Same as buildAuthAdapter, except that the bearer value comes from getAccessToken
                // rather than getAuthToken.
                request.addHeader("Authorization", "Bearer " + SessionHandler.getInstance().getAccessToken());
                request.addQueryParam("appVersion", "1.17.1");
            }
        };
        ExecutorService executorService = Executors.newCachedThreadPool();

        return new RestAdapter.Builder()
                .setLogLevel(ServerProfile.isDebugBuild() ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .setEndpoint(endpoint)
                .setRequestInterceptor(requestInterceptor)
                .setConverter(new GsonConverter(gson))
                .setClient(new EmptyBodyOkClient(httpClient))
                .setExecutors(executorService, new MainThreadExecutor()).build();
    }

    /**
     * Adds only the device and installation headers, with no token and no appVersion. It sets
     * neither the shared OkHttpClient nor executors, so its requests use Retrofit's default client
     * and bypass the disk cache.
     */
    public RestAdapter buildUnauthenticatedAdapter(String endpoint) {
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestInterceptor.RequestFacade request) {
                request.addHeader("X-Device", Utils.getAndroidDeviceId());
                request.addHeader("X-Installation-Id", Utils.getInstallId(BildkontakteApp.getContext()));
            }
        };

        return new RestAdapter.Builder()
                .setLogLevel(ServerProfile.isDebugBuild() ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .setEndpoint(endpoint)
                .setRequestInterceptor(requestInterceptor)
                .setConverter(new GsonConverter(gson))
                .build();
    }

    /**
     * Retrofit 1's OkClient hands OkHttp a null body for a POST without fields (the terms
     * acknowledgements, the badge count, conversation actions), which OkHttp 2.4 and later refuse
     * ("method POST must have a request body"): such a request goes out with an empty body.
     */
    private static class EmptyBodyOkClient extends OkClient {
        EmptyBodyOkClient(OkHttpClient client) {
            super(client);
        }

        @Override
        public Response execute(Request request) throws IOException {
            // Other methods, and POSTs that already carry a body, pass through unchanged.
            if (request.getBody() == null && "POST".equals(request.getMethod())) {
                // The copy keeps the method, URL and headers and attaches a zero-length
                // form-encoded body.
                request = new Request(request.getMethod(), request.getUrl(), request.getHeaders(),
                        new TypedByteArray("application/x-www-form-urlencoded", new byte[0]));
            }
            return super.execute(request);
        }
    }
}
