package com.pridevio.progress.NewAssignments;

import com.pridevio.progress.BaseActivity;

/**
 * Skeleton, to be written.
 */
public class New_AssignmentsActivity extends BaseActivity {
}
