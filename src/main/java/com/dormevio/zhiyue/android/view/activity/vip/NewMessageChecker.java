/*
 * Polls the model for new message counts on a CycleScheduler while the user is not anonymous, then
 * waits five minutes between checks. Each poll with a positive total sends badge update intents
 * and merges the counts into a running total. A read-write lock guards that total: merge and clear
 * take the write lock, and getCalMessageCount reads a copy under the read lock. checkCycle starts
 * or restarts polling, and stop cancels it.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.content.Context;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.personal.MessageCount;
import com.dormevio.zhiyue.android.view.activity.chatting.CycleScheduler;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class NewMessageChecker {
	/**
	 * The wait between polls in milliseconds: 300000 ms is 300 seconds, which sleep splits into
	 * 300 one-second steps.
	 */
	static final long duration = 300000L;
	CycleScheduler scheduler;
	ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
	final ZhiyueModel zhiyueModel;
	final Context context;
	private MessageCount calMessageCount;

	public NewMessageChecker(Context context, ZhiyueModel zhiyueModel) {
		super();
		this.zhiyueModel = zhiyueModel;
		this.context = context;
		calMessageCount = new MessageCount();
	}

	public boolean isRuning() {
		// False until checkCycle has created a scheduler.
		return scheduler == null ? false : scheduler.isRuning();
	}

	public boolean isScheduled() {
		return scheduler != null && scheduler.isScheduled();
	}

	public MessageCount getCalMessageCount() {
		try {
			rwLocker.readLock().lock();
			// Returns a copy, so later reads do not race with merge and clear.
			MessageCount copy = new MessageCount();
			copy.merge(calMessageCount);
			return copy;
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	public void clear(boolean isComment) {
		try {
			rwLocker.writeLock().lock();
			calMessageCount.clear(isComment);
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	private boolean isUserAnonymous() {
		return zhiyueModel.isUserAnonymous();
	}

	public void checkCycle() {
		// Cancels any earlier scheduler before a new one replaces the field.
		stop();
		scheduler = new CycleScheduler(true);
		scheduler.schedule(new CycleScheduler.Runnable() {
			@Override
			public void run(Object context) {
				// For an anonymous user checkBackground returns false, so the wait is skipped.
				if (checkBackground())
					sleep(duration);
			}
		}, 0L, null);
	}

	private boolean checkBackground() {
		if (isUserAnonymous())
			return false;
		// Once canceled it returns true, and sleep then returns at its first check.
		if (scheduler.isCanceled())
			return true;
		try {
			MessageCount messageCount = zhiyueModel.getMessageCount();
			if (messageCount != null) {
				int totalCount = messageCount.totalCount();
				// Badges are sent only when the total is positive. The message and comment badges
				// also need their own count above zero; with 2 messages and 0 comments, for
				// example, only the message badge and the total badge go out.
				if (totalCount > 0) {
					if (messageCount.getMessages() > 0)
						BadgeRequestFactory.sendBadgeUpdateIntent(context,
								messageCount.getMessages(),
								BadgeRequestFactory.Type.message);
					if (messageCount.getComments() > 0) {
						BadgeRequestFactory.sendBadgeUpdateIntent(context,
								messageCount.getComments(),
								BadgeRequestFactory.Type.comment);
					}
					BadgeRequestFactory.sendBadgeUpdateIntent(context,
							totalCount, BadgeRequestFactory.Type.newmsg);
					// Only counts with a positive total are added to the running total.
					merge(messageCount);
				}
			}
		} catch (HttpException e) {
			// Network and parse errors are printed and the method still returns true, so the full
			// wait follows.
			e.printStackTrace();
		} catch (DataParserException e) {
			e.printStackTrace();
		}
		return true;
	}

	public void merge(MessageCount mCount) {
		try {
			rwLocker.writeLock().lock();
			calMessageCount.merge(mCount);
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	public void stop() {
		if (scheduler != null)
			scheduler.cancel();
	}

	// Sleeps in one-second steps so a cancel stops the wait early
	private void sleep(long timeLong) {
		final int millis = 1000;
		// 300000 / 1000 gives 300 steps; any remainder under a second is dropped.
		long times = timeLong / millis;
		for (long i = 0; i < times; i++) {
			if (scheduler.isCanceled())
				return;
			try {
				Thread.sleep(millis);
			} catch (final InterruptedException e) {
				// An interrupt is printed and followed by one more checked one-second sleep, and
				// that step still counts toward the total.
				e.printStackTrace();
				try {
					if (scheduler.isCanceled())
						return;
					Thread.sleep(millis);
				} catch (final InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
}
