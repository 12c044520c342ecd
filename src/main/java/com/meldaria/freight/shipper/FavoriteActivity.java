/*
 * Hosts a two-page favorites screen, goods first and cars second, switched by tapping a tab or
 * swiping the pager. Page changes recolor the tab titles and slide an indicator line, sized in
 * initView to half the screen, from its last position to the chosen tab. initView runs before
 * setListener, which installs the page listener and highlights tab 0. The two fragments call back
 * through onCarsChange and onGoodsChange to put item counts into the tab labels.
 */
package com.meldaria.freight.shipper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldaria.freight.shipper.fragment.FavoriteCars_fragment;
import com.meldaria.freight.shipper.fragment.FavoriteGoods_fragment;
import com.meldaria.freight.shipper.view.ViewPager;

/**
 * 收藏夹
 */
public class FavoriteActivity extends AsppFragmentActivity implements
		View.OnClickListener,FavoriteCars_fragment.onCarsChange,FavoriteGoods_fragment.onGoodsChange {

	private LinearLayout favorite_goods_layout; // 货源视图
	private LinearLayout favorite_car_layout; // 车源视图
	private TextView favorite_goods; // 货源文本框
	private TextView favorite_car; // 车源文本框
	private ImageView lines; // 滑动条
	private RelativeLayout favorite_back; // title栏
	private ViewPager favorite_viewpager;
	/**
	 * Left edge in pixels where the indicator line last stopped; each page change animates from
	 * here to the new tab and then stores that tab's left edge.
	 */
	private int tageDistance = 0;

	// 指定导航
	private TitleFragmentPagerAdapter adapter;
	private Fragment[] fragments = new Fragment[2];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		favorite_goods_layout = (LinearLayout) findViewById(R.id.favorite_goods_layout);
		favorite_car_layout = (LinearLayout) findViewById(R.id.favorite_car_layout);
		favorite_goods = (TextView) findViewById(R.id.favorite_goods);
		favorite_car = (TextView) findViewById(R.id.favorite_car);
		favorite_viewpager = (ViewPager) findViewById(R.id.favorite_viewpager);
		lines = (ImageView) findViewById(R.id.lines);
		favorite_back = (RelativeLayout) findViewById(R.id.favorite_back);

		fragments[0] = new FavoriteGoods_fragment();
		fragments[1] = new FavoriteCars_fragment();

		initView();
		setListener();

	}

	private void setListener() {
		favorite_goods_layout.setOnClickListener(this);
		favorite_car_layout.setOnClickListener(this);
		favorite_back.setOnClickListener(this);

		// 设置热点
		getTabTitle(0).setTextColor(getResources().getColor(R.color.option_red));

		favorite_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 改变所有tab的颜色
				for (int i = 0; i < 2; i++) {
					getTabTitle(i).setTextColor(
							getResources().getColor(R.color.option_gray));
				}
				// 改变当前tab的颜色
				getTabTitle(position).setTextColor(
						getResources().getColor(R.color.option_red));
				TranslateAnimation animation = new TranslateAnimation(
						tageDistance, getTabLayout(position).getLeft(), 0, 0);
				animation.setInterpolator(new LinearInterpolator());
				animation.setDuration(300);
				// Without fill-after the line would jump back to its laid-out spot once the 300 ms
				// animation ends.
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

	/**
	 * 初始化View
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		// 设置编辑线条长度
		DisplayMetrics dm = new DisplayMetrics();
		// 取得窗口属性
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 窗口的宽度
		int initWidth = dm.widthPixels / 2;

		ViewGroup.LayoutParams cursor_Params = lines.getLayoutParams();
		cursor_Params.width = initWidth;
		lines.setLayoutParams(cursor_Params);

		adapter = new TitleFragmentPagerAdapter(getSupportFragmentManager());
		favorite_viewpager.setAdapter(adapter);
	}

	public TextView getTabTitle(int index) {
		switch (index) {
		case 0:
			return favorite_goods;
		case 1:
			return favorite_car;
		}
		// Indexes other than 0 and 1 give null, so callers must stay within the two pages.
		return null;
	}

	public LinearLayout getTabLayout(int index) {
		switch (index) {
		case 0:
			return favorite_goods_layout;
		case 1:
			return favorite_car_layout;
		}
		return null;
	}

	class TitleFragmentPagerAdapter extends FragmentStatePagerAdapter {

		public TitleFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			// Any index other than 0 yields the cars list; the pager asks only for 0 and 1 because
			// getCount returns 2.
			if (index == 0) {
				return new FavoriteGoods_fragment();
			} else {
				return new FavoriteCars_fragment();
			}
		}

		@Override
		public int getCount() {
			return 2;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.favorite_goods_layout:
			favorite_viewpager.setCurrentItem(0);
			break;
		case R.id.favorite_car_layout:
			favorite_viewpager.setCurrentItem(1);
			break;
		case R.id.favorite_back:
			this.finish();
			break;
		}
	}

	@Override
	public void oncarsrefresh(String counts) {
		// Called back by the cars fragment with a count, e.g. "3" gives the label 车源（3）.
		favorite_car.setText("车源（" + counts + "）");		
	}

	@Override
	public void onGoodsrefresh(String goodscounts,String carcounts) {
		 favorite_goods .setText("货源（" + goodscounts + "）");
		 favorite_car .setText("车源（" + carcounts + "）");		
	}
}
