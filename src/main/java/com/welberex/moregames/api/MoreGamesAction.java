package com.welberex.moregames.api;

/**
 * Told how many games and news the more-games feed has that were not seen before.
 */
public interface MoreGamesAction
{
	void processNewData(int games, int news);
}
