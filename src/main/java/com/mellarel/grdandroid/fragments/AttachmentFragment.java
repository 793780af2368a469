/*
 * Lets the user attach pictures to the document whose id is held in the Singleton, either taken
 * with the camera or picked from the gallery. The pictures are shown in a two-column grid over a
 * live RealmResults list. Each new picture is copied to a timestamped file in external storage,
 * compressed, and stored through RealmController with a name cut from the copy's path. Tapping an
 * item updates its stored status, and showMode then switches the button between leaving the screen
 * and deleting. Long-pressing an item opens the picture in an ImageDisplay dialog.
 */
package com.mellarel.grdandroid.fragments;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mellarel.grdandroid.MainActivity;
import com.mellarel.grdandroid.R;
import com.mellarel.grdandroid.adapters.AttachmentAdapter;
import com.mellarel.grdandroid.db.RealmController;
import com.mellarel.grdandroid.dialogs.ImageDisplay;
import com.mellarel.grdandroid.models.Attachment;
import com.mellarel.grdandroid.utils.OnItemClickListener;
import com.mellarel.grdandroid.utils.Singleton;

import id.zelory.compressor.Compressor;

import io.realm.RealmResults;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AttachmentFragment extends Fragment implements View.OnClickListener, OnItemClickListener<Attachment> {
    private View rootView;
    private RealmResults<Attachment> list;
    /**
     * The Uri given to the camera as its output. It is saved in the instance state so the camera
     * result can still find the picture if the fragment is recreated while the camera app is in
     * front.
     */
    private Uri file;
    private AttachmentAdapter adapter;
    private FloatingActionButton fab;
    /**
     * True while at least one attachment in list is selected; it is set by showMode and cleared by
     * delete.
     */
    private boolean deleteMode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            file = savedInstanceState.getParcelable("file");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("file", file);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_attachment, container, false);
        rootView.findViewById(R.id.camera).setOnClickListener(this);
        rootView.findViewById(R.id.gallery).setOnClickListener(this);
        fab = (FloatingActionButton) rootView.findViewById(R.id.attachment);
        // The RealmResults stay bound to the document id read here, so the Singleton must hold the
        // right id before the view is created.
        list = RealmController.with(getActivity()).getAllAttachment(Singleton.getInstance().currentDocumentId);
        fab.setOnClickListener(this);
        adapter = new AttachmentAdapter(list);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.attachment_recycler);
        recyclerView.setLayoutManager((new GridLayoutManager(getActivity(), 2)));
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // The selection is kept in the database: the button follows it.
        showMode();

        // Reset the VM policy so file:// URIs can be handed to the camera app
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).changeTitle("Attachments", false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The same button leaves the screen normally and deletes in delete mode; the icon set
            // by showMode shows which of the two it will do.
            case R.id.attachment:
                if (!deleteMode)
                    getActivity().onBackPressed();
                else {
                    delete();
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.camera:
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Above API 23, that is from 24 on, the output is a content URI from the
                // FileProvider with this authority; older versions get a plain file URI for the
                // same kind of timestamped file.
                if (Build.VERSION.SDK_INT > 23) {
                    file = FileProvider.getUriForFile
                            (getActivity(),
                                    "com.mellarel.grdandroid.grdandroid.provider",
                                    getOutputMediaFile());
                    Log.e("TAG", "onClick: " + file.getEncodedPath() + " || " + file.getPath() );
                } else {
                    file = Uri.fromFile(getOutputMediaFile());
                }
                // The read grant lets the camera app open the URI, and request code 100 is matched
                // in onActivityResult.
                camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, file);
                startActivityForResult(camera, 100);
                break;
            case R.id.gallery:
                Intent intent = new Intent(
                        Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                // setAction replaces ACTION_PICK with ACTION_GET_CONTENT, so the picker becomes a
                // get-content chooser over any image type, with multiple selection allowed and
                // results arriving under request code 101.
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 101);
                break;

        }
    }

    private void delete() {
        // Passes only the document id, so the attachments removed are whatever deleteAttachment
        // picks for it. Afterwards delete mode is cleared and the icon is reset here directly,
        // without a new showMode scan.
        RealmController.with(getActivity())
                .deleteAttachment(Singleton.getInstance().currentDocumentId);
        deleteMode = false;
        fab.setImageResource(R.drawable.ic_attach_file);
    }

    /**
     * Copies source in 1024-byte chunks into a new timestamped file and returns that file. If
     * reading or writing throws, the trace is printed and the destination is still returned, so
     * the caller cannot tell a partial or missing copy from a good one.
     */
    private File copy(File source) {
        File imageLocation = getOutputMediaFile();
        try (InputStream is = new FileInputStream(source)) {
            try (OutputStream os = new FileOutputStream(imageLocation)) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageLocation;
    }

    private static File getOutputMediaFile() {
        // The name joins the getrdoneIMG_ prefix with month, day, time and milliseconds but no
        // year. Two calls in the same millisecond give the same file.
        String timeStamp = new SimpleDateFormat("MMdd_HHmmss.SSS", Locale.getDefault()).format(new Date());
        return new File(Environment.getExternalStorageDirectory() + File.separator + "getrdoneIMG_"
                + timeStamp + ".jpg");
    }

    /**
     * Resolves a document URI to a file-system path through the _data column. A downloads document
     * with a numeric id is looked up under the public downloads URI, and a non-numeric id gives
     * the empty string. A media document id such as image:42 is split into type image and row id
     * 42 and looked up among external images. Any other authority, and any null lookup, gives the
     * empty string.
     */
    public String getImagePath(Uri uri) {
        String filePath = "";
        if (isDownloadsDocument(uri)) {
            final String docId = DocumentsContract.getDocumentId(uri);
            try {
                final Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                filePath = getDataColumn(contentUri, null, null);
            } catch (NumberFormatException e) {
                filePath = "";
            }
        } else if (isMediaDocument(uri)) {
            final String docId = DocumentsContract.getDocumentId(uri);
            final String[] split = docId.split(":");
            final String type = split[0];
            Uri contentUri = null;
            if ("image".equals(type)) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }

            final String selection = "_id=?";
            final String[] selectionArgs = new String[]{
                    split[1]
            };
            filePath = getDataColumn(contentUri, selection, selectionArgs);
        }
        return filePath == null ? "" : filePath;
    }

    /**
     * Returns the _data value of the first matching row, or null when the query gives no cursor or
     * no rows; the finally block closes the cursor in every case.
     */
    public String getDataColumn(Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };

        try {
            cursor = getActivity().getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // A multiple selection comes back as clip data, while a single pick comes only through
            // data.getData().
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    Attachment item = new Attachment();
                    // getImagePath is called twice for each item, once to test it and once to
                    // copy. A null result from getDataColumn comes back as the empty string.
                    if (!getImagePath(data.getClipData().getItemAt(i).getUri()).equals("")) {
                        File img = copy(new File(getImagePath(data.getClipData().getItemAt(i).getUri())));
                        item.setPath(Uri.parse(compressFile(img).getPath()));
                        // The name is the copy's path after its first underscore. For a copy named
                        // getrdoneIMG_A.jpg in a directory whose path has no underscore, the name
                        // is A.jpg, while the stored path points at the compressed file.
                        item.setName(img.getPath().substring(img.getPath().indexOf("_") + 1));
                        RealmController.with(getActivity()).addAttachment(item, Singleton.getInstance().currentDocumentId);
                    } else
                        Toast.makeText(getActivity(), "Image can't be added", Toast.LENGTH_LONG).show();
                }
            } else {
                Attachment item = new Attachment();
                if (!getImagePath(data.getData()).equals("")) {
                    File img = copy(new File(getImagePath(data.getData())));
                    item.setPath(Uri.parse(compressFile(img).getPath()));
                    item.setName(img.getPath().substring(img.getPath().indexOf("_") + 1));
                    RealmController.with(getActivity()).addAttachment(item, Singleton.getInstance().currentDocumentId);
                } else {
                    Toast.makeText(getActivity(), "Image can't be added", Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // camera
            Attachment item = new Attachment();
            // The camera result is read from the saved file field, not from the returned intent:
            // the picture named by its last segment, in the folder getOutputMediaFile uses.
            File img = copy(new File(Environment.getExternalStorageDirectory(), file.getLastPathSegment()));
            item.setPath(Uri.parse(compressFile(img).getPath()));
            item.setName(img.getPath().substring(img.getPath().indexOf("_") + 1));
            RealmController.with(getActivity()).addAttachment(item, Singleton.getInstance().currentDocumentId);
        }

        // Runs after every result, including cancelled ones, and rebuilds the adapter over the
        // same live list so that new rows appear.
        adapter = new AttachmentAdapter(list);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.attachment_recycler);
        recyclerView.setLayoutManager((new GridLayoutManager(getActivity(), 2)));
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns the uncompressed file if compression fails. Callers call getPath on the result directly.
     */
    private File compressFile(File compressFile) {
        File compressedFile = null;
        try {
            compressedFile =  new Compressor(getActivity()).compressToFile(compressFile);
        } catch (IOException e) {
            e.printStackTrace();
            compressedFile = compressFile;
        }

        return compressedFile;
    }

    @Override
    public void onItemClick(Attachment item) {
        // The tapped item is looked up in the live list and that row is passed on; showMode then
        // recomputes delete mode from the updated selections.
        int index = list.indexOf(item);
        RealmController.with(getActivity()).updateAttachmentStatus(list.get(index));
        adapter.notifyDataSetChanged();
        showMode();
    }

    /** Delete mode is on while any attachment is selected, and the button shows it. */
    private void showMode() {
        deleteMode = false;
        // An empty list, or one with nothing selected, leaves delete mode off, and the loop stops
        // at the first selected item.
        for (Attachment attachment : list) {
            if (attachment.isSelected()) {
                deleteMode = true;
                break;
            }
        }
        if (deleteMode)
            fab.setImageResource(R.drawable.ic_delete);
        else
            fab.setImageResource(R.drawable.ic_attach_file);
    }

    /**
     * Opens the picture large. The dialog gets a detached copy, since its arguments may be saved.
     */
    @Override
    public void onItemLongClick(Attachment attachment) {
        Attachment image = new Attachment();
        image.setPath(attachment.getPath());
        image.setName(attachment.getName());
        Bundle bundle = new Bundle();
        bundle.putSerializable("path", image);
        ImageDisplay imageDisplay = new ImageDisplay();
        imageDisplay.setArguments(bundle);
        imageDisplay.show(getFragmentManager(), "imageDisplay");
    }

    @Override
    public void onStop() {
        super.onStop();
        // The Realm instance is closed while the fragment is stopped and reopened in onStart.
        RealmController.getInstance().close();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the close in onStop. On the first start it runs after onCreateView has
        // already queried through RealmController.with.
        RealmController.getInstance().open();
    }
}
