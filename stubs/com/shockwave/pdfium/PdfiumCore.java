/*
 * Stand-in for the pdfium renderer (pdfium-android's PdfiumCore), whose native library does not
 * exist for this host's JVM. It reads the document for real: a file that is not a PDF is refused
 * with an IOException, and a page's size in points comes from the document's /MediaBox. It does
 * not draw the page: renderPageBitmap fills the given area with one solid colour (white paper).
 * Only the members the app's adapters call are here.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfiumCore {
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");

    public PdfiumCore(Context context) {
    }

    /** Reads the document; the descriptor stays open until closeDocument. */
    public PdfDocument newDocument(ParcelFileDescriptor file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(file.getFileDescriptor());
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        String text = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        Matcher box = MEDIA_BOX.matcher(text);
        if (!text.startsWith("%PDF-") || !box.find()) {
            throw new IOException("file not in PDF format or corrupted");
        }
        int width = Math.round(Math.abs(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))));
        int height = Math.round(Math.abs(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2))));
        return new PdfDocument(file, width, height);
    }

    /** Every page has the document's /MediaBox; the returned value is the page's index. */
    public long openPage(PdfDocument document, int pageIndex) {
        return pageIndex;
    }

    public int getPageWidthPoint(PdfDocument document, int pageIndex) {
        return document.width;
    }

    public int getPageHeightPoint(PdfDocument document, int pageIndex) {
        return document.height;
    }

    /** Fills the part of the bitmap at (startX, startY) of the given size with white. */
    public void renderPageBitmap(PdfDocument document, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY) {
        int left = Math.max(0, startX), top = Math.max(0, startY);
        int width = Math.min(bitmap.getWidth(), startX + drawSizeX) - left;
        int height = Math.min(bitmap.getHeight(), startY + drawSizeY) - top;
        if (width <= 0 || height <= 0) return;
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, Color.WHITE);
        bitmap.setPixels(pixels, 0, width, left, top, width, height);
    }

    public void closeDocument(PdfDocument document) {
        try {
            document.file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
