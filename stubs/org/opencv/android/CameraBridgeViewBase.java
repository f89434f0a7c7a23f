package org.opencv.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceView;

import org.opencv.core.Mat;

/**
 * Stand-in for OpenCV's camera view base: a SurfaceView that hands each camera frame to its
 * listener and draws the RGBA Mat that the listener returns where the surface gives a canvas.
 */
public abstract class CameraBridgeViewBase extends SurfaceView {

    public interface CvCameraViewListener2 {
        void onCameraViewStarted(int width, int height);

        void onCameraViewStopped();

        Mat onCameraFrame(CvCameraViewFrame inputFrame);
    }

    public interface CvCameraViewFrame {
        Mat rgba();
    }

    protected CvCameraViewListener2 mListener;
    protected int mFrameWidth;
    protected int mFrameHeight;
    private boolean mEnabled;

    public CameraBridgeViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCvCameraViewListener(CvCameraViewListener2 listener) {
        mListener = listener;
    }

    /** Opens the camera at once: no surface callback is awaited. */
    public void enableView() {
        if (!mEnabled && connectCamera()) {
            mEnabled = true;
            if (mListener != null)
                mListener.onCameraViewStarted(mFrameWidth, mFrameHeight);
        }
    }

    public void disableView() {
        if (mEnabled) {
            mEnabled = false;
            disconnectCamera();
            if (mListener != null)
                mListener.onCameraViewStopped();
        }
    }

    protected abstract boolean connectCamera();

    protected abstract void disconnectCamera();

    protected void deliverAndDrawFrame(CvCameraViewFrame frame) {
        Mat modified = mListener != null ? mListener.onCameraFrame(frame) : frame.rgba();
        Canvas canvas = getHolder().lockCanvas();
        if (canvas == null || modified == null)
            return;
        int w = modified.cols(), h = modified.rows();
        // A new bitmap is made every frame, while real OpenCV reuses one cached bitmap sized at
        // camera start.
        byte[] rgba = new byte[w * h * 4];
        modified.get(0, 0, rgba);
        int[] argb = new int[w * h];
        for (int i = 0; i < argb.length; i++)
            argb[i] = (rgba[4 * i + 3] & 0xff) << 24 | (rgba[4 * i] & 0xff) << 16
                    | (rgba[4 * i + 1] & 0xff) << 8 | (rgba[4 * i + 2] & 0xff);
        // The frame is stretched over the whole canvas, while real OpenCV draws it centered and
        // scales it only when its scale factor is set.
        canvas.drawBitmap(Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888), null,
                new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        getHolder().unlockCanvasAndPost(canvas);
    }
}
