package com.dalvinix.core.model.pair;

/**
 * A user's level: the level number, the score within it and whether today's task is done.
 */
public class Level {
	private int level;
	private int score;
	private boolean doTask;

	public int getLevel() {
		return level;
	}

	public int getScore() {
		return score;
	}

	public boolean isDoTask() {
		return doTask;
	}
}
