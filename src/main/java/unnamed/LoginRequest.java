/*
 * Login request built on HttpRequest. The constructor stores the phone number along with fixed
 * request and service codes, and buildParams joins them into a query string. parseResponse then
 * pulls the result code, description, account and password out of the XML reply, and callers read
 * these back through the getters once the request has run.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class LoginRequest extends HttpRequest {
    private String phoneNumber;
    private String account;
    private String password;

    public LoginRequest(Context context, String phoneNumber, Handler callback) {
	this.context = context;
	handler = callback;
	requestType = 0x01;
	this.phoneNumber = phoneNumber;
	requestCode = "0017";
	serviceId = 6;
	initHosts();
    }

    @Override
    protected final void initHosts() {
	primaryHost = "http://primary.example";
	backupHost = "http://backup.example";
	path = "/gprs/ma.asp?";
    }

    @Override
    protected final void buildParams() {
	StringBuilder sb = new StringBuilder();
	sb.append("cd=").append(requestCode).append("&si=").append(serviceId)
		.append("&vi=").append(603105000).append("&vc=")
		.append(com.evdario.jifenqiang.AppWallManager.appKey).append("&pn=")
		.append(phoneNumber);
	params = sb.toString();
    }

    @Override
    protected final void parseResponse() {
	StringReader reader = new StringReader(responseBody);

	try {
	    XmlPullParser xml = Xml.newPullParser();
	    xml.setInput(reader);

	    int eventType = xml.getEventType();
	    // Every event is walked, and a later userInfo tag overwrites the account and password
	    // taken from response (and the reverse), so the last matching tag wins.
	    while (eventType != XmlPullParser.END_DOCUMENT) {
		switch (eventType) {
		case XmlPullParser.START_DOCUMENT:

		    break;
		case XmlPullParser.START_TAG:
		    if ("response".equalsIgnoreCase(xml.getName())) {
			String errorString = xml.getAttributeValue("",
				"error");
			// A missing or empty error attribute leaves resultCode at whatever it held before;
			// missing text attributes become empty strings rather than null.
			if (errorString != null && !"".equals(errorString)) {
			    resultCode = Integer.parseInt(errorString);
			}
			errorMessage = xml.getAttributeValue("", "description") == null ? ""
				: xml.getAttributeValue("", "description");
			account = xml.getAttributeValue("", "account") == null ? ""
				: xml.getAttributeValue("", "account");

			password = xml.getAttributeValue("", "pwd") == null ? ""
				: xml.getAttributeValue("", "pwd");
		    } else if ("userInfo".equalsIgnoreCase(xml.getName())) {
			account = xml.getAttributeValue("", "account") == null ? ""
				: xml.getAttributeValue("", "account");

			password = xml.getAttributeValue("", "pwd") == null ? ""
				: xml.getAttributeValue("", "pwd");
		    }
		    break;

		case XmlPullParser.END_TAG:

		    break;
		}

		eventType = xml.next();
	    }

	    return;
	} catch (XmlPullParserException e) {
	    // Malformed XML or a read failure sets resultCode to -102; account and password keep any
	    // values parsed before the failure.
	    resultCode = -102;
	    e.printStackTrace();
	} catch (IOException e) {
	    resultCode = -102;
	    e.printStackTrace();
	}
    }

    public final String getPhoneNumber() {
	return phoneNumber;
    }

    public final String getAccount() {
	return account;
    }

    public final String getPassword() {
	return password;
    }

    @Override
    public final void run() {
	execute();
    }


}
