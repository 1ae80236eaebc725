/*
 * Binds CircularItems into a RecyclerView. Each row shows its title and subtitle. Type "1" loads
 * the thumbnail with Glide and opens ImageGalleryView on tap once storage permission is held. Type
 * "2" shows a fixed PDF picture and opens fileUrl with ACTION_VIEW, and other types get only their
 * text. filter rebuilds the shown list from allItems, a copy that only setItems fills.
 */
package app.circulars;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pridevio.progress.ImageGalleryView;
import com.pridevio.progress.R;

import java.util.ArrayList;
import java.util.Locale;

public class CircularsAdapter extends RecyclerView.Adapter<CircularsAdapter.CircularViewHolder> {

    Context context;
    ArrayList<CircularItem> items;
    String baseUrl;
    ArrayList<String> imageUrls;
    /**
     * An unfiltered copy kept for filter, which clears and refills the shown list.
     */
    ArrayList<CircularItem> allItems = new ArrayList<>();

    public CircularsAdapter(Context context, ArrayList<CircularItem> items, ArrayList<String> imageUrls, String baseUrl) {
        this.context = context;
        this.items = items;
        this.imageUrls = imageUrls;
        this.baseUrl = baseUrl;
    }

    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Casts the context to Activity, so the adapter must be built with an Activity. The answer
     * arrives in that activity's permission callback with request code 0, and the tap has to be
     * repeated after granting.
     */
    private void requestStoragePermission() {
        ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Matches case-insensitively in the default locale. An empty query restores all of allItems;
     * otherwise an item is kept when its title or its subtitle contains the query, checked in that
     * order so it is added once. For example, "exam" keeps an item titled "Mid-Term Exam". The
     * shown list is cleared in place, so a list passed in from outside changes too.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        items.clear();
        if (charText.length() == 0) {
            items.addAll(allItems);
        } else {
            items.clear();
            for (CircularItem item : allItems) {
                if (item.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                    items.add(item);
                } else if (item.getSubtitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                    items.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CircularViewHolder holder, int position) {
        holder.titleView.setText(items.get(position).getTitle());
        holder.dateView.setText(items.get(position).getSubtitle());

        // Type is compared as a string, so "1" and "2" must arrive as text.
        if (items.get(position).getType().equals("1")) {
            Glide.with(context)
                    .asBitmap()
                    .load(items.get(position).getThumbnailUrl())
                    .placeholder(R.drawable.background)
                    .into(new BitmapImageViewTarget(holder.imageView) {
                        @Override
                        protected void setResource(Bitmap bitmap) {
                            super.setResource(bitmap);
                        }
                    });

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Permission is checked on each tap; without it the request is made and
                    // nothing opens.
                    if(hasStoragePermission()){
                        Intent i = new Intent(context, ImageGalleryView.class);
                        i.putExtra("images", items.get(position).getImages());
                        i.putExtra("title_head", "CIRCULARS");
                        i.putExtra("Image_url", baseUrl);
                        i.putExtra("title", items.get(position).getTitle());
                        // Total is the size of imageUrls, and position is one-based.
                        i.putExtra("Total", imageUrls.size());
                        i.putExtra("position", position + 1);
                        context.startActivity(i);
                    }else{
                        requestStoragePermission();
                    }
                }
            });

        } else {
            // Any type other than "1" or "2" stops here with only its text bound.
            if (!items.get(position).getType().equals("2")) {
                return;
            }

            // Loads a bundled drawable rather than a remote thumbnail.
            Glide.with(context)
                    .asBitmap()
                    .load(R.drawable.pdf_bg)
                    .placeholder(R.drawable.background)
                    .into(new BitmapImageViewTarget(holder.imageView) {
                        @Override
                        protected void setResource(Bitmap bitmap) {
                            super.setResource(bitmap);
                        }
                    });

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String fileUrl = items.get(position).getFileUrl();
                    // Opens whichever app handles the parsed URL.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(fileUrl));
                    v.getContext().startActivity(i);
                }
            });
        }
    }

    @Override
    public CircularViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CircularViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.circular_item, parent, false));
    }

    public class CircularViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView titleView;
        TextView dateView;

        public CircularViewHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.date_created);
            imageView = itemView.findViewById(R.id.ivImage);
            titleView = itemView.findViewById(R.id.tvTitle);
        }
    }

    /**
     * Clears allItems before copying so repeated calls do not stack lists; the given list itself
     * becomes the shown list.
     */
    public void setItems(ArrayList<CircularItem> items) {
        allItems.clear();
        this.items = items;
        allItems.addAll(items);
        notifyDataSetChanged();
    }

}
