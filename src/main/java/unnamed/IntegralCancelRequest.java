/*
 * Tells the push service, with feature code 4005 and a source id, to cancel the points for that
 * source. Fire-and-forget: the handler is null, so execute() posts no message and parseResponse
 * ignores the reply. The outcome is visible only through isSuccess(), which stays false because
 * resultCode keeps the HTTP status.
 */
package unnamed;

import android.content.Context;

import com.evdario.jifenqiang.AppWallManager;

public final class IntegralCancelRequest extends HttpRequest {
    private String featureCode;
    private int sourceId;

    public IntegralCancelRequest(Context context, int sourceInfoId) {
        this.context = context;
        this.handler = null;
        // Used here only as the log tag, since no handler message is sent.
        this.requestType = 260;
        this.featureCode = "4005";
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
        sb.append("&sid=").append(this.sourceId);
        sb.append("&channelid=").append(AppWallManager.appId);
        sb.append("&imei=").append(AppWallManager.deviceId);
        sb.append("&command=").append(1);
        // command=1, appId and deviceId are read from AppWallManager's static fields when
        // buildParams runs.
        this.params = sb.toString();
    }

    @Override
    protected final void parseResponse() {
    }

    @Override
    public final void run() {
        execute();
    }
}
