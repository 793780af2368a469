package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public final class FragmentUtils {

  /**
   * Adds the given fragment to the fragment manager.
   *
   * @return true if the fragment was actually added, false otherwise (perhaps the fragment was already added).
   */
  @UiThread
  public static boolean addFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment, @NonNull String tag, boolean commitNow) {
    // Already-added fragments are left untouched and return false, so repeated calls do not add
    // the fragment twice.
    if (!fragment.isAdded()) {
      final FragmentTransaction transaction = fragmentManager.beginTransaction().add(fragment, tag);
      // commitNow makes the fragment available right away; commit defers it until the transaction
      // runs.
      if (commitNow) {
        transaction.commitNow();
      } else {
        transaction.commit();
      }
      return true;
    }
    return false;
  }

  /**
   * Removes the fragment with the specified tag.
   *
   * @return true if the fragment was actually removed, false otherwise (perhaps the fragment was already removed).
   */
  @UiThread
  public static boolean removeFragmentByTag(@NonNull FragmentManager fragmentManager, @NonNull String tag) {
    return removeFragment(fragmentManager, fragmentManager.findFragmentByTag(tag));
  }

  /**
   * Removes the fragment if not null.
   *
   * @return true if the fragment was actually removed, false otherwise (perhaps the fragment was already removed).
   */
  @UiThread
  public static boolean removeFragment(@NonNull FragmentManager fragmentManager, @Nullable Fragment fragment) {
    if (fragment != null) {
      // Always commits synchronously, so findFragmentByTag no longer returns the fragment once
      // this returns.
      fragmentManager.beginTransaction().remove(fragment).commitNow();
      return true;
    } else {
      return false;
    }
  }
}
