/*
 * Window helpers that read the status bar height and the system UI flags, and that hand out tokens
 * for the ImmersiveModeController registered for an activity. findController turns the context
 * into an Activity, then looks up a weak reference keyed first by that activity and then by the
 * controller class. acquireToken registers a new listener token, shows the bars if they are
 * hidden, and then drops the caller's previous token. releaseToken removes a token when the caller
 * is done. The token methods are marked @UiThread.
 */
package com.pspdfkit.framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class WindowUtils {

  public static int getStatusBarHeight(@NonNull Activity activity) {
    // If we can find the status bar height using WindowInsets, return that.
    // The call to getRootWindowInsets returns null if the layout wasn't performed yet.
    View decorView = activity.getWindow().getDecorView();
    Rect statusBarInsets = null;
    // Root window insets are only read on API 23 and up; below that, or when layout has not run
    // yet and the call returns null, the code falls back to the visible display frame.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
      if (rootWindowInsets != null) {
        statusBarInsets = new Rect(rootWindowInsets.getSystemWindowInsetLeft(),
            rootWindowInsets.getSystemWindowInsetTop(),
            rootWindowInsets.getSystemWindowInsetRight(),
            rootWindowInsets.getSystemWindowInsetBottom());
      }
    }

    int systemWindowsInsetTopHeight;
    // If we have known window insets, calculate the inset.
    if (statusBarInsets != null) {
      systemWindowsInsetTopHeight = statusBarInsets.top;
    } else {
      // Otherwise derive the insets from the visible display frame of the decor view.
      int width = decorView.getWidth();
      int height = decorView.getHeight();
      Rect displayFrame = new Rect();
      decorView.getWindowVisibleDisplayFrame(displayFrame);
      // Only the top of the reused rect is used. It stays the visible frame's top, which is the
      // distance from the window top to the visible area; for example, a frame top of 63 gives a
      // height of 63. Right and bottom are turned into inset sizes, clamped at zero.
      displayFrame.set(displayFrame.left, displayFrame.top, Math.max(0, width - displayFrame.right), Math.max(0, height - displayFrame.bottom));
      systemWindowsInsetTopHeight = displayFrame.top;
    }
    // Clamps either source to a non-negative height.
    return Math.max(0, systemWindowsInsetTopHeight);
  }

  public static int getSystemUiVisibility(@NonNull Activity activity) {
    final Window window = activity.getWindow();
    return window.getDecorView().getSystemUiVisibility(); // get the current system UI visibility flags.
  }

  @Nullable
  public static ImmersiveModeController findController(@NonNull Context context) {
    Activity activity = ViewUtils.getActivity(context);
    if (activity != null) {
      Class<ImmersiveModeController> controllerClass = ImmersiveModeController.class;

      // Look up the controller registered for this activity.

      Map<Class, WeakReference<Object>> refs = ServiceLocator.getLicenseState().instances.get(activity);
      ImmersiveModeController controller = null;

      if (refs != null) {
        // The weak reference lets the controller be collected; a cleared reference causes its
        // entry to be removed, so later lookups find no stale entry.
        WeakReference<Object> ref = refs.get(controllerClass);
        if (ref != null) {
          Object found = ref.get();
          if (found != null) {
            controller = (ImmersiveModeController) found;
          } else {
            // Drop the stale entry.
            refs.remove(controllerClass);
          }
        }
      }

      return controller;
    }
    return null;
  }

  @UiThread
  @Nullable
  public static ImmersiveModeController.ImmersiveListener acquireToken(@NonNull Context context, @Nullable ImmersiveModeController.ImmersiveListener previousToken) {
    ImmersiveModeController controller = findController(context);
    if (controller != null) {
      ImmersiveModeController.ImmersiveListener newToken = new ImmersiveModeController.ImmersiveListener();

      // The new token is registered, and the bars are shown, before the previous token is removed,
      // so the new token is already in place when the old one goes.
      controller.listeners.add(newToken);
      if (!controller.callback.isShowingBars()) {
        controller.showBars();
      }

      if (previousToken != null) {
        controller.removeListener(previousToken);
      }
      return newToken;
    }
    return null;
  }

  @UiThread
  public static void releaseToken(@NonNull Context context, @NonNull ImmersiveModeController.ImmersiveListener listener) {
    // Does nothing when no live controller is registered for the context's activity.
    ImmersiveModeController controller = findController(context);
    if (controller != null) {
      controller.removeListener(listener);
    }
  }
}
