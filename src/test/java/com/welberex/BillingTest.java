/*
 * Robolectric tests that drive in-app billing through the GameView and the activity and check the
 * argument lists recorded for the engine's nativeOn... calls. MarketStandIn.setPaid decides
 * whether a market purchase succeeds. Declaring MarketStandIn's bind action unbindable makes
 * billing unsupported. Fortumo results are fed straight into the activity's payment callbacks.
 */
package com.welberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;

import com.fortumo.android.PaymentResponse;
import com.welberex.Billing.ResponseHandler;
import com.welberex.treasuresofmontezumablitz.R;

import host.Host;
import host.MarketStandIn;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
	/**
	 * Enabling purchases sets off a restore, so this waits for its first response. Tests built on
	 * it start with billing bound and the engine already told about the restore.
	 */
	private static Game enabled() throws Exception
	{
		Game game = Game.startWithData();
		game.view().EnableInAppPurchases();
		game.await(() -> !game.engine().calls("nativeOnRestoreTransactionResponse").isEmpty());
		return game;
	}

	@Test
	public void supportedBillingRestoresSilently() throws Exception
	{
		Game game = enabled();
		// The restore started by enabling is silent; a RestorePurchase call by the user clears the
		// flag, as the paid-purchase test checks.
		assertTrue(ResponseHandler.mRestoreSilently);
		assertEquals(Arrays.asList(0), game.engine().calls("nativeOnRestoreTransactionResponse").get(0));
	}

	@Test
	public void unpaidPurchaseOpensBuyPageAndReachesEngineAsError() throws Exception
	{
		Game game = enabled();
		assertTrue(game.view().RequestPurchase("gems"));
		// Without setPaid(true) the market page opens for the product id, but the result reaches
		// the engine only as a RESULT_USER_CANCELED error, never as a purchase.
		Intent buyPage = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=gems"), buyPage.getData());
		game.await(() -> !game.engine().calls("nativeOnPurchaseError").isEmpty());
		assertEquals(Arrays.asList("gems", "RESULT_USER_CANCELED"), game.engine().calls("nativeOnPurchaseError").get(0));
		assertTrue(game.engine().calls("nativeOnPurchase").isEmpty());
	}

	@Test
	public void paidPurchaseReachesEngineAndRestoreAnswers() throws Exception
	{
		Game game = enabled();
		MarketStandIn.setPaid(true);
		assertTrue(game.view().RequestPurchase("gems"));
		game.await(() -> !game.engine().calls("nativeOnPurchase").isEmpty());
		assertEquals(Arrays.asList(0, "gems", 1, ""), game.engine().calls("nativeOnPurchase").get(0));
		assertTrue(game.engine().calls("nativeOnPurchaseError").isEmpty());

		assertTrue(game.view().RestorePurchase());
		assertFalse(ResponseHandler.mRestoreSilently);
		// The second restore answers and replays the paid purchase, so both recorded counts reach
		// 2.
		game.await(() -> game.engine().calls("nativeOnRestoreTransactionResponse").size() == 2
				&& game.engine().calls("nativeOnPurchase").size() == 2);
	}

	@Test
	public void unsupportedBillingAlertsOnRestoreAndNothingBeforeEnabling() throws Exception
	{
		Application app = Host.prepareDevice();
		// Binding the billing service now fails. RequestPurchase is false even before enabling,
		// RestorePurchase is false after it, and the not-supported alert appears once the looper
		// has run.
		shadowOf(app).declareActionUnbindable(MarketStandIn.BIND_ACTION);
		Game game = Game.launchWithData();
		assertFalse(game.view().RequestPurchase("gems"));
		game.view().EnableInAppPurchases();
		assertFalse(game.view().RestorePurchase());
		Game.advance(10);
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.activity.getString(R.string.billing_not_supported_title), shadowOf(alert).getTitle().toString());
		assertEquals(game.activity.getString(R.string.billing_not_supported_message), shadowOf(alert).getMessage().toString());
	}

	@Test
	public void lostMarketConnectionIsReported() throws Exception
	{
		Game game = enabled();
		List<ServiceConnection> connections = shadowOf((Application) game.activity.getApplicationContext()).getBoundServiceConnections();
		// Drops the most recently bound connection; the engine is expected to get an
		// ERR_BILLING_RESPONSE purchase with an empty product, plus a "NO_ID" error.
		connections.get(connections.size() - 1).onServiceDisconnected(null);
		Game.advance(10);
		assertEquals(Arrays.asList(com.welberex.Test.ERR_BILLING_RESPONSE, "", 0, ""), game.engine().calls("nativeOnPurchase").get(0));
		assertEquals("NO_ID", game.engine().calls("nativeOnPurchaseError").get(0).get(0));
	}

	@Test
	public void fortumoCallbacksReachEngine() throws Exception
	{
		Game game = Game.startWithData();
		// Billing is never enabled here. Canceled, failed and pending all map to status 1 with a
		// count of 0; only success yields 0 with a count of 1 and a non-empty last field.
		game.activity.onPaymentCanceled(new PaymentResponse("a"));
		game.activity.onPaymentFailed(new PaymentResponse("b"));
		game.activity.onPaymentPending(new PaymentResponse("c"));
		game.activity.onPaymentSuccess(new PaymentResponse("d"));
		List<List<Object>> purchases = game.engine().calls("nativeOnPurchase");
		assertEquals(Arrays.asList(1, "a", 0, ""), purchases.get(0));
		assertEquals(Arrays.asList(1, "b", 0, ""), purchases.get(1));
		assertEquals(Arrays.asList(1, "c", 0, ""), purchases.get(2));
		assertEquals(Arrays.asList(0, "d", 1, "qwerty"), purchases.get(3));
	}
}
