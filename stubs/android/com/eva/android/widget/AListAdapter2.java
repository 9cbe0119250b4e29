// Stand-in for the maker's framework class com.eva.android.widget.AListAdapter2, written from this app's calls.
package com.eva.android.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 以ArrayList为数据的列表Adapter基类：子类实现getView，
 * 数据在构造时由createListData()提供（默认为空列表），之后可用setListData替换。
 */
public abstract class AListAdapter2<T> extends BaseAdapter
{
	protected Activity context = null;
	protected LayoutInflater layoutInflater = null;
	/** 列表项布局id（-1表示由子类自行决定）。 */
	protected int itemResId = -1;
	protected ArrayList<T> listData = null;

	public AListAdapter2(Activity context, int itemResId)
	{
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.itemResId = itemResId;
		this.listData = createListData();
	}

	/** 提供初始的列表数据。 */
	protected ArrayList<T> createListData()
	{
		return new ArrayList<T>();
	}

	public ArrayList<T> getListData()
	{
		return listData;
	}

	/** 替换列表数据（刷新显示请再调notifyDataSetChanged）。 */
	public void setListData(ArrayList<T> listData)
	{
		this.listData = listData;
	}

	@Override
	public int getCount()
	{
		return listData == null ? 0 : listData.size();
	}

	/** 下标无效时返回null。 */
	@Override
	public T getItem(int position)
	{
		return checkIndexValid(position) ? listData.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public boolean checkIndexValid(int index)
	{
		return listData != null && index >= 0 && index < listData.size();
	}

	/** 删除指定下标的数据（刷新显示请再调notifyDataSetChanged）。 */
	public void removeItem(int index)
	{
		if (checkIndexValid(index))
			listData.remove(index);
	}
}
