/*
 * Robolectric tests for where the game finds its data packs under three feature modes: a
 * downloaded main OBB, Android expansion files, and a data folder backed by an updatable-resources
 * folder. Each test sets Features.list before anything starts, so each run has exactly one mode.
 * Packs are looked up through NativeCallsReciever.GetAssetsFileDescriptorData. The result is
 * checked by its length and offset, and by reading the first bytes of the pack. ContentServer
 * records every request, which lets the OBB test check which pack files were fetched.
 */
package com.welberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.pelrovia.zge.AssetsFileDescriptorData;
import com.welberex.obb.OBBDownloaderService;
import com.welberex.treasuresofmontezumablitz.R;

import host.ContentServer;
import host.Host;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Features.class)
public class PacksTest
{
	/**
	 * Served copy of the main OBB. Its byte length is the expected size of the downloaded file and
	 * of the expansion file declared in the metadata.
	 */
	private static final File MAIN_OBB = new File(ContentServer.ROOT, "packs/800x480/uni/main.obb");

	/**
	 * Reads with a positional channel read at data.Offset, so the bytes come from where the pack
	 * starts, even inside a larger file. If fewer than length bytes are available, the rest of the
	 * buffer stays zero and decodes as NUL characters, so the string comparison fails.
	 */
	private static String read(AssetsFileDescriptorData data, int length) throws Exception
	{
		ByteBuffer bytes = ByteBuffer.allocate(length);
		try (FileInputStream in = new FileInputStream(data.FD))
		{
			in.getChannel().read(bytes, data.Offset);
		}
		// The packs start with ASCII markers, so UTF-8 decoding gives them back unchanged, for
		// example the 9 bytes of "data-pack".
		return new String(bytes.array(), "UTF-8");
	}

	/**
	 * Returns null for a name that no folder holds, as the last test expects.
	 */
	private static AssetsFileDescriptorData lookup(String name)
	{
		return (AssetsFileDescriptorData) NativeCallsReciever.GetAssetsFileDescriptorData(name);
	}

