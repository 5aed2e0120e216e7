/*
 * Lists saved gateway sessions passed in through the launching intent under "list" and lets the
 * user switch to one or delete one. Tapping a row opens an action sheet. Its confirm item makes
 * that session current through UserInfo and closes the screen. Its delete item removes the session
 * from the database and from the shown list. Each row is a centered TextView built in code.
 */
package com.pelsatec.smarthome.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.sqlite.UserInfo;
import com.pelsatec.smarthome.sqlite.UserInfo.SessionUser;
import com.pelsatec.smarthome.util.ToastUtil;

import java.util.List;

public class HistoryActivity extends BaseActivity implements OnClickListener {

	/**
	 * The backing list of sessions. Removing an entry here and then notifying listAdapter keeps
	 * the rows in step with it.
	 */
	private List<SessionUser> sessions;
	private HistoryAdapter listAdapter;

	/**
	 * Adapter over the activity's sessions list. It reads the list on every call, so a removal
	 * shows up once notifyDataSetChanged runs.
	 */
	public class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return sessions.size();
		}

		@Override
		public Object getItem(int position) {
			return sessions.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so sessions are identified by position only.
			return 0;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView is built on each call instead of reusing convertView. Its text joins
			// getLocalIp and getLocalPort with a hyphen.
			TextView tab = createItemView();
			tab.setText(sessions.get(position).getLocalIp() + "-" + sessions.get(position).getLocalPort());
			return tab;
		}

	}

	/**
	 * Converts dp to pixels, rounding to the nearest pixel: 50 dp at density 2.0 gives 100.5,
	 * which the cast turns into 100.
	 */
	private int dpToPx(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Both listeners capture position, so it must still index the same session when an item is
	 * picked. Of the two items, only delete shifts later entries.
	 */
	private void showActionDialog(final int position) {
		com.pelsatec.smarthome.widget.ActionSheetDialog dialog = new com.pelsatec.smarthome.widget.ActionSheetDialog(this).build().setCancelable(true).setCanceledOnTouchOutside(true).addItem(getResources().getString(R.string.sure), com.pelsatec.smarthome.widget.ActionSheetDialog.ItemColor.Blue,
				new com.pelsatec.smarthome.widget.ActionSheetDialog.ItemClickListener() {
					@Override
					public void onClick(int which) {
						// The session is made current and the app session refreshed before the
						// screen closes.
						selectSession(position);
						HistoryActivity.this.finish();
					}
				});
		dialog.addItem(getResources().getString(R.string.del), com.pelsatec.smarthome.widget.ActionSheetDialog.ItemColor.Red, new com.pelsatec.smarthome.widget.ActionSheetDialog.ItemClickListener() {

			@Override
			public void onClick(int which) {
				// A session whose userCurrent is 1 is refused with a toast, so the active session
				// cannot be removed from here.
				if (sessions.get(position).getUserCurrent() != 1) {
					UserInfo info = new UserInfo(HistoryActivity.this);
					// The id is read before the list entry is removed, because the removal shifts
					// later rows down.
					int localid = sessions.get(position).userId;
					info.deleteUser(localid);
					sessions.remove(position);
					// Without this the ListView would keep the old count and getView could index
					// past the end of the shortened list.
					listAdapter.notifyDataSetChanged();
				} else {
					ToastUtil.show(HistoryActivity.this, R.string.delete_history);
				}
			}

		}).show();
	}

	/**
	 * Rows are 50 dp high, converted to pixels. ListView rows take AbsListView layout params,
	 * hence that params type.
	 */
	private TextView createItemView() {
		android.widget.AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(LayoutParams.FILL_PARENT, dpToPx(50F));
		TextView btn = new TextView(this);
		btn.setLayoutParams(params);
		btn.setGravity(Gravity.CENTER);
		btn.setTextSize(getResources().getDimension(R.dimen.floor));
		btn.setTextColor(getResources().getColor(R.color.dev_control_menu));
		return btn;
	}

	/**
	 * Marks the chosen session current in storage, then has the app reload its session user so
	 * that later code sees the new choice.
	 */
	private void selectSession(int position) {
		UserInfo info = new UserInfo(this);
		info.setCurrentUser(sessions.get(position).userId);
		app.getSessionUser();
	}

	@Override
	public void onClick(View v) {
		// Any view wired to this listener simply closes the screen.
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// The extra must hold a List of SessionUser. It becomes the adapter's data, so it is
		// assigned before the adapter is created.
		sessions = (List<SessionUser>) bundle.get("list");
		setContentView(R.layout.layout_history);
		ListView listView = (ListView) findViewById(R.id.lv_gateway);
		listAdapter = new HistoryAdapter();
		listView.setAdapter(listAdapter);
		listView.setDivider(getResources().getDrawable(R.drawable.about_line01));
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Only the tapped position is passed on; the session is looked up when a dialog
				// item is chosen.
				showActionDialog(position);
			}
		});
	}
}
