/*
 * Checks that when friend 10002 connects, the static live-status observer on RosterElementEntity
 * gets fireOnline with that uid. The test waits for the roster to load before the peer logs in.
 * The observer is cleared in finally so it does not outlive the test.
 */
package com.renvovan.rainbowchat.logic.chat_friend.impl;

import com.renvovan.rainbowchat.AppTestCase;
import com.renvovan.rainbowchat.ImPeer;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class FriendLiveStatusTest extends AppTestCase {

	@Test
	public void friendComingOnlineIsReportedByUid() throws Exception {
		login("10001", "111111");
		idleUntil("roster loaded", () -> app.getIMClientManager().getRosterProvider().isUserInRoster("10002"));
		// Filled from the observer callback and polled by idleUntil on the test thread.
		final List<String> online = new ArrayList<>();
		RosterElementEntity.setLiveStatusChangeObs(new ObserverProvider.FriendLiveStatusChangeObs() {
			@Override
			protected void fireOnline(String uid, String nickname) {
				online.add(uid);
			}
		});
		try (ImPeer peer = ImPeer.login("10002", "222222")) {
			idleUntil("online notice", () -> !online.isEmpty());
			assertEquals("10002", online.get(0));
		} finally {
			// Resets the static observer even if the wait or assertion fails.
			RosterElementEntity.setLiveStatusChangeObs(null);
		}
	}
}
