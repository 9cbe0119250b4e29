// Stand-in for the maker's framework class com.eva.android.ArrayListObservable, written from this app's calls.
package com.eva.android;

import java.util.ArrayList;
import java.util.Observer;

/**
 * 可观察的列表：数据每次变动都通知（唯一的）观察者。
 * <p>
 * 内部始终是同一个ArrayList对象，getDataList()拿到的引用（如被Adapter持有）一直有效。
 * 观察者的update(observable, data)中observable为null，data为变动涉及的元素（整体替换时为null）。
 */
public class ArrayListObservable<T>
{
	private final ArrayList<T> dataList = new ArrayList<T>();
	private Observer observer = null;

	public ArrayList<T> getDataList()
	{
		return dataList;
	}

	public T get(int index)
	{
		return dataList.get(index);
	}

	/** 在指定位置插入一个元素并通知观察者。 */
	public void add(int index, T element)
	{
		dataList.add(index, element);
		notifyObserver(element);
	}

	/** 删除指定位置的元素，下标无效时返回null。 */
	public T remove(int index, boolean notify)
	{
		if (index < 0 || index >= dataList.size())
			return null;
		T removed = dataList.remove(index);
		if (notify)
			notifyObserver(removed);
		return removed;
	}

	/** 用给定数据替换全部内容。 */
	public void putDataList(ArrayList<T> list, boolean notify)
	{
		dataList.clear();
		if (list != null)
			dataList.addAll(list);
		if (notify)
			notifyObserver(null);
	}

	public void notifyObserver(Object extra)
	{
		if (observer != null)
			observer.update(null, extra);
	}

	/** 设置观察者（null表示取消观察）。 */
	public void setObserver(Observer observer)
	{
		this.observer = observer;
	}

	/** 同setObserver：以新的观察者替换原有的。 */
	public void setObserverNew(Observer observer)
	{
		setObserver(observer);
	}
}
