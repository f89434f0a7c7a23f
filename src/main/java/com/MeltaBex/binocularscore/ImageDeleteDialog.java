/*
 * Confirms deletion of one gallery photo. newInstance stores the photo's path in the fragment
 * arguments, and onCreateDialog reads it back when the dialog is built. Answering Yes deletes the
 * file and asks the hosting GalleryActivity to reload its list, while No only dismisses.
 */
package com.MeltaBex.binocularscore;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.io.File;

/**
 * Asks whether to delete a photo of the gallery; yes deletes it and refreshes the grid.
 */
public class ImageDeleteDialog extends DialogFragment {

    public static ImageDeleteDialog newInstance(String path) {
        ImageDeleteDialog dialog = new ImageDeleteDialog();
        Bundle args = new Bundle();
        // The path travels in the arguments Bundle rather than a field, so it is still there when
        // the fragment is recreated.
        args.putString("path", path);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String path = getArguments().getString("path");
        return new AlertDialog.Builder(getActivity())
                .setMessage("Delete this photo?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new File(path).delete();
                        ((GalleryActivity) getActivity()).updateList();
                    }
                })
                .setNegativeButton("No", null)
                .create();
    }
}
