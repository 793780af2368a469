package com.pspdfkit.events;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.actions.Action;

/**
 * Holder of command event types; it cannot be instantiated.
 */
public final class Commands {

    private Commands() {
    }

    /**
     * Event sent when you want to hide/show system user interface elements.
     */
    @Deprecated
    public static class ToggleSystemBars extends Command {
        /**
         * action is expected to hold one of these constants. Nothing here validates it.
         */
        public static final int TOGGLE = 0;
        public static final int SHOW = 1;
        public static final int HIDE = 2;

        public int action;

        public ToggleSystemBars(int action) {
            this.action = action;
        }
    }

    /**
     * Event sent when you want to hide/show PDF document action bar icons.
     */
    public static class ToggleActionBarIconsVisibility extends Command {
        /**
         * action is expected to be SHOW or HIDE. Nothing here validates it.
         */
        public static final int SHOW = 0;
        public static final int HIDE = 1;

        public int action;

        public ToggleActionBarIconsVisibility(int action) {
            this.action = action;
        }
    }

    /**
     * Event sent when you want to open an annotation editor on particular annotation.
     *
     * Use any of following constructors:
     * {@link #ShowAnnotationEditor(Annotation, boolean)}
     * {@link #ShowAnnotationEditor(Annotation, boolean, boolean)}
     */
    public static class ShowAnnotationEditor extends Command {
        public final Annotation annotation;
        public final boolean deleteOnEmpty;
        public final boolean isReadOnly;

        /**
         * Creates new ShowAnnotationEditor command with given annotation to edit and set flag whether the
         * annotation editor should be closed when the annotation is empty.
         *
         * @param annotation Annotation to edit.
         * @param deleteOnEmpty If set to {@code true}, annotation editing will be dismissed when annotation to edit is
         *                      empty.
         */
        public ShowAnnotationEditor(Annotation annotation, boolean deleteOnEmpty) {
            this.annotation = annotation;
            this.deleteOnEmpty = deleteOnEmpty;
            // The two-argument form always creates an editable (not read-only) editor.
            this.isReadOnly = false;
        }

        /**
         * Creates new ShowAnnotationEditor command with given annotation to edit, whether the
         * annotation editor should be closed when the annotation is empty, and whether annotation
         * editor should be readonly.
         *
         * @param annotation Annotation to edit.
         * @param deleteOnEmpty If set to {@code true}, annotation editing will be dismissed when annotation to edit is
         *                      empty.
         * @param isReadOnly If set to {@code true}, given annotation can't be edited.
         */
        public ShowAnnotationEditor(Annotation annotation, boolean deleteOnEmpty, boolean isReadOnly) {
            this.annotation = annotation;
            this.deleteOnEmpty = deleteOnEmpty;
            this.isReadOnly = isReadOnly;
        }
    }

    /**
     * Event sent when you want to scroll to particular page.
     *
     * Use any of these constructors:
     * {@link #ShowPage(int)}
     * {@link #ShowPage(int, int)}
     * {@link #ShowPage(int, boolean)}
     */
    public static class ShowPage extends Command {
        public final int pageIndex;
        /**
         * -1 marks that no source page was given.
         */
        public final int sourcePageIndex;

        public final boolean quickSnap;

        /**
         * Creates new ShowPage command to scroll to given page.
         *
         * @param pageIndex Index of a page to scroll to.
         */
        public ShowPage(@IntRange(from = 0) int pageIndex) {
            this.pageIndex = pageIndex;
            this.sourcePageIndex = -1;
            this.quickSnap = false;
        }

        /**
         * Creates new ShowPage command to scroll to given page and specify source page index.
         *
         * @param targetPageIndex Index of a page to scroll to.
         * @param sourcePageIndex Index of the page the scroll starts from.
         */
        public ShowPage( @IntRange(from = 0) int targetPageIndex, @IntRange(from = 0) int sourcePageIndex) {
            this.pageIndex = targetPageIndex;
            this.sourcePageIndex = sourcePageIndex;
            this.quickSnap = false;
        }

        /**
         * Creates new ShowPage command to scroll to given page with possibility of quick snap change.
         *
         * @param pageIndex Index of a page to scroll to.
         * @param quickSnap If set to {@code true}, quick snap change will be used, otherwise, pages will be scrolled one by one.
         */
        public ShowPage(int pageIndex, boolean quickSnap) {
            // Unlike the other constructors, pageIndex carries no IntRange annotation here.
            this.pageIndex = pageIndex;
            this.sourcePageIndex = -1;
            this.quickSnap = quickSnap;
        }

        @Override
        public boolean equals(Object o) {
          if (this == o) {
            return true;
          }
          if (o == null || getClass() != o.getClass()) {
            return false;
          }
          ShowPage showPage = (ShowPage)o;
          // Equality ignores sourcePageIndex, so two commands that differ only in their source
          // page compare equal. If that changes, change hashCode and toString together with it.
          return pageIndex == showPage.pageIndex && quickSnap == showPage.quickSnap;
        }

        @Override
        public int hashCode() {
          int result = pageIndex;
          // Standard 31-multiplier combine over the same two fields used by equals.
          result = 31 * result + (quickSnap ? 1 : 0);
          return result;
        }

        @Override
        public String toString() {
          return "ShowPage{"
              + "pageIndex=" + pageIndex
              + ", quickSnap=" + quickSnap
              + '}';
        }
    }

    /**
     * Event sent when you want to execute particular action.
     */
    @SuppressWarnings("WeakerAccess")
    public static class ExecuteAction extends Command {
        @NonNull
        public final Action action;

        public ExecuteAction(@NonNull Action action) {
            this.action = action;
        }
    }

    /**
     * Carries the text to search for. The constructor requires non-null, but the field has no
     * annotation.
     */
    public static class SearchSelectedText extends Command {
        public final String selectedText;

        public SearchSelectedText(@NonNull String selectedText) {
            this.selectedText = selectedText;
        }
    }

    public static class SelectAnnotation extends Command {
        @NonNull
        public final Annotation annotation;

        public SelectAnnotation(@NonNull Annotation annotation) {
            this.annotation = annotation;
        }
    }

    /**
     * An event sent when you want to deselect all selected annotations.
     */
    public static class ClearSelectedAnnotations extends Command {}

    /**
     * The base command type.
     */
    public static abstract class Command extends Events.Event {}
}
