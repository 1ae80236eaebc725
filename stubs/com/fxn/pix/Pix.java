/*
 * Stand-in for the Pix gallery and camera picker (com.fxn.pix), which no registry here serves;
 * the gallery and camera are the device's. Pix.start asks the system for images with the
 * options' request code; the picker's answer carries the chosen files' paths under IMAGE_RESULTS.
 */
package com.fxn.pix;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public class Pix {
    public static final String IMAGE_RESULTS = "image_results";

    public static void start(Fragment fragment, Options options) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, options.count > 1);
        fragment.startActivityForResult(intent, options.requestCode);
    }
}
