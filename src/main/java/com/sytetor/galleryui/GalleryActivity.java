/*
 * Lets the user pick one image from the device's shared image store. onCreate reads every image id
 * once into mImages, newest first, and builds a GridView whose adapter serves cells from that
 * list. The click handler indexes the same list, so a position means the same image in both.
 * Thumbnails are decoded on mLoader and handed back to the view that asked, and onDestroy stops
 * that work.
 */
package com.sytetor.galleryui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.core.AppPreferences;
import app.log.BitmapUtils;

/**
 * A grid of the device's images, newest first, with the number of columns chosen in the
 * settings. Tapping one finishes with RESULT_OK and the image's Uri as the result data.
 */
public class GalleryActivity extends Activity {
    /**
     * Filled once in onCreate and only read after that, so the adapter's count and the click
     * positions stay in step.
     */
    private final List<Uri> mImages = new ArrayList<>();
    /**
     * A single worker thread, so decodes run one at a time in the order the cells asked for them.
     */
    private final ExecutorService mLoader = Executors.newSingleThreadExecutor();
    /**
     * Side of each square cell in pixels, also used as the target size for each decode.
     */
    private int mCellSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Only the _ID column is read, and each image's content Uri is rebuilt from it. A null
        // cursor leaves the list empty and the grid blank.
        Cursor cursor = getContentResolver().query(images, new String[]{MediaStore.Images.ImageColumns._ID},
                null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mImages.add(ContentUris.withAppendedId(images, cursor.getLong(0)));
            }
            cursor.close();
        }

        int columns = AppPreferences.getGalleryWidth(this);
        // The screen width is split evenly: 1080 pixels over 4 columns gives 270-pixel cells, and
        // any remainder of the division is dropped.
        mCellSize = getResources().getDisplayMetrics().widthPixels / columns;
        GridView grid = new GridView(this);
        grid.setNumColumns(columns);
        grid.setAdapter(new ImageAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().setData(mImages.get(position)));
                finish();
            }
        });
        setContentView(grid);
    }

    @Override
    protected void onDestroy() {
        // shutdownNow interrupts the decode in progress and drops the queued ones, so no new
        // decode starts once the activity is gone.
        mLoader.shutdownNow();
        super.onDestroy();
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Object getItem(int position) {
            return mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ImageView view = convertView != null ? (ImageView) convertView : new ImageView(GalleryActivity.this);
            view.setLayoutParams(new AbsListView.LayoutParams(mCellSize, mCellSize));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Cleared first, so a recycled cell does not keep showing its previous image while the
            // new one loads.
            view.setImageDrawable(null);
            final Uri uri = mImages.get(position);
            // The tag records which image this view now stands for, and the check after decoding
            // compares against it.
            view.setTag(uri);
            // Thumbnails are decoded off the main thread; a recycled cell drops a stale one.
            mLoader.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap thumbnail = BitmapUtils.decodeSampledBitmap(GalleryActivity.this, uri, mCellSize, mCellSize);
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            // The view may have been reused for another position before the decode
                            // ended, so only a matching tag lets the bitmap through.
                            if (uri.equals(view.getTag())) {
                                view.setImageBitmap(thumbnail);
                            }
                        }
                    });
                }
            });
            return view;
        }
    }
}
