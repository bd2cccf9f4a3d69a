/*
 * Pins the vibration timing of each HMHaptic call by running it through pulses and comparing the
 * result to a fixed pulse string. Launch reuses pulses to print the same strings for the game's
 * activity.
 */
package com.zaldelio.hmhaptic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Vibrator;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class HMHapticTest
{
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

  /** Runs a call and steps the main looper 50 ms at a time, giving each pulse as "length ms@start". */
  public static String pulses(Runnable call) {
    // ShadowVibrator's state is static, so it also sees the vibrator that HMHaptic keeps from an
    // earlier activity.
    ShadowVibrator vibrator = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class));
    ShadowVibrator.reset();
    call.run();
    String out = "";
    // There are four samples, at 0, 50, 100 and 150 ms, which is exactly enough for
    // notification(2)'s four pulses.
    for (int ms = 0; ms <= 150; ms += 50) {
      if (vibrator.isVibrating()) {
        out += " " + vibrator.getMilliseconds() + "ms@" + ms;
      }
      // Clearing after each sample means the next sample shows only a pulse started during the
      // next 50 ms step. getMilliseconds reports that pulse's length.
      ShadowVibrator.reset();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
    // Trimming drops the leading space, and an empty string means no pulse.
    return out.trim();
  }

  @Test
  public void notificationPatterns() {
    assertEquals("5ms@0 20ms@50", pulses(() -> HMHaptic.notification(activity, 0)));
    assertEquals("20ms@0 10ms@50", pulses(() -> HMHaptic.notification(activity, 1)));
    // For example, notification(2) gives 10 ms at 0, 10 ms at 50, 20 ms at 100 and 5 ms at 150.
    assertEquals("10ms@0 10ms@50 20ms@100 5ms@150", pulses(() -> HMHaptic.notification(activity, 2)));
    // A type outside 0 to 2 produces no pulse, and so does impact(3).
    assertEquals("", pulses(() -> HMHaptic.notification(activity, 3)));
  }

  @Test
  public void impactSelectionAndVibrate() {
    assertEquals("5ms@0", pulses(() -> HMHaptic.impact(activity, 0)));
    assertEquals("10ms@0", pulses(() -> HMHaptic.impact(activity, 1)));
    assertEquals("20ms@0", pulses(() -> HMHaptic.impact(activity, 2)));
    assertEquals("", pulses(() -> HMHaptic.impact(activity, 3)));
    assertEquals("3ms@0", pulses(() -> HMHaptic.selection(activity)));
    assertEquals("200ms@0", pulses(() -> HMHaptic.vibrate(activity)));
  }
}
