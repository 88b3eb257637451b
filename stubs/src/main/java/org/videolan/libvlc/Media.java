package org.videolan.libvlc;

import android.net.Uri;
import java.util.ArrayList;
import java.util.List;

/** STAND-IN for libVLC's Media (see LibVLC): the address to play and its options. */
public class Media {
    final Uri uri;
    final List<String> options = new ArrayList<>();

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public void addOption(String option) {
        options.add(option);
    }

    /** The player keeps its own reference, so releasing the caller's changes nothing here. */
    public void release() {}
}