	@Test
	public void obbModeDownloadsOnlyMainObbAndReadsPacksFromIt() throws Exception
	{
		// Set before Game.start, so the game runs with only obb_packs enabled.
		Features.list = new String[] { "obb_packs" };
		Game game = Game.start();
		// Without data the game first shows a download prompt; accepting it starts the download.
		game.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		Game.click((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// The view with id 777 is the tests' sign that the game view is up, and so that the
		// download has finished.
		game.await(() -> game.activity.findViewById(777) != null);

		// The downloaded main.obb in the data folder must be the same size as the served one.
		assertEquals(MAIN_OBB.length(), new File(Game.dataFolder(), "main.obb").length());
		// Requests outside /packs/ may be anything, but the only pack request allowed is main.obb.
		// The uri is the failure message, so an unexpected request is named.
		for (ContentServer.Request request : ContentServer.requests())
			assertTrue(request.uri, !request.uri.startsWith("/packs/") || request.uri.equals("/packs/800x480/uni/main.obb"));
		AssetsFileDescriptorData data = lookup("data.afgpack");
		assertEquals(1150000, data.Length);
		// A positive offset shows the pack was found as an entry inside main.obb, not as a
		// separate file.
		assertTrue(data.Offset > 0);
		assertEquals("data-pack", read(data, 9));
	}

	/**
	 * Launches in expansion mode with the downloader service registered, and returns once the
	 * status text shows the unlicensed failure. The registered service is kept in mService for
	 * later checks.
	 */
	private Game startExpansionDownload() throws Exception
	{
		Features.list = new String[] { "apk_expansion_packs" };
		Host.prepareDevice();
		mService = Host.registerDownloaderService();
		Game game = new Game(Host.launch());
		// This string comes from the downloader library's own resources, not the game's.
		String unlicensed = game.activity.getString(com.android.vending.expansion.downloader.R.string.state_failed_unlicensed);
		// The status view can be absent while the download layout is not yet shown, hence the null
		// check.
		game.await(() -> {
			TextView status = game.activity.findViewById(R.id.progressTxt);
			return status != null && unlicensed.contentEquals(status.getText());
		});
		return game;
	}

	/**
	 * Set only by startExpansionDownload; it stays null in tests that don't call it.
	 */
	private OBBDownloaderService mService;

	@Test
	public void expansionModeStartsDownloaderWhichEndsUnlicensedAndPauses() throws Exception
	{
		Game game = startExpansionDownload();
		// The first service the app started must be the OBB downloader.
		assertTrue(shadowOf((Application) game.activity.getApplicationContext()).peekNextStartedService().getComponent()
				.getClassName().equals(OBBDownloaderService.class.getName()));
		Button pause = game.activity.findViewById(R.id.downloading_pause_button);
		TextView status = game.activity.findViewById(R.id.progressTxt);

		// The first click pauses: the button switches to the resume text and the status to paused
		// by request.
		pause.performClick();
		Game.advance(10);
		assertEquals(game.activity.getString(R.string.downloading_resume), pause.getText().toString());
		assertEquals(game.activity.getString(com.android.vending.expansion.downloader.R.string.state_paused_by_request),
				status.getText().toString());

		// The second click resumes. The button goes back to the pause text and the downloader ends
		// unlicensed again.
		pause.performClick();
		Game.advance(10);
		assertEquals(game.activity.getString(R.string.downloading_pause), pause.getText().toString());
		assertEquals(game.activity.getString(com.android.vending.expansion.downloader.R.string.state_failed_unlicensed),
				status.getText().toString());
	}

	@Test
	public void expansionDownloadAsksForCellularAndShowsProgress() throws Exception
	{
		Game game = startExpansionDownload();
		// The test expects state code 8 to make the activity ask for permission to download over
		// cellular.
		game.activity.onDownloadStateChanged(8);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.activity.getString(R.string.downloading_ask_cellular_permission_dialog), shadowOf(ask).getMessage().toString());
		Game.click(ask, DialogInterface.BUTTON_POSITIVE);
		Game.advance(10);
		// Accepting the dialog must set exactly the cellular flag on the downloader service.
		assertEquals(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR, mService.getDownloadFlags());

		// A total of 200 MiB with 50 MiB done gives 50 / 200 = 25%. The text must read "50Mb/200Mb
		// (25%)" and the bar must be at 25.
		game.activity.onDownloadProgress(new DownloadProgressInfo(200L * 1024 * 1024, 50L * 1024 * 1024));
		assertEquals(game.activity.getString(R.string.downloading) + " 50Mb/200Mb (25%)",
				((TextView) game.activity.findViewById(R.id.progressTxt)).getText().toString());
		assertEquals(25, ((ProgressBar) game.activity.findViewById(R.id.progressBar1)).getProgress());
	}

	@Test
	public void deliveredExpansionFilesSkipDownloadAndServePacks() throws Exception
	{
		Features.list = new String[] { "apk_expansion_packs" };
		Application app = Host.prepareDevice();
		Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
		// The metadata declares the main file's size, which fits in an int. Patch version 0 makes
		// the stub APKExpansionSupport skip any patch file, since it opens only versions above 0.
		metaData.putInt("EXPANSION_SIZE_MAIN", (int) MAIN_OBB.length());
		metaData.putInt("EXPANSION_VERSION_CODE_PATCH", 0);
		File obbFolder = new File(Helpers.getSaveFilePath(app));
		obbFolder.mkdirs();
		// Places main.obb under the expansion file name for main version 1, as if Play had already
		// delivered it.
		Files.copy(MAIN_OBB.toPath(), new File(obbFolder, Helpers.getExpansionAPKFileName(app, true, 1)).toPath());

		// No downloader service is registered here, so the game has to reach the game view with
		// the files already in place.
		Game game = new Game(Host.launch());
		game.await(() -> game.activity.findViewById(777) != null);
		AssetsFileDescriptorData data = lookup("localization.afgpack");
		assertEquals(1000, data.Length);
		// The localization pack is 1000 bytes and starts with "localization-en".
		assertEquals("localization-en", read(data, 15));
	}

	@Test
	public void lookupPrefersDataFolderThenUpdatableResources() throws Exception
	{
		Features.list = new String[] { "updatable_resources" };
		Game game = Game.startWithData();
		// Writes a 7-byte data.afgpack into the updatable folder, next to the full one in the data
		// folder. It also adds extra.afgpack, which exists only there. REPLACE_EXISTING lets the
		// copy succeed if the file is already present.
		File updatable = new File(game.activity.GetDeviceUpdatableResourcesFolder());
		try (FileOutputStream out = new FileOutputStream(new File(updatable, "data.afgpack")))
		{
			out.write("updated".getBytes());
		}
		Files.copy(new File(Game.dataFolder(), "localization.afgpack").toPath(), new File(updatable, "extra.afgpack").toPath(),
				StandardCopyOption.REPLACE_EXISTING);

		// The data folder wins: data.afgpack still has 1150000 bytes at offset 0, not the 7
		// "updated" bytes.
		AssetsFileDescriptorData data = lookup("data.afgpack");
		assertEquals(1150000, data.Length);
		assertEquals(0, data.Offset);
		assertEquals("data-pack", read(data, 9));
		// A name missing from the data folder is found in the updatable folder; its 1000 bytes
		// match the copied localization pack.
		assertEquals(1000, lookup("extra.afgpack").Length);
		assertNull(lookup("missing.afgpack"));
		// A failed lookup must not leave an empty file behind.
		assertFalse(new File(updatable, "missing.afgpack").exists());
		// After compression type 4 is set, the data pack name gets the "_dxt" suffix.
		game.view().setTextureCompressionType(4);
		assertEquals("data_dxt", game.view().getDataPackName("data"));
	}
}
