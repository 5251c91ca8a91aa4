package com.dormevio.zhiyue.android.view.activity.chatting;

/**
 * Runs a task on its own thread after a delay, and with cycle again and again until cancelled.
 * The task itself decides how long to wait between runs.
 */
public class CycleScheduler {

	public interface Runnable {
		void run(Object context);
	}

	private final boolean cycle;
	private volatile boolean canceled;
	private volatile boolean scheduled;
	private volatile boolean running;

	public CycleScheduler(boolean cycle) {
		this.cycle = cycle;
	}

	/**
	 * Each call starts a new thread. canceled is never reset, so after cancel no later schedule
	 * runs its task.
	 */
	public void schedule(final Runnable runnable, final long delay, final Object context) {
		scheduled = true;
		new Thread("CycleScheduler") {
			@Override
			public void run() {
				try {
					// A delay of zero or less runs the task at once.
					if (delay > 0)
						Thread.sleep(delay);
				} catch (InterruptedException e) {
					// An interrupted wait cancels the task, so it never runs.
					canceled = true;
				}
				// scheduled is cleared before running is set, so a reader can briefly see both
				// false.
				scheduled = false;
				running = true;
				try {
					// With cycle the runs follow each other without pause, unless the task waits
					// itself. Without cycle the task runs once.
					while (!canceled) {
						runnable.run(context);
						if (!cycle)
							break;
					}
				} finally {
					// running is cleared even when the task throws.
					running = false;
				}
			}
		}.start();
	}

	public void cancel() {
		canceled = true;
	}

	public boolean isCanceled() {
		return canceled;
	}

	/**
	 * True from the first run until the cycle ends.
	 */
	public boolean isRuning() {
		return running;
	}

	/**
	 * True from schedule until the delay has passed.
	 */
	public boolean isScheduled() {
		return scheduled;
	}
}
