/*
 * Lets a student pick up to 100 photos of exam answers, shows them in a horizontal list and posts
 * them as JPEG Base64 text with their ids. onCreateView reads the class, student and school ids
 * from the local SchoolParent database and the exam and subject ids from the host intent. The
 * camera button opens the Pix picker; onActivityResult decodes each returned path into a
 * downsampled Bitmap, appends it to selectedBitmaps and refreshes the adapter. The upload button
 * encodes every Bitmap, joins them into one comma-separated string and calls uploadExam, whose
 * success reply clears the "ol_exam" preferences and finishes the activity once the user taps
 * Okay.
 */
package school.examupload;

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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fxn.pix.Options;
import com.fxn.pix.Pix;
import com.pridevio.progress.R;
import network.NetworkChecker;
import tasks.JsonPostTask;
import listeners.JsonResponseListener;
import prefs.SessionPrefs;
import app.assignments.ImageGridAdapter;
import api.ApiEndpoints;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.lucasr.twowayview.TwoWayView;

public class UploadPhotosFragment extends Fragment {

    TextView uploadButton,subjectNameView;
    String classId,studentId,schoolId,subjectId,examId,subjectName,databasePath;
    private static String parentTableName="SchoolParent";
    ImageView cameraButton;
    TwoWayView imageList;
    ImageGridAdapter imageAdapter;
    private static String dbDirectory="";
    /**
     * The adapter holds this same list; each pick appends to it and nothing in this class removes
     * items, so repeated picks accumulate.
     */
    ArrayList<Bitmap> selectedBitmaps=new ArrayList<>();
    SharedPreferences examPrefs;
    SQLiteDatabase database;
    SessionPrefs sessionStore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView= inflater.inflate(R.layout.upload_online_examphotos, container, false);
        uploadButton=rootView.findViewById(R.id.upload);
        subjectNameView=rootView.findViewById(R.id.tv_subname);

        sessionStore = new SessionPrefs(getActivity());
        examPrefs = getActivity().getSharedPreferences("ol_exam",Context.MODE_PRIVATE);

        imageList=rootView.findViewById(R.id.users_list);
        // Passing the list itself lets updateData after a pick show the new Bitmaps.
        imageAdapter=new ImageGridAdapter(getActivity(),R.layout.selected_images_model_lay,selectedBitmaps,"");
        imageList.setAdapter(imageAdapter);
        imageList.setItemMargin(10);

        cameraButton=rootView.findViewById(R.id.imgcamera);

        Cursor c = null;
        try {

            // Both branches give "<app data dir>/databases/", with the database file named by
            // parentTableName.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                dbDirectory = getActivity().getApplicationInfo().dataDir + "/databases/";
            else
                dbDirectory = getActivity().getFilesDir().getParentFile().getPath()
                        + "/databases/";
            databasePath = dbDirectory + parentTableName;
            database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);

