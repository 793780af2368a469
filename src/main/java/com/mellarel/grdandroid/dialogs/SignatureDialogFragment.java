/*
 * Dialog where the user draws a signature on a GestureOverlayView and gets it back as a Bitmap
 * through a listener. The title comes from the "title" argument, is shown above the drawing area
 * and is passed back with the bitmap on save. Save snapshots the view's drawing cache, reports it
 * and dismisses. Cancel reports null for both values and leaves closing to the listener. The
 * listener is set through setOnSignatureInteractionListener and cleared in onDetach.
 */
package com.mellarel.grdandroid.dialogs;

import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mellarel.grdandroid.R;

public class SignatureDialogFragment extends DialogFragment {

    private OnSignatureInteractionListener onSignatureInteractionListener;
    GestureOverlayView signatureView;
    private String title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_signature_dialog, container, false);

        signatureView = view.findViewById(R.id.signatureView);
        Button buttonSave = view.findViewById(R.id.buttonSave);
        Button buttonCancel = view.findViewById(R.id.buttonCancel);
        TextView textTitle = view.findViewById(R.id.textview_signaturetitle);

        Bundle extras = getArguments();
        title = extras.getString("title");
        textTitle.setText(title);

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        // Window features must be requested before content is set on the window, and
        // DialogFragment sets it only after onCreateView returns, so the title bar can be removed
        // here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    private void cancel() {
        if (onSignatureInteractionListener != null) {
            onSignatureInteractionListener.onSignatureFinished(null, null);

        }
    }

    public void save() {

        try {
            // Enabling the drawing cache lets getDrawingCache render the overlay, strokes
            // included, as a bitmap that createBitmap builds the result from.
            signatureView.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(signatureView.getDrawingCache());
            if (onSignatureInteractionListener != null) {
                onSignatureInteractionListener.onSignatureFinished(bitmap, title);
            }
        }catch (Exception ex)
        {
            Log.v("Gestures", ex.getMessage());
            ex.printStackTrace();
        }
        // Runs even when building or reporting the bitmap threw, because the catch block only
        // logs.
        dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener on detach stops callbacks into a host that is going away.
        onSignatureInteractionListener = null;
    }

    public void setOnSignatureInteractionListener(OnSignatureInteractionListener onSignatureInteractionListener) {
        this.onSignatureInteractionListener = onSignatureInteractionListener;
    }

    public interface OnSignatureInteractionListener {


        /**
         * On cancel both arguments are null; on save, title is the dialog's "title" argument.
         */
        void onSignatureFinished(Bitmap file, String title);
    }
}
