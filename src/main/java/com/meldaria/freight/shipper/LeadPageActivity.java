/*
 * Shows a swipeable introduction of four full-screen images and, when the user leaves it, records
 * the current version string and opens the next screen. onCreate has getView fill the shared list
 * of page views, and the inner PageAdapter then serves those views to the ViewPager by position.
 * There are two exits: the lead_skip view from the activity layout and the come_into view shown
 * only on the fourth page. Both write versionName into the "frist" preferences, choose
 * MainActivity or OptCityActivity, and finish this activity. The back key does nothing on this
 * screen.
 */
package com.meldaria.freight.shipper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldaria.freight.shipper.service.LocationApplication;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;

import java.util.ArrayList;
import java.util.List;

public class LeadPageActivity extends AsppActivity {
	private LocationApplication application;
	/**
	 * Page views in display order. getView fills this list once, and getCount reads its size.
	 */
	private List<View> list = new ArrayList<View>();
	private TextView lead_skip;
	private ViewPager lead_page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (LocationApplication) getApplication();
		application.addActivity(this);
		setContentView(R.layout.activity_leadpage);
		application = (LocationApplication) getApplication();
		lead_skip = (TextView) this.findViewById(R.id.lead_skip);
		lead_page = (ViewPager) this.findViewById(R.id.lead_page);
		// Must run before setAdapter so that the adapter's first count already sees all four
		// views.
		this.getView();
		lead_page.setAdapter(new PageAdapter());

		lead_skip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences read = getSharedPreferences("frist", MODE_PRIVATE);
				SharedPreferences.Editor sp = read.edit();
				sp.putString("versionName", BaseDataUtils.getVersion(LeadPageActivity.this));
				// commit writes synchronously, so the version is stored before the next activity
				// starts.
				sp.commit();
				String code = BaseDataUtils.getCityCode(LeadPageActivity.this);
				boolean isLacation = false;
				// A location counts as known only when the stored city code is non-null and
				// non-empty. With network and a code, MainActivity opens; an empty code always
				// leads to OptCityActivity.
				if (code != null && !"".equals(code)) {
					isLacation = true;
				}

				if (BaseDataUtils.isAvailable(LeadPageActivity.this) && isLacation) {

					Intent intent = new Intent(LeadPageActivity.this, MainActivity.class);
					startActivity(intent);
				} else {

					Intent intent = new Intent(LeadPageActivity.this, OptCityActivity.class);
					startActivity(intent);
				}
				// Finishing removes the guide, so going back from the next screen does not return
				// here.
				finish();
			}
		});

	}

	/**
	 * Serves views straight from list, with each view acting as its own key object.
	 * isViewFromObject compares references, and destroyItem removes the same instance that
	 * instantiateItem added.
	 */
	class PageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView(list.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			container.addView(list.get(position));
			return list.get(position);
		}
	}

	private void getView() {
		// Inflates one item_leadpage per image, start01 through start04, with a null parent. Each
		// view stays detached until instantiateItem adds it to the pager.
		View view = LayoutInflater.from(this).inflate(R.layout.item_leadpage, null);
		ImageView image = (ImageView) view.findViewById(R.id.page_image);
		image.setImageResource(R.drawable.start01);
		list.add(view);
		View view0 = LayoutInflater.from(this).inflate(R.layout.item_leadpage, null);
		ImageView image0 = (ImageView) view0.findViewById(R.id.page_image);
		image0.setImageResource(R.drawable.start02);
		list.add(view0);
		View view1 = LayoutInflater.from(this).inflate(R.layout.item_leadpage, null);
		ImageView image1 = (ImageView) view1.findViewById(R.id.page_image);
		image1.setImageResource(R.drawable.start03);
		list.add(view1);
		View view2 = LayoutInflater.from(this).inflate(R.layout.item_leadpage, null);
		ImageView image2 = (ImageView) view2.findViewById(R.id.page_image);
		image2.setImageResource(R.drawable.start04);
		// Only the last page makes come_into visible. This exit tests application.isLacation
		// instead of the stored city code.
		TextView come = (TextView) view2.findViewById(R.id.come_into);
		come.setVisibility(View.VISIBLE);
		come.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences read = getSharedPreferences("frist", MODE_PRIVATE);
				SharedPreferences.Editor sp = read.edit();
				sp.putString("versionName", BaseDataUtils.getVersion(LeadPageActivity.this));
				sp.commit();

				if (BaseDataUtils.isAvailable(LeadPageActivity.this) && application.isLacation) {
					Intent intent = new Intent(LeadPageActivity.this, MainActivity.class);
					startActivity(intent);
				} else {

					Intent intent = new Intent(LeadPageActivity.this, OptCityActivity.class);
					startActivity(intent);
				}
				finish();
			}
		});
		// Added after its listener is set, which makes it the fourth and final page.
		list.add(view2);  
	}

	/**
	 * 重写返回键点击事件，引导页中不响应返回键
	 */
	@Override
	public void onBackPressed() {
	}
}
