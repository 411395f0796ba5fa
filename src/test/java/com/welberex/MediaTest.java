/*
 * Tests movie playback from packs and wallpaper extraction. startWithMovie turns on the
 * "obb_packs" feature through the Features shadow and copies main.obb in. It then registers a
 * 20-second media source at data.afgpack's offset plus 1000, the offset argument that playMovie
 * passes. The movie tests then step the looper to check subtitle timing, closing on touch and
 * closing at the end.
 */
package com.welberex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.pelrovia.zge.AssetsFileDescriptorData;
import com.welberex.mediaplayer.MoviePlayerActivity;
import com.welberex.mediaplayer.MoviesSubtitleItem;
import com.welberex.mediaplayer.VideoViewPatched;
import com.welberex.treasuresofmontezumablitz.R;

import host.ContentServer;
import host.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Features.class)
public class MediaTest
{
	private MoviePlayerActivity mPlayer;

	/**
	 * Subtitles: "Hello" runs from 0 to 2000 ms and "World" from 3000 to 4000 ms; the volume is
	 * 0.5.
	 */
	private MoviePlayerActivity playMovie(Game game, String pack) throws Exception
	{
		ArrayList<MoviesSubtitleItem> subtitles = new ArrayList<MoviesSubtitleItem>();
		subtitles.add(new MoviesSubtitleItem(0, 2000, "Hello"));
		subtitles.add(new MoviesSubtitleItem(3000, 4000, "World"));
		game.view().PlayMovieFromPack(pack, 1000, 5000, subtitles, 0.5f);
		Intent intent = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(MoviePlayerActivity.class.getName(), intent.getComponent().getClassName());
		// As on Android, an activity that finishes in onCreate is not resumed.
		ActivityController<MoviePlayerActivity> controller = Robolectric.buildActivity(MoviePlayerActivity.class, intent).create();
		mPlayer = controller.get();
		// A missing pack makes the player finish during onCreate.
		if (!mPlayer.isFinishing())
			controller.start().resume().visible();
		return mPlayer;
	}

	private Game startWithMovie() throws Exception
	{
		Features.list = new String[] { "obb_packs" };
		Host.prepareDevice();
		Game.dataFolder().mkdirs();
		Files.copy(new File(ContentServer.ROOT, "packs/800x480/uni/main.obb").toPath(), new File(Game.dataFolder(), "main.obb").toPath());
		Game game = Game.launchWithData();
		long packOffset = ((AssetsFileDescriptorData) NativeCallsReciever.GetAssetsFileDescriptorData("data.afgpack")).Offset;
		// Turns each file descriptor into "pack@<offset>", so the registered media matches only
		// when the player opens data.afgpack 1000 bytes past the pack's start.
		DataSource.setFileDescriptorTransform((fd, offset) -> "pack@" + offset);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("pack@" + (packOffset + 1000)), new ShadowMediaPlayer.MediaInfo(20000, 0));
		return game;
	}

	private void touch()
	{
		long now = SystemClock.uptimeMillis();
		mPlayer.findViewById(R.id.video_view).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	@Test
	public void movieFromPackShowsSubtitlesAndClosesOnLateTouch() throws Exception
	{
		Game game = startWithMovie();
		playMovie(game, "data.afgpack");
		// Starting the movie pauses the engine.
		assertFalse(game.engine().calls("nativeOnPause").isEmpty());
		MediaPlayer player = ReflectionHelpers.getField(mPlayer.findViewById(R.id.video_view), "mMediaPlayer");
		assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0);
		TextView subtitle = mPlayer.findViewById(R.id.subtitle_text_view);

		// Steps to 1000, 2500 and 3500 ms: "Hello", then blank, then "World". A touch at 3.5 s is
		// ignored, and one at about 5.5 s closes the player.
		Game.advance(1000);
		assertEquals("Hello", subtitle.getText().toString());
		Game.advance(1500);
		assertEquals("", subtitle.getText().toString());
		Game.advance(1000);
		assertEquals("World", subtitle.getText().toString());
		touch();
		assertFalse(mPlayer.isFinishing());
		Game.advance(2000);
		touch();
		assertTrue(mPlayer.isFinishing());
	}

	@Test
	public void movieClosesAtItsEndOrWhenThePackIsMissing() throws Exception
	{
		Game game = startWithMovie();
		playMovie(game, "data.afgpack");
		// 21 s is past the 20 s length given in MediaInfo, so the player finishes by itself.
		Game.advance(21000);
		assertTrue(mPlayer.isFinishing());

		assertTrue(playMovie(game, "missing.afgpack").isFinishing());
	}

	@Test
	public void wallpaperIsExtractedFromItsPackAndInstalled() throws Exception
	{
		// The list is static and shared by the class-wide shadow, so it is reset here in case an
		// earlier movie test left "obb_packs" set.
		Features.list = null;
		Game game = Game.startWithData();
		game.view().UnpackAndInstallWallpaper("wallpaper1");
		File apk = new File(Game.dataFolder(), "wallpaper1.apk");
		try (ZipFile pack = new ZipFile(new File(Game.dataFolder(), "dataWallpapers.afgpack")))
		{
			// The extracted apk must match the "wallpaper1" zip entry byte for byte before it is
			// opened with ACTION_VIEW.
			assertArrayEquals(pack.getInputStream(pack.getEntry("wallpaper1")).readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
		Intent install = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());

		// With its pack gone, the wallpaper cannot be extracted, and no install intent starts.
		new File(Game.dataFolder(), "dataWallpapers.afgpack").delete();
		game.view().UnpackAndInstallWallpaper("wallpaper2");
		assertNull(shadowOf(game.activity).getNextStartedActivity());
	}
}
