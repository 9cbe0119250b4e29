/*
 * Test base for the clinic screens. It adds a sign-in step and a check that a paged list recovers
 * from a failed load-more once the access token works again.
 */
package com.albelio.assistant;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.albelio.assistant.util.PrefUtils;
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

	/**
	 * Scrolls the list to its load-more row while the server refuses the access token (as for an expired session),
	 * waits for the row to offer a retry, then taps it with the token valid again.
	 */
	protected void loadMoreFailsThenIsRetried(RecyclerView list) {
		String token = PrefUtils.getString(app, "access_token", "");
		// The stored token is swapped so the next page request is refused; the real one is kept
		// for restoring.
		PrefUtils.setString(app, "access_token", "expired");
		String failed = app.getString(R.string.libs_load_fail);
		// Scrolling to the last adapter position brings the load-more row on screen so that its
		// holder exists.
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		// A holder not yet laid out counts as not failed, so the wait goes on instead of failing
		// on null.
		idleUntil("load-more failed", () -> {
			RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
			return row != null && failed.contentEquals(((TextView) row.itemView.findViewById(R.id.libs_load_more_text)).getText());
		});
		// Restored before the tap, so the retried request carries the valid token.
		PrefUtils.setString(app, "access_token", token);
		list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.performClick();
	}
}
