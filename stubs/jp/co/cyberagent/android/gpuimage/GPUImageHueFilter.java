// Stand-in for GPUImage 1.x (see GPUImage.java): turns the hue by an angle in degrees, keeping
// the luminance.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHueFilter extends GPUImageFilter {
    private float hue;

    public GPUImageHueFilter(float hue) {
        this.hue = hue;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    @Override
    void apply(float[] rgb) {
        double a = Math.toRadians(hue);
        float cos = (float) Math.cos(a);
        float sin = (float) Math.sin(a);
        float r = rgb[0], g = rgb[1], b = rgb[2];
        // rotation about the grey axis, weighted by the luminance of each primary
        rgb[0] = r * (0.213f + cos * 0.787f - sin * 0.213f) + g * (0.715f - cos * 0.715f - sin * 0.715f) + b * (0.072f - cos * 0.072f + sin * 0.928f);
        rgb[1] = r * (0.213f - cos * 0.213f + sin * 0.143f) + g * (0.715f + cos * 0.285f + sin * 0.140f) + b * (0.072f - cos * 0.072f - sin * 0.283f);
        rgb[2] = r * (0.213f - cos * 0.213f - sin * 0.787f) + g * (0.715f - cos * 0.715f + sin * 0.715f) + b * (0.072f + cos * 0.928f + sin * 0.072f);
    }
}
