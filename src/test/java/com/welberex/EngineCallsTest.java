/*
 * Robolectric tests checking that the game activity and GameView pass input, lifecycle changes,
 * dialogs, toasts, links and utility queries between Android and the engine. Most tests begin with
 * running(), which waits for nativeInitGL, then drive Android events and read the argument lists
 * recorded by the EngineStandIn shadow or the static answers of NativeCallsReciever. Dialog checks
 * first step the main looper and then read Robolectric's most recently created dialog, so a check
 * made before the new dialog is created would see an older one.
 */
package com.welberex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrovia.zge.AudioFocusHelper;
import com.pelrovia.zge.AudioSystem;
import com.welberex.treasuresofmontezumablitz.R;

import host.ContentServer;
import host.Host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCountDownTimer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest
{
	private static Game running() throws Exception
	{
		Game game = Game.startWithData();
		// Waits up to 5 s for GL setup, so calls the view hands to its render thread can be
		// observed.
		game.engine().awaitCall("nativeInitGL", 5000);
		return game;
	}

	private static AlertDialog latestDialog()
	{
		// Runs posted work for one looper step so that a dialog created by a posted handler exists
		// before it is read.
		Game.advance(10);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void typedTextReachesEngineOnNextFrame() throws Exception
	{
		Game game = running();
		EditText edit = game.activity.findViewById(R.id.EditText);
		game.view().showEditText();
		Game.advance(10);
		assertEquals(View.VISIBLE, edit.getVisibility());

		// While native updates are suspended, the two setText calls only store text. The single
		// frame after requestRender delivers the latest value, "Monty", exactly once, and "Mon" is
		// never sent.
		game.view().SuspendNativeUpdate(true);
		Thread.sleep(100);
		edit.setText("Mon");
		edit.setText("Monty");
		Thread.sleep(100);
		assertTrue(game.engine().calls("nativeOnTextEdited").isEmpty());
		game.view().requestRender();
		assertEquals(Arrays.asList("Monty"), game.engine().awaitCall("nativeOnTextEdited", 5000));
		assertEquals(1, game.engine().calls("nativeOnTextEdited").size());

		game.view().hideEditText();
		Game.advance(10);
		assertEquals(View.GONE, edit.getVisibility());
		InputMethodManager keyboard = (InputMethodManager) game.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Checks both directions against the shadow input method manager's soft-input flag.
		game.view().ShowSoftKeyboard(false);
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
		game.view().ShowSoftKeyboard(true);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
	}

	@Test
	public void touchesAndKeysReachEngine() throws Exception
	{
		Game game = running();
		long now = SystemClock.uptimeMillis();
		game.view().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		ids[1].id = 1;
		at[0].x = 10;
		at[0].y = 20;
		at[1].x = 300;
		at[1].y = 200;
		// A second pointer with id 1 goes down at (300, 200), then both pointers move. Touches are
		// recorded as [action, x, y, pointer id]: the pointer-down is reported as action 0 for
		// pointer 1, and the move's entry for pointer 1 at index 3 has action 2.
		game.view().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_2_DOWN, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		game.view().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		List<List<Object>> touches = game.engine().calls("nativeOnTouchEvent");
		assertEquals(Arrays.asList(0, 10f, 20f, 0), touches.get(0));
		assertEquals(Arrays.asList(0, 300f, 200f, 1), touches.get(1));
		assertEquals(Arrays.asList(2, 300f, 200f, 1), touches.get(3));

		// Back goes to the engine. Volume-up instead changes the music stream by one step and adds
		// no key event, so the count stays 1.
		game.activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(Arrays.asList(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0), game.engine().calls("nativeOnKeyEvent").get(0));
		AudioManager audio = (AudioManager) game.activity.getSystemService(Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		game.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(1, game.engine().calls("nativeOnKeyEvent").size());
	}

	@Test
	public void backBeforeTheGameAsksToQuit() throws Exception
	{
		// Without packs the download dialog is up and no game view exists; back then opens the
		// confirm-quit dialog.
		Game game = Game.start();
		game.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		game.activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(game.activity.getString(R.string.confirm_message), shadowOf(latestDialog()).getMessage().toString());
	}

	@Test
	public void quitDialogPausesEngineTimeUntilAnswered() throws Exception
	{
		Game game = running();
		// The quit dialog pauses the engine once. The negative button resumes it and keeps the
		// activity; the positive button finishes it.
		game.view().terminateGame();
		AlertDialog quit = latestDialog();
		assertEquals(1, game.engine().calls("nativeOnPause").size());
		Game.click(quit, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, game.engine().calls("nativeOnResume").size());
		assertFalse(game.activity.isFinishing());

		game.view().terminateGame();
		Game.click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void rateDialogToastsAndAlerts() throws Exception
	{
		Game game = running();
		String store = "market://details?id=com.welberex.treasuresofmontezumablitz";
		// Rating with a prompt: the positive button reports 0 and opens the store, while the
		// negative button reports 2 and opens nothing. With false, the store opens directly
		// without a dialog.
		game.view().ShowToRatingRequest(true);
		AlertDialog rate = latestDialog();
		assertEquals(game.activity.getString(R.string.rate_me_title), shadowOf(rate).getTitle().toString());
		Game.click(rate, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(0), game.engine().calls("nativeOnRated").get(0));
		assertEquals(Uri.parse(store), shadowOf(game.activity).getNextStartedActivity().getData());
		game.view().ShowToRatingRequest(true);
		Game.click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList(2), game.engine().calls("nativeOnRated").get(1));
		assertNull(shadowOf(game.activity).getNextStartedActivity());
		game.view().ShowToRatingRequest(false);
		assertEquals(Uri.parse(store), shadowOf(game.activity).getNextStartedActivity().getData());

		// The activity's CustomToast starts a 3000 ms CountDownTimer. A tick shows a second
		// Android toast, and ToastHide cancels the custom toast and both shown toasts.
		NativeCallsReciever.ToastShow("Treasure found", 5, Gravity.TOP);
		assertEquals("Treasure found", ShadowToast.getTextOfLatestToast());
		assertEquals(Gravity.TOP, ShadowToast.getLatestToast().getGravity());
		CustomToast toast = ReflectionHelpers.getField(game.activity, "toast");
		ShadowCountDownTimer timer = Shadow.extract(toast.timer);
		assertTrue(timer.hasStarted());
		assertEquals(3000, timer.getMillisInFuture());
		Toast first = ShadowToast.getLatestToast();
		timer.invokeTick(2000);
		assertEquals(2, ShadowToast.shownToastCount());
		NativeCallsReciever.ToastHide();
		assertTrue(shadowOf(toast).isCancelled());
		assertTrue(shadowOf(first).isCancelled());
		assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());

		game.activity.showAlert("Level locked", "Collect more gold");
		AlertDialog alert = latestDialog();
		assertEquals("Level locked", shadowOf(alert).getTitle().toString());
		assertEquals("Collect more gold", shadowOf(alert).getMessage().toString());
	}

	@Test
	public void linksOpenStoreAndMail() throws Exception
	{
		Game game = running();
		// ShowBrowser(0) opens a market search. OpenSendMessageWindow wraps an email intent in a
		// chooser whose body is the message, a newline and the game's store link.
		game.view().ShowBrowser(0);
		assertEquals(Uri.parse("market://search?q=welberex"), shadowOf(game.activity).getNextStartedActivity().getData());
		game.view().OpenSendMessageWindow("Look at this game", "Treasures");
		Intent chooser = shadowOf(game.activity).getNextStartedActivity();
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Treasures", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Look at this game\nmarket://details?id=com.welberex.treasuresofmontezumablitz",
				email.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Native graphics are needed so that Bitmap.compress and decoding produce real JPEG and PNG
	 * bytes.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void utilityCallsAnswerTheEngine() throws Exception
	{
		Game game = running();
		assertEquals(Host.ANDROID_ID, NativeCallsReciever.GetUDID());
		assertEquals("1.0", NativeCallsReciever.GetAppVersion());
		assertTrue(new File(NativeCallsReciever.GetDeviceUpdatableResourcesFolder()).isDirectory());
		assertEquals("balance-group-a", NativeCallsReciever.GetGivenBalanceGroupId());
		Bundle metaData = shadowOf(game.activity.getPackageManager())
				.getInternalMutablePackageInfo(game.activity.getPackageName()).applicationInfo.metaData;
		// Removing the key from the live package meta-data makes the next call return "", which
		// shows the value is read on each call.
		metaData.remove("BALANCE_GROUP_ID");
		assertEquals("", NativeCallsReciever.GetGivenBalanceGroupId());

		assertTrue(NativeCallsReciever.isOnline());
		// A null active network makes isOnline false.
		shadowOf((ConnectivityManager) game.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(NativeCallsReciever.isOnline());

		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		byte[] png = NativeCallsReciever.ConvertJpegToPng(jpeg.toByteArray());
		// A PNG file starts with 0x89 'P' 'N' 'G'; input that cannot be decoded gives null.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));
		assertNull(NativeCallsReciever.ConvertJpegToPng("not an image".getBytes()));

		// Both fetch from ContentServer on localhost:8642: HttpGet returns text and HttpDownload
		// returns bytes. A missing file makes HttpDownload return null.
		assertEquals(new String(Files.readAllBytes(new File(ContentServer.ROOT, "moregames/feed").toPath()), "UTF-8"),
				NativeCallsReciever.HttpGet("http://localhost:8642/moregames/feed"));
		assertArrayEquals(Files.readAllBytes(new File(ContentServer.ROOT, "packs/dataAudio.afgpack").toPath()),
				NativeCallsReciever.HttpDownload("http://localhost:8642/packs/dataAudio.afgpack"));
		assertNull(NativeCallsReciever.HttpDownload("http://localhost:8642/packs/missing.afgpack"));
	}

	@Test
	public void audioFocusPostsEngineCommands() throws Exception
	{
		Game game = running();
		ShadowViewRootImpl root = Shadow.extract(game.activity.getWindow().getDecorView().getViewRootImpl());
		AudioFocusHelper focus = new AudioFocusHelper(game.activity);
		// Drains earlier commands so that only the ones from the focus calls below are counted.
		AudioSystem.takeCommands();
		// While the window lacks focus, requestFocus fails; after focus returns, request and
		// abandon both succeed. Exactly two commands are recorded, in the order shown.
		root.callWindowFocusChanged(false);
		Game.advance(10);
		assertFalse(focus.requestFocus());
		root.callWindowFocusChanged(true);
		Game.advance(10);
		assertTrue(focus.requestFocus());
		assertTrue(focus.abandonFocus());
		List<int[]> commands = AudioSystem.takeCommands();
		assertEquals(2, commands.size());
		assertArrayEquals(new int[] { 6, -1 }, commands.get(0));
		assertArrayEquals(new int[] { 5, -1 }, commands.get(1));
	}

	@Test
	public void lifecycleReachesEngine() throws Exception
	{
		Game game = running();
		// Each pause and resume reaches the engine once. After one focus loss and one gain, the
		// totals are 2 music pauses and 1 music resume.
		game.controller.pause();
		assertEquals(1, game.engine().calls("nativeOnPause").size());
		game.controller.resume();
		assertEquals(1, game.engine().calls("nativeOnResume").size());
		game.activity.onWindowFocusChanged(false);
		game.activity.onWindowFocusChanged(true);
		assertEquals(2, game.engine().calls("nativeOnPauseMusic").size());
		assertEquals(1, game.engine().calls("nativeOnResumeMusic").size());

		com.welberex.Test.ScreenReceiver screen = ReflectionHelpers.getField(game.activity, "mReceiver");
		// The receiver tracks screen-off and screen-on broadcasts only after the looper has
		// delivered them.
		game.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Game.advance(10);
		assertFalse(screen.wasScreenOn());
		game.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		Game.advance(10);
		assertTrue(screen.wasScreenOn());

		// Pausing, stopping and destroying the activity shuts the engine down exactly once.
		game.controller.pause().stop().destroy();
		assertEquals(1, game.engine().calls("nativeShutdown").size());
	}
}
