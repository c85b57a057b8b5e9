/*
 * Stand-in for the host's SDK sandbox check, under Robolectric: Robolectric's package manager
 * can't answer it, and an ActivityGroup's children are launched through it. No activity of this
 * app runs in an SDK sandbox.
 */
package standin;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class SdkSandboxHost {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // Always false whatever the intent, where the platform's check inspects the intent.
        return false;
    }
}
