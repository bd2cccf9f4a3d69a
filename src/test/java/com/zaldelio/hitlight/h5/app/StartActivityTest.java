/*
 * Checks StartActivity's first-run unpacking through Launch.launchApp. It covers the dialog, the
 * files written to the app's data folder and to external storage, the "state" flag in the "ccdata"
 * preferences, and the handover to UnityPlayerActivity. deleteData runs before each test because
 * the unpacked files sit at a fixed path that the tests share.
 */
package com.zaldelio.hitlight.h5.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest
{
	/**
	 * The unpacking writes here and the tests read from here. A test that leaves files behind
	 * would make the next one look as if unpacking were already done.
	 */
	private static final File DATA = new File("/data/data/com.zaldelio.hitlight");
	private static final File GAME = new File(DATA, "cfg/game.txt");

	@Before
	public void deleteData() throws Exception
	{
		if(DATA.exists())
			try(Stream<File> files = Files.walk(DATA.toPath()).map(path -> path.toFile()))
			{
				// Reverse order puts children before their folders, because File.delete removes
				// only empty folders.
				files.sorted(Comparator.reverseOrder()).forEach(File::delete);
			}
	}

	private static String read(File file) throws Exception
	{
		return Files.readString(file.toPath());
	}

	private static void assertHandedOver(StartActivity start)
	{
		// This consumes the started intent, so it is checked once per launch.
		assertEquals(UnityPlayerActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		assertTrue(start.isFinishing());
	}

	@Test
	public void firstLaunchShowsDialogUnpacksBothArchivesAndHandsOver() throws Exception
	{
		ActivityController<?> launch = Launch.launchApp();
		StartActivity start = (StartActivity) launch.get();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("游戏提示", shadowOf(dialog).getTitle());
		assertEquals("第一次进入需要解压数据，请稍后...", shadowOf(dialog).getMessage());
		assertFalse(shadowOf(dialog).isCancelable());
		assertTrue(dialog.isShowing());

		assertEquals("hello data\n", read(new File(DATA, "hello.txt")));
		assertEquals("game config\n", read(GAME));
		File sd = Environment.getExternalStorageDirectory();
		assertEquals("level one\n", read(new File(sd, "obb/level.txt")));
		// This flag is what lets a later launch skip unpacking.
		assertTrue(start.getSharedPreferences("ccdata", Context.MODE_PRIVATE).getBoolean("state", false));
		assertHandedOver(start);

		launch.destroy();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void fileAlreadyAtTargetKeepsItsContent() throws Exception
	{
		GAME.getParentFile().mkdirs();
		// A file already at a target is not overwritten, while the rest of the archive still
		// unpacks.
		Files.writeString(GAME.toPath(), "saved");
		Launch.launchApp();
		assertEquals("saved", read(GAME));
		assertEquals("hello data\n", read(new File(DATA, "hello.txt")));
	}

	@Test
	public void failedExtractionIsNotMarkedDoneAndRunsAgain() throws Exception
	{
		File blocker = GAME.getParentFile();
		DATA.mkdirs();
		// A plain file where the archive needs a folder makes unpacking fail. The app still hands
		// over but leaves the flag false, so the next launch retries and, once the blocker is
		// gone, succeeds.
		Files.writeString(blocker.toPath(), "a file where the archive needs a folder");
		assertHandedOver((StartActivity) Launch.launchApp().get());
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("ccdata", Context.MODE_PRIVATE).getBoolean("state", false));

		blocker.delete();
		Launch.launchApp();
		assertEquals("game config\n", read(GAME));
	}

	@Test
	public void laterLaunchHandsOverAtOnce() throws Exception
	{
		// commit() writes synchronously, so the flag is set before the launch reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("ccdata", Context.MODE_PRIVATE).edit().putBoolean("state", true).commit();
		StartActivity start = (StartActivity) Launch.launchApp().get();
		assertNull(ShadowDialog.getLatestDialog());
		// With the flag already set, not even the data folder is created.
		assertFalse(DATA.exists());
		assertHandedOver(start);
	}

	@Test
	public void getPathExpandsEachPlaceholder()
	{
		// get() without setup() skips onCreate, so no unpacking starts and getPath is tested on
		// its own.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).get();
		// For example, "$$Da/$$pack" and "$$Sd" expand in one string, with the literal "/" kept.
		assertEquals("/data/data/com.zaldelio.hitlight" + Environment.getExternalStorageDirectory() + "/",
				start.getPath("$$Da/$$pack$$Sd/"));
	}
}
