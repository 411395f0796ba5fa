/*
 * Tests the first-run download. With no packs present the game asks first, showing the total size
 * of NEEDED_PACKS in megabytes. Confirming fetches those packs from ContentServer into the data
 * folder while the progress bar moves. Cancelling finishes the activity, and a stopped server
 * gives a ConnectionFailed dialog that quits. The end of the download is detected by the game view
 * (id 777) appearing.
 */
package com.welberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import com.welberex.treasuresofmontezumablitz.R;

import host.ContentServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest
{
	private static AlertDialog awaitDialog(Game game) throws InterruptedException
	{
		// Polls the looper until any alert exists, up to Game.await's 10 s limit.
		game.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newInstallAsksWithSizeThenDownloadsOnlyNeededPacks() throws Exception
	{
		Game game = Game.start();
		AlertDialog dialog = awaitDialog(game);
		long size = 0;
		for (String pack : Game.NEEDED_PACKS)
			size += new File(ContentServer.ROOT, "packs/" + pack).length();
		// Whole megabytes by integer division, put in place of "#": 5,500,000 bytes gives 5. The
		// next assert requires at least 1 so the number shown is not 0.
		assertEquals(game.activity.getString(R.string.NeedToDownloadMsg).replace("#", Long.toString(size / 1024 / 1024)),
				shadowOf(dialog).getMessage().toString());
		assertTrue(size / 1024 / 1024 > 0);

		Game.click(dialog, DialogInterface.BUTTON_POSITIVE);
		game.await(() -> game.activity.findViewById(777) != null);
		for (String pack : Game.NEEDED_PACKS)
		{
			File source = new File(ContentServer.ROOT, "packs/" + pack);
			File downloaded = new File(Game.dataFolder(), source.getName());
			assertEquals(source.length(), downloaded.length());
			// No .tmp file may be left beside a finished pack.
			assertFalse(new File(downloaded.getPath() + ".tmp").exists());
		}
		// The German localization pack is neither saved nor requested, so only the packs this
		// device needs are fetched.
		assertFalse(new File(Game.dataFolder(), "localization.de.afgpack").exists());
		List<String> fetched = new ArrayList<String>();
		for (ContentServer.Request request : ContentServer.requests())
			fetched.add(request.uri);
		assertFalse(fetched.contains("/packs/800x480/uni/localization.de.afgpack"));
	}

	@Test
	public void downloadShowsProgressAsBytesArrive() throws Exception
	{
		Game game = Game.start();
		Game.click(awaitDialog(game), DialogInterface.BUTTON_POSITIVE);
		ProgressBar bar = game.activity.findViewById(R.id.progressBar1);
		assertNotNull(bar);
		List<Integer> seen = new ArrayList<Integer>();
		game.await(() -> {
			// Records each new positive value seen while polling. More than one distinct value
			// shows the bar moved in steps rather than jumping once.
			if (bar.getProgress() > 0 && !seen.contains(bar.getProgress()))
				seen.add(bar.getProgress());
			return game.activity.findViewById(777) != null;
		});
		assertTrue(seen.size() > 1);
	}

	@Test
	public void cancellingTheDialogFinishes() throws Exception
	{
		Game game = Game.start();
		awaitDialog(game).cancel();
		Game.advance(10);
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void failingServerGivesConnectionFailedQuitDialog() throws Exception
	{
		host.Host.prepareDevice();
		ContentServer.stop();
		// The server is stopped before launch and no packs are installed, so the download request
		// itself fails.
		Game game = new Game(host.Host.launch());
		AlertDialog dialog = awaitDialog(game);
		assertEquals(game.activity.getString(R.string.ConnectionFailed), shadowOf(dialog).getMessage().toString());
		Game.click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.activity.isFinishing());
	}
}
