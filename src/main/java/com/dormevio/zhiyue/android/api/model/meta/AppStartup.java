/*
 * Login or logout answer; when it has a user, that user replaces the held one.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class AppStartup {

	VoUserMe user;

	public VoUserMe getUser() {
		return user;
	}

}
