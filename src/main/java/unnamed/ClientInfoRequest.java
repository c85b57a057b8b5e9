/*
 * Reports the user's account, password, phone and a caller-supplied extra value to the service,
 * then reads a result code and description back from the XML reply. The constructor fills the
 * fields that the base class's execute() reads. execute() calls buildParams() to build the query
 * string and the POST body. It then sends the request with retries and calls parseResponse() only
 * on HTTP 200. Finally it posts a message with requestType 4 to the handler.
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
import com.evdario.jifenqiang.util.Logger;

/**
 * Runs as a Runnable, so run() does the whole exchange on whatever thread runs it, and the handler
 * gets the result.
 */
public final class ClientInfoRequest extends HttpRequest {
    /**
     * Appended last to the comma-joined credential string, so a comma inside it adds one more
     * field on the server side.
     */
    private String extraData;

    public ClientInfoRequest(Context context, Handler handler, String extra) {
        this.context = context;
        this.handler = handler;
        this.requestCode = "0001";
        this.serviceId = 5;
        this.extraData = extra;
        // The handler's Message.what carries this value, so receivers tell a client-info reply by
        // 4.
        this.requestType = 4;
        initHosts();
        // Method 1 makes doHttpRequest send postBody as a form-encoded POST, with params still in
        // the query string.
        this.method = 1;
    }

    @Override
    protected final void initHosts() {
        this.primaryHost = "http://v1.service.example";
        this.backupHost = "http://v2.service.example";
        this.path = "/gprs/ma.asp?";
    }

    @Override
    protected final void buildParams() {
        // Joins the fields in a fixed order, for example "acc,pw,phone,extra", and reads them
        // fresh from AppWallManager each time buildParams runs.
        String rawData = AppWallManager.getInstance().getAccount(this.context) + "," + AppWallManager.getInstance().getPassword(this.context) + "," + AppWallManager.getInstance().getUserPhone(this.context) + "," + this.extraData;
        // The log masks the credentials and shows only the extra value.
        Logger.info("callback raw data --> ******," + this.extraData);

        // The joined string goes through AppUtils.percentEncode and then AppUtils.toHex, and the
        // result becomes the ap form field.
        String apCode = AppUtils.toHex(AppUtils.percentEncode(rawData));
        this.postBody = "&ap=" + apCode;
        Logger.info("postData_ ap=******");

        StringBuilder sb = new StringBuilder();
        sb.append("si=").append(this.serviceId);
        sb.append("&cd=").append(this.requestCode);
        sb.append("&vi=603105000");
        sb.append("&vc=").append(AppWallManager.appKey);
        // The query string goes straight after the path's trailing "?", for example
        // "/gprs/ma.asp?si=5&cd=0001&vi=...&vc=key".
        this.params = sb.toString();
    }

    @Override
    protected final void parseResponse() {
        try {
            StringReader stringReader = new StringReader(this.responseBody);
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(stringReader);
            for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next()) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (!"response".equalsIgnoreCase(xmlPullParser.getName())) {
                            break;
                        } else {
                            // A response tag without an error attribute becomes "-1", so
                            // resultCode ends as -1 and isSuccess() is false. An explicit "0" is
                            // the only value that gives success.
                            String resultCodeStr = xmlPullParser.getAttributeValue("", "error") == null ? "-1" : xmlPullParser.getAttributeValue("", "error");
                            if (!(resultCodeStr == null || "".equals(resultCodeStr))) {
                                this.resultCode = Integer.parseInt(resultCodeStr);
                            }
                            // A missing description becomes an empty string, and that replaces the
                            // default network-failure message.
                            this.errorMessage = xmlPullParser.getAttributeValue("", "description") == null ? "" : xmlPullParser.getAttributeValue("", "description");
                            break;
                        }
                }
            }
        } catch (XmlPullParserException e) {
            // -102 marks a malformed body, as opposed to the base default -101 for a request that
            // got no response.
            this.resultCode = -102;
            e.printStackTrace();
        } catch (IOException e2) {
            this.resultCode = -102;
            e2.printStackTrace();
        }
    }

    @Override
    public final void run() {
        execute();
    }
}
