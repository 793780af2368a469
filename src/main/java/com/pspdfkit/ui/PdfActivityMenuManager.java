/*
 * Builds and maintains the action-bar options menu of the PDF activity from a
 * PdfActivityConfiguration and the current document, and routes item clicks to an
 * ActivityMenuListener. The constructor resolves icon resource ids and colors from the theme and
 * loads one drawable per icon and state. onPrepareOptionsMenu rebuilds the menu on every call and
 * enables or dims items based on whether a document is loaded and what it permits. updateMenuIcons
 * records which view is active and tints each existing item's normal or activated drawable. The
 * icon setters and hideMenu/showMenu re-apply that state, the latter by asking the activity to
 * re-prepare the menu.
 */
package com.pspdfkit.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pspdfkit.R;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.document.DocumentPermissions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.printing.DocumentPrintManager;
import com.pspdfkit.framework.ServiceLocator;
import com.pspdfkit.framework.AccessibilityUtils;
import com.pspdfkit.framework.ViewUtils;
import com.pspdfkit.ui.toolbar.ToolbarCoordinatorLayout;

/**
 * Manages {@link PdfActivity} menu. Responsible for host activity's menu creation, state and behavior.
 */
public class PdfActivityMenuManager implements PdfActivityToolbarApi
{
    /** Menu item id for thumbnail grid */
    public static final @IdRes int MENU_OPTION_THUMBNAIL_GRID = R.id.pspdf__menu_option_thumbnail_grid;
    /** Menu item id for search */
    @IdRes public static final int MENU_OPTION_SEARCH = R.id.pspdf__menu_option_search;
    /** Menu item id for outline */
    @IdRes public static final int MENU_OPTION_OUTLINE = R.id.pspdf__menu_option_outline;
    /** Menu item id for edit annotations */
    @IdRes public static final int MENU_OPTION_EDIT_ANNOTATIONS = R.id.pspdf__menu_option_edit_annotations;
    /** Menu item id for share */
    @IdRes public static final int MENU_OPTION_SHARE = R.id.pspdf__menu_option_share;
    /** Menu item id for settings */
    @IdRes public static final int MENU_OPTION_SETTINGS = R.id.pspdf__menu_option_settings;

    /**
     * Enum indicating which of the views controlled by this activity is currently showing.
     */
    enum ActiveViewComponent
    {
        /** None of the views are currently showing. */
        NONE,
        /** Document thumbnail grid is currently visible. */
        THUMBNAIL_GRID,
        /** Search view is currently showing. */
        SEARCH,
        /** Document outline is currently showing. */
        OUTLINE,
        /** Annotation creation toolbar is active. */
        ANNOTATION_CREATION_TOOLBAR,
        /** Settings popup is visible */
        SETTINGS
    }

    /**
     * Callback for {@link PdfActivityMenuManager}
     */
    interface ActivityMenuListener
    {
        /**
         * Used for the thumbnail grid and outline items, which toggle their view with no delay.
         */
        void toggleView(@NonNull PSPDFKitViews.Type type);

        /**
         * Used only for search: onOptionsItemSelected passes a delay of 300 when the configured
         * search type equals 1, otherwise 0.
         */
        void toggleView(@NonNull PSPDFKitViews.Type type, long delay);

        /**
         * Invoked for the edit-annotations item, which does not pass a view type.
         */
        void toggleAnnotationCreationMode();

        /**
         * The anchor is the settings item's own view, or the toolbar coordinator's last child when
         * that view can't be found by id.
         */
        void showSettingsPopupWindow(View anchor);

        /**
         * Invoked for the share item, whether it was added because sharing is enabled or only
         * because printing is available.
         */
        void showSharingMenu();
    }

