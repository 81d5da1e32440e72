/*
 * Base class for Robolectric screen tests. Before each test it starts an ApiStub and clears
 * FileProvider's cached roots, and after each test it stops the ApiStub. The helpers open
 * activities and run the main looper until a condition holds. Others read and click views in an
 * activity or a dialog, grant permissions, write the first seeded image to a file and answer
 * picture requests with it.
 */
package br.com.teldelia.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import apistub.ApiStub;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Each test runs against a freshly seeded API stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    /**
     * A new ApiStub for every test; startApi sets it and stopApi stops it.
     */
    protected ApiStub api;

    @Before
    public void startApi() throws ReflectiveOperationException {
        api = ApiStub.start();
        // FileProvider keeps its roots in a static cache, but every test has a new data directory.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection has to open it before the map can be cleared.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /**
     * Takes keys and values in turn. Example: extras("a", "1", "b", "2") puts a=1 and b=2. An odd
     * count throws ArrayIndexOutOfBoundsException at the last key.
     */
    protected static Intent extras(String... pairs) {
        Intent intent = new Intent();
        for (int i = 0; i < pairs.length; i += 2) {
            intent.putExtra(pairs[i], pairs[i + 1]);
        }
        return intent;
    }

    protected static <A extends Activity> A open(Class<A> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // when this returns. setClass replaces any component already set on the intent.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    protected static void await(BooleanSupplier condition) {
        // The deadline is 10000 ms after the first call.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Before each check, runs the tasks queued on the main looper, such as callbacks
            // posted from network threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails only when the condition is still false once the deadline has passed.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                // A short pause lets background threads move on before the looper runs again.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    protected static String text(Object holder, int id) {
        // holder must be a Dialog or an Activity and the view must be a TextView; otherwise a
        // ClassCastException is thrown.
        View view = holder instanceof Dialog ? ((Dialog) holder).findViewById(id) : ((Activity) holder).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    protected static boolean shown(Activity activity, int id) {
        // Checks only this view's own visibility, not its parents'.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static void click(Object holder, int id) {
        View view = holder instanceof Dialog ? ((Dialog) holder).findViewById(id) : ((Activity) holder).findViewById(id);
        view.performClick();
        // Runs what the click posted to the main looper, so its effects can be seen when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog shown last, once it is showing and holds the view (android.R.id.message for an alert). */
    protected static Dialog awaitDialog(int viewId) {
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The view check waits until the dialog's content is built, not just until the dialog
            // exists.
            return dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Grants what the screens check, as the user would. */
    protected static void grantAll() {
        // Grants these at once for the whole application, so permission checks in the screens pass
        // without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** A PNG file: the stand-in's first seed document. */
    protected File image() throws IOException {
        File file = File.createTempFile("photo", ".png");
        // Base64.getDecoder() is the basic decoder, so the seeded image must be Base64 without
        // line breaks. The file keeps its temporary name with the .png suffix.
        Files.write(file.toPath(), Base64.getDecoder().decode(api.documents().get(0).get("image").getAsString()));
        return file;
    }

    /** Answers the picture request that the activity started last with the file. */
    protected static void pick(Activity activity, File file) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second pick needs a
        // new request.
        Intent request = shadowOf(activity).getNextStartedActivity();
        // The result carries the file's Uri as data with RESULT_OK and goes to the activity's
        // onActivityResult.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    protected static String string(int id) {
        // Looks the string up through the application.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
