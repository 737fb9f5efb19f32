/*
 * Stand-in for OpenCV's Java Point: a point with double coordinates.
 */
package vision;

public class Point {

    public double x;
    public double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public Point clone() {
        return new Point(x, y);
    }
}
