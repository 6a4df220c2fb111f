package com.ellaza.util;

/**
 * Stand-in for the maker's util library thread: a Thread with the pause, restart and shutdown
 * flags that its subclasses poll in their run loops.
 */
public class WorkThread extends Thread {
	private volatile boolean pause = false;
	private volatile boolean shutdown = false;

	public WorkThread() {
	}

	public WorkThread(String name) {
		super(name);
	}

	public void pause() {
		pause = true;
	}

	public void restart() {
		pause = false;
	}

	public void shutdown() {
		shutdown = true;
	}

	public boolean isPause() {
		return pause;
	}

	public boolean isShutdown() {
		return shutdown;
	}
}
