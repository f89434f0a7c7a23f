package org.opencv.highgui;

import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

/** Stand-in for OpenCV 2.4's Highgui: its image file calls under the old name, handed on to Imgcodecs. */
public class Highgui {

    public static boolean imwrite(String filename, Mat img) {
        return Imgcodecs.imwrite(filename, img);
    }

    public static Mat imread(String filename) {
        return Imgcodecs.imread(filename);
    }
}
