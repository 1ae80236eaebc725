package com.pridevio.progress;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Shows the images named in "images" (a comma list) under the base URL "Image_url", one below
 * the other, with "title_head" as the screen's title and "title" as their caption.
 */
public class ImageGalleryView extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_gallery);

        showTitle(getIntent().getStringExtra("title_head"));

        TextView caption = findViewById(R.id.tvCaption);
        caption.setText(getIntent().getStringExtra("title"));
        LinearLayout gallery = findViewById(R.id.layGallery);
        // The homework list's base URL comes without the trailing slash.
        String imageUrl = getIntent().getStringExtra("Image_url");
        if (!imageUrl.endsWith("/")) {
            imageUrl += "/";
        }
        for (String image : getIntent().getStringExtra("images").split(",")) {
            ImageView imageView = new ImageView(this);
            imageView.setAdjustViewBounds(true);
            gallery.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Glide.with(this).load(imageUrl + image.trim()).placeholder(R.drawable.background).into(imageView);
        }
    }
}