    /**
     * Receives every click that onOptionsItemSelected recognizes; the manager itself opens no
     * views.
     */
    @NonNull private final ActivityMenuListener listener;
    /**
     * Supplies the theme, drawables and strings, is searched for the settings anchor view, and is
     * asked to invalidate its options menu on hideMenu/showMenu.
     */
    @NonNull private final Activity owner;
    /**
     * Decides which items onPrepareOptionsMenu adds, and whether the share item shows the share or
     * print drawable.
     */
    @NonNull private final PdfActivityConfiguration activityConfiguration;

    /**
     * Remembered so that color and icon setters, which call the no-argument updateMenuIcons,
     * re-apply the same active view instead of resetting it to NONE.
     */
    @NonNull private ActiveViewComponent lastActiveViewComponent = ActiveViewComponent.NONE;

    /**
     * Reassigned each time onPrepareOptionsMenu adds the item; null until then, and
     * updateMenuIconState skips null items.
     */
    @Nullable private MenuItem miOutline;
    @Nullable private MenuItem miSearch;
    @Nullable private MenuItem miThumbnailGrid;
    @Nullable private MenuItem miEditAnnotations;
    @Nullable private MenuItem miSettings;
    @Nullable private MenuItem miShare;

    /**
     * Tint applied to every non-activated icon; read from the theme, white if the attribute is
     * missing.
     */
    @ColorInt private int iconsColor;
    @DrawableRes private int outlineIcon;
    @DrawableRes private int searchIcon;
    @DrawableRes private int thumbnailGridIcon;
    @DrawableRes private int editAnnotationsIcon;
    @DrawableRes private int shareIcon;
    @DrawableRes private int printIcon;
    @DrawableRes private int settingsIcon;

    /**
     * Tint applied to an icon only while its view is the active one and it has an activated
     * drawable.
     */
    @ColorInt private int iconsColorActivated;
    @DrawableRes private int outlineIconActivated;
    @DrawableRes private int searchIconActivated;
    @DrawableRes private int thumbnailGridIconActivated;
    @DrawableRes private int editAnnotationsIconActivated;
    @DrawableRes private int settingsIconActivated;

    /**
     * Each drawable below is a single shared instance: onPrepareOptionsMenu sets its alpha and
     * updateMenuIconState tints it and puts it on the item, so both changes land on the same
     * object.
     */
    @Nullable private Drawable thumbnailGridIconDrawable;
    @Nullable private Drawable thumbnailGridIconActivatedDrawable;
    @Nullable private Drawable outlineIconDrawable;
    @Nullable private Drawable outlineIconActivatedDrawable;
    @Nullable private Drawable searchIconDrawable;
    @Nullable private Drawable searchIconActivatedDrawable;
    @Nullable private Drawable editAnnotationsIconDrawable;
    @Nullable private Drawable editAnnotationsIconActivatedDrawable;
    @Nullable private Drawable shareIconDrawable;
    @Nullable private Drawable printIconDrawable;
    @Nullable private Drawable settingsIconDrawable;
    @Nullable private Drawable settingsIconActivatedDrawable;

    /**
     * Set to false by hideMenu, which makes onPrepareOptionsMenu leave the menu empty.
     */
    private boolean showingMenu = true;

