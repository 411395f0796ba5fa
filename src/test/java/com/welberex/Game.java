/*
 * Test helpers that boot the game through Host, either as a fresh install or with NEEDED_PACKS
 * copied into the data folder first, and that wrap the ActivityController. startWithData prepares
 * the device, installs the packs and launches, in that order. view() and engine() give the game
 * view (id 777) and its EngineStandIn shadow. await and advance drive the main looper.
 */
package com.welberex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.welberex.treasuresofmontezumablitz.TreasuresOfMontezumaActivity;

import host.ContentServer;
import host.EngineStandIn;
import host.Host;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

/**
 * Test helpers: the game started through the host, with or without its packs in place.
 */
class Game
{
	/**
	 * Paths under ContentServer's packs folder. Each pack is installed under its file name only,
	 * straight into the 800x480 data folder.
	 */
	static final String[] NEEDED_PACKS = { "800x480/uni/data.afgpack", "dataAudio.afgpack",
			"800x480/uni/dataWallpapers.afgpack", "800x480/uni/localization.afgpack" };

	final ActivityController<TreasuresOfMontezumaActivity> controller;
	final TreasuresOfMontezumaActivity activity;

	Game(ActivityController<TreasuresOfMontezumaActivity> controller)
	{
		this.controller = controller;
		this.activity = controller.get();
	}

	static Game start() throws Exception
	{
		return new Game(Host.startGame());
	}

	/** Starts a new device with the packs in the data folder and waits for the game view. */
	static Game startWithData() throws Exception
	{
		Host.prepareDevice();
		return launchWithData();
	}

	static Game launchWithData() throws Exception
	{
		installPacks();
		Game game = new Game(Host.launch());
		// With packs in place, no download dialog should appear, so this waits for the game view
		// itself.
		game.await(() -> game.activity.findViewById(777) != null);
		return game;
	}

	static File dataFolder()
	{
		// Fixed to this package, version 1.0 and the 800x480 layout.
		return new File(android.os.Environment.getExternalStorageDirectory(),
				"android/data/com.welberex.treasuresofmontezumablitz/1.0/Treasures Of Montezuma/data/800x480");
	}

	static void installPacks() throws Exception
	{
		dataFolder().mkdirs();
		for (String pack : NEEDED_PACKS)
		{
			File source = new File(ContentServer.ROOT, "packs/" + pack);
			// REPLACE_EXISTING lets a repeated install overwrite earlier copies.
			Files.copy(source.toPath(), new File(dataFolder(), source.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	GameView view()
	{
		return (GameView) activity.findViewById(777);
	}

	EngineStandIn engine()
	{
		// The game view's Robolectric shadow, which records the native calls made on it.
		return Shadow.extract(view());
	}

	void await(java.util.function.BooleanSupplier condition) throws InterruptedException
	{
		// Gives up after 10 s of idling the looper without the condition becoming true.
		if (!Host.idleUntil(condition, 10000))
			throw new AssertionError("timed out");
	}

	static void click(android.app.AlertDialog dialog, int which)
	{
		dialog.getButton(which).performClick();
		// Idles the main looper so handlers posted by the click run before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Moves the main looper's clock on, running what falls due. */
	static void advance(long ms)
	{
		// Moves in 50 ms steps, rounding up: advance(10) moves 50 ms and advance(1000) makes 20
		// steps.
		for (long step = 0; step < ms; step += 50)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}
}
