/*
 * Part of the stand-in for the Pix gallery and camera picker (com.fxn.pix); see Pix.java. This is
 * the picker's screen: it asks the system for images, copies each picked one into the app's cache
 * and answers with their paths under Pix.IMAGE_RESULTS; a cancelled pick answers RESULT_CANCELED.
 */
package com.fxn.pix;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PixActivity extends Activity {
    static final String COUNT = "count";
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(COUNT, 1) > 1);
            startActivityForResult(pick, PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<Uri> picked = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; clip != null && i < clip.getItemCount(); i++) picked.add(clip.getItemAt(i).getUri());
            if (clip == null && data.getData() != null) picked.add(data.getData());
        }
        ArrayList<String> paths = new ArrayList<>();
        try {
            for (Uri uri : picked.subList(0, Math.min(picked.size(), getIntent().getIntExtra(COUNT, 1)))) {
                paths.add(copy(uri));
            }
        } catch (IOException e) {
            e.printStackTrace();
            paths.clear();
        }
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(Pix.IMAGE_RESULTS, paths));
        }
        finish();
    }

    /** Copies the picked image into the cache and returns the copy's path. */
    private String copy(Uri uri) throws IOException {
        File dir = new File(getCacheDir(), "pix");
        dir.mkdirs();
        File file = File.createTempFile("picked", ".img", dir);
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) throw new IOException("nothing at " + uri);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return file.getPath();
    }
}
