/*
 * Shows the user's waybills as two swipeable pages, pending and closed, under a tab bar whose
 * labels carry counts fetched from the server. onCreateView binds the views, then initView sizes
 * the underline and attaches the pager adapter, setListener wires tab clicks and page changes, and
 * initData requests the counts. onResume repeats initData, so the counts refresh every time the
 * fragment returns. Network results are stored in noDealNum and dealNum and then applied to the
 * labels through the handler. Page selection keeps the tab colours and the sliding underline in
 * step with the pager.
 */
package com.meldaria.freight.shipper.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.view.ViewPager;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class WayBi_fragment extends Fragment implements View.OnClickListener{

	private ViewPager waybi_viewpager;
	private LinearLayout waybi_wait_layout;// "待成交"布局
	private LinearLayout waybi_deal_layout;// "已成交"布局
	private TextView waybi_wait;// "待成交"textview
	private TextView waybi_deal;// "已成交"textview
	private ImageView lines;// 滑线
	/**
	 * Left edge, in pixels, where the underline currently sits. Each page change animates from
	 * this value to the new tab's left edge and then stores that edge here.
	 */
	private int tageDistance = 0;
	private TitleFragmentPagerAdapter adapter;
	private View view;
	
	private Context context;
	private String noDealNum;
	private String dealNum;
	
	/**
	 * The no-argument Handler runs handleMessage on the looper of the thread that builds the
	 * fragment. Message 0 writes both counts into the tab labels and uses 0 for a null or empty
	 * count, so dealNum "3" with noDealNum "" shows 待成交(0) and 已成交(3).
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (null == noDealNum || "".equals(noDealNum)) {
					noDealNum = "0";
				}
				if (null == dealNum || "".equals(dealNum)) {
					dealNum = "0";
				}
				waybi_wait.setText("待成交("+noDealNum+")");
				waybi_deal.setText("已成交("+dealNum+")");
				break;
			}
		}
	};
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		context = getActivity();
		view = inflater.inflate(R.layout.fragment_waybi, container, false);
		waybi_wait_layout= (LinearLayout) view.findViewById(R.id.waybi_wait_layout);
		waybi_deal_layout= (LinearLayout) view.findViewById(R.id.waybi_deal_layout);
		waybi_viewpager= (ViewPager) view.findViewById(R.id.waybi_viewpager);
		waybi_viewpager.setOffscreenPageLimit(-1);
		lines= (ImageView) view.findViewById(R.id.lines);
		waybi_wait= (TextView) view.findViewById(R.id.waybi_wait);
		waybi_deal= (TextView) view.findViewById(R.id.waybi_deal);
		// All three calls read the view fields, so those fields must be assigned first, as done
		// above.
		initView();
		setListener();
		initData();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		initData();
	}

	@Override
	public void onClick(View v) {
		// Tapping a label only changes the page. Colours and the underline are set in the
		// page-change listener, not here.
		switch (v.getId()) {
		case R.id.waybi_wait:
			waybi_viewpager.setCurrentItem(0);
			break;
		case R.id.waybi_deal:
			waybi_viewpager.setCurrentItem(1);
			break;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clears, by reflection, the private mChildFragmentManager field that the support Fragment
		// class declares. If the field is missing or cannot be written, detaching fails with a
		// RuntimeException instead of continuing.
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
	
	// 设置监听器
	private void setListener() {
		waybi_wait.setOnClickListener(this);
		waybi_deal.setOnClickListener(this);

		// 一开始变成红色显示
		getTabTitle(0).setTextColor(
				getActivity().getResources().getColor(R.color.option_red));

		waybi_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// 将所有页面的字体颜色设置为灰色
				for (int i = 0; i < 2; i++) {
					getTabTitle(i).setTextColor(
							getActivity().getResources().getColor(
									R.color.option_gray));
				}
				// 当前选中的页面,将页面字体设置为红色
				getTabTitle(position).setTextColor(
						getActivity().getResources().getColor(
								R.color.option_red));

				// Slides the underline from its previous left edge to the selected tab layout's
				// left edge over 300 ms, and fillAfter keeps it drawn at the end point. For
				// example, if the second tab layout's left is 540 px, selecting page 1 from page 0
				// animates from 0 to 540 and stores 540 in tageDistance.
				TranslateAnimation animation = new TranslateAnimation(
						tageDistance, getTabLayout(position).getLeft(), 0, 0);
				animation.setInterpolator(new LinearInterpolator());
				animation.setDuration(300);
				animation.setFillAfter(true);
				lines.startAnimation(animation);

				tageDistance = getTabLayout(position).getLeft();

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	private void initView() {

		DisplayMetrics dm = new DisplayMetrics();// 获取屏幕分辨率
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The underline covers one of the two tabs: half the display width, so 540 px on a 1080 px
		// wide screen.
		int initWidth = dm.widthPixels / 2;
		ViewGroup.LayoutParams cursor_Params = lines.getLayoutParams();
		cursor_Params.width = initWidth;// 初始化滑线的宽度为屏幕宽度的1/2
		lines.setLayoutParams(cursor_Params);

		// The child fragment manager makes the page fragments belong to this fragment rather than
		// to the activity.
		adapter = new TitleFragmentPagerAdapter(getChildFragmentManager());
		waybi_viewpager.setAdapter(adapter);
	}
	
	/**
	 * getItem builds a new page fragment whenever the pager asks for one. Position 0 gives the
	 * pending list, and any other position gives the closed list.
	 */
	class TitleFragmentPagerAdapter extends
			FragmentStatePagerAdapter {
		public TitleFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			if (position==0) {
				return new WaitWayBi_Fragment();
			}
			return new DealWayBi_Fragment();
		}
	}
	
	private void initData() {
		String id = BaseDataUtils.getUserId(context);
		String url = "http://www.freight.example/freight-shipper/waybill/getMyWaybillNumInfo.do?userId=" + id;
		// The reply must be JSON with code 0 and a waybillNumInfo object holding the dealNum and
		// noDealNum strings. Any other code or a failed request leaves the labels as they were,
		// and so does a parse error, which only prints a stack trace.
		HttpUtilsManager.instance().httpToGet(url, new HttpUtilsManager.OnDataListener() {

			@Override
			public void getValue(boolean flag, String value) {
				if (flag) {
					try {
						JSONObject object = new JSONObject(value);
						if (object.has("code")) {
							int code = object.getInt("code");
							switch (code) {
							case 0:
								object = object
										.getJSONObject("waybillNumInfo");
								dealNum = object.getString("dealNum");
								noDealNum = object.getString("noDealNum");
								handler.sendEmptyMessage(0);
								break;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Maps a page index to its label. Any index other than 0 or 1 gives null.
	 */
	public TextView getTabTitle(int position) {
		TextView textView = null;
		switch (position) {
		case 0:
			textView = waybi_wait;
			break;
		case 1:
			textView = waybi_deal;
			break;
		}
		return textView;
	}

	/**
	 * Same mapping as getTabTitle, but for the tab containers, whose left edges position the
	 * underline.
	 */
	public LinearLayout getTabLayout(int position) {
		LinearLayout linearLayout = null;
		switch (position) {
		case 0:
			linearLayout = waybi_wait_layout;
			break;
		case 1:
			linearLayout = waybi_deal_layout;
			break;
		}
		return linearLayout;
	}
	
}
