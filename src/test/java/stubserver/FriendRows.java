package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Read access to the stub server's friendships and pending friend requests for the tests' assertions. */
public final class FriendRows {

	public static boolean areFriends(String a, String b) {
		synchronized (Store.class) {
			return Store.isFriend(a, b);
		}
	}

	/** Pending requests {from, to, desc}. */
	public static List<JsonObject> requests() {
		synchronized (Store.class) {
			return new ArrayList<>(Store.requests);
		}
	}
}
