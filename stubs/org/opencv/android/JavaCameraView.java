package org.opencv.android;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.util.AttributeSet;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Stand-in for OpenCV's JavaCameraView: drives android.hardware.Camera and turns each NV21
 * preview frame into an RGBA Mat for the listener. It also carries the camera controls that the
 * apps' camera views call: camera switch, torch, focus, capture and display orientation.
 */
public class JavaCameraView extends CameraBridgeViewBase implements Camera.PreviewCallback {

    protected Camera mCamera;
    private boolean mFront;
    private boolean mFlash;
    private int mDisplayOrientation;

    public JavaCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps the camera's current preview size and format, while real OpenCV picks the best size
     * that fits the view and sets NV21 itself.
     */
    @Override
    protected boolean connectCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            // Takes the first camera facing the wanted way, while real OpenCV chooses by its
            // camera index.
            if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == mFront) {
                mCamera = Camera.open(id);
                Camera.Size size = mCamera.getParameters().getPreviewSize();
                mFrameWidth = size.width;
                mFrameHeight = size.height;
                mCamera.setDisplayOrientation(mDisplayOrientation);
                setFlash(mFlash);
                // Real OpenCV registers setPreviewCallbackWithBuffer with preallocated buffers
                // instead.
                mCamera.setPreviewCallback(this);
                mCamera.startPreview();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void disconnectCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Converts and draws the frame at once on the camera callback thread, while real OpenCV copies
     * the data and hands it to its own worker thread.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Mat yuv = new Mat(mFrameHeight * 3 / 2, mFrameWidth, CvType.CV_8UC1);
        yuv.put(0, 0, data);
        final Mat rgba = new Mat();
        Imgproc.cvtColor(yuv, rgba, Imgproc.COLOR_YUV2RGBA_NV21, 4);
        yuv.release();
        deliverAndDrawFrame(new CvCameraViewFrame() {
            public Mat rgba() {
                return rgba;
            }
        });
    }

    public boolean hasSecondCamera() {
        return Camera.getNumberOfCameras() > 1;
    }

    /** Turns between the back and the front camera, reopening the camera when it is open. */
    public void switchCamera() {
        mFront = !mFront;
        if (mCamera != null) {
            disconnectCamera();
            connectCamera();
        }
    }

    public void changeCamera() {
        switchCamera();
    }

    public boolean getFront() {
        return mFront;
    }

    public boolean isFrontCamera() {
        return getFront();
    }

    public boolean isToFront() {
        return getFront();
    }

    public boolean isFlash() {
        return mFlash;
    }

    /** Kept for the next camera opened when none is open. */
    public void setFlash(boolean on) {
        mFlash = on;
        if (mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            params.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(params);
        }
    }

    public void changeFlash() {
        setFlash(!mFlash);
    }

    public void FlashOn() {
        setFlash(true);
    }

    public void focus() {
        if (mCamera != null)
            mCamera.autoFocus(null);
    }

    public void Focus() {
        focus();
    }

    /** The photo goes to callback; the caller restarts the preview afterwards. */
    public void launchCapture(Camera.PictureCallback callback) {
        if (mCamera != null)
            mCamera.takePicture(null, null, callback);
    }

    /** Turns the preview for a screen orientation given as an ActivityInfo constant. */
    public void changeOrientation(int orientation) {
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                mDisplayOrientation = 90;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                mDisplayOrientation = 180;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                mDisplayOrientation = 270;
                break;
            default:
                mDisplayOrientation = 0;
        }
        if (mCamera != null)
            mCamera.setDisplayOrientation(mDisplayOrientation);
    }
}
