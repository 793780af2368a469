/*
 * Solves a tridiagonal system with unit off-diagonals and diagonal 2, then 4, then 3.5 in the last
 * row, by forward elimination and back substitution.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Solves cubic splines of tri-diagonal form.
 */
final class SplineSolver {
  static @NonNull double[] solveTridiagonal(@NonNull double[] r, @Nullable double[] a) {
    final int n = r.length;
    final double[] x = new double[n];

    double b = 2.0d;
    x[0] = r[0] / b;
    for (int i = 1; i < n; i++) {
      // Each row's elimination factor is stored in a for the back-substitution loop; a[0] is never
      // used.
      a[i] = 1.0d / b;
      b = (i < n - 1 ? 4.0d : 3.5d) - a[i];
      x[i] = (r[i] - x[i - 1]) / b;
    }
    for (int i = 1; i < n; i++) {
      x[n - i - 1] -= a[n - i] * x[n - i];
    }
    return x;
  }
}
