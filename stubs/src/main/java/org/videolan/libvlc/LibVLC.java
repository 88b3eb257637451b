package org.videolan.libvlc;

import android.content.Context;
import java.util.List;

/**
 * STAND-IN for libVLC's LibVLC (the native engine's instance), not the real library: libVLC loads native code
 * that no JVM here can run. Only the members the app calls; the options are kept, not interpreted.
 */
public class LibVLC {
    final List<String> options;
    boolean released;

    public LibVLC(Context context, List<String> options) {
        this.options = options;
    }

    public void release() {
        released = true;
    }
}
