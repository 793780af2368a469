/*
 * Every read parses the whole stored JSON string into new Signature objects, and every write
 * serialises a full list and replaces that string, so addSignature is a read, append and write
 * through the other two methods. Reading and writing use the same keys (inkColor, lineWidth,
 * signer, lines), so a list written by setSignatures reads back with the same colour, width,
 * signer and points. Stored text that can't be parsed makes getSignatures throw
 * IllegalStateException; a JSON failure while writing throws IllegalArgumentException before
 * anything is stored.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.support.annotation.NonNull;

import com.pspdfkit.signatures.Signature;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The signatures the user kept, on the device: one JSON array in the app's shared preferences,
 * each signature with its ink colour, line width, signer and lines (x and y of each point in turn).
 */
public final class SharedPreferencesSignatureStore implements SignatureStore {
    /**
     * Name of the app-private preferences file that holds only the one signatures key.
     */
    private static final String PREFERENCES_NAME = "PSPDFKit.Signatures";
    private static final String KEY_SIGNATURES = "signatures";

    @NonNull private final SharedPreferences preferences;

    public SharedPreferencesSignatureStore(@NonNull Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public List<Signature> getSignatures() {
        List<Signature> signatures = new ArrayList<>();
        try {
            // With nothing stored yet the default "[]" parses to an empty array, so the method
            // returns an empty list rather than failing.
            JSONArray array = new JSONArray(preferences.getString(KEY_SIGNATURES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                JSONArray jsonLines = object.getJSONArray("lines");
                List<List<PointF>> lines = new ArrayList<>();
                for (int j = 0; j < jsonLines.length(); j++) {
                    JSONArray coordinates = jsonLines.getJSONArray(j);
                    List<PointF> line = new ArrayList<>();
                    // Coordinates are read in pairs; k + 1 < length drops a trailing odd value,
                    // e.g. five numbers give two points.
                    for (int k = 0; k + 1 < coordinates.length(); k += 2) {
                        line.add(new PointF((float) coordinates.getDouble(k), (float) coordinates.getDouble(k + 1)));
                    }
                    lines.add(line);
                }
                // A missing signer key becomes a null signer identifier.
                signatures.add(Signature.create(object.getInt("inkColor"), (float) object.getDouble("lineWidth"), lines,
                    object.has("signer") ? object.getString("signer") : null));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("The kept signatures can't be read.", e);
        }
        return signatures;
    }

    @Override
    public void addSignature(@NonNull Signature signature) {
        // The new signature is appended after the kept ones, and the whole list is written again.
        List<Signature> signatures = getSignatures();
        signatures.add(signature);
        setSignatures(signatures);
    }

    @Override
    public void setSignatures(@NonNull List<Signature> signatures) {
        JSONArray array = new JSONArray();
        try {
            for (Signature signature : signatures) {
                JSONArray lines = new JSONArray();
                for (List<PointF> line : signature.getLines()) {
                    JSONArray coordinates = new JSONArray();
                    for (PointF point : line) {
                        coordinates.put(point.x).put(point.y);
                    }
                    lines.put(coordinates);
                }
                // JSONObject.put with a null value removes the key, so a signature without signer
                // is stored without "signer" and reads back as null.
                array.put(new JSONObject().put("inkColor", signature.getInkColor()).put("lineWidth", signature.getLineWidth())
                    .put("signer", signature.getSignerIdentifier()).put("lines", lines));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("A signature can't be written.", e);
        }
        // apply() writes the file in the background but updates the in-memory preferences at once,
        // so a following getSignatures already sees this list.
        preferences.edit().putString(KEY_SIGNATURES, array.toString()).apply();
    }
}
