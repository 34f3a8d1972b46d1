// The start command (README): mvn -B -ntp test -Dtest=StartApp
// Starts the stand-in server with stubs/server/sample-data.json on 127.0.0.1, points the app's
// addresses at it and launches the manifest's launcher under Robolectric, the app's host, with the
// storage permission granted. When the launcher hands on to another activity, that one is launched
// next. Then saves a PNG of the screen under target/ and prints its path and the visible texts; on
// a first start that is the guide, and the start goes on through its last page to the main screen
// and saves that too (main-screen.png).
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrenex.mobile.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.fromFile("stubs/server/sample-data.json");
        System.out.println("stand-in server: " + server.start());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Activity activity = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        save(activity, "start-screen.png");
        // A first start shows the guide: go through it as a user does, to its last page's button.
        ViewPager guide = (ViewPager) activity.findViewById(R.id.guide_pages);
        if (guide != null && guide.isShown()) {
            guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
            idle();
            View enter = shown(activity.getWindow().getDecorView(), R.id.action_immediately);
            enter.performClick();
            save(launch(shadowOf(activity).getNextStartedActivity()), "main-screen.png");
        }
        server.stop();
    }

    /** Launches the activity, and the next one while an activity hands on and finishes. */
    private static Activity launch(Intent intent) throws Exception {
        Activity activity;
        do {
            System.out.println("launching " + intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            idle();
            intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
        } while (intent != null);
        return activity;
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {  // let the server's answers arrive
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/" + name).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png);
        System.out.println("visible texts:");
        if (!printTexts(root)) System.out.println("  (none)");
    }

    private static View shown(View view, int id) {
        if (!view.isShown()) return null;
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean printTexts(View view) {
        boolean printed = false;
        if (!view.isShown()) return false;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
            printed = true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printed |= printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
        return printed;
    }
}
