/*
 * Opens the activity feature that matches a named PDF action: printing, the outline, search or the
 * save-as dialog.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.NamedAction;
import com.pspdfkit.document.DocumentActionListener;
import com.pspdfkit.ui.PSPDFKitViews;
import com.pspdfkit.ui.PdfActivityImpl;

/**
 * Handles named document actions by triggering the matching features of the activity.
 */
public final class NamedActionHandler implements DocumentActionListener {

    @NonNull private final PdfActivityImpl activity;

    public NamedActionHandler(@NonNull PdfActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onExecuteAction(@NonNull Action action) {

        // Returns true only for the named types handled below. Other action types, and named types
        // without a case, break out and return false, which marks the action as not handled.
        switch (action.getType()) {
            case NAMED:
                NamedAction namedAction = (NamedAction)action;
                switch (namedAction.getNamedActionType()) {
                    case PRINT:
                        activity.showPrintDialog();
                        return true;

                    case OUTLINE:
                        activity.getViews().toggleView(PSPDFKitViews.Type.VIEW_OUTLINE);
                        return true;

                    case SEARCH:
                    // FIND is treated the same as SEARCH.
                    case FIND:
                        activity.getViews().toggleView(PSPDFKitViews.Type.VIEW_SEARCH);
                        return true;

                    case SAVEAS:
                        activity.showSaveAsDialog();
                        return true;

                }
                break;
        }

        return false;
    }

}
