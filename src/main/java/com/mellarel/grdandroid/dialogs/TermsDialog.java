/*
 * Full-screen dialog that shows terms in a WebView beside an acceptance checkbox and reports the
 * checkbox state to a listener when the accept button is pressed. Before loading the page, the
 * WebView gets a custom client, JavaScript enabled, and its cache, history and SSL preferences
 * cleared. The dialog does not dismiss itself; the listener decides what to do with the agreed
 * flag.
 */
package com.mellarel.grdandroid.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;

import com.mellarel.grdandroid.R;

public class TermsDialog extends DialogFragment {


    /**
     * Receives the accept result; it has to be set through setOnCloseListener before the user can
     * press accept.
     */
    private OnCloseListener onCloseListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terms_dialog, container, false);
        WebView web = view.findViewById(R.id.terms);

        WebViewClient client = new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning false makes the WebView load each link itself instead of handing it to
                // another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                String message = "Invalid SSL certification ";
                builder.setMessage(message);
                builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }


        };

        web.setWebChromeClient(new WebChromeClient());
        web.setWebViewClient(client);

        WebSettings webSettings = web.getSettings();

        webSettings.setJavaScriptEnabled(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Clearing stored SSL choices, the cache with disk files, and history means each opening
        // loads the page without reusing earlier state.
        web.clearSslPreferences();
        web.clearCache(true);
        web.clearHistory();

        web.setHorizontalScrollBarEnabled(false);
        web.loadUrl("https://cms.docportal.example/company-terms/");

        CheckBox checkBox=view.findViewById(R.id.accept_terms);

        Button accept=view.findViewById(R.id.accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes true only when the checkbox is ticked; closing the dialog is left to the
                // listener.
                onCloseListener.onClose(checkBox.isChecked());
            }
        });

        return view;
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    @Override
    public int getTheme() {
        // Returns the FullScreenDialog style, which DialogFragment uses in place of the default
        // dialog theme.
        return R.style.FullScreenDialog;
    }

    public interface OnCloseListener {
        public void onClose(boolean agreed);
    }
}
