package com.pridevio.progress;

/**
 * Skeleton, to be written.
 */
public class Notification_popup extends BaseActivity {
}
