/*
 * Resolves colors and resource ids from a Context's current theme, falling back to a color
 * resource or a given id when the theme does not define the attribute.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AnyRes;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.pspdfkit.R;

/** Helpers for resolving theme attributes. */
public final class ThemeAttributes {

  @ColorInt
  public static int getThemeColor(@NonNull final Context context, @AttrRes final int attribute) {
    TypedValue typedValue = new TypedValue();
    // Passing true follows references to other resources, so the final value is what lands in
    // typedValue.data.
    context.getTheme().resolveAttribute(attribute, typedValue, true);
    return typedValue.data;
  }

  @ColorInt
  public static int getThemeColorOrDefault(
      @NonNull final Context context,
      @AttrRes final int attribute,
      @ColorRes final int defaultColor) {
    TypedValue typedValue = new TypedValue();
    // When the theme lacks the attribute, the color is read from the defaultColor resource
    // instead.
    if (context.getTheme().resolveAttribute(attribute, typedValue, true)) {
      return typedValue.data;
    } else {
      return ContextCompat.getColor(context, defaultColor);
    }
  }

  @StyleRes
  public static int getThemeResourceId(@NonNull Context context, @AttrRes int attr, @AnyRes int defaultResId) {
    TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{attr});
    int themeResId = typedArray.getResourceId(0, defaultResId);
    // The TypedArray is recycled once its single value, at index 0, has been read.
    typedArray.recycle();
    return themeResId;
  }

  @ColorInt
  public static int getWindowBackgroundColor(@NonNull final Context context) {
    // Uses the theme's colorBackground and falls back to white when it is missing.
    return getThemeColorOrDefault(
        context, android.R.attr.colorBackground, R.color.pspdf__color_white);
  }
}
