/*
 * Lets a user pick a PDF, or open a scanner app to make one, and uploads it Base64-encoded inside
 * a JSON POST. onCreateView reads the school, class and student ids from the first row of a local
 * SQLite table and gives the upload button a placeholder listener. onActivityResult, for the
 * picker's request code 1, stores the chosen URI, shows its name and replaces that listener with
 * the real upload. The upload listener checks the name and connectivity, builds the JSON from
 * those ids plus the assignment and subject ids in SessionPrefs, and calls submitAssignment, which
 * posts it through JsonPostTask2. The upload click opens the shared progress dialog, and the
 * response handler or a toast path closes it.
 */
package app.assignments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import androidx.fragment.app.Fragment;

import network.NetworkChecker;
import network.ResponseListener;

import com.pridevio.progress.GridActivity;
import com.pridevio.progress.R;

import tasks.JsonPostTask2;
import prefs.SessionPrefs;
import helpers.FileNameResolver;
import api.ApiEndpoints;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AssignmentUploadFragment extends Fragment {

    /**
     * Static, so every instance shares it; onCreateView rebuilds it each time before forming the
     * database path.
     */
    private static String databaseDir = "";
    private static String dbName = "SchoolParent";
    /**
     * Set from the picker result and kept for the upload listener, which encodes the file when
     * tapped.
     */
    private Uri selectedUri;

    Button choosePdfButton;
    Button cameraScanButton;
    Button adobeScanButton;
    TextView subjectView;
    TextView pdfNameView;
    File pdfFile;
    Button uploadButton;

    String schoolId;
    String classId;
    String studentId;

    ArrayList<String> storedImages = new ArrayList<>();
    ArrayList<Uri> bitmapUris = new ArrayList<>();
    SQLiteDatabase database;
    NetworkChecker connectivityChecker;
    String dbFilePath;
    ProgressDialog progressDialog;

    String pdfName = null;
    String uriString;
    View rootView;
    SessionPrefs sessionPrefs;


    private void openOrInstallApp(String packageName){
        sessionPrefs.setScanPending("yes");
        Intent launchIntent = requireActivity().getPackageManager().getLaunchIntentForPackage(packageName);

        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // Redirect to Play Store if the app is not installed
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.setData(Uri.parse("market://details?id=" + packageName));
        }
        startActivity(launchIntent);
    }


    /**
     * Any status other than "success" or "failed" only closes the progress dialog without telling
     * the user; a reply that is not JSON, such as the empty reply of a failed request, asks to try
     * again.
     */
    private void submitAssignment(JSONObject jsonObject, String url) {
        // The listener closes the progress dialog before it parses anything, so the dialog closes
        // whatever the reply holds.
        JsonPostTask2 task2 = new JsonPostTask2(getActivity(),jsonObject, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.e("Response", response);
                progressDialog.dismiss();
                try {
                    JSONObject result = new JSONObject(response);

                    // getString throws JSONException when "status" is missing, which lands in the
                    // "Please try again" toast below.
                    if (result.getString("status").equals("success")) {

                        // On success the pending-scan flag and the stored assignment id, subject
                        // id and subject name are cleared at once; in the "failed" branch the same
                        // clearing waits until Okay is tapped.
                        sessionPrefs.setScanPending("no");
                        sessionPrefs.setAssignmentId("");
                        sessionPrefs.setSubjectId("");
                        sessionPrefs.setSubjectName("");
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage("Your Assignment is Submitted Successfully");
                        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AssignmentUploadFragment.this.getActivity().finish();
                            }
                        });
                        // Not cancelable, so back or an outside tap does not close it; the user
                        // goes through Okay and its action.
                        builder.setCancelable(false);
                        builder.show();

                    }else if(result.getString("status").equals("failed")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage("You Missed the Assignment Submission Time");
                        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                sessionPrefs.setScanPending("no");
                                sessionPrefs.setAssignmentId("");
                                sessionPrefs.setSubjectId("");
                                sessionPrefs.setSubjectName("");
                                getActivity().finish();

                                // NEW_TASK together with CLEAR_TASK drops the existing task's
                                // activities, so GridActivity starts as the only one in a fresh
                                // task.
                                Intent intent = new Intent(getContext(), GridActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // execute starts the request; the listener above runs when the reply comes back.
        task2.execute();
    }

    /**
     * Returns "" when the URI cannot be opened or read, including when openInputStream gives null
     * and readStreamBytes fails on it; callers treat "" as unreadable. Base64.DEFAULT wraps the
     * output with newline characters, and these stay in the string that is sent. It also
     * overwrites uriString with this URI.
     */
    public String encodeFileToBase64(Uri fileUri) {
        String base64 = "";
        uriString = fileUri.toString();
        try (InputStream inputStream = requireActivity().getContentResolver().openInputStream(fileUri)) {
            byte[] bytes = readStreamBytes(inputStream);
            base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1; a 2500-byte file, for example,
     * may arrive as 1024, 1024 and 452 bytes, giving a 2500-byte array. The stream is not closed
     * here; the try-with-resources in encodeFileToBase64 closes it.
     */
    public byte[] readStreamBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (true) {
            int read = inputStream.read(buffer);
            if (read != -1) {
                outputStream.write(buffer, 0, read);
            } else {
                return outputStream.toByteArray();
            }
        }
    }

    /**
     * Handles only a RESULT_OK result for request code 1, the PDF picker started from
     * choosePdfButton; a cancelled pick leaves the button and its listener as they were.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                selectedUri = data.getData();
                uriString = selectedUri.toString();
                pdfFile = new File(uriString);

                pdfNameView.setText("");

                if (uriString.startsWith("content://")) {
                    Cursor cursor = null;
                    try {
                        // A null projection returns every column; the display name comes from the
                        // first row only.
                        cursor = requireContext().getContentResolver().query(selectedUri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            pdfName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                            Log.d("pdfnameeeee>>>>  ", pdfName);
                        }
                    } finally {
                        // `cursor` is null if the query returns null, so it is closed only when
                        // there is one.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else if (uriString.startsWith("file://")) {
                    pdfName = pdfFile.getName();
                    Log.d("pdfFilenameeeee>>>>  ", pdfName);
                }

                // The shown name comes from FileNameResolver rather than pdfName, and the upload
                // check reads this text. String concatenation turns a null name into "null", which
                // then fails the .pdf check.
                pdfNameView.setText("" + FileNameResolver.getFileName(getActivity(), selectedUri));
                // The whole file is read and encoded here only for this log line; the upload
                // listener reads it again.
                Log.e("ConvertedDATA", encodeFileToBase64(selectedUri));
                // The active border shows that a file is now chosen, replacing the gray one set in
                // onCreateView.
                uploadButton.setBackground(getResources().getDrawable(R.drawable.border2_new));
                // Replaces the "select a file" listener once a file is picked. The progress dialog
                // opens before validation, and is closed again on the toast paths.
                uploadButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        progressDialog.setMessage("Uploading...");
                        progressDialog.show();

                        if (new NetworkChecker(getActivity()).isConnected()) {
                            // The shown name must end in lower-case ".pdf"; hw.PDF, for example,
                            // is rejected with a toast.
                            if (pdfNameView.getText().toString().trim().equals(" ") ||
                                    !pdfNameView.getText().toString().endsWith(".pdf")) {
                                progressDialog.dismiss();
                                Toast.makeText(getActivity(), "Please Select .pdf file", Toast.LENGTH_LONG).show();
                            } else {
                                if (new NetworkChecker(getActivity()).isConnected()) {
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        // If the SQLite read in onCreateView failed, these ids are
                                        // null, and JSONObject.put with a null value leaves the
                                        // key out.
                                        jsonObject.put("school_id", schoolId);
                                        jsonObject.put("class_id", classId);
                                        jsonObject.put("assignment_id", sessionPrefs.getAssignmentId());
                                        jsonObject.put("subject_id", sessionPrefs.getSubjectId());
                                        jsonObject.put("student_id", studentId);
                                        // The file is read and Base64-encoded again at send time,
                                        // so it reflects the URI's current content; an unreadable
                                        // or empty file is not sent.
                                        String files = encodeFileToBase64(selectedUri);
                                        if (files.isEmpty()) {
                                            progressDialog.dismiss();
                                            Toast.makeText(getActivity(), "Could not read the selected file", Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        jsonObject.put("files", files);
                                        Log.e("JsonObj", jsonObject.toString());
                                        // The endpoint is the base URL stored in SessionPrefs
                                        // followed by the upload path constant.
                                        submitAssignment(jsonObject, sessionPrefs.getBaseUrl() + ApiEndpoints.ASSIGNMENT_UPLOAD_PATH);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    progressDialog.dismiss();
                                    Toast.makeText(getActivity(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public AssignmentUploadFragment() {
    }

    /*-------------------------------------- onCreateView -----------------------------------------*/

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container; the fragment framework adds the returned view.
        rootView = inflater.inflate(R.layout.uploadassignpdf, container, false);

        choosePdfButton = rootView.findViewById(R.id.choosePdf);
        uploadButton = rootView.findViewById(R.id.btnupPdf);
        pdfNameView = rootView.findViewById(R.id.pdf_name);
        cameraScanButton = rootView.findViewById(R.id.btnCamSan);
        subjectView = rootView.findViewById(R.id.tvSubjectName);
        adobeScanButton = rootView.findViewById(R.id.btnAdobeScan);

        sessionPrefs = new SessionPrefs(getActivity());
        // Reset to "no" each time the view is created.
        sessionPrefs.setUploadFlag("no");
        progressDialog = new ProgressDialog(getActivity());

        subjectView.setText(sessionPrefs.getSubjectName());
        connectivityChecker = new NetworkChecker(getActivity());
        connectivityChecker.isConnected();

        Cursor cursor = null;
        try {
            // On JELLY_BEAN_MR1 and later the app's dataDir is used, otherwise the parent of the
            // files directory; both name the app's private data folder, to which /databases/ is
            // added.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                databaseDir = getActivity().getApplicationInfo().dataDir + "/databases/";
            } else {
                databaseDir = getActivity().getFilesDir().getParentFile().getPath() + "/databases/";
            }
            dbFilePath = databaseDir + dbName;
            // openOrCreateDatabase creates an empty file if none exists; the query on the missing
            // SchoolParent table then throws, and the catch below leaves the ids null.
            database = SQLiteDatabase.openOrCreateDatabase(dbFilePath, null);
            cursor = database.rawQuery("select uemail,student_name,mute,ulogin,class_id,student_id,school_id from SchoolParent", null);
            // Only the first row is read. With no rows, moveToFirst returns false and the
            // getString calls throw, ending in the catch.
            cursor.moveToFirst();

            String userEmail = cursor.getString(cursor.getColumnIndex("uemail"));
            String studentName = cursor.getString(cursor.getColumnIndex("student_name"));
            String muted = cursor.getString(cursor.getColumnIndex("mute"));
            String loginDate = cursor.getString(cursor.getColumnIndex("ulogin"));
            classId = cursor.getString(cursor.getColumnIndex("class_id"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            cursor.close();
            database.close();
        } catch (Exception e) {
            // Closes whatever was opened before the failure; the cursor is still null if the query
            // itself threw.
            e.printStackTrace();
            if (cursor != null)
                cursor.close();
            if (database != null)
                database.close();
        }

        // Until a file is picked, the button looks gray and only asks for a file; onActivityResult
        // replaces both the look and the listener.
        uploadButton.setBackground(getResources().getDrawable(R.drawable.border2_gray));
        uploadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast.makeText(getContext(), "Select a File to Upload", Toast.LENGTH_SHORT).show();
            }
        });

        /*---------------------------- open Adobe Scan ----------------------------------------*/

        adobeScanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openOrInstallApp("com.adobe.scan.android");
            }
        });

        /*---------------------------- open CamScanner ----------------------------------------*/

        cameraScanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openOrInstallApp("com.cam.scanner.camscanner.documentscanner");
            }
        });

        choosePdfButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A connection is required even to open the picker, not only to upload.
                NetworkChecker checker = new NetworkChecker(getActivity());

                if (checker.isConnected()) {
                    // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE limits the picker to PDF files
                    // that can be opened as a stream; request code 1 is the one onActivityResult
                    // checks.
                    Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("application/pdf");
                    startActivityForResult(Intent.createChooser(i, "Select PDF"), 1);
                } else {
                    Toast.makeText(getActivity(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        return rootView;
    }
}
