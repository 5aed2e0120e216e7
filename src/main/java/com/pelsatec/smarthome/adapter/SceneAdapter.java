/*
 * Shows scenes in a grid, each cell with the scene name and an icon picked from a fixed table by
 * the scene's getImgPath value. The constructor flag chooses between two cell layouts, and
 * setSelectedIndex highlights one cell and redraws the grid.
 */
package com.pelsatec.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.sqlite.SceneInfo.Scene;

import java.util.List;

public class SceneAdapter extends BaseAdapter {

	private Context context;
	private List<Scene> scenes;
	/**
	 * The icon table has 14 entries, so getImgPath must lie in 0 to 13; any other value throws
	 * ArrayIndexOutOfBoundsException in getView. For example, 1 selects s_all_close.
	 */
	private int[] iconResIds;
	private boolean useCommonLayout = false;
	/**
	 * Position of the highlighted cell; the initial -1 highlights none.
	 */
	private int selectedIndex = -1;
	
	public SceneAdapter(Context context, List<Scene> scenes, boolean useCommonLayout) {
		this.context = context;
		this.scenes = scenes;
		this.useCommonLayout = useCommonLayout;
		iconResIds = new int[] {
				R.drawable.s_all_open, R.drawable.s_all_close, R.drawable.s_out_home,
				R.drawable.s_go_home, R.drawable.s_work, R.drawable.s_part, R.drawable.s_huike,
				R.drawable.s_jianshen, R.drawable.s_xiuxi, R.drawable.s_go_bed,
				R.drawable.s_good_night, R.drawable.s_movie, R.drawable.s_eat, R.drawable.s_happy
		};
	}
	
	public void setSelectedIndex(int index) {
		selectedIndex = index;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.scenes == null ? 0 : this.scenes.size();
	}

	@Override
	public Object getItem(int position) {
		return this.scenes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SceneViewHolder holder;
		if (convertView != null) {
			holder = (SceneViewHolder) convertView.getTag();
		} else {
			holder = new SceneViewHolder();
			// The layout is chosen only when a cell is first inflated; recycled cells keep theirs,
			// which matches because useCommonLayout is set only in the constructor.
			if (useCommonLayout)
				convertView = LayoutInflater.from(context).inflate(R.layout.common_gridview_item, null);
			else
				convertView = LayoutInflater.from(context).inflate(R.layout.user_diy_gridview_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.ItemText);
			holder.iconLayout = (LinearLayout) convertView.findViewById(R.id.itemImg);
			convertView.setTag(holder);
		}
		// Both branches set the background on every call, since a recycled cell may still carry
		// the highlight from another position.
		if (selectedIndex == position) {
			convertView.setBackgroundResource(R.color.room_select);
		} else {
			convertView.setBackgroundDrawable(null);
		}
		
		holder.nameView.setText(scenes.get(position).getName());
		holder.iconLayout.setBackgroundResource(iconResIds[scenes.get(position).getImgPath()]);
		
		return convertView;
	}
	
	private class SceneViewHolder {
		TextView nameView;
		LinearLayout iconLayout;
	}

}
