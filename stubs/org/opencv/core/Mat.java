/*
 * Stand-in for OpenCV's Java Mat, under the member names that app.scanner calls (s() for its
 * size, q() for release). It keeps a frame's shape and type, not its pixels, which nothing here
 * reads; a region keeps the frame whose data it shares and the rect that it covers there.
 */
package org.opencv.core;

import vision.Rect;
import vision.Size;

public class Mat {

    private int rows;
    private int cols;
    private final int type;
    public final Mat parent;
    public final Rect roi;

    public Mat(int rows, int cols, int type) {
        this.rows = rows;
        this.cols = cols;
        this.type = type;
        this.parent = null;
        this.roi = null;
    }

    // The region of m that r covers, sharing m's data.
    public Mat(Mat m, Rect r) {
        this.rows = r.height;
        this.cols = r.width;
        this.type = m.type;
        this.parent = m;
        this.roi = r;
    }

    // Width is the number of columns, height the number of rows.
    public Size s() {
        return new Size(cols, rows);
    }

    // Releases the frame; it is empty afterwards.
    public void q() {
        rows = 0;
        cols = 0;
    }
}
