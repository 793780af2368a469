/*
 * Parcelable value holder for a width, a height, a visibility flag and a page index, written to
 * and restored from an Android Parcel.
 */
package com.pspdfkit.framework;

import android.os.Parcel;
import android.os.Parcelable;

public final class LayoutState implements Parcelable {

    public int width;
    public int height;
    public boolean visible = true;
    public int pageIndex = 0;

    public LayoutState(int width, int height, boolean visible, int pageIndex) {
        this.width = width;
        this.height = height;
        this.visible = visible;
        this.pageIndex = pageIndex;
    }

    protected LayoutState(Parcel in) {
        width = in.readInt();
        height = in.readInt();
        // visible travels as one byte, and any non-zero value reads as true.
        visible = in.readByte() != 0;
        pageIndex = in.readInt();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Parcel fields carry no names, so this order (width, height, visible, pageIndex) must
        // match the reads in LayoutState(Parcel) exactly.
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeInt(pageIndex);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LayoutState> CREATOR = new Parcelable.Creator<LayoutState>() {
        @Override
        public final LayoutState createFromParcel(Parcel in) {
            return new LayoutState(in);
        }

        @Override
        public final LayoutState[] newArray(int size) {
            return new LayoutState[size];
        }
    };

}
