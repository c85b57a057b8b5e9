/*
 * Fetches a list of points-wall apps from the push service. The list type is "rec" or "nor", and
 * the type also picks the handler's message code, 258 or 257. After a 200 reply parseResponse
 * reads "code" into resultCode and turns each results entry into an AppBean. For each bean it sets
 * presented from the local isPresent flag. The handler then reads the list through getAppInfos().
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.evdario.jifenqiang.AppWallManager;

public final class IntegralListRequest extends HttpRequest {
    /**
     * Stays null after an HTTP failure or an empty results array, so callers must check for null.
     */
    private ArrayList appInfos;
    private String featureCode;
    private String listType;

    public IntegralListRequest(Context context, Handler handler, String type) {
        this.context = context;
        this.handler = handler;
        if ("rec".equals(type)) {
            this.requestType = 258;
        } else if ("nor".equals(type)) {
            this.requestType = 257;
        }
        this.featureCode = "4001";
        this.listType = type;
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
        sb.append("&ltype=").append(this.listType);
        sb.append("&channelid=").append(AppWallManager.appId);
        sb.append("&imei=").append(AppWallManager.deviceId);
        sb.append("&command=").append(1);
        this.params = sb.toString();
    }

    @Override
    protected final void parseResponse() {
        try {
            JSONObject jSONObject = (JSONObject) new JSONTokener(this.responseBody).nextValue();
            // For example, "code":"0" gives resultCode 0. A missing code throws and leaves
            // resultCode at the HTTP status.
            this.resultCode = Integer.parseInt(jSONObject.getString("code"));
            JSONArray results = jSONObject.getJSONArray("results");
            if (results != null && results.length() > 0) {
                // The list is created only when results has entries. An exception partway through
                // keeps the beans added before it.
                this.appInfos = new ArrayList();
                for (int i = 0; i < results.length(); i++) {
                    JSONObject opt = (JSONObject) results.opt(i);
                    AppBean appBean = new AppBean();
                    appBean.appId = opt.getInt("sourceinfoid");
                    appBean.iconUrl = opt.getString("icon");
                    appBean.name = opt.getString("title");
                    appBean.rating = opt.getInt("grad");
                    appBean.size = opt.getString("downbyte");
                    appBean.downCount = opt.getInt("downcount");
                    appBean.presentMinutes = opt.getInt("integral");
                    appBean.packageName = opt.getString("package");
                    appBean.downloadUrl = opt.getString("downurl");
                    // Checks the local database for each entry, so a long list makes one lookup
                    // per item.
                    appBean.presented = DatabaseManager.getInstance(this.context).isFlagSet(appBean.appId, "isPresent");
                    this.appInfos.add(appBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final ArrayList getAppInfos() {
        return this.appInfos;
    }

    @Override
    public final void run() {
        execute();
    }
}
