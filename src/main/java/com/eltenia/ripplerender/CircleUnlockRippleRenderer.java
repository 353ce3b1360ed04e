/*
 * Renders a touch-driven water surface over a background bitmap on a GLSurfaceView, with the
 * simulation and drawing done by native WaterSimulation calls. The constructor loads the native
 * library, picks grid and camera parameters from the exact screen size, allocates the mesh and
 * height arrays, and loads textures. onSurfaceChanged builds the combined projection matrix and
 * resets drawCount, so the next onDrawFrame redoes native setup before drawing. onTouchEvent maps
 * screen points into water coordinates and injects ripples through ripple(), which switches to
 * continuous rendering. updateWaters steps the simulation each later frame and, through
 * checkRenderMode, returns to on-demand rendering once no ripple has been added for
 * rippleDurationMillis. The ripple mode lives in the static RenderConfig.mode, which chooseInkMode
 * writes and both touch handling and drawing read.
 */
package com.eltenia.ripplerender;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.eltenia.ripple.R;
import com.eltenia.ripple.RippleSettings;
import com.xlocker.core.sdk.GlobalSettings;
import com.xlocker.core.sdk.LogUtil;

import java.util.Arrays;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * CircleUnlockRipplerender
 *
 */
@SuppressLint("WrongCall")
public class CircleUnlockRippleRenderer implements GLSurfaceView.Renderer {

    // ::==========================::
    // Settings
    // ::==========================::
    private final boolean enabled = true;

    private final float fresnelStart = 0.3f;
    private final float hoverMinIntensity = 0.1f;
    private final float hoverStep = 0.06f;
    /**
     * Upper bound for hoverRadius while hover moves keep growing it.
     */
    private final float hoverMaxRadius = 40f;
    private final float hoverRadiusStart = 5f;

    // Decay Rates
    private final float decayFast = 0.94f;
    private final float decaySlow = 0.96f;
    private final float decayRate = 0.99f;
    /**
     * Quiet period after the last ripple: checkRenderMode stops continuous rendering after it, and
     * hover growth may only be switched on after it.
     */
    private final long rippleDurationMillis = 1600; // 1.6 seconds

    final int modeLeft = 0;
    final int modeRight = 1;

    private final String logTag = "CircleUnlockRippleRenderer";
    private final float defaultInkRadius = 40f;
    /**
     * setHoverEnabled resets hoverIntensity and hoverRadius to these two defaults in both of its
     * branches.
     */
    private final float defaultHoverIntensity = 0.1f;
    private final float defaultHoverRadius = 5f;

    /**
     * Frames drawn since the last surface change, capped at 2. At 0 the next frame does native
     * setup and touches are ignored. From 1 the simulation steps, and from 2 checkRenderMode may
     * run.
     */
    private int drawCount;
    /**
     * Incremented by each constructor call. onDrawFrame sends its synthetic touch only when
     * exactly one instance has been built.
     */
    private static int instanceCount = 0;

    private Bitmap backgroundBitmap;

    /**
     * Set to 2 on a multi-pointer event and at once cleared to 0 with lastX/lastY moved to the
     * current point, so the drag distance restarts there.
     */
    private int pointerState;
    private boolean suppressSound;
    View parentView;
    // Water Simulation
    private int waterPasses;
    /**
     * gridWidth and gridHeight size the full simulation grid. cellsWide and cellsHigh are 4
     * smaller and size the drawn mesh. With the 104 grid used by every screen branch: 100 x 100
     * mesh, vertexCount 10000, gridSize 10816.
     */
    private int gridWidth;
    private int gridHeight;
    private int originX;
    private int originY;
    private int cellsWide;
    private int cellsHigh;
    private int gridSize;
    private int vertexCount;
    float touchOffsetX;
    float touchOffsetY;
    /**
     * addRipple writes new ripples into heightMapB, stepWater receives heightMapB and heightMapA,
     * and updateWaters builds normalData from heightMapA.
     */
    private float[] heightMapA;
    private float[] heightMapB;
    private float[] velocityA;
    private float[] velocityB;
    private float[] velocityC;
    private float[] velocityD;
    /**
     * Three floats per mesh vertex, filled by WaterSimulation.buildMesh.
     */
    private float[] vertexData;
    private float[] normalData;
    /**
     * Six indices per mesh cell: 99 * 99 * 6 = 58806 entries for the 100 x 100 mesh. Vertex
     * numbers stay below 10000, so they fit in a short.
     */
    private short[] indexData;
    int[] vertexIndices = new int[0];
    int[] normalIndices = new int[0];
    private float[] viewMatrix = new float[16];
    private float[] projectionMatrix = new float[16];
    private float[] identityMatrix = new float[16];
    /**
     * Projection times view times offset translation, rebuilt in onSurfaceChanged and passed to
     * every draw call.
     */
    private float[] mvpMatrix = new float[16];
    /**
     * Surface size in pixels for the current orientation, set in onSurfaceChanged. Touches are
     * scaled by it, and it is the native viewport.
     */
    int viewWidth;
    int viewHeight;

    private float touchX;

    private float touchY;
    private float lightAngle = 0.5f;
    private boolean hoverActive;
    /**
     * Height over width of the background bitmap. draw scales originX (portrait) or originY
     * (landscape) by it.
     */
    private float bitmapAspect;
    private float hoverIntensity = defaultHoverIntensity;
    private float hoverRadius = defaultHoverRadius;
    private float inkRadius = defaultInkRadius;
    private float hoverRippleIntensity = 0.06f;
    private boolean hoverEnabled;
    /**
     * Uptime of the last ripple that asked to extend rendering. checkRenderMode and hover enabling
     * measure from it.
     */
    private long lastRippleTime;
    boolean landscape;
    /**
     * Damping value passed to every stepWater call.
     */
    private float decayCurrent = 0.94f;
    private float decayBase = 0.99f;
    private long lastTouchTime;
    private int lastPointerX;
    private int lastPointerY;
    private float aspectRatio = 1.5f;
    boolean soundEnabled = true;
    float lightX = 0.93f;
    float lightY = 0.13f;
    float scaleX = 1.0f;
    float scaleY = 1.0f;

    // Bitmaps
    Bitmap bitmapOriginal;
    Bitmap bitmapWater;
    Bitmap bitmapReflection;

    /**
     * True when the ink setting asked for a random colour. A new colour from 1 to 8 is then drawn
     * on a touch down.
     */
    private boolean randomInkColor;

