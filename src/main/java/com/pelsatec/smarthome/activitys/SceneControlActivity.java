/*
 * Shows the cached scenes in a grid and lets the user run one or add one to the common list. A tap
 * sends a run-scene command when connected and highlights that item; otherwise it shows a
 * connection-failure toast. A long press saves the position in selectedPosition and opens a
 * confirm dialog. The dialog result comes back through onClick(int), which reads and then clears
 * that position.
 */
package com.pelsatec.smarthome.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.adapter.SceneAdapter;
import com.pelsatec.smarthome.sqlite.CommonInfo;
import com.pelsatec.smarthome.util.ToastUtil;
import com.pelsatec.smarthome.widget.ConfirmDialog;

/**
 * 场景控制
 */
public class SceneControlActivity extends BaseActivity implements View.OnClickListener, ConfirmDialog.ConfirmListener {

	/** 场景界面 */
	private GridView gridView = null;
	/** 场景控制Adapter */
	private SceneAdapter sceneAdapter = null;
	/**
	 * -1 means no long-pressed scene is waiting for a dialog result; any other value is an index
	 * into app.getScenes().
	 */
	private int selectedPosition=-1;

	@Override
	public void onClick(int result) {
		// 将长按选中的场景加入常用
		if(result==0&&selectedPosition!=-1){
			CommonInfo common=new CommonInfo(SceneControlActivity.this);
			common.updateCommonType(app.getScenes().get(selectedPosition).getId(),4);
		}
		// Cleared after every dialog result so a later result cannot reuse an old position.
		selectedPosition=-1;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_scene_back:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_control);

		gridView = (GridView) findViewById(R.id.scene_control_gridView);

		sceneAdapter = new SceneAdapter(this, app.getScenes(), false);
		gridView.setAdapter(sceneAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				sceneAdapter = (SceneAdapter) parent.getAdapter();
				if (api.isConnected()) {
					// The position indexes app.getScenes(), the same list given to the adapter, so
					// grid items and scenes line up.
					api.sendRunScene(app.getScenes().get(position)
								.getId(), app.getScenes().get(position)
							.getRoomId());
					sceneAdapter.setSelectedIndex(position);
				} else {
					ToastUtil.show(SceneControlActivity.this, R.string.conntion_fail);
				}
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				ConfirmDialog.showDialog(SceneControlActivity.this, SceneControlActivity.this, null, R.string.common, R.string.add);
				selectedPosition=position;
				// Returning true consumes the long press, so the item-click listener does not also
				// run the scene.
				return true;
			}
		});

	}

}
