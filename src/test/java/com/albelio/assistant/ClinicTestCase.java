package com.albelio.assistant;

import com.renvovan.rainbowchat.AppTestCase;

/** Base of the clinic screens' tests: the user signed in through the login screen. */
public abstract class ClinicTestCase extends AppTestCase {

	/**
	 * Logs in through LoginActivity (which stores the API access token) until the login is done, so that no dialog of
	 * the login screen (its IM login progress) comes up later on the screen under test.
	 */
	protected void signIn(String uid, String psw) {
		login(uid, psw);
	}
}
