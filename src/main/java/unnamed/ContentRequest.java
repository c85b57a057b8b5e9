/*
 * Fetches content settings from the service over a GET request and keeps the cellMin attribute of
 * the reply's contentText element. The constructor builds the ap credential code once and sets the
 * hosts and request codes. execute() in the base class then calls buildParams(), performs the
 * request with retries and runs parseResponse() on HTTP 200. It notifies the handler with
 * requestType 3, and the handler can then read getCellMin().
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.evdario.jifenqiang.AppWallManager;
import com.evdario.jifenqiang.util.AppUtils;

public final class ContentRequest extends HttpRequest {
    /**
     * Stays 0 until a contentText tag is parsed, so it is 0 after any failed request.
     */
    private int cellMin = 0;

    public ContentRequest(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.requestCode = "0007";
        this.serviceId = 6;
        // The credentials are read here at construction and not at run time, so an account change
        // after the request is built is not sent.
        this.apCode = AppUtils.toHex(AppUtils.percentEncode(AppWallManager.getInstance().getAccount(context) + "," + AppWallManager.getInstance().getPassword(context)));
        // The handler message's what value is 3 for this request.
        this.requestType = 3;
        initHosts();
    }

    @Override
    protected final void initHosts() {
        this.primaryHost = "http://v1.service.example";
        this.backupHost = "http://v2.service.example";
        this.path = "/gprs/ma.asp?";
    }

    @Override
    protected final void buildParams() {
        StringBuilder sb = new StringBuilder();
        sb.append("cd=").append(this.requestCode);
        sb.append("&si=").append(this.serviceId);
        sb.append("&vi=603105000");
        sb.append("&vc=").append(AppWallManager.appKey);
        // apCode travels in the query string because method stays 0 (GET).
        sb.append("&ap=").append(this.apCode);
        this.params = sb.toString();
    }

    @Override
    protected final void parseResponse() {
        StringReader stringReader = new StringReader(this.responseBody);
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(stringReader);
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (!"response".equalsIgnoreCase(xmlPullParser.getName())) {
                            if (!"contentText".equalsIgnoreCase(xmlPullParser.getName())) {
                                break;
                            } else {
                                // A missing cellMin attribute gives 0, and a non-numeric one gives
                                // -1 through parseIntSafely. For example, cellMin="15" gives 15.
                                this.cellMin = xmlPullParser.getAttributeValue("", "cellMin") == null ? 0 : parseIntSafely(xmlPullParser.getAttributeValue("", "cellMin"));
                                break;
                            }
                        } else {
                            String errorCode = xmlPullParser.getAttributeValue("", "error");
                            // Without an error attribute resultCode keeps the HTTP status (200),
                            // so isSuccess() stays false unless the server sends error="0".
                            if (!(errorCode == null || "".equals(errorCode))) {
                                this.resultCode = Integer.parseInt(errorCode);
                            }
                            // Can set errorMessage to null when the response tag has no
                            // description attribute.
                            this.errorMessage = xmlPullParser.getAttributeValue("", "description");
                            break;
                        }
                }
                // Advancing at the end of the loop body also handles the START_DOCUMENT event that
                // getEventType() returns first.
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            this.resultCode = -102;
            e.printStackTrace();
        } catch (IOException e2) {
            this.resultCode = -102;
            e2.printStackTrace();
        }
    }

    /**
     * Meaningful only after run() has finished with an HTTP 200 reply and a contentText tag.
     */
    public final int getCellMin() {
        return this.cellMin;
    }

    @Override
    public final void run() {
        execute();
    }

    /**
     * Returns -1 for input that is not an integer, and logs the exception instead of throwing it.
     */
    private static int parseIntSafely(String raw) {
        int result = -1;
        try {
            result = Integer.parseInt(raw);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }
}
