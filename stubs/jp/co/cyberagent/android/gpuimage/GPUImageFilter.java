// Stand-in for GPUImage 1.x (see GPUImage.java): a filter that leaves a pixel as it is.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
    /** Changes one pixel's red, green and blue, each 0..1, in place. */
    void apply(float[] rgb) {
    }
}
