/*
 * Runs the game inside Robolectric and plays a scripted list of steps against it, saving a PNG of
 * the canvas after each step. start, frames, touch, tap, key and screen are static helpers, and
 * the other tests reuse them. Each helper acts on the AppCtrl.canvas and AppCtrl.context statics
 * that the started activity sets, so start must run first. Time moves only when frames idles the
 * main looper, 40 ms per frame, which is why every input helper ends with a few frames.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.beltetor.standin.RewardsService;
import com.jalrorel.sdk.android.AppCtrl;
import com.miterix.api.ads.AdServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the stand-in servers and the game the way the launcher does, and plays the steps of -Dsteps through the canvas's
 * touch and key handlers, writing target/screens/NN-step.png after each. Steps, ';'-separated:
 * wait:FRAMES, tap:X,Y, drag:X1,Y1,X2,Y2, key:NAME (a KeyEvent.KEYCODE_ name: BACK, DPAD_DOWN, 1),
 * result:OK,AMOUNT or result:CANCELED (the offer provider's answer to the page last started).
 * Not part of the normal test run (see pom.xml); README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class GameLauncher {

    /**
     * setup() takes the activity through its whole create-to-resume sequence, and the five frames
     * (200 ms) then let the first queued frames run before anything is sent.
     */
    static AppCtrl start() {
        AppCtrl activity = Robolectric.buildActivity(AppCtrl.class).setup().get();
        frames(5);
        return activity;
    }

    /**
     * Advances the paused main looper's clock by 40 ms per frame and runs whatever falls due, so
     * frames(25) moves the game one second ahead.
     */
    static void frames(int n) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40L * n));
    }

    /**
     * Down time and event time are the same instant and meta state is 0; x and y are canvas
     * pixels.
     */
    static void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        AppCtrl.canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * One frame between down and up lets the game see the press on its own, and the three frames
     * after let it handle the release.
     */
    static void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(1);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(3);
    }

    /**
     * Sent through the activity rather than the canvas, with the same one-then-three frame spacing
     * as tap.
     */
    static void key(int code) {
        AppCtrl.context.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        frames(1);
        AppCtrl.context.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        frames(3);
    }

    /**
     * Sized to the canvas as it is now, so the picture shows exactly what the view draws at this
     * moment.
     */
    static Bitmap screen() {
        Bitmap bitmap = Bitmap.createBitmap(AppCtrl.canvas.getWidth(), AppCtrl.canvas.getHeight(), Bitmap.Config.ARGB_8888);
        AppCtrl.canvas.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void run() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        AdServer.start();
        RewardsService.start();
        start();
        ShadowActivity.IntentForResult page = null;
        // The "start" prefix makes step 0 capture the screen just after startup as 00-start.png;
        // with no -Dsteps property the run is start then wait:10.
        String[] steps = ("start;" + System.getProperty("steps", "wait:10")).split(";");
        for (int i = 0; i < steps.length; i++) {
            String step = steps[i].trim();
            // Arguments are whatever follows the first colon, split on commas; a step without a
            // colon gets none.
            String[] arg = step.contains(":") ? step.substring(step.indexOf(':') + 1).split(",") : new String[0];
            int[] v = new int[arg.length];
            // Only wait, tap and drag arguments are parsed as integers; key names and result words
            // stay strings in arg.
            for (int j = 0; j < arg.length && step.matches("(wait|tap|drag):.*"); j++) {
                v[j] = Integer.parseInt(arg[j].trim());
            }
            if (step.startsWith("wait:")) {
                frames(v[0]);
            } else if (step.startsWith("tap:")) {
                tap(v[0], v[1]);
            } else if (step.startsWith("drag:")) {
                touch(MotionEvent.ACTION_DOWN, v[0], v[1]);
                // Five moves one frame apart, each s/5 of the way in integer steps, so
                // drag:0,0,100,50 moves through (20,10), (40,20) and on to (100,50) before the up.
                for (int s = 1; s <= 5; s++) {
                    frames(1);
                    touch(MotionEvent.ACTION_MOVE, v[0] + (v[2] - v[0]) * s / 5, v[1] + (v[3] - v[1]) * s / 5);
                }
                touch(MotionEvent.ACTION_UP, v[2], v[3]);
                frames(3);
            } else if (step.startsWith("key:")) {
                key(KeyEvent.keyCodeFromString("KEYCODE_" + arg[0].trim()));
            } else if (step.startsWith("result:")) {
                // Drains every activity started for a result since the last call and keeps the
                // latest; with none new, page keeps the one from an earlier result step.
                for (ShadowActivity.IntentForResult r; (r = shadowOf(AppCtrl.context).getNextStartedActivityForResult()) != null; ) {
                    page = r;
                }
                // The amount extra is sent as a double only when a second argument is given;
                // otherwise the result carries no intent data.
                shadowOf(AppCtrl.context).receiveResult(page.intent, arg[0].trim().equals("OK") ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                        arg.length > 1 ? new Intent().putExtra("amount", Double.parseDouble(arg[1].trim())) : null);
                frames(3);
            }
            // A step that matches no prefix still gets a picture; the name is the two-digit index
            // plus the step with each run of other characters turned into '_', so step 3
            // "tap:240,300" gives 03-tap_240_300.png.
            String name = String.format("%02d-%s.png", i, step.replaceAll("[^A-Za-z0-9]+", "_"));
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                screen().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: target/screens/" + name);
        }
    }
}
