/*
 * Shows the student's hostel stay records and handles meal check-in by scanning a QR code.
 * onCreate reads the student and school ids from the first row of the local SchoolParent table,
 * requests the hostel details and lists them through CheckinAdapter, then wires the food button to
 * launch the ZXing scanner. The scan comes back through onActivityResult, which compares the
 * contents with the school id. On a match, postCheckin sends both ids to the check-in endpoint and
 * showCanteenPopup reports the server's outcome in a dialog. On a mismatch, an alert closes the
 * screen. The ids read in onCreate are shared by both requests.
 */
package com.pridevio.progress.hostelModule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import hostel.LedgerEntry;
import hostel.CheckinAdapter;

import network.ResponseListener;
import tasks.JsonPostTask2;
import api.ApiEndpoints;

import com.pridevio.progress.BaseActivity;
import com.pridevio.progress.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentCheckinActivity extends BaseActivity {

    /**
     * Full file path, built in onCreate as dbPath followed by dbName.
     */
    String dbFullPath;
    SQLiteDatabase database;
    String dbName="SchoolParent";
    String dbPath;

    RecyclerView recyclerView;
    CheckinAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Appended to by the hostel details listener and given to CheckinAdapter; each entry holds
     * joining date, leaving date and balance.
     */
    ArrayList<LedgerEntry> entries=new ArrayList<>();
    String studentId,schoolId;

    Button foodButton;

    /**
     * Holds the latest canteen popup so its close button can dismiss it; each showCanteenPopup
     * call replaces it.
     */
    private Dialog dialog=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_checkin);

        ActionBar actionBar= getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(StudentCheckinActivity.this,R.color.ab_bg)));
        actionBar.setTitle("My Hostel Status");
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSplitBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        actionBar.setDisplayUseLogoEnabled(true);


        recyclerView=findViewById(R.id.rvCheckins);
        foodButton=findViewById(R.id.btnfood);
        Cursor cursor = null;
        try {

            // From API 17 the directory comes from ApplicationInfo, and older devices use the
            // parent of the files directory; either way the file is
            // "<dataDir>/databases/SchoolParent".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                dbPath = this.getApplicationInfo().dataDir + "/databases/";
            }
            else {
                dbPath = this.getFilesDir().getParentFile().getPath() + "/databases/";
            }

            dbFullPath=dbPath+dbName;

            database = SQLiteDatabase.openOrCreateDatabase(dbFullPath, null);
            cursor = database.rawQuery("select uemail,student_name,class_id,school_id,student_id from SchoolParent", null);
            // Only the first row is read; an empty table makes getString throw, the catch runs,
            // and both ids stay null for the later requests and the QR comparison.
            cursor.moveToFirst();
            String u_email = cursor.getString(cursor.getColumnIndex("uemail"));
            String s_name = cursor.getString(cursor.getColumnIndex("student_name"));
            String c_id = cursor.getString(cursor.getColumnIndex("class_id"));
            studentId=    cursor.getString(cursor.getColumnIndex("student_id"));
            schoolId=cursor.getString(cursor.getColumnIndex("school_id"));
            cursor.close();
            database.close();

        } catch (Exception e) {
            // The close calls above are skipped when an exception occurs, so the catch closes
            // whatever was opened.
            e.printStackTrace();
            if (cursor != null)
                cursor.close();
            if (database != null)
                database.close();
        }
        // The body is {"student_id": studentId, "school_id": schoolId}; a JSONException skips
        // loadHostelDetails but the button is still wired.
        JSONObject postData = new JSONObject();
        try {
            postData.put("student_id", studentId);
            postData.put("school_id", schoolId);


            loadHostelDetails(postData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Starts a QR-only scan with the orientation unlocked, camera 0 and a beep on success;
        // after 20000 ms the scanner returns without contents, which onActivityResult reports as
        // timed out.
        foodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentIntegrator integrator = new IntentIntegrator(StudentCheckinActivity.this);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
                integrator.setPrompt("Scan QR CODE");
                integrator.setOrientationLocked(false);
                integrator.setCameraId(0);
                integrator.setBeepEnabled(true);
                integrator.setTimeout(20000L);
                integrator.initiateScan();

            }
        });

    }

    /**
     * Posts the body to the hostel details script and turns each object of the "students" array
     * into a LedgerEntry.
     */
    private void loadHostelDetails(final JSONObject postData) {
        final String url = ServerConfig.getBaseUrl() + "getSingleStudentHostelDetails.php";
        final  JsonPostTask2 service = new JsonPostTask2(this, postData, url, new ResponseListener() {
            @Override
            public void onResponse(String resultantJson) {

                Log.e("Status", resultantJson);

                JSONObject parentObject;

                try{
                    parentObject = new JSONObject(resultantJson);
                    String status = parentObject.getString("status");

                    // Any status other than "success" shows nothing; a missing key throws and is
                    // only logged.
                    if(status.equals("success")) {

                        int noOfStudents = parentObject.getInt("count");

                        if (noOfStudents > 0) {

                            JSONArray studentArray = parentObject.getJSONArray("students");


                            for (int i = 0; i < studentArray.length(); i++) {


                                String hostel_joining_date = studentArray.getJSONObject(i).getString("hostel_joining_date");

                                String hostel_leaving_date = studentArray.getJSONObject(i).getString("hostel_leaving_date");
                                String  balance=studentArray.getJSONObject(i).getString("balance");

                                LedgerEntry entry = new LedgerEntry();
                                entry.setJoiningDate(formatDate(hostel_joining_date));
                                // org.json's getString returns the text "null" for a JSON null, so
                                // an open stay shows an empty leaving date instead of passing
                                // "null" to formatDate, and a null balance shows as "0".
                                entry.setLeavingDate(hostel_leaving_date.equals("null")?"":formatDate(hostel_leaving_date));
                               if(balance.equals("null")){
                                   entry.setBalance("0");
                               }else {
                                   entry.setBalance(balance);
                               }
                                entries.add(entry);

                            }

                            // The adapter is attached once, after every entry has been parsed.
                            layoutManager=new LinearLayoutManager(StudentCheckinActivity.this,LinearLayoutManager.VERTICAL,false);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setHasFixedSize(true);
                            adapter=new CheckinAdapter(StudentCheckinActivity.this,entries);
                            recyclerView.setAdapter(adapter);

                        } else {
                            Toast.makeText(getApplicationContext(), "No data", Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }
        });
        service.execute();


    }

    /**
     * Only calls the superclass; nothing is reloaded when the screen is shown again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // The up arrow acts as back navigation; the call still falls through to the superclass.
        if(item.getItemId()==android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Receives the scanner's result; null contents means the scan was cancelled or timed out.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        Log.e("_Result_",result.toString());
        if(result.getContents()==null) {
            Toast.makeText(this, "Scanning Timed Out or Cancelled", Toast.LENGTH_SHORT).show();
        }
        else {


            // the scanned QR code must carry this student's school id
            if (schoolId != null && result.getContents().equals(schoolId.trim())) {


                // The raw contents are compared with the trimmed school id, so a stored id of "12
                // " matches a QR text of "12", but a QR text of "12 " does not.
                postCheckin(schoolId,studentId);


            } else {
                // The alert cannot be cancelled, so Ok is the only way out, and it finishes the
                // activity.
                AlertDialog.Builder builder=new AlertDialog.Builder(this);
                builder.setMessage("Qr Code Not Matching, Please Contact School Admin");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                builder.setCancelable(false);
                builder.show();

                }
        }

    }

    /**
     * Sends the school and student ids to the base URL plus ApiEndpoints.Checkin.url; the listener
     * maps the reply to a popup text and an image flag.
     */
    private void postCheckin(String school, String studentId) {
        final  String url= ServerConfig.getBaseUrl() + ApiEndpoints.Checkin.url;

        
        JSONObject postdata=new JSONObject();

        try {

            postdata.put("school_id",school);
            postdata.put("student_id",studentId);



            final JsonPostTask2 service = new JsonPostTask2(this, postdata, url, new ResponseListener() {
                @Override
                public void onResponse(String resultantJson) {

                    JSONObject parentObject;

                    String popupText;
                    try {
                        parentObject = new JSONObject(resultantJson);
                        String status = parentObject.getString("status");
                        // A reply without "message" throws here, and the catch only logs it, so no
                        // popup appears.
                        String message = parentObject.getString("message");

                        
                        // Only these exact status and message pairs open a popup, and any other
                        // pair is ignored; flag "1" is used only for a successful scan, which
                        // shows the food image, and every other case passes "2".
                        if (status.equals("success") && message.equals("Scanned successfully")) {
                            popupText="Have a nice Meal!";

                            showCanteenPopup(popupText,"1");


                        }else if (status.equals("success") && message.equals("already scanned")){
                            popupText="Already scanned for this Meal. Contact Canteen Manager";
                            showCanteenPopup(popupText,"2");
                        }
                        else if (status.equals("success") && message.equals("Out of time")){
                            popupText="Time-up .. Please contact Canteen Manager";
                            showCanteenPopup(popupText,"2");
                        }
                        else if (status.equals("failed") && message.equals("Error while scaning")){
                            popupText="There was an Error while Scanning";
                            showCanteenPopup(popupText,"2");
                        }else if (status.equals("failed") && message.equals("Activity Not Found")){
                            popupText="Activity Not Found";
                            showCanteenPopup(popupText,"2");
                        }
                        else if (status.equals("failed") && message.equals("student not assign for the hostel")){
                            popupText="You are Not Assigned to Hostel";
                            showCanteenPopup(popupText,"2");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

            service.execute();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds a titleless dialog with a transparent background that cannot be cancelled; imageShow
     * "1" loads the food drawable with Glide, and any other value leaves ivfood as the layout
     * defines it.
     */
    private void showCanteenPopup(String text,String imageShow) {
        dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // requestWindowFeature must run before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.activity_canteen_pop);

        ImageView ivImage = dialog.findViewById(R.id.ivfood);
        TextView desctv=dialog.findViewById(R.id.desctv);
        Button closefood = dialog.findViewById(R.id.btnthanks);
        if(imageShow.equals("1")){
            Glide.with(StudentCheckinActivity.this).asDrawable().load(R.drawable.food).into(ivImage);
        }

        desctv.setText(text);

        closefood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button is the only way to dismiss the popup, because back-press
                // cancelling is turned off above.
                dialog.dismiss();

            }
        });


        dialog.show();



    }

}
