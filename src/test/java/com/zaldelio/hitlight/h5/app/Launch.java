/*
 * Runs the app's launch activity under Robolectric the way a device launcher would, then prints
 * what happened rather than asserting it. It prints the first-run dialog if one was shown, the
 * activity the launcher activity handed over to, and the files found under the two unpack folders.
 * It then starts the handed-over activity and prints the pulses each HMHaptic call makes on it.
 * StartActivityTest reuses launchApp, so its loop and time limit apply to those tests too.
 */
package com.zaldelio.hitlight.h5.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zaldelio.hmhaptic.HMHaptic;
import com.zaldelio.hmhaptic.HMHapticTest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/***
 *** The app's start, run by Robolectric (mvn -q test -Dtest=Launch): does a device launcher's part,
 *** then makes the game scripts' haptic calls on the activity that StartActivity hands over to.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	@Test
	public void launch() throws Exception
	{
		// The cast holds only while the manifest's launcher activity is StartActivity, and
		// launchApp has by now stepped it until it finished.
		StartActivity start = (StartActivity) launchApp().get();
		// On a launch after unpacking is already done, no dialog is shown and this is null, as
		// StartActivityTest's later-launch case asserts.
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		if(dialog != null)
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
		// Robolectric removes the intent from its queue when it is read, so it can be taken only
		// once per activity.
		Intent next = shadowOf(start).getNextStartedActivity();
		System.out.println("handed over to: " + next.getComponent().getClassName());
		// The second placeholder path expands to external storage, so both archives' targets are
		// listed.
		for(String dir : new String[] { start.getPath("$$Da/$$pack/"), start.getPath("$$Sd/") })
		{
			System.out.println("files under " + dir + ":");
			// Files.walk throws on a missing folder, which happens when nothing was unpacked.
			if(new File(dir).exists())
				try(Stream<Path> files = Files.walk(new File(dir).toPath()))
				{
					files.filter(Files::isRegularFile).forEach(file -> System.out.println("  " + file));
				}
		}

		// Builds the handed-over activity straight from StartActivity's intent, so the haptic
		// calls run on the same activity the game would get.
		Activity game = start(next).get();
		System.out.println("hasVibrator: " + HMHaptic.hasVibrator(game));
		// A LinkedHashMap keeps insertion order, so the output follows the order the calls were
		// added.
		Map<String, Runnable> calls = new LinkedHashMap<>();
		calls.put("notification(0)", () -> HMHaptic.notification(game, 0));
		calls.put("notification(1)", () -> HMHaptic.notification(game, 1));
		calls.put("notification(2)", () -> HMHaptic.notification(game, 2));
		calls.put("selection()", () -> HMHaptic.selection(game));
		calls.put("impact(0)", () -> HMHaptic.impact(game, 0));
		calls.put("impact(1)", () -> HMHaptic.impact(game, 1));
		calls.put("impact(2)", () -> HMHaptic.impact(game, 2));
		calls.put("vibrate()", () -> HMHaptic.vibrate(game));
		for(Map.Entry<String, Runnable> call : calls.entrySet())
			System.out.println(call.getKey() + ": " + HMHapticTest.pulses(call.getValue()));
	}

	/** Starts the package's launch activity as a launcher does, and runs it until it hands over. */
	static ActivityController<? extends Activity> launchApp() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		// The intent comes from the manifest's launcher entry, just as on a device.
		ActivityController<? extends Activity> launch = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// The loop waits up to ten seconds of wall-clock time, idling the main looper every 10 ms
		// so that work posted from unpacking runs. It returns even if the activity has not
		// finished by then.
		for(long end = System.currentTimeMillis() + 10000; !launch.get().isFinishing() && System.currentTimeMillis() < end; Thread.sleep(10))
			shadowOf(Looper.getMainLooper()).idle();
		return launch;
	}

	private static ActivityController<? extends Activity> start(Intent intent) throws Exception
	{
		// asSubclass rejects a component that is not an Activity, and setup() drives it through
		// create, start and resume.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
	}
}
