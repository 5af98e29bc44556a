package com.tormetra.app.epf;

import android.content.Context;

import com.daasuu.epf.filter.Gl3DFaceFilter;
import com.daasuu.epf.filter.Gl3DFilter;
import com.daasuu.epf.filter.GlFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's filters in cycling order: plain picture first, then the fixed 3D interlace, then
 * the eye-tracked one.
 */
public enum FilterType {
    DEFAULT,
    MIX_3D,
    MIX_3D_FACE;

    public static List<FilterType> createFilterList() {
        List<FilterType> filters = new ArrayList<>();
        filters.add(DEFAULT);
        filters.add(MIX_3D);
        filters.add(MIX_3D_FACE);
        return filters;
    }

    /**
     * A new filter on every call.
     */
    public static GlFilter createGlFilter(FilterType filterType, Context context) {
        switch (filterType) {
            case MIX_3D:
                return new Gl3DFilter();
            case MIX_3D_FACE:
                return new Gl3DFaceFilter();
            default:
                return new GlFilter(GlFilter.DEFAULT_VERTEX_SHADER, GlFilter.DEFAULT_FRAGMENT_SHADER);
        }
    }
}
