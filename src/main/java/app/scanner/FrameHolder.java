package app.scanner;

import org.opencv.core.Mat;

import vision.Size;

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
     * Calls q() on the overlay, then on the image; a null field is skipped, so either may be
     * unset.
     */
    public void release(){
        if(this.overlay != null)
        {
            this.overlay.q();
        }

        if(this.image != null)
        {
            this.image.q();
        }
    }

    public FrameHolder withOverlay(Mat overlay){
        this.overlay = overlay;
        return this;
    }
}
