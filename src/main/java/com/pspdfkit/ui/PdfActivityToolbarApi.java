/*
 * Declares paired getters and setters for the toolbar's two icon colours and for the icon drawable
 * of each toolbar item.
 */
package com.pspdfkit.ui;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

/**
 * The icons of a PDF activity's toolbar items and their colours, normal and activated (while the
 * item's view shows).
 */
public interface PdfActivityToolbarApi {
    @ColorInt int getToolbarIconsColor();

    @ColorInt int getToolbarIconsColorActivated();

    /**
     * Each icon is given as a drawable resource ID, not as a drawable.
     */
    @DrawableRes int getOutlineIcon();

    @DrawableRes int getSearchIcon();

    @DrawableRes int getThumbnailGridIcon();

    @DrawableRes int getEditAnnotationsIcon();

    @DrawableRes int getShareIcon();

    @DrawableRes int getPrintIcon();

    @DrawableRes int getSettingsIcon();

    /**
     * Activated icons exist for five items only; share and print have no activated variant.
     */
    @DrawableRes int getOutlineIconActivated();

    @DrawableRes int getSearchIconActivated();

    @DrawableRes int getThumbnailGridIconActivated();

    @DrawableRes int getEditAnnotationsIconActivated();

    @DrawableRes int getSettingsIconActivated();

    /**
     * Each setter takes the same kind of value its getter returns: a packed colour or a drawable
     * resource ID.
     */
    void setToolbarIconsColor(@ColorInt int color);

    void setToolbarIconsColorActivated(@ColorInt int color);

    void setOutlineIcon(@DrawableRes int iconRes);

    void setSearchIcon(@DrawableRes int iconRes);

    void setThumbnailGridIcon(@DrawableRes int iconRes);

    void setEditAnnotationsIcon(@DrawableRes int iconRes);

    void setShareIcon(@DrawableRes int iconRes);

    void setPrintIcon(@DrawableRes int iconRes);

    void setSettingsIcon(@DrawableRes int iconRes);

    void setOutlineIconActivated(@DrawableRes int iconRes);

    void setSearchIconActivated(@DrawableRes int iconRes);

    void setThumbnailGridIconActivated(@DrawableRes int iconRes);

    void setEditAnnotationsIconActivated(@DrawableRes int iconRes);

    void setSettingsIconActivated(@DrawableRes int iconRes);
}
