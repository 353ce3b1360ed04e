/*
 * Tests CircleUnlockRippleRenderer by playing both the lock screen and the GL thread on a
 * Robolectric activity's main looper. setUp zeroes the renderer's static instanceCount, and
 * create() builds a view and a renderer. start() then stores the ink setting and calls show(),
 * onSurfaceCreated, onSurfaceChanged and one onDrawFrame, in that order. idle() and frames()
 * advance the looper clock, which runs the renderer's posted runnables. The helpers read private
 * fields by reflection, count ripples from ShadowLog and count sounds from ShadowSoundPool. The
 * water heights asserted are those WaterSimulation computes.
 */
package com.eltenia.ripplerender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;

import com.eltenia.ripple.R;
import com.eltenia.ripple.RippleSettings;
import com.xlocker.core.sdk.GlobalSettings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The lock screen's part and the GL thread's, done by hand on a 720x1280 display. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CircleUnlockRippleRendererTest {
    /**
     * This is a 200 px square centred at (360, 1100).
     */
    private static final Rect CIRCLE = new Rect(260, 1000, 460, 1200);
    private Activity activity;
    private GLSurfaceView view;
    private CircleUnlockRippleRenderer renderer;
    /**
     * Counts onFrameDrawn calls from the listeners the tests set.
     */
    private int calls;

    @Before
    public void setUp() throws Exception {
        // instanceCount is static and so outlives a single test. Zeroing it makes the renderer
        // built here count as the first, which the ink-mode listener test relies on.
        Field count = CircleUnlockRippleRenderer.class.getDeclaredField("instanceCount");
        count.setAccessible(true);
        count.setInt(null, 0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        create();
    }

    /**
     * Each call builds a new view and renderer and drops the old ones; instanceCount is not zeroed
     * here.
     */
    private void create() {
        view = new GLSurfaceView(activity);
        activity.setContentView(view);
        renderer = new CircleUnlockRippleRenderer(activity, view);
        renderer.setSoundIds(R.raw.ripple_down, R.raw.ripple_drag, R.raw.ripple_affordance, 0);
        view.setRenderer(renderer);
    }

    /** show() with the given ink colour setting, a portrait surface and the first frame. */
    private void start(int inkColor) {
        // commit() writes synchronously, so the show() below sees the new ink colour.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putInt(RippleSettings.KEY_INK_COLOR, inkColor).commit();
        renderer.show();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 720, 1280);
        // This frame is needed before touches ripple: after onSurfaceChanged a touch makes no
        // ripple until a frame has been drawn, as the surface-change test shows.
        renderer.onDrawFrame(null);
    }

    private void idle(long millis) {
        // Advances the main looper's clock and SystemClock and runs every runnable due by then, so
        // a post due in 500 ms runs on idle(500) but not on idle(499).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The GL thread: a frame every 16 ms while the view renders continuously. */
    private void frames(long millis) {
        // Steps of 16 ms round up: frames(100) draws 7 frames over 112 ms.
        for (long t = 0; t < millis; t += 16) {
            idle(16);
            // Nothing here calls requestRender, so in when-dirty mode no frame is drawn.
            if (view.getRenderMode() == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
                renderer.onDrawFrame(null);
            }
        }
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, so unlike RippleExample each event carries its
        // own down time.
        renderer.onTouchEvent(view, MotionEvent.obtain(now, now, action, x, y, 0), true);
    }

    private int played(int sound) {
        // Counts plays of the sound loaded from that raw resource, on the pool the renderer holds
        // now.
        return shadowOf(renderer.soundPool).getResourcePlaybacks(sound).size();
    }

    private long ripples() {
        // Counts "ripple()" lines of any tag logged so far in this test.
        return ShadowLog.getLogs().stream().filter(item -> item.msg.startsWith("ripple()")).count();
    }

    private boolean logged(String msg) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.equals(msg));
    }

    private Object get(String name) throws Exception {
        // Fields are looked up by declared name, so a renamed field fails with
        // NoSuchFieldException.
        Field field = CircleUnlockRippleRenderer.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(renderer);
    }

    private void set(String name, Object value) throws Exception {
        Field field = CircleUnlockRippleRenderer.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(renderer, value);
    }

    /** The water in a cell of the grid; a touch at (360, 640) lands in (52, 52). */
    private float height(int row, int column) throws Exception {
        // The grid is row-major and 104 cells wide, so (52, 52) is index 52 * 104 + 52 = 5460.
        return ((float[]) get("heightMapB"))[row * 104 + column];
    }

    @Test
    public void createReadsTheConfigAndSizesTheWaterForTheDisplay() throws Exception {
        assertSame(RenderConfig.colorTableLcd, get("colorTable"));
        assertFalse((boolean) get("jbpUpgrade"));
        assertEquals(104 * 104, ((float[]) get("heightMapA")).length);
        assertEquals(-50f, ((float[]) get("vertexData"))[0], 0);
        assertEquals(16, renderer.bitmapWater.getWidth());
    }

    @Test
    public void screenSizesPickTheirScalesAndDepth() {
        // Each qualifier is paired with the expected portraitScale, landscapeScale and portraitZ.
        // For example, 360x640 dp at hdpi is 540x960 px and expects 0.9, 0.6 and -43.05. The wide
        // 1280x800 dp screen is the only one with -41.3.
        String[] qualifiers = {"w360dp-h640dp-hdpi", "w1280dp-h800dp-mdpi", "w480dp-h800dp-mdpi", "w320dp-h470dp-mdpi"};
        float[][] expected = {{0.9f, 0.6f, -43.05f}, {1.0f, 0.7f, -41.3f}, {0.85f, 0.6f, -43.05f}, {1.0f, 0.7f, -43.05f}};
        for (int k = 0; k < qualifiers.length; k++) {
            RuntimeEnvironment.setQualifiers(qualifiers[k]);
            // The new qualifiers reach only resources read afterwards, so the renderer is built
            // again.
            create();
            assertEquals(qualifiers[k], expected[k][0], renderer.portraitScale, 0);
            assertEquals(qualifiers[k], expected[k][1], renderer.landscapeScale, 0);
            assertEquals(qualifiers[k], expected[k][2], renderer.portraitZ, 0);
        }
    }

    @Test
    public void showLoadsTheSoundsForTheHostsStreamPicksTheModeAndClearsTheWater() throws Exception {
        start(3);
        assertEquals(RippleMode.RIPPLE_LIGHT_WITH_INK, RenderConfig.mode);
        SoundPool pool = renderer.soundPool;
        renderer.show();
        // The stream is unchanged, so show() keeps the existing SoundPool.
        assertSame(pool, renderer.soundPool);
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putInt(GlobalSettings.KEY_STREAM_TYPE, AudioManager.STREAM_MUSIC).commit();
        renderer.show();
        assertNotSame(pool, renderer.soundPool);
        touch(MotionEvent.ACTION_DOWN, 360, 640);
        assertEquals(1, played(R.raw.ripple_down));
        renderer.show();
        // show() also empties the water the touch raised.
        assertEquals(0f, height(52, 52), 0);
    }

    @Test
    public void modeFollowsTheInkSettingAndTheConfig() throws Exception {
        // The columns are jbpUpgrade, waterInkEnabled, ink setting and expected mode. jbpUpgrade
        // true drops the light, and ink shows only when waterInkEnabled is true and the setting is
        // non-zero.
        Object[][] cases = {
                {false, true, 0, RippleMode.RIPPLE_LIGHT}, {false, true, 3, RippleMode.RIPPLE_LIGHT_WITH_INK},
                {false, false, 3, RippleMode.RIPPLE_LIGHT}, {true, true, 3, RippleMode.RIPPLE_WITH_INK},
                {true, true, 0, RippleMode.RIPPLE_ONLY}, {true, false, 5, RippleMode.RIPPLE_ONLY}};
        for (Object[] c : cases) {
            set("jbpUpgrade", c[0]);
            set("waterInkEnabled", c[1]);
            start((int) c[2]);
            assertEquals(c[3], RenderConfig.mode);
        }
        set("waterInkEnabled", true);
        // jbpUpgrade is still true from the last case, hence RIPPLE_WITH_INK. Setting 9 leaves
        // inkColorIndex at a real colour from 1 to 8, drawn from the renderer's own Random.
        start(9);
        int colour = (int) get("inkColorIndex");
        assertTrue(colour >= 1 && colour <= 8);
        assertEquals(RippleMode.RIPPLE_WITH_INK, RenderConfig.mode);
    }

    @Test
    public void surfaceChangeSetsOrientationSizeAndMatrixAndRedoesTheFirstFrame() throws Exception {
        start(0);
        renderer.onSurfaceChanged(null, 1280, 720);
        assertTrue(renderer.landscape);
        assertEquals(1280, renderer.viewWidth);
        // A 720-high landscape surface is taken as 752 high, while an 800-high one stays 800 (next
        // test).
        assertEquals(752, renderer.viewHeight);
        assertEquals(0.7f, renderer.scaleFactor, 0);
        assertEquals(24.8f, ((float[]) get("mvpMatrix"))[15], 1e-4);
        // The new size is not applied yet, so this touch makes no ripple.
        touch(MotionEvent.ACTION_DOWN, 640, 360);
        assertEquals(0, ripples());
        renderer.onDrawFrame(null);
        // The frame applies the size, and WaterSimulation logs the viewport as 1280x752.
        assertTrue(logged("setViewport 1280x752"));
        touch(MotionEvent.ACTION_DOWN, 640, 360);
        assertEquals(1, ripples());
    }

    @Test
    public void onlyA720HighLandscapeSurfaceIsCapped() {
        start(0);
        renderer.onSurfaceChanged(null, 1280, 800);
        assertEquals(800, renderer.viewHeight);
        // Back in portrait, the size is taken as given and scaleFactor returns to 1.0.
        renderer.onSurfaceChanged(null, 720, 1280);
        assertFalse(renderer.landscape);
        assertEquals(720, renderer.viewWidth);
        assertEquals(1280, renderer.viewHeight);
        assertEquals(1.0f, renderer.scaleFactor, 0);
    }

    @Test
    public void framesStepTheWaterAndStopRenderingOnceItSettled() throws Exception {
        start(0);
        // Ink setting 0 with jbpUpgrade false gives RIPPLE_LIGHT, so the first frame asks for
        // light without ink.
        assertTrue(logged("setLightMode ink = false, light = true"));
        touch(MotionEvent.ACTION_DOWN, 360, 640);
        // The up comes well inside 600 ms, so it adds no ripple and the centre holds only the
        // down's 4.
        touch(MotionEvent.ACTION_UP, 360, 640);
        assertEquals(4f, height(52, 52), 0);
        frames(100);
        // After 7 frames the centre is below 4 and the wave has reached column 56. That is four
        // cells out, beyond the disc a ripple raises (distance under 3), so it got there through
        // stepWater.
        assertTrue(height(52, 52) < 4f && height(52, 56) != 0);
        frames(1400);
        // After 95 frames in all the water still moves. After 220 it has settled and rendering
        // falls back to when-dirty.
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, view.getRenderMode());
        frames(2000);
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.getRenderMode());
    }

    @Test
    public void inkModesKeepRenderingWhileAFingerIsDown() {
        start(3);
        // In ink mode a finger held down keeps continuous rendering through 250 frames, past the
        // point where the water alone settles.
        touch(MotionEvent.ACTION_DOWN, 360, 640);
        frames(4000);
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, view.getRenderMode());
        touch(MotionEvent.ACTION_UP, 360, 640);
        frames(4000);
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.getRenderMode());
    }

    @Test
    public void touchDownRipplesUnderTheFingerAndPlaysTheDownSound() throws Exception {
        start(0);
        // The bottom-right corner lands in row 75, column 67, well inside the grid, and gets the
        // full down intensity of 4.
        touch(MotionEvent.ACTION_DOWN, 720, 1280);
        assertEquals(4f, height(75, 67), 0);
        assertEquals(1, played(R.raw.ripple_down));
    }

    @Test
    public void randomInkPicksAColourPerGestureOnce800MillisPassedWithoutTouch() throws Exception {
        start(9);
        set("random", new Random() {
            private int next;

            @Override
            public int nextInt(int bound) {
                return next++ % bound;
            }
        });
        touch(MotionEvent.ACTION_DOWN, 360, 640);
        touch(MotionEvent.ACTION_UP, 360, 640);
        // 799 ms after the up is too soon, so the next down keeps colour 1.
        idle(799);
        touch(MotionEvent.ACTION_DOWN, 360, 640);
        assertEquals(1, get("inkColorIndex"));
        // After 801 ms with no new touch the gesture's colour ends, so this down picks again and
        // gets 2.
        idle(801);
        touch(MotionEvent.ACTION_DOWN, 360, 640);
        assertEquals(2, get("inkColorIndex"));
    }

    @Test
    public void inkCancelAtSpeedZeroIsReplayedAsADown() {
        start(3);
        touch(MotionEvent.ACTION_DOWN, 360, 640);
        touch(MotionEvent.ACTION_MOVE, 390, 640);
        touch(MotionEvent.ACTION_CANCEL, 390, 640);
        // From the down at x = 360, the move to 390 sets the speed to hypot(30, 0) = 30. A cancel
        // at non-zero speed is not replayed, so only the first down sound has played.
        assertEquals(30f, WaterSimulation.getSpeed(), 0);
        assertEquals(1, played(R.raw.ripple_down));
        touch(MotionEvent.ACTION_DOWN, 360, 640);
        touch(MotionEvent.ACTION_CANCEL, 360, 640);
        // The new down resets the speed to 0, so this cancel is replayed as a down. That gives one
        // sound for the down and one for the replay, 3 in all, and the finger ends up lifted.
        assertEquals(3, played(R.raw.ripple_down));
        assertFalse(renderer.fingerDown);
    }

    @Test
    public void dragPast150PixelsRipplesPlaysTheDragSoundAndABurst() {
        start(0);
        touch(MotionEvent.ACTION_DOWN, 100, 640);
        // Measured from the down at x = 100, moves of 50, 100 and 150 px play no drag sound; 200
        // px does.
        for (int x = 150; x <= 250; x += 50) {
            touch(MotionEvent.ACTION_MOVE, x, 640);
        }
        assertEquals(0, played(R.raw.ripple_drag));
        touch(MotionEvent.ACTION_MOVE, 300, 640);
        assertEquals(1, played(R.raw.ripple_drag));
        // So far there are two ripples: the down's and the drag's.
        assertEquals(2, ripples());
        idle(200);
        // Within 200 ms, five more ripples follow the drag.
        assertEquals(7, ripples());
    }

    @Test
    public void releaseRipplesAndSoundsOnlyAfterAPressOver600Millis() {
        start(0);
        touch(MotionEvent.ACTION_DOWN, 360, 640);
        // A press of exactly 600 ms releases with no ripple and no sound.
        idle(600);
        touch(MotionEvent.ACTION_UP, 360, 640);
        assertEquals(1, played(R.raw.ripple_down));
        touch(MotionEvent.ACTION_DOWN, 360, 640);
        idle(601);
        touch(MotionEvent.ACTION_UP, 360, 640);
        // At 601 ms the up plays the down sound and ripples, giving 3 sounds and 3 ripples: two
        // downs and one up.
        assertEquals(3, played(R.raw.ripple_down));
        assertEquals(3, ripples());
    }

    @Test
    public void hoverGrowsOnce1600MillisPassedWithoutARippleUpToItsCaps() throws Exception {
        start(0);
        touch(MotionEvent.ACTION_DOWN, 360, 640);
        // Hover grows only once 1600 ms have passed since the last ripple, here the down's.
        idle(1600);
        touch(MotionEvent.ACTION_HOVER_MOVE, 360, 640);
        assertEquals(0.1f, (float) get("hoverIntensity"), 0);
        idle(1);
        touch(MotionEvent.ACTION_HOVER_MOVE, 360, 640);
        // Between these two events the intensity grew by 0.01, so 40 more events take it to the
        // 0.3 cap, and the radius to its cap of 40.
        assertEquals(0.11f, (float) get("hoverIntensity"), 1e-6);
        assertEquals(6f, (float) get("hoverRadius"), 0);
        for (int k = 0; k < 40; k++) {
            touch(MotionEvent.ACTION_HOVER_MOVE, 360, 640);
        }
        assertEquals(0.3f, (float) get("hoverIntensity"), 0);
        assertEquals(40f, (float) get("hoverRadius"), 0);
    }

    @Test
    public void affordanceRipplesAtTheCircleAndSoundsAfterTheDelay() throws Exception {
        start(0);
        // Affordance requests count only after screenTurnedOn(), as the next test shows.
        renderer.screenTurnedOn();
        renderer.showUnlockAffordance2(500, CIRCLE);
        idle(499);
        assertEquals(0, played(R.raw.ripple_affordance));
        idle(1);
        assertEquals(1, played(R.raw.ripple_affordance));
        // The affordance tap plays no down sound but raises water. The circle centre's x of 360
        // maps to column 52, as a touch at (360, 640) does, and its y of 1100 maps to row 69.
        assertEquals(0, played(R.raw.ripple_down));
        assertEquals(4f, height(69, 52), 0);
    }

    @Test
    public void affordanceWaitsForScreenOnAndYieldsToATouchAndReset() {
        start(0);
        // Without screenTurnedOn() first, this request plays nothing.
        renderer.showUnlockAffordance2(100, CIRCLE);
        idle(200);
        renderer.screenTurnedOn();
        renderer.showUnlockAffordance2(100, CIRCLE);
        // A touch after the request keeps the affordance from playing.
        touch(MotionEvent.ACTION_DOWN, 360, 640);
        idle(200);
        renderer.screenTurnedOn();
        renderer.showUnlockAffordance2(100, CIRCLE);
        idle(200);
        renderer.reset();
        renderer.screenTurnedOn();
        renderer.showUnlockAffordance2(100, CIRCLE);
        // reset() right after a request cancels it.
        renderer.reset();
        idle(200);
        assertEquals(0, played(R.raw.ripple_affordance));
        renderer.screenTurnedOn();
        // After reset() and with no touch pending, this request plays its sound.
        renderer.showUnlockAffordance2(100, CIRCLE);
        idle(200);
        assertEquals(1, played(R.raw.ripple_affordance));
    }

    @Test
    public void delayedRipplesFireAfterTheirDelayUnlessCancelled() throws Exception {
        start(0);
        renderer.onSurfaceChanged(null, 1280, 720);
        // In landscape scaleFactor is 0.7, so power 2 lands at the centre as 2 * 0.7 = 1.4.
        renderer.postRipple(view, 0, 0, 100, 2f);
        idle(99);
        assertEquals(0f, height(52, 52), 0);
        idle(1);
        assertEquals(1.4f, height(52, 52), 1e-6);
        renderer.postRipple(view, 0, 0, 100, 2f);
        // With no frame run in between, the water is left exactly as it was, so the cancelled
        // ripple would show as a change.
        renderer.cancelDelayedRipple(view);
        idle(200);
        assertEquals(1.4f, height(52, 52), 1e-6);
        create();
        start(0);
        // A new portrait renderer has scaleFactor 1.0. After 500 ms the centre holds 5, that is
        // five ripples of 1 * 1.0 with no frame in between to spread them.
        renderer.postRippleDelayed(view, 0, 0, 20, 1f);
        idle(500);
        assertEquals(5f, height(52, 52), 1e-6);
    }

    @Test
    public void texturesReachTheNativeSideAndTheWallpaperAspectFeedsTheDraw() throws Exception {
        Bitmap wallpaper = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        // This works before show() and with no surface: the same bitmap is kept and passed to
        // WaterSimulation.
        renderer.setBackgroundBitmap(wallpaper);
        assertSame(wallpaper, renderer.bitmapOriginal);
        assertTrue(logged("loadOriginal 720x1280"));
        // The aspect is height over width: 1280 / 720 ≈ 1.778.
        assertEquals(1280f / 720f, (float) get("bitmapAspect"), 1e-6);
        Bitmap water = renderer.bitmapWater;
        renderer.setWaterBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Setting a new water bitmap recycles the previous one.
        assertTrue(water.isRecycled());
    }

    @Test
    public void resetAndClearRippleEmptyTheWater() throws Exception {
        start(0);
        touch(MotionEvent.ACTION_DOWN, 360, 640);
        renderer.clearRipple();
        assertEquals(0f, height(52, 52), 0);
        // Even with suppression set here, the count below reaches 3 = 1 + 2. With reset() in
        // between, both the second down and the release held 700 ms (past 600) play the down
        // sound.
        renderer.setSuppressSound(true);
        touch(MotionEvent.ACTION_DOWN, 360, 640);
        renderer.reset();
        assertEquals(0f, height(52, 52), 0);
        idle(700);
        touch(MotionEvent.ACTION_UP, 360, 640);
        assertEquals(3, played(R.raw.ripple_down));
    }

    @Test
    public void aNewListenerIsToldOnceAfterTheNextFrame() {
        start(0);
        // A listener set now is not told until a frame has been drawn.
        renderer.setListener(() -> calls++);
        idle(50);
        assertEquals(0, calls);
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        // Two frames still give one call, and the call runs only once idle() lets the post run.
        idle(1);
        assertEquals(1, calls);
        renderer.onDrawFrame(null);
        // A later frame with the same listener adds no call.
        idle(1);
        assertEquals(1, calls);
    }

    @Test
    public void inInkModeTheFirstRendererEndsAnOffscreenTouchBeforeTellingTheListener() throws Exception {
        // Ink mode on a renderer that counts as the first, thanks to setUp.
        start(3);
        assertTrue(logged("enableInk"));
        renderer.setListener(() -> calls++);
        renderer.onDrawFrame(null);
        // The first frame puts an off-screen finger down. It is lifted 100 ms later, and only then
        // is the listener told.
        idle(99);
        assertEquals(0, calls);
        assertTrue(renderer.fingerDown);
        idle(1);
        assertEquals(1, calls);
        assertFalse(renderer.fingerDown);
        assertEquals(0, played(R.raw.ripple_down));
        // That off-screen touch neither plays the down sound nor raises water at the centre.
        assertEquals(0f, height(52, 52), 0);
    }

    @Test
    public void soundsFollowTheHostsVolumeAndSuppression() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 6, 0);
        // The system stream is at 6 of its maximum, and the expected volume is that ratio.
        float volume = 6f / audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        start(0);
        touch(MotionEvent.ACTION_DOWN, 100, 640);
        renderer.playAffordanceSound();
        assertEquals(volume, shadowOf(renderer.soundPool).getResourcePlaybacks(R.raw.ripple_down).get(0).leftVolume, 1e-6);
        // The affordance sound plays at 0.8 of the down sound's volume.
        assertEquals(0.8f * volume,
                shadowOf(renderer.soundPool).getResourcePlaybacks(R.raw.ripple_affordance).get(0).rightVolume, 1e-6);
        renderer.setSuppressSound(true);
        // A 200 px drag would play the drag sound, and a 700 ms release the down sound, but
        // suppression stops both.
        touch(MotionEvent.ACTION_MOVE, 300, 640);
        idle(700);
        touch(MotionEvent.ACTION_UP, 300, 640);
        assertEquals(0, played(R.raw.ripple_drag));
        assertEquals(1, played(R.raw.ripple_down));
    }

    @Test
    public void lockScreenSoundsOffSilenceTheRenderer() {
        // With lock screen sounds set to 0 in the system settings, the renderer plays neither
        // sound.
        Settings.System.putInt(activity.getContentResolver(), "lockscreen_sounds_enabled", 0);
        start(0);
        touch(MotionEvent.ACTION_DOWN, 360, 640);
        renderer.playAffordanceSound();
        assertEquals(0, played(R.raw.ripple_down) + played(R.raw.ripple_affordance));
    }
}
