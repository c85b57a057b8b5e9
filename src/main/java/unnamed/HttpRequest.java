/*
 * Runs one HTTP exchange with retries and reports the outcome to a Handler. Subclasses set the
 * hosts, path, request codes and method in their constructors. They build params in buildParams()
 * and read responseBody in parseResponse(). execute() builds the params, sends up to three
 * attempts and switches to the backup host on the second retry. It parses only on HTTP 200 and
 * then posts one Message. resultCode starts at -101 and becomes the HTTP status after any
 * response, until a parser replaces it. The handler reads the result from isSuccess(),
 * getErrorMessage() and subclass getters through message.obj.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

import com.evdario.jifenqiang.util.Logger;

public abstract class HttpRequest implements Runnable {
    protected String apCode;
    protected String backupHost;
    protected Context context;
    /**
     * The default text is a user-facing network-failure message, kept unless parseResponse
     * replaces it.
     */
    protected String errorMessage = "亲，您的网络不太给力喔，请稍后重试";
    protected Handler handler;
    /**
     * The host in use for the current attempt. execute() switches it between primaryHost and
     * backupHost.
     */
    private String currentHost;
    private int connectTimeoutMs = 3000;
    private String fullUrl;
    private int httpStatus;
    /**
     * 0 sends GET, 1 sends postBody as a form-encoded POST and 2 sends a file-entity POST. Any
     * other value leaves no response.
     */
    protected int method = 0;
    protected int serviceId;
    protected String params;
    protected String path;
    protected String postBody;
    protected String primaryHost;
    protected String requestCode;
    /**
     * Sent as Message.what and used as the log tag, so each subclass uses its own value.
     */
    protected int requestType;
    /**
     * -101 remains when no attempt got a response. Otherwise it holds the HTTP status until a
     * subclass parser writes the server's own code.
     */
    protected int resultCode = -101;
    /**
     * Bounds how many retries follow the first attempt. Together with the loop's order, this
     * allows three requests in all.
     */
    private int maxRetries = 2;
    private int retryDelayMs = 500;
    protected String responseBody;

    private void buildUrl() {
        if (currentHost != null) {
            // params are not part of fullUrl. They are appended at each request, so a changed host
            // needs only this rebuild.
            fullUrl = currentHost + path;
            return;
        }
        Logger.warn(String.valueOf(requestType), "Server Domain has not set yet");
    }

    /**
     * Returns true only when a response arrived with status 200. Every exception is logged and
     * gives false, and in that case httpStatus keeps its value from the previous attempt.
     */
    private boolean doHttpRequest() {
        boolean result = false;
        try {
            HttpParams httpParams = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
            HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeoutMs);
            // The connect timeout is 3 s, and the read timeout is fixed at 6 s for every attempt.
            HttpConnectionParams.setSoTimeout(httpParams, 6000);
            HttpClient client = new DefaultHttpClient(httpParams);
            Logger.debug("APP WALL --> " + String.valueOf(requestType), String.valueOf(fullUrl) + params);
            Log.i("TAG", "-------" + fullUrl + params);
            boolean isWapNetwork = false;
            if (context != null) {
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (activeNetworkInfo != null) {
                    String extraInfo = activeNetworkInfo.getExtraInfo();
                    // The APN name in the active network's extra info decides whether a carrier
                    // WAP proxy is needed.
                    if ("cmwap".equalsIgnoreCase(extraInfo) || "uniwap".equalsIgnoreCase(extraInfo)) {
                        isWapNetwork = true;
                    }
                }
            }
            // WAP APNs need the carrier's proxy from the preferred APN
            if (isWapNetwork) {
                Uri uri = Uri.parse("content://telephony/carriers/preferapn");
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    String proxyHostStr = null;
                    if (cursor.moveToNext()) {
                        proxyHostStr = cursor.getString(cursor.getColumnIndex("proxy"));
                    }
                    cursor.close();
                    if (proxyHostStr != null && proxyHostStr.trim().length() > 0) {
                        // The proxy host comes from the preferred APN's proxy column, with port 80
                        // fixed. A blank column leaves the client without a proxy.
                        client.getParams().setParameter("http.route.default-proxy", new HttpHost(proxyHostStr, 80));
                    }
                }
            }
            HttpResponse response;
            switch (method) {
                case 0:
                    response = client.execute(new HttpGet(URI.create(String.valueOf(fullUrl) + params)));
                    break;
                case 1: {
                    Logger.debug("APP WALL --> " + String.valueOf(requestType), "post body of " + postBody.length() + " chars");
                    HttpPost httpPost = new HttpPost(String.valueOf(fullUrl) + params);
                    StringEntity requestEntity = new StringEntity(postBody, "UTF-8");
                    requestEntity.setContentType("application/x-www-form-urlencoded");
                    httpPost.setEntity(requestEntity);
                    response = client.execute(httpPost);
                    break;
                }
                case 2: {
                    Logger.debug("APP WALL --> " + String.valueOf(requestType), postBody);
                    HttpPost httpPost2 = new HttpPost(String.valueOf(fullUrl) + params);
                    httpPost2.setEntity(new FileEntity(null, (String) null));
                    response = client.execute(httpPost2);
                    break;
                }
                default:
                    response = null;
                    break;
            }
            HttpEntity httpEntity = response.getEntity();
            Header contentEncodingHeader = httpEntity.getContentEncoding();
            if (contentEncodingHeader != null) {
                // When Content-Encoding lists gzip, the entity is wrapped so that toString below
                // reads decompressed text.
                for (HeaderElement element : contentEncodingHeader.getElements()) {
                    if (element.getName().equalsIgnoreCase("gzip")) {
                        response.setEntity(new GzipDecompressingEntity(httpEntity));
                    }
                }
            }
            responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
            StatusLine statusLine = response.getStatusLine();
            httpStatus = statusLine.getStatusCode();
            Logger.debug("APP WALL <-- " + String.valueOf(requestType), String.valueOf(httpStatus) + " " + responseBody);
            // resultCode becomes the HTTP status, for example 200, before any parsing. Subclasses
            // that skip parsing therefore report 200 and not 0.
            resultCode = httpStatus;
            result = isHttpOk();

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        }

        return result;
    }

    protected void initHosts() {
        this.primaryHost = "http://r1.service.example";
        this.backupHost = "http://r2.service.example";
        this.path = "/gprs/ma.asp?";
    }

    protected abstract void buildParams();

    protected abstract void parseResponse();

    public final boolean isHttpOk() {
        return httpStatus == 200;
    }

    public final boolean isSuccess() {
        return resultCode == 0;
    }

    protected final void execute() {
        // Params are built before the loop, so every retry sends the same query and body.
        buildParams();
        currentHost = primaryHost;
        buildUrl();
        int i = 0;
        // The request is evaluated before the counter test, so it runs once more after i reaches
        // maxRetries. The trace is: first attempt on primary, then i=1 and a retry on primary,
        // then i=2 with a switch and the third attempt on backup, and then the loop ends.
        while (!doHttpRequest() && i < maxRetries) {
            i++;
            try {
                Thread.sleep(retryDelayMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // every second retry switches between primary and backup host
            if (i % 2 == 0) {
                if (currentHost == null || !currentHost.equals(primaryHost)) {
                    currentHost = primaryHost;
                } else {
                    currentHost = backupHost;
                }

                buildUrl();
            }
            String requestStr = "---------> retry: " + String.valueOf(i) + " errCode: " + String.valueOf(httpStatus);
            Logger.warn("HTTP Request failed", requestStr);
            // A 404 stops further retries, because a missing path will not appear on another try.
            if (httpStatus == 404) {
                break;
            }
        }
        // Parsing runs only on a 200 reply, so resultCode otherwise stays -101 or the failing HTTP
        // status.
        if (isHttpOk()) {
            parseResponse();
        }
        // A null handler, as in the fire-and-forget requests, means nobody is told the outcome.
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = requestType;
            message.arg1 = resultCode;
            message.arg2 = httpStatus;
            // The request object is passed so that the handler can call its getters for the parsed
            // data.
            message.obj = this;
            handler.sendMessage(message);
        }
    }

    public final String getErrorMessage() {
        return errorMessage;
    }
}
