/*
 * Tests answer uploads from the online-exam and assignment screens, with content providers that
 * serve files from the cache dir as a document picker would. Each test writes a file, starts the
 * screen's picker, hands back a content URI or clip data, presses upload and reads what the test
 * server recorded under "uploads". The static helpers (pickEntry, answer, pickPdf, photo, okay)
 * run the same steps for every screen, and okay answers the final success or refusal dialog.
 */
package com.pridevio.progress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.widget.Spinner;
import android.widget.TextView;

import com.fxn.pix.PixActivity;
import com.pridevio.progress.NewAssignments.New_AssignmentsActivity;
import com.pridevio.progress.OnlineExams.OnlineExamsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Base64;

public class UploadsTest extends AppTestCase {

    /**
     * The bytes written for each picked PDF; an upload must carry exactly these bytes.
     */
    static final byte[] PDF = "%PDF-1.4 answers".getBytes();

    /** Serves files of the cache dir by name, as a document picker's provider does. */
    public static class Picked extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = new File(getContext().getCacheDir(), uri.getLastPathSegment());
            // Opens the cache file of the same name read-only; if it was deleted,
            // ParcelFileDescriptor.open throws FileNotFoundException.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Answers queries with no cursor, as a provider may. */
    public static class Unnamed extends Picked {
        /**
         * With no cursor the screen cannot look up a display name, yet the assignment test still
         * expects "project.pdf" to be accepted and uploaded.
         */
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
    }

    @Before
    public void registerPicker() {
        // Registers both providers under the authorities "picked" and "unnamed" used in the test
        // URIs.
        Robolectric.setupContentProvider(Picked.class, "picked");
        Robolectric.setupContentProvider(Unnamed.class, "unnamed");
    }

    static void pickEntry(Activity screen, int position) {
        ((Spinner) screen.findViewById(R.id.uploads_picker)).setSelection(position);
        idle();
    }

    /** Answers the screen's open request with the result the picker would give. */
    static void answer(Activity screen, Intent data) {
        // The result is given for the exact intent the screen started for a result, then the
        // screen's handling is run.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        idle();
    }

    static void pickPdf(Activity screen, String name) throws Exception {
        pickPdf(screen, "picked", name);
    }

    static void pickPdf(Activity screen, String provider, String name) throws Exception {
        // The file is written before the pick so the provider has something to open.
        Files.write(new File(screen.getCacheDir(), name).toPath(), PDF);
        screen.findViewById(R.id.choosePdf).performClick();
        answer(screen, new Intent().setData(Uri.parse("content://" + provider + "/" + name)));
    }

