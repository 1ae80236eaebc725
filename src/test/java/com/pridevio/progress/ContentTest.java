/*
 * Drives the circulars, homework and digital content screens against the server's data file,
 * checking what each row shows, how the search fields narrow the lists, and what a tap on an item
 * starts: a permission request, the image gallery, a PDF download and viewer, a video player or a
 * plain view intent. The static helpers read texts and images from a screen's rvContent list, and
 * click() taps a view, drains the main looper and takes the next started activity, so each
 * assertion sees only the intent that one tap produced. Server data is changed only inside a lock
 * on its state, because the server reads it on its own threads.
 */
package com.pridevio.progress;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pridevio.progress.CircularsModule.CircularsActivity;
import com.pridevio.progress.ElveTia.ElveTiaActivity;
import com.pridevio.progress.ElveTia.Mp4VideoPlayer;
import com.pridevio.progress.ElveTia.VimeoVideoActivity;
import com.pridevio.progress.activities.HomeWorkTabsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Circulars, homework and digital content: their lists, filters and what their items open. */
@Config(qualifiers = "h2000dp") // every row on screen at once
public class ContentTest extends AppTestCase {
    /**
     * The Robolectric application; its shadow records the activities started and the permissions
     * granted for every screen in the test.
     */
    Application app;
    /**
     * The address the server serves files under; it is built from the port chosen at start, so
     * expected image and document addresses follow whatever port is free.
     */
    String files;

