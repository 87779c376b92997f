/*
 * Shows one image file full screen in a zoomable view. The path comes from the IMAGE_PATH intent
 * extra, and the bitmap is released when the activity is destroyed.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.base.BaseActivity;
import com.mileno.B2BLib.ebook0027.widget.ZoomableImageView;

public class OriginalImageActivity extends BaseActivity {

    private String imagePath;
    private ZoomableImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_original_image);

        Intent intent = getIntent();
        imagePath = intent.getStringExtra("IMAGE_PATH");

        imageView = (ZoomableImageView) findViewById(R.id.imageView);

        // BitmapFactory.decodeFile returns null when the path is null or the file cannot be
        // decoded. That null is passed to the view unchanged.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        imageView.setBitmap(bitmap);
    }

    @Override
    protected void onDestroy() {
        // The bitmap is released before super.onDestroy. The null check covers a destroy that
        // happens before the view was found.
        if (imageView != null) {
            imageView.releaseBitmap();
        }
        super.onDestroy();
    }
}
