/*
 * Feeds a list view with rows that each show an optional title, subtitle and icon taken from a
 * ListItem. The public items list holds the rows, and getView reads them by position. getView
 * inflates the row layout only when no recycled view is given, and keeps the row's three child
 * views in an ItemViewHolder stored as the view's tag. PageItem gives a one-based page heading
 * with no subtitle or icon. AnnotationItem builds its title, a creator/date/time subtitle and a
 * tinted icon from an annotation. textColor and infoColor are read each time a row is bound, and
 * textColor is also the fallback icon tint.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class AnnotationListAdapter extends BaseAdapter {
    @NonNull
    private final Context context;

    @NonNull
    private final LayoutInflater inflater;
    /**
     * Rows in display order; each position passed to getView indexes straight into this list.
     */
    @NonNull
    public final List<ListItem> items = new ArrayList<>();
    @IntRange(from = 0)
    public int selectedPosition = 0;
    /**
     * Applied to every title, and used as the icon tint for annotations whose color is 0.
     */
    @ColorInt
    public int textColor;
    /**
     * Applied to every subtitle.
     */
    @ColorInt
    public int infoColor;

    public AnnotationListAdapter(@NonNull Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    @Nullable
    public final Object getItem(int position) {
        return this.getItemAt(position);
    }

    @Nullable
    public final ListItem getItemAt(int position) {
        // Out-of-range positions give null instead of throwing; with 3 items, positions -1 and 3
        // both return null.
        return position >= 0 && position < this.items.size() ? this.items.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        // The position is the id, so an id follows the slot, not the item, when the list changes.
        return (long)position;
    }

    @Override // android.widget.Adapter
    @SuppressLint("InflateParams")
    public final View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder itemViewHolder;
        View v = convertView;
        // The layout is inflated and its children looked up only once per row view; recycled views
        // reuse the holder kept in their tag.
        if (convertView == null) {
            // Inflated without a parent, which the InflateParams lint suppression on this method
            // covers.
            v = this.inflater.inflate(R.layout.pspdf__outline_pager_annotation_list_item, null);
            itemViewHolder = new ItemViewHolder(v);
            v.setTag(itemViewHolder);
        } else {
            itemViewHolder = (ItemViewHolder)v.getTag();
        }
        final ListItem item = this.getItemAt(position);
        if (item == null) {
            return null;
        }

        String value = item.getTitle();
        itemViewHolder.titleView.setText(value);
        itemViewHolder.titleView.setTextColor(this.textColor);
        // 0 and 8 are View.VISIBLE and View.GONE: a null title removes the view from the row,
        // while an empty string keeps it visible.
        itemViewHolder.titleView.setVisibility(value != null ? 0 : 8);
        value = item.getSubtitle();
        itemViewHolder.infoView.setText(value);
        itemViewHolder.infoView.setTextColor(this.infoColor);
        itemViewHolder.infoView.setVisibility(value != null ? 0 : 8);
        Drawable icon = item.getIcon();
        itemViewHolder.iconView.setImageDrawable(icon);
        itemViewHolder.iconView.setVisibility(icon != null ? View.VISIBLE : View.GONE);

        return v;
    }

    static final class ItemViewHolder {
        @NonNull
        ImageView iconView;
        @NonNull
        TextView titleView;
        @NonNull
        TextView infoView;

        ItemViewHolder(@NonNull View view) {
            this.iconView = (ImageView) view.findViewById(R.id.pspdf__annotation_list_item_icon);
            this.titleView = (TextView) view.findViewById(R.id.pspdf__annotation_list_item_title);
            this.infoView = (TextView) view.findViewById(R.id.pspdf__annotation_list_item_info);
        }
    }

    /**
     * Row content source; any getter that returns null hides the matching view in getView.
     */
    public interface ListItem {
        @Nullable
        String getTitle();
        @Nullable
        String getSubtitle();
        @Nullable
        Drawable getIcon();
    }

    /**
     * Inner class so it can read the adapter's context, so it must be created through an adapter
     * instance.
     */
    public final class PageItem implements ListItem {
        @IntRange(from = 0)
        private final int pageIndex;
        public PageItem(@IntRange(from = 0) int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Override
        @Nullable
        public final String getTitle() {
            // The stored index is zero-based, so index 0 is shown as page 1.
            return AccessibilityUtils.getString(AnnotationListAdapter.this.context, R.string.pspdf__annotation_list_page, null, this.pageIndex + 1);
        }

        @Override
        @Nullable
        public final String getSubtitle() {
            return null;
        }

        @Override
        @Nullable
        public final Drawable getIcon() {
            return null;
        }
    }
    /**
     * Row for one annotation; all three values are computed again each time the row is bound.
     */
    public final class AnnotationItem implements ListItem {
        @NonNull
        public final Annotation annotation;

        public AnnotationItem(@NonNull Annotation annotation) {
            this.annotation = annotation;
        }

        @Override
        @Nullable
        public final String getTitle() {
            return AnnotationUtils.getAnnotationDisplayName(AnnotationListAdapter.this.context, this.annotation);
        }

        @Override
        @Nullable
        public final String getSubtitle() {
            // Date and time both come from the creation date, so they are either both present or
            // both null.
            String creator = annotation.getCreator();
            String date;
            String time;
            Date createdDate = annotation.getCreatedDate();
            if (createdDate != null) {
                // Both formats follow the device locale, and the time format also follows the
                // user's 12/24-hour setting.
                date = DateFormat.getMediumDateFormat(context).format(createdDate);
                time = DateFormat.getTimeFormat(context).format(createdDate);
            } else {
                date = null;
                time = null;
            }

            // The subtitle is null, and hidden, only when creator, date and time are all empty or
            // null; otherwise the three parts go to CryptoUtils.join with ", " as the separator.
            if (TextUtils.isEmpty(creator) && TextUtils.isEmpty(date) && TextUtils.isEmpty(time)) {
                return null;
            } else {
                return CryptoUtils.join(", ", creator, date, time);
            }
        }

        @Override
        @Nullable
        public final Drawable getIcon() {
            Drawable drawable = null;
            // No drawable is returned when the annotation has no icon resource or the resource
            // fails to load.
            Integer resource = AnnotationUtils.getAnnotationIconRes(annotation);
            Drawable icon;
            if (resource != null) {
                icon = AppCompatResources.getDrawable(context, resource);
                if (icon != null) {
                    int annotationColor = AnnotationUtils.getAnnotationColor(annotation);
                    int color;
                    // An annotation color of 0 is treated as no color, and textColor is used as
                    // the tint instead.
                    if (annotationColor == 0) {
                        color = AnnotationListAdapter.this.textColor;
                    } else {
                        color = annotationColor;
                    }
                    drawable = ViewUtils.tintDrawable(icon, color);
                }
            }
            return drawable;
        }
    }
}
