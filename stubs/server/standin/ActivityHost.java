/*
 * Stand-in for the host's view of an activity's parent, under Robolectric: Robolectric's own shadow
 * answers getParent() from a field that only tests set, so the children that an ActivityGroup
 * starts (the app wall's tabs) would not see their group. This answers with the parent that the
 * activity was attached to.
 */
package standin;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@Implements(Activity.class)
public class ActivityHost extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Override
    @Implementation
    protected Activity getParent() {
        Activity parent = super.getParent();
        // Falls back to mParent, the field a real Activity.getParent returns.
        return parent != null ? parent : (Activity) ReflectionHelpers.getField(activity, "mParent");
    }
}
