package com.pridevio.progress.SupportModule;

import com.pridevio.progress.BaseActivity;

/**
 * Skeleton, to be written.
 */
public class PSupport_ViewClosedTickets extends BaseActivity {
}
