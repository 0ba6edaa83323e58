// Stand-in for GPUImage 1.x (see GPUImage.java): each channel raised to the gamma, so 1 leaves
// the image as it is, more darkens and less brightens.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGammaFilter extends GPUImageFilter {
    private float gamma;

    public GPUImageGammaFilter(float gamma) {
        this.gamma = gamma;
    }

    public void setGamma(float gamma) {
        this.gamma = gamma;
    }

    @Override
    void apply(float[] rgb) {
        for (int i = 0; i < 3; i++) rgb[i] = (float) Math.pow(rgb[i], gamma);
    }
}
