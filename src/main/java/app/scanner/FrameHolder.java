package app.scanner;

import org.opencv.core.Mat;
import org.opencv.core.Size;

public class FrameHolder {

    public Mat image;
    public Mat overlay;

    public int depth;
    public int orientation;
    public Size size;

    public FrameHolder(Mat image)
    {
        this.image = image;
    }

    /**
     * Calls release() on the overlay, then on the image; a null field is skipped, so either may be
     * unset.
     */
    public void release(){
        if(this.overlay != null)
        {
            this.overlay.release();
        }

        if(this.image != null)
        {
            this.image.release();
        }
    }

    public FrameHolder withOverlay(Mat overlay){
        this.overlay = overlay;
        return this;
    }
}
