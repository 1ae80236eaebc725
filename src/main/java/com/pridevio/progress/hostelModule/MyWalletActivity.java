/*
 * Reads the student and school ids from the first row of the local SchoolParent table, posts them
 * to the pocket-money endpoint, and fills a RecyclerView with one ledger entry per returned
 * transaction. onCreate sets up the action bar, opens the database file by its full path and reads
 * the row, then builds the request body and calls loadPocketMoney. The response listener parses
 * the JSON reply, appends entries to the shared list and only then attaches the layout manager and
 * adapter. The request is sent even when the database read fails, with the id fields left null.
 */
package com.pridevio.progress.hostelModule;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hostel.LedgerEntry;
import hostel.LedgerAdapter;

import network.ResponseListener;
import tasks.JsonPostTask2;

import com.pridevio.progress.BaseActivity;
import com.pridevio.progress.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletActivity extends BaseActivity {

    /**
     * Full file path, built in onCreate as dbPath followed by dbName.
     */
    String dbFullPath;
    SQLiteDatabase database;
    String dbName="SchoolParent";
    String dbPath;

    RecyclerView recyclerView;
    LedgerAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Filled by the response listener and handed to LedgerAdapter; nothing in this class clears
     * it, so each reply appends to it.
     */
    ArrayList<LedgerEntry> entries=new ArrayList<>();
    String studentId,schoolId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);

        ActionBar actionBar= getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(MyWalletActivity.this,R.color.ab_bg)));
        actionBar.setTitle("Pocket Money");
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSplitBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        actionBar.setDisplayUseLogoEnabled(true);

         recyclerView=findViewById(R.id.rvLedger);


        Cursor cursor = null;
        try {

            // From API 17 the data directory comes from ApplicationInfo, and older devices take
            // the parent of the files directory; both give "<dataDir>/databases/", so the file
            // opened is "<dataDir>/databases/SchoolParent".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                dbPath = this.getApplicationInfo().dataDir + "/databases/";
            }
            else {
                dbPath = this.getFilesDir().getParentFile().getPath() + "/databases/";
            }


            dbFullPath=dbPath+dbName;

            database = SQLiteDatabase.openOrCreateDatabase(dbFullPath, null);
            cursor = database.rawQuery("select uemail,student_name,class_id,school_id,student_id from SchoolParent", null);
            // Only the first row is read; on an empty table the getString calls throw, the catch
            // below runs and studentId and schoolId stay null.
            cursor.moveToFirst();
            String u_email = cursor.getString(cursor.getColumnIndex("uemail"));
             String s_name = cursor.getString(cursor.getColumnIndex("student_name"));
             String c_id = cursor.getString(cursor.getColumnIndex("class_id"));
             studentId=    cursor.getString(cursor.getColumnIndex("student_id"));
             schoolId=cursor.getString(cursor.getColumnIndex("school_id"));
            cursor.close();
            database.close();


        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null)
                cursor.close();
            if (database != null)
                database.close();
        }
        // The body is {"student_id": studentId, "school_id": schoolId}; a JSONException is only
        // logged, and then no request is sent.
        JSONObject postData = new JSONObject();
        try {
            postData.put("student_id", studentId);
            postData.put("school_id", schoolId);
             loadPocketMoney(postData);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Posts the body to the base URL plus the script name through JsonPostTask2; the listener gets
     * the raw reply string and builds the list from it.
     */
    private void loadPocketMoney(final JSONObject postData) {
        final String url = ServerConfig.getBaseUrl() + "hostelStudentPocketmoneyDetails.php";
        final  JsonPostTask2 service = new JsonPostTask2(this, postData, url, new ResponseListener() {
            @Override
            public void onResponse(String resultantJson) {

                Log.e("PaymentDetails", resultantJson);

                JSONObject parentObject;

                try{
                    parentObject = new JSONObject(resultantJson);
                    String status = parentObject.getString("status");

                    // Any status other than "success" leaves the screen empty with no message.
                    if(status.equals("success")) {

                        int noOfStudents = parentObject.getInt("count");

                        // count only chooses between the list and the "No data" toast; the loop
                        // runs over the length of the "student" array.
                        if (noOfStudents > 0) {

                            JSONArray studentArray = parentObject.getJSONArray("student");


                            for (int i = 0; i < studentArray.length(); i++) {


                                String payment_date = studentArray.getJSONObject(i).getString("transaction_date");


                                String payment_credit = studentArray.getJSONObject(i).getString("credit");
                                String payment_debit = studentArray.getJSONObject(i).getString("debit");

                                LedgerEntry entry = new LedgerEntry();
                                // The date goes through formatDate, while credit and debit are
                                // stored as the strings the server sent.
                                entry.setDate(formatDate(payment_date));
                                entry.setCredit(payment_credit);
                                entry.setDebit(payment_debit);
                                entries.add(entry);

                            }

                            // The layout manager and adapter are attached once, after the loop, so
                            // the adapter starts with every parsed entry.
                            layoutManager=new LinearLayoutManager(MyWalletActivity.this,LinearLayoutManager.VERTICAL,false);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setHasFixedSize(true);
                            adapter=new LedgerAdapter(MyWalletActivity.this,entries);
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

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // The up arrow acts as back navigation; the call still falls through to the superclass.
        if(item.getItemId()==android.R.id.home){
            onBackPressed();
        }


        return super.onOptionsItemSelected(item);
    }
}
