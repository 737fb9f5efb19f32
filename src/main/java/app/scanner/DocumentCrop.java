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

    public DocumentCrop(DetectionResult d, Point[] corns, Size size) {
        this.region = d;
        this.corners = corns;
        this.targetSize = size;
    }

    // Cuts the largest centred region of the image that has the target aspect ratio.
    public Mat crop(Mat m) {
        Size src = m.size();
        double ratio = targetSize.height / targetSize.width;
        double height = src.height;
        double width = src.width;
        int x = 0;
        int y;
        // Example: a 600x800 (width x height) target on a 1000x1000 image gives width 750, x 125,
        // y 0.
        if (height / width > ratio) {
            double ap = ratio * width;
            y = (int) ((height - ap) / 2);
            height = ap;
        }
        else {
            double ap = height / ratio;
            x = (int) ((width - ap) / 2);
            width = ap;
            y = 0;
        }
        Rect r = new Rect(x, y, (int) width, (int) height);
        // The result shares pixel data with m; int casts truncate any fraction.
        return new Mat(m, r);
    }

    // Scales the corners from the target size to the given size, by the ratio of heights.
    public Point[] scaleCorners(Size source) {
        double wc = source.height / targetSize.height;
        // Returns the original array, not a copy, so changes to the result also change corners.
        if (wc == 1) {
            return corners;
        }

        // Both axes use the height factor; more than four corners would overflow this array.
        Point[] copy = new Point[4];
        for (int i = 0; i < corners.length; i++) {
            Point p = corners[i].clone();
            p.x *= wc;
            p.y *= wc;
            copy[i] = p;
        }
        return copy;
    }

    /**
     * Corners are read as 0 top-right, 1 bottom-right, 2 bottom-left, 3 top-left.
     */
    public Bundle toBundle() {
        Bundle b = new Bundle();
        Bundle p1 = new Bundle();
        p1.putDouble("x", corners[2].x);
        p1.putDouble("y", corners[2].y);
        b.putBundle("bottomLeft", p1);
        Bundle p2 = new Bundle();
        p2.putDouble("x", corners[1].x);
        p2.putDouble("y", corners[1].y);
        b.putBundle("bottomRight", p2);
        Bundle p3 = new Bundle();
        p3.putDouble("x", corners[3].x);
        p3.putDouble("y", corners[3].y);
        b.putBundle("topLeft", p3);
        Bundle p4 = new Bundle();
        p4.putDouble("x", corners[0].x);
        p4.putDouble("y", corners[0].y);
        b.putBundle("topRight", p4);
        Bundle tz = new Bundle();
        tz.putDouble("height", targetSize.height);
        tz.putDouble("width", targetSize.width);
        b.putBundle("dimensions", tz);
        return b;
    }
}
