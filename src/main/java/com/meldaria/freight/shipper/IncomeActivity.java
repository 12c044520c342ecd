/*
 * Shows a paged list of the user's balance transactions, income or expense, chosen by the "title"
 * intent extra ("1" or "2"). A pull-to-refresh, started automatically after creation when the
 * network is available, resets pagenum to 1 and calls getData. getData fetches one page over HTTP,
 * parses it with Gson, replaces or extends listAll and updates the total amount. addFooterView
 * attaches a load-more footer once, and setState switches it between a clickable prompt and an
 * all-loaded label by comparing pagenum with totapagenum. Tapping an income row opens
 * IncomeDetailsActivity with that Trade.
 */
package com.meldaria.freight.shipper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.meldaria.freight.shipper.adapter.IncomeDetailsAdapter;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.vo.TradeVo;
import com.meldaria.freight.shipper.vo.TradeVo.Trade;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 余额-收支明细页面
 *
 * @ClassName: IncomeActivity
 */
public class IncomeActivity extends Activity {
	RelativeLayout income_back;
	TextView income_money;
	TextView income_title, income_describe;
	ListView income_list;
	/**
	 * Holds only the most recent page; listAll collects every page loaded since the last refresh
	 * and is what the adapter shows.
	 */
	private List<Trade> list;
	List<Trade> listAll = new ArrayList<Trade>();
	PtrClassicFrameLayout ptrClassicFrameLayout;
	IncomeDetailsAdapter adapter;
	private View footerView;
	TextView footer_click;
	RelativeLayout footer_layout;
	private String flag;
	/**
	 * Total page count from the last successful response; it stays 0 until one arrives.
	 */
	int totapagenum;
	/**
	 * One-based page last requested: a refresh sets it to 1, the footer raises it, and failed
	 * later pages roll it back.
	 */
	int pagenum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income);
		income_back = (RelativeLayout) this.findViewById(R.id.income_back);
		income_money = (TextView) this.findViewById(R.id.income_money);
		income_title = (TextView) this.findViewById(R.id.income_title);
		income_describe = (TextView) this
				.findViewById(R.id.income_describe);
		income_list = (ListView) this.findViewById(R.id.income_list);
		ptrClassicFrameLayout = (PtrClassicFrameLayout) this
				.findViewById(R.id.ptrClassicFrameLayout);
		income_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IncomeActivity.this.finish();
			}
		});
		// Only "1" and "2" change the header texts, but any non-null value is still sent as the
		// trade type when refreshing.
		flag = getIntent().getStringExtra("title");
		if ("1".equals(flag)) {
			income_title.setText("收入明细");
			income_describe.setText("累计收入");
		} else if ("2".equals(flag)) {
			income_title.setText("支出明细");
			income_describe.setText("累计支出");
		}
		ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
		ptrClassicFrameLayout.setDurationToCloseHeader(1000);
		ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// A refresh may start only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Going back to page 1 makes getData clear listAll and build a new adapter instead
				// of appending.
				pagenum = 1;
				if (flag != null) {
					getData(flag);
				}
			}
		});
		boolean availables = BaseDataUtils.isAvailable(this);
		if (availables) {
			// autoRefresh fires onRefreshBegin just as a manual pull would, so the first page
			// loads through the same path.
			ptrClassicFrameLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					ptrClassicFrameLayout.autoRefresh();
				}
			}, 10);
		} else {
			ToastManager.makeText(this, "网络异常，请检查网络!", Toast.LENGTH_SHORT).show();
		}

		income_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The footer row sits at position listAll.size(), so this bound skips it; only
				// trades of type "1" open the detail screen.
				if (position < listAll.size()) {
					if (listAll != null) {
						Trade t = listAll.get(position);
						if ("1".equals(t.getTradeType())) {
							Intent intent = new Intent(IncomeActivity.this,
									IncomeDetailsActivity.class);
							intent.putExtra("IncomeDetail", t);
							startActivity(intent);
						}
					}
				}
			}
		});

	}

	private void getData(String type) {
		boolean availables = BaseDataUtils.isAvailable(this);
		if (availables) {
			// The query carries the user id, the type and the current pagenum, so pagenum must be
			// set before this call.
			String url = "http://www.freight-app.example/freight-shipper/pay/queryUserTrade.do?userId="
					+ BaseDataUtils.getUserId(this) + "&tradeType=" + type
					+ "&pageNo=" + pagenum + "&accessToken=";
			HttpUtilsManager.instance().httpToGetAndToken(url,
					new HttpUtilsManager.OnDataListener() {
						@Override
						public void getValue(boolean flag, String value) {
							// Inside this callback flag is the boolean success argument, which
							// hides the activity's String flag field.
							if (!flag) {
								// An empty value gets a generic failure message; any other value
								// is shown as the error text itself.
								if ("".equals(value)) {
									ToastManager.makeText(IncomeActivity.this,
											"请求失败，请稍后重试",
											Toast.LENGTH_SHORT).show();
								} else {
									ToastManager.makeText(IncomeActivity.this,
											value, Toast.LENGTH_SHORT)
											.show();
								}
								// 修改状态
								pagenum--;
								setState();
							} else {
								Gson gson = new Gson();
								TradeVo tv = gson.fromJson(value, TradeVo.class);
								if (tv != null) {
									if ("0".equals(tv.getCode())) {
										// Without a page count paging cannot be worked out, so the
										// method stops here; the header is closed explicitly
										// because the return skips the closing call at the end.
										if (tv.getTotalPageNum() == null) {
											ToastManager
													.makeText(
															IncomeActivity.this,
															"请求失败",
															Toast.LENGTH_SHORT)
													.show();
											ptrClassicFrameLayout
													.refreshComplete();
											return;
										}
										totapagenum = Integer.parseInt(tv
												.getTotalPageNum());
										// Type "1" shows the fill total and type "2" the consume
										// total, each with a currency suffix.
										if ("1".equals(type)) {
											income_money
													.setText(tv.getFillTotal()+"元");
										} else if ("2".equals(type)) {
											income_money
													.setText(tv.getConsumeTotal()+"元");
										}
										
										list = tv.getTradeRecList();
										// Page 1 replaces the list and later pages append: after
										// three pages, a refresh drops all of them and keeps only
										// the new first page.
										if (pagenum == 1) {
											listAll.clear();
										}
										if (list != null) {
											listAll.addAll(list);
										}
										// 底部
										addFooterView();
										// The adapter is reused only when appending a later page;
										// on page 1, or when none exists yet, a new one is built
										// for this type and set on the list view.
										if (adapter != null && pagenum != 1) {
											adapter.setList(listAll);
											adapter.notifyDataSetChanged();
										} else {
											adapter = new IncomeDetailsAdapter(
													IncomeActivity.this, type);
											adapter.setList(listAll);
											income_list.setAdapter(adapter);
										}
									} else {
										ToastManager.makeText(
												IncomeActivity.this,
												tv.getMsg(),
												Toast.LENGTH_SHORT)
												.show();
										// 修改状态
										if (pagenum > 1) {
											pagenum--;
										}
										setState();
									}
								} else {
									ToastManager.makeText(IncomeActivity.this,
											"请求异常，请重试",
											Toast.LENGTH_SHORT).show();
								}
							}
							// Closes the refresh header after success, a failed request or an
							// unparsable body.
							ptrClassicFrameLayout.refreshComplete();
						}
					});
		} else {
			ToastManager.makeText(this, "网络异常，请检查网络!", Toast.LENGTH_SHORT)
					.show();
			// Same rollback as for a server error, so the footer retries the same page.
			if (pagenum > 1) {
				pagenum--;
			}
			// 底部视图可能尚未添加
			if (footer_click != null) {
				footer_click.setVisibility(View.VISIBLE);
				footer_layout.setVisibility(View.GONE);
			}
			ptrClassicFrameLayout.refreshComplete();
		}
	}

	/**
	 * 添加底部加载
	 */
	private void addFooterView() {
		// The footer is inflated and added to the list once; later calls only update its state.
		if (footerView == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			footerView = inflater.inflate(R.layout.item_footer, null);
			footer_click = (TextView) footerView
					.findViewById(R.id.footer_click);
			footer_layout = (RelativeLayout) footerView
					.findViewById(R.id.footer_layout);
			footer_click.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Swaps the prompt for the loading layout; setState restores the prompt when
					// the response arrives.
					footer_click.setVisibility(View.GONE);
					footer_layout.setVisibility(View.VISIBLE);
					// With totapagenum 3 and pagenum 1, this moves to page 2 and fetches it; once
					// pagenum reaches 3, setState has already made the prompt unclickable.
					if (totapagenum > pagenum) {
						pagenum++;
						if (flag != null) {
							getData(flag);
						}
					}
				}
			});
			income_list.addFooterView(footerView);
		}
		setState();
	}

	private void setState() {
		// 底部视图可能尚未添加
		if (footer_click == null) {
			return;
		}
		// With totapagenum 3, pagenum 1 or 2 shows the clickable load-more text, while 3 or more
		// shows the all-loaded text with clicks off; both branches hide the loading layout.
		if (totapagenum <= pagenum) {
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
