/*
 * Home screen showing a grid of plain text entries, where a tap starts the screen at the same
 * index as the entry. The labels and the screen classes are kept in two parallel arrays.
 */
package com.pridevio.progress;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.pridevio.progress.CircularsModule.CircularsActivity;
import com.pridevio.progress.ElveTia.ElveTiaActivity;
import com.pridevio.progress.NewAssignments.New_AssignmentsActivity;
import com.pridevio.progress.OnlineExams.OnlineExamsActivity;
import com.pridevio.progress.Products.CategoriesPage;
import com.pridevio.progress.SupportModule.PSupport_ViewOpenTickets;
import com.pridevio.progress.activities.HomeWorkTabsActivity;
import com.pridevio.progress.hostelModule.MyWalletActivity;
import com.pridevio.progress.hostelModule.StudentCheckinActivity;

/**
 * The home screen: one entry per screen the app offers.
 */
public class GridActivity extends BaseActivity {

    /**
     * Must stay the same length and order as SCREENS; a label added or moved here needs its class
     * in the same slot there.
     */
    static final String[] ENTRIES = {"Fees", "Store", "Pocket money", "Hostel", "Support tickets",
            "Circulars", "Homework", "Digital content", "Online exams", "Assignments"};
    /**
     * Ten classes matching the ten labels, index for index.
     */
    static final Class<?>[] SCREENS = {Fees_Act.class, CategoriesPage.class, MyWalletActivity.class,
            StudentCheckinActivity.class, PSupport_ViewOpenTickets.class, CircularsActivity.class,
            HomeWorkTabsActivity.class, ElveTiaActivity.class, OnlineExamsActivity.class,
            New_AssignmentsActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        GridView grid = findViewById(R.id.grid);
        grid.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ENTRIES));
        // The grid position equals the label's index, so tapping "Circulars" at position 5 starts
        // SCREENS[5], CircularsActivity.
        grid.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(this, SCREENS[position])));
    }
}
