/*
 * Base for list adapters that hold a list of items, have a subclass build each row in
 * createItemView, and then attach per-child click listeners to that row. getView calls
 * createItemView and then binds each listener whose view ID is found in the row, passing it the
 * row, the clicked child, the position and the item. setItems posts the new list to an internal
 * handler, which swaps items and calls notifyDataSetChanged, so the list is replaced later on that
 * handler's looper rather than inside setItems.
 */
package com.pelsatec.smarthome.adapter.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelsatec.api.net.ConnectionManager;

import java.util.List;
import java.util.Map;

/**
 * 抽象的列表适配器， <br>
 * 实现了基本setItems方法， <br>
 * 子类实现填充每条数据视图的方法createItemView
 */
@SuppressLint("UseSparseArrays")
public abstract class ClickableListAdapter<E> extends BaseAdapter {
	/**
	 * Taken from ConnectionManager.getInstance() in the constructor and not used by this class
	 * itself; subclasses can use it.
	 */
	public ConnectionManager netHelper;
	/** 数据 */
	public List<E> items;
	/** 上下文对象 */
	public Context context;
	/** 渲染器 */
	public LayoutInflater inflater;

	/**
	 * Maps a child view ID to the listener fired when that child is clicked; while it is null,
	 * getView binds no listeners at all.
	 */
	public Map<Integer, ItemClickListener> clickListeners;
	
	public ClickableListAdapter(Context context,List<E> items) {
		this.context=context;
		this.items=items;
		inflater=LayoutInflater.from(context);
		netHelper=ConnectionManager.getInstance();
	}

	/**
	 * 列表项中指定ID子视图的点击监听
	 */
	public interface ItemClickListener {
		void onItemClick(View view, View v, Integer position, Object data);
	}

	/**
	 * 创建每条数据的视图
	 */
	public abstract View createItemView(int position, View convertView, ViewGroup parent);

	/**
	 * Built with the no-argument Handler, so the items are replaced and notifyDataSetChanged runs
	 * together on the looper of the thread that created the adapter, even when setItems is called
	 * from elsewhere.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			ClickableListAdapter.this.items = (List<E>) msg.obj;
			ClickableListAdapter.this.notifyDataSetChanged();
		}
	};

	/**
	 * Returns before the list is replaced, so getCount and getItem keep using the old list until
	 * the posted message is handled.
	 */
	public void setItems(List<E> items) {
		handler.obtainMessage(0, items).sendToTarget();
	}
	
	
	/**
	 * IDs the row does not contain, or whose listener is null, are skipped. Example: with keys
	 * {idA, idB} and a row holding only idA, only that child gets a listener.
	 */
	private void bindClickListeners(final View view, final Integer position, final Object data) {
		if (clickListeners != null) {
			for (Integer id : clickListeners.keySet()) {
				View v = view.findViewById(id);
				final ItemClickListener listener = clickListeners.get(id);
				if (v != null && listener != null) {
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.onItemClick(view, v, position, data);
						}
					});
				}
			}
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so an item's ID changes when its position changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = createItemView(position, convertView, parent);
		// Binding runs after createItemView, so a recycled convertView gets new listeners holding
		// the current position and item in place of those set for an earlier row.
		bindClickListeners(v, position, items.get(position));
		return v;
	}

}
