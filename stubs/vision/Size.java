/*
 * Stand-in for OpenCV's Java Size: a width and a height.
 */
package vision;

public class Size {

    public double width;
    public double height;

    public Size(double width, double height) {
        this.width = width;
        this.height = height;
    }
}
