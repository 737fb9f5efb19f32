package vision;

/**
 * A document region found in a frame.
 */
public class DetectionResult {
}
