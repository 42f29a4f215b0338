// Stand-in for the maker's fork of GPUImage's GPUImageNativeLibrary: the served GPUImage 2.1.0 has this
// class without initGpuNativeLibrary. This copy keeps the library's native members and loads their
// library when the app asks for it, instead of when the class loads.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImageNativeLibrary {

    public static void initGpuNativeLibrary(Context context) {
        System.loadLibrary("yuv-decoder");
    }

    public static native void YUVtoRBGA(byte[] yuv, int width, int height, int[] out);

    public static native void YUVtoARBG(byte[] yuv, int width, int height, int[] out);

    public static native void adjustBitmap(Bitmap srcBitmap);
}
