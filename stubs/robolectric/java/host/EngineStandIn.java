/*
 * Replaces GameView's native methods with ones that record each call, its name first and then its
 * arguments, in a list guarded by its own monitor. calls(name) collects the argument lists that
 * match that name. awaitCall waits on the same monitor, which each record wakes, until a match
 * exists or the time runs out, and then gives the newest match, so a call made before the wait
 * satisfies it at once. The int methods answer 0 and the name lookup answers null.
 */
package host;

import com.welberex.GameView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in: the native engine's side of GameView. It drives nothing; it records each
 * native call below (name and arguments) for tests to read, and answers defaults.
 */
@Implements(GameView.class)
public class EngineStandIn extends RendererStandIn
{
	private final List<Object[]> calls = new ArrayList<Object[]>();

	private void record(String name, Object... args)
	{
		Object[] call = new Object[args.length + 1];
		call[0] = name;
		System.arraycopy(args, 0, call, 1, args.length);
		synchronized (calls)
		{
			calls.add(call);
			calls.notifyAll();
		}
	}

	/** The arguments of each recorded call of that name, in order. */
	public List<List<Object>> calls(String name)
	{
		List<List<Object>> found = new ArrayList<List<Object>>();
		synchronized (calls)
		{
			for (Object[] call : calls)
			{
				if (call[0].equals(name))
					found.add(Arrays.asList(call).subList(1, call.length));
			}
		}
		return found;
	}

	/** Waits up to timeoutMs for a call of that name, and answers its arguments, null if none came. */
	public List<Object> awaitCall(String name, long timeoutMs) throws InterruptedException
	{
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (calls)
		{
			while (calls(name).isEmpty() && System.currentTimeMillis() < end)
				calls.wait(Math.max(1, end - System.currentTimeMillis()));
			List<List<Object>> found = calls(name);
			return found.isEmpty() ? null : found.get(found.size() - 1);
		}
	}

	@Implementation
	protected void nativeInit(String languageCode, String baseDataDir, String userDataDir, int platformType,
			int textureCompression, String glExtensions, String uniqueId)
	{
		record("nativeInit", languageCode, baseDataDir, userDataDir, platformType, textureCompression, glExtensions, uniqueId);
	}

	@Implementation
	protected void nativeInitGL()
	{
		record("nativeInitGL");
	}

	@Implementation
	protected int nativeOnPause()
	{
		record("nativeOnPause");
		return 0;
	}

	@Implementation
	protected int nativeOnResume()
	{
		record("nativeOnResume");
		return 0;
	}

	@Implementation
	protected void nativeContextLost()
	{
		record("nativeContextLost");
	}

	@Implementation
	protected void nativeOnTextEdited(String text)
	{
		record("nativeOnTextEdited", text);
	}

	@Implementation
	protected void nativeOnTouchEvent(int action, float x, float y, int pointerId)
	{
		record("nativeOnTouchEvent", action, x, y, pointerId);
	}

	@Implementation
	protected int nativeResize(int w, int h, int width, int height)
	{
		record("nativeResize", w, h, width, height);
		return 0;
	}

	@Implementation
	protected void nativeOnRated(int action)
	{
		record("nativeOnRated", action);
	}

	@Implementation
	protected void nativeOnSubmitAchievement(String id, boolean success)
	{
		record("nativeOnSubmitAchievement", id, success);
	}

	@Implementation
	protected void nativeOnSubmitHighscore(int score, String id, boolean success)
	{
		record("nativeOnSubmitHighscore", score, id, success);
	}

	@Implementation
	protected void nativeOnFacebookActionCompleted(int code, int actionId, String message)
	{
		record("nativeOnFacebookActionCompleted", code, actionId, message);
	}

	@Implementation
	protected void nativeOnKeyEvent(int action, int keyCode, int unicodeChar)
	{
		record("nativeOnKeyEvent", action, keyCode, unicodeChar);
	}

	@Implementation
	protected void nativeOnRestoreTransactionResponse(int result)
	{
		record("nativeOnRestoreTransactionResponse", result);
	}

	@Implementation
	protected int nativeShutdown()
	{
		record("nativeShutdown");
		return 0;
	}

	@Implementation
	protected void nativeOnReward(long amount)
	{
		record("nativeOnReward", amount);
	}

	@Implementation
	protected void nativeOnRewardComplete()
	{
		record("nativeOnRewardComplete");
	}

	@Implementation
	protected void nativeOnPurchase(int requestCode, String productId, int result, String status)
	{
		record("nativeOnPurchase", requestCode, productId, result, status);
	}

	@Implementation
	protected void nativeOnPurchaseError(String productId, String error)
	{
		record("nativeOnPurchaseError", productId, error);
	}

	@Implementation
	protected String nativeGetPurchaseNameById(String productId)
	{
		record("nativeGetPurchaseNameById", productId);
		return null;
	}

	@Implementation
	protected void nativeOnMoreGamesDataReceived()
	{
		record("nativeOnMoreGamesDataReceived");
	}

	@Implementation
	protected void nativeOnSponsorpayCurrency(int result, String transactionId, double amount)
	{
		record("nativeOnSponsorpayCurrency", result, transactionId, amount);
	}

	@Implementation
	protected void nativeOnSponsorpayOffers(int result, String offers)
	{
		record("nativeOnSponsorpayOffers", result, offers);
	}

	@Implementation
	protected void nativeOnSponsorpayFeatures(int result, String[] features)
	{
		record("nativeOnSponsorpayFeatures", result, Arrays.asList(features));
	}

	@Implementation
	protected void nativeOnResumeMusic()
	{
		record("nativeOnResumeMusic");
	}

	@Implementation
	protected void nativeOnPauseMusic()
	{
		record("nativeOnPauseMusic");
	}
}
