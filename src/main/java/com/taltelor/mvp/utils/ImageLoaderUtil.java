package com.taltelor.mvp.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageLoaderUtil {

    /** Plain (not rounded) images, cached in memory and on disk. */
    public static final DisplayImageOptions image_cycle_none = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
}
