package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Read access to the stub server's store for the tests' assertions. */
public final class StoreRows {

	public static List<JsonObject> table(String name) {
		synchronized (Store.class) {
			return new ArrayList<>(Store.t(name));
		}
	}

	/** The row whose key has the value, or null. */
	public static JsonObject row(String table, String key, String value) {
		synchronized (Store.class) {
			return Store.find(table, key, value);
		}
	}
}
