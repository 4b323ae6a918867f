// Starts the app as its launcher does, with Robolectric as the host: the backend stand-in listening,
// the host's contacts and call-log providers registered (Device.setUp), App created and
// SplashActivity launched, the user answering the dialogs (tips "了解", permissions granted in the
// system dialog), and the app's own start running from there. Prints the screen it reached and
// saves its picture as target/start-<Screen>.png. Not a test that `mvn test` runs; start it with
//   mvn test -Dtest=StartApp -Dstart.login=fresh|saved
// fresh: a new install (reaches the login screen); saved: a later start with a registered account's
// login saved (reaches the main screen, SIP registered).
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AlertDialog;
import android.view.View;

import backend.BackendServer;

import com.meldanor.wi_phone.common.APIConstants;
import com.meldanor.wi_phone.common.DiskCacheHelper;
import com.meldanor.wi_phone.common.MainActivity;
import com.meldanor.wi_phone.login.LoginActivity;
import com.meldanor.wi_phone.service.Engine;
import com.meldanor.wi_phone.splash.SplashActivity;
import com.meldanor.wi_phone.utils.MD5;
import com.yanzhenjie.permission.PermissionActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    private static final String PHONE = "18900000001";
    private static final String PASSWORD = "12345678";

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start(0);
        APIConstants.BASE_URL[1] = backend.platformUrl();
        Device.setUp();
        if ("saved".equals(System.getProperty("start.login"))) {
            laterStartWithSavedLogin(backend, PHONE, PASSWORD);
        }

        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity[] screen = {Robolectric.buildActivity(SplashActivity.class, launcher).setup().get()};
        boolean reached = Device.waitFor(30000, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing() && screen[0] instanceof SplashActivity) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            Intent next = shadowOf(Device.app()).getNextStartedActivity();
            if (next != null && PermissionActivity.class.getName().equals(next.getComponent().getClassName())) {
                Device.answerPermissions(next);
            } else if (next != null) {
                screen[0] = start(next);
            }
            return screen[0] instanceof LoginActivity || screen[0] instanceof MainActivity;
        });
        if (screen[0] instanceof MainActivity) {
            Device.waitFor(10000, () -> Engine.getInstance().getSipService().isRegistered());
        }
        Device.waitFor(1000, () -> false);

        String name = screen[0].getClass().getSimpleName();
        System.out.println("Screen reached: " + name + (reached ? "" : " (still there after 30 s)")
                + (screen[0] instanceof MainActivity ? ", SIP registered: "
                + Engine.getInstance().getSipService().isRegistered() : ""));
        View decor = screen[0].getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        File file = new File("target", "start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
        backend.stop();
    }

    /**
     * A later start: the first run is behind (its tips read, its permissions granted), the login of
     * an account registered at the backend is saved.
     */
    public static void laterStartWithSavedLogin(BackendServer backend, String phone, String password) throws Exception {
        backend.addAccount(phone, MD5.MD5Hash(password));
        app().getSharedPreferences("first_clean", 0).edit().putBoolean("first_clean", false).commit();
        app().getSharedPreferences("first_tips", 0).edit().putBoolean("first_tips", false).commit();
        Device.grantAll();
        DiskCacheHelper.setPhone(phone);
        DiskCacheHelper.setPassword(password);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Context app() {
        return Device.app();
    }
}
