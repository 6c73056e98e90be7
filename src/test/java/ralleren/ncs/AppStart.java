package ralleren.ncs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app the way Android would, under Robolectric (README: "Start the app"): the stand-in
 * servers listed in stubs/standins, the application and the launcher activity from the manifest,
 * the services the app starts; then lets the main looper settle, prints the texts on the screen
 * and saves target/app-start.png. The tests start the app through launch().
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart {

    private static final int WIDTH = 360, HEIGHT = 640;

    @Test
    public void start() throws Exception {
        List<AutoCloseable> standIns = startStandIns();
        try (ActivityController<? extends Activity> app = launch()) {
            // what the app's own threads hand to the main looper (e.g. the backseat link coming up)
            for (int i = 0; i < 10; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View screen = app.get().getWindow().getDecorView();
            for (String text : texts(screen))
                System.out.println("[screen] " + text);
            File png = new File("target/app-start.png");
            screenshot(screen, png);
            System.out.println("[screen] screenshot " + png.getAbsolutePath());
        } finally {
            shadowOf(Looper.getMainLooper()).idle();   // the services the app bound stop
            for (AutoCloseable standIn : standIns)
                standIn.close();
        }
    }

    /**
     * Each line of stubs/standins (except # comments) names a class whose no-arg constructor starts
     * a stand-in server and whose close() stops it.
     */
    static List<AutoCloseable> startStandIns() throws Exception {
        List<AutoCloseable> started = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/standins"))) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#"))
                started.add((AutoCloseable) Class.forName(line).getDeclaredConstructor().newInstance());
        }
        return started;
    }

    /** The launcher activity the manifest names, created and resumed, with the services it started. */
    static ActivityController<? extends Activity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
        startServices();
        return activity;
    }

    /** Creates and starts the services the app asked for, as Android would, then settles. */
    static void startServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
        settle();
    }

    /** Runs the main looper until it has had nothing to do for half a second (replies from the stand-ins come from other threads). */
    static void settle() throws InterruptedException {
        for (long quiet = System.currentTimeMillis(); System.currentTimeMillis() - quiet < 500; Thread.sleep(20))
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quiet = System.currentTimeMillis();
            }
    }

    /**
     * Waits up to the given time for the condition while the app's threads work, handing the main
     * looper what they post; fails without it.
     */
    static void waitFor(long millis, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The texts of the shown text views, in screen order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    static void screenshot(View screen, File png) throws Exception {
        screen.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, WIDTH, HEIGHT);
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
