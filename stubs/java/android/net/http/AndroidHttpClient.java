/*
 * Stand-in for android.net.http.AndroidHttpClient, which the SDK this build uses no longer holds.
 * It carries only what ImageLoader calls and hands each request on to httpclient's DefaultHttpClient.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {
    /**
     * Unlike Android's newInstance, no connection or socket timeouts are set and redirects stay
     * on.
     */
    private final DefaultHttpClient client = new DefaultHttpClient();

    private AndroidHttpClient() {
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient httpClient = new AndroidHttpClient();
        HttpProtocolParams.setUserAgent(httpClient.client.getParams(), userAgent);
        return httpClient;
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    public void close() {
        client.getConnectionManager().shutdown();
    }
}
