/*
 * Lists the photo files of one folder in a grid. The folder path arrives in the "filesDir" intent
 * extra, Utils.loadFiles reads it, and a GalleryAdapter displays the result. The list is reloaded
 * on every onResume and by updateList. Flurry sessions are opened in onStart and closed in onStop.
 */
package com.MeltaBex.binocularscore;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.MeltaBex.core.CommonApp;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;

public class GalleryActivity extends AppCompatActivity {

    private static final String TAG = GalleryActivity.class.getName();

    private RecyclerView recyclerView;
    private GalleryAdapter galleryAdapter;
    private String dir;

    private Tracker mTracker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        CommonApp app = (CommonApp) getApplication();
        mTracker = app.getDefaultTracker();
        dir = getIntent().getStringExtra("filesDir");
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        recyclerView.setLayoutManager(new GridAutofitLayoutManager(this, 0));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Send a screen view.

        mTracker.setScreenName("GalleryActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Reloading on each resume picks up photos taken or deleted while away. The adapter is
        // built once and only fed new data afterwards.
        File[] files = Utils.loadFiles(dir);
        if (galleryAdapter == null) {
            galleryAdapter = new GalleryAdapter(files, this, mTracker);
            recyclerView.setAdapter(galleryAdapter);
        } else {
            galleryAdapter.setData(files);
            galleryAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Expects onResume to have run already, since galleryAdapter is null until then.
     */
    public void updateList() {
        File[] files = Utils.loadFiles(dir);
        galleryAdapter.setData(files);
        galleryAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

}
