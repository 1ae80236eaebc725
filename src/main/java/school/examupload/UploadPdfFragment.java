/*
 * Lets a student choose one PDF for an online exam and post it, Base64-encoded, together with
 * their ids. onCreateView reads the class, student and school ids from the local SchoolParent
 * database and the exam and subject ids from the host activity's intent, then wires the buttons.
 * The pick button opens the document picker, and onActivityResult stores the chosen Uri in pdfUri
 * and shows its name in pdfNameView. The upload button checks that name before encoding the file
 * and calling submitExam, whose success reply clears the "ol_exam" preferences and finishes the
 * activity. The two scanner buttons open an outside app or its store page and record that in
 * SessionPrefs.
 */
package school.examupload;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import network.NetworkChecker;
import network.ResponseListener;
import com.pridevio.progress.R;
import tasks.JsonPostTask2;
import prefs.SessionPrefs;
import helpers.FileNameResolver;
import androidx.core.content.ContextCompat;
import api.ApiEndpoints;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPdfFragment extends Fragment{

    Button choosePdfButton;
    Button uploadButton;
    /**
     * Ids are filled in onCreateView and stay null when the database read or the intent extras
     * fail; pdfUriString is rewritten by both onActivityResult and encodePdfToBase64.
     */
    String classId,studentId,schoolId,subjectId,examId,subjectName,databasePath,pdfUriString;
    TextView pdfNameView,subjectNameView;
    File pdfFile;
    /**
     * Used as the database file name appended to dbDirectory; the query names the table with its
     * own literal.
     */
    private static String parentTableName="SchoolParent";
    /**
     * Static, so it is shared by every instance and rewritten on each onCreateView.
     */
    private static String dbDirectory="";
    /**
     * Set from the picked document in onActivityResult, but the name shown on screen comes from
     * FileNameResolver instead.
     */
    String pdfName=null;
    SQLiteDatabase database;
    SharedPreferences examPrefs;
    SessionPrefs sessionStore;
    ProgressDialog progressDialog;
    /**
     * Null until a pick returns RESULT_OK; the upload button reads the file from here.
     */
    private Uri pdfUri;
    Button camScanButton,adobeScanButton;
    View rootView;
    NetworkChecker connectionChecker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView= inflater.inflate(R.layout.upload_online_exampdf, container, false);

        choosePdfButton=rootView.findViewById(R.id.choosePdf);
        uploadButton=rootView.findViewById(R.id.btnupPdf);
        pdfNameView=rootView.findViewById(R.id.pdf_name);
        subjectNameView=rootView.findViewById(R.id.tv_subname);
        camScanButton=rootView.findViewById(R.id.btnCamSan);
        adobeScanButton=rootView.findViewById(R.id.btnAdobeScan);

        examPrefs = getActivity().getSharedPreferences("ol_exam",Context.MODE_PRIVATE);
        sessionStore = new SessionPrefs(getActivity());
        connectionChecker = new NetworkChecker(getActivity());
        connectionChecker.isConnected();   // to check internet connectivity

        Cursor c = null;
        try {

           // Both branches give "<app data dir>/databases/", where the database file is expected
           // to be.
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                dbDirectory = getActivity().getApplicationInfo().dataDir + "/databases/";
            else
                dbDirectory = getActivity().getFilesDir().getParentFile().getPath()
                        + "/databases/";
            databasePath = dbDirectory + parentTableName;
            // Opens the file directly by path rather than through a helper, so the table must
            // already have been written at login. If the SchoolParent table is missing, rawQuery
            // throws, the catch below logs it and closes what was opened, and the ids stay null.
            database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);

            String query = "select uemail,student_name,mute,ulogin,class_id,student_id,school_id from SchoolParent";
            c = database.rawQuery(query, null);
            // Only the first row is read; with no rows, getString throws and the catch leaves the
            // ids null.
            c.moveToFirst();

            String email = c.getString(c.getColumnIndex("uemail"));
            String studentName = c.getString(c.getColumnIndex("student_name"));

            String password = c.getString(c.getColumnIndex("mute"));
            String user_id = c.getString(c.getColumnIndex("ulogin"));
            classId = c.getString(c.getColumnIndex("class_id"));
            studentId = c.getString(c.getColumnIndex("student_id"));
            schoolId = c.getString(c.getColumnIndex("school_id"));

            c.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (c != null)
                c.close();
            if (database != null)
                database.close();
        }

        // Missing extras give null, so the label reads "Subject Name : null".
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            examId = intent.getStringExtra("exam_id");
            subjectId = intent.getStringExtra("sub_id");
            subjectName = intent.getStringExtra("sub_name");
        }

        // One dialog is reused by every upload and is dismissed in submitExam's response handler
        // or on an early return.
        progressDialog=new ProgressDialog(getActivity());

        subjectNameView.setText("Subject Name : "+ subjectName);

        /*pdf choose button's listener*/
        choosePdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkChecker checker=new NetworkChecker(getActivity());
                if(checker.isConnected())
                {
                    // The request does not wait for an answer; the picker below is started
                    // straight after it, whatever the user decides.
                    requestStoragePermission();

                    // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE returns a Uri that can be opened
                    // as a stream; request code 1 is the one onActivityResult checks.
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("application/pdf");
                    startActivityForResult(Intent.createChooser(intent, "Select PDF"), 1);
                }
                else
                {
                    Toast.makeText(getActivity(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        /* Adobe scan button's listener*/
        adobeScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String appName = "com.adobe.scan.android";
                openAppOrStore(appName);
            }
        });

        /* cam scanner button's listener*/
        camScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String appName = "com.cam.scanner.camscanner.documentscanner";
                openAppOrStore(appName);
            }
        });


        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkChecker checker=new NetworkChecker(getActivity());
                if(checker.isConnected())
                {
                    // The name must end in ".pdf" exactly, so "answers.pdf" passes while
                    // "answers.PDF" shows the toast.
                    if(pdfNameView.getText().toString().trim().equals(" ") || !pdfNameView.getText().toString().endsWith(".pdf"))
                    {
                        Toast.makeText(getActivity(), "Please Select .pdf file", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        progressDialog.setMessage("Uploading..");
                        progressDialog.show();

                        // Connectivity is checked a second time after the progress dialog is
                        // shown. If this check fails, the dialog is dismissed again before the
                        // message.
                        checker=new NetworkChecker(getActivity());
                        if(checker.isConnected())
                        {
                            try {
                                // Field names here are what the upload endpoint receives; all ids
                                // go in as strings, or as absent keys when null, because
                                // JSONObject.put with null removes the key.
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("school_id", schoolId);
                                jsonObject.put("class_id", classId);
                                jsonObject.put("subject_id", subjectId);
                                jsonObject.put("student_id", studentId);
                                jsonObject.put("online_exam_id", examId);
                                // The whole file is read into memory and Base64-encoded on the UI
                                // thread. If reading fails or the file is empty, nothing is sent.
                                String files = encodePdfToBase64(pdfUri);
                                if (files.isEmpty()) {
                                    progressDialog.dismiss();
                                    Toast.makeText(getActivity(), "Could not read the selected file", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                jsonObject.put("files",files);
                                Log.e("JsonObj", jsonObject.toString());
                                // The full URL is the base URL stored in SessionPrefs plus the
                                // endpoint path.
                                submitExam(jsonObject,sessionStore.getBaseUrl() + ApiEndpoints.uploadExamPdf);


                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        else
                            {
                                progressDialog.dismiss();
                                Toast.makeText(getActivity(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                            }
                    }
                }
                else
                    {
                        Toast.makeText(getActivity(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                    }
            }
        });

        return rootView;

    }

    /**
     * Marks the scanner as opened and stores today's date as day/month/four-digit year, then
     * launches the package or, if it has no launch intent, its store page.
     */
    private void openAppOrStore(String appName) {
        sessionStore.setScannerOpened("yes");

        Date currentDate = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDate = dateFormat.format(currentDate);
        sessionStore.setScannerOpenedDate(formattedDate);

        PackageManager packageManager = requireActivity().getPackageManager();
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launchable activity.
        Intent intent = packageManager.getLaunchIntentForPackage(appName);

        if (intent != null) {
            // App is installed, open it
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // App is not installed, navigate to Play Store
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + appName));
        }
        startActivity(intent);
    }

    /**
     * Returns at once if reading storage is already allowed; otherwise asks with request code 123,
     * the code onRequestPermissionsResult checks.
     */
    private void requestStoragePermission() {
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return;

        ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
    }

    /**
     * JsonPostTask2 posts jsonObject to url once execute() is called and hands the reply text to
     * onResponse.
     */
    private void submitExam(JSONObject jsonObject, String url) {
        JsonPostTask2 submitExam=new JsonPostTask2(getActivity(),jsonObject,url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before parsing. A non-success status or a reply that is
                // not JSON, such as the empty reply of a failed request, leaves the user on this
                // screen with a message.
                progressDialog.dismiss();
                try {
                    JSONObject jsonobj=new JSONObject(response);
                    // A reply without "status" makes getString throw JSONException, which leads to
                    // the "Please try again" toast.
                    String status=jsonobj.getString("status");

                    if(status.equals("success"))
                    {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                        dialog.setMessage("Your Exam is Submitted Successfully");
                        dialog.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // Clearing the exam preferences and resetting the scanner flag
                                // happen before finish(), so the next exam starts clean.
                                examPrefs.edit().clear().apply();
                                sessionStore.setScannerOpened("no");
                                getActivity().finish();
                            }
                        });
                        // Not cancelable, so the only way out is Okay, which finishes the
                        // activity.
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                    else
                    {
                        Toast.makeText(getActivity(), "Failed to Upload", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_SHORT).show();
                }

            }
        });
        submitExam.execute();
    }

    /**
     * Opens the Uri through the content resolver, reads it fully and encodes it with
     * Base64.DEFAULT, which breaks lines every 76 characters; a 3,000,000-byte file becomes
     * 4,000,000 characters plus about 52,632 line breaks. Any failure returns "", which the upload
     * button treats as unreadable.
     */
    public String encodePdfToBase64(Uri pdfPath) {
        pdfUriString=pdfPath.toString();
        String base64Pdf = "";

        // try-with-resources closes the stream even when reading or encoding throws.
        try (InputStream inputStream = getActivity().getContentResolver().openInputStream(pdfPath)) {
            byte[] bytes = readStreamBytes(inputStream);
            base64Pdf = Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64Pdf;
    }

    // Helper method to read input stream bytes
    public byte[] readStreamBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, bytesRead);
        }
        return byteArrayOutputStream.toByteArray();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the previous selection in place.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            pdfUri = data.getData();
            pdfUriString=pdfUri.toString();
            pdfFile=new File(pdfUriString);
            // Cleared first so the previous name does not stay on screen if the lookup below
            // fails.
            pdfNameView.setText("");

            // Content Uris carry the user-visible name in the DISPLAY_NAME column; file Uris give
            // it as the last path segment.
            if (pdfUriString.startsWith("content://")) {
                Cursor cursor = null;
                try {
                    cursor = getContext().getContentResolver().query(pdfUri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        pdfName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        Log.d("pdfnameeeee>>>>  ", pdfName);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if (pdfUriString.startsWith("file://")) {
                pdfName = pdfFile.getName();
                Log.d("pdfFilenameeeee>>>>  ", pdfName);
            }

            // This name is what the upload button later checks for the ".pdf" ending.
            pdfNameView.setText(FileNameResolver.getFileName(getActivity(),pdfUri));
            // The encoding here is only logged; the upload button encodes the file again from
            // pdfUri.
            String conversion=encodePdfToBase64(pdfUri);
            Log.e("ConvertedDATA",conversion);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //Checking the request code of our request
        if (requestCode == 123){

            //If permission is granted
            if(grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

                //Displaying a toast
                Toast.makeText(getActivity(), "Permission granted now you can read the storage", Toast.LENGTH_LONG).show();
            }else{
                //Displaying another toast if permission is not granted
                Toast.makeText(getActivity(), "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }


}
