package org.videolan.libvlc.interfaces;

import android.view.Surface;
import android.view.SurfaceHolder;

/** STAND-IN for libVLC's video output (see LibVLC): it records the surface and size; nothing is drawn. */
public class IVLCVout {
    private Surface surface;
    private boolean attached;
    private int width, height;

    public void setVideoSurface(Surface surface, SurfaceHolder holder) {
        this.surface = surface;
    }

    public void attachViews() {
        attached = surface != null;
    }

    public void detachViews() {
        attached = false;
    }

    public void setWindowSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
