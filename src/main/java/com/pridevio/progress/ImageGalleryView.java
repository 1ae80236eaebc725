package com.pridevio.progress;

/**
 * Skeleton, to be written.
 */
public class ImageGalleryView extends BaseActivity {
}
