/*
 * Holds a detected region, corner points and a target size. From them it derives a centred crop of
 * an image that matches the target's height-to-width ratio, the corners rescaled to another image
 * height, and an Android Bundle of the corners and target dimensions.
 */
package app.scanner;

import android.os.Bundle;

import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Size;

import vision.DetectionResult;

public class DocumentCrop {
    public DetectionResult region;
    public Point[] corners;
    public Size targetSize;

    public DocumentCrop(DetectionResult region, Point[] corners, Size targetSize) {
        this.region = region;
        this.corners = corners;
        this.targetSize = targetSize;
    }

    // Cuts the largest centred region of the image that has the target aspect ratio.
    public Mat crop(Mat m) {
        Size src = m.size();
        double ratio = targetSize.height / targetSize.width;
        double height = src.height;
        double width = src.width;
        int x = 0;
        int y;
        // A source taller than the ratio keeps its width and trims top and bottom; otherwise it
        // keeps its height and trims the sides. For example, 1000x1000 with a target 100 wide by
        // 200 high gives ratio 2, fitted width 500 and x 250.
        if (height / width > ratio) {
            double fitted = ratio * width;
            y = (int) ((height - fitted) / 2);
            height = fitted;
        }
        else {
            double fitted = height / ratio;
            x = (int) ((width - fitted) / 2);
            width = fitted;
            y = 0;
        }
        Rect r = new Rect(x, y, (int) width, (int) height);
        // Wraps r as a submatrix that shares m's pixel data rather than copying it.
        return new Mat(m, r);
    }

    // Scales the corners from the target size to the given size, by the ratio of heights.
    public Point[] scaleCorners(Size source) {
        double factor = source.height / targetSize.height;
        // At factor 1 the stored array itself is returned, not a copy. Otherwise, with source
        // height 1000 and target height 500, a corner at (10, 20) becomes (20, 40).
        if (factor == 1) {
            return corners;
        }

        Point[] copy = new Point[4];
        for (int i = 0; i < corners.length; i++) {
            Point p = corners[i].clone();
            p.x *= factor;
            p.y *= factor;
            copy[i] = p;
        }
        return copy;
    }

    /**
     * Index 0 maps to top right, 1 to bottom right, 2 to bottom left and 3 to top left; each
     * corner becomes a nested Bundle of x and y.
     */
    public Bundle toBundle() {
        Bundle b = new Bundle();
        Bundle bottomLeft = new Bundle();
        bottomLeft.putDouble("x", corners[2].x);
        bottomLeft.putDouble("y", corners[2].y);
        b.putBundle("bottomLeft", bottomLeft);
        Bundle bottomRight = new Bundle();
        bottomRight.putDouble("x", corners[1].x);
        bottomRight.putDouble("y", corners[1].y);
        b.putBundle("bottomRight", bottomRight);
        Bundle topLeft = new Bundle();
        topLeft.putDouble("x", corners[3].x);
        topLeft.putDouble("y", corners[3].y);
        b.putBundle("topLeft", topLeft);
        Bundle topRight = new Bundle();
        topRight.putDouble("x", corners[0].x);
        topRight.putDouble("y", corners[0].y);
        b.putBundle("topRight", topRight);
        Bundle dimensions = new Bundle();
        dimensions.putDouble("height", targetSize.height);
        dimensions.putDouble("width", targetSize.width);
        b.putBundle("dimensions", dimensions);
        return b;
    }
}
