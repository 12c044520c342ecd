/*
 * Bottom popup offering two share actions through ShareUtils, shareWechat and shareCircle, plus
 * cancel. instance creates the popup and captures the activity's window attributes.
 * openShareWindow inflates the layout, sizes it to full width and its measured height, dims the
 * activity window to 0.8 alpha, and shows it at the bottom. Every button dismisses it, and the
 * dismiss listener restores alpha 1.0.
 */
package com.meldaria.freight.shipper.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.utlis.ShareUtils;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener{

	/**
	 * Static, so it is shared by every instance; each instance call replaces it, and dismissal
	 * restores alpha on whichever attributes were stored last.
	 */
	private static WindowManager.LayoutParams layoutParams;
	private String info;
	private Activity context;

	private SharePopupWindow(Activity context) {
		this.context=context;
	}
	
	/**
	 * Each call builds a new popup. layoutParams are the activity
	 * window's own attributes.
	 */
	public static SharePopupWindow instance(Activity context){
		SharePopupWindow popup =new SharePopupWindow(context);
		layoutParams = context.getWindow().getAttributes();
		return popup;
	}

	/**
	 * info is kept for onClick, so it is set here before any button can be pressed.
	 */
	public void openShareWindow(View v,String info) {
		this.info=info;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.window_share, null);

		Button share_wechat=(Button) view.findViewById(R.id.share_wechat);
		Button share_circle=(Button) view.findViewById(R.id.share_circle);
		TextView share_cancel=(TextView) view.findViewById(R.id.share_cancel);
		
		share_wechat.setOnClickListener(this);
		share_circle.setOnClickListener(this);
		share_cancel.setOnClickListener(this);

		// UNSPECIFIED lets the content report its natural height, which then becomes the popup
		// height.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		h = view.getMeasuredHeight();
		this.setContentView(view);
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		this.setHeight(h);
		this.setFocusable(true);

		// Transparent background, so only the inflated layout is visible.
		this.setBackgroundDrawable(new ColorDrawable(0x0));
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				layoutParams.alpha = 1.0f;
				context.getWindow().setAttributes(layoutParams);
			}
		});
		// PopupWindow keeps a single dismiss listener, so this one replaces the listener set just
		// above; both restore full opacity.
		this.setOnDismissListener(new poponDismissListener());
		// Dims the activity behind the popup until it is dismissed.
		layoutParams.alpha = 0.8f;
		context.getWindow().setAttributes(layoutParams);
		this.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	@Override
	public void onClick(View v) {
		// Each share action passes the stored info to ShareUtils and then dismisses the popup.
		switch (v.getId()) {
		case R.id.share_wechat:
			ShareUtils.instance(context).shareWechat(info,false);
			this.dismiss();
			break;
		case R.id.share_circle:
			ShareUtils.instance(context).shareCircle(info,false);
			this.dismiss();
			break;
		case R.id.share_cancel:
			this.dismiss();
			break;
		default:
			break;
		}
	}


	class poponDismissListener implements OnDismissListener {
		@Override
		public void onDismiss() {
			layoutParams.alpha = 1.0f;
			context.getWindow().setAttributes(layoutParams);
		}
	}
}
