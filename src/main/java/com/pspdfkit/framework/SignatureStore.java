/*
 * Holds a list of signatures that can be read, appended to, or replaced as a whole.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.signatures.Signature;

import java.util.List;

public interface SignatureStore {

  @NonNull List<Signature> getSignatures();

  void addSignature(@NonNull Signature signature);

  void setSignatures(@NonNull List<Signature> signatures);
}