    public PdfActivityMenuManager(@NonNull Activity owner, @NonNull ActivityMenuListener listener,
                                  @NonNull PdfActivityConfiguration activityConfiguration) {
        this.owner = owner;
        this.listener = listener;
        this.activityConfiguration = activityConfiguration;

        // Attributes come from the style the theme names in pspdf__actionBarIconsStyle, falling
        // back to pspdf__ActionBarIcons when the theme sets none.
        final TypedArray a = owner.getTheme().obtainStyledAttributes(null, R.styleable.pspdf__ActionBarIcons,
            R.attr.pspdf__actionBarIconsStyle, R.style.pspdf__ActionBarIcons);

        // inflate and interpret attrs
        this.iconsColor = a.getColor(R.styleable.pspdf__ActionBarIcons_pspdf__iconsColor,
                ContextCompat.getColor(owner, R.color.pspdf__color_white));
        // Each icon falls back to a built-in drawable when the styled attribute is absent, so
        // these ids are always set.
        this.outlineIcon = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__outlineIcon,
                R.drawable.pspdf__ic_outline);
        this.searchIcon = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__searchIcon,
                R.drawable.pspdf__ic_search);
        this.thumbnailGridIcon = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__gridIcon,
                R.drawable.pspdf__ic_thumbnails);
        this.editAnnotationsIcon = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__editAnnotationsIcon,
                R.drawable.pspdf__ic_edit_annotations);
        this.shareIcon = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__shareIcon,
                R.drawable.pspdf__ic_share);
        this.printIcon = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__printIcon,
                R.drawable.pspdf__ic_print);
        this.settingsIcon = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__settingsIcon,
                R.drawable.pspdf__ic_settings);

        // Activated defaults reuse the normal icons except the thumbnail grid, which has its own
        // active drawable; both colors default to white, so active and inactive icons look alike
        // unless a theme sets them.
        this.iconsColorActivated = a.getColor(R.styleable.pspdf__ActionBarIcons_pspdf__iconsColorActivated,
                ContextCompat.getColor(owner, R.color.pspdf__color_white));
        this.outlineIconActivated = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__outlineIconActivated,
                R.drawable.pspdf__ic_outline);
        this.searchIconActivated = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__searchIconActivated,
                R.drawable.pspdf__ic_search);
        this.thumbnailGridIconActivated = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__gridIconActivated,
                R.drawable.pspdf__ic_thumbnails_active);
        this.editAnnotationsIconActivated = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__editAnnotationsIconActivated,
                R.drawable.pspdf__ic_edit_annotations);
        this.settingsIconActivated = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__settingsIconActivated,
                R.drawable.pspdf__ic_settings);


        // All attribute reads must happen before this line, because the TypedArray may not be used
        // after recycling.
        a.recycle();

        // create drawables
        thumbnailGridIconDrawable = ViewUtils.getDrawable(this.owner, thumbnailGridIcon);
        // Drawables are created once here and replaced only by the icon setters, so the alpha and
        // tint later set on them persist between menu rebuilds.
        thumbnailGridIconActivatedDrawable = ViewUtils.getDrawable(this.owner, thumbnailGridIconActivated);
        outlineIconDrawable = ViewUtils.getDrawable(this.owner, outlineIcon);
        outlineIconActivatedDrawable = ViewUtils.getDrawable(this.owner, outlineIconActivated);
        searchIconDrawable = ViewUtils.getDrawable(this.owner, searchIcon);
        searchIconActivatedDrawable = ViewUtils.getDrawable(this.owner, searchIconActivated);
        editAnnotationsIconDrawable = ViewUtils.getDrawable(this.owner, editAnnotationsIcon);
        editAnnotationsIconActivatedDrawable = ViewUtils.getDrawable(this.owner, editAnnotationsIconActivated);
        shareIconDrawable = ViewUtils.getDrawable(this.owner, shareIcon);
        printIconDrawable = ViewUtils.getDrawable(this.owner, printIcon);
        settingsIconDrawable = ViewUtils.getDrawable(this.owner, settingsIcon);
        settingsIconActivatedDrawable = ViewUtils.getDrawable(this.owner, settingsIconActivated);

        // No menu item exists yet, so each updateMenuIconState call returns early; this call only
        // stores the initial NONE state.
        updateMenuIcons();
    }

    /**
     * Fill the menu with options
     */
    @SuppressLint("AlwaysShowAction")
    public boolean onPrepareOptionsMenu(@NonNull Menu menu, @Nullable PdfDocument document) {
        // Clear menu so it's always in the correct state.
        menu.clear();

        // The menu was already cleared above, so a hidden menu ends up with no items, and the
        // method returns false.
        if (!showingMenu) {
            return false;
        }

        // Stays false if the configuration enables no option.
        boolean optionWasAdded = false;

        // Add annotation creation mode.
        if (ServiceLocator.getTextStates().canEditAnnotations(activityConfiguration.getConfiguration())) {
            // Items are added in this sequence, each with group 0 and order 0: edit annotations,
            // outline, search, settings, share, thumbnail grid.
            miEditAnnotations = menu.add(0, MENU_OPTION_EDIT_ANNOTATIONS, 0,
                    AccessibilityUtils.getString(owner, R.string.pspdf__annotations, null));

            // Enable / disable item depending on the permissions.
            final boolean showEnabled = document != null && document.hasPermission(DocumentPermissions.ANNOTATIONS_AND_FORMS);

            // Alpha 255 draws the icon fully opaque and 128 at about half opacity, so a disabled
            // item also looks dimmed; only the non-activated drawable gets this alpha.
            if (editAnnotationsIconDrawable != null) {
                editAnnotationsIconDrawable.setAlpha(showEnabled ? 255 : 128);
            }
            // menu.add may return null, so the item is configured only when present;
            // optionWasAdded is still set either way.
            if (miEditAnnotations != null) {
                miEditAnnotations.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                miEditAnnotations.setEnabled(showEnabled);
            }
            optionWasAdded = true;
        }

        // The outline item also hosts the annotation and bookmark lists, so it is added when any
        // of the three is enabled.
        if (activityConfiguration.isOutlineEnabled() ||
            activityConfiguration.isAnnotationListEnabled() ||
            activityConfiguration.isBookmarkListEnabled()) {
            miOutline = menu.add(0, MENU_OPTION_OUTLINE, 0,
                    AccessibilityUtils.getString(owner, R.string.pspdf__activity_menu_outline, null));

            // With no document the outline counts as empty, and isOutlineEnabled is false
            // regardless of configuration.
            final boolean outlineIsEmpty = document == null || document.getInternal().outline.isEmpty();
            // Example: only the outline enabled and the document has no outline gives false, so
            // the item is disabled and retitled; if the bookmark list is also enabled it stays
            // enabled despite the empty outline.
            final boolean isOutlineEnabled = document != null && (!outlineIsEmpty || activityConfiguration.isAnnotationListEnabled() || activityConfiguration.isBookmarkListEnabled());
            if (outlineIconDrawable != null) {
                outlineIconDrawable.setAlpha(isOutlineEnabled ? 255 : 128);
            }
            if (miOutline != null) {
                if (!isOutlineEnabled) {
                    miOutline.setTitle(R.string.pspdf__activity_menu_no_outline);
                }
                miOutline.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                miOutline.setEnabled(isOutlineEnabled);
            }
            optionWasAdded = true;
        }

        if (activityConfiguration.isSearchEnabled()) {
            // Add search menu option.
            miSearch = menu.add(0, MENU_OPTION_SEARCH, 0, AccessibilityUtils.getString(owner, R.string.pspdf__activity_menu_search, null));

            // Search, settings and the thumbnail grid need only a loaded document to be enabled.
            if (searchIconDrawable != null) {
                searchIconDrawable.setAlpha((document != null) ? 255 : 128);
            }
            if (miSearch != null) {
                miSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                miSearch.setEnabled(document != null);
            }
            optionWasAdded = true;
        }

        // Add settings menu option.
        if (activityConfiguration.isSettingsItemEnabled()) {
            miSettings = menu.add(0, MENU_OPTION_SETTINGS, 0, AccessibilityUtils.getString(owner, R.string.pspdf__activity_menu_settings, null));

            if (settingsIconDrawable != null) {
                settingsIconDrawable.setAlpha((document != null) ? 255 : 128);
            }
            if (miSettings != null) {
                miSettings.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                miSettings.setEnabled(document != null);
            }
            optionWasAdded = true;
        }

        // Add share menu.
        if (activityConfiguration.isShareEnabled() ||
            DocumentPrintManager.get().isPrintingAvailable(activityConfiguration)) {
            // Added if sharing is enabled or printing is available; both cases use the same item
            // id and title.
            miShare = menu.add(0, MENU_OPTION_SHARE, 0, AccessibilityUtils.getString(owner, R.string.pspdf__share, null));
            optionWasAdded = true;
            if (miShare != null) {
                boolean enableOption = document != null;

                // Example: sharing disabled, printing available, document loaded gives
                // isPrintingEnabled as the result; with sharing enabled the item is enabled as
                // soon as a document exists.
                if (enableOption &&
                    !activityConfiguration.isShareEnabled() &&
                    DocumentPrintManager.get().isPrintingAvailable(activityConfiguration)) {
                    // If sharing is not enabled but printing is, then only enable the share option if printing is enabled.
                    enableOption = DocumentPrintManager.get().isPrintingEnabled(activityConfiguration, document);
                }

                miShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                miShare.setEnabled(enableOption);

                // Both the share and print drawables get the same alpha, since updateMenuIcons
                // shows one of them depending on whether sharing is enabled.
                if (shareIconDrawable != null) {
                    shareIconDrawable.setAlpha(enableOption ? 255 : 128);
                }
                if (printIconDrawable != null) {
                    printIconDrawable.setAlpha(enableOption ? 255 : 128);
                }
            }
        }

        if (activityConfiguration.isThumbnailGridEnabled()) {
            miThumbnailGrid = menu.add(0, MENU_OPTION_THUMBNAIL_GRID, 0,
                AccessibilityUtils.getString(owner, R.string.pspdf__activity_menu_pagegrid, null));

            if (thumbnailGridIconDrawable != null) {
                thumbnailGridIconDrawable.setAlpha((document != null) ? 255 : 128);
            }
            if (miThumbnailGrid != null) {
                miThumbnailGrid.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                miThumbnailGrid.setEnabled(document != null);
            }
            optionWasAdded = true;
        }

        // False when no option applies, for example when every feature is disabled in the
        // configuration.
        return optionWasAdded;
    }

    /**
     * Returns true only for the three view toggles; every other id, handled or not, falls through
     * to false.
     */
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == MENU_OPTION_THUMBNAIL_GRID) {
            listener.toggleView(PSPDFKitViews.Type.VIEW_THUMBNAIL_GRID);
            return true;
        }

        if (itemId == MENU_OPTION_SEARCH) {
            // The delay choice depends only on the configured search type; the listener decides
            // how it is applied.
            listener.toggleView(PSPDFKitViews.Type.VIEW_SEARCH, activityConfiguration.getSearchType() == 1 ? 300 : 0);
            return true;
        }

        if (itemId == MENU_OPTION_OUTLINE) {
            listener.toggleView(PSPDFKitViews.Type.VIEW_OUTLINE);
            return true;
        }

        if (itemId == MENU_OPTION_EDIT_ANNOTATIONS) {
            listener.toggleAnnotationCreationMode();
        } else if (itemId == MENU_OPTION_SETTINGS) {
            // The item's view is looked up by the item id in the activity's view hierarchy.
            View view = owner.findViewById(MENU_OPTION_SETTINGS);
            if (view == null) {
                // The menu item view can't be found by its id, so fall back
                // to the last child of the toolbar coordinator as the anchor.
                ToolbarCoordinatorLayout tcl = owner.findViewById(R.id.pspdf__toolbar_coordinator);
                // The last child is chosen on the assumption that the settings item is laid out
                // last in the toolbar coordinator.
                view = tcl.getChildAt(tcl.getChildCount() - 1);
            }
            listener.showSettingsPopupWindow(view);
        } else if (itemId == MENU_OPTION_SHARE) {
            listener.showSharingMenu();
        }

        return false;
    }

    @ColorInt
    @Override
    public int getToolbarIconsColor() {
        // Returns the current tint, which setToolbarIconsColor may have changed since
        // construction.
        return iconsColor;
    }

    @Override
    @ColorInt
    public int getToolbarIconsColorActivated() {
        return iconsColorActivated;
    }

    @Override
    @DrawableRes public int getOutlineIcon() {
        // Returns the resource id resolved from the theme in the constructor; the icon setters
        // replace only the drawable.
        return outlineIcon;
    }

    @Override
    @DrawableRes public int getSearchIcon() {
        return searchIcon;
    }

    @Override
    @DrawableRes public int getThumbnailGridIcon() {
        return thumbnailGridIcon;
    }

    @Override
    @DrawableRes public int getEditAnnotationsIcon() {
        return editAnnotationsIcon;
    }

    @Override
    @DrawableRes public int getShareIcon() {
        return shareIcon;
    }

    @Override
    @DrawableRes public int getPrintIcon() {
        return printIcon;
    }

    @Override
    @DrawableRes public int getSettingsIcon() {
        return settingsIcon;
    }

    @Override
    @DrawableRes public int getOutlineIconActivated() {
        return outlineIconActivated;
    }

    @Override
    @DrawableRes public int getSearchIconActivated() {
        return searchIconActivated;
    }

    @Override
    @DrawableRes public int getThumbnailGridIconActivated() {
        return thumbnailGridIconActivated;
    }

    @Override
    @DrawableRes public int getEditAnnotationsIconActivated() {
        return editAnnotationsIconActivated;
    }

    @Override
    @DrawableRes public int getSettingsIconActivated() {
        return settingsIconActivated;
    }

    @Override
    public void setToolbarIconsColor(@ColorInt int iconsColor) {
        // updateMenuIcons re-tints every existing item with the new color and keeps the active
        // view unchanged.
        this.iconsColor = iconsColor;
        updateMenuIcons();
    }

    @Override
    public void setToolbarIconsColorActivated(@ColorInt int iconsColorActivated) {
        this.iconsColorActivated = iconsColorActivated;
        updateMenuIcons();
    }

    @Override
    public void setOutlineIcon(@DrawableRes int iconRes) {
        // Loads a new drawable; its alpha stays at the default until the next onPrepareOptionsMenu
        // sets it.
        this.outlineIconDrawable = ViewUtils.getDrawable(owner, iconRes);
        updateMenuIcons();
    }

    @Override
    public void setSearchIcon(@DrawableRes int iconRes) {
        this.searchIconDrawable = ViewUtils.getDrawable(owner, iconRes);
        updateMenuIcons();
    }

    @Override
    public void setThumbnailGridIcon(@DrawableRes int iconRes) {
        this.thumbnailGridIconDrawable = ViewUtils.getDrawable(owner, iconRes);
        updateMenuIcons();
    }

    @Override
    public void setEditAnnotationsIcon(@DrawableRes int iconRes) {
        this.editAnnotationsIconDrawable = ViewUtils.getDrawable(owner, iconRes);
        updateMenuIcons();
    }

    @Override
    public void setShareIcon(@DrawableRes int iconRes) {
        // The share item shows this drawable only when sharing is enabled in the configuration.
        this.shareIconDrawable = ViewUtils.getDrawable(owner, iconRes);
        updateMenuIcons();
    }

    @Override
    public void setPrintIcon(@DrawableRes int iconRes) {
        // The share item shows this drawable when sharing is disabled, which is the case where the
        // item exists only for printing.
        this.printIconDrawable = ViewUtils.getDrawable(owner, iconRes);
        updateMenuIcons();
    }

    @Override
    public void setSettingsIcon(@DrawableRes int iconRes) {
        this.settingsIconDrawable = ViewUtils.getDrawable(owner, iconRes);
        updateMenuIcons();
    }

    @Override
    public void setOutlineIconActivated(@DrawableRes int iconRes) {
        // Becomes visible only while the outline is the active view passed to updateMenuIcons.
        this.outlineIconActivatedDrawable = ViewUtils.getDrawable(owner, iconRes);
        updateMenuIcons();
    }

    @Override
    public void setSearchIconActivated(@DrawableRes int iconRes) {
        this.searchIconActivatedDrawable = ViewUtils.getDrawable(owner, iconRes);
        updateMenuIcons();
    }

    @Override
    public void setThumbnailGridIconActivated(@DrawableRes int iconRes) {
        this.thumbnailGridIconActivatedDrawable = ViewUtils.getDrawable(owner, iconRes);
        updateMenuIcons();
    }

    @Override
    public void setEditAnnotationsIconActivated(@DrawableRes int iconRes) {
        this.editAnnotationsIconActivatedDrawable = ViewUtils.getDrawable(owner, iconRes);
        updateMenuIcons();
    }

    @Override
    public void setSettingsIconActivated(@DrawableRes int iconRes) {
        this.settingsIconActivatedDrawable = ViewUtils.getDrawable(owner, iconRes);
        updateMenuIcons();
    }

    //region Private internal methods

    private void updateMenuIcons() {
        // Replays the last recorded state so a color or icon change doesn't reset which view looks
        // active.
        updateMenuIcons(lastActiveViewComponent);
    }

    // This sets the state of the drawable to activated if we're currently showing that view.
    void updateMenuIcons(@NonNull ActiveViewComponent focusedView) {
        // Stored before tinting so later no-argument calls reuse this state.
        lastActiveViewComponent = focusedView;

        // Each item is active only when focusedView matches its component, so at most one item
        // shows its activated icon.
        updateMenuIconState(miOutline, focusedView == ActiveViewComponent.OUTLINE,
                iconsColor, iconsColorActivated, outlineIconDrawable, outlineIconActivatedDrawable);
        updateMenuIconState(miSearch, focusedView == ActiveViewComponent.SEARCH,
                iconsColor, iconsColorActivated, searchIconDrawable, searchIconActivatedDrawable);
        updateMenuIconState(miThumbnailGrid, focusedView == ActiveViewComponent.THUMBNAIL_GRID,
                iconsColor, iconsColorActivated, thumbnailGridIconDrawable, thumbnailGridIconActivatedDrawable);
        updateMenuIconState(miEditAnnotations, focusedView == ActiveViewComponent.ANNOTATION_CREATION_TOOLBAR,
                iconsColor, iconsColorActivated, editAnnotationsIconDrawable, editAnnotationsIconActivatedDrawable);
        updateMenuIconState(miSettings, focusedView == ActiveViewComponent.SETTINGS,
                iconsColor, iconsColorActivated, settingsIconDrawable, settingsIconActivatedDrawable);
        // Share is never active and has no activated drawable, so it always uses the normal tint
        // with the share or print drawable chosen by configuration.
        updateMenuIconState(miShare, false, iconsColor, iconsColorActivated, activityConfiguration.isShareEnabled() ? shareIconDrawable : printIconDrawable, null);
    }

    private void updateMenuIconState(@Nullable MenuItem item, boolean active, @ColorInt int color, @ColorInt int colorActivated,
                                     @Nullable Drawable drawable, @Nullable Drawable drawableActivated) {
        // If the menu item hasn't been created, don't do anything.
        if (item == null) {
            // Items are created only in onPrepareOptionsMenu, so calls made earlier, such as from
            // the constructor, change nothing here.
            return;
        }
        // Example: active is true but no activated drawable exists, so the normal drawable is
        // tinted with the normal color and shown.
        if (active && drawableActivated != null) {
            DrawableCompat.setTint(drawableActivated, colorActivated);
            item.setIcon(drawableActivated);
        } else {
            if (drawable != null) {
                DrawableCompat.setTint(drawable, color);
            }
            // A null drawable is still passed through, which leaves the item without an icon.
            item.setIcon(drawable);
        }
    }

    /**
     * invalidateOptionsMenu makes Android prepare the menu again, and onPrepareOptionsMenu then
     * leaves it empty.
     */
    void hideMenu() {
        showingMenu = false;
        owner.invalidateOptionsMenu();
    }

    /**
     * Re-preparing the menu rebuilds every item enabled by the configuration.
     */
    void showMenu() {
        showingMenu = true;
        owner.invalidateOptionsMenu();
    }

    //endregion // Private internal methods
}
