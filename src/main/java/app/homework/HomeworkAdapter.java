/*
 * Shows homework entries in a RecyclerView list. Each row has a description, a date, an optional
 * corrected-work link, optional teacher remarks and a thumbnail whose behavior depends on the
 * entry's type code. updateItems fills both the shown list and a full copy, and filterItems
 * rebuilds the shown list from that copy by subject. onBindViewHolder wires the clicks: type "1"
 * opens an image gallery after a storage-permission check, "2" shows a cached file's first PDF
 * page or downloads the file on tap, "3" starts a video player and "4" opens a link. Local files
 * are handed to other apps through openFile, which picks a MIME type from the path.
 */
package app.homework;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;
import com.pridevio.progress.ImageGalleryView;
import com.pridevio.progress.R;
import com.pridevio.progress.Video_player;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class HomeworkAdapter extends RecyclerView.Adapter<HomeworkAdapter.HomeworkViewHolder> {
    /**
     * Rows are bound from this list. After updateItems it is the caller's own list object, and
     * filterItems clears and refills it in place.
     */
    ArrayList<HomeworkItem> items;
    /**
     * Full copy of the entries, so filtering can narrow items and still restore entries later. It
     * starts empty and only updateItems fills it.
     */
    ArrayList<HomeworkItem> allItems = new ArrayList<>();
    String baseUrl;
    Context context;
    /**
     * One Pdfium core, created in the constructor and reused to render every PDF thumbnail.
     */
    PdfiumCore pdfiumCore;
    /**
     * Replaced on each download tap. The download callbacks dismiss whichever dialog this field
     * holds when they run.
     */
    private ProgressDialog progressDialog;

    /**
     * The list passed in is shown as is, but allItems stays empty until updateItems runs, so
     * filterItems called before that leaves the list empty.
     */
    public HomeworkAdapter(Context context, ArrayList<HomeworkItem> items, ArrayList<String> pdfdownload, String baseUrl) {
        this.context = context;
        this.items = items;
        this.baseUrl = baseUrl;
        pdfiumCore = new PdfiumCore(this.context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Checked only before opening the type "1" gallery.
     */
    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Needs context to be an Activity, or the cast throws ClassCastException. The answer arrives
     * in that Activity's permission callback under request code 0, so the tap that asked does not
     * open the gallery.
     */
    private void requestStoragePermission() {
        ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
    }

    /**
     * Acts only when id is "1"; any other id leaves the list untouched. Each subject is lowercased
     * with the default locale and tested with contains against searchTerm as given: "math" keeps
     * "Mathematics", "Math" matches nothing, and an empty term keeps every entry. A toast appears
     * when nothing matched.
     */
    public void filterItems(String searchTerm, String id) {
        if (id.equals("1")) {
            items.clear();
            for (HomeworkItem item : allItems) {
                if (item.getSubject().toLowerCase(Locale.getDefault()).contains(searchTerm)) {
                    items.add(item);
                }
                notifyDataSetChanged();
            }
            if (items.size() == 0) {Toast.makeText(context, "No HomeWork for Selected Subject", Toast.LENGTH_SHORT).show();}
        }
    }

    @Override
    public void onBindViewHolder(final HomeworkViewHolder holder, final int position) {
        // The view named for the subject receives the description.
        holder.subjectText.setText(items.get(position).getDescription());
        holder.dateText.setText(items.get(position).getDate());
        // An attachment path that is empty or the literal text "null" counts as no attachment and
        // hides the link.
        if (items.get(position).getAttachmentPath().equals("") || items.get(position).getAttachmentPath().equals("null"))
            holder.correctedText.setVisibility(View.GONE);
        else
            holder.correctedText.setVisibility(View.VISIBLE);

        holder.correctedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Base "B" and path "hw/x.jpg" give "B/hw/x.jpg", opened with whatever app handles
                // that URI.
                String fullImagePath = baseUrl + "/" + items.get(position).getAttachmentPath();
                v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fullImagePath)));
            }
        });
        // Remarks count as present unless null or the text "null". The dialog shows them in full.
        if (items.get(position).getRemarks() != null && !items.get(position).getRemarks().equals("null")) {
            holder.remarksText.setVisibility(View.VISIBLE);
            holder.remarksText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle("Teacher Remarks");
                    alert.setMessage(items.get(position).getRemarks());
                    alert.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    alert.show();
                }
            });


        } else {
            holder.remarksText.setVisibility(View.GONE);
        }
        // The type code picks one of four thumbnail behaviors. A code other than "1" to "4" leaves
        // the thumbnail as the recycled row had it.
        if (items.get(position).getType().equals("1")) {

            Glide.with(context).asBitmap().load(items.get(position).getThumbnailUrl()).placeholder(R.drawable.background).into(new BitmapImageViewTarget(holder.thumbnailView) {
                @Override
                protected void setResource(Bitmap resource) {
                    super.setResource(resource);
                }
            });

            holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without the permission, this tap only requests it.
                    if (hasStoragePermission()) {
                        Intent images = new Intent(context, ImageGalleryView.class);
                        // The gallery gets the media value, the base URL to resolve it against,
                        // and the date as its title.
                        images.putExtra("images", items.get(position).getMedia());
                        images.putExtra("title_head", "HOMEWORK VIEW");
                        images.putExtra("Image_url", baseUrl);
                        images.putExtra("title", items.get(position).getDate());
                        v.getContext().startActivity(images);
                    } else {
                        requestStoragePermission();
                    }
                }
            });

        } else if (items.get(position).getType().equals("2")) {
            // Hidden while this branch sets up the thumbnail, then shown again at the end of the
            // branch.
            holder.thumbnailView.setVisibility(View.GONE);
            final String url = items.get(position).getDownloadUrl();
            final String fileName = items.get(position).getMedia();
            // Folder under the app's external cache directory. Downloads are saved to the same
            // folder, so a file fetched once is found here on later binds.
            final File hwRemarksDir = new File(context.getExternalCacheDir() + "/Pridevio/HwRemarks");
            File file = new File(context.getExternalCacheDir() + "/Pridevio/HwRemarks/" + fileName);
            // A media name that resolves outside the folder, such as "../x.pdf", fails this check.
            // It then skips the cached-file branch and its tap does nothing.
            final boolean inHwRemarksDir = isInsideFolder(hwRemarksDir, file);

            if (inHwRemarksDir && file.exists()) {
                holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFile(file);
                    }
                });
                // Opened read-write. On success closeDocument releases it; the catch block closes
                // it on failure.
                ParcelFileDescriptor fileDescriptor = null;
                try {

                    fileDescriptor = ParcelFileDescriptor.open(file,
                            ParcelFileDescriptor.MODE_READ_WRITE);

                    PdfDocument pdfDocument = pdfiumCore.newDocument(fileDescriptor);

                    // The page must be opened before its size or pixels are read; pageIndex 0
                    // means the first page.
                    pdfiumCore.openPage(pdfDocument, pageIndex);

                    // Sizes are in PDF points and are used directly as bitmap pixels. A 612 x 792
                    // point page gives a 612 x 792 bitmap, about 0.97 MB at 2 bytes per pixel in
                    // RGB_565.
                    int width = pdfiumCore.getPageWidthPoint(pdfDocument, pageIndex);
                    int height = pdfiumCore.getPageHeightPoint(pdfDocument, pageIndex);

                    // ARGB_8888 - best quality, high memory usage, higher possibility of
                    // OutOfMemoryError
                    // RGB_565 - little worse quality, twice less memory usage
                    Bitmap b = Bitmap.createBitmap(width, height,
                            Bitmap.Config.RGB_565);
                    pdfiumCore.renderPageBitmap(pdfDocument, b, pageIndex, 0, 0,
                            width, height);
                    // Kept in a field shared by all rows; each bind of a cached file overwrites
                    // it.
                    pdfDrawable = new BitmapDrawable(context.getResources(), b);
                    holder.thumbnailView.setImageDrawable(pdfDrawable);

                    holder.thumbnailView.setVisibility(View.VISIBLE);
                    pdfiumCore.closeDocument(pdfDocument);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    // A file that does not open as a PDF gets the placeholder, and its descriptor,
                    // which closeDocument would have closed, is closed here.
                    Glide.with(context).asBitmap().load(R.drawable.pdf_bg)
                            .into(holder.thumbnailView);
                    if (fileDescriptor != null) {
                        try {
                            fileDescriptor.close();
                        } catch (IOException closeError) {
                            closeError.printStackTrace();
                        }
                    }
                }
            } else {
                // No cached copy yet: a placeholder is shown, and a tap downloads the file and
                // then opens it.
                Glide.with(context).asBitmap().load(R.drawable.pdf_bg)
                        .into(holder.thumbnailView);
                holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stops before any dialog or download when the name leads outside the
                        // folder.
                        if (!inHwRemarksDir) {
                            return;
                        }
                        progressDialog = new ProgressDialog(v.getContext());
                        progressDialog.setMessage("Downloading...");
                        progressDialog.show();
                        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                                .setDatabaseEnabled(true)
                                .build();
                        // Initialized on every tap, before the request is built, with the
                        // downloader's database enabled.
                        PRDownloader.initialize(context.getApplicationContext(), config);
                        // Saved under the folder with the media value as the file name, so the
                        // next bind's exists check finds it.
                        PRDownloader.download(url, context.getExternalCacheDir() + "/Pridevio/HwRemarks", fileName).build().setOnStartOrResumeListener(new OnStartOrResumeListener() {
                            @Override
                            public void onStartOrResume() {
                            }
                        }).setOnPauseListener(new OnPauseListener() {
                            @Override
                            public void onPause() {

                            }
                        }).setOnCancelListener(new OnCancelListener() {
                            @Override
                            public void onCancel() {

                            }
                        }).setOnProgressListener(new OnProgressListener() {
                            @Override
                            public void onProgress(Progress progress) {

                            }
                        }).start(new OnDownloadListener() {
                            @Override
                            public void onError(com.downloader.Error error) {
                                // On failure the dialog closes and a toast shows; nothing is
                                // opened.
                                progressDialog.dismiss();
                                Toast.makeText(context, "Download Failed", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onDownloadComplete() {
                                // Rebuilds the same path the download wrote to.
                                File pdfFile = new File(context.getExternalCacheDir() + "/Pridevio/HwRemarks", fileName);
                                progressDialog.dismiss();
                                openFile(pdfFile);
                            }
                        });
                    }
                });
            }
            // Both the cached and the not-yet-downloaded cases end with the thumbnail visible.
            holder.thumbnailView.setVisibility(View.VISIBLE);
        } else if (items.get(position).getType().equals("3")) {
            Glide.with(context).asBitmap().load(items.get(position).getThumbnailUrl()).centerCrop().placeholder(R.drawable.background).into(new BitmapImageViewTarget(holder.thumbnailView) {
                @Override
                protected void setResource(Bitmap resource) {
                    super.setResource(resource);
                }
            });

            holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The media value is handed to the video player under the key "code".
                    String url = items.get(position).getMedia();
                    v.getContext().startActivity(new Intent(context, Video_player.class)
                            .putExtra("code", url));
                }
            });
        } else if (items.get(position).getType().equals("4")) {
            Glide.with(context).asBitmap().load(items.get(position).getThumbnailUrl()).placeholder(R.drawable.url).into(new BitmapImageViewTarget(holder.thumbnailView) {
                @Override
                protected void setResource(Bitmap resource) {
                    super.setResource(resource);
                }
            });

            holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here the media value is the link itself, and ACTION_VIEW lets the system
                    // choose an app for it.
                    String url = items.get(position).getMedia();

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    v.getContext().startActivity(i);
                }
            });
        }

    }

    @Override
    public HomeworkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new HomeworkViewHolder(inflater
                .inflate(R.layout.hwremarks_item, parent, false));
    }

    /**
     * Points items at the given list and replaces allItems with a copy of its entries. Later
     * filtering therefore empties and refills the caller's list from this copy.
     */
    public void updateItems(ArrayList<HomeworkItem> items) {
        allItems.clear();
        this.items = items;
        allItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Looks up each row's views once, so binds reuse them instead of searching the layout again.
     */
    public class HomeworkViewHolder extends RecyclerView.ViewHolder {
        TextView subjectText;
        TextView dateText;
        ImageView thumbnailView;
        TextView correctedText, remarksText;

        public HomeworkViewHolder(View itemView) {
            super(itemView);
            subjectText = itemView.findViewById(R.id.tvSubjectname);
            thumbnailView = itemView.findViewById(R.id.ivCircular);
            dateText = itemView.findViewById(R.id.tvCircularDate);
            remarksText = itemView.findViewById(R.id.tvRemarks);
            correctedText = itemView.findViewById(R.id.tvCorrectedHw);
        }
    }

    /** 
     * This variable stores the page number. 
     */
    int pageIndex = 0;
    /**
     * Last rendered PDF page, shared across rows.
     */
    Drawable pdfDrawable;

    /**
     * The separator is appended so a sibling such as ".../HwRemarksOld/x" does not pass as inside
     * ".../HwRemarks". Canonical paths resolve ".." segments first. Any IOException counts as
     * outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    // Opens the file in an app chosen by its extension.
    private void openFile(File file) {
        try {
            // Below Android 7.0 a raw file Uri is used. From 7.0 on, a content Uri comes from
            // FileProvider, whose authority is the package name plus ".GenericFileProvider" and
            // must match a provider declared for the app.
            Uri uri = Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                    ? Uri.fromFile(file)
                    : FileProvider.getUriForFile(context,
                    context.getPackageName() + ".GenericFileProvider",
                    file);

            String type = null;

            // Tests run in order on the whole path and the first match wins. "a.docx" already
            // matches ".doc", ".mp3" gets the WAV type, and ".png" gets the JPEG type.
            if (file.toString().contains(".doc") || file.toString().contains(".docx")) {
                // Word document
                type = "application/msword";
            } else if (file.toString().contains(".pdf")) {
                // PDF file
                type = "application/pdf";
            } else if (file.toString().contains(".ppt") || file.toString().contains(".pptx")) {
                // Powerpoint file
                type = "application/vnd.ms-powerpoint";
            } else if (file.toString().contains(".xls") || file.toString().contains(".xlsx")) {
                // Excel file
                type = "application/vnd.ms-excel";
            } else if (file.toString().contains(".zip") || file.toString().contains(".rar")) {
                // ZIP or RAR archive
                type = file.toString().contains(".zip") ? "application/zip" : "application/vnd.rar";
            } else if (file.toString().contains(".rtf")) {
                // RTF file
                type = "application/rtf";
            } else if (file.toString().contains(".wav") || file.toString().contains(".mp3")) {
                // WAV audio file
                type = "audio/x-wav";
            } else if (file.toString().contains(".gif")) {
                // GIF file
                type = "image/gif";
            } else if (file.toString().contains(".jpg") || file.toString().contains(".jpeg") || file.toString().contains(".png")) {
                // JPG file
                type = "image/jpeg";
            } else if (file.toString().contains(".txt")) {
                // Text file
                type = "text/plain";
            } else if (file.toString().contains(".3gp") || file.toString().contains(".mpg") || file.toString().contains(".mpeg") || file.toString().contains(".mpe") ||
                    file.toString().contains(".mp4") || file.toString().contains(".avi")) {
                // Video files
                type = "video/*";
            } else {
                // Unknown extension: any installed app may be chosen
                type = "*/*";
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, type);
            // NEW_TASK lets a non-Activity context start the viewer. The read grant lets the
            // viewer open the content Uri.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            context.startActivity(intent);

        } catch (ActivityNotFoundException anfe) {
            // Reached when no installed app handles the chosen Uri and type.
            Toast.makeText(context, "No application found which can open the file", Toast.LENGTH_SHORT).show();
        }
    }

}
