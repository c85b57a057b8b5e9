/*
 * Fetches the details of one points-wall app by source id from the push service and turns the JSON
 * reply into an AppBean. execute() builds the query and sends the GET with retries. On HTTP 200
 * parseResponse sets resultCode from the reply's "code" and fills appInfo. It also marks presented
 * from the local isPresent flag. The handler receives requestType 261, and getAppInfo() returns
 * the bean or null.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.evdario.jifenqiang.AppWallManager;

public final class IntegralDetailRequest extends HttpRequest {
    private AppBean appInfo;
    private String featureCode;
    private int sourceId;

    public IntegralDetailRequest(Context context, Handler handler, int sourceInfoId) {
        this.context = context;
        this.handler = handler;
        this.requestType = 261;
        this.featureCode = "4003";
        this.sourceId = sourceInfoId;
        initHosts();
    }

    @Override
    protected final void initHosts() {
        this.primaryHost = "http://push.service.example:5000/pushsystem";
        this.backupHost = "http://push.service.example:5000/pushsystem";
        this.path = "/integral?";
    }

    @Override
    protected final void buildParams() {
        StringBuilder sb = new StringBuilder();
        sb.append("fg=").append(this.featureCode);
        sb.append("&channelid=").append(AppWallManager.appId);
        sb.append("&imei=").append(AppWallManager.deviceId);
        sb.append("&sid=").append(this.sourceId);
        sb.append("&command=").append(1);
        this.params = sb.toString();
    }

    @Override
    protected final void parseResponse() {
        try {
            JSONObject jSONObject = (JSONObject) new JSONTokener(this.responseBody).nextValue();
            // "code" arrives as a string, for example "0", which gives resultCode 0 and
            // isSuccess() true.
            this.resultCode = Integer.parseInt(jSONObject.getString("code"));
            JSONObject results = jSONObject.getJSONObject("results");
            // An empty results object leaves appInfo null, so getAppInfo() returns null.
            if (results != null && results.length() > 0) {
                // The bean is assigned before its fields are read, so a missing key throws
                // JSONException and leaves a partly filled bean.
                this.appInfo = new AppBean();
                this.appInfo.version = results.getString("version");
                this.appInfo.appId = results.getInt("sourceinfoid");
                this.appInfo.iconUrl = results.getString("icon");
                this.appInfo.name = results.getString("title");
                this.appInfo.rating = results.getInt("grad");
                this.appInfo.size = results.getString("downbyte");
                this.appInfo.downCount = results.getInt("downcount");
                this.appInfo.presentMinutes = results.getInt("integral");
                this.appInfo.packageName = results.getString("package");
                this.appInfo.language = results.getString("language");
                this.appInfo.downloadUrl = results.getString("downurl");
                this.appInfo.type = results.getString("smalltypename");
                this.appInfo.description = results.getString("content");
                // Marks whether points for this source were already granted, based on the local
                // database flag and not on the server reply.
                this.appInfo.presented = DatabaseManager.getInstance(this.context).isFlagSet(this.appInfo.appId, "isPresent");
                JSONArray images = results.getJSONArray("images");
                for (int i = 0; i < images.length(); i++) {
                    // Each image entry is added as its string form.
                    this.appInfo.images.add(images.get(i).toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null until a successful parse that had a non-empty results object.
     */
    public final AppBean getAppInfo() {
        return this.appInfo;
    }

    @Override
    public final void run() {
        execute();
    }
}
