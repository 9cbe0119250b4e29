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

	/** Adds n copies of the row whose key has the value, each under that value + "-" + i: a list longer than a page. */
	public static void addCopies(String table, String key, String value, int n) {
		synchronized (Store.class) {
			JsonObject row = Store.find(table, key, value);
			for (int i = 1; i <= n; i++) {
				JsonObject copy = row.deepCopy();
				copy.addProperty(key, value + "-" + i);
				Store.t(table).add(copy);
			}
		}
	}

	/** The row whose key has the value, or null. */
	public static JsonObject row(String table, String key, String value) {
		synchronized (Store.class) {
			return Store.find(table, key, value);
		}
	}
}
