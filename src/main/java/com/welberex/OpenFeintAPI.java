/*
 * Calls OpenFeint's static API with the application context. setSettings must come before Enable,
 * which initializes OpenFeint with those settings. Achievement and score submissions report back
 * through the given GameView's native callbacks. The game feed view is kept together with its
 * parent, so GameFeedHide can remove it without being given the layout.
 */
package com.welberex;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintSettings;

/**
 * Wraps OpenFeint for the game: its settings, the dashboard, achievements, high scores and the
 * game feed. Outcomes reach native code through the GameView passed in.
 */
public class OpenFeintAPI
{
	/**
	 * Dashboard pages by window id; other ids open the first.
	 */
	private static final String[] DASHBOARD_PAGES = { "main", "achievements", "leaderboards" };

	private Context mContext;
	private OpenFeintSettings mSettings = null;
	private View mGameFeed = null;
	private ViewGroup mGameFeedLayout = null;

	OpenFeintAPI(Context applicationContext)
	{
		mContext = applicationContext;
	}

	public void setSettings(OpenFeintSettings settings)
	{
		mSettings = settings;
	}

	public void Enable()
	{
		OpenFeint.initialize(mContext, mSettings);
	}

	public void ShowDashboard(int winId)
	{
		// For example, winId 2 opens leaderboards, while 3 or -1 opens main.
		OpenFeint.openDashboard(DASHBOARD_PAGES[(winId >= 0 && winId < DASHBOARD_PAGES.length) ? winId : 0]);
	}

	public void SubmitAchievement(final String id, final GameView view)
	{
		OpenFeint.unlockAchievement(id, new OpenFeint.Callback() {
			public void onFinished(boolean success) {
				view.nativeOnSubmitAchievement(id, success);
			}
		});
	}

	public void SubmitHighscore(final int score, final String id, final GameView view)
	{
		OpenFeint.submitScore(score, id, new OpenFeint.Callback() {
			public void onFinished(boolean success) {
				view.nativeOnSubmitHighscore(score, id, success);
			}
		});
	}

	public void GameFeedShow(Context context, ViewGroup layout)
	{
		// Removing any shown feed first keeps at most one feed view attached.
		GameFeedHide();
		mGameFeed = OpenFeint.createGameFeedView(context);
		mGameFeedLayout = layout;
		layout.addView(mGameFeed);
	}

	public void GameFeedHide()
	{
		if (mGameFeed != null)
		{
			// Uses the parent saved by GameFeedShow, since this method is given none.
			mGameFeedLayout.removeView(mGameFeed);
			mGameFeed = null;
			mGameFeedLayout = null;
		}
	}
}
