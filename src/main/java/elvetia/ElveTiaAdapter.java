/*
 * Binds a list of ElveTiaItem rows into a RecyclerView and, for each row, uses its type string to
 * choose how the thumbnail is drawn and what a tap opens: an image gallery, a cached document
 * (downloaded first if missing), a video player or web view, an external link, or an MP4 player.
 * setItems makes the caller's list the shown list and copies it into allItems, and filter later
 * rebuilds the shown list from that copy. Documents live in one cache folder: contentFile resolves
 * names inside it, PRDownloader writes to it, and openFile hands files to another app. All
 * binding, including the first-page document render, runs on the UI thread.
 */
package elvetia;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;
import static android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.pridevio.progress.ElveTia.Mp4VideoPlayer;
import com.pridevio.progress.ElveTia.VimeoVideoActivity;
import com.pridevio.progress.ImageGalleryView;
import com.pridevio.progress.R;
import com.pridevio.progress.Video_player;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class ElveTiaAdapter extends RecyclerView.Adapter<ElveTiaAdapter.ContentViewHolder> {
    /**
     * Unfiltered copy, filled only by setItems, that filter reads as its source. Until setItems
     * runs it is empty, so filtering a list given only to the constructor leaves no rows.
     */
    ArrayList<ElveTiaItem> allItems = new ArrayList<ElveTiaItem>();
    /**
     * Rows currently shown, held by reference rather than copied; getItemCount and
     * onBindViewHolder read it by position.
     */
    ArrayList<ElveTiaItem> items;
    Context context;
    /**
     * Passed unchanged to the gallery screen as the Image_url extra when a type 1 row is tapped.
     */
    String imageUrl;
    /**
     * One renderer shared by every bind; type 2 rows use it to draw their cached document's first
     * page.
     */
    PdfiumCore pdfCore;
    /**
     * Holds the page most recently rendered for a type 2 row; each such bind replaces it.
     */
    Drawable lastDrawable;

    /**
     * The list becomes the shown list but is not copied into allItems, so call setItems before
     * relying on filter.
     */
    public ElveTiaAdapter(Context context, ArrayList<ElveTiaItem> items, ArrayList<String> imagesPaths, String imageUrl) {
        this.context = context;
        this.items = items;
        this.imageUrl = imageUrl;
        pdfCore = new PdfiumCore(context);

    }

    /**
     * True only when WRITE_EXTERNAL_STORAGE is granted; a tap on a type 1 row checks it before
     * opening the gallery and otherwise asks for it.
     */
    private boolean hasStoragePermission() {
        int permission = ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Resolves fileName inside the content cache folder. The canonical-path prefix check returns
     * null for names that escape it, such as "../x". The trailing separator keeps a sibling folder
     * like ElveTiaX from matching. An IOException also yields null.
     */
    private File contentFile(String fileName) {
        // Built from the app's external cache directory. The download call gives PRDownloader the
        // same folder as its target, so a finished download lands where this method looks.
        File baseDir = new File(context.getExternalCacheDir() + "/Pridevio/ElveTia");
        File file = new File(baseDir, fileName);
        try {
            String basePath = baseDir.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(basePath)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Chooses a MIME type by testing the whole path string with contains. The tests run in order
     * and the first match wins, so "notes.docx.pdf" contains ".doc" and is sent as
     * application/msword.
     */
    private void openFile(File file) {

        try {
            Uri path;

            // Before Android N a plain file URI is used. From N on, FileProvider supplies a
            // content URI whose authority is the package name plus .GenericFileProvider, and that
            // authority has to match the provider the app declares.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                path = Uri.fromFile(file);
            } else {
                path = FileProvider.getUriForFile(
                        context,
                        context.getPackageName() + ".GenericFileProvider", file);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (file.toString().contains(".doc") || file.toString().contains(".docx")) {
                // Word document
                intent.setDataAndType(path, "application/msword");
            } else if (file.toString().contains(".pdf")) {
                // PDF file
                intent.setDataAndType(path, "application/pdf");
            } else if (file.toString().contains(".ppt") || file.toString().contains(".pptx")) {
                // Powerpoint file
                intent.setDataAndType(path, "application/vnd.ms-powerpoint");
            } else if (file.toString().contains(".xls") || file.toString().contains(".xlsx")) {
                // Excel file
                intent.setDataAndType(path, "application/vnd.ms-excel");
            } else if (file.toString().contains(".zip") || file.toString().contains(".rar")) {
                // ZIP or RAR archive
                intent.setDataAndType(path, file.toString().contains(".zip") ? "application/zip" : "application/vnd.rar");
            } else if (file.toString().contains(".rtf")) {
                // RTF file
                intent.setDataAndType(path, "application/rtf");
            } else if (file.toString().contains(".wav") || file.toString().contains(".mp3")) {
                // WAV audio file
                intent.setDataAndType(path, "audio/x-wav");
            } else if (file.toString().contains(".gif")) {
                // GIF file
                intent.setDataAndType(path, "image/gif");
            } else if (file.toString().contains(".jpg") || file.toString().contains(".jpeg") || file.toString().contains(".png")) {
                // JPG file
                intent.setDataAndType(path, "image/jpeg");
            } else if (file.toString().contains(".txt")) {
                // Text file
                intent.setDataAndType(path, "text/plain");
            } else if (file.toString().contains(".3gp") || file.toString().contains(".mpg") ||
                    file.toString().contains(".mpeg") || file.toString().contains(".mpe") || file.toString().contains(".mp4") || file.toString().contains(".avi")) {
                // Video files
                intent.setDataAndType(path, "video/*");
            } else {
                intent.setDataAndType(path, "*/*");
            }
            // The read grant lets the receiving app open the content URI. NEW_TASK allows the
            // launch from a context that is not an Activity.
            intent.addFlags(FLAG_GRANT_READ_URI_PERMISSION | FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If no installed app handles the chosen type, a short toast is shown instead of a
            // launch.
            Toast.makeText(context, "No application found which can open the file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Casts context to Activity, so the adapter must be built with an Activity whenever a type 1
     * tap can reach this point without permission. The request uses code 0, and the result arrives
     * in that Activity's permission callback.
     */
    private void requestStoragePermission() {
        ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, WRITE_EXTERNAL_STORAGE);
        ActivityCompat.requestPermissions((Activity) context, new String[]{WRITE_EXTERNAL_STORAGE}, 0);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Matching uses equals on the subject or chapter after lower-casing it with the default
     * locale, so text must already be lower case and a partial word matches nothing. filter "1"
     * selects subject, and any other value selects chapter. Example: with subjects Math, Physics
     * and math, text "math" and filter "1" keep two rows. Empty text restores every row of
     * allItems, and a null text throws.
     */
    public void filter(String text, String filter) {
        // Clearing first is only possible because items and allItems are separate lists; setItems
        // copies into allItems instead of sharing one list.
        items.clear();
        if (text.length() == 0) {
            items.addAll(allItems);
        } else {
            items.clear();
            for (ElveTiaItem model : allItems) {
                if (filter.equals("1")) {
                    if (model.getSubject().toLowerCase(Locale.getDefault()).equals(text)) {
                        items.add(model);
                        notifyDataSetChanged();
                        if (allItems.size() == 0) {
                            Toast.makeText(context, "Data Not Available for Selected Subject", Toast.LENGTH_SHORT).show();

                        }
                    }
                } else {
                    if (model.getChapter().toLowerCase(Locale.getDefault()).equals(text)) {
                        items.add(model);
                        notifyDataSetChanged();
                        if (allItems.size() == 0) {
                            Toast.makeText(context, "Data Not Available for Selected Chapter", Toast.LENGTH_SHORT).show();

                        }

                    }
                }
            }

            // After the loop, one toast reports an empty result, worded for subject or chapter.
            if (filter.equals("1")) {
                if (items.size() == 0) {
                    Toast.makeText(context, "Data Not Available for Selected Subject", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (items.size() == 0) {
                    Toast.makeText(context, "Data Not Available for Selected Chapter", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Redraws in every case, including the branch that restores all rows.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ContentViewHolder holder, final int index) {
        // Holders are recycled, so visibility and the play-button listener are reset before the
        // type branches set what each row needs. The thumbnail's click listener is not reset here.
        holder.title.setText(items.get(index).getTitle());
        holder.thumbnail.setVisibility(View.VISIBLE);
        holder.videoView.setVisibility(View.GONE);
        holder.playButton.setOnClickListener(null);

        // type is compared as a string, so a null type throws. Values other than 1 to 5 keep the
        // recycled row's last image and play button.
        if (items.get(index).getType().equals("1")) {


            // Loads the row's image URL with the background placeholder; the anonymous target only
            // forwards to the default setResource.
            Glide.with(context).
                    asBitmap().
                    load(items.get(index).getImageUrl())
                    .placeholder(R.drawable.background)
                    .into(new BitmapImageViewTarget(holder.thumbnail) {
                        @Override
                        protected void setResource(Bitmap bitmap) {
                            super.setResource(bitmap);
                        }
                    });


            // index is captured at bind time and items.get(index) runs at tap time, so the tap
            // acts on whichever row then sits at that position.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (hasStoragePermission()) {
                        Log.e("imagesPaths", items.get(index).getFileName());
                        Intent intent = new Intent(context, ImageGalleryView.class);
                        // The gallery receives the file name under images, along with the shared
                        // base URL, a fixed header and the row title.
                        intent.putExtra("images", items.get(index).getFileName());
                        intent.putExtra("Image_url", imageUrl);
                        intent.putExtra("title_head", "DIGITAL CONTENT");
                        intent.putExtra("title", items.get(index).getTitle());
                        view.getContext().startActivity(intent);
                    } else {
                        requestStoragePermission();
                    }
                }
            });


            holder.playButton.setVisibility(View.GONE);
        } else if (items.get(index).getType().equals("2")) {
            holder.thumbnail.setVisibility(View.GONE);

            // folder serves as the download URL passed to PRDownloader. fileName is both the saved
            // name and the key for the cache lookup.
            final String folder = items.get(index).getFolder();

            final String fileName = items.get(index).getFileName();
            // Null when the name resolves outside the cache folder; such a row shows the
            // placeholder, and its tap returns without downloading.
            final File file = contentFile(fileName);


            // A cached file is rendered and opened directly. Otherwise the placeholder is shown
            // and a tap downloads the file first.
            if (file != null && file.exists()) {

                holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        openFile(file);

                    }
                });

                ParcelFileDescriptor descriptor = null;
                try {
                    // Rendering runs inside onBindViewHolder, on the UI thread. An IOException
                    // while opening is logged and shows the placeholder.
                    descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
                    PdfDocument pdfDocument = pdfCore.newDocument(descriptor);
                    // The row shows the document's first page.
                    pdfCore.openPage(pdfDocument, 0);

                    // Page sizes in points are used one to one as pixel sizes, so a 612 by 792
                    // point page gives a 612 by 792 bitmap.
                    int width = pdfCore.getPageWidthPoint(pdfDocument, 0);
                    int height = pdfCore.getPageHeightPoint(pdfDocument, 0);
                    // RGB_565 takes two bytes per pixel, so that page needs 969,408 bytes.
                    Bitmap bitmap = Bitmap.createBitmap(width, height,
                            Bitmap.Config.RGB_565);
                    // Renders page 0 at offset 0,0 across the full bitmap size.
                    pdfCore.renderPageBitmap(pdfDocument, bitmap, 0, 0, 0,
                            width, height);

                    lastDrawable = new BitmapDrawable(context.getResources(), bitmap);
                    holder.thumbnail.setImageDrawable(lastDrawable);
                    holder.thumbnail.setVisibility(View.VISIBLE);

                    // The page is already copied into the bitmap, so the document can be closed
                    // before the row is displayed.
                    pdfCore.closeDocument(pdfDocument);
                } catch (IOException e) {
                    e.printStackTrace();
                    // The document never opened, so closeDocument cannot close its descriptor.
                    Glide.with(context).asBitmap().load(R.drawable.pdf_bg).into(holder.thumbnail);
                    if (descriptor != null) {
                        try {
                            descriptor.close();
                        } catch (IOException closeError) {
                            closeError.printStackTrace();
                        }
                    }
                }


            } else {

                // Shows the generic document image until the file is in the cache and the row is
                // bound again.
                Glide.with(context).asBitmap().load(R.drawable.pdf_bg).into(holder.thumbnail);

                holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // A name that resolved outside the cache folder starts no download.
                        if (file == null) {
                            return;
                        }
                        // The progress dialog stays up while the download runs and is dismissed on
                        // both error and completion.
                        final ProgressDialog progressDialog = new ProgressDialog(view.getContext());
                        progressDialog.setMessage("Downloading..");
                        progressDialog.show();
                        // PRDownloader is initialized with the application context on every tap,
                        // always before download is called.
                        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                                .setDatabaseEnabled(true)
                                .build();
                        PRDownloader.initialize(context.getApplicationContext(), config);
                        // Downloads from the folder URL into the cache folder under fileName. The
                        // start, pause, cancel and progress listeners are empty, so only the two
                        // completion callbacks act.
                        PRDownloader.download(folder, context.getExternalCacheDir() + "/Pridevio/ElveTia", fileName).build().setOnStartOrResumeListener(new OnStartOrResumeListener() {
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
                                // On failure the dialog closes and a toast appears; the row keeps
                                // its placeholder and its download-on-tap listener.
                                progressDialog.dismiss();
                                Toast.makeText(context.getApplicationContext(), "Download Failed", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onDownloadComplete() {
                                // The path is resolved again inside the callback. The row is not
                                // rebound, so its thumbnail stays the placeholder until the next
                                // bind finds the file.
                                File file = contentFile(fileName);
                                progressDialog.dismiss();
                                // Opens the new file right away, then reports the cache folder in
                                // a toast.
                                openFile(file);
                                Toast.makeText(context.getApplicationContext(), "File Downloaded to " + context.getExternalCacheDir() + "/Pridevio/ElveTia", Toast.LENGTH_SHORT).show();

                            }
                        });

                    }
                });

            }


            // Every type 2 path, including the render fallback, ends with the thumbnail visible
            // and the play button hidden.
            holder.playButton.setVisibility(View.GONE);
            holder.thumbnail.setVisibility(View.VISIBLE);

        } else if (items.get(index).getType().equals("3")) {

            // Type 3 is video, with a center-cropped thumbnail, and videoType chooses the player.
            // A null videoType throws. Values other than 1 and 2 leave the thumbnail's previous
            // listener in place.
            Glide.with(context).
                    asBitmap().
                    load(items.get(index).getImageUrl())
                    .centerCrop()
                    .placeholder(R.drawable.background)
                    .into(new BitmapImageViewTarget(holder.thumbnail) {
                        @Override
                        protected void setResource(Bitmap bitmap) {
                            super.setResource(bitmap);
                        }
                    });


            // videoType 1 passes the file name as the code extra to Video_player and keeps the web
            // view hidden.
            if (items.get(index).getVideoType().equals("1")) {
                holder.playButton.setVisibility(View.VISIBLE);
                holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String code = items.get(index).getFileName();
                        view.getContext().startActivity(new Intent(context, Video_player.class).putExtra("code", code));
                    }
                });
                holder.videoView.setVisibility(View.GONE);
            } else if (items.get(index).getVideoType().equals("2")) {
                // videoType 2 hides the thumbnail and loads baseUrl plus fileName in the row's web
                // view with JavaScript enabled.
                holder.playButton.setVisibility(View.VISIBLE);
                holder.thumbnail.setVisibility(View.GONE);
                holder.videoView.setVisibility(View.VISIBLE);

                final String fileName = items.get(index).getFileName();
                holder.videoView.getSettings().setJavaScriptEnabled(true);
                holder.videoView.loadUrl(items.get(index).getBaseUrl() + fileName);

                final String videoUrl = items.get(index).getBaseUrl() + fileName;


                // Tapping the web view or the play button opens the same activity, with the full
                // URL as video_id.
                holder.videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.getContext()
                                .startActivity(new Intent(context, VimeoVideoActivity.class)
                                        .putExtra("video_id", videoUrl));

                    }
                });

                holder.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.getContext()
                                .startActivity(new Intent(context, VimeoVideoActivity.class)
                                        .putExtra("video_id", videoUrl));

                    }
                });
            }
        } else if (items.get(index).getType().equals("4")) {

            // Type 4 is a link: the URL sits in fileName and is opened with ACTION_VIEW from the
            // tapped view's context, while the url drawable serves as the placeholder.
            Glide.with(context).
                    asBitmap().
                    load(items.get(index).getImageUrl())
                    .placeholder(R.drawable.url)
                    .into(new BitmapImageViewTarget(holder.thumbnail) {
                        @Override
                        protected void setResource(Bitmap bitmap) {
                            super.setResource(bitmap);
                        }
                    });
            holder.playButton.setVisibility(View.GONE);
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = items.get(index).getFileName();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    view.getContext().startActivity(i);
                }
            });


        } else if (items.get(index).getType().equals("5")) {

            // Type 5 joins baseUrl and fileName into one address, used both as the thumbnail
            // source and as the code extra for Mp4VideoPlayer. No placeholder is set for this
            // type.
            Uri uri = Uri.parse(items.get(index).getBaseUrl() + items.get(index).getFileName());
            Glide.with(context).asBitmap()
                    .load(uri)
                    .into(new BitmapImageViewTarget(holder.thumbnail) {
                        @Override
                        protected void setResource(Bitmap bitmap) {
                            super.setResource(bitmap);
                        }
                    });


            holder.playButton.setVisibility(View.VISIBLE);
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Started from the adapter's context with NEW_TASK, while the other branches
                    // start from the tapped view's context.
                    context.startActivity(new Intent(context, Mp4VideoPlayer.class)
                            .putExtra("code", items.get(index).getBaseUrl() + items.get(index).getFileName()).setFlags(FLAG_ACTIVITY_NEW_TASK));
                }
            });

        }
    }

    @NonNull
    @Override
    public ContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates the row layout without attaching it, because the RecyclerView attaches it
        // itself.
        return new ContentViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.digital_content_item, parent, false));
    }

    /**
     * The shown list becomes the caller's list itself, and allItems receives a fresh copy of its
     * contents. Later filter calls therefore change the caller's list but never allItems.
     */
    public void setItems(ArrayList<ElveTiaItem> items) {
        allItems.clear();

        this.items = items;
        allItems.addAll(items);
        notifyDataSetChanged();
    }


    /**
     * Looks up the row's title, thumbnail, play-button image and web view once when the holder is
     * created.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView thumbnail, playButton;
        WebView videoView;

        public ContentViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvElveTiaTitle);
            thumbnail = itemView.findViewById(R.id.ivElveTiaImage);
            RelativeLayout contentLayout = itemView.findViewById(R.id.layDigital);
            playButton = itemView.findViewById(R.id.ivPlayBtn);
            videoView = itemView.findViewById(R.id.wvVimeo);
        }
    }
}
