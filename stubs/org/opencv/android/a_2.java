/*
 * Stand-in for the OpenCV Android loader base class that app.scanner.EngineLoader extends;
 * nothing of it is called.
 */
package org.opencv.android;

public class a_2 {
}