            String query = "select uemail,student_name,mute,ulogin,class_id,student_id,school_id from SchoolParent";
            c = database.rawQuery(query, null);
            // Only the first row is used; an empty table makes getString throw and the ids stay
            // null.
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

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            examId = intent.getStringExtra("exam_id");
            subjectId = intent.getStringExtra("sub_id");
            subjectName = intent.getStringExtra("sub_name");
        }

        subjectNameView.setText("Subject Name : "+ subjectName);

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The empty check runs before the connectivity check, so no dialog appears for an
                // empty selection.
                if (selectedBitmaps.isEmpty()) {
                    Toast.makeText(getActivity(), "Select a File to Upload", Toast.LENGTH_SHORT).show();
                    return;
                }
                NetworkChecker networkChecker=new NetworkChecker(getActivity());
                if(networkChecker.isConnected())
                {
                    // The dialog covers the encoding, which runs on this thread, and is dismissed
                    // before the post starts.
                    final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                    try {
                        progressDialog.setMessage("Uploading..");
                        progressDialog.show();

                        ArrayList<String> encodedDocumentsArray = new ArrayList<>();

                        // An empty selection was refused above, so "files" is never empty.
                        for(int i = 0; i < selectedBitmaps.size(); i++){
                            encodedDocumentsArray.add(encodeBitmapToBase64(selectedBitmaps.get(i)));
                        }

                        progressDialog.dismiss();

                        JSONObject tableObject = new JSONObject();

                        tableObject.put("school_id", schoolId);
                        tableObject.put("student_id", studentId);
                        tableObject.put("subject_id", subjectId);
                        tableObject.put("class_id", classId);
                        tableObject.put("online_exam_id", examId);
                        // The list's toString joins items as "[abc, def]"; stripping brackets and
                        // spaces gives "abc,def". NO_WRAP Base64 holds no spaces or brackets, so
                        // only the list punctuation is removed.
                        tableObject.put("files", encodedDocumentsArray.toString().replace("[","").replace("]","").replace(" ",""));

                        uploadExam(tableObject,sessionStore.getBaseUrl() + ApiEndpoints.OnlineExam.uploadExamPhotos);
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_SHORT).show();
                    }

                }
                else
                {
                    Toast.makeText(getActivity(), "Please Check Your Internet Connectivity !", Toast.LENGTH_SHORT).show();
                }
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openImagePicker();
            }
        });

        return rootView;
    }

    private void openImagePicker() {
        // Request code 1234 is the one onActivityResult checks; setCount caps one pick at 100
        // images and setExcludeVideos keeps it to pictures.
        Options options = Options.init()
                .setRequestCode(1234)                    //Request code for activity results
                .setCount(100)                         //Number of images to restict selection count
                .setFrontfacing(false)                                         //front Facing camera on start
                .setExcludeVideos(true)                                                   //Option to select only pictures
                .setVideoDurationLimitinSecond(30)                              //Duration for video recording
                .setScreenOrientation(1)                  //Orientaion
                .setPath("/pix/images");

        Pix.start(this, options);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 24 reopens the picker only once every asked permission is granted.
            case 24:
                // An empty result array, as from a dismissed request, counts as not granted.
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
                if (granted) openImagePicker();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1234) {
            // The picker returns the chosen images as file paths.
            ArrayList<String> selectedPaths = data.getStringArrayListExtra(Pix.IMAGE_RESULTS);
            Log.e("SelectedImages", selectedPaths.toString());
            for (int i = 0; i < selectedPaths.size(); i++) {
                // A file that cannot be decoded gives null, which is not added.
                Bitmap bitmap = decodeBitmapFile(selectedPaths.get(i));
                if (bitmap != null) selectedBitmaps.add(bitmap);
            }

            imageAdapter.updateData(getActivity(), selectedBitmaps);
        }

    }

    /**
     * Decodes in two passes: the first reads only the size, the second decodes with the chosen
     * sample size. A 4000×3000 photo gives 4000 > 1600 at 1 and 2000 > 1600 at 2, stopping at 4
     * for about 1000×750. If the size pass fails, outWidth and outHeight are -1, the loop stays at
     * 1 and the decode returns null.
     */
    public Bitmap decodeBitmapFile(String photoPath) {
        Bitmap bitmapImage= null;
        try {
            File file = new File(photoPath);
            BitmapFactory.Options op = new BitmapFactory.Options();
            // Up to 100 photos are kept in memory, so each is decoded without alpha, which JPEG
            // drops anyway, and halved until neither side is over 1600 pixels.
            op.inPreferredConfig = Bitmap.Config.RGB_565;
            op.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), op);
            op.inJustDecodeBounds = false;
            op.inSampleSize = 1;
            while (Math.max(op.outWidth, op.outHeight) / op.inSampleSize > 1600) op.inSampleSize *= 2;

            // The stream is closed by try-with-resources; a missing file throws here, is caught
            // below and yields null.
            try (FileInputStream fis = new FileInputStream(file)) {
             bitmapImage= BitmapFactory.decodeStream(fis, null, op);
            }

        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return bitmapImage;
    }

    /**
     * JPEG at quality 90, encoded with NO_WRAP so each image is one line without breaks, which the
     * comma join on upload relies on.
     */
    public String encodeBitmapToBase64(Bitmap bm){

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bm.compress(Bitmap.CompressFormat.JPEG, 90, baos); //bm is the bitmap object
        byte[] byteArrayImage = baos.toByteArray();
        return Base64.encodeToString(byteArrayImage, Base64.NO_WRAP);
    }

    /**
     * JsonPostTask posts the object once execute() is called and passes the reply text to
     * onResponse; a null or empty reply gets the "Please try again" toast.
     */
    public void uploadExam(JSONObject jsonObject, String url) {
        JsonPostTask jsonPostTask = new JsonPostTask(getActivity(), jsonObject, url, new JsonResponseListener() {
            @Override
            public void onResponse(String result) {
                Log.e("Response", String.valueOf(result));

                if(result!=null && !result.equals("")) {
                    try {
                        JSONObject jobj = new JSONObject(result);

                        if (jobj.getString("status").equals("success")) {
                            // The exam preferences are cleared as soon as success is read, before
                            // the user confirms the dialog.
                            examPrefs.edit().clear().apply();
                            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                            dialog.setMessage("Your Exam is Submitted Successfully");
                            dialog.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    getActivity().finish();
                                }
                            });
                            // Not cancelable, so leaving the screen goes through Okay and
                            // finish().
                            dialog.setCancelable(false);
                            dialog.show();

                        } else {
                            Toast.makeText(getActivity(), "Failed to Upload", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        });

        jsonPostTask.execute();
    }
}
