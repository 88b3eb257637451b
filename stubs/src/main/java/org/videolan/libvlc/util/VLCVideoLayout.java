package org.videolan.libvlc.util;

import android.content.Context;
import android.widget.FrameLayout;

/** STAND-IN for libVLC's video layout (see org.videolan.libvlc.LibVLC): a plain FrameLayout. */
public class VLCVideoLayout extends FrameLayout {
    public VLCVideoLayout(Context context) {
        super(context);
    }
}
