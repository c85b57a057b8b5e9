/*
 * The start command's launcher (stubs/start runs it; no test run picks it up): it starts the app
 * the way its host does, under Robolectric, against the stand-in server running in its own process,
 * follows the splash into the gallery and prints what the gallery shows.
 */
package standin;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Launches the app under Robolectric, waits up to 10 s for the splash to start the next screen,
 * then up to 20 s for its thumbnails, and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.prepare();
        Activity splash = Host.launch().get();
        System.out.println("started " + splash.getClass().getName());
        Host.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000);
        Activity screen = Host.follow(splash).get();
        GridView grid = (GridView) screen.findViewById(screen.getResources().getIdentifier("grvThumbs", "id", screen.getPackageName()));
        int expected = Math.min(18, StandInServer.wallpapers().size());
        Host.waitFor(() -> Host.shownImages(grid) >= expected, 20000);
        StringBuilder texts = new StringBuilder();
        Host.collectTexts(screen.getWindow().getDecorView(), texts);
        System.out.println("resumed screen: " + screen.getClass().getName() + (splash.isFinishing() ? " (splash finished)" : ""));
        System.out.print("texts:\n" + texts);
        System.out.println("thumbnails shown: " + Host.shownImages((ViewGroup) grid));
    }
}
