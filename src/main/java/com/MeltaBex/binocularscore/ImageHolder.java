/*
 * Shows one photo file as a grid cell and reacts to taps on it. bindImage decodes a small
 * thumbnail and remembers the file in src. A click opens the file in an image viewer, and a long
 * press offers ImageDeleteDialog for it, with both actions logged to Flurry and the tracker. The
 * adapter reuses holders, so src always holds the file from the latest bind.
 */
package com.MeltaBex.binocularscore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;

/**
 * ViewHolder for the grid items.
 */
public class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private Context context;

    private ImageView imageView;

    private File src;

    private Tracker mTracker;

    public ImageHolder(View itemView, Context context, Tracker mTracker) {
        super(itemView);
        this.context = context;
        this.mTracker = mTracker;
        // Listeners are set once here, and the recycled holder acts on whatever src the latest
        // bindImage stored.
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);

        imageView = (ImageView) itemView.findViewById(R.id.image);

    }

    /**
     * A missing file clears the holder, so clicks on it act on no photo.
     */
    public void bindImage(File file) {

        if (file.exists()) {
            src = file;
            // decode a downsampled bitmap
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at one eighth of each side, so a 4000 by 3000 photo becomes 500 by 375
            // before extractThumbnail centre-crops it to a 110 dp square.
            options.inSampleSize = 8;

            Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            Bitmap bitmap = ThumbnailUtils.extractThumbnail(bm, dpToPx(110), dpToPx(110));
            imageView.setImageBitmap(bitmap);
        } else {
            src = null;
            imageView.setImageBitmap(null);
        }
    }

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Scales by the density, densityDpi over the 160 dpi baseline, e.g. 320 dpi turns 110 dp
        // into 220 px.
        return Math.round(dp * displayMetrics.density);
    }

    @Override
    public void onClick(View v) {
        // src is null unless an existing file has been bound.
        if (src != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(src), "image/*");
            context.startActivity(intent);

            FlurryAgent.logEvent("gallery_photoclicked");
            // Build and send an Event.
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("gallery")
                    .setAction("button_press")
                    .setLabel("photoclicked")
                    .build());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unhandled when nothing is bound; returning true
        // below consumes it.
        if (src == null) {
            return false;
        }

        // Requires the holder's context to be an AppCompatActivity, as GalleryActivity is.
        FragmentManager fragmentManager = ((AppCompatActivity)context).getSupportFragmentManager();
        ImageDeleteDialog.newInstance(src.getAbsolutePath()).
                show(fragmentManager, "delete_dialog");

        FlurryAgent.logEvent("gallery_photolongclicked");
        // Build and send an Event.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("gallery")
                .setAction("button_press")
                .setLabel("photolongclicked")
                .build());
        return true;
    }

}
