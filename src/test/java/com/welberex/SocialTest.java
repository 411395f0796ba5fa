/*
 * Tests the social integrations: Facebook sign-in, dialogs, Graph calls, logout and failure codes;
 * Twitter sign-in, posting and logout against the local server; achievements, highscores,
 * dashboard and feed. Facebook results reach the engine as nativeOnFacebookActionCompleted calls,
 * whose first argument is the caller's action code and whose second is a result code. The last
 * test uses an activity subclass that reports the Amazon version, to show that game-center
 * submissions get no answer there.
 */
package com.welberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.view.ViewGroup;

import com.facebook.android.Facebook;
import com.welberex.treasuresofmontezumablitz.R;
import com.welberex.treasuresofmontezumablitz.TreasuresOfMontezumaActivity;

import host.ContentServer;
import host.Host;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialTest
{
	/**
	 * Waits until some completion carries this action code, then scans from the newest call back,
	 * so a code reused later gives the newest answer. The int is boxed, so equals compares it as
	 * an Integer with the recorded argument.
	 */
	private static List<Object> facebookAnswer(Game game, int actionCode) throws InterruptedException
	{
		game.await(() -> {
			for (List<Object> call : game.engine().calls("nativeOnFacebookActionCompleted"))
				if (call.get(0).equals(actionCode))
					return true;
			return false;
		});
		List<List<Object>> calls = game.engine().calls("nativeOnFacebookActionCompleted");
		for (int i = calls.size() - 1; ; i--)
			if (calls.get(i).get(0).equals(actionCode))
				return calls.get(i);
	}

	@Test
	public void facebookSignsInRunsDialogsAndGraphCallsAndLogsOut() throws Exception
	{
		Game game = Game.startWithData();
		assertFalse(NativeCallsReciever.Facebook_IsAuthValid());
		assertEquals(0, NativeCallsReciever.Facebook_Authenticate());
		// Sign-in answers with action 0, result 0 and the success text, after which the session is
		// valid.
		assertEquals(Arrays.asList(0, 0, "Authorized succesfully"), facebookAnswer(game, 0));
		assertTrue(NativeCallsReciever.Facebook_IsAuthValid());

		// For an app-request dialog, the third argument is the "to" list from the parameters.
		NativeCallsReciever.Facebook_Dialog(5, "apprequests", "message=Play&to=id0,id1");
		assertEquals(Arrays.asList(5, 0, "id0,id1"), facebookAnswer(game, 5));

		// The Graph answer echoes the path without its query, and each query parameter as a JSON
		// field.
		NativeCallsReciever.Facebook_CallGraphAPI(7, "GET", "me/friends?a=1&b=2", true);
		JSONObject body = new JSONObject((String) facebookAnswer(game, 7).get(2));
		assertEquals("me/friends", body.getString("path"));
		assertEquals("1", body.getString("a"));
		assertEquals("2", body.getString("b"));
		assertEquals(0, NativeCallsReciever.Facebook_Dialog(6, "feed", ""));
		assertEquals(Arrays.asList(6, 0, ""), facebookAnswer(game, 6));
		// A path ending in "?" with no parameters is answered with path "me".
		assertEquals(0, NativeCallsReciever.Facebook_CallGraphAPI(8, "GET", "me?", true));
		assertEquals("me", new JSONObject((String) facebookAnswer(game, 8).get(2)).getString("path"));

		NativeCallsReciever.Facebook_Logout();
		// Logout clears the stored token at once. Validity is awaited because it may change later.
		assertNull(game.activity.getPreferences(Activity.MODE_PRIVATE).getString("facebok_access_token", null));
		game.await(() -> !NativeCallsReciever.Facebook_IsAuthValid());
	}

	@Test
	public void facebookCancelAndErrorsAreReported() throws Exception
	{
		Game game = Game.startWithData();
		Facebook.Answer[] answers = { Facebook.Answer.CANCEL, Facebook.Answer.FACEBOOK_ERROR, Facebook.Answer.ERROR };
		// Each answer maps to a result code by index: CANCEL gives 12, FACEBOOK_ERROR gives 10,
		// ERROR gives 11. Each attempt adds one completion, so the i-th attempt waits for i + 1
		// calls in total.
		int[] codes = { 12, 10, 11 };
		for (int i = 0; i < answers.length; i++)
		{
			Facebook.answerNext(answers[i]);
			NativeCallsReciever.Facebook_Authenticate();
			int count = i + 1;
			game.await(() -> game.engine().calls("nativeOnFacebookActionCompleted").size() == count);
			assertEquals(codes[i], game.engine().calls("nativeOnFacebookActionCompleted").get(i).get(1));
		}
		// No failed attempt may leave a valid session.
		assertFalse(NativeCallsReciever.Facebook_IsAuthValid());
	}

	@Test
	public void twitterAuthenticatesSendsAndLogsOut() throws Exception
	{
		Game game = Game.startWithData();
		NativeCallsReciever.Facebook_IsAuthValid();
		assertFalse(game.view().Twitter_IsAuthValid());
		assertEquals(0, game.view().Twitter_Authenticate("player", "secret"));
		assertTrue(game.view().Twitter_IsAuthValid());

		assertEquals(0, game.view().Twitter_SendMessage("Found the golden idol"));
		// Form bodies encode spaces as '+', which Uri.decode leaves alone, so they are turned into
		// spaces before decoding.
		boolean received = false;
		for (ContentServer.Request request : ContentServer.requests())
			received |= request.uri.startsWith("/twitter/1.1/statuses/update.json")
					&& Uri.decode(request.body.replace('+', ' ')).contains("status=Found the golden idol");
		assertTrue(received);

		game.view().Twitter_Logout();
		assertFalse(game.view().Twitter_IsAuthValid());
	}

	@Test
	public void openFeintAnswersOnceEnabledAndShowsItsFeedAndDashboard() throws Exception
	{
		Game game = Game.startWithData();
		// Before EnableGameCenterAPI, submissions are still answered, but with false.
		game.view().SubmitAchievement(0, "first_treasure");
		game.view().SubmitHighscore(1, 1200, "level_scores");
		assertEquals(Arrays.asList("first_treasure", false), game.engine().calls("nativeOnSubmitAchievement").get(0));
		assertEquals(Arrays.asList(1200, "level_scores", false), game.engine().calls("nativeOnSubmitHighscore").get(0));

		// After enabling, the same submissions are answered with true.
		game.view().EnableGameCenterAPI(0);
		Game.advance(10);
		game.view().SubmitAchievement(0, "first_treasure");
		game.view().SubmitHighscore(0, 1500, "level_scores");
		assertEquals(Arrays.asList("first_treasure", true), game.engine().calls("nativeOnSubmitAchievement").get(1));
		assertEquals(Arrays.asList(1500, "level_scores", true), game.engine().calls("nativeOnSubmitHighscore").get(1));

		// Dashboard 0 with view 2 opens the leaderboards URI from the application context.
		game.view().ShowDashboard(0, 2);
		assertEquals(Uri.parse("openfeint://dashboard/leaderboards"),
				shadowOf((Application) game.activity.getApplicationContext()).getNextStartedActivity().getData());

		ViewGroup layout = game.activity.findViewById(R.id.GameLayout);
		// Showing the feed adds exactly one child to the game layout, and hiding it removes that
		// child.
		int children = layout.getChildCount();
		game.view().GameFeedShow();
		Game.advance(10);
		assertEquals(children + 1, layout.getChildCount());
		game.view().GameFeedHide();
		Game.advance(10);
		assertEquals(children, layout.getChildCount());
	}

	/**
	 * Activity that reports itself as the Amazon version, used to test that path.
	 */
	public static class AmazonActivity extends TreasuresOfMontezumaActivity
	{
		@Override
		public boolean IsAmazonVersion()
		{
			return true;
		}
	}

	@Test
	public void amazonVersionHasNoGameCenter() throws Exception
	{
		// Prepares the device and packs by hand, because the activity must be built from this
		// subclass.
		Host.prepareDevice();
		Game.installPacks();
		AmazonActivity activity = Robolectric.buildActivity(AmazonActivity.class).setup().get();
		Host.idleUntil(() -> activity.findViewById(777) != null, 10000);
		GameView view = activity.findViewById(777);
		view.EnableGameCenterAPI(0);
		view.SubmitAchievement(0, "first_treasure");
		Game.advance(10);
		// On Amazon no submission answer arrives at all, unlike the false answer before enabling
		// in the test above.
		assertTrue(((host.EngineStandIn) org.robolectric.shadow.api.Shadow.extract(view)).calls("nativeOnSubmitAchievement").isEmpty());
	}
}
