package com.pspdfkit.document.sharing;

import android.support.annotation.NonNull;

/**
 * One app to share a document with, and what it is asked to do with it.
 */
public final class ShareTarget {
    @NonNull private final ShareAction shareAction;
    /**
     * The share intent is sent to this package only, without a chooser.
     */
    @NonNull private final String packageName;

    public ShareTarget(@NonNull ShareAction shareAction, @NonNull String packageName) {
        this.shareAction = shareAction;
        this.packageName = packageName;
    }

    @NonNull
    public ShareAction getShareAction() {
        return shareAction;
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }
}
