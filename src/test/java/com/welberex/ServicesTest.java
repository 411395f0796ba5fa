package com.welberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.aarki.AarkiOfferActivity;
import com.aarki.AarkiUserBalance;
import com.chartboost.sdk.ChartBoost;
import com.flurry.android.FlurryAgent;
import com.heyzap.sdk.HeyzapLib;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.welberex.moregames.api.NewContnentHelper;
import com.welberex.subscriber.SubscriberActivity;
import com.welberex.treasuresofmontezumablitz.R;

import host.ContentServer;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest
{
	/**
	 * Returns the last logged event with this name, or null if there is none. The loop does not
	 * stop at the first match, so a later event of the same name wins.
	 */
	private static FlurryAgent.Event event(String name)
	{
		FlurryAgent.Event found = null;
		for (FlurryAgent.Event event : FlurryAgent.getLoggedEvents())
			if (event.name.equals(name))
				found = event;
		return found;
	}

	/**
	 * Starts with data and gives Flurry its key, for tests that need an open session.
	 */
	private static Game withFlurry() throws Exception
	{
		Game game = Game.startWithData();
		NativeCallsReciever.SetFlurryAPIKey("flurry-key");
		Game.advance(10);
		return game;
	}

	@Test
	public void flurrySessionStartsWithEngineKeyAndCarriesEvents() throws Exception
	{
		Game game = Game.startWithData();
		// An event sent before the engine supplies the key must not be logged, even after time
		// passes.
		NativeCallsReciever.SendFlurryEvent("BeforeKey", new String[0], new String[0], false);
		Game.advance(10);
		assertNull(event("BeforeKey"));

		NativeCallsReciever.SetFlurryAPIKey("flurry-key");
		Game.advance(10);
		assertEquals("flurry-key", FlurryAgent.getSessionKey());
		// Names and values pair by index, so "level" gets "3" and "stars" gets "2". The last
		// argument true makes it a timed event, which EndFlurryTimedEvent then marks as ended.
		NativeCallsReciever.SendFlurryEvent("LevelDone", new String[] { "level", "stars" }, new String[] { "3", "2" }, true);
		NativeCallsReciever.EndFlurryTimedEvent("LevelDone");
		Game.advance(10);
		FlurryAgent.Event levelDone = event("LevelDone");
		assertEquals("3", levelDone.parameters.get("level"));
		assertEquals("2", levelDone.parameters.get("stars"));
		assertTrue(levelDone.timed && levelDone.ended);

		// Stopping the activity must close the session (key null). Restarting reopens it with the
		// same key, so the key is kept across the stop.
		game.controller.pause().stop();
		Game.advance(10);
		assertNull(FlurryAgent.getSessionKey());
		game.controller.restart().start().resume();
		Game.advance(10);
		assertEquals("flurry-key", FlurryAgent.getSessionKey());
		// No UsedTextures event is expected during this run.
		assertNull(event("UsedTextures"));
	}

	@Test
	public void downloadDialogAndGameStartReportEvents() throws Exception
	{
		// Starts without data so the download prompt appears. The key is set before the prompt is
		// accepted, so the download events are logged.
		Game game = Game.start();
		game.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		NativeCallsReciever.SetFlurryAPIKey("flurry-key");
		Game.advance(10);
		Game.click((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		game.await(() -> game.activity.findViewById(777) != null);
		Game.advance(10);

		// Download events must report results[1] and then results[2] of DownloadResultsValues, in
		// that order and with no others.
		String[] results = game.activity.getResources().getStringArray(R.array.DownloadResultsValues);
		List<String> reported = new java.util.ArrayList<String>();
		for (FlurryAgent.Event event : FlurryAgent.getLoggedEvents())
			if (event.name.equals("Download"))
				reported.add(event.parameters.get("Result"));
		assertEquals(Arrays.asList(results[1], results[2]), reported);
		assertTrue(event("DownloadTime").ended);
		// The segment event's name is picked from AB_SegmentEvents by the activity's segment
		// index, and it must carry param = "value".
		String segment = game.activity.getResources().getStringArray(R.array.AB_SegmentEvents)[game.activity.GetABSegmentIdx()];
		assertEquals("value", event(segment).parameters.get("param"));
	}

	@Test
	public void flurryOffersAndRewards() throws Exception
	{
		Game game = withFlurry();
		// An empty placement is reported as "default": the catalog intent's "place" extra and both
		// event names use it.
		game.view().ShowFlurryOffers("");
		Intent catalog = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(game.activity.getPackageName() + ".ACTION_CATALOG", catalog.getAction());
		assertEquals("default", catalog.getStringExtra("place"));
		Game.advance(10);
		assertEquals("0", event("Flurry catalog offers default").parameters.get("Count"));
		assertEquals("opened", event("Flurry catalog default").parameters.get("Callback"));

		// Waits up to 5000 ms for the completion callback, then expects two rewards, 25 and then
		// 10, each passed as one long.
		game.view().RequestFlurryRewards(1600000000000L);
		assertTrue(game.engine().awaitCall("nativeOnRewardComplete", 5000) != null);
		assertEquals(Arrays.asList(Arrays.asList(25L), Arrays.asList(10L)), game.engine().calls("nativeOnReward"));
	}

	@Test
	public void adsOffersAndCheckins() throws Exception
	{
		Game game = Game.startWithData();
		game.view().showInterstitial("level_end");
		// Without a location the interstitial is shown as "Default". Only the last two entries are
		// checked, so interstitials shown earlier do not matter.
		game.view().showInterstitial();
		List<String> shown = ChartBoost.getSharedChartBoost(game.activity).getShownInterstitials();
		assertEquals(Arrays.asList("level_end", "Default"), shown.subList(shown.size() - 2, shown.size()));

		game.view().ShowAarkiOffers(0);
		Intent offers = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(AarkiOfferActivity.class.getName(), offers.getComponent().getClassName());
		assertEquals("aarki-placement-coins", offers.getStringExtra(AarkiOfferActivity.EXTRA_PLACEMENT));
		// Index 0 maps to the coins placement; index 1 must start no activity at all.
		game.view().ShowAarkiOffers(1);
		assertNull(shadowOf(game.activity).getNextStartedActivity());

		// With 30 in the stub balance, the reward request must pass 30 to the engine and leave the
		// balance at 0. The stub's check calls its listener before returning, so left is already
		// set when it is asserted.
		AarkiUserBalance.add("aarki-placement-coins", 30, null);
		game.view().RequestAarkiRewards(0);
		Game.advance(10);
		assertEquals(Arrays.asList(30L), game.engine().calls("nativeOnReward").get(0));
		AtomicReference<Integer> left = new AtomicReference<Integer>();
		AarkiUserBalance.check("aarki-placement-coins", (status, balance) -> left.set(balance));
		assertEquals(0, (int) left.get());

		game.view().HeyZapChekin("Found a treasure");
		assertTrue(HeyzapLib.getCheckins().contains("Found a treasure"));
	}

	@Test
	public void sponsorPayWallsUnlocksAndCurrency() throws Exception
	{
		Game game = Game.startWithData();
		// The offer wall and the feature-unlock wall are opened for results with request codes 255
		// and 254.
		game.view().Sposorpay_ShowOfferwall("app-1", "player-1", "games");
		assertEquals(255, shadowOf(game.activity).getNextStartedActivityForResult().requestCode);
		game.view().Sposorpay_ShowSponsorPayFeatureUnlockWall("app-1", "player-1", "games", "sword", "Sword");
		assertEquals(254, shadowOf(game.activity).getNextStartedActivityForResult().requestCode);

		// Only unlocked items are reported: sword (true) appears and shield (false) does not.
		// Status is 0.
		SponsorPayPublisher.UNLOCK_ITEMS.put("sword", true);
		SponsorPayPublisher.UNLOCK_ITEMS.put("shield", false);
		game.view().Sposorpay_RequestFeatures("app-1", "player-1", "token");
		assertEquals(Arrays.asList(0, Arrays.asList("sword")), game.engine().calls("nativeOnSponsorpayFeatures").get(0));

		// The currency call returns 0 at once. Its engine callback carries status 0 and an amount
		// of 0.0 as its third argument.
		assertEquals(0, game.activity.SponsorPayGetCurrency("app-1", "secret", "token", "player-1"));
		List<Object> currency = game.engine().calls("nativeOnSponsorpayCurrency").get(0);
		assertEquals(0, currency.get(0));
		assertEquals(0.0, currency.get(2));
	}

	/**
	 * Calls the rewarder, then waits for the count-th offers callback and returns it. count is the
	 * running total of calls in this test, so each use must pass the next number.
	 */
	private static List<Object> offers(Game game, int count) throws Exception
	{
		assertEquals(0, game.activity.SponsorPayCallRewarder("app-1", "secret", "token", "player-1", "games"));
		game.await(() -> game.engine().calls("nativeOnSponsorpayOffers").size() == count);
		return game.engine().calls("nativeOnSponsorpayOffers").get(count - 1);
	}

	@Test
	public void sponsorPayRewarderSignsItsRequestAndReportsOffers() throws Exception
	{
		Game game = Game.startWithData();
		assertEquals(0, offers(game, 1).get(0));
		// Keeps the last offers request. A dummy scheme and host are added so Uri can parse its
		// query.
		Uri request = null;
		for (ContentServer.Request r : ContentServer.requests())
			if (r.uri.startsWith("/sponsorpay/offers"))
				request = Uri.parse("http://localhost" + r.uri);
		// The TreeMap sorts the parameters by name. They are joined as name=value& with a trailing
		// &, the secret is appended, and the whole is hashed with SHA-1. For example, a=1 and b=2
		// sign "a=1&b=2&secret".
		Map<String, String> params = new TreeMap<String, String>();
		for (String name : request.getQueryParameterNames())
			if (!name.equals("hashkey"))
				params.put(name, request.getQueryParameter(name));
		assertEquals("games", params.get("offer_types"));
		assertEquals(host.Host.ANDROID_ID, params.get("device_id"));
		StringBuilder signed = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet())
			signed.append(param.getKey()).append('=').append(param.getValue()).append('&');
		StringBuilder hash = new StringBuilder();
		// %02x on a Byte formats its unsigned value, so each byte becomes exactly two lowercase
		// hex digits.
		for (byte b : MessageDigest.getInstance("SHA-1").digest((signed + "secret").getBytes("UTF-8")))
			hash.append(String.format("%02x", b));
		assertEquals(hash.toString(), request.getQueryParameter("hashkey"));

		// An empty offers document changes the reported code to 1, and a stopped server changes it
		// to 2.
		ContentServer.answer("/sponsorpay/offers", "<offers/>");
		assertEquals(1, offers(game, 2).get(0));
		ContentServer.stop();
		assertEquals(2, offers(game, 3).get(0));
	}

	@Test
	public void moreGamesAndNewsletter() throws Exception
	{
		Game game = Game.startWithData();
		game.view().startMoreGamesModule();
		// The more-games module opens the hot page on the local content server.
		assertEquals(Uri.parse("http://localhost:8642/moregames/hot"), shadowOf(game.activity).getNextStartedActivity().getData());

		// Waits until the MoreGames preferences hold "news", then serves a new feed. Against that
		// state the helper must report 1 new game and 0 new news.
		game.await(() -> game.activity.getSharedPreferences("MoreGames", 0).contains("news"));
		ContentServer.answer("/moregames/feed", "{\"games\": [{\"id\": \"game-1\"}, {\"id\": \"game-3\"}], \"news\": [{\"id\": \"news-1\"}]}");
		AtomicReference<List<Integer>> counts = new AtomicReference<List<Integer>>();
		new NewContnentHelper(game.activity).getModuleUpdates((games, news) -> counts.set(Arrays.asList(games, news)));
		game.await(() -> counts.get() != null);
		assertEquals(Arrays.asList(1, 0), counts.get());

		game.view().OpenEmailApp();
		Game.advance(10);
		Intent subscribe = shadowOf(game.activity).getNextStartedActivity();
		// Building SubscriberActivity from the started intent must start a mailto intent to the
		// newsletter address, with the app name in the subject, and the activity must then finish
		// itself.
		SubscriberActivity subscriber = Robolectric.buildActivity(SubscriberActivity.class, subscribe).create().get();
		Intent email = shadowOf(subscriber).getNextStartedActivity();
		assertEquals(Uri.parse("mailto:" + game.activity.getString(R.string.newsletter_address)), email.getData());
		assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).contains(game.activity.getString(R.string.app_name)));
		assertTrue(subscriber.isFinishing());
	}
}
