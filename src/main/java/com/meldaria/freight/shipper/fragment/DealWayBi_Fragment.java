/*
 * Shows a paged list of completed waybills fetched over HTTP, with pull-to-refresh for the first
 * page and a footer tap for each further page. Every onResume cancels any pending request and
 * starts an auto-refresh, whose callback sets currentPage to 1 and calls getData; the footer click
 * raises currentPage and calls getData again. The getData callback either replaces listAll (page
 * 1) or appends to it, caches it under "dealWayBi", and rebuilds or notifies the adapter. setState
 * keeps the footer's text and clickability in step with totalPageNum versus currentPage, and the
 * Handler opens a detail screen for a row the adapter reports.
 */
package com.meldaria.freight.shipper.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.http.HttpHandler;
import com.meldaria.freight.shipper.DealWayBiActivity;
import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.adapter.DealWayBiAdapter;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.DataBufferUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.vo.DealVo;
import com.meldaria.freight.shipper.vo.DealVo.Deal;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DealWayBi_Fragment extends Fragment {

	private ListView deal_list;

	private List<Deal> list;

	private DealWayBiAdapter adapter;
	/**
	 * Stays 0 until the first successful response, so until then setState shows the footer as
	 * having nothing more to load.
	 */
	private int totalPageNum; // 总页数
	private View footerView;
	private TextView footer_click;

	private RelativeLayout footer_layout;

	/**
	 * The adapter and the row-click handler both index into this list; on page 1 it is replaced by
	 * a new list object rather than cleared.
	 */
	private List<Deal> listAll = new ArrayList<Deal>();

	private String url = "";

	private HttpHandler<String> httpHandler;

	private Context context;

	private PtrClassicFrameLayout ptrClassicFrameLayout;

	/**
	 * Starts at 0; the refresh callback sets it to 1 before fetching, and a failed request lowers
	 * it by one.
	 */
	private int currentPage;

	/**
	 * Messages with what == 1 come from the adapter, with arg1 as the row position in listAll; the
	 * Deal goes into a Bundle under "deal", which is itself put in the intent extra "deal".
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				int position = msg.arg1;

				Intent intent = new Intent(context, DealWayBiActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("deal", (Serializable) listAll.get(position));
				intent.putExtra("deal", bundle);
				startActivity(intent);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_waybi_deal, container, false);
		context = getActivity();

		deal_list = (ListView) view.findViewById(R.id.deal_list);

		// Rows cached by an earlier successful load are shown at once, before the network
		// responds.
		list = DataBufferUtils.readData(context, "dealWayBi");

		if (list != null) {
			listAll = list;
		}

		adapter = new DealWayBiAdapter(context, handler);
		adapter.setList(listAll);

		// The footer is attached before setAdapter, which older ListView versions require.
		addFooterView();
		deal_list.setAdapter(adapter);

		ptrClassicFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptrClassicFrameLayout);

		ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);

		ptrClassicFrameLayout.setDurationToCloseHeader(1000);

		ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pull-to-refresh is allowed only when the list content can be pulled down, that
				// is, when it is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				currentPage = 1;
				getData();
			}

		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the detail screen fetches page 1 again.
		refurbish();
	}

	private void refurbish() {

		// Cancelling the earlier request keeps its callback from writing into listAll after the
		// new refresh starts.
		if (httpHandler != null) {
			httpHandler.cancel();
		}
		ptrClassicFrameLayout.refreshComplete();
		if (BaseDataUtils.isAvailable(context)) {
			// autoRefresh is posted to the view's queue instead of called directly, so it runs
			// after onResume returns.
			ptrClassicFrameLayout.postDelayed(new Runnable() {
				public void run() {
					ptrClassicFrameLayout.autoRefresh();
				}
			}, 10);
		} else {
			Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
			ptrClassicFrameLayout.refreshComplete();
		}

	}

	@SuppressWarnings("deprecation")
	private void getData() {

		if (BaseDataUtils.isAvailable(context)) {
			String id = BaseDataUtils.getUserId(context);
			url = "http://www.freight-app.example/freight-shipper/waybill/getCompletedWaybillList.do?userId=" + id
					+ "&pageNo=" + currentPage;

			httpHandler = HttpUtilsManager.instance().httpToGet(url, new HttpUtilsManager.OnDataListener() {

				@Override
				public void getValue(boolean available, String value) {
					if (!available) {
						if ("".equals(value)) {
							ToastManager.makeText(context, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
						} else {
							ToastManager.makeText(context, value, Toast.LENGTH_SHORT).show();
						}
						// For example, if loading page 3 fails, currentPage goes back to 2, and
						// the next footer tap asks for page 3 again.
						currentPage = currentPage - 1;
						setState();
						ptrClassicFrameLayout.refreshComplete();
					} else {
						Gson gson = new Gson();
						DealVo dealVo = gson.fromJson(value, DealVo.class);
						if (dealVo != null && "0".equals(dealVo.getCode())) {

							ptrClassicFrameLayout.refreshComplete();
							totalPageNum = Integer.parseInt(dealVo.getTotalPageNum());

							list = dealVo.getCompletedWaybills();

							if (list == null) {
								list = new ArrayList<Deal>();
							}

							// Page 1 replaces the whole list; later pages append, so 10 rows from
							// page 2 added to 10 already shown give 20.
							if (currentPage == 1) {
								listAll = list;
							} else {
								listAll.addAll(list);
							}
							// The whole accumulated list is cached each time, so the next
							// onCreateView shows every page loaded so far.
							DataBufferUtils.writeData(context, listAll, "dealWayBi");
							setState();
							// On page 1, listAll is a new object, so a fresh adapter is built for
							// it; later pages reuse the adapter and only notify it.
							if (adapter == null || currentPage == 1) {
								adapter = new DealWayBiAdapter(context, handler);
								adapter.setList(listAll);
								deal_list.setAdapter(adapter);
							} else {
								adapter.setList(listAll);
								adapter.notifyDataSetChanged();
							}

						} else {
							ToastManager.makeText(context, "数据获取失败，请重试！", Toast.LENGTH_SHORT).show();
							ptrClassicFrameLayout.refreshComplete();
						}

					}
				}
			});
		} else {
			ToastManager.makeText(context, "网络异常，请检查网络!", Toast.LENGTH_SHORT).show();
			// With no network, the footer goes back to showing its text and the loading layout is
			// hidden.
			footer_click.setVisibility(View.VISIBLE);
			footer_layout.setVisibility(View.GONE);
			ptrClassicFrameLayout.refreshComplete();
		}

	}

	// 添加底部加载更多
	private void addFooterView() {
		// The footer is inflated and attached only while footerView is null.
		if (footerView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 引入布局文件为View对象 添加到footerview
			footerView = inflater.inflate(R.layout.item_footer, null);
			footer_click = (TextView) footerView.findViewById(R.id.footer_click);
			footer_layout = (RelativeLayout) footerView.findViewById(R.id.footer_layout);

			footer_click.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap swaps the text for the loading layout; the next page is fetched only
					// if more exist, for example page 3 when currentPage is 2 of 5.
					footer_click.setVisibility(View.GONE);
					footer_layout.setVisibility(View.VISIBLE);
					if (totalPageNum > currentPage) {
						currentPage += 1;
						getData();
					}
				}
			});
			deal_list.addFooterView(footerView);
		}
		setState();
	}

	private void setState() {
		// For example, with totalPageNum 3, currentPage 3 gives the not-clickable "all loaded"
		// text and currentPage 2 gives the clickable prompt; both branches hide the loading
		// layout.
		if (totalPageNum <= currentPage) {// 总页数 小于等于当前页数
											// (说明没有多余数据，)
			footer_click.setText(R.string.footer_all);
			footer_click.setClickable(false);
			footer_layout.setVisibility(View.GONE);
			footer_click.setVisibility(View.VISIBLE);
		} else {
			footer_click.setText(R.string.footer_click);
			footer_click.setClickable(true);
			footer_layout.setVisibility(View.GONE);
			footer_click.setVisibility(View.VISIBLE);
		}
	}
}
