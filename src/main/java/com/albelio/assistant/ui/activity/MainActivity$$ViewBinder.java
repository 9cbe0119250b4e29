/*
 * Looks up each view of MainActivity's layout by id, casts it to its field's type, stores it on
 * the activity, and sets a click handler on eight of those views; unbind clears the fields again.
 * bind must run before the activity touches any of these fields. Every lookup is required, so a
 * layout missing any of the twenty-one ids fails inside bind rather than later. All eight click
 * handlers forward to the single onViewClicked method, which tells the views apart by id.
 */
package com.albelio.assistant.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.albelio.assistant.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object whose view tree is searched. The description string passed with each
   * lookup names the field, and the method when one is bound, so the error raised for a missing id
   * or a wrong view type says which member it was for.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One local view variable is reused throughout: each view is found, cast to the declared type
    // of its field (here ViewPager), then assigned.
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.if_chat, "field 'ifChat'");
    target.ifChat = finder.castView(view, R.id.if_chat, "field 'ifChat'");
    view = finder.findRequiredView(source, R.id.tv_chat, "field 'tvChat'");
    target.tvChat = finder.castView(view, R.id.tv_chat, "field 'tvChat'");
    // For clickable views, the same found view is both stored in the field and given the listener,
    // so the field and the click handler refer to one object.
    view = finder.findRequiredView(source, R.id.ll_chat, "field 'llChat' and method 'onViewClicked'");
    target.llChat = finder.castView(view, R.id.ll_chat, "field 'llChat'");
    // DebouncingOnClickListener shares one enabled flag across all such listeners, so a burst of
    // taps, even on different tabs, reaches onViewClicked only once until that flag is re-enabled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        // The clicked view is passed on unchanged, so onViewClicked can switch on its id.
        target.onViewClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.if_contacts, "field 'ifContacts'");
    target.ifContacts = finder.castView(view, R.id.if_contacts, "field 'ifContacts'");
    view = finder.findRequiredView(source, R.id.tv_contacts, "field 'tvContacts'");
    target.tvContacts = finder.castView(view, R.id.tv_contacts, "field 'tvContacts'");
    view = finder.findRequiredView(source, R.id.ll_contacts, "field 'llContacts' and method 'onViewClicked'");
    target.llContacts = finder.castView(view, R.id.ll_contacts, "field 'llContacts'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.if_home, "field 'ifHome'");
    target.ifHome = finder.castView(view, R.id.if_home, "field 'ifHome'");
    view = finder.findRequiredView(source, R.id.tv_home, "field 'tvHome'");
    target.tvHome = finder.castView(view, R.id.tv_home, "field 'tvHome'");
    view = finder.findRequiredView(source, R.id.ll_home, "field 'llHome' and method 'onViewClicked'");
    target.llHome = finder.castView(view, R.id.ll_home, "field 'llHome'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.if_schedule, "field 'ifSchedule'");
    target.ifSchedule = finder.castView(view, R.id.if_schedule, "field 'ifSchedule'");
    view = finder.findRequiredView(source, R.id.tv_schedule, "field 'tvSchedule'");
    target.tvSchedule = finder.castView(view, R.id.tv_schedule, "field 'tvSchedule'");
    view = finder.findRequiredView(source, R.id.ll_schedule, "field 'llSchedule' and method 'onViewClicked'");
    target.llSchedule = finder.castView(view, R.id.ll_schedule, "field 'llSchedule'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.if_user, "field 'ifUser'");
    target.ifUser = finder.castView(view, R.id.if_user, "field 'ifUser'");
    view = finder.findRequiredView(source, R.id.tv_user, "field 'tvUser'");
    target.tvUser = finder.castView(view, R.id.tv_user, "field 'tvUser'");
    view = finder.findRequiredView(source, R.id.ll_user, "field 'llUser' and method 'onViewClicked'");
    target.llUser = finder.castView(view, R.id.ll_user, "field 'llUser'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // tvHot, tvSearch and tvGroupChat take clicks themselves, unlike the five tabs, where the
    // enclosing LinearLayout takes the click instead of the icon or label.
    view = finder.findRequiredView(source, R.id.tv_hot, "field 'tvHot' and method 'onViewClicked'");
    target.tvHot = finder.castView(view, R.id.tv_hot, "field 'tvHot'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_search, "field 'tvSearch' and method 'onViewClicked'");
    target.tvSearch = finder.castView(view, R.id.tv_search, "field 'tvSearch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_groupchat, "field 'tvGroupChat' and method 'onViewClicked'");
    target.tvGroupChat = finder.castView(view, R.id.tv_groupchat, "field 'tvGroupChat'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The field tvTitle is bound from the id tv_content, so a search by the field name does not
    // find the id, and the reverse is also true.
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_content, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.ll_topbar, "field 'llTopbar'");
    target.llTopbar = finder.castView(view, R.id.ll_topbar, "field 'llTopbar'");
  }

  /**
   * Sets every bound field back to null, in binding order, so the activity drops its references to
   * these views; the click listeners are left on the views themselves.
   */
  @Override public void unbind(T target) {
    target.viewPager = null;
    target.ifChat = null;
    target.tvChat = null;
    target.llChat = null;
    target.ifContacts = null;
    target.tvContacts = null;
    target.llContacts = null;
    target.ifHome = null;
    target.tvHome = null;
    target.llHome = null;
    target.ifSchedule = null;
    target.tvSchedule = null;
    target.llSchedule = null;
    target.ifUser = null;
    target.tvUser = null;
    target.llUser = null;
    target.tvHot = null;
    target.tvSearch = null;
    target.tvGroupChat = null;
    target.tvTitle = null;
    target.llTopbar = null;
  }
}