    static void photo(Activity screen, String name) throws Exception {
        File file = new File(screen.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 4 × 4 ARGB bitmap saved as PNG gives a file that decodes as an image.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    JSONArray uploads() throws Exception {
        synchronized (server.state()) {
            // Copies the array via toString while holding the lock, so the caller reads a snapshot
            // outside it.
            return new JSONArray(server.state().getJSONArray("uploads").toString());
        }
    }

    static byte[] file(JSONObject upload, int i) throws Exception {
        // Each uploaded file is sent as base64 under "files[i].base64"; this returns the raw
        // bytes.
        return Base64.getDecoder().decode(upload.getJSONArray("files").getJSONObject(i).getString("base64"));
    }

    /** Checks the latest dialog's message and answers it with its "Okay" button. */
    static void okay(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        // Pressing "Okay" and idling runs whatever the screen does next, such as finishing or
        // opening home.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as a device does: a file that is no image gives no bitmap
    public void pickedPhotosShowAsCellsAndTheKeptOnesUploadAsJpeg() throws Exception {
        OnlineExamsActivity screen = launch(OnlineExamsActivity.class);
        // Entry 2 is exam 302, as the upload assertion checks.
        pickEntry(screen, 2);
        screen.findViewById(R.id.uploads_photos_tab).performClick();
        idle();
        // A denied permission does not reopen the picker.
        Intent started = shadowOf(screen).peekNextStartedActivity();
        // Request code 24 answered with CAMERA denied must leave the queue of started activities
        // unchanged.
        screen.getSupportFragmentManager().findFragmentById(R.id.uploads_container)
                .onRequestPermissionsResult(24, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(started, shadowOf(screen).peekNextStartedActivity());
        screen.findViewById(R.id.imgcamera).performClick();
        photo(screen, "a.png");
        photo(screen, "b.png");
        // c.png holds PDF bytes, so it cannot be decoded as an image.
        Files.write(new File(screen.getCacheDir(), "c.png").toPath(), PDF);
        // The picker's screen asks the system's gallery, which answers with three content URIs, the third no image.
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The picker activity is run with the screen's own request and must ask the system for
        // ACTION_GET_CONTENT.
        PixActivity picker = Robolectric.buildActivity(PixActivity.class, open).setup().get();
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        ClipData picked = ClipData.newRawUri("", Uri.parse("content://picked/a.png"));
        picked.addItem(new ClipData.Item(Uri.parse("content://picked/b.png")));
        picked.addItem(new ClipData.Item(Uri.parse("content://picked/c.png")));
        Intent reply = new Intent();
        reply.setClipData(picked);
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, reply);
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are passed back to the screen as its answer.
        shadowOf(screen).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();

        TwoWayView cells = screen.findViewById(R.id.users_list);
        // Only a.png and b.png become cells; the file that is not an image is dropped.
        assertEquals(2, cells.getChildCount());
        cells.getChildAt(0).findViewById(R.id.image).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // imageView2 on a cell removes it, leaving one photo to upload.
        cells.getChildAt(1).findViewById(R.id.imageView2).performClick();
        idle();
        assertEquals(1, cells.getChildCount());

        screen.findViewById(R.id.upload).performClick();
        idle();
        JSONObject upload = uploads().getJSONObject(0);
        assertEquals("exam_photos", upload.getString("kind"));
        assertEquals("302", upload.getString("online_exam_id"));
        assertEquals(1, upload.getJSONArray("files").length());
        // Byte 1 of a JPEG is 0xD8 of its start marker, so the PNG was re-encoded as JPEG.
        assertEquals((byte) 0xD8, file(upload, 0)[1]);
        okay("Your Exam is Submitted Successfully");
    }

    @Test
    public void aPickedPdfUploadsAndOtherNamesAreRefused() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineExamsActivity.class)
                .putExtra("exam_id", "301").putExtra("sub_id", "11").putExtra("sub_name", "Maths");
        OnlineExamsActivity screen = launch(OnlineExamsActivity.class, intent);
        screen.findViewById(R.id.btnAdobeScan).performClick();
        // The scan button opens the store page of the scan app.
        assertEquals("market://details?id=com.adobe.scan.android",
                shadowOf(screen).getNextStartedActivity().getDataString());

        // A name without ".pdf" is refused with a toast before any upload.
        pickPdf(screen, "answers.txt");
        screen.findViewById(R.id.btnupPdf).performClick();
        assertEquals("Please Select .pdf file", ShadowToast.getTextOfLatestToast());

        pickPdf(screen, "answers.pdf");
        // Deleting the file after the pick makes reading fail only when upload is pressed.
        new File(screen.getCacheDir(), "answers.pdf").delete();
        screen.findViewById(R.id.btnupPdf).performClick();
        idle();
        assertEquals("Could not read the selected file", ShadowToast.getTextOfLatestToast());

        pickPdf(screen, "answers.pdf");
        assertEquals("answers.pdf", ((TextView) screen.findViewById(R.id.pdf_name)).getText().toString());
        screen.findViewById(R.id.btnupPdf).performClick();
        idle();
        JSONObject upload = uploads().getJSONObject(0);
        assertEquals("exam_pdf", upload.getString("kind"));
        assertEquals("301", upload.getString("online_exam_id"));
        // The upload carries the picked file's bytes unchanged, and kind "exam_pdf" for exam 301.
        assertArrayEquals(PDF, file(upload, 0));
        okay("Your Exam is Submitted Successfully");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anAssignmentPdfUploadsBeforeItsDueTime() throws Exception {
        New_AssignmentsActivity screen = launch(New_AssignmentsActivity.class);
        // Entry 1 is assignment 401, which is still within its due time.
        pickEntry(screen, 1);
        pickPdf(screen, "project.txt");
        screen.findViewById(R.id.btnupPdf).performClick();
        assertEquals("Please Select .pdf file", ShadowToast.getTextOfLatestToast());
        // A refused name shows a toast and leaves no dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The provider that returns no cursor is used here, and the pick must still upload.
        pickPdf(screen, "unnamed", "project.pdf");
        screen.findViewById(R.id.btnupPdf).performClick();
        idle();
        JSONObject upload = uploads().getJSONObject(0);
        assertEquals("401", upload.getString("assignment_id"));
        assertArrayEquals(PDF, file(upload, 0));
        okay("Your Assignment is Submitted Successfully");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aLateAssignmentIsRefused() throws Exception {
        New_AssignmentsActivity screen = launch(New_AssignmentsActivity.class);
        // Entry 2 is past its due time.
        pickEntry(screen, 2);
        pickPdf(screen, "diary.pdf");
        screen.findViewById(R.id.btnupPdf).performClick();
        idle();
        // Nothing reaches the server; the refusal dialog's "Okay" then returns to the home grid.
        assertEquals(0, uploads().length());
        okay("You Missed the Assignment Submission Time");
        assertEquals(GridActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
