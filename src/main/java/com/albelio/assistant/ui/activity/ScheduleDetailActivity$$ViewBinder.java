/*
 * Wires the schedule detail screen's views into the activity's fields through ButterKnife's binder
 * contract. bind looks up each view by ID in source through the finder, casts it to the field's
 * type and stores it on target. The four start/end date and time views also get a click listener
 * that forwards to target.onViewClicked. unbind clears the same thirteen fields to null, so bind
 * must run before any field is read and unbind only once the views are no longer used.
 */
package com.albelio.assistant.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.albelio.assistant.R;

public class ScheduleDetailActivity$$ViewBinder<T extends ScheduleDetailActivity> implements ButterKnife.ViewBinder<T>{
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an error built from the quoted description when the ID is
        // absent from source, so every one of these views must exist in the layout; the
        // description names both the field and the click method tied to it.
        view = finder.findRequiredView(source, R.id.tv_StartDate, "field 'tvStartDate' and method 'onViewClicked'");
        target.tvStartDate = finder.castView(view, R.id.tv_StartDate, "field 'tvStartDate'");
        // All four listeners call the same onViewClicked, which tells the views apart by ID; the
        // debouncing base class ignores a click that arrives before the previous click's re-enable
        // has run, so a quick double tap is handled once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_StartTime, "field 'tvStartTime' and method 'onViewClicked'");
        target.tvStartTime = finder.castView(view, R.id.tv_StartTime, "field 'tvStartTime'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_EndDate, "field 'tvEndDate' and method 'onViewClicked'");
        target.tvEndDate = finder.castView(view, R.id.tv_EndDate, "field 'tvEndDate'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_EndTime, "field 'tvEndTime' and method 'onViewClicked'");
        target.tvEndTime = finder.castView(view, R.id.tv_EndTime, "field 'tvEndTime'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The remaining views are only stored and get no listener; vStartEnd is kept as a plain
        // View, so it is found but not cast.
        target.etAddress = finder.castView(finder.findRequiredView(source, R.id.etPlaces, "field 'etAddress'"), R.id.etPlaces, "field 'etAddress'");
        target.etContent = finder.castView(finder.findRequiredView(source, R.id.etContent, "field 'etContent'"), R.id.etContent, "field 'etContent'");
        target.llStartEnd = finder.castView(finder.findRequiredView(source, R.id.llStartEnd, "field 'llStartEnd'"), R.id.llStartEnd, "field 'llStartEnd'");
        target.vStartEnd = finder.findRequiredView(source, R.id.vStartEnd, "field 'vStartEnd'");
        target.rbAllDay = finder.castView(finder.findRequiredView(source, R.id.rb_allday, "field 'rbAllDay'"), R.id.rb_allday, "field 'rbAllDay'");
        target.rbsw = finder.castView(finder.findRequiredView(source, R.id.rb_sw, "field 'rbsw'"), R.id.rb_sw, "field 'rbsw'");
        target.rbxw = finder.castView(finder.findRequiredView(source, R.id.rb_xw, "field 'rbxw'"), R.id.rb_xw, "field 'rbxw'");
        target.tvIntro = finder.castView(finder.findRequiredView(source, R.id.tvIntro, "field 'tvIntro'"), R.id.tvIntro, "field 'tvIntro'");
        target.etIntro = finder.castView(finder.findRequiredView(source, R.id.etIntro, "field 'etIntro'"), R.id.etIntro, "field 'etIntro'");
    }

    /**
     * Nulls exactly the fields bind sets; a field newly bound above needs a matching line here.
     */
    @Override
    public void unbind(T target) {
        target.tvStartDate = null;
        target.tvStartTime = null;
        target.tvEndDate = null;
        target.tvEndTime = null;
        target.etAddress = null;
        target.etContent = null;
        target.llStartEnd = null;
        target.vStartEnd = null;
        target.rbAllDay = null;
        target.rbsw = null;
        target.rbxw = null;
        target.tvIntro = null;
        target.etIntro = null;
    }
}
