/*
 * Tests the start-up screens: the logos, then a loading screen with a progress bar, then the game
 * layout once the engine stops the logos. It also checks that GL extensions from the first run are
 * passed to the engine on a later launch, and that a screen too small for the game gets a dialog
 * that closes the activity.
 */
package com.welberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.welberex.treasuresofmontezumablitz.R;

import host.RendererStandIn;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	/**
	 * Resource id that the view's background drawable was created from.
	 */
	private static int background(View view)
	{
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/**
	 * Sends only a down event at (10, 10); no up event follows.
	 */
	private static void touch(View view)
	{
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	@Test
	public void dataPresentShowsLogosLoadingScreenThenGame() throws Exception
	{
		Game game = Game.startWithData();
		View logos = game.activity.findViewById(R.id.LogoLayoutInMain);
		View loading = game.activity.findViewById(R.id.BlackBackground);
		View gameLayout = game.activity.findViewById(R.id.GameLayout);
		assertEquals(View.VISIBLE, logos.getVisibility());
		int first = background(logos);
		// Either logo may come first. If the welberex logo comes first, one touch switches to the
		// fridays logo, and the next touch leads to the loading screen.
		assertTrue(first == R.drawable.logo_welberex || first == R.drawable.logo_fridays);
		if (first == R.drawable.logo_welberex)
		{
			touch(logos);
			assertEquals(R.drawable.logo_fridays, background(logos));
		}
		touch(logos);
		assertTrue(loading.isShown());
		assertEquals(R.drawable.load_game, background(loading));
		// A value of 0.375 shows as 37 on a 0 to 100 bar, with the half dropped.
		game.view().SetProgressValue(0.375);
		Game.advance(100);
		assertEquals(37, ((ProgressBar) game.activity.findViewById(R.id.LogoProgressBarInMain)).getProgress());

		// StopLogos(true) shows the game layout and hides both the logos and the loading screen.
		game.view().StopLogos(true);
		Game.advance(100);
		assertEquals(View.VISIBLE, gameLayout.getVisibility());
		assertEquals(View.GONE, loading.getVisibility());
		assertEquals(View.GONE, logos.getVisibility());
	}

	@Test
	public void glExtensionsAreProbedOnFirstRunOnly() throws Exception
	{
		Game first = Game.startWithData();
		// Argument 5 of nativeInit is the GL extension string.
		List<Object> init = first.engine().awaitCall("nativeInit", 5000);
		assertEquals(RendererStandIn.DEFAULT_EXTENSIONS, init.get(5));

		host.Host.prepareDevice();
		// The renderer now reports another string, yet the second launch must still pass the first
		// run's extensions.
		RendererStandIn.extensions = "GL_AMD_compressed_ATC_texture";
		Game second = Game.launchWithData();
		assertEquals(RendererStandIn.DEFAULT_EXTENSIONS, second.engine().awaitCall("nativeInit", 5000).get(5));
	}

	@Test
	@Config(qualifiers = "w400dp-h240dp-land-mdpi")
	public void screenBelowFirstResolutionShowsWrongResolutionDialog() throws Exception
	{
		Game game = Game.start();
		game.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.activity.getString(R.string.wrong_resolution_message), shadowOf(dialog).getMessage());
		Game.click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.activity.isFinishing());
	}
}
