/*
 * Drives an expandable list with one group per floor and one child per room on that floor. Group
 * rows are inflated from room_group and show an arrow icon that depends on whether the group is
 * expanded. Child rows are plain 50dp TextViews built in code and given a slide-in animation when
 * first created. A single group and child pair, set through setSelection, marks the one room drawn
 * with the highlight colour and background.
 */
package com.pelsatec.smarthome.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.sqlite.FloorInfo;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class RoomExpandableAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<FloorInfo.Floor> floors;

	/**
	 * Starts at group 0 and child 0, so the first room of the first floor is highlighted until
	 * setSelection is called.
	 */
	private int selectedGroup = 0;
	private int selectedChild = 0;
	class RoomViewHolder{
		TextView label;
		ImageView icon;
	}
	
	public RoomExpandableAdapter(Context context,
			List<FloorInfo.Floor> floors) {
		this.context = context;
		this.floors = floors;
	}
	
	/**
	 * Uses AbsListView.LayoutParams, the params type the list uses for its rows, with full width
	 * and a height of 50dp converted to pixels.
	 */
	private TextView createChildView(){
		 AbsListView.LayoutParams layoutParams=
				 new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT , dpToPx(50));
		 	TextView textView=new TextView(context); 
		 	textView.setLayoutParams(layoutParams);  
		   return textView;  
	}
	
	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel. For example, 50dp at density
	 * 1.33 gives 66.5 + 0.5 = 67.0, which becomes 67.
	 */
	public int dpToPx(float dp){
	    float density = context.getResources().getDisplayMetrics().density;
	    return (int)(dp*density+0.5f);
	}
	
	/**
	 * Only stores the pair; the highlight moves when child views are next bound, for example after
	 * notifyDataSetChanged.
	 */
	public void setSelection(int groupPosition, int childPosition) {
		this.selectedGroup = groupPosition;
		this.selectedChild = childPosition;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return floors.get(groupPosition).rooms.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		RoomViewHolder childViewHolder;
		if (convertView != null) {
			childViewHolder = (RoomViewHolder) convertView.getTag();
		} else {
			childViewHolder = new RoomViewHolder();
			// The child row is the TextView itself, so the holder's icon stays null for children.
			childViewHolder.label = createChildView();
			convertView = childViewHolder.label;
			childViewHolder.label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			// The animation runs in pixels from an x offset of childPosition*50 + 144 to -100, so
			// later children start further right; child 2 starts at 244. It is attached only to
			// newly created views, so recycled rows do not slide again.
			TranslateAnimation ta = new TranslateAnimation(childPosition*50+ 144, -100, 0, 0);
			 ta.setDuration(500);
			 convertView.setAnimation(ta);
			convertView.setTag(childViewHolder);
		}
		
		// A room is highlighted only when both its group and child positions match. The else
		// branch resets the colour and background that a recycled row may still carry.
		if(groupPosition==selectedGroup&&childPosition == selectedChild){
			childViewHolder.label.setTextColor(this.context.getResources().getColor(R.color.room_select));
			childViewHolder.label.setBackgroundResource(R.drawable.menu_list_bg_press);
		}else{
			childViewHolder.label.setTextColor(this.context.getResources().getColor(R.color.dev_control_menu));
			childViewHolder.label.setBackgroundResource(R.drawable.transparent);
		}
		
		childViewHolder.label.setText(floors.get(groupPosition).rooms.get(childPosition).name);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 for a null or empty floor list; otherwise groupPosition has to be a valid
		// floor index.
		if(null == floors|| floors.size() == 0){
			return 0;
		}
		return floors.get(groupPosition).rooms.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return floors.get(groupPosition);
	}

	@Override
	public int getGroupCount() {

		return (null == floors) ? 0 : floors.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		RoomViewHolder groupViewHolder;
		if (convertView != null) {
			groupViewHolder = (RoomViewHolder) convertView.getTag();
		} else {
			groupViewHolder = new RoomViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.room_group, null);
			groupViewHolder.label = (TextView)convertView.findViewById(R.id.txt_room_group);
			groupViewHolder.icon = (ImageView)convertView.findViewById(R.id.img_room_group);
			convertView.setTag(groupViewHolder);
		}
		groupViewHolder.label.setText(floors.get(groupPosition).name);
		// Collapsed groups show row_y and expanded groups show row_x_right.
		if(!isExpanded){
			groupViewHolder.icon.setImageResource(R.drawable.row_y);
		}else{
			groupViewHolder.icon.setImageResource(R.drawable.row_x_right);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// All ids returned are 0, which matches reporting the ids as unstable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
