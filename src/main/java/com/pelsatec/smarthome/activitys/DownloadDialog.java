/*
 * Shows a download-progress dialog and then animates a success or failure mark before dismissing
 * itself. The constructor schedules what code 3 (failure) eight seconds ahead as a timeout, and
 * callers report the outcome through sendState, which posts the code to the handler. Code 3 or 4
 * swaps the spinner for the failure or success image and text and plays the scale animation, whose
 * end dismisses the dialog. Code 0 dismisses at once. The handler uses the views that onCreate
 * looks up.
 */
package com.pelsatec.smarthome.activitys;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelsatec.smarthome.R;

public class DownloadDialog extends Dialog {
	private ImageView resultImage;
	
	private ProgressBar progressBar;
	
	private TextView messageView;
	
	private Context context;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 3 comes either from the eight-second timeout or from sendState(3).
			if(msg.what == 3){
				messageView.setText(context.getResources().getString(R.string.down_loading_fail));
				progressBar.setVisibility(View.GONE);
				resultImage.setImageResource(R.drawable.input_no);
				resultImage.setVisibility(View.VISIBLE);
			}else if(msg.what == 4){
				messageView.setText(context.getResources().getString(R.string.down_loading_success));
				progressBar.setVisibility(View.GONE);
				resultImage.setImageResource(R.drawable.input_ok);
				resultImage.setVisibility(View.VISIBLE);
			}else if(msg.what == 0){
				DownloadDialog.this.dismiss();
				// Dropping the pending timeout keeps a later code 3 from acting on a dismissed
				// dialog.
				removeMessages(3);
				return;
			}
			showResultAnimation();
		};
	};

	public DownloadDialog(Context context) {
		super(context, R.style.mystyle);
		this.context = context;
		// 1000*8 = 8000 ms: if no other code ends the dialog first, it switches to the failure
		// state.
		handler.sendEmptyMessageDelayed(3, 1000*8);
	}
	
	/**
	 * 
	 *显示下载成功或者失败的动画  
	 */
	private void showResultAnimation() {
		// Grows the image from zero to full size on both axes around its centre, over 500 ms.
		Animation scale = new ScaleAnimation(0.0f, 1.0f, 0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(500);
		resultImage.setAnimation(scale);
		scale.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				DownloadDialog.this.dismiss();
				// The timeout is removed here too, so a success result is never overwritten by a
				// late failure.
				handler.removeMessages(3);
			}
		});
	}

	/**
	 * Any code other than 0, 3 or 4 skips the view changes but still runs the animation and its
	 * dismiss.
	 */
	public void sendState(int whatType) {
		handler.sendEmptyMessage(whatType);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.down_load_view);
		resultImage = (ImageView) findViewById(R.id.img_success);
		progressBar = (ProgressBar) findViewById(R.id.pb_success);
		messageView = (TextView) findViewById(R.id.txt_down_load_state);
	}
}
