package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.document.image.ImagePicker;
import com.pspdfkit.events.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of the image stamp tools: a tap on the page has the user pick an image (from the gallery or
 * the camera, as the subclass launches it), which becomes a stamp centred on the tap, sized by
 * {@link StampPlacementSettings}.
 */
public abstract class BaseAnnotationHandler extends TapModeHandler implements ImagePicker.OnImagePickedListener {
    /** Images larger than this on a side are read scaled down. */
    private static final int MAX_IMAGE_SIZE = 2048;

    /** Picks the image, under this handler's fragment tag. */
    @Nullable protected ImagePicker galleryHost;

    /** The tap the picked image goes to, in PDF coordinates of the page. */
    @Nullable private PointF tapPoint;

    public BaseAnnotationHandler(@NonNull AnnotationModeController host) {
        super(host);
    }

    @Override
    public void attach(@NonNull PageModeHost viewHolder, @NonNull EventBus eventBus) {
        super.attach(viewHolder, eventBus);
        // A new picker is made on each attach, tagged per page so the pickers of different pages
        // stay apart.
        galleryHost = new ImagePicker(host.getFragment().getFragmentManager(), getFragmentTag());
        galleryHost.setOnImagePickedListener(this);
    }

    @Override
    protected void handleTap(float x, float y) {
        // Ignores taps once another tool is active.
        if (host.getActiveAnnotationTool() != getAnnotationTool()) {
            return;
        }
        tapPoint = new PointF(x, y);
        // Turns the tap from view coordinates into PDF coordinates of the page.
        MatrixUtils.inverseTransformPoint(tapPoint, pageLayout.computeMatrix((Matrix) null));
        launchImageGallery();
    }

    @Override
    public void onImagePicked(@NonNull final Uri imageUri) {
        final PointF point = tapPoint;
        // Cleared before use, so a later pick without a new tap cannot reuse it.
        tapPoint = null;
        if (point == null) {
            // A pick with no pending tap adds no stamp, but the image is still released.
            onImageUriSelected(imageUri);
            return;
        }
        showProgress();
        // Reading and placing the image run off the main thread. The stamp is added on the main
        // thread.
        Single.fromCallable(new Callable<StampContent>() {
            @Override
            public StampContent call() throws IOException {
                return new StampContent(readImage(imageUri));
            }
        }).map(new PlaceStampAnnotation(new StampPlacementSettings(context), document, pageIndex, point))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object stamp) {
                        // Progress is hidden on both success and failure.
                        hideProgress();
                        host.prepareAnnotation((StampAnnotation) stamp);
                        addStampAnnotation((StampAnnotation) stamp);
                        // Runs on success, on failure and when there is no tap, so a photo's
                        // temporary file always goes.
                        onImageUriSelected(imageUri);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        hideProgress();
                        Logger.log(Log.ERROR, "PSPDFKit.ImageStamp", throwable, "The picked image could not be read.");
                        onImageUriSelected(imageUri);
                    }
                });
    }

    @Override
    public void onImagePickerCancelled() {
        // A cancelled pick leaves no tap behind for a later pick.
        tapPoint = null;
    }

    @NonNull
    private Bitmap readImage(@NonNull Uri uri) throws IOException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size. The stream is opened twice because the first pass
        // uses it up.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inJustDecodeBounds = false;
        // For a 5000×3000 image, ceil(5000/2048) = 3 is rounded up to 4, giving 1250×750. Rounding
        // up keeps each side at or below 2048, since the decoder applies only powers of two.
        options.inSampleSize = MathUtils.roundUpToPowerOfTwo(
                (int) Math.ceil(Math.max(options.outWidth, options.outHeight) / (float) MAX_IMAGE_SIZE));
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            final Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            // A stream that does not decode raises an IOException, which reaches the error
            // consumer and adds no stamp.
            if (bitmap == null) {
                throw new IOException("No image in " + uri);
            }
            return bitmap;
        }
    }

    /** The tag of the picker's fragment, one per page. */
    protected abstract String getFragmentTag();

    /** Has the user pick the image. */
    protected void launchImageGallery() {
    }

    /** The picked image was used (or could not be): a photo's temporary file can go. */
    protected void onImageUriSelected(@NonNull Uri uri) {
    }
}
