/*
 * A named last-load time in epoch milliseconds that prints as a label with minute precision.
 */
package com.dormevio.zhiyue.android.model.meta.clip;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * When a list was last loaded from the network; time 0 means never.
 */
public class LastUpdateTime {

	String name;
	long time;

	public LastUpdateTime() {
	}

	public LastUpdateTime(String name, long time) {
		this.name = name;
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public String toString() {
		// Zero prints the fixed never-updated label rather than a 1970 date.
		if (time == 0)
			return "最后更新: 从未更新";
		// A new SimpleDateFormat is made on each call, so no formatter is shared between threads;
		// the default time zone applies.
		return "最后更新: " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}

}
