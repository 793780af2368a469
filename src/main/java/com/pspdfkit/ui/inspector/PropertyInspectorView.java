package com.pspdfkit.ui.inspector;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * One picker of the {@link PropertyInspector}.
 */
public interface PropertyInspectorView {
    /** The view that shows the picker. */
    @NonNull
    View getView();
}
