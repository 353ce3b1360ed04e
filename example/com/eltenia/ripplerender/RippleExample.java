/*
 * Runs one scripted lock-screen session under Robolectric and prints what the renderer logged and
 * how often each sound played, rather than asserting anything. The renderer is wired to a
 * GLSurfaceView and given its sounds, a blank 720x1280 background, show(), screen-on and a 500 ms
 * affordance request. The surface callbacks and every onDrawFrame are called by hand. frames()
 * advances the main looper 16 ms at a time, so posted runnables and SystemClock move together.
 * touch() feeds one gesture whose events all share a down time.
 */
package com.eltenia.ripplerender;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.eltenia.ripple.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The lock screen's part, with Robolectric as the host: a view on a 720x1280 display, the
 * renderer behind it, the GL thread's frames and a short gesture. Run: mvn -q test -Dtest=RippleExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RippleExample {
    /**
     * Only lines under these tags are printed, and per-frame lines are filtered out below.
     */
    private static final List<String> RENDERER_TAGS =
            Arrays.asList("CircleUnlockRippleRenderer", "Render", "Fresnel", "sound", "WaterSimulation");
    private GLSurfaceView view;
    private CircleUnlockRippleRenderer renderer;

    @Test
    public void lockScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new GLSurfaceView(activity);
        activity.setContentView(view);
        renderer = new CircleUnlockRippleRenderer(activity, view);
        renderer.setSoundIds(R.raw.ripple_down, R.raw.ripple_drag, R.raw.ripple_affordance, 0);
        view.setRenderer(renderer);
        renderer.setBackgroundBitmap(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        renderer.show();
        renderer.screenTurnedOn();
        // The affordance is due 500 ms from now, so it fires inside the first frames(1000).
        renderer.showUnlockAffordance2(500, new Rect(260, 1000, 460, 1200));
        // The GL arguments are null because no GL context exists here.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 720, 1280);
        frames(1000);
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, 100);
        // There are ten moves, at x = 152, 204, … 620, each after 48 ms (three frames). With the
        // 520 ms pause the press lasts 480 + 520 = 1000 ms before the up, past the 600 ms the
        // tests need for a release ripple and sound.
        for (int x = 152; x <= 620; x += 52) {
            frames(48);
            touch(down, MotionEvent.ACTION_MOVE, x);
        }
        frames(520);
        touch(down, MotionEvent.ACTION_UP, 620);
        frames(5000);

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Per-frame messages are dropped: "onDrawFrame" itself and anything starting with
            // "draw ", such as WaterSimulation's draw log.
            if (RENDERER_TAGS.contains(item.tag) && !item.msg.equals("onDrawFrame") && !item.msg.startsWith("draw ")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        ShadowSoundPool sounds = shadowOf(renderer.soundPool);
        System.out.println("render mode " + view.getRenderMode() + ", sounds played: down "
                + sounds.getResourcePlaybacks(R.raw.ripple_down).size() + ", drag "
                + sounds.getResourcePlaybacks(R.raw.ripple_drag).size() + ", affordance "
                + sounds.getResourcePlaybacks(R.raw.ripple_affordance).size());
    }

    /** The GL thread: a frame every 16 ms while the view renders continuously. */
    private void frames(long millis) {
        // A millis value that is not a multiple of 16 rounds up: 1000 gives 63 frames, covering
        // 1008 ms.
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Nothing here calls requestRender, so once the renderer switches to when-dirty no
            // frame is drawn at all.
            if (view.getRenderMode() == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
                renderer.onDrawFrame(null);
            }
        }
    }

    private void touch(long downTime, int action, float x) {
        // Every event is at y = 900; only x changes across the gesture.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, 900, 0);
        renderer.onTouchEvent(view, event, true);
        event.recycle();
    }
}
