/*
 * Checks the scanner's helpers on the JVM: DocumentCrop's centred crop, corner scaling and Bundle
 * export, EngineLoader's service checks, FrameHolder's release and NamedValue. OpenCV's native
 * library is loaded once in the static block, because Mat and the other core types need it before
 * any test creates one. Every crop comes from cropFor with the same four corners; only the target
 * size changes.
 */
package app.scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nu.pattern.OpenCV;

@RunWith(RobolectricTestRunner.class)
public class ScannerHelpersTest {

    static {
        OpenCV.loadLocally();
    }

    /**
     * Listed as top right, bottom right, bottom left, top left, as the Bundle test confirms
     * through the names it reads.
     */
    private static final double[][] CORNERS = {{90, 10}, {90, 70}, {10, 70}, {10, 10}};

    private static DocumentCrop cropFor(double width, double height) {
        Point[] corners = new Point[4];
        for (int i = 0; i < 4; i++) {
            corners[i] = new Point(CORNERS[i][0], CORNERS[i][1]);
        }
        return new DocumentCrop(null, corners, new Size(width, height));
    }

    private static double[] sizeOf(Mat m) {
        return new double[] {m.size().width, m.size().height};
    }

    // Where a region lies in the frame whose data it shares.
    private static double[] offsetOf(Mat region) {
        Point offset = new Point();
        // locateROI writes the parent's size and the region's top-left offset within it; only the
        // offset is read here.
        region.locateROI(new Size(), offset);
        return new double[] {offset.x, offset.y};
    }

    @Test
    public void cropKeepsTheTargetAspectRatio() {
        Mat frame = new Mat(1000, 1000, 0);
        // A frame wider than the target: full height, centred columns.
        Mat wide = cropFor(600, 800).crop(frame);
        assertArrayEquals(new double[] {750, 1000}, sizeOf(wide), 0);
        assertArrayEquals(new double[] {125, 0}, offsetOf(wide), 0);
        // A frame taller than the target: full width, centred rows.
        Mat tall = cropFor(800, 400).crop(frame);
        assertArrayEquals(new double[] {1000, 500}, sizeOf(tall), 0);
        assertArrayEquals(new double[] {0, 250}, offsetOf(tall), 0);
    }

    @Test
    public void scaleCornersScalesByTheRatioOfHeights() {
        DocumentCrop crop = cropFor(100, 80);
        // A size whose height equals the crop's 80 gives back the very same array, whatever the
        // width.
        assertSame(crop.corners, crop.scaleCorners(new Size(50, 80)));
        // Height 160 over 80 doubles every coordinate, so 90 becomes 180 and 70 becomes 140. The
        // original corners are unchanged, so scaling builds new points.
        Point[] scaled = crop.scaleCorners(new Size(100, 160));
        assertEquals(180, scaled[0].x, 0);
        assertEquals(140, scaled[1].y, 0);
        assertEquals(90, crop.corners[0].x, 0);
    }

    @Test
    public void toBundleNamesTheCorners() {
        Bundle b = cropFor(100, 80).toBundle();
        assertEquals(10, b.getBundle("topLeft").getDouble("x"), 0);
        assertEquals(10, b.getBundle("topLeft").getDouble("y"), 0);
        assertEquals(90, b.getBundle("topRight").getDouble("x"), 0);
        assertEquals(10, b.getBundle("topRight").getDouble("y"), 0);
        assertEquals(10, b.getBundle("bottomLeft").getDouble("x"), 0);
        assertEquals(70, b.getBundle("bottomLeft").getDouble("y"), 0);
        assertEquals(90, b.getBundle("bottomRight").getDouble("x"), 0);
        assertEquals(70, b.getBundle("bottomRight").getDouble("y"), 0);
        assertEquals(100, b.getBundle("dimensions").getDouble("width"), 0);
        assertEquals(80, b.getBundle("dimensions").getDouble("height"), 0);
    }

    @Test
    public void engineLoaderChecksTheEngineService() {
        Application app = RuntimeEnvironment.getApplication();
        // The engine service counts as available under Robolectric's defaults, yet initEngine
        // still returns false with a null callback.
        assertEquals(true, EngineLoader.isEngineAvailable("org.opencv.engine", app));
        assertFalse(EngineLoader.initEngine("org.opencv.engine", app, null));
        // Makes binding to this action fail, which isEngineAvailable then reports as false.
        shadowOf(app).declareActionUnbindable("org.opencv.engine.BIND");
        assertFalse(EngineLoader.isEngineAvailable("org.opencv.engine", app));
        assertFalse(EngineLoader.initEngine("org.opencv.engine", app, null));
    }

    @Test
    public void frameHolderReleasesOverlayAndImage() {
        Mat image = new Mat(10, 20, 0);
        Mat overlay = new Mat(10, 20, 0);
        // withOverlay returns the holder itself, so the call can be chained.
        FrameHolder holder = new FrameHolder(image).withOverlay(overlay);
        assertSame(overlay, holder.overlay);
        // Releasing empties both Mats to 0 x 0.
        holder.release();
        assertArrayEquals(new double[] {0, 0}, sizeOf(image), 0);
        assertArrayEquals(new double[] {0, 0}, sizeOf(overlay), 0);
        // A holder without an image releases without throwing.
        new FrameHolder(null).release();
    }

    @Test
    public void namedValueCarriesItsValue() {
        NamedValue value = new NamedValue("pages", 3);
        assertEquals("pages", value.getKey());
        assertEquals(3, value.getValue());
    }
}
