/*
 * Request that runs through the inherited HttpRequest machinery. The constructor fixes the type,
 * code, method and hosts, buildParams produces a query string plus a signed POST body, and
 * parseResponse reads the JSON reply into resultCode and errorMessage. Both the signature and the
 * query read the wall account for this context and the given app's id.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.security.MessageDigest;

import com.evdario.jifenqiang.AppWallManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class IntegralRequest extends HttpRequest {

    private String fgCode;
    private AppBean app;

    public IntegralRequest(Context context, Handler callback,
	    AppBean app) {
	this.context = context;
	handler = callback;
	requestType = 0x0106;
	fgCode = "4006";
	this.app = app;
	initHosts();
	method = 1;
    }

    /**
     * Returns the lowercase hex MD5 of the UTF-8 bytes, always two digits per byte, so a 0x0A byte
     * gives "0a" and the whole result is 32 characters.
     */
    private static String md5(String string) {
	MessageDigest messageDigest = null;
	try {
	    messageDigest = MessageDigest.getInstance("MD5");
	    messageDigest.reset();
	    messageDigest.update(string.getBytes("UTF-8"));
	} catch (Exception e) {
	    e.printStackTrace();
	}
	byte[] resultByte = messageDigest.digest();
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < resultByte.length; i++) {
	    if (Integer.toHexString(0xFF & resultByte[i]).length() == 1) {
		sb.append("0").append(
			Integer.toHexString(0xFF & resultByte[i]));
	    } else {
		sb.append(Integer.toHexString(0xFF & resultByte[i]));
	    }
	}
	return sb.toString();
    }

    @Override
    protected final void initHosts() {
	primaryHost = "http://api.example:5000/pushsystem";
	backupHost = "http://api.example:5000/pushsystem";
	path = "/integral?";

    }

    @Override
    protected final void buildParams() {
	// The signed text joins the account, the target app id, the channel id and a fixed suffix with
	// no separators; only the sign goes in the POST body, and every other field goes in params.
	String sign = md5(AppWallManager.getInstance().getAccount(context)
		+ app.appId + AppWallManager.appId
		+ "YOUR_APP_IDYOUR_SIGN_SECRET");
	postBody = "&sign=" + sign;

	StringBuilder sb = new StringBuilder();
	sb.append("fg=").append(fgCode).append("&sid=").append(app.appId)
		.append("&account=")
		.append(AppWallManager.getInstance().getAccount(context))
		.append("&channelid=").append(AppWallManager.appId)
		.append("&imei=").append(AppWallManager.deviceId)
		.append("&appid=YOUR_APP_ID&command=1");
	params = sb.toString();

    }

    @Override
    protected final void parseResponse() {
	try {
	    JSONTokener jsonParser = new JSONTokener(responseBody);
	    JSONObject wholeObject = (JSONObject) jsonParser.nextValue();
	    resultCode = Integer.parseInt(wholeObject.getString("code"));
	    // getJSONObject throws when "results" is missing, and the catch below absorbs that after
	    // resultCode has already been set.
	    JSONObject resultObject = wholeObject.getJSONObject("results");
	    if (resultObject != null && resultObject.length() > 0) {
		errorMessage = resultObject.getString("message");
	    }
	} catch (JSONException e) {
	    e.printStackTrace();
	}

    }

    public final AppBean getApp() {
	return app;
    }

    @Override
    public final void run() {
	execute();
    }

}
