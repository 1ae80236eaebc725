/*
 * Stand-in for pdfium-android's PdfDocument (see PdfiumCore): an opened document, its descriptor
 * and its page size in points.
 */
package com.shockwave.pdfium;

import android.os.ParcelFileDescriptor;

public class PdfDocument {
    final ParcelFileDescriptor file;
    final int width;
    final int height;

    PdfDocument(ParcelFileDescriptor file, int width, int height) {
        this.file = file;
        this.width = width;
        this.height = height;
    }
}
