/*
 * Builds a signed offers request, fetches it on a worker thread through
 * NativeCallsReciever.HttpGet, parses the XML answer into Offer objects and reports exactly one of
 * three outcomes to the listener. RequestUrl merges the caller's parameters with app id, player,
 * device id and timestamp, then signs them. ParseOffers turns the answer into the offer list.
 * CreateConnector is a separate path: it builds a VirtualCurrencyConnector whose coin deltas go
 * straight to the game view's native callback.
 */
package com.welberex.sponsorpay;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.util.Xml;

import com.sponsorpay.sdk.android.publisher.currency.VirtualCurrencyConnector;
import com.welberex.GameView;
import com.welberex.NativeCallsReciever;
import com.welberex.R;

import java.io.StringReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Asks SponsorPay's offers service for this player's offers, signed with the secret key, and
 * makes the currency connector whose answers go to native code.
 */
public class Rewarder
{
	public interface LoadingStatusListener
	{
		/**
		 * Each Start call ends in exactly one of these three callbacks, each given the raw answer
		 * text, or "" if HttpGet threw before returning.
		 */
		void onOffersRecieved(String strXML, List<Offer> offers);

		void onNoOffersAvailable(String strXML);

		void onOffersRequestError(String strXML);
	}

	private final Context mContext;
	private final String mPlayer;
	private final String mAppId;
	private final Map<String, String> mParams;
	private final String mSecretKey;
	private final LoadingStatusListener mListener;

	public Rewarder(Context context, String player, String appId, Map<String, String> params, String secretKey,
			LoadingStatusListener listener)
	{
		mContext = context;
		mPlayer = player;
		mAppId = appId;
		mParams = params;
		mSecretKey = secretKey;
		mListener = listener;
	}

	/**
	 * Joins the two parts with a colon, e.g. appId "app7" and player "p1" give "app7:p1".
	 */
	public static String GetCurrencyConnectorKey(String appId, String player)
	{
		return appId + ":" + player;
	}

	public VirtualCurrencyConnector CreateConnector(String securityToken, final GameView view)
	{
		return new VirtualCurrencyConnector(mContext, mPlayer, mAppId, securityToken,
				new VirtualCurrencyConnector.Listener() {
					public void onDeltaOfCoinsReceived(double deltaOfCoins, String latestTransactionId) {
						// The first argument is always 0 here; the delta and the transaction id
						// are passed through unchanged.
						view.nativeOnSponsorpayCurrency(0, latestTransactionId, deltaOfCoins);
					}
				});
	}

	/**
	 * The request runs on a background thread; the listener hears the outcome there.
	 */
	public int Start()
	{
		new Thread(new Runnable() {
			public void run() {
				// Starts empty so that the error callback gets "" when HttpGet itself throws.
				String xml = "";
				List<Offer> offers;
				try
				{
					xml = NativeCallsReciever.HttpGet(RequestUrl());
					// An empty body counts as a failure. A parse error, including a non-numeric
					// payout, also lands in the catch, which then gets the text that failed to
					// parse.
					if (xml.length() == 0)
						throw new Exception("no answer");
					offers = ParseOffers(xml);
				}
				catch (Exception e)
				{
					mListener.onOffersRequestError(xml);
					return;
				}
				if (offers.isEmpty())
					mListener.onNoOffersAvailable(xml);
				else
					mListener.onOffersRecieved(xml, offers);
			}
		}).start();
		// Returns 0 at once; the real result arrives later through the listener.
		return 0;
	}

	/**
	 * hashkey is the SHA-1 of the parameters sorted by name, joined as "k=v&", followed by the
	 * secret key.
	 */
	String RequestUrl() throws Exception
	{
		// The TreeMap copy sorts the entries by name, so the signature and the query use the same
		// order, and mParams itself is not changed. The four puts below replace any caller entries
		// with the same names.
		Map<String, String> params = new TreeMap<String, String>(mParams);
		params.put("appid", mAppId);
		params.put("uid", mPlayer);
		params.put("device_id", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
		params.put("timestamp", Long.toString(System.currentTimeMillis() / 1000));
		StringBuilder signed = new StringBuilder();
		Uri.Builder url = Uri.parse(mContext.getString(R.string.sponsorpay_offers_url)).buildUpon();
		for (Map.Entry<String, String> param : params.entrySet())
		{
			// The signed text uses the raw values, while the URL builder encodes them. The
			// trailing '&' stays, so {a=1, b=2} with secret key S signs "a=1&b=2&S".
			signed.append(param.getKey()).append('=').append(param.getValue()).append('&');
			url.appendQueryParameter(param.getKey(), param.getValue());
		}
		signed.append(mSecretKey);
		StringBuilder hash = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(signed.toString().getBytes("UTF-8")))
			hash.append(String.format("%02x", b));
		return url.appendQueryParameter("hashkey", hash.toString()).build().toString();
	}

	static List<Offer> ParseOffers(String xml) throws Exception
	{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		List<Offer> offers = new ArrayList<Offer>();
		// Stays null until the first offer tag, so id, title, link or payout tags before it are
		// skipped; later child tags fill the most recent offer.
		Offer offer = null;
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
		{
			if (event != XmlPullParser.START_TAG)
				continue;
			String name = parser.getName();
			if (name.equals("offer"))
			{
				offer = new Offer();
				offers.add(offer);
			}
			else if (offer != null && name.equals("id"))
				offer.id = parser.nextText();
			else if (offer != null && name.equals("title"))
				offer.title = parser.nextText();
			else if (offer != null && name.equals("link"))
				offer.link = parser.nextText();
			else if (offer != null && name.equals("payout"))
				offer.payout = Integer.parseInt(parser.nextText().trim());
		}
		return offers;
	}
}
