package com.pelrovia.zge;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native engine's audio system: queues each posted command, with its parameter,
 * for the engine.
 */
public class AudioSystem
{
	private static final List<int[]> sCommands = new ArrayList<int[]>();

	public static synchronized void postCommandEvent(int command, int param)
	{
		sCommands.add(new int[] { command, param });
	}

	public static synchronized List<int[]> takeCommands()
	{
		List<int[]> commands = new ArrayList<int[]>(sCommands);
		sCommands.clear();
		return commands;
	}
}
