/*
 * Stand-in for the Pix gallery and camera picker (com.fxn.pix), which no registry here serves;
 * the gallery and camera are the device's. Pix.start opens the stand-in's screen (PixActivity)
 * with the options' request code and count; it answers with the picked files' paths under
 * IMAGE_RESULTS.
 */
package com.fxn.pix;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public class Pix {
    public static final String IMAGE_RESULTS = "image_results";

    public static void start(Fragment fragment, Options options) {
        Intent intent = new Intent(fragment.requireContext(), PixActivity.class).putExtra(PixActivity.COUNT, options.count);
        fragment.startActivityForResult(intent, options.requestCode);
    }
}