    // ::==========================::
    // ::::::: Water Drag ::::::::::
    // ::==========================::
    float dragStartX = 0;
    float dragStartY = 0;
    /**
     * Touch point in water coordinates. Screen x feeds touchY2 and screen y feeds touchX2. Each
     * ripple is placed at these.
     */
    float touchX2 = 0;
    float touchY2 = 0;
    float landscapeScale = 0.5f;
    float portraitScale = 1.0f;
    float landscapeOffsetX = 0.0f;
    float landscapeOffsetY = 0.0f;
    float portraitOffsetX = 0.0f;
    float portraitOffsetY = 0.0f;
    float portraitZ = -44.0f;
    float landscapeZ = -23.0f;
    int sampleStep = 1;
    int sampleCountA = 16;
    int sampleCountB = 16;
    int sampleRadius = 1;
    float landscapeWaterWidth = 45.0f;
    float landscapeWaterHeight = 25.0f;
    float portraitWaterWidth = 25.0f;
    float portraitWaterHeight = 46.0f;
    float touchShiftX = 0.0f;
    float touchShiftY = 0.0f;
    /**
     * Ripple strength multiplier, landscapeScale or portraitScale depending on the orientation
     * found in onSurfaceChanged.
     */
    float scaleFactor = 1;
    /**
     * Display size in pixels read once in the constructor. configureForScreen matches it exactly,
     * in either orientation.
     */
    int screenWidth = 0;
    int screenHeight = 0;

    /**
     * Set on a down that allows affordance. While set, showUnlockAffordance2 schedules nothing,
     * until reset() clears it.
     */
    private boolean touchedFlag;
    private float lastX;
    private float lastY;
    double maxDistance = 150;
    /**
     * Pixel drag distance that must be exceeded before a move adds another ripple.
     */
    double distanceThreshold = maxDistance;
    /**
     * Sum of per-event move distances, each truncated to an int, so a move under one pixel adds
     * nothing.
     */
    private int distanceAccumulator;
    SoundPool soundPool;
    /**
     * Created by whichever of postRipple or postRippleDelayed runs first. Later calls of either
     * reuse that instance with the power it was built with.
     */
    Runnable delayedRunnable;
    Runnable defaultRunnable;
    /**
     * onDrawFrame compares this with listener after every frame and posts follow-up work while the
     * two differ.
     */
    RippleListener prevListener;
    RippleListener listener;
    /**
     * Pool sample ids: index 0 from soundIdLeft, 1 from soundIdMiddle, 2 from soundIdRight.
     */
    private int[] soundIds;
    /**
     * Once set, further downs keep the current random ink colour.
     */
    boolean inkSelected;
    Context context;
    private long pressDuration;
    private long pressStartTime;
    int maxRipples = 5;
    int rippleLimit = 10;
    /**
     * Raw sound resource ids from setSoundIds. They must be set before loadSounds or a touch down
     * builds the pool.
     */
    private int soundIdLeft;
    private int soundIdMiddle;

    private int soundIdRight;
    private int extraId;
    private int frameCounter;
    /**
     * firstTouch and screenOn are armed by screenTurnedOn. The first affordance-allowed touch
     * clears them and cancels the pending affordance.
     */
    private boolean firstTouch = true;
    private boolean screenOn;
    /**
     * Centre of the rectangle given to showUnlockAffordance2.
     */
    float affordanceX;
    float affordanceY;
    private boolean jbpUpgrade;
    private boolean waterInkEnabled;
    private boolean waterInkLcd = true;
    /**
     * Rows are indexed by inkColorIndex, and the first three entries of a row go to draw as the
     * ink colour. Index 0 selects a mode without ink, 1 to 8 are the colours, and a setting of 9
     * picks one of them at random.
     */
    private float[][] colorTable;
    private int inkColorIndex;
    boolean fingerDown;
    /**
     * In landscape with useDeviceSize, a surface whose height equals referenceWidth has its view
     * height limited to referenceHeight.
     */
    private int referenceHeight = 752;
    private int referenceWidth = 720;
    /**
     * Set in the constructor before configureForScreen, which reads it in the 1280 x 800 branch.
     * onSurfaceChanged also reads it.
     */
    private boolean useDeviceSize;
    /**
     * In ink modes each touch removes and re-posts message 1001 with an 800 ms delay, so it is
     * delivered only 800 ms after the last touch.
     */
    private Handler renderHandler;