    /**
     * JUnit runs the base class's setup first, so the server is up and sign-in is done here;
     * clearing started activities drops whatever the app's start launched, leaving click() to see
     * only the intents a test's own taps produce.
     */
    @Before
    public void forgetTheStart() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        files = server.getBaseUrl() + "files/";
    }

    /**
     * Works only for a position whose view holder is bound; the tall screen qualifier keeps every
     * row laid out, since otherwise findViewHolderForAdapterPosition returns null for a row off
     * screen and this line throws.
     */
    static View row(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.rvContent);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Counts the adapter's items rather than laid-out rows, so it reflects a filter as soon as the
     * adapter changes.
     */
    static int count(Activity screen) {
        return ((RecyclerView) screen.findViewById(R.id.rvContent)).getAdapter().getItemCount();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** What Glide was asked to load into the image view. */
    static String loaded(View view) {
        // Wraps the view in a new Glide target only to read the request Glide left on it, then
        // keeps the text between "[model=" and ", transcodeClass" of its description. A load from
        // a resource has the drawable's integer id as its model, which is why rows are compared
        // with "" + R.drawable.pdf_bg.
        return String.valueOf(new BitmapImageViewTarget((ImageView) view).getRequest()).replaceAll(".*\\[model=(.*), transcodeClass.*", "$1");
    }

    static int placeholder(View row, int id) {
        // Reads the resource id the view's current drawable was made from; used for rows that get
        // a fixed image instead of a Glide load.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns null when the tap started no activity; getNextStartedActivity also removes the
     * intent it returns, so a later click never sees an earlier tap's intent.
     */
    Intent click(View row, int id) {
        row.findViewById(id).performClick();
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void listsShowTheirItemsWithThumbnailsOrPlaceholders() {
        CircularsActivity circulars = launch(CircularsActivity.class);
        assertEquals("CIRCULARS", circulars.getSupportActionBar().getTitle());
        assertEquals(2, count(circulars)); // the class 6 circular is not shown
        assertEquals("Sports Day", text(row(circulars, 0), R.id.tvTitle));
        assertEquals("20/06/2024", text(row(circulars, 0), R.id.date_created));
        // A circular with an image loads that file from the server, while the PDF circular in the
        // next row loads the bundled PDF picture instead.
        assertEquals(files + "circular1.png", loaded(row(circulars, 0).findViewById(R.id.ivImage)));
        assertEquals("" + R.drawable.pdf_bg, loaded(row(circulars, 1).findViewById(R.id.ivImage)));

        HomeWorkTabsActivity homework = launch(HomeWorkTabsActivity.class);
        assertEquals(4, count(homework));
        assertEquals("Solve the fraction sums shown in the pictures.", text(row(homework, 0), R.id.tvSubjectname));
        assertEquals("17/06/2024", text(row(homework, 0), R.id.tvCircularDate));
        assertEquals(files + "homework1.png", loaded(row(homework, 0).findViewById(R.id.ivCircular)));
        assertEquals("" + R.drawable.pdf_bg, loaded(row(homework, 1).findViewById(R.id.ivCircular)));
        assertEquals(R.drawable.background, placeholder(row(homework, 2), R.id.ivCircular)); // video with no thumbnail
        assertEquals(R.drawable.url, placeholder(row(homework, 3), R.id.ivCircular));

        // The six content rows cover one case each: image, PDF, video with no thumbnail, watch
        // page, link and mp4 video.
        ElveTiaActivity content = launch(ElveTiaActivity.class);
        assertEquals(6, count(content));
        assertEquals("Fraction charts", text(row(content, 0), R.id.tvElveTiaTitle));
        assertEquals(files + "fractions1.png", loaded(row(content, 0).findViewById(R.id.ivElveTiaImage)));
        assertEquals("" + R.drawable.pdf_bg, loaded(row(content, 1).findViewById(R.id.ivElveTiaImage)));
        assertEquals(R.drawable.background, placeholder(row(content, 2), R.id.ivElveTiaImage));
        assertEquals(View.VISIBLE, row(content, 2).findViewById(R.id.ivPlayBtn).getVisibility());
        // The watch-page row shows its page inline in a WebView and hides its thumbnail, unlike
        // every other row.
        WebView page = row(content, 3).findViewById(R.id.wvVimeo);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("https://videos.example.org/watch/parts-of-a-flower", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, row(content, 3).findViewById(R.id.ivElveTiaImage).getVisibility());
        assertEquals(R.drawable.url, placeholder(row(content, 4), R.id.ivElveTiaImage));
        // The mp4 row hands Glide the video address itself as the thumbnail's model.
        assertEquals("https://videos.example.org/mp4/seed-germination.mp4", loaded(row(content, 5).findViewById(R.id.ivElveTiaImage)));
    }

    static void search(EditText field, String text) {
        // The text alone is set first and the keyboard's search action sent after it, as a user
        // pressing search would; the idle then lets the list update before it is read.
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /** Each row on screen: its title, whether its thumbnail or its inline page shows, and the
     * screen its play button opens. */
    List<String> shown(ElveTiaActivity screen) {
        // Each entry joins the title, the thumbnail's and the web view's visibility constants, and
        // the extra of whatever the play button started, so two row lists can be compared whole.
        // Rows whose play button starts nothing end with an empty field; clicking every row also
        // leaves no pending intent behind.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count(screen); i++) {
            View row = row(screen, i);
            Intent played = click(row, R.id.ivPlayBtn);
            rows.add(text(row, R.id.tvElveTiaTitle) + " " + row.findViewById(R.id.ivElveTiaImage).getVisibility()
                    + " " + row.findViewById(R.id.wvVimeo).getVisibility() + " " + (played == null ? "" : played.getStringExtra("video_id")));
        }
        return rows;
    }

    @Test
    public void filtersNarrowRestoreOnEmptyTextAndToastWhenNothingMatches() {
        CircularsActivity circulars = launch(CircularsActivity.class);
        EditText field = circulars.findViewById(R.id.etSearch);
        // The match ignores case: "HOLIDAY" finds the row titled "Holiday Notice".
        search(field, "HOLIDAY");
        assertEquals(1, count(circulars));
        assertEquals("Holiday Notice", text(row(circulars, 0), R.id.tvTitle));
        search(field, "20/06"); // the date matches too
        assertEquals("Sports Day", text(row(circulars, 0), R.id.tvTitle));
        // Searching with empty text restores the whole list instead of filtering for the empty
        // string.
        search(field, "");
        assertEquals(2, count(circulars));
        search(field, "exam");
        assertEquals(0, count(circulars));
        // An empty result is reported by a toast, with wording that differs per screen.
        assertEquals("No Circulars Found", ShadowToast.getTextOfLatestToast());

        HomeWorkTabsActivity homework = launch(HomeWorkTabsActivity.class);
        field = homework.findViewById(R.id.etSearch);
        search(field, "Science");
        assertEquals(2, count(homework));
        assertEquals("Fill in the worksheet on plants.", text(row(homework, 0), R.id.tvSubjectname));
        search(field, "");
        assertEquals(4, count(homework));
        search(field, "art");
        assertEquals(0, count(homework));
        assertEquals("No HomeWork for Selected Subject", ShadowToast.getTextOfLatestToast());

        ElveTiaActivity content = launch(ElveTiaActivity.class);
        EditText subject = content.findViewById(R.id.etSubject), chapter = content.findViewById(R.id.etChapter);
        // Taken before any filter, so each filtered list can be checked against a chosen subset of
        // it: rows 0, 1 and 4 are the Maths items, rows 2 and 3 the plants chapter.
        List<String> all = shown(content);
        search(subject, "Maths");
        assertEquals(Arrays.asList(all.get(0), all.get(1), all.get(4)), shown(content));
        // The chapter search replaces the subject result rather than narrowing it: the Maths
        // subject is still typed, yet the two plants rows show.
        search(chapter, "plants");
        assertEquals(Arrays.asList(all.get(2), all.get(3)), shown(content));
        search(chapter, "");
        assertEquals(all, shown(content)); // each row bound afresh, in order
        search(chapter, "plant"); // a chapter must match whole
        assertEquals(0, count(content));
        assertEquals("Data Not Available for Selected Chapter", ShadowToast.getTextOfLatestToast());
        // The toast names whichever field was just searched, here the subject, while the chapter
        // field still holds its non-matching text.
        search(subject, "history");
        assertEquals("Data Not Available for Selected Subject", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageItemsAskForStorageThenOpenTheGalleryWithTheirImages() {
        // All three screens are launched first and kept, so each one's shadow records its own
        // permission request.
        AppCompatActivity[] screens = {launch(CircularsActivity.class), launch(HomeWorkTabsActivity.class), launch(ElveTiaActivity.class)};
        int[] images = {R.id.ivImage, R.id.ivCircular, R.id.ivElveTiaImage};
        for (int i = 0; i < 3; i++) {
            // Before the storage permission is granted, tapping the first row's image starts the
            // system permission request instead of the gallery.
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", click(row(screens[i], 0), images[i]).getAction());
            assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, shadowOf(screens[i]).getLastRequestedPermission().requestedPermissions);
        }
        // Granted on the application, so the same taps on all three screens now open the gallery.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Per screen: the gallery's title, its caption, and the two image files it should load.
        String[][] expected = {{"CIRCULARS", "Sports Day", "circular1.png", "circular2.png"},
                {"HOMEWORK VIEW", "17/06/2024", "homework1.png", "homework2.png"},
                {"DIGITAL CONTENT", "Fraction charts", "fractions1.png", "fractions2.png"}};
        for (int i = 0; i < 3; i++) {
            Intent open = click(row(screens[i], 0), images[i]);
            assertEquals(ImageGalleryView.class.getName(), open.getComponent().getClassName());
            ImageGalleryView gallery = launch(ImageGalleryView.class, open);
            assertEquals(expected[i][0], gallery.getSupportActionBar().getTitle());
            assertEquals(expected[i][1], ((TextView) gallery.findViewById(R.id.tvCaption)).getText().toString());
            ViewGroup shown = gallery.findViewById(R.id.layGallery);
            // Three children, of which only the second and third are checked as the item's two
            // images.
            assertEquals(3, shown.getChildCount());
            assertEquals(files + expected[i][2], loaded(shown.getChildAt(1)));
            assertEquals(files + expected[i][3], loaded(shown.getChildAt(2)));
        }
    }

    /** Taps a PDF row, waits for its download and checks the viewer gets the file as a PDF. */
    void downloadsAndOpens(Activity screen, int image, String folder, String name) throws Exception {
        // Row 1 of both screens is the PDF item; the progress dialog is already showing when the
        // tap returns, before any download has finished.
        row(screen, 1).findViewById(image).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The download runs off the main thread, so the wait polls for the viewer's start for up
        // to 10 seconds.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The content address follows the cache path Pridevio/folder/name under the app's file
        // provider, so folder and name must match the files written below.
        assertEquals("content://com.pridevio.progress.GenericFileProvider/pridevio/" + folder + "/" + name, view.getData().toString());
        // Without the read grant the viewer the intent reaches could not open the provider's file.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        byte[] pdf = Files.readAllBytes(Paths.get("stubs/files", name));
        // The cached file and the bytes read back through the provider must both equal the
        // server's copy.
        assertArrayEquals(pdf, Files.readAllBytes(new File(app.getExternalCacheDir(), "Pridevio/" + folder + "/" + name).toPath()));
        assertArrayEquals(pdf, app.getContentResolver().openInputStream(view.getData()).readAllBytes());
    }

    /** Once downloaded, the PDF row shows its first page (300 by 200 points), drawn by the renderer. */
    static void showsThePage(Activity screen, int image) {
        // Read from a screen launched after the download, whose row binds the cached file's
        // rendered page instead of the PDF picture.
        Bitmap page = ((BitmapDrawable) ((ImageView) row(screen, 1).findViewById(image)).getDrawable()).getBitmap();
        assertEquals(300, page.getWidth());
        assertEquals(200, page.getHeight());
        assertEquals(Color.WHITE, page.getPixel(150, 100));
    }

    @Test
    public void pdfItemsDownloadIntoTheirCacheFolderAndOpenInAViewer() throws Exception {
        downloadsAndOpens(launch(HomeWorkTabsActivity.class), R.id.ivCircular, "HwRemarks", "worksheet.pdf");
        downloadsAndOpens(launch(ElveTiaActivity.class), R.id.ivElveTiaImage, "ElveTia", "chapter1.pdf");
        // Read after both downloads, so it is the toast from the last one.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("File Downloaded to "));
        // The screens are launched again so their rows find the files downloaded above in the
        // cache.
        showsThePage(launch(HomeWorkTabsActivity.class), R.id.ivCircular);
        showsThePage(launch(ElveTiaActivity.class), R.id.ivElveTiaImage);
        // Each pair is a file extension and the MIME type the viewer intent must carry for it.
        for (String[] archive : new String[][]{{"zip", "application/zip"}, {"rar", "application/vnd.rar"}}) {
            String name = "notes." + archive[0]; // a cached archive opens as an archive
            synchronized (server.state()) {
                // Row 1's file names are changed under the server's lock, so the next load lists
                // the archive in place of the PDF.
                server.state().getJSONArray("homework").getJSONObject(1).put("media", name);
                server.state().getJSONArray("digital_content").getJSONObject(1).put("file_name", name);
            }
            for (String folder : new String[]{"HwRemarks", "ElveTia"}) {
                // An empty file in each cache folder makes the item count as already downloaded,
                // so the tap opens it at once; createNewFile returns false if the file already
                // exists, which fails the assertion.
                assertTrue(new File(app.getExternalCacheDir(), "Pridevio/" + folder + "/" + name).createNewFile());
            }
            assertEquals(archive[1], click(row(launch(HomeWorkTabsActivity.class), 1), R.id.ivCircular).getType());
            assertEquals(archive[1], click(row(launch(ElveTiaActivity.class), 1), R.id.ivElveTiaImage).getType());
        }
    }

    @Test
    public void failedPdfDownloadsCloseTheirDialogAndSaySo() throws Exception {
        // Both screens load their lists before the server stops, so the rows exist and only the
        // downloads fail.
        Activity[] screens = {launch(HomeWorkTabsActivity.class), launch(ElveTiaActivity.class)};
        int[] images = {R.id.ivCircular, R.id.ivElveTiaImage};
        server.stop(); // the server no longer answers
        for (int i = 0; i < 2; i++) {
            // Toasts are cleared so the wait below stops on this download's toast and not on the
            // previous screen's.
            ShadowToast.reset();
            row(screens[i], 1).findViewById(images[i]).performClick();
            idleUntil(() -> ShadowToast.getLatestToast() != null);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Download Failed", ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Checks the started screen's class and one string extra.
     */
    static void assertOpens(Class<?> screen, String key, String value, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(key));
    }

    /**
     * Checks a view intent and its data address.
     */
    static void assertViews(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void videoAndLinkItemsOpenTheirPlayersOrAViewer() {
        // The circular's PDF row opens the file's address in a view intent directly, with no
        // download, unlike the homework and content PDF rows.
        assertViews(files + "holiday-notice.pdf", click(row(launch(CircularsActivity.class), 1), R.id.ivImage));

        HomeWorkTabsActivity homework = launch(HomeWorkTabsActivity.class);
        Intent video = click(row(homework, 2), R.id.ivCircular);
        assertOpens(Video_player.class, "code", "Wc7Xq2LpA9s", video);
        assertViews("https://www.example.org/stories/the-lost-kite", click(row(homework, 3), R.id.ivCircular));

        ElveTiaActivity content = launch(ElveTiaActivity.class);
        assertOpens(Video_player.class, "code", "Pl4nTs0Fd2x", click(row(content, 2), R.id.ivElveTiaImage));
        Intent page = click(row(content, 3), R.id.ivPlayBtn);
        assertOpens(VimeoVideoActivity.class, "video_id", "https://videos.example.org/watch/parts-of-a-flower", page);
        assertViews("https://www.example.org/maths/decimals-practice", click(row(content, 4), R.id.ivElveTiaImage));
        Intent mp4 = click(row(content, 5), R.id.ivElveTiaImage);
        assertOpens(Mp4VideoPlayer.class, "code", "https://videos.example.org/mp4/seed-germination.mp4", mp4);

        // Video_player turns the code extra into an embed address for its WebView; the page and
        // mp4 players load their address as given.
        assertEquals("https://www.youtube.com/embed/Wc7Xq2LpA9s", shadowOf(contentView(launch(Video_player.class, video), WebView.class)).getLastLoadedUrl());
        assertEquals("https://videos.example.org/watch/parts-of-a-flower", shadowOf(contentView(launch(VimeoVideoActivity.class, page), WebView.class)).getLastLoadedUrl());
        ShadowVideoView played = shadowOf(contentView(launch(Mp4VideoPlayer.class, mp4), VideoView.class));
        assertEquals("https://videos.example.org/mp4/seed-germination.mp4", played.getVideoURIString());
        // The mp4 player starts playback as soon as it is created.
        assertEquals(ShadowVideoView.START, played.getCurrentVideoState());
    }

    static <T extends View> T contentView(Activity screen, Class<T> type) {
        // The first child of the content frame, cast to the expected type, so a screen whose
        // layout root is another type fails with ClassCastException.
        return type.cast(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0));
    }

    @Test
    public void homeworkRemarksOpenInADialogAndTheCorrectedWorkOpens() {
        HomeWorkTabsActivity homework = launch(HomeWorkTabsActivity.class);
        // Only row 0 has corrected work, so rows 1 to 3 hide its link.
        for (int i = 1; i < 4; i++) {
            assertEquals(View.GONE, row(homework, i).findViewById(R.id.tvCorrectedHw).getVisibility());
        }
        assertEquals(View.GONE, row(homework, 1).findViewById(R.id.tvRemarks).getVisibility()); // remarks null
        assertEquals(View.GONE, row(homework, 2).findViewById(R.id.tvRemarks).getVisibility()); // remarks "null"
        // A tap on row 0's remarks opens an alert dialog with the teacher's text.
        row(homework, 0).findViewById(R.id.tvRemarks).performClick();
        AlertDialog remarks = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(remarks.isShowing());
        assertEquals("Teacher Remarks", shadowOf(remarks).getTitle().toString());
        assertEquals("Well done, check sum 4 again.", shadowOf(remarks).getMessage().toString());
        assertViews(files + "corrected-work.png", click(row(homework, 0), R.id.tvCorrectedHw));
    }
}
