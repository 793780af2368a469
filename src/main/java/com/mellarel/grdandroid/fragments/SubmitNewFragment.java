/*
 * Builds an input form from the form fields of the current template PDF and turns it into either a
 * draft or a submitted, filled copy. onCreateView takes the template from the Singleton and opens
 * its PDF from the getrdone folder on external storage. It adds one row per field name: a button
 * that opens a choice dialog when the field has options, otherwise an edit box. Drafts and
 * submissions both read the rows' text through formData. submit also copies the template file and
 * writes those values into the copy's fields. The host activity must implement the interaction
 * listener, which is called after a draft is saved or a submit succeeds.
 */
package com.mellarel.grdandroid.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellarel.grdandroid.R;
import com.mellarel.grdandroid.db.RealmController;
import com.mellarel.grdandroid.dialogs.ChoiceDialog;
import com.mellarel.grdandroid.dialogs.SignatureDialogFragment;
import com.mellarel.grdandroid.models.Document;
import com.mellarel.grdandroid.models.ListItem;
import com.mellarel.grdandroid.models.RealmString;
import com.mellarel.grdandroid.models.SubmissionHistory;
import com.mellarel.grdandroid.utils.Singleton;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.forms.ComboBoxFormElement;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.forms.FormOption;
import com.pspdfkit.forms.FormType;
import com.pspdfkit.forms.RadioButtonFormElement;
import com.pspdfkit.forms.SignatureFormElement;
import com.pspdfkit.forms.TextFormElement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fills a new submission of the current template: one row per form field (a list of the web
 * service's choices for a text field named like a list's short code, the options of a combo box
 * or radio group), a comment, a drawn signature and attachments. It saves a draft, or submits:
 * the filled PDF is written as getrdone/&lt;id&gt;_&lt;template&gt;, its form data kept for upload
 * and a pending submission recorded. With the argument "USE_PAST_DATA" it starts from the values
 * of {@link Singleton#currentHistory}.
 */
public class SubmitNewFragment extends Fragment implements View.OnClickListener, SignatureDialogFragment.OnSignatureInteractionListener {
    /**
     * Field name to saved text, filled from a draft or from past data before the rows are made;
     * addRow takes each row's starting text from here.
     */
    private final Map<String, String> values = new LinkedHashMap<>();
    /**
     * Options for each field shown as a button; a name is present only when its field has at least
     * one option.
     */
    private final Map<String, List<String>> choices = new LinkedHashMap<>();
    /**
     * One row per field name in PDF order; the LinkedHashMap keeps that order in the JSON that
     * formData writes.
     */
    private final Map<String, TextView> rows = new LinkedHashMap<>();
    private Document template;
    private File templateFile;
    /**
     * Name of the field whose choice dialog is open, read back when the dialog's result arrives.
     */
    private String choosing;
    /**
     * Last signature drawn. While it is null, submit leaves the signature fields of the copy
     * untouched.
     */
    private Bitmap signature;
    /**
     * Also passed to goBackToMain, so it decides how far Back goes.
     */
    private boolean usePastData;
    private OnSubmitNewFragmentInteractionListener listener;
    private EditText comment;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity that does not implement the listener makes this cast throw
        // ClassCastException.
        listener = (OnSubmitNewFragmentInteractionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_submit_new, container, false);
        template = Singleton.getInstance().currentDocument;
        // Keeps the shared id matching the template this screen fills.
        Singleton.getInstance().currentDocumentId = template.getId();
        usePastData = getArguments() != null && getArguments().getBoolean("USE_PAST_DATA", false);
        // Spaces in the file name become underscores; for example, "Site Check.pdf" is looked for
        // as getrdone/Site_Check.pdf.
        templateFile = new File(folder(), template.getDocumentDetails().getFileName().replace(" ", "_"));
        comment = rootView.findViewById(R.id.comment);
        // All four buttons share the one onClick, which switches on the view id.
        for (int id : new int[]{R.id.sign, R.id.attachments, R.id.save_draft, R.id.submit}) {
            rootView.findViewById(id).setOnClickListener(this);
        }

        // Drafts are keyed by the template's file name as given, spaces included, so each template
        // has at most one draft. With USE_PAST_DATA, the draft is not read.
        String saved = usePastData ? pastData() : drafts().getString(template.getDocumentDetails().getFileName(), null);
        if (saved != null) {
            try {
                JSONArray array = new JSONArray(saved);
                // Each element must be an object with string "key" and "value". The first bad
                // element ends the loop through the catch, and the entries read before it are
                // kept.
                for (int i = 0; i < array.length(); i++) {
                    values.put(array.getJSONObject(i).getString("key"), array.getJSONObject(i).getString("value"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LinearLayout fields = rootView.findViewById(R.id.fields);
        // A view made again (back from the attachments) gets its rows made again, with their text.
        for (Map.Entry<String, TextView> row : rows.entrySet()) {
            // Text still in the rows overwrites the saved values, so edits made before the view
            // was destroyed win over the draft.
            values.put(row.getKey(), row.getValue().getText().toString());
        }
        // Emptied so that addRow can fill it again with views of the new layout.
        rows.clear();
        boolean signable = false;
        try {
            // Several PDF elements can share a name, such as the buttons of one radio group, so
            // only the first element of each name gets a row.
            for (FormElement element : PdfDocument.openDocument(getActivity(), Uri.fromFile(templateFile)).getFormProvider().getFormElements()) {
                // Tested on every element, duplicates included; signature elements get no row,
                // because addRow returns early for their type.
                signable |= element.getType() == FormType.SIGNATURE;
                if (!rows.containsKey(element.getName())) {
                    addRow(fields, element);
                }
            }
        } catch (IOException e) {
            // If the document can't be opened, the screen still shows. signable stays false, so
            // the sign button is hidden.
            Toast.makeText(getActivity(), "The template can't be read", Toast.LENGTH_SHORT).show();
        }
        rootView.findViewById(R.id.sign).setVisibility(signable ? View.VISIBLE : View.GONE);
        return rootView;
    }

    /** The saved form data of the submission to start from: the service's, or the one kept for upload. */
    private String pastData() {
        SubmissionHistory history = Singleton.getInstance().currentHistory;
        // The service's stored JSON comes first. Otherwise the copy that submit saved under the
        // submission's id is used; if there is none, null leaves the form empty.
        if (history.getJsonData() != null) {
            return history.getJsonData();
        }
        return getActivity().getSharedPreferences("JSONSubmissionData", 0).getString(history.getId(), null);
    }

    private void addRow(LinearLayout fields, FormElement element) {
        final String name = element.getName();
        List<String> options = new ArrayList<>();
        // A combo box or radio group offers its own options. A text field gets options only if a
        // stored list has the field's name as its nameShortcode. Any other type, signatures
        // included, gets no row.
        if (element.getType() == FormType.COMBOBOX) {
            for (FormOption option : ((ComboBoxFormElement) element).getOptions()) {
                options.add(option.getValue());
            }
        } else if (element.getType() == FormType.RADIOBUTTON) {
            // A radio group's options are the values of all the buttons in the element's form
            // field.
            for (FormElement button : element.getFormField().getFormElements()) {
                options.add(((RadioButtonFormElement) button).getValue());
            }
        } else if (element.getType() == FormType.TEXT) {
            ListItem list = RealmController.with(getActivity()).getRealm().where(ListItem.class).equalTo("nameShortcode", name).findFirst();
            if (list != null) {
                for (RealmString item : list.getItems()) {
                    options.add(item.getString());
                }
            }
        } else {
            return;
        }
        TextView row;
        // No options means free text. Any options mean a button whose text can only be changed to
        // a listed value through the choice dialog.
        if (options.isEmpty()) {
            row = new EditText(getActivity());
        } else {
            row = new Button(getActivity());
            choices.put(name, options);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(name);
                }
            });
        }
        row.setHint(name);
        // A name with no saved value gives null, which leaves the row empty and shows the hint.
        row.setText(values.get(name));
        rows.put(name, row);
        fields.addView(row);
    }

    private void choose(String name) {
        choosing = name;
        Bundle bundle = new Bundle();
        // The dialog gets a copy of the options in the same order, so the index it returns points
        // into choices. Request code 100 is the one onActivityResult checks for.
        bundle.putStringArrayList("data", new ArrayList<>(choices.get(name)));
        ChoiceDialog dialog = new ChoiceDialog();
        dialog.setArguments(bundle);
        dialog.setTargetFragment(this, 100);
        dialog.show(getFragmentManager(), "choice");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing intent or a missing "value" extra gives -1, which is ignored just like a
        // cancelled result. For example, options ["A", "B"] and index 1 set the row's text to "B".
        int index = data == null ? -1 : data.getIntExtra("value", -1);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && index >= 0) {
            rows.get(choosing).setText(choices.get(choosing).get(index));
        }
    }

    @Override
    public void onSignatureFinished(Bitmap bitmap, String title) {
        // On a null bitmap, the dialog found by the "signature" tag is dismissed, and any earlier
        // signature is kept.
        if (bitmap != null) {
            signature = bitmap;
        } else {
            ((SignatureDialogFragment) getFragmentManager().findFragmentByTag("signature")).dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sign:
                Bundle bundle = new Bundle();
                bundle.putString("title", template.getDisplayName());
                SignatureDialogFragment dialog = new SignatureDialogFragment();
                dialog.setArguments(bundle);
                dialog.setOnSignatureInteractionListener(this);
                dialog.show(getFragmentManager(), "signature");
                break;
            case R.id.attachments:
                // Replacing this fragment destroys its view; onCreateView rebuilds the rows on
                // return and carries their text over.
                getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container, new AttachmentFragment(), "AttachmentFragment").commit();
                break;
            case R.id.save_draft:
                // The "key" set lists the templates that have drafts. It is copied before adding,
                // because the set that getStringSet returns must not be changed in place.
                Set<String> keys = new HashSet<>(drafts().getStringSet("key", new HashSet<String>()));
                keys.add(template.getDocumentDetails().getFileName());
                // The draft's JSON is stored under the template file name, the same key
                // onCreateView reads.
                drafts().edit().putStringSet("key", keys).putString(template.getDocumentDetails().getFileName(), formData()).apply();
                listener.goBackToMain(usePastData);
                break;
            case R.id.submit:
                // A required field with no row is skipped; only an empty row stops the submit,
                // with a message for the first such field.
                for (RealmString required : template.getDocumentDetails().getTemplateDetails().getRequired_fields()) {
                    if (rows.containsKey(required.getString()) && TextUtils.isEmpty(rows.get(required.getString()).getText())) {
                        Toast.makeText(getActivity(), getString(R.string.field_required, required.getString()), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                try {
                    submit();
                } catch (IOException e) {
                    Toast.makeText(getActivity(), "The submission can't be saved", Toast.LENGTH_SHORT).show();
                    return;
                }
                listener.goBackToMain(usePastData);
                break;
        }
    }

    /**
     * Writes the filled copy of the template, keeps its form data for upload, records the pending
     * submission and drops the template's draft.
     */
    private void submit() throws IOException {
        // "local" plus the current time in milliseconds, for example "local1500000000000". It
        // names the copy, keys the saved JSON and becomes the submission's id.
        String id = "local" + System.currentTimeMillis();
        // Built from the display name, not the file name; for example, display name "Site Check"
        // gives getrdone/local1500000000000_Site_Check.
        File filled = new File(folder(), id + "_" + template.getDisplayName().replace(" ", "_"));
        // A byte copy, so the values are written into the copy and not into the template. Both
        // streams close even when a read or write fails.
        try (InputStream in = new FileInputStream(templateFile); OutputStream out = new FileOutputStream(filled)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        }
        PdfDocument document = PdfDocument.openDocument(getActivity(), Uri.fromFile(filled));
        // A text field gets the row's text, and a combo box gets the value's index in choices. For
        // a radio group, only the button whose own value equals the text is selected; for example,
        // "No" selects the "No" button and leaves "Yes" alone.
        for (FormElement element : document.getFormProvider().getFormElements()) {
            // Elements without a row, such as signatures, get an empty value.
            String value = rows.containsKey(element.getName()) ? rows.get(element.getName()).getText().toString() : "";
            // The signature test has to come first: signature fields have no row of their own, so
            // the empty-value check would skip them.
            if (element.getType() == FormType.SIGNATURE && signature != null) {
                ((SignatureFormElement) element).setSignatureBitmap(signature);
            } else if (value.isEmpty()) {
                // An empty value leaves the field as the template had it.
                continue;
            } else if (element.getType() == FormType.TEXT) {
                ((TextFormElement) element).setText(value);
            } else if (element.getType() == FormType.COMBOBOX) {
                ((ComboBoxFormElement) element).setSelectedIndex(choices.get(element.getName()).indexOf(value));
            } else if (element.getType() == FormType.RADIOBUTTON && value.equals(((RadioButtonFormElement) element).getValue())) {
                ((RadioButtonFormElement) element).select();
            }
        }
        // Writes the copy back only when a field was actually changed.
        document.saveIfModified();
        // The same JSON format as a draft, kept under the new id, where pastData later looks for
        // it.
        getActivity().getSharedPreferences("JSONSubmissionData", 0).edit().putString(id, formData()).apply();

        SubmissionHistory submission = new SubmissionHistory();
        submission.setId(id);
        submission.setTemplateName(template.getDisplayName());
        submission.setParentId(template.getId());
        // The revision is text. A non-number throws NumberFormatException here, after the copy and
        // the JSON have already been written.
        submission.setRevNumber(Integer.parseInt(template.getDocumentDetails().getRevNumber()));
        submission.setPageCount(document.getPageCount());
        submission.setStatus("pending");
        submission.setDate(String.valueOf(System.currentTimeMillis()));
        submission.setComment(comment.getText().toString());
        // Counts the attachments stored for the template's id, not for this submission's id.
        int attachments = RealmController.with(getActivity()).getAllAttachment(template.getId()).size();
        submission.setNumberOfAttachment(attachments);
        submission.setHasAttachment(attachments > 0);
        // The location is optional; without one, latitude and longitude stay unset.
        Location location = lastLocation();
        if (location != null) {
            submission.setLatitude(String.valueOf(location.getLatitude()));
            submission.setLongitude(String.valueOf(location.getLongitude()));
        }
        RealmController.with(getActivity()).addSubmition(submission);

        // The submitted template's draft is removed from both the "key" set and its own entry.
        Set<String> keys = new HashSet<>(drafts().getStringSet("key", new HashSet<String>()));
        keys.remove(template.getDocumentDetails().getFileName());
        drafts().edit().putStringSet("key", keys).remove(template.getDocumentDetails().getFileName()).apply();
    }

    /** The rows' values as [{"key": field, "value": value}, ...]. */
    private String formData() {
        JSONArray array = new JSONArray();
        try {
            for (Map.Entry<String, TextView> row : rows.entrySet()) {
                // Empty rows are left out, so reloading restores only the filled fields.
                if (row.getValue().getText().length() > 0) {
                    array.put(new JSONObject().put("key", row.getKey()).put("value", row.getValue().getText().toString()));
                }
            }
        } catch (JSONException e) {
            // Rethrown unchecked so that callers need no handler.
            throw new IllegalStateException(e);
        }
        return array.toString();
    }

    private Location lastLocation() {
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        try {
            // GPS first, then network. Either can be null, and a missing location permission also
            // ends in null through the SecurityException.
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    private SharedPreferences drafts() {
        // Drafts live in the "history" preferences: the "key" string set plus one JSON string per
        // template file name.
        return getActivity().getSharedPreferences("history", Context.MODE_PRIVATE);
    }

    private static File folder() {
        // Both the templates and their filled copies are read from and written to this one folder.
        return new File(Environment.getExternalStorageDirectory(), "getrdone");
    }

    /**
     * The host leaves the submission screen through this: Back once, or twice when isBack is set.
     */
    public interface OnSubmitNewFragmentInteractionListener {
        void goBackToMain(boolean isBack);
    }
}
