// Stand-in for the maker's framework view com.eva.android.widget.SimpleGridView, written from this app's calls.
package com.eva.android.widget;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 图标+名称的宫格：由给定的宫格布局（含GridView）和格子布局（含名称与图标控件）组成，
 * 点击某格时执行该格的DefaultItemAction。
 */
public class SimpleGridView extends LinearLayout
{
	/** 宫格中一格的数据：动作、名称、图标。 */
	public static class DefaultElementDTO
	{
		private final DefaultItemAction action;
		private final String name;
		private final Drawable icon;

		public DefaultElementDTO(DefaultItemAction action, String name, Drawable icon)
		{
			this.action = action;
			this.name = name;
			this.icon = icon;
		}
	}

	/** 点击一格时执行的动作，actionPerformed的参数为被点的DefaultElementDTO。 */
	public static abstract class DefaultItemAction implements Action
	{
		public DefaultItemAction(int id)
		{
		}
	}

	private GridView gridview = null;

	public SimpleGridView(Activity context, int gridLayoutId, int gridViewId, final int itemLayoutId
			, final int itemNameViewId, final int itemImageViewId, final ArrayList<DefaultElementDTO> elements)
	{
		super(context);
		LayoutInflater.from(context).inflate(gridLayoutId, this, true);
		gridview = (GridView) findViewById(gridViewId);
		final LayoutInflater inflater = LayoutInflater.from(context);
		gridview.setAdapter(new BaseAdapter()
		{
			@Override
			public int getCount()
			{
				return elements.size();
			}

			@Override
			public Object getItem(int position)
			{
				return elements.get(position);
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View v = convertView != null ? convertView : inflater.inflate(itemLayoutId, parent, false);
				DefaultElementDTO e = elements.get(position);
				((TextView) v.findViewById(itemNameViewId)).setText(e.name);
				((ImageView) v.findViewById(itemImageViewId)).setImageDrawable(e.icon);
				return v;
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				DefaultElementDTO e = elements.get(position);
				if (e.action != null)
					e.action.actionPerformed(e);
			}
		});
	}

	public GridView getGridview()
	{
		return gridview;
	}
}
