// Stand-in for GPUImage 1.x (see GPUImage.java): filters applied one after another.
package jp.co.cyberagent.android.gpuimage;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters = new ArrayList<>();

    public void addFilter(GPUImageFilter filter) {
        filters.add(filter);
    }

    @Override
    void apply(float[] rgb) {
        for (GPUImageFilter filter : filters) filter.apply(rgb);
    }
}
