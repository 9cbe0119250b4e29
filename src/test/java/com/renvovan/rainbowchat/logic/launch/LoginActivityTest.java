package com.renvovan.rainbowchat.logic.launch;

import com.renvovan.rainbowchat.AppTestCase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LoginActivityTest extends AppTestCase {

	@Test
	public void seededUserLogsInToThePortal() {
		login("10001", "111111");
		assertEquals("10001", app.getIMClientManager().getLocalUserInfo().getUser_uid());
	}
}