    public CircleUnlockRippleRenderer(Context context, View parent) {
        super();
        renderHandler = new RenderHandler(this);
        this.context = context;
        ApplicationInfo applicationInfo = this.context.getApplicationInfo();
        // Loaded first because buildMesh in initWaters and the texture uploads below are native
        // calls.
        WaterSimulation.loadLibrary(applicationInfo.sourceDir, applicationInfo.nativeLibraryDir, this.context.getClassLoader());
        LogUtil.d("CircleUnlockRippleRenderer", "CircleUnlockRippleRenderer Constructor");
        this.useDeviceSize = true;
        this.parentView = parent;
        this.jbpUpgrade = this.context.getResources().getBoolean(
                R.bool.config_is_JBP_Upgrade);
        this.waterInkEnabled = this.context.getResources().getBoolean(
                R.bool.config_isWaterInkEnabled);
        this.waterInkLcd = this.context.getResources().getBoolean(
                R.bool.config_isWaterInkLCD);
        LogUtil.d("CircleUnlockRippleRenderer", "is_JBP_Upgrade = " + this.jbpUpgrade);
        LogUtil.d("CircleUnlockRippleRenderer", "isInkEnable = " + this.waterInkEnabled);
        LogUtil.d("CircleUnlockRippleRenderer", "isUseLCD = " + this.waterInkLcd);
        // The ink colour table depends on the waterInkLcd resource flag.
        if(this.waterInkLcd){
            this.colorTable = RenderConfig.colorTableLcd;
        }
        else{
            this.colorTable = RenderConfig.colorTableDefault;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        // Physical display pixels. configureForScreen below picks its branch from these exact
        // values.
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
        // Must run before initWaters, which sizes every array from vertexCount, cellsWide,
        // cellsHigh and gridSize set here.
        configureForScreen();
        initWaters();
        drawCount = 0;
        // backgroundBitmap is still unset here, so this only decodes and sets the water reflection
        // texture before uploading.
        setBackground(true);
        instanceCount++;
    }

    /**
     * Pass updateTime false for ripples that must not extend the rendering window. Hover moves do
     * this, so they add ripples but cannot delay checkRenderMode.
     */
    void ripple(float mx, float my, float intensity, boolean updateTime) {
        if (updateTime) {
            this.lastRippleTime = SystemClock.uptimeMillis();
        }
        LogUtil.d("CircleUnlockRippleRenderer", "ripple(), mx = " + mx + ", my = " + my + ", intensity = " + intensity);
        ((GLSurfaceView) this.parentView).setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        // The ripple goes into heightMapB, placed relative to the grid origin and in water
        // coordinates as produced by onTouchEvent.
        WaterSimulation.addRipple(this.heightMapB, this.originX, this.originY, this.gridWidth, this.gridHeight, mx, my, intensity);
    }

    /**
     * Plays a sample at the global volume on both channels, with no loop and normal rate.
     * DragSoundRunnable gets the returned stream id minus one and runs at once on the calling
     * thread. SoundPool.play returns 0 on failure, so that passes -1.
     */
    private void playDragSound(int indexSound) {
        if((soundEnabled) && (this.soundPool != null))
        {
            LogUtil.i("sound", "playDragSound, i: " + indexSound);
            new DragSoundRunnable(this, soundPool.play(soundIds[indexSound],
                    GlobalSettings.getSoundVolume(this.context.getApplicationContext()),
                    GlobalSettings.getSoundVolume(this.context.getApplicationContext()), 0, 0, 1.0F) - 1).run();
        }
    }

    /**
     * builds the perspective projection matrix.
     */
    private void setPerspective(float[] matrix, float fov,
                                float aspect, float zNear, float zFar) {
        // tan((pi - fov) / 2) equals the cotangent of fov / 2, the vertical focal length. Dividing
        // it by aspect fixes the horizontal scale.
        float focalLength = (float) Math.tan(0.5D * (Math.PI - fov));
        // Negative whenever zNear < zFar. For 0.1 and 500 it is -499.9.
        float range = zNear - zFar;

        // Column-major layout as android.opengl.Matrix uses: entries 0 to 3 are the first column.
        matrix[0] = focalLength / aspect;
        matrix[1] = 0;
        matrix[2] = 0;
        matrix[3] = 0;

        matrix[4] = 0;
        matrix[5] = focalLength;
        matrix[6] = 0;
        matrix[7] = 0;

        matrix[8] = 0;
        matrix[9] = 0;
        // With zNear 0.1 and zFar 500 this is about -1.0002, and entry 14 is about -0.1. A point
        // on the near plane gets depth 0 and one on the far plane depth 1.
        matrix[10] = zFar / range;
        // Copies -z into w for the perspective divide.
        matrix[11] = -1;

        matrix[12] = 0;
        matrix[13] = 0;
        matrix[14] = zNear * zFar / range;
        matrix[15] = 0;
    }


    /**
     * Index 2 plays at 80 percent of the global volume, the other two at full volume. Nothing
     * plays when sound is off or the pool is not yet built.
     */
    private void playSound(int i) {
        if((soundEnabled) && (this.soundPool != null)) {
            this.soundPool.play(this.soundIds[i],
                    (i == 2) ? (GlobalSettings.getSoundVolume(this.context.getApplicationContext()) * 0.8f)
                            : (GlobalSettings.getSoundVolume(this.context.getApplicationContext())),
                    (i == 2) ? (GlobalSettings.getSoundVolume(this.context.getApplicationContext()) * 0.8f)
                            : (GlobalSettings.getSoundVolume(this.context.getApplicationContext())),
                    0, 0, 1.0F);
        }
    }

    /**
     * Sets the background and, if requested, the water texture, then uploads them.
     */
    private void setBackground(boolean useWaterTexture) {
        LogUtil.d("CircleUnlockRippleRenderer", "setBackground");

        try {
            Bitmap drawable = null;

            // A recycled bitmap cannot be drawn, so it is skipped and the current original bitmap
            // is kept.
            if (backgroundBitmap != null && !backgroundBitmap.isRecycled())
            {
                drawable = backgroundBitmap;
            }

            if (drawable != null) {
                setOriginalBitmap(drawable);
            }

            if (useWaterTexture) {
                // setWaterBitmap recycles the previous water bitmap, so the texture is decoded
                // again on every call with useWaterTexture.
                setWaterBitmap(BitmapFactory.decodeResource(parentView.getResources(), R.drawable.reflectionmap));
            }

            // Uploads whatever original and water bitmaps are current, even if only one changed.
            uploadTextures();
        } catch (Exception e) {
            // Any failure while decoding or uploading is only printed. The earlier bitmaps stay in
            // place.
            e.printStackTrace();
        }
    }

    /**
     * Both branches reset hover strength and size to the defaults, so every touch down, move, up
     * or cancel restarts hover growth from zero.
     */
    private void setHoverEnabled(boolean hoverEnabled) {
        if (hoverEnabled) {
            LogUtil.d("Fresnel", "setHoverEnable is true");
            this.hoverIntensity = defaultHoverIntensity;
            this.hoverRadius = defaultHoverRadius;
            this.hoverEnabled = true;
        } else {
            LogUtil.d("Fresnel", "setHoverEnable is false");
            this.hoverIntensity = defaultHoverIntensity;
            this.hoverRadius = defaultHoverRadius;
            this.hoverEnabled = false;
        }
    }


    private void updateSoundEnabled() {
        // Read again on each show(). playSound and playDragSound check the flag before playing.
        if (GlobalSettings.isLockscreenSoundEnabled(this.parentView.getContext().getApplicationContext())) {
            soundEnabled = true;
        }
        else {
            soundEnabled = false;
        }
    }


    /**
     * Initiate the water mesh, simulation, etc.
     */
    private void initWaters() {
        LogUtil.d("CircleUnlockRippleRenderer", "initWaters");
        // Each array is freshly allocated, so any earlier simulation state is dropped. Native code
        // then writes vertex positions and triangle indices into the first two.
        vertexData = new float[vertexCount * 3];
        indexData = new short[(cellsWide - 1) * (cellsHigh - 1) * 6];
        heightMapA = new float[gridSize];
        heightMapB = new float[gridSize];
        velocityA = new float[gridSize];
        velocityB = new float[gridSize];
        velocityC = new float[gridSize];
        velocityD = new float[gridSize];
        normalData = new float[vertexCount * 3];
        WaterSimulation.buildMesh(vertexData, indexData, vertexCount, originY, originX, cellsHigh, cellsWide);
        Arrays.fill(heightMapA, 0);
        Arrays.fill(heightMapB, 0);
        Arrays.fill(velocityA, 0);
        Arrays.fill(velocityB, 0);
        Arrays.fill(velocityC, 0);
        Arrays.fill(velocityD, 0);
        Arrays.fill(normalData, 0);
    }

    /** Checks that all used bitmaps are still there. */
    private void checkBitmaps() {
        // Runs on the first frame after each surface change. If either texture is missing, both
        // are rebuilt and uploaded again.
        if ((bitmapWater == null) || (bitmapOriginal == null)) {
            if (bitmapWater == null) {
                LogUtil.d("CircleUnlockRippleRenderer", "bitmapWater == null");
            }
            if (bitmapOriginal == null) {
                LogUtil.d("CircleUnlockRippleRenderer", "bitmapOriginal == null");
            }
            setBackground(true);
        }
    }

    /** Update the water model. */
    private void updateWaters() {
        int stepResult;
        // The margins are not the same in each orientation. Landscape uses sampleCountA and
        // sampleStep, portrait uses sampleRadius and sampleCountB. With the usual values (21, 3,
        // 4, 21) and a 104 grid, landscape passes 21, 3, 83, 101 and portrait passes 4, 21, 100,
        // 83.
        if (this.landscape)
        {
            stepResult =
                    WaterSimulation.stepWater(heightMapB, heightMapA, this.sampleCountA, this.sampleStep, this.gridWidth - this.sampleCountA, this.gridHeight - this.sampleStep,
                            this.gridWidth, this.gridHeight, true, decayCurrent, .5f);
        }
        else
        {
            stepResult =
                    WaterSimulation.stepWater(heightMapB, heightMapA, this.sampleRadius, this.sampleCountB, this.gridWidth - this.sampleRadius, this.gridHeight - this.sampleCountB,
                            this.gridWidth, this.gridHeight, true, decayCurrent, .5f);
        }

        // A non-zero result is the only path that can stop continuous rendering. In ink modes that
        // is skipped while a finger is down (fingerDown), so rendering continues until release.
        if (stepResult != 0)
        {
            waterPasses = 0;
            // No frame may stop continuous rendering until two frames have been drawn since the
            // last surface change.
            if (this.drawCount >= 2)
            {
                if (RenderConfig.mode == RippleMode.RIPPLE_WITH_INK || RenderConfig.mode == RippleMode.RIPPLE_LIGHT_WITH_INK)
                {
                    if (!this.fingerDown)
                        checkRenderMode();
                }
                else
                    checkRenderMode();
            }
        }
        else
        {
            waterPasses = 0;
        }
        // The mesh is stored column by column (q * cellsHigh + i), and mesh point (q, i) reads
        // grid point (q + 2, i + 2) with stride gridWidth. The 2-cell shift and the mesh being 4
        // smaller keep every sample, up to (101, 101), inside the 104 grid.
        for (int i = 0; i < cellsHigh; i++) {
            for (int q = 0; q < cellsWide; q++) {
                normalData[((q * cellsHigh + i) * 3) + 0] = this.heightMapA[((q + 2) * gridWidth + i + 2)];
                normalData[((q * cellsHigh + i) * 3) + 1] = this.heightMapA[((q + 2) * gridWidth + i + 1)];
                normalData[((q * cellsHigh + i) * 3) + 2] = this.heightMapA[((q + 1) * gridWidth + i + 2)];
                // Adds velocity samples taken 8 columns back. The guard means i is at least 8, so
                // the lowest column read, i - 7, is at least 1 and never negative.
                if (i - 7 > 0) {
                    normalData[((q * cellsHigh + i) * 3) + 0] += this.velocityA[((q + 2) * gridWidth + i - 6)];
                    normalData[((q * cellsHigh + i) * 3) + 1] += this.velocityA[((q + 2) * gridWidth + i - 7)];
                    normalData[((q * cellsHigh + i) * 3) + 2] += this.velocityA[((q + 1) * gridWidth + i - 6)];
                    normalData[((q * cellsHigh + i) * 3) + 0] += this.velocityC[((q + 2) * gridWidth + i - 6)];
                    normalData[((q * cellsHigh + i) * 3) + 1] += this.velocityC[((q + 2) * gridWidth + i - 7)];
                    normalData[((q * cellsHigh + i) * 3) + 2] += this.velocityC[((q + 1) * gridWidth + i - 6)];
                }
            }
        }
    }

    private void removeDefaultRunnable() {
        if (this.defaultRunnable != null) {
            LogUtil.d("CircleUnlockRippleRenderer", "mDefaultRunnable isn't null, mParent.removeCallbacks(mDefaultRunnable)");
            // Clearing the field makes showUnlockAffordance2 build a new runnable the next time.
            this.parentView.removeCallbacks(this.defaultRunnable);
            this.defaultRunnable = null;
        }
    }

    final void resetFirstTouch() {
        // Clearing screenOn as well blocks any further affordance until screenTurnedOn arms it
        // again.
        this.firstTouch = false;
        this.screenOn = false;
    }

    /** Configures grid and view metrics for the screen size. */
    private void configureForScreen() {
        // Exact pixel matches only, in either orientation. Any other size takes the final branch.
        // Every branch uses a 104 x 104 grid with origin 50, so the arrays have the same size on
        // all screens.
        if(((this.screenWidth == 720) && (this.screenHeight == 1280)) || ((this.screenWidth == 1280) && (this.screenHeight == 720)))
        {
            this.gridWidth = 104;
            this.gridHeight = 104;
            this.originX = 50;
            this.originY = 50;
            this.cellsWide = (gridWidth - 4);
            this.cellsHigh = (gridHeight - 4);
            this.vertexCount = (cellsWide * cellsHigh);
            this.landscapeScale = 0.7f;
            this.portraitScale = 1.0f;
            this.portraitOffsetX = 0.0f;
            this.landscapeOffsetX = 0.0f;
            this.portraitOffsetY = 0.0f;
            this.landscapeOffsetY = 0.0f;
            this.portraitZ = -43.05f;
            this.landscapeZ = -23.8f;
            this.sampleStep = 3;
            this.sampleCountA = 21;
            this.sampleCountB = 21;
            this.sampleRadius = 4;
            this.landscapeWaterWidth = 45.0f;
            this.landscapeWaterHeight = 25.0f;
            this.portraitWaterWidth = 30.0f;
            this.portraitWaterHeight = 46.0f;
            this.touchShiftX = 0.0f;
            this.touchShiftY = 0.0f;
        }
        else if(((this.screenWidth == 540) && (this.screenHeight == 960)) || ((this.screenWidth == 960) && (this.screenHeight == 540)))
        {
            this.gridWidth = 104;
            this.gridHeight = 104;
            this.originX = 50;
            this.originY = 50;
            this.cellsWide = (gridWidth - 4);
            this.cellsHigh = (gridHeight - 4);
            this.vertexCount = (cellsWide * cellsHigh);
            this.landscapeScale = 0.6f;
            this.portraitScale = 0.9f;
            this.portraitOffsetX = 0.0f;
            this.landscapeOffsetX = 0.0f;
            this.portraitOffsetY = 0.0f;
            this.landscapeOffsetY = 0.0f;
            this.portraitZ = -43.05f;
            this.landscapeZ = -23.8f;
            this.sampleStep = 3;
            this.sampleCountA = 21;
            this.sampleCountB = 21;
            this.sampleRadius = 4;
            this.landscapeWaterWidth = 45.0f;
            this.landscapeWaterHeight = 25.0f;
            this.portraitWaterWidth = 30.0f;
            this.portraitWaterHeight = 46.0f;
            this.touchShiftX = 0.0f;
            this.touchShiftY = 0.0f;
        }
        else if(((this.screenWidth == 1280) && (this.screenHeight == 800)) || ((this.screenWidth == 800) && (this.screenHeight == 1280)))
        {
            this.gridWidth = 104;
            this.gridHeight = 104;
            this.originX = 50;
            this.originY = 50;
            this.cellsWide = (gridWidth - 4);
            this.cellsHigh = (gridHeight - 4);
            this.vertexCount = (cellsWide * cellsHigh);
            this.landscapeScale = 0.7f;
            this.portraitScale = 1.0f;
            this.portraitOffsetX = 0.0f;
            this.landscapeOffsetX = 0.0f;
            this.portraitOffsetY = 0.0f;
            this.landscapeOffsetY = 0.0f;
            // Only this 1280 x 800 case moves the portrait camera by useDeviceSize.
            if(useDeviceSize) {
                this.portraitZ = -41.3f;
            }
            else {
                this.portraitZ = -43.05f;
            }
            this.landscapeZ = -24.933f;
            this.sampleStep = 3;
            this.sampleCountA = 21;
            this.sampleCountB = 19;
            this.sampleRadius = 4;
            this.landscapeWaterWidth = 48.0f;
            this.landscapeWaterHeight = 27.0f;
            this.portraitWaterWidth = 30.0f;
            this.portraitWaterHeight = 46.0f;
            this.touchShiftX = 0.0f;
            this.touchShiftY = 0.0f;
        }
        else if(((this.screenWidth == 480) && (this.screenHeight == 800)) || ((this.screenWidth == 800) && (this.screenHeight == 480)))
        {
            this.gridWidth = 104;
            this.gridHeight = 104;
            this.originX = 50;
            this.originY = 50;
            this.cellsWide = (gridWidth - 4);
            this.cellsHigh = (gridHeight - 4);
            this.vertexCount = (cellsWide * cellsHigh);
            this.landscapeScale = 0.6f;
            this.portraitScale = 0.85f;
            this.portraitOffsetX = 0.0f;
            this.landscapeOffsetX = 0.0f;
            this.portraitOffsetY = 0.0f;
            this.landscapeOffsetY = 0.0f;
            this.portraitZ = -43.05f;
            this.landscapeZ = -23.8f;
            this.sampleStep = 3;
            this.sampleCountA = 21;
            this.sampleCountB = 21;
            this.sampleRadius = 4;
            this.landscapeWaterWidth = 45.0f;
            this.landscapeWaterHeight = 25.0f;
            this.portraitWaterWidth = 28.0f;
            this.portraitWaterHeight = 45.0f;
        }
        else
        {
            this.gridWidth = 104;
            this.gridHeight = 104;
            this.originX = 50;
            this.originY = 50;
            this.cellsWide = (gridWidth - 4);
            this.cellsHigh = (gridHeight - 4);
            this.vertexCount = (cellsWide * cellsHigh);
            this.landscapeScale = 0.7f;
            this.portraitScale = 1.0f;
            this.portraitOffsetX = 0.0f;
            this.landscapeOffsetX = 0.0f;
            this.portraitOffsetY = 0.0f;
            this.landscapeOffsetY = 0.0f;
            this.portraitZ = -43.05f;
            this.landscapeZ = -23.8f;
            this.sampleStep = 3;
            this.sampleCountA = 21;
            this.sampleCountB = 21;
            this.sampleRadius = 4;
            this.landscapeWaterWidth = 45.0f;
            this.landscapeWaterHeight = 25.0f;
            this.portraitWaterWidth = 30.0f;
            this.portraitWaterHeight = 46.0f;
            this.touchShiftX = 0.0f;
            this.touchShiftY = 0.0f;
        }
        // Computed after the branch so it matches whichever grid size was chosen.
        this.gridSize = (gridWidth * gridHeight);
    }

    /*
     * Check whether the tick for new ripples should be stopped
     */
    private void checkRenderMode() {
        // Example: last ripple at 10000 ms and now 11700 ms gives 1700, more than 1600. Rendering
        // then waits for requests and the water is cleared, so the next render starts flat.
        long differTime = SystemClock.uptimeMillis() - lastRippleTime;
        if (differTime > rippleDurationMillis)
        {
            ((GLSurfaceView) this.parentView).setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            LogUtil.d("CircleUnlockRippleRenderer", "RENDERMODE_WHEN_DIRTY!!!, differTime = " + differTime);
            clearRipple();
        }
    }

    private void chooseInkMode() {
        // A setting of 9 becomes a random colour from 1 to 8 (nextInt(8) + 1).
        inkColorIndex = RippleSettings.getInkColor(context);
        randomInkColor = false;
        if (inkColorIndex == 9) {
            inkColorIndex = new Random().nextInt(8) + 1;
            randomInkColor = true;
        }
        // jbpUpgrade false selects the LIGHT modes, true selects the others. Ink off, or colour
        // index 0, selects the mode without ink. The static mode is shared by every instance.
        if (!jbpUpgrade) {
            if (!waterInkEnabled || inkColorIndex == 0) {
                RenderConfig.mode = RippleMode.RIPPLE_LIGHT;
            } else {
                RenderConfig.mode = RippleMode.RIPPLE_LIGHT_WITH_INK;
            }

        } else {
            if (!waterInkEnabled || inkColorIndex == 0) {
                RenderConfig.mode = RippleMode.RIPPLE_ONLY;
            } else {
                RenderConfig.mode = RippleMode.RIPPLE_WITH_INK;
            }
        }
        LogUtil.d("CircleUnlockRippleRenderer", "Def.MODE = " + RenderConfig.mode);
    }

    private int streamTypeCache = -1;
    private void loadSounds() {
        int streamType = GlobalSettings.getStreamType(this.context.getApplicationContext());
        // The pool is rebuilt when missing or when the global stream type has changed. The old
        // pool is released first. streamTypeCache starts at -1, so the first call always builds. A
        // touch down repeats this same check.
        if ((this.soundPool == null || streamType != streamTypeCache)) {
            LogUtil.d("CircleUnlockRippleRenderer", "show mSoundPool is null");
            if (this.soundPool != null) {
                this.soundPool.release();
            }
            this.soundPool = new SoundPool(10, streamType, 0);
            soundIds = new int[3];
            this.soundIds[0] = soundPool.load(this.context, soundIdLeft, 1);
            this.soundIds[1] = soundPool.load(this.context, soundIdMiddle, 1);
            this.soundIds[2] = soundPool.load(this.context, soundIdRight, 1);
            streamTypeCache = streamType;
        }

    }

    /** Uploads the original and water bitmaps to the native renderer. */
    private void uploadTextures() {
        // Both calls take the current fields, which may still be null if no bitmap has been set.
        WaterSimulation.loadOriginal(bitmapOriginal);
        WaterSimulation.loadWater(bitmapWater);
    }

    private Random random = new Random();

    public void playAffordanceSound() {
        playSound(2);
    }

    public void setSoundIds(int left, int middle, int right, int extra) {
        this.soundIdLeft = left;
        this.soundIdMiddle = middle;
        this.soundIdRight = right;
        this.extraId = extra;
    }

    /**
     * Cancels any pending affordance first, so at most one is queued. A new one is posted only
     * when the screen was turned on and no affordance-allowed touch has happened.
     */
    public void showUnlockAffordance2(long delay, Rect rect) {
        LogUtil.d("CircleUnlockRippleRenderer", "showUnlockAffordance()");
        LogUtil.d("CircleUnlockRippleRenderer", "calledIsScreenTurnedOn = " + this.screenOn);
        removeDefaultRunnable();
        if ((this.screenOn) && (!this.touchedFlag)) {
            // Integer division: a rect from 100 to 301 gives 100 + 201 / 2 = 200.
            this.affordanceX = (rect.left + (rect.right - rect.left) / 2);
            this.affordanceY = (rect.top + (rect.bottom - rect.top) / 2);

            if (this.defaultRunnable == null) {
                LogUtil.d("CircleUnlockRippleRenderer", "mDefaultRunnable,  new Runnable()!!!");
                this.defaultRunnable = new AffordanceRunnable(this);
            }
            LogUtil.d("CircleUnlockRippleRenderer", "mDefaultRunnable, postDelayed()!!!");
            this.parentView.postDelayed(this.defaultRunnable, delay);
        }
    }

    /**
     * Stores the background bitmap and reloads the textures.
     */
    public void setBackgroundBitmap(Bitmap bitmap) {
        this.backgroundBitmap = bitmap;
        setBackground(true);
    }

    /**
     * Sets the background to bitmap.
     */
    public void setOriginalBitmap(Bitmap newBitmap) {
        // The new bitmap must be non-null, because its size is read below to get bitmapAspect.
        if ((bitmapOriginal != null) && (bitmapOriginal != newBitmap)) {
            bitmapOriginal = null;
        }

        bitmapOriginal = newBitmap;
        // Example: a 720 x 1280 bitmap gives 1280 / 720, about 1.778.
        bitmapAspect = (float) bitmapOriginal.getHeight() / bitmapOriginal.getWidth();

        LogUtil.d("CircleUnlockRippleRenderer", "bitmapOriginal.width = " + bitmapOriginal.getWidth() + ", bitmapOriginal.height = " + bitmapOriginal.getHeight());
    }

    public void cancelDelayedRipple(View view) {
        // Only removes the runnable from the queue of the view passed here, so it must be the view
        // used to post it.
        view.removeCallbacks(delayedRunnable);
    }

    /**
     * Stores the start point for the shared delayed runnable. A power given here is only used if
     * that runnable does not exist yet.
     */
    public void postRipple(View view, float dragX, float dragY,long delay, float power) {
        this.dragStartX = dragX;
        this.dragStartY = dragY;

        if (delayedRunnable == null)
        {
            delayedRunnable = new DelayedRippleRunnable(this, power);
        }
        view.postDelayed(delayedRunnable, delay);
    }

    public void setListener(RippleListener listener) {
        this.listener = listener;
    }


    public void setSuppressSound(boolean suppress) {
        suppressSound = suppress;
    }

    public boolean onTouchEvent(View view, MotionEvent event, boolean allowAffordance) {
        LogUtil.d("CircleUnlockRippleRenderer", "event  action: " + event.getAction() + ", view = " +
                view + ", src = " + String.format("%x", event.getSource()));

        // Touches are dropped until the first frame after a surface change has been drawn, because
        // native state is set up in that frame.
        if (this.drawCount == 0){
            LogUtil.d("CircleUnlockRippleRenderer", "drawCount == 0 Touch Return");
        }
        else {
            if (this.firstTouch && allowAffordance) {
                LogUtil.d("CircleUnlockRippleRenderer", "isFirstTouched is true");
                removeDefaultRunnable();
                resetFirstTouch();
            }
            this.touchX = event.getX();
            this.touchY = event.getY();

            // In ink modes each event re-arms message 1001. With random ink, the first down picks
            // a colour and inkSelected keeps it for later downs.
            if(RenderConfig.mode == RippleMode.RIPPLE_WITH_INK || RenderConfig.mode == RippleMode.RIPPLE_LIGHT_WITH_INK)
            {
                renderHandler.removeMessages(1001);
                renderHandler.sendEmptyMessageDelayed(1001, 800);
                if (this.randomInkColor && event.getAction() == MotionEvent.ACTION_DOWN && !inkSelected) {
                    inkSelected = true;
                    inkColorIndex = this.random.nextInt(8) + 1;
                }
            }

            if (event.getPointerCount() > 1) {
                pointerState = 2;
            }

            if (pointerState > 1) {
                pointerState = 0;
                this.lastX = this.touchX;
                this.lastY = this.touchY;
            }

            // Screen x feeds touchY2 and screen y feeds touchX2, each scaled by the water's width or
            // height for the orientation.
            if (this.landscape)
            {
                // Example at 1280 x 720 with water 45 x 25: touchX 1280 gives touchY2 = 640 * 45 /
                // 1280 = 22.5, and touchY 0 gives touchX2 = -(360 * 25 / 720) = -12.5.
                this.touchY2 = this.touchX - this.viewWidth / 2.0f - this.touchShiftY;
                this.touchY2 = (this.touchY2 * (this.landscapeWaterWidth / this.viewWidth));

                this.touchX2 = (this.viewHeight - this.touchY - this.viewHeight / 2.0f);
                this.touchX2 = -(this.touchX2 * (this.landscapeWaterHeight / this.viewHeight));
            }
            else
            {
                // Example at 720x1280 with the water 30 wide and 46 high: touchX 360
                // gives 0 and touchX 720 gives 15. touchY 0 gives -23 and touchY 1280 gives 23.
                this.touchY2 = this.touchX - this.viewWidth / 2.0f - this.touchShiftX;
                this.touchY2 = (this.touchY2 * (this.portraitWaterWidth / this.viewWidth));

                this.touchX2 = (this.viewHeight - this.touchY - this.viewHeight / 2.0f);
                this.touchX2 = -(this.touchX2 * (this.portraitWaterHeight / this.viewHeight));
            }

            if ((RenderConfig.mode == RippleMode.RIPPLE_WITH_INK)
                    || (RenderConfig.mode == RippleMode.RIPPLE_LIGHT_WITH_INK)) {
                // Pressure is clamped to at most 1 before it goes to the native touch handler.
                float p = event.getPressure();
                if (p >= 1.0d) {
                    p = 1.0f;
                }
                // A cancel first reaches native code as an up. If the native speed is then 0, the
                // cancel becomes a new press at the same point, with the drag and timer state
                // restarted, a ripple and a sound. Otherwise the cancel itself is forwarded.
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    WaterSimulation.onTouch((int)this.touchX, (int)this.touchY, MotionEvent.ACTION_UP, p);
                }
                if ((event.getAction() == MotionEvent.ACTION_CANCEL)
                        && (WaterSimulation.getSpeed() == 0)) {

                    LogUtil.d("CircleUnlockRippleRenderer", "ACTION_MOVE!!! Change ACTION_DOWN");

                    WaterSimulation.onTouch((int)this.touchX,
                            (int)this.touchY, MotionEvent.ACTION_DOWN, p);

                    this.pointerState = 0;
                    this.lastX = this.touchX;
                    this.lastY = this.touchY;
                    this.distanceAccumulator = 0;
                    this.pressStartTime = SystemClock.uptimeMillis();
                    this.pressDuration = 0;
                    this.ripple(touchX2, touchY2, 4.0f * scaleFactor, true);
                    this.playSound(0);
                } else {
                    WaterSimulation.onTouch((int)this.touchX,
                            (int)this.touchY, event.getAction(), p);
                }
            }

            // A down marks the gesture as active (fingerDown) and rebuilds the sound pool under
            // the same rule as loadSounds. It then restarts the drag distance and press timer.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (allowAffordance) {
                    this.touchedFlag = true;
                }
                setHoverEnabled(false);
                fingerDown = true;
                int i = GlobalSettings.getStreamType(this.context.getApplicationContext());
                if((this.soundPool == null) || (i != streamTypeCache))
                {
                    LogUtil.d("CircleUnlockRippleRenderer", "MotionEvent.ACTION_DOWN mSoundPool == null");
                    if (this.soundPool != null) {
                        this.soundPool.release();
                    }
                    this.soundPool = new SoundPool(10, i, 0);
                    this.soundIds = new int[3];
                    this.soundIds[0] = this.soundPool.load(this.context, this.soundIdLeft, 1);
                    this.soundIds[1] = this.soundPool.load(this.context, this.soundIdMiddle, 1);
                    this.soundIds[2] = this.soundPool.load(this.context, this.soundIdRight, 1);
                    streamTypeCache = i;
                }
                pointerState = 0;
                lastX = touchX;
                lastY = touchY;
                distanceAccumulator = 0;
                pressStartTime = SystemClock.uptimeMillis();
                pressDuration = 0;

                // Example: scaleFactor 1.0 in portrait gives strength 4, and 0.7 in landscape
                // gives 2.8. The sound plays only for affordance-allowed touches.
                ripple(touchX2, touchY2, 4 * scaleFactor, true);
                if (allowAffordance) {
                    playSound(0);
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                setHoverEnabled(false);
                fingerDown = true;

                // Example: moves of (3, 4) add 5 each, so with threshold 150 the 31st such move
                // (155) fires a ripple of strength 3 * scaleFactor. It then plays the drag sound
                // unless suppressed, queues a second ripple 20 ms later and restarts the count.
                float deltaX = touchX - lastX;
                float deltaY = touchY - lastY;
                this.distanceAccumulator = (int)Math.sqrt(Math.pow(deltaX, 2)
                        + Math.pow(deltaY, 2))
                        + this.distanceAccumulator;

                lastX = this.touchX;
                lastY = this.touchY;

                if (distanceAccumulator > distanceThreshold) {
                    setHoverEnabled(false);
                    distanceAccumulator = 0;
                    ripple(touchX2, touchY2, 3 * scaleFactor, true);
                    if (!this.suppressSound) {
                        playDragSound(1);
                    }
                    postRippleDelayed(this.parentView, this.touchX2, this.touchY2, 20L, 3.0F);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                setHoverEnabled(false);

                fingerDown = false;
                // Example: pressed at 5000 ms and released at 5700 ms gives 700, over 600, so a
                // release ripple and sound follow unless sound is suppressed.
                this.pressDuration = (SystemClock.uptimeMillis() - this.pressStartTime);
                this.pointerState = 0;
                if ((this.pressDuration > 600L) && (!this.suppressSound))
                {
                    ripple(touchX2, touchY2, scaleFactor * 4, true);
                    playSound(0);
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // The ink branch above may already have turned this cancel into a new press, but
                // fingerDown is still cleared here.
                this.pointerState = 0;
                fingerDown = false;
                setHoverEnabled(false);
            }

            if ((RenderConfig.mode == RippleMode.RIPPLE_LIGHT) || (RenderConfig.mode ==RippleMode.RIPPLE_LIGHT_WITH_INK)) {
                if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER)
                {
                    LogUtil.d("CircleUnlockRippleRenderer", "========================= ACTION_HOVER_ENTER");
                }
                if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE)
                {
                    // Hover growth turns on only after the quiet period since the last full
                    // ripple.
                    if (SystemClock.uptimeMillis() - lastRippleTime > rippleDurationMillis && !this.hoverEnabled)
                    {
                        LogUtil.d("CircleUnlockRippleRenderer", "setHoverEnable true =======================");
                        setHoverEnabled(true);
                    }

                    if (this.hoverEnabled)
                    {
                        // From 0.1 and 5, intensity reaches its 0.3 cap after 20 moves and radius
                        // reaches 40 after 35 moves.
                        hoverIntensity += 0.01f;
                        hoverRadius += 1.0f;

                        if (hoverIntensity > 0.3f) {
                            hoverIntensity = 0.3f;
                        }
                        if (hoverRadius > hoverMaxRadius)
                        {
                            hoverRadius = hoverMaxRadius;
                        }
                    }

                    // Runs on every hover move, growing or not. updateTime false keeps these
                    // ripples from extending the rendering window.
                    ripple(touchX2, touchY2, hoverRippleIntensity, false);
                } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                    LogUtil.d("CircleUnlockRippleRenderer", "ACTION_HOVER_EXIT");
                }
            }
        }
        // The only return, so this always returns false whatever the event.
        return false;
    }

    public void clearRipple() {
        LogUtil.d("CircleUnlockRippleRenderer", "clearRipple");
        // Skipped before the arrays are allocated or when they are smaller than the current grid.
        if (gridWidth == 0 || heightMapB == null || heightMapA == null || heightMapB.length < gridSize
                || heightMapA.length < gridSize) {
            return;
        }

        Arrays.fill(heightMapA, 0);
        Arrays.fill(heightMapB, 0);
        Arrays.fill(velocityA, 0);
        Arrays.fill(velocityB, 0);
        Arrays.fill(velocityC, 0);
        Arrays.fill(velocityD, 0);
        Arrays.fill(normalData, 0);
    }

    /**
     * Shares delayedRunnable with postRipple. The delay is only stored in the runnable when this
     * call creates it.
     */
    public void postRippleDelayed(View view, float x, float y, long delay, float power) {
        this.dragStartX = x;
        this.dragStartY = y;
        if (delayedRunnable == null)
        {
            delayedRunnable = new DelayedRippleWithIntervalRunnable(this, power, delay);
        }
        view.postDelayed(delayedRunnable, delay);
    }

    /** Clears the ripples and resets the touch and affordance state. */
    public void reset() {
        LogUtil.d("CircleUnlockRippleRenderer", "reset");
        // resetFirstTouch clears firstTouch, and it is set true again below. The net result is
        // firstTouch true with screenOn false, so no affordance is scheduled until screenTurnedOn.
        clearRipple();
        removeDefaultRunnable();
        resetFirstTouch();
        touchedFlag = false;
        firstTouch = true;
        suppressSound = false;
    }

    /**
     * Sets the water texture bitmap.
     */
    public void setWaterBitmap(Bitmap bitmap) {
        // The old bitmap is recycled, so it must not still be drawn or held anywhere else.
        if (bitmapWater != null) {
            bitmapWater.recycle();
            bitmapWater = null;
        }

        bitmapWater = bitmap;
    }

    public void screenTurnedOn() {
        LogUtil.d("CircleUnlockRippleRenderer", "screenTurnedOn");
        removeDefaultRunnable();
        this.screenOn = true;
        this.firstTouch = true;
    }

    /**
     * chooseInkMode sets RenderConfig.mode here. Touch handling and the next surface setup read
     * that value.
     */
    public void show() {
        LogUtil.d("CircleUnlockRippleRenderer", "show");
        loadSounds();
        updateSoundEnabled();
        chooseInkMode();
        clearRipple();
        resetFirstTouch();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        LogUtil.i("Render", "onDrawFrame");

        // The first frame after a surface change rebuilds native state: textures, viewport, light
        // mode and ink.
        if(this.drawCount == 0) {
            LogUtil.d("CircleUnlockRippleRenderer", "ondrawfrmae drawCount = " + this.drawCount);
            checkBitmaps();
            WaterSimulation.beginFrame();
            WaterSimulation.setViewport(this.viewWidth, this.viewHeight);
            // From these branches the first setLightMode flag is on in the ink modes and the
            // second in the LIGHT modes.
            if (RenderConfig.mode == RippleMode.RIPPLE_LIGHT_WITH_INK)
            {
                WaterSimulation.setLightMode(true, true);
            } else if (RenderConfig.mode == RippleMode.RIPPLE_LIGHT){
                WaterSimulation.setLightMode(false, true);
            } else if (RenderConfig.mode == RippleMode.RIPPLE_WITH_INK){
                WaterSimulation.setLightMode(true, false);
            } else {
                WaterSimulation.setLightMode(false, false);
            }
            if (RenderConfig.mode == RippleMode.RIPPLE_WITH_INK || RenderConfig.mode == RippleMode.RIPPLE_LIGHT_WITH_INK)
            {
                WaterSimulation.enableInk();
            }
        }

        if(!this.landscape) {
            // Example: originX 50 with bitmapAspect 1.778 gives 28. Landscape instead scales
            // originY, so 50 with aspect 0.5625 gives 28. Both pass half the grid size (52) and
            // the ink colour row.
            WaterSimulation.draw(this.vertexData, this.normalData, this.indexData, this.vertexData.length, this.normalData.length, this.indexData.length, this.mvpMatrix, (int) (this.originX / this.bitmapAspect), this.originY, this.gridWidth / 2, this.gridHeight / 2, this.lightX, this.lightY, this.scaleX, this.scaleY,
                    this.colorTable[this.inkColorIndex][0], this.colorTable[this.inkColorIndex][1], this.colorTable[this.inkColorIndex][2], 1, this.hoverIntensity, this.hoverRadius, this.inkRadius);
        } else {
            WaterSimulation.draw(this.vertexData, this.normalData, this.indexData, this.vertexData.length, this.normalData.length, this.indexData.length, this.mvpMatrix, this.originX, (int)(this.originY * this.bitmapAspect), this.gridWidth / 2, this.gridHeight / 2, this.lightX, this.lightY, this.scaleX, this.scaleY,
                    this.colorTable[this.inkColorIndex][0], this.colorTable[this.inkColorIndex][1], this.colorTable[this.inkColorIndex][2], 1, this.hoverIntensity, this.hoverRadius, this.inkRadius);

        }

        // The simulation steps only from the second frame on, after native setup has drawn once.
        if(this.drawCount > 0) {
            updateWaters();
        }

        // Increments before the listener check below, so the synthetic touch there gets past the
        // drawCount check in onTouchEvent.
        if(this.drawCount < 2) {
            this.drawCount++;
        }
        // Runs after every frame while prevListener differs from listener. In ink modes with a
        // single instance it sends a synthetic down far off screen, without affordance, and posts
        // ResetTouchRunnable 100 ms later. The null view only appears in a log message in
        // onTouchEvent.
        if (this.prevListener != this.listener){
            if(RenderConfig.mode == RippleMode.RIPPLE_LIGHT_WITH_INK || RenderConfig.mode == RippleMode.RIPPLE_WITH_INK) {
                if(instanceCount == 1) {
                    onTouchEvent(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -10000, -10000, 1, 1, 0, 0, 0, 0, 0), false);
                    this.parentView.postDelayed(new ResetTouchRunnable(this), 100);
                } else {
                    this.parentView.post(new PostDrawRunnable(this));
                }
            } else {
                this.parentView.post(new PostDrawRunnable(this));
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int screenWidth, int screenHeight) {

        LogUtil.d("CircleUnlockRippleRenderer", "onSurfaceChanged");
        LogUtil.d("Render", "onSurfaceChanged");
        LogUtil.d("CircleUnlockRippleRenderer", "windowWidth = " + this.screenWidth + ", windowHeight = " + this.screenHeight + ", width = " + screenWidth + ", height = " + screenHeight);
        // The parameters hide the screenWidth and screenHeight fields. Orientation comes from the
        // surface size given here.
        if(screenWidth > screenHeight) {
            this.landscape = true;
        } else {
            this.landscape = false;
        }

        if(this.landscape) {
            this.scaleFactor = this.landscapeScale;
            this.viewWidth = Math.max(this.screenWidth, this.screenHeight);
            this.viewHeight = Math.min(this.screenWidth, this.screenHeight);
            if(useDeviceSize) {
                // Example: a 1280 x 720 surface gives viewWidth 1280 and viewHeight min(1280, 752)
                // = 752.
                if(screenHeight == referenceWidth) {
                    this.viewWidth = Math.max(screenWidth, screenHeight);
                    this.viewHeight = Math.min(screenWidth, referenceHeight);
                } else {
                    this.viewWidth = Math.max(screenWidth, screenHeight);
                    this.viewHeight = Math.min(screenWidth, screenHeight);
                }
            }
        } else {
            this.scaleFactor = this.portraitScale;
            this.viewWidth = Math.min(this.screenWidth, this.screenHeight);
            this.viewHeight = Math.max(this.screenWidth, this.screenHeight);
            if(useDeviceSize) {
                this.viewWidth = Math.min(screenWidth, screenHeight);
                this.viewHeight = Math.max(screenWidth, screenHeight);
            }
        }

        // Aspect of the chosen view size, passed to setPerspective.
        float ratio = (float) this.viewWidth / this.viewHeight;

        // Camera at z = 1 looking at the origin, with +y up.
        Matrix.setLookAtM(this.viewMatrix, 0, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
        setPerspective(projectionMatrix, 45.0F, ratio, 0.1F, 500.0F);

        float viewX;
        float viewY;
        float viewZ;

        if(this.landscape) {
            viewX = this.landscapeOffsetX;
            viewY = this.landscapeOffsetY;
            viewZ = this.landscapeZ;
        } else {
            viewX = this.portraitOffsetX;
            viewY = this.portraitOffsetY;
            viewZ = this.portraitZ;
        }

        Matrix.setIdentityM(this.identityMatrix, 0);
        Matrix.multiplyMM(this.mvpMatrix, 0, this.viewMatrix, 0, this.identityMatrix, 0);
        // The translation is applied after the view, so the result is projection * view *
        // translation, with the orientation's offsets and depth.
        Matrix.translateM(this.mvpMatrix, 0, viewX, viewY, viewZ);
        Matrix.multiplyMM(this.mvpMatrix, 0, this.projectionMatrix, 0, this.mvpMatrix, 0);
        // Forces native setup again on the next frame and holds off touches until it is drawn.
        drawCount = 0;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Only logs. Native state is prepared on the first onDrawFrame after each surface change.
        LogUtil.d("CircleUnlockRippleRenderer", "onSurfaceCreated");
        LogUtil.d("Render", "onSurfaceCreated");
    }
}
