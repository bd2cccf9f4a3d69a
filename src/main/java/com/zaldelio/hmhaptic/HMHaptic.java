package com.zaldelio.hmhaptic;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;

/** Provides access to the Haptic Feedback APIs provided by Android devices.
 *
 *  Supports multiple delayed vibrations to emulate haptic feedback patterns.
 */
public class HMHaptic
{
  private static boolean mVibratorChecked = false;
  private static boolean mHasVibrator = false;
  private static Vibrator mVibrator = null;

  // count > 0 delays the vibration by count * 50 ms
  private static void vibrate(final Activity activity, final int millis, int count) {
    if (!hasVibrator(activity)) {
      return;
    }
    if (count == 0) {
      if (mVibrator != null) {
        mVibrator.vibrate(millis);
      }
    } else {
      // Handler() binds to the calling thread's looper, so this must be called from a looper
      // thread such as the UI thread.
      new Handler().postDelayed(new Runnable() {
          public void run() {
            vibrate(activity, millis, 0);
          }
      }, count * 50);
    }
  }

  public static boolean hasVibrator(final Activity activity)
  {
    // The result is cached statically, so later calls ignore the activity they are given.
    if (mVibratorChecked) {
      return mHasVibrator;
    }
    mVibratorChecked = true;
    mVibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
    // getSystemService may return null; that is treated as no vibrator.
    mHasVibrator = (mVibrator != null && mVibrator.hasVibrator());
    return mHasVibrator;
  }

  // Indicate that the user has received one of the following feedback messages
  // 0 - Success
  // 1 - Warning
  // 2 - Error
  public static void notification(final Activity activity, int type) {
    // Types other than 0 to 2 produce no vibration.
    switch (type) {
      case 0: // Success
          vibrate(activity, 5, 0);
          vibrate(activity, 20, 1);
          break;
      case 1: // Warning
          vibrate(activity, 20, 0);
          vibrate(activity, 10, 1);
          break;
      case 2: // Error
          vibrate(activity, 10, 0);
          vibrate(activity, 10, 1);
          // Error pulses start at 0, 50, 100 and 150 ms.
          vibrate(activity, 20, 2);
          vibrate(activity, 5, 3);
          break;
    }
  }

  // Indicate the user has changed selection on the ui
  public static void selection(final Activity activity) {
    vibrate(activity, 3, 0);
  }

  // Indicate that a physical impact has occurred as a result of a view colliding with another. Specify one of the following feedback styles
  // 0 - Light
  // 1 - Medium
  // 2 - Heavy
  public static void impact(final Activity activity, int style) {
    switch (style)
    {
      case 0: // Light
        vibrate(activity, 5, 0);
        break;
      case 1: // Medium
        vibrate(activity, 10, 0);
        break;
      case 2: // Heavy
        vibrate(activity, 20, 0);
        break;
    }
  }

  public static void vibrate(final Activity activity) {
    vibrate(activity, 200, 0);
  }
}
