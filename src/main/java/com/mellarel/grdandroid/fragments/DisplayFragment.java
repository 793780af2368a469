/*
 * Shows one stored document or one submission's PDF on screen, choosing the viewer by file
 * extension. Images load through Glide. PDFs render in a PdfFragment, and other types go to
 * Google's online viewer in a WebView or, when offline, to an external app. The document and
 * submission come from the shared Singleton's currentDocument and currentHistory, which must be
 * set before this fragment is created. Local copies live in a "getrdone" folder on external
 * storage; a missing PDF can be downloaded with Ion, after which viewPDF runs again on the saved
 * file.
 */
package com.mellarel.grdandroid.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mellarel.grdandroid.MainActivity;
import com.mellarel.grdandroid.R;
import com.mellarel.grdandroid.db.RealmController;
import com.mellarel.grdandroid.map.MapsFragment;
import com.mellarel.grdandroid.models.DocumentDetails;
import com.mellarel.grdandroid.models.SubmissionHistory;
import com.mellarel.grdandroid.utils.Singleton;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.ui.PdfFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DisplayFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = DisplayFragment.class.getSimpleName();
    private View rootView;
    /**
     * The submission being shown, set only in initView, which also registers the click listeners
     * that read it.
     */
    private SubmissionHistory history;
    private DocumentDetails documentDetails;
    /**
     * Read from the "isEditable" argument and false when no arguments are given. It decides
     * whether the operation bar shows and which name and URL a PDF is stored and fetched under.
     */
    private boolean editable = false;

    public DisplayFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pdfdisplay, container, false);
        ((MainActivity) getActivity()).unregisterReceiver();
        LinearLayout operation = rootView.findViewById(R.id.operation);
        documentDetails = Singleton.getInstance().currentDocument.getDocumentDetails();

        if (getArguments() != null) {
            editable = getArguments().getBoolean("isEditable", false);
        }

        if (editable) {
            operation.setVisibility(View.VISIBLE);
        }

        String fileName = documentDetails.getFileName();
        // The extension is the text after the last dot: "Report.v2.pdf" splits into Report, v2 and
        // pdf, giving "pdf". A name without a dot yields the whole name and falls to the default
        // branch. Matching is case sensitive, so "PDF" also goes to viewDocs.
        String[] split = fileName.split("\\.");
        String ext = split[split.length - 1];
        switch (ext) {
            case "png":
                viewImage(documentDetails.getUrl());
            case "jpg":
                viewImage(documentDetails.getUrl());
                break;
            case "pdf":
                // Only PDFs go through initView, so only they get the history bar, the click
                // listeners and the local-file or download flow.
                initView();
                break;
            default:
                viewDocs();
                break;
        }
        return rootView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void viewDocs() {
        // Online, the document is rendered remotely from its URL. Offline, a copy already saved in
        // the local folder is opened in another app.
        if (Singleton.getInstance().ONLINE) {

            ProgressDialog dialog = new ProgressDialog(getActivity(), R.style.MyTheme);
            dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            dialog.show();

            WebView webView = rootView.findViewById(R.id.web_view);
            WebViewClient webViewClient = new WebViewClient() {

                // Kept in the client so onPageFinished can dismiss the spinner shown just above.
                ProgressDialog progressDialog = dialog;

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

                @Override
                public void onPageFinished(WebView view, String url) {
                    progressDialog.dismiss();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets the WebView itself load every link it navigates to,
                    // instead of handing it to another app.
                    return false;
                }
            };
            webView.setVisibility(View.VISIBLE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(webViewClient);

            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            // Clearing remembered SSL choices, the cache and history makes each open fetch the
            // viewer page afresh.
            webView.clearSslPreferences();
            webView.clearCache(true);
            webView.clearHistory();

            webView.setHorizontalScrollBarEnabled(false);
            // The document's URL is appended as the url query parameter of the embedded viewer.
            webView.loadUrl("http://docs.google.com/viewer?embedded=true&url=" + documentDetails.getUrl());

        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file;
            try {
                // Spaces become underscores, the same rule downloadfile uses when saving, so a
                // downloaded file is found again under the same name.
                file = localFile(documentDetails.getFileName().replace(" ", "_"));
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            // The MIME type comes from the URL's extension, not from the file name. It is null
            // when the URL has no dot, and the intent then carries no type.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt(documentDetails.getUrl()));

            intent.setDataAndType(Uri.fromFile(file), mimeType);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), "No Application Available to View Excel", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Resolves a name inside the getrdone folder and throws IOException when its canonical path
     * leaves that folder; "../x.pdf" resolves beside the folder and is rejected. Callers log the
     * exception and stop. The file need not exist yet.
     */
    private File localFile(String name) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "getrdone");
        File file = new File(dir, name);
        if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    private String fileExt(String url) {
        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf(".") + 1);
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase();
        }
    }

    private void initView() {
        rootView.findViewById(R.id.attachment).setOnClickListener(this);
        rootView.findViewById(R.id.location).setOnClickListener(this);
        rootView.findViewById(R.id.check).setOnClickListener(this);

        TextView date = rootView.findViewById(R.id.date);
        TextView time = rootView.findViewById(R.id.comment);
        TextView attach = rootView.findViewById(R.id.attachment_count);

        // Must be set whenever editable is true, because the next lines and the location click
        // dereference it.
        history = Singleton.getInstance().currentHistory;

        // Only a submission (editable) has the history bar; a plain document has no history.
        if (editable) {
            attach.setText(String.valueOf(history.getNumberOfAttachment()));

            if (history.getDate() != null) {
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                // The date holds epoch milliseconds as text. Formatting and then splitting on the
                // single space separates day from time: 0 with a UTC default time zone gives
                // "01/01/1970 00:00", so date shows "01/01/1970" and the comment view "00:00".
                String[] datetime = formatter.format(Long.parseLong(history.getDate())).split(" ");
                date.setText(datetime[0]);
                time.setText(datetime[1]);
            }
        }

        if (editable) {
            // Submission PDFs are stored as id, underscore, template name. Id 12 with template
            // "Site Survey" becomes "12_Site_Survey"; downloadfile and its callback build the same
            // name.
            viewPDF(history.getId() + "_" + history.getTemplateName().replace(" ", "_"));
        } else {
            viewPDF(documentDetails.getFileName().replace(" ", "_"));

        }
    }

    private void viewImage(String url) {
        ImageView imageView = rootView.findViewById(R.id.imageView);
        imageView.setVisibility(View.VISIBLE);
        File imageFile;
        try {
            imageFile = localFile(documentDetails.getFileName().replace(" ", "_"));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // A locally saved copy is preferred; otherwise Glide loads the remote URL. Neither path
        // writes the image into the local folder.
        if (imageFile.exists()) {
            Glide.with(getActivity()).
                    load(imageFile)
                    .into(imageView);
        } else {
            Glide.with(getActivity()).
                    load(url)
                    .into(imageView);
        }
    }


    private void viewPDF(String name) {
        try {
            // Shown in both branches, before the existence check.
            rootView.findViewById(R.id.main).setVisibility(View.VISIBLE);
            File pdfFile = localFile(name);

            if (pdfFile.exists()) {

                // The PDF is opened from the local file URI, with form editing disabled and pages
                // scrolling vertically, fitted to width.
                final PdfFragment fragment = PdfFragment.newInstance(
                        PdfDocument.openDocument(getActivity(), Uri.fromFile(pdfFile)),
                        new PdfConfiguration.Builder()
                                .disableFormEditing()
                                .scrollDirection(PageScrollDirection.VERTICAL)
                                .fitMode(PageFitMode.FIT_TO_WIDTH)
                                .build());

                // Goes into this fragment's own layout container, unlike onClick, which replaces
                // the activity's container.
                getFragmentManager().beginTransaction().replace(R.id.main, fragment, "frag").commit();

                // Sending by email is offered only once a local file exists.
                showEmail(true, pdfFile);
            } else {

                // Downloading is offered only from this dialog. Cancel leaves the screen through
                // the activity's back handling.
                new android.support.v7.app.AlertDialog.Builder(getActivity())
                        .setTitle("Fetching File").setMessage("This file is not on your device. Would you like to download it?")
                        .setPositiveButton("Download", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Connectivity is judged by the shared ONLINE flag at the moment
                                // the button is pressed.
                                if (Singleton.getInstance().ONLINE)
                                    downloadfile();
                                else {
                                    dialog.dismiss();
                                    Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getActivity().onBackPressed();
                    }
                }).create().show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * With isVisible true, the send icon attaches the file to an email chooser. Existence and
     * readability are checked at click time, so a file removed later shows a toast. With false,
     * the icon is hidden and any earlier listener stays attached.
     */
    public void showEmail(boolean isVisible, final File file) {
        ImageView imageView = rootView.findViewById(R.id.send_mail);
        if (isVisible) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("message/rfc822");
                    if (file.exists() && file.canRead()) {
                        // The attachment is a copy with ".pdf" appended to its name:
                        // "12_Site_Survey" becomes "12_Site_Survey.pdf", and "a.pdf" becomes
                        // "a.pdf.pdf".
                        Uri uri = Uri.fromFile(copy(file));
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(intent, "Send email..."));
                    } else {
                        Toast.makeText(getActivity(), "Attachment Error", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Copies src byte for byte, 1024 bytes at a time, into a sibling file with ".pdf" appended,
     * overwriting any earlier copy. If src cannot be opened it returns null. If an IOException
     * occurs after the name is set, it returns that path anyway.
     */
    private File copy(File src) {
        File dst = null;
        try (InputStream in = new FileInputStream(src)) {
            dst = new File(src.getPath() + ".pdf");
            try (OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream. The loop also stops on 0, which
                // FileInputStream does not return for a non-empty buffer.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dst;
    }

    private void downloadfile() {

        // Same naming rule as initView, so the viewPDF call in the callback finds the downloaded
        // file.
        String file_name = editable ? history.getId() + "_" + history.getTemplateName().replace(" ", "_") : documentDetails.getFileName().replace(" ", "_");
        final File target;
        try {
            target = localFile(file_name);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle("Downloading");
        progressDialog.setMessage("Please wait we are downloading the file");
        progressDialog.show();

        // Ion streams the response straight into the target file, using the submission URL when
        // editable and the document URL otherwise.
        Ion.with(getActivity())
                .load(editable ? history.getUrl() : documentDetails.getUrl())
                .write(target)
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File file) {
                        try {
                            progressDialog.dismiss();
                            // On failure the partly written target is deleted, so a later viewPDF
                            // does not take it for a finished download.
                            if (e != null) {
                                e.printStackTrace();
                                target.delete();
                                Toast.makeText(getActivity(), "Download failed", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Rerunning viewPDF now takes the exists branch: it puts the
                            // PdfFragment in the container and shows the email icon.
                            if (editable) {
                                viewPDF(history.getId() + "_" + history.getTemplateName().replace(" ", "_"));
                            } else {
                                viewPDF(documentDetails.getFileName().replace(" ", "_"));
                            }
                            Log.e(TAG, "onCompleted: " + file.exists());
                        } catch (Exception exe) {
                            exe.printStackTrace();
                        }
                    }
                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.attachment:
                AttachmentFragment fragment = new AttachmentFragment();
                // Added to the back stack so Back returns to this document.
                getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container, fragment, "AttachmentFragment").commit();
                break;
            case R.id.location:
                // Coordinates are stored as strings and may hold the literal text "null". If
                // either is missing or "null", a toast is shown instead of the map.
                if (history.getLatitude() == null || history.getLatitude().equals("null")
                        || history.getLongitude() == null || history.getLongitude().equals("null")) {
                    Toast.makeText(getActivity(), "No Location set", Toast.LENGTH_SHORT).show();
                } else {
                    MapsFragment map = new MapsFragment();
                    // The map receives the coordinates as the string arguments "lat" and "lng".
                    Bundle data = new Bundle();
                    data.putString("lat", history.getLatitude());
                    data.putString("lng", history.getLongitude());
                    map.setArguments(data);
                    getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container, map, "map").commit();
                }
                break;
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Closes what onStart opened, so Realm access through the controller is valid only while
        // the fragment is started.
        RealmController.getInstance().close();
    }

    @Override
    public void onDestroy() {
        // Restarts through the activity what onCreateView's unregisterReceiver call paused for
        // this screen's lifetime.
        super.onDestroy();
        ((MainActivity) getActivity()).initJob();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the close in onStop; each start of the fragment reopens Realm.
        RealmController.getInstance().open();
    }
}
