/*
 * Stand-in for the device camera with a QR decoder behind the scan screen (a device can't be had
 * here). The "camera" sees what was last put in front of it (QrCamera.show(text), or the system
 * property qrcamera.code); once opened it hands that text to the callback as the decoded code, on
 * the main thread, as a scanner does when a code comes into view. Seeing nothing, it reports nothing.
 */
package device;

import android.os.Handler;
import android.os.Looper;

public final class QrCamera {

    public interface Callback {
        void onDecoded(String text);
    }

    private static String sInView = System.getProperty("qrcamera.code");

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Callback mCallback;

    private QrCamera(Callback callback) {
        mCallback = callback;
    }

    /** Puts a QR code with this text in front of the camera (null: nothing). */
    public static void show(String text) {
        sInView = text;
    }

    public static QrCamera open(Callback callback) {
        final QrCamera camera = new QrCamera(callback);
        final String text = sInView;
        if (text != null) {
            camera.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (camera.mCallback != null) {
                        camera.mCallback.onDecoded(text);
                    }
                }
            });
        }
        return camera;
    }

    public void close() {
        mCallback = null;
        mHandler.removeCallbacksAndMessages(null);
    }
}
