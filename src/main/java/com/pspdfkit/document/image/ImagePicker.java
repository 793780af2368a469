package com.pspdfkit.document.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.pspdfkit.framework.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Lets the user pick an image from the gallery or take a photo with the camera. The picking
 * activity is started by a fragment without a view, added under the picker's tag, which survives
 * the host's recreation; a new picker with the same tag takes over its result.
 * <p>
 * A photo is written to a temporary file in the app's cache, handed to the camera through
 * {@link ImagePickerFileProvider}; {@link #deleteTemporaryFile(Context, Uri)} removes it once used.
 */
public class ImagePicker {
    /**
     * The request code tells onActivityResult where the image is: in the result data for the
     * gallery, in the stored file for the camera.
     */
    private static final int REQUEST_GALLERY = 1;
    private static final int REQUEST_CAPTURE = 2;
    /** The folder of the cache that the photos are written to (named in the file provider's paths). */
    private static final String PHOTO_DIRECTORY = "pspdfkit-images";

    /** Told of the picked image. */
    public interface OnImagePickedListener {
        void onImagePicked(@NonNull Uri imageUri);

        void onImagePickerCancelled();
    }

    @NonNull private final FragmentManager fragmentManager;
    @NonNull private final String fragmentTag;
    @Nullable private OnImagePickedListener listener;

    public ImagePicker(@NonNull FragmentManager fragmentManager, @NonNull String fragmentTag) {
        this.fragmentManager = fragmentManager;
        this.fragmentTag = fragmentTag;
    }

    /** Sets the listener, also for a picking that was started before the host was recreated. */
    public void setOnImagePickedListener(@Nullable OnImagePickedListener listener) {
        this.listener = listener;
        // A fragment that survived recreation is pointed at this picker, so its pending result
        // reaches this listener.
        final PickerFragment fragment = (PickerFragment) fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment != null) {
            fragment.picker = this;
        }
    }

    /** Opens the gallery; returns false if no app can pick an image. */
    public boolean startImageGallery() {
        // CATEGORY_OPENABLE asks only for Uris that can be opened as a stream.
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        return start(intent, REQUEST_GALLERY, null);
    }

    /** Opens the camera, which writes the photo to a temporary file; returns false if it can't. */
    public boolean startImageCapture() {
        // This adds the fragment if it is missing. requireContext throws if the fragment is not
        // attached.
        final Context context = fragment().requireContext();
        final Uri photoUri;
        try {
            final File directory = new File(context.getCacheDir(), PHOTO_DIRECTORY);
            // The directory is created only when missing; a failure is handled below as having no
            // file.
            if (!directory.isDirectory() && !directory.mkdirs()) {
                throw new IOException("Could not make " + directory);
            }
            // createTempFile gives each capture its own file, which stays empty until the camera
            // writes it.
            final File photo = File.createTempFile("photo", ".jpg", directory);
            // getUriForFile throws IllegalArgumentException when the directory is not among the
            // provider's paths.
            photoUri = FileProvider.getUriForFile(context, ImagePickerFileProvider.getAuthority(context), photo);
        } catch (IOException | IllegalArgumentException e) {
            Logger.log(Log.ERROR, "PSPDFKit.ImagePicker", e, "No file for the photo.");
            return false;
        }
        // The grant flags let the camera app write to the content Uri without permissions of its
        // own.
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return start(intent, REQUEST_CAPTURE, photoUri);
    }

    /**
     * Deletes the photo file of a capture once it is used; images that the picker did not write
     * are left alone. Returns whether a file was deleted.
     */
    public static boolean deleteTemporaryFile(@NonNull Context context, @NonNull Uri uri) {
        // Only Uris of this picker's provider are deleted, so images that other apps picked are
        // never touched.
        if (!ImagePickerFileProvider.getAuthority(context).equals(uri.getAuthority())) {
            return false;
        }
        // delete returns the number of removed files: 0 when the file was already gone.
        return context.getContentResolver().delete(uri, null, null) > 0;
    }

    @NonNull
    private PickerFragment fragment() {
        PickerFragment fragment = (PickerFragment) fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment == null) {
            fragment = new PickerFragment();
            // commitNow adds the fragment at once, so startActivityForResult can be called on it
            // right away.
            fragmentManager.beginTransaction().add(fragment, fragmentTag).commitNow();
        }
        // This is set every time, so the newest picker gets the result.
        fragment.picker = this;
        return fragment;
    }

    private boolean start(@NonNull Intent intent, int requestCode, @Nullable Uri photoUri) {
        final PickerFragment fragment = fragment();
        // Fails without a host activity, or when no installed app handles the intent.
        if (fragment.getActivity() == null || intent.resolveActivity(fragment.getActivity().getPackageManager()) == null) {
            return false;
        }
        // Stored before starting, because the capture result is read from this Uri. It is null for
        // the gallery.
        fragment.photoUri = photoUri;
        fragment.startActivityForResult(intent, requestCode);
        return true;
    }

    /** Starts the picking activity and takes its result; kept over the host's recreation. */
    public static final class PickerFragment extends Fragment {
        private static final String STATE_PHOTO_URI = "PSPDFKit.ImagePicker.PhotoUri";

        @Nullable ImagePicker picker;
        @Nullable Uri photoUri;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState != null) {
                // Restores the photo Uri when the host was recreated while the camera was open.
                photoUri = savedInstanceState.getParcelable(STATE_PHOTO_URI);
            }
        }

        @Override
        public void onSaveInstanceState(@NonNull Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putParcelable(STATE_PHOTO_URI, photoUri);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // If no picker has attached since recreation, the listener is null and nobody is told
            // of the result.
            final OnImagePickedListener listener = picker == null ? null : picker.listener;
            // For a capture, the image is the file passed as EXTRA_OUTPUT, so the stored Uri is
            // used, not the data.
            final Uri uri = requestCode == REQUEST_CAPTURE ? photoUri : data == null ? null : data.getData();
            if (resultCode == Activity.RESULT_OK && uri != null) {
                if (listener != null) {
                    listener.onImagePicked(uri);
                }
            } else {
                // A cancelled or failed capture leaves an empty temporary file, which is removed
                // here.
                if (requestCode == REQUEST_CAPTURE && uri != null) {
                    deleteTemporaryFile(requireContext(), uri);
                }
                if (listener != null) {
                    listener.onImagePickerCancelled();
                }
            }
            // Cleared so that a later result does not reuse this file.
            photoUri = null;
        }
    }
}
