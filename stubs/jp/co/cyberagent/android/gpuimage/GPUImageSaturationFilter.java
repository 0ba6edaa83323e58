// Stand-in for GPUImage 1.x (see GPUImage.java): 0 is grey, 1 the image as it is, more is
// stronger colour.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSaturationFilter extends GPUImageFilter {
    private float saturation;

    public GPUImageSaturationFilter(float saturation) {
        this.saturation = saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    @Override
    void apply(float[] rgb) {
        float luminance = 0.2125f * rgb[0] + 0.7154f * rgb[1] + 0.0721f * rgb[2];
        for (int i = 0; i < 3; i++) rgb[i] = luminance + (rgb[i] - luminance) * saturation;
    }
}
