/*
 * Shows the shipper's unprocessed waybills as a paged list with pull-to-refresh and a load-more
 * footer. The list cached under "waitWayBi" is shown at once. Each onResume cancels any pending
 * request and starts an automatic refresh, which resets to page 1 and calls getData. getData
 * merges each page into listAll, rewrites the cache and updates the footer through setState.
 * Footer taps fetch the next page while totalPageNum exceeds currentPage. Row taps reach the
 * fragment as handler messages carrying the waybill id.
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
import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.WaitWayBiActivity;
import com.meldaria.freight.shipper.adapter.WaitWayBiAdapter;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.DataBufferUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.vo.WaitWayBiVo;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class WaitWayBi_Fragment extends Fragment {
	private Context context;
	private List<WaitWayBiVo.WaitWayBi> list;
	/**
	 * The list the adapter shows: page 1 clears it, and later pages are appended to it.
	 */
	private List<WaitWayBiVo.WaitWayBi> listAll = new ArrayList<WaitWayBiVo.WaitWayBi>();
	private ListView wait_list;
	/**
	 * Taken from the server on each successful page. currentPage is the page last requested and is
	 * rolled back by one when a request fails.
	 */
	private int totalPageNum = 1;
	private int currentPage = 1;
	private PtrClassicFrameLayout ptrClassicFrameLayout;
	private WaitWayBiAdapter adapter;
	private View footerView;
	private RelativeLayout footer_layout;
	private TextView footer_click;
	private String url = "";
	private HttpHandler<String> httpHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_waybi_wait, container,
				false);
		context = this.getActivity();
		wait_list = (ListView) v.findViewById(R.id.wait_list);
		ptrClassicFrameLayout = (PtrClassicFrameLayout) v
				.findViewById(R.id.ptrClassicFrameLayout);
		// Reads the list written by getData under the same key, so the last result is visible
		// before the network answers.
		list = (List<WaitWayBiVo.WaitWayBi>) DataBufferUtils
				.readData(context, "waitWayBi");
		if (list != null)
			listAll = list;
		// The adapter gets the handler so that a row tap can post a what=1 message carrying the
		// waybill id.
		adapter = new WaitWayBiAdapter(context, handler);
		adapter.setList(listAll);
		// The footer is added before setAdapter, because ListView on older platforms requires
		// footers to be added first.
		addFooterView();
		wait_list.setAdapter(adapter);
		ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
		// Keeps the refresh header open for 1000 ms after a refresh completes.
		ptrClassicFrameLayout.setDurationToCloseHeader(1000);
		ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// A pull always restarts from page 1, and getData then clears listAll before
				// adding the result.
				currentPage = 1;
				getData();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Allows a pull only when the list content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		refurbish();
	}

	/**
	 * Cancels any in-flight request and ends any running refresh. When online, it posts
	 * autoRefresh 10 ms later on the layout, which fires onRefreshBegin and so loads page 1.
	 */
	private void refurbish() {
		if(httpHandler!=null)
			httpHandler.cancel();
		ptrClassicFrameLayout.refreshComplete();
		if (BaseDataUtils.isAvailable(context)) {
			ptrClassicFrameLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					ptrClassicFrameLayout.autoRefresh();
				}
			}, 10);
		} else {
			ToastManager.makeText(context, "网络异常，请检查网络!", Toast.LENGTH_SHORT)
					.show();
			ptrClassicFrameLayout.refreshComplete();
		}
	}

	/**
	 * 获取列表数据
	 */
	private void getData() {

		// Builds the URL from the stored user id and currentPage. Every branch ends the refresh
		// header and leaves the footer showing either the load-more text or the all-loaded text.
		if (BaseDataUtils.isAvailable(context)) {
			String id = BaseDataUtils.getUserId(context);
			url = "http://www.shipper-api.example/freight-shipper/waybill/getNoDealWaybillList.do?userId="
					+ id + "&pageNo=" + currentPage;
			httpHandler=HttpUtilsManager.instance().httpToGet(url, new HttpUtilsManager.OnDataListener() {

				@Override
				public void getValue(boolean isOk, String result) {
					if (!isOk) {
						if ("".equals(result))
							ToastManager.makeText(context, "请求失败，请稍后重试",
									Toast.LENGTH_SHORT).show();
						else
							ToastManager.makeText(context, result,
									Toast.LENGTH_SHORT).show();
						// Undoes the page step so the footer retries the same page. For example,
						// if page 3 fails, currentPage returns to 2, and with totalPageNum 5 the
						// footer becomes clickable again.
						currentPage = currentPage - 1;
						setState();
						ptrClassicFrameLayout.refreshComplete();

					} else {
						Gson gson = new Gson();
						WaitWayBiVo vo = gson.fromJson(result,
								WaitWayBiVo.class);
						if (vo != null && "0".equals(vo.getCode())) {
							ptrClassicFrameLayout.refreshComplete();
							// totalPageNum must be an integer string; it drives both setState and
							// the footer's load-more check.
							totalPageNum = Integer.parseInt(vo.getTotalPageNum());
							list = vo.getNoDealWaybills();
							if (list == null)
								list = new ArrayList<WaitWayBiVo.WaitWayBi>();
							if (currentPage == 1)
								listAll.clear();
							listAll.addAll(list);
							DataBufferUtils.writeData(context, listAll,
									"waitWayBi");
							setState();
							// Later pages notify the existing adapter, while page 1 installs a new
							// adapter over the same listAll.
							if (adapter != null && currentPage != 1) {
								adapter.setList(listAll);
								adapter.notifyDataSetChanged();
							} else {
								adapter = new WaitWayBiAdapter(context, handler);
								adapter.setList(listAll);
								wait_list.setAdapter(adapter);
							}
						} else {
							ToastManager.makeText(context, "数据获取失败，请重试！",
									Toast.LENGTH_SHORT).show();
							currentPage = currentPage - 1;
							setState();
							ptrClassicFrameLayout.refreshComplete();
						}
					}

				}
			});
		} else {
			ToastManager.makeText(context, "网络异常，请检查网络!", Toast.LENGTH_SHORT)
					.show();
			currentPage = currentPage - 1;
			// When offline, the loading indicator turns back into footer text without going
			// through setState.
			footer_click.setVisibility(View.VISIBLE);
			footer_layout.setVisibility(View.GONE);
			ptrClassicFrameLayout.refreshComplete();
		}

	}

	/**
	 * Handles messages from the adapter: what=1 opens WaitWayBiActivity with the id under
	 * "infoId", and any other what is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				String infoId = (String) msg.obj;
				Intent intent = new Intent(context, WaitWayBiActivity.class);
				intent.putExtra("infoId", infoId);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 添加FooterView
	 */
	private void addFooterView() {
		// The null check adds the footer only once, even if this method runs again.
		if (footerView == null) {
			String infService = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(infService);
			footerView = inflater.inflate(R.layout.item_footer, null);
			footer_click = (TextView) footerView
					.findViewById(R.id.footer_click);
			footer_layout = (RelativeLayout) footerView
					.findViewById(R.id.footer_layout);

			footer_click.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Swaps the footer text for the loading layout, then requests the next page
					// only when one remains.
					footer_click.setVisibility(View.GONE);
					footer_layout.setVisibility(View.VISIBLE);
					if (totalPageNum > currentPage) {
						currentPage++;
						getData();
					}
				}
			});
			wait_list.addFooterView(footerView);
		}
		setState();

	}

	/**
	 * 设置FooterView的状态
	 */
	private void setState() {

		// Both branches hide the loading layout and show the text; they differ in wording and
		// clickability. With totalPageNum 4 and currentPage 4 the footer shows the all-loaded text
		// and ignores taps, while with currentPage 2 it invites another load.
		if (totalPageNum <= currentPage) {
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
