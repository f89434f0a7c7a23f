/*
 * Feeds a File array to a RecyclerView, inflating item_gallery for each cell. It passes the
 * context and tracker to every ImageHolder it creates, so clicks can be handled and logged there.
 */
package com.MeltaBex.binocularscore;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.Tracker;

import java.io.File;

/**
 * RecyclerView.Adapter instance.
 */
public class GalleryAdapter extends RecyclerView.Adapter<ImageHolder> {

    private Context context;

    /**
     * May be null, in which case getItemCount reports no items.
     */
    private File[] data;

    private Tracker mTracker;

    public GalleryAdapter(File[] data, Context context, Tracker mTracker) {
        this.data = data;
        this.context = context;
        this.mTracker = mTracker;

    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_gallery, parent, false);
        return new ImageHolder(view, context, mTracker);
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        File src = data[position];
        holder.bindImage(src);
    }

    @Override
    public int getItemCount() {
        return data!=null?data.length:0;
    }

    /**
     * Swaps the array without notifying; the caller must call notifyDataSetChanged afterwards, as
     * GalleryActivity does.
     */
    public void setData(File[] files) {
        data = files;
    }

}
