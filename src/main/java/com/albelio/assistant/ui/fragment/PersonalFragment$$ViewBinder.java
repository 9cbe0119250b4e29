/*
 * Stores PersonalFragment's logout button and sends clicks on it and on the picture area to
 * onViewClicked. Each click goes through DebouncingOnClickListener, which drops extra taps that
 * arrive before the next frame, so a fast double tap fires once.
 */
package com.albelio.assistant.ui.fragment;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.albelio.assistant.R;

/**
 * Compiler-generated class. Do not modify.
 */
public class PersonalFragment$$ViewBinder<T extends com.albelio.assistant.ui.fragment.PersonalFragment>
		implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.btnLogOut, "field 'btnLogOut' and method 'onViewClicked'");
		target.btnLogOut = finder.castView(view, R.id.btnLogOut, "field 'btnLogOut'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onViewClicked(v);
			}
		});
		// rlPic needs only a click handler, so it is looked up but not stored in a field.
		view = finder.findRequiredView(source, R.id.rlPic, "method 'onViewClicked'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onViewClicked(v);
			}
		});
	}

	@Override
	public void unbind(T target) {
		// Only btnLogOut has a field to clear; the picture area was never stored.
		target.btnLogOut = null;
	}
}
