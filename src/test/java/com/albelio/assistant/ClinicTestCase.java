package com.albelio.assistant;

import com.albelio.assistant.api.ApiService;
import com.renvovan.rainbowchat.AppTestCase;

/** Base of the clinic screens' tests: they need the user signed in to the clinic API, not to IM. */
public abstract class ClinicTestCase extends AppTestCase {

	/** Logs in through LoginActivity up to the point where it has stored the API access token. */
	protected void signIn(String uid, String psw) {
		typeLogin(uid, psw);
		idleUntil("access token", () -> !ApiService.getAccessToken().isEmpty());
	}
}
