/*
 * Shows one support ticket to the signed-in user and lets them comment on it or close it. onCreate
 * reads the school and user ids from a local SQLite table and takes the ticket id and view type
 * from the starting intent. It then posts them to the ticket-details endpoint, and
 * loadTicketDetails fills the header, status badge, attachment button and two lists from the JSON
 * reply. Both dialogs call sendComment, which on success replaces this screen with a fresh copy or
 * with the closed-ticket list. The fields schoolId, userId, ticketId and viewType are set in
 * onCreate and read later by the click handlers, sendComment and onBackPressed.
 */
package com.pridevio.progress.SupportModule;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pridevio.progress.BaseActivity;
import com.pridevio.progress.ImageGalleryView;
import com.pridevio.progress.R;
import com.pridevio.progress.views.CircularImageView;

import androidx.core.content.ContextCompat;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import network.NetworkChecker;
import network.ResponseListener;
import tasks.JsonPostTask2;
import supportticket.AssignedEmployeesAdapter;
import supportticket.CommentsAdapter;
import supportticket.TicketComment;
import api.ApiEndpoints;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewPSupport_Ticket extends BaseActivity
{
    /**
     * schoolId and userId come from the local database and stay null if it cannot be read.
     * ticketId and viewType come from the intent extras "id" and "view". dbPath is the full path
     * of the database file opened in onCreate.
     */
    String schoolId, userId, ticketId, viewType, dbPath;
    CircularImageView studentImage;
    TextView studentName, date, issueText, descriptionText, statusText, className;
    /**
     * Holds the parsed comments for the current response. It is cleared at the start of each
     * details response and passed to CommentsAdapter.
     */
    ArrayList<TicketComment> commentList = new ArrayList<>();
    /**
     * Lines of the form name, two spaces, role in parentheses, built from assigned_employees and
     * passed to AssignedEmployeesAdapter.
     */
    List<String> assignedNames = new ArrayList<>();
    Button closeButton, addButton;
    List<String> spinnerItems = new ArrayList<>();
    ArrayAdapter<String> spinnerAdapter;
    Spinner reassignSpinner;
    RecyclerView commentsRecycler, assignRecycler;
    LinearLayoutManager assignLayoutManager, commentsLayoutManager;
    AssignedEmployeesAdapter assignAdapter;
    CommentsAdapter commentsAdapter;
    FloatingActionButton attachmentButton;

    /**
     * databasesDir is static and recomputed on every onCreate. databaseName names both the
     * database file and the table queried in it.
     */
    private static String databasesDir = "";
    private static String databaseName = "SchoolParent";
    /**
     * Opened in onCreate and closed there on both the success and failure paths, so it is not open
     * once onCreate returns.
     */
    private SQLiteDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_p_support__ticket_new);

        //S: set action bar to the ticket
        ActionBar supportActionBar = getSupportActionBar();
        // getSupportActionBar is used without a null check, so the activity theme must supply an
        // action bar or onCreate throws here.
        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg));
        supportActionBar.setBackgroundDrawable(colorDrawable);
        supportActionBar.setTitle("VIEW TICKET");
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        supportActionBar.setDisplayUseLogoEnabled(true);
        supportActionBar.setDisplayShowHomeEnabled(true);

        studentImage = findViewById(R.id.cirImageView);
        studentName = findViewById(R.id.tv_studentName);
        date = findViewById(R.id.tv_date);
        className = findViewById(R.id.tv_classname);
        statusText = findViewById(R.id.t_status);
        issueText = findViewById(R.id.tv_issue);
        descriptionText = findViewById(R.id.tv_desc);
        LinearLayout imagesLayout = findViewById(R.id.attachment);
        RecyclerView imagesRecycler = findViewById(R.id.rv_images);
        commentsRecycler = findViewById(R.id.rv_comments);
        assignRecycler = findViewById(R.id.assignDetails);
        attachmentButton = findViewById(R.id.fab);
        closeButton = findViewById(R.id.btn_close);
        addButton = findViewById(R.id.btn_add);
        reassignSpinner = findViewById(R.id.btn_reassign);

        spinnerAdapter = new ArrayAdapter<>(ViewPSupport_Ticket.this,
           android.R.layout.simple_spinner_item, spinnerItems);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Cursor cur = null;
        try {
            // On API 17 and above the database folder comes from the app's data directory. Below
            // that it comes from the parent of the files directory. Either way "/databases/" is
            // appended.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                databasesDir = getApplicationInfo().dataDir + "/databases/";
            else
                databasesDir = getFilesDir().getParentFile().getPath() + "/databases/";

            dbPath = databasesDir + databaseName;
            // openOrCreateDatabase creates an empty file if none exists at dbPath. The query below
            // then fails because the table is missing, and the catch block runs.
            database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            // Only the first row of the result is read, so any further rows are ignored.
            String query = "select school_id,utype,student_id from " + databaseName;
            cur = database.rawQuery(query, null);
            // If the table is empty, the reads below throw and are caught, where the cursor and
            // the database are closed. schoolId and userId then stay null and are sent as such in
            // later requests.
            cur.moveToFirst();
            schoolId = cur.getString(cur.getColumnIndex("school_id"));
            cur.getString(cur.getColumnIndex("utype"));
            // userId is taken from the student_id column, not from utype.
            userId = cur.getString(cur.getColumnIndex("student_id"));
            cur.close();
            database.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (cur != null)
                cur.close();
            if (database != null)
                database.close();
        }

        //S: get id from previous activity
        Intent intent = getIntent();
        // Without an id extra none of the setup below runs: no request is made and the add and
        // close buttons get no listeners.
        if (intent.hasExtra("id"))
        {
            ticketId = intent.getStringExtra("id");
            viewType = intent.getStringExtra("view");

            //S: hide close & reassign button based on view type
            if (viewType.equals("OPENED"))
            {
                addButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
            }
            else
            {
                closeButton.setVisibility(View.INVISIBLE);
            }
            // The reassign spinner is hidden for every view type.
            reassignSpinner.setVisibility(View.GONE);

            NetworkChecker networkChecker = new NetworkChecker(this);
            // Details are requested only when a connection is reported. Otherwise a toast is shown
            // and the views stay empty, though the button listeners below are still set.
            if (networkChecker.isConnected())
            {
                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("school_id", schoolId);
                    jsonObj.put("parent_support_query_id", ticketId);
                    jsonObj.put("user_id", userId);
                    // The same type value "2" is also sent with comment requests in sendComment.
                    jsonObj.put("type", "2");
                    Log.e("ticketJSON", jsonObj.toString());

                    String url = ServerConfig.getBaseUrl() + ApiEndpoints.TICKET_DETAILS;
                    // loadTicketDetails only starts the request; the views are filled later in its
                    // response listener.
                    loadTicketDetails(jsonObj, url);
                } catch (Exception e) {
                    Log.e("Exception", e.toString());
                }
            }

            else
            {
                Toast.makeText(this, "Your not connected to internet", Toast.LENGTH_SHORT).show();
            }

            addButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Each tap builds a new dialog from custom_popup_addcomments. button1 is
                    // hidden, so only the OK button submits.
                    final Dialog dialog = new Dialog(ViewPSupport_Ticket.this);
                    dialog.setContentView(R.layout.custom_popup_addcomments);
                    dialog.setCancelable(true);
                    TextView header = dialog.findViewById(R.id.text);
                    Button okButton = dialog.findViewById(R.id.button);
                    Button btn_close = dialog.findViewById(R.id.button1);
                    btn_close.setVisibility(View.GONE);
                    final EditText commentField = dialog.findViewById(R.id.et_comments);
                    header.setText("ADD COMMENTS");
                    okButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            String comments = commentField.getText().toString();

                            // An empty field gets an error and the dialog stays open. Any other
                            // text, even only spaces, is sent with status "2" and visibility "1".
                            if (comments.equals(""))
                            {
                                commentField.setError("Please add Comments");
                            }
                            else
                            {
                                // The dialog is passed along so sendComment can dismiss it only
                                // after a successful reply.
                                sendComment(schoolId, ticketId, comments, userId, "2", "1", dialog);
                            }
                        }
                    });
                    dialog.show();
                }
            });


            //S: onClick on close button
            closeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The close dialog reuses the same layout with the buttons swapped: OK is
                    // hidden and button1 submits the text as a closing comment.
                    final Dialog dialog = new Dialog(ViewPSupport_Ticket.this);
                    dialog.setContentView(R.layout.custom_popup_addcomments);
                    dialog.setCancelable(true);
                    TextView header = dialog.findViewById(R.id.text);
                    Button okButton = dialog.findViewById(R.id.button);
                    Button btn_close = dialog.findViewById(R.id.button1);
                    okButton.setVisibility(View.GONE);
                    final EditText commentField = dialog.findViewById(R.id.et_comments);
                    header.setText("CLOSING COMMENTS");
                    btn_close.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            String comments = commentField.getText().toString();

                            if (comments.equals(""))
                            {
                                commentField.setError("Please add Comments");
                            }
                            else
                            {
                                // Status "3" sends sendComment down its closed-ticket branch,
                                // after the same empty-text check as above.
                                sendComment(schoolId, ticketId, comments, userId, "3", "1", dialog);
                            }
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    //S: method to load all details
    private void loadTicketDetails(JSONObject jsonObject, String url)
    {
        // The listener turns each reply into one of four outcomes. A null or empty reply gives
        // "Please try again". A status other than success gives the generic error toast. A missing
        // key or wrong type throws inside the try and ends in that same toast, possibly after some
        // views were already filled.
        new JsonPostTask2(ViewPSupport_Ticket.this, jsonObject, url, new ResponseListener() {
            @Override
            public void onResponse(String response)
            {
                Log.e("PSTicketDetails", response);
                if (response != null && !response.equals(""))
                {
                    String status;

                    try {
                        // Emptying commentList first keeps a repeated response from appending the
                        // same comments twice.
                        commentList.clear();
                        JSONObject result = new JSONObject(response);
                        status = result.getString("status");

                        if (status.equals("success")) {
                            JSONObject ticketDetails = result.getJSONObject("ticket_details");
                            // images_path is a prefix joined directly to file names, both for the
                            // student picture and in the extras given to ImageGalleryView.
                            final String imagePath = result.getString("images_path");
                            final JSONArray assignedEmp = result.getJSONArray("assigned_employees");
                            JSONArray comments = result.getJSONArray("comments");
                            final String description = ticketDetails.getString("description");

                            studentName.setText(ticketDetails.getString("student_name"));
                            className.setText(ticketDetails.getString("class_name"));
                            date.setText(ticketDetails.getString("custom_date"));
                            issueText.setText(ticketDetails.getString("category_name"));
                            descriptionText.setText(ticketDetails.getString("description"));

                            //S: status update with color
                            String queryStatus = ticketDetails.getString("status");
                            // Only status "3" shows CLOSED on blue. Every other value shows
                            // ASSIGNED on green, so for example "1" gives ASSIGNED.
                            if (queryStatus.equals("3"))
                            {
                                statusText.setText("CLOSED");
                                statusText.setBackgroundColor(getResources().getColor(R.color.blue));
                            }
                            else
                            {
                                statusText.setText("ASSIGNED");
                                statusText.setBackgroundColor(getResources().getColor(R.color.green));
                            }

                            //S: set student image
                            String imageUrl = imagePath + ticketDetails.get("student_pic");
                            // The picture URL is images_path followed directly by student_pic, so
                            // "pics/" and "s1.jpg" give "pics/s1.jpg". The duser drawable shows
                            // while loading. Loading uses the application context, so the request
                            // is not tied to this activity's lifecycle.
                            Glide.with(getApplicationContext())
                                    .asBitmap()
                                    .load(imageUrl)
                                    .placeholder(R.drawable.duser)
                                    .into(new BitmapImageViewTarget(studentImage) {
                                        @Override
                                        protected void setResource(Bitmap resource) {
                                            // The override only calls through to the default, so
                                            // the bitmap is set unchanged.
                                            super.setResource(resource);
                                        }
                                    });


                            //S: attachment process
                            final String uploadFile = ticketDetails.getString("upload_file");
                            // The button is visible only when upload_file is non-empty. The
                            // else-if condition is always true when reached, so it acts as a plain
                            // else.
                            if (uploadFile.equals("") || uploadFile.isEmpty())
                            {
                                attachmentButton.setVisibility(View.GONE);
                            }
                            else if (!uploadFile.equals("") || !uploadFile.isEmpty())
                            {
                                attachmentButton.setVisibility(View.VISIBLE);
                            }
                            //S: open the attachment in the image gallery
                            attachmentButton.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // The listener captures the final locals of this response. The
                                    // raw upload_file string and images_path go to the gallery,
                                    // and the ticket description becomes its title.
                                    startActivity(new Intent(getApplicationContext(),ImageGalleryView.class)
                                            .putExtra("images",uploadFile)
                                            .putExtra("Image_url",imagePath)
                                            .putExtra("title_head","TICKET IMAGE")
                                            .putExtra("title",description));
                                }
                            });

                            //s: assign employees
                            String name, role;
                            // The adapter is created only when the array has at least one
                            // employee. With an empty array the recycler keeps whatever adapter it
                            // had, which is none on a first load.
                            if (assignedEmp.length() > 0)
                            {
                                JSONObject assignedEmpObject;
                                for (int j = 0; j < assignedEmp.length(); j++) {
                                    assignedEmpObject = assignedEmp.getJSONObject(j);
                                    name = assignedEmpObject.getString("first_name");
                                    role = assignedEmpObject.getString("role_name");
                                    // For example, first_name "Sam" and role_name "Teacher" give
                                    // "Sam  (Teacher)".
                                    assignedNames.add(name + "  " + "(" + role + ")");
                                }

                                assignLayoutManager = new LinearLayoutManager(ViewPSupport_Ticket.this, LinearLayoutManager.VERTICAL, false);
                                assignRecycler.setLayoutManager(assignLayoutManager);
                                assignRecycler.setHasFixedSize(true);
                                assignAdapter = new AssignedEmployeesAdapter(ViewPSupport_Ticket.this, assignedNames);
                                assignRecycler.setAdapter(assignAdapter);
                            }

                            //s: comments
                            if (comments.length() > 0)
                            {
                                JSONObject commentsObject;
                                TicketComment ticketComment;
                                String firstName;
                                // Each comment object must have first_name, comments and
                                // custom_date. One missing key aborts the whole parse into the
                                // error toast, after the views above were already set.
                                for (int k = 0; k < comments.length(); k++)
                                {
                                    ticketComment = new TicketComment();
                                    commentsObject = comments.getJSONObject(k);
                                    firstName = commentsObject.getString("first_name");
                                    ticketComment.setFirstName(firstName);
                                    ticketComment.setComments(commentsObject.getString("comments"));
                                    ticketComment.setCustomDate(commentsObject.getString("custom_date"));
                                    commentList.add(ticketComment);
                                }

                                commentsLayoutManager = new LinearLayoutManager(ViewPSupport_Ticket.this, LinearLayoutManager.VERTICAL, false);
                                commentsRecycler.setLayoutManager(commentsLayoutManager);
                                commentsRecycler.setHasFixedSize(true);
                                // A new adapter and layout manager are made per response, over the
                                // same commentList instance.
                                commentsAdapter = new CommentsAdapter(ViewPSupport_Ticket.this, commentList);
                                commentsRecycler.setAdapter(commentsAdapter);
                            }
                        }
                        else
                        {
                            // The reply parsed but its status was not "success", so nothing below
                            // the header is updated.
                            Toast.makeText(getApplicationContext(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    // A null or empty reply leaves every view as it was.
                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    //S: method to send comments
    private void sendComment(String schoolId, String parentSupportQueryId, String comments, String userId, final String status, String visibility, final Dialog dialog)
    {
        // The request is built from the arguments, not the fields, so the values given by the
        // calling dialog are sent. Status "2" or "3" depends on which dialog called it.
        JSONObject jsonObj = new JSONObject();
        String url = ServerConfig.getBaseUrl() + ApiEndpoints.TICKET_COMMENT;

        try
        {
            jsonObj.put("school_id", schoolId);
            jsonObj.put("parent_support_query_id", parentSupportQueryId);
            jsonObj.put("comments", comments);
            jsonObj.put("user_id", userId);
            jsonObj.put("status", status);
            jsonObj.put("type", "2");
            jsonObj.put("visibility", visibility);
            Log.e("sentCommentsJson", jsonObj.toString());
        }
        catch (JSONException e)
        {
            // A JSONException here only stops the remaining puts. The request below is still sent
            // with whatever keys were added.
            e.printStackTrace();
        }

        // On any failure (empty reply, bad JSON or a status other than success) only a toast is
        // shown. The dialog stays open with its text, so the user can submit again.
        new JsonPostTask2(ViewPSupport_Ticket.this, jsonObj, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null && !response.equals(""))
                {
                    JSONObject jsonObject;
                    String responseStatus;
                    try {
                        jsonObject = new JSONObject(response);
                        responseStatus = jsonObject.getString("status");
                        if (responseStatus.equals("success"))
                        {
                            // Status "2" marks a plain comment, so the screen reopens itself with
                            // the same ticket id and view type, and the new comment is shown by a
                            // fresh load. Any other status, here only "3" from the close dialog,
                            // goes to the closed tickets list. Either way the dialog and this
                            // screen are closed.
                            if (status.equals("2"))
                            {
                                startActivity(new Intent(getApplicationContext(), ViewPSupport_Ticket.class).
                                        putExtra("id", ticketId).
                                        putExtra("view", viewType));
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(), "Ticket Closed Successfully!", Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(ViewPSupport_Ticket.this, PSupport_ViewClosedTickets.class));
                            }
                            // The dialog is dismissed before finish so it does not outlive this
                            // activity's window.
                            dialog.dismiss();
                            finish();
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed finishes this screen first. Then a ticket list matching viewType is
        // started: "OPENED" opens the open-ticket list and any other value the closed one.
        // viewType must be set, or the equals call throws.
        super.onBackPressed();
        Intent intent = viewType.equals("OPENED") ? new Intent(ViewPSupport_Ticket.this, PSupport_ViewOpenTickets.class) : new Intent(ViewPSupport_Ticket.this, PSupport_ViewClosedTickets.class);
        // setFlags replaces any earlier flags with CLEAR_TASK, and CLEAR_TOP is then added on top.
        startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The up arrow is handled as a back press. The call still falls through to super, whose
        // result is returned for every item.
        if (id == android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
