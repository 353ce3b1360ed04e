/*
 * Stand-in for the app's native water library (the .so that WaterSimulation loads), which is not
 * to be had. The water and the ink's touch speed are computed here in Java; the GL drawing is not
 * rebuilt: those calls log what they were given and draw nothing.
 */
package com.eltenia.ripplerender;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.MotionEvent;

public class WaterSimulation {

    private static final String TAG = "WaterSimulation";
    /** Water whose every cell is at or below this height has settled. */
    private static final float SETTLED_HEIGHT = 0.01f;
    /** Radius in cells of the disc that a ripple raises. */
    private static final int RIPPLE_RADIUS = 3;

    private static int lastTouchX;
    private static int lastTouchY;
    private static float speed;

    public static void loadLibrary(String sourceDir, String nativeLibraryDir, ClassLoader loader) {
        Log.d(TAG, "no native library here; the app would load it from " + nativeLibraryDir + " of " + sourceDir);
    }

    /** A flat grid, one unit apart around the origin, two triangles a cell. */
    public static void buildMesh(float[] vertices, short[] indices, int vertexCount, int originY, int originX,
                                 int cellsHigh, int cellsWide) {
        for (int q = 0; q < cellsWide; q++) {
            for (int i = 0; i < cellsHigh; i++) {
                int k = (q * cellsHigh + i) * 3;
                vertices[k] = q - originX;
                vertices[k + 1] = i - originY;
                vertices[k + 2] = 0;
            }
        }
        int n = 0;
        for (int q = 0; q + 1 < cellsWide; q++) {
            for (int i = 0; i + 1 < cellsHigh; i++) {
                short a = (short) (q * cellsHigh + i);
                short b = (short) (a + 1);
                short c = (short) (a + cellsHigh);
                short d = (short) (c + 1);
                indices[n++] = a;
                indices[n++] = c;
                indices[n++] = b;
                indices[n++] = b;
                indices[n++] = c;
                indices[n++] = d;
            }
        }
    }

    /** Raises a disc of cells around world point (mx, my), intensity at its centre, 0 at its edge. */
    public static void addRipple(float[] heights, int originX, int originY, int gridWidth, int gridHeight,
                                 float mx, float my, float intensity) {
        int row = Math.round(originX + mx) + 2;
        int col = Math.round(originY + my) + 2;
        for (int r = row - RIPPLE_RADIUS; r <= row + RIPPLE_RADIUS; r++) {
            for (int c = col - RIPPLE_RADIUS; c <= col + RIPPLE_RADIUS; c++) {
                double distance = Math.hypot(r - row, c - col);
                if (r >= 0 && r < gridHeight && c >= 0 && c < gridWidth && distance < RIPPLE_RADIUS) {
                    heights[r * gridWidth + c] += intensity * (1 - distance / RIPPLE_RADIUS);
                }
            }
        }
    }

    /**
     * One step of the damped wave equation over x0 <= x < x1, y0 <= y < y1. With swap, current then
     * holds the new field and previous the one it replaced. Returns 1 once the water has settled.
     */
    public static int stepWater(float[] current, float[] previous, int x0, int y0, int x1, int y1,
                                int gridWidth, int gridHeight, boolean swap, float decay, float f) {
        boolean settled = true;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                int k = y * gridWidth + x;
                float next = ((current[k - 1] + current[k + 1] + current[k - gridWidth] + current[k + gridWidth]) * f
                        - previous[k]) * decay;
                previous[k] = next;
                settled &= Math.abs(next) <= SETTLED_HEIGHT;
            }
        }
        if (swap) {
            for (int y = y0; y < y1; y++) {
                for (int x = x0; x < x1; x++) {
                    int k = y * gridWidth + x;
                    float next = previous[k];
                    previous[k] = current[k];
                    current[k] = next;
                }
            }
        }
        return settled ? 1 : 0;
    }

    /** The ink's touch input: the speed is the distance between the last two move points. */
    public static void onTouch(int x, int y, int action, float pressure) {
        if (action == MotionEvent.ACTION_DOWN) {
            speed = 0;
        } else if (action == MotionEvent.ACTION_MOVE && (x != lastTouchX || y != lastTouchY)) {
            speed = (float) Math.hypot(x - lastTouchX, y - lastTouchY);
        }
        lastTouchX = x;
        lastTouchY = y;
    }

    public static float getSpeed() {
        return speed;
    }

    public static void beginFrame() {
        Log.d(TAG, "beginFrame");
    }

    public static void setViewport(int width, int height) {
        Log.d(TAG, "setViewport " + width + "x" + height);
    }

    public static void setLightMode(boolean ink, boolean light) {
        Log.d(TAG, "setLightMode ink = " + ink + ", light = " + light);
    }

    public static void enableInk() {
        Log.d(TAG, "enableInk");
    }

    public static void loadOriginal(Bitmap bitmap) {
        Log.d(TAG, "loadOriginal " + describe(bitmap));
    }

    public static void loadWater(Bitmap bitmap) {
        Log.d(TAG, "loadWater " + describe(bitmap));
    }

    public static void draw(float[] vertices, float[] normals, short[] indices, int vertexLength, int normalLength,
                            int indexLength, float[] mvp, int originX, int originY, int halfWidth, int halfHeight,
                            float lightX, float lightY, float scaleX, float scaleY, float red, float green, float blue,
                            float alpha, float hoverIntensity, float hoverRadius, float inkRadius) {
        Log.d(TAG, "draw ink = " + red + ", " + green + ", " + blue + ", hoverIntensity = " + hoverIntensity
                + ", hoverRadius = " + hoverRadius);
    }

    private static String describe(Bitmap bitmap) {
        return bitmap == null ? "null" : bitmap.getWidth() + "x" + bitmap.getHeight();
    }
}
