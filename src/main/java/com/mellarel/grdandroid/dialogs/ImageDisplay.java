/*
 * Dialog that shows one attachment's image. It reads an Attachment from the "path" argument and
 * has Glide load the file at that attachment's path into the layout's ImageView. The Realm
 * controller is opened in onStart and closed in onStop.
 */
package com.mellarel.grdandroid.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mellarel.grdandroid.R;
import com.mellarel.grdandroid.db.RealmController;
import com.mellarel.grdandroid.models.Attachment;

import java.io.File;

public class ImageDisplay extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_image_display, container, false);
        ImageView imageView=view.findViewById(R.id.image);
        Bundle arg=getArguments();
        Attachment filPath=(Attachment) arg.getSerializable("path");
        // Glide.with(view) binds the load to the lifecycle of the view's host, and the nested
        // getPath calls yield the string path that the File is built from.
        Glide.with(view).load(new File(filPath.getPath().getPath())).into(imageView);
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        RealmController.getInstance().close();
    }

    @Override
    public void onStart() {
        super.onStart();
        RealmController.getInstance().open();
    }
}
