/*
 * Stand-in for Fresco's entry point (see README): initialize does nothing more than keep the
 * context; getImagePipeline gives the stand-in's memory cache of downloaded images.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipeline;

public final class Fresco {

    private static final ImagePipeline sPipeline = new ImagePipeline();

    private Fresco() {
    }

    /**
     * Empty body, unlike Fresco, which builds its image pipeline here.
     */
    public static void initialize(Context context) {
    }

    public static ImagePipeline getImagePipeline() {
        return sPipeline;
    }
}
