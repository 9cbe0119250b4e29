// Stand-in for the maker's framework interface com.eva.android.widget.Action, written from this app's calls.
package com.eva.android.widget;

/**
 * 一个可执行的动作（如点击某项时要做的事）。
 */
public interface Action
{
	void actionPerformed(Object obj);
}
