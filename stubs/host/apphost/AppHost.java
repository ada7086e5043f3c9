package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrobex.cloud.projectcloud.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the Android device: Robolectric hosts the app as Android would (the Application,
 * then the launcher intent), and this prints each screen it reaches with its visible texts.
 * Optional -Dapp.server=http://127.0.0.1:PORT is typed into the server screen, and
 * -Dapp.user / -Dapp.password into the login screen.
 * Run: mvn -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false [-Dapp.server=...]
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        Application app = device();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        screen = follow(screen);
        String server = System.getProperty("app.server");
        if (server != null && screen.findViewById(R.id.edt_server) != null) {
            ((EditText) screen.findViewById(R.id.edt_server)).setText(server);
            screen.getClass().getMethod("SetServer", View.class).invoke(screen, (View) null);
            screen = follow(screen);
        }
        String user = System.getProperty("app.user");
        if (user != null && screen.findViewById(R.id.edt_user_mail) != null) {
            ((EditText) screen.findViewById(R.id.edt_user_mail)).setText(user);
            ((EditText) screen.findViewById(R.id.edt_password)).setText(System.getProperty("app.password", ""));
            screen.getClass().getMethod("loginClicked", View.class).invoke(screen, (View) null);
            screen = follow(screen);
        }
    }

    /**
     * What a device gives the app before it starts: the permissions the user granted, a native
     * library folder (Fresco's SoLoader reads it; Robolectric leaves it unset), and the content
     * providers of the manifest (Robolectric installs none).
     */
    public static Application device() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        app.getApplicationInfo().nativeLibraryDir = app.getApplicationInfo().dataDir;
        Robolectric.setupContentProvider(PicassoProvider.class);
        return app;
    }

    /**
     * Runs the main looper until the screen starts another one (or 8 s pass), prints the screen
     * reached, and returns it.
     */
    private Activity follow(Activity from) throws Exception {
        Intent next = null;
        long end = System.currentTimeMillis() + 8000;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            next = shadowOf(from).getNextStartedActivity();
        }
        Activity screen = from;
        if (next != null && next.getComponent() != null) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("SCREEN " + screen.getClass().getSimpleName() + ":" + texts);
        return screen;
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
