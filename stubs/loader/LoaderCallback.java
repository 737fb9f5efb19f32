/*
 * Stand-in for OpenCV's loader callback, the type that app.scanner.EngineLoader.initEngine takes
 * and stores; nothing of it is called.
 */
package loader;

public interface LoaderCallback {
}
