/*
 * Asks the push service's newservice endpoint for a promoted app task and keeps it as an AppInfo.
 * The constructor captures device ids and a timestamp, buildParams() puts them in the query, and
 * execute() sends the GET with retries. On HTTP 200 parseResponse turns a "success" status into
 * resultCode 0 and fills taskResult. The handler receives requestType 263 and reads the task
 * through getTaskResult().
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.evdario.jifenqiang.AppWallManager;
import com.evdario.jifenqiang.util.AppUtils;

public final class NewServiceRequest extends HttpRequest {
    private String channel;
    private String deviceId;
    private String encodedTimestamp;
    private String featureCode;
    private String imei;
    private AppInfo taskResult;
    private String subscriberId;
    private String timestamp;

    public NewServiceRequest(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.requestType = 263;
        this.featureCode = "-600";
        this.channel = AppWallManager.appId;
        // The timestamp is taken at construction, so retries and a later run() all send the same
        // tm and ki values.
        this.timestamp = String.valueOf(System.currentTimeMillis());
        // ki is the Base64 of the decimal timestamp text, for example "1700000000000", so the
        // server can compare it with tm.
        this.encodedTimestamp = new String(AppUtils.base64Encode(this.timestamp.getBytes()));
        this.imei = AppWallManager.deviceId;
        this.subscriberId = AppWallManager.subscriberId;
        // id and im carry the same value, AppWallManager.deviceId.
        this.deviceId = this.imei;
        initHosts();
    }

    @Override
    protected final void initHosts() {
        this.primaryHost = "http://push.service.example:5000/pushsystem";
        this.backupHost = "http://push.service.example:5000/pushsystem";
        this.path = "/newservice?";
    }

    @Override
    protected final void buildParams() {
        StringBuilder sb = new StringBuilder();
        sb.append("fg=").append(this.featureCode);
        sb.append("&cn=").append(this.channel);
        sb.append("&tm=").append(this.timestamp);
        sb.append("&ki=").append(this.encodedTimestamp);
        sb.append("&im=").append(this.imei);
        sb.append("&is=").append(this.subscriberId);
        sb.append("&id=").append(this.deviceId);
        sb.append("&br=005");
        sb.append("&tasks=p07");
        this.params = sb.toString();
    }

    @Override
    protected final void parseResponse() {
        try {
            JSONObject jSONObject = (JSONObject) new JSONTokener(this.responseBody).nextValue();
            String status = jSONObject.getString("status");
            // Any status other than "success" leaves resultCode at the HTTP status (200) and
            // taskResult null, so isSuccess() is false.
            if (status != null && "success".equals(status)) {
                this.resultCode = 0;
                // Created before the fields are read, so an exception afterwards leaves a partly
                // filled object while resultCode becomes -102.
                this.taskResult = new AppInfo();
                JSONObject results = jSONObject.getJSONObject("results");
                int taskId = results.getInt("taskid");
                this.taskResult.appId = taskId;
                JSONArray tasks = results.getJSONArray("tasks");
                int i = 0;
                // Each task writes the same fields, so after the loop taskResult holds the last
                // entry's values. An empty array leaves only appId set.
                while (i < tasks.length()) {
                    JSONObject opt = (JSONObject) tasks.get(i);
                    this.taskResult.appName = opt.getString("softname");
                    this.taskResult.appPackageName = opt.getString("pkg");
                    this.taskResult.adImageUrl = opt.getString("adimage");
                    this.taskResult.downloadUrl = opt.getString("adurl");
                    i++;
                }
            }
        } catch (Exception e) {
            this.resultCode = -102;
            e.printStackTrace();
        }
    }

    /**
     * Null unless the reply had status "success".
     */
    public final AppInfo getTaskResult() {
        return this.taskResult;
    }

    @Override
    public final void run() {
        execute();
    }
}
