/*
 * Finds views by id across a view tree and hands activity results from a child back to its parent.
 * texts and find walk the tree depth first and skip any view that isn't VISIBLE, together with
 * everything under it. row climbs from a found view to the row a RecyclerView holds, and passUp
 * replays a finished child's result as the shadow parent's received result.
 */
package com.albelio.assistant.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Reads what a screen shows: the texts of the shown views with one id, and the list row holding a text. */
final class Screens {

	/** The texts of the shown views with one of these ids, in screen order (a view without text counts as ""). */
	static List<String> texts(View root, int... ids) {
		List<String> l = new ArrayList<>();
		collect(root, ids, l);
		return l;
	}

	private static void collect(View v, int[] ids, List<String> l) {
		// A view that is invisible or gone hides its whole subtree, so none of its children are
		// read.
		if (v.getVisibility() != View.VISIBLE) return;
		// A view is added once for each time its id appears in ids, and a parent comes before its
		// children.
		for (int id : ids)
			if (v.getId() == id) l.add(v instanceof TextView ? ((TextView) v).getText().toString() : "");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), ids, l);
	}

	/** The shown view with this id and text, or null. */
	static View find(View v, int id, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		// Only TextViews can match, and the first match in depth-first order is the one returned.
		if (v.getId() == id && v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), id, text);
				if (f != null) return f;
			}
		return null;
	}

	/** The list row (child of a RecyclerView) holding the shown view with this id and text. */
	static View row(View root, int id, String text) {
		// The walk goes up parents until it reaches the view whose parent is the RecyclerView, and
		// it gives null if no matching view was found.
		View v = find(root, id, text);
		while (v != null && !(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
		return v;
	}

	/** Hands a finished child's result back to the parent that started it with this intent. */
	static void passUp(Activity child, Activity parent, Intent started) {
		// The parent receives the child's result code and intent for the intent that started the
		// child, just as onActivityResult would.
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static String title(com.albelio.assistant.ui.base.BaseActivity<?, ?> a) {
		// The title is read from the app's custom title bar, not from Activity.getTitle.
		return a.getCustomeTitleBar().getTitleView().getText().toString();
	}
}
