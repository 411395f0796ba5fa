package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.welberex.obb.OBBDownloaderService;
import com.welberex.treasuresofmontezumablitz.TreasuresOfMontezumaActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part of a device: it starts the content server, sets what a device has (ANDROID_ID,
 * the phone-state permission, the market's billing service, empty storage), and starts the game
 * as Android would. The game keeps some state in static fields; a new start clears it, as a new process
 * would.
 */
public final class Host
{
	public static final String ANDROID_ID = "host-android-id";

	private Host()
	{
	}

	public static Application prepareDevice() throws Exception
	{
		ContentServer.start();
		ContentServer.reset();
		RendererStandIn.reset();
		resetStatics();
		delete(Environment.getExternalStorageDirectory());
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Intent market = new Intent(MarketStandIn.BIND_ACTION).setPackage(MarketStandIn.PACKAGE);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(market,
				new ComponentName(MarketStandIn.PACKAGE, "MarketBillingService"), new MarketStandIn(app));
		return app;
	}

	/** A new device's launcher activity, built as Android starts it (create, start, resume, visible). */
	public static ActivityController<TreasuresOfMontezumaActivity> startGame() throws Exception
	{
		prepareDevice();
		return launch();
	}

	public static ActivityController<TreasuresOfMontezumaActivity> launch()
	{
		return Robolectric.buildActivity(TreasuresOfMontezumaActivity.class).setup();
	}

	private static void delete(File file)
	{
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				delete(child);
				child.delete();
			}
		}
	}

	/** Binds the downloader service when the game asks for it. */
	public static OBBDownloaderService registerDownloaderService()
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, OBBDownloaderService.class);
		OBBDownloaderService service = Robolectric.buildService(OBBDownloaderService.class, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, OBBDownloaderService.class), service.onBind(intent));
		return service;
	}

	/** Runs the main looper until the condition holds; false if it still fails after timeoutMs. */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(10);
		}
	}

	private static void resetStatics() throws Exception
	{
		setStatic("com.welberex.NativeCallsReciever", "sm_instance", null);
		setStatic("com.welberex.NativeCallsReciever", "sm_activity", null);
		setStatic("com.welberex.ResValuesManager", "mUrls", null);
		setStatic("com.welberex.FlurryReportAPI", "sm_activity", null);
		((java.util.concurrent.atomic.AtomicBoolean) getStatic("com.welberex.FlurryReportAPI", "m_initiliazed")).set(false);
		setStatic("com.welberex.Billing.BillingService", "mService", null);
		setStatic("com.welberex.Billing.ResponseHandler", "sObserver", null);
		MarketStandIn.setPaid(false);
	}

	private static Field field(String className, String name) throws Exception
	{
		Field field = Class.forName(className).getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private static Object getStatic(String className, String name) throws Exception
	{
		return field(className, name).get(null);
	}

	private static void setStatic(String className, String name, Object value) throws Exception
	{
		field(className, name).set(null, value);
	}
}
