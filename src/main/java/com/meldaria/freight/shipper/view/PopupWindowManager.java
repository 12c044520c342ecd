/*
 * Builds and reuses one PopupWindow that shows pickers and viewers for the shipper screens: grids
 * for vehicle length, vehicle type, plate region, goods type, goods name, price unit and vehicle
 * source type, a two-level province and city list, a phrase list, a photo-source chooser,
 * full-screen image viewers, and a separate date-wheel window. Callers get the shared object
 * through instance(context) and call one builder method, which reloads the base data lists from
 * JSON through getData, inflates a layout, sets it as content, sets size, focus and background,
 * and wires handlers. Those handlers report the pick through one of the nested listener interfaces
 * and then close the window. The grid and list builders return this for the caller to show, while
 * the image viewers and the date picker show themselves. Since every builder replaces the content
 * of the same object, only one of these windows can be on screen per instance.
 */
package com.meldaria.freight.shipper.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pickerview.TimePopupWindow;
import com.pickerview.TimePopupWindow.OnTimeSelectListener;
import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.adapter.CarAdapter;
import com.meldaria.freight.shipper.adapter.CarLengthAdapter;
import com.meldaria.freight.shipper.adapter.CarTypeAdapter;
import com.meldaria.freight.shipper.adapter.GoodsTypeNameAdapter;
import com.meldaria.freight.shipper.adapter.ImageAdapter;
import com.meldaria.freight.shipper.adapter.PhraselistAdapter;
import com.meldaria.freight.shipper.adapter.RunCity_popchildlistAdapter;
import com.meldaria.freight.shipper.adapter.RunCity_poplistAdapter;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.DensityUtil;
import com.meldaria.freight.shipper.utlis.ReadOrWriteData;
import com.meldaria.freight.shipper.vo.Address;
import com.meldaria.freight.shipper.vo.BaseData;
import com.meldaria.freight.shipper.vo.BaseData.CarLength;
import com.meldaria.freight.shipper.vo.BaseData.CarNo;
import com.meldaria.freight.shipper.vo.BaseData.CarType;
import com.meldaria.freight.shipper.vo.BaseData.District;
import com.meldaria.freight.shipper.vo.BaseData.District.ChildDis;
import com.meldaria.freight.shipper.vo.BaseData.WholeInfo;
import com.meldaria.freight.shipper.vo.SelectImg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressLint({ "UseSparseArrays", "InflateParams", "ClickableViewAccessibility",
		"SimpleDateFormat" })
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PopupWindowManager extends PopupWindow {

	// Content view of the latest grid or picture-chooser window; the outside-tap handlers look up
	// pop_layout inside it when a touch arrives.
	private View mMenuView;
	// The single shared instance; click handlers close the window through it rather than through
	// this.
	private static PopupWindowManager manager;
	private GridView gv;

	// Left (province) and right (city) adapters of the city window, kept as fields so the province
	// click handler can move the highlight and swap the right-hand list.
	private RunCity_poplistAdapter cityAdapterOne;
	private RunCity_popchildlistAdapter cityAdapterTwo;

	private CarAdapter carAdapter;

	private ListView cityOneList;
	private ListView cityTwoList;

	// Lists copied out of the parsed BaseData by getData; every successful parse replaces all of
	// them, so edits a builder makes to one, such as an inserted "不限" row, last only until the
	// next getData call.
	private List<CarNo> carNoList;
	private List<CarType> carTypeList;
	private List<CarLength> carLengthList;
	private List<WholeInfo> phraseCarList;
	private List<WholeInfo> phraseGoodsList;
	private List<WholeInfo> goodsTypeList;
	private List<WholeInfo> goodsNameList;
	private List<WholeInfo> goodsWeightUnitList;
	private List<WholeInfo> transportPriceUnitList;
	private List<WholeInfo> carComplainItems;
	private List<WholeInfo> goodsComplainItems;
	private CarTypeAdapter carTypeAdapter;
	private CarLengthAdapter lengthAdapter;

	// Starts as an empty list and is replaced by the province list on each parse; selectCity may
	// insert a "全国" row at index 0.
	private List<District> cityOneInfo = new ArrayList<District>();
	// Child list currently shown on the right side of the city window; the city click handler
	// resolves the tapped row against it.
	private List<ChildDis> cityTwoInfo;
	// Maps a row index of cityOneInfo to that province's child list, rebuilt by selectCity on each
	// city window.
	private HashMap<Integer, List<ChildDis>> cityTwoMap = new HashMap<Integer, List<ChildDis>>();

	private BaseData data;
	private Context context;

	// Last province and city picked in the city window, overwritten on each tap and copied into
	// the Address that is sent.
	private String cityName = "";
	private String provinceName = "";
	private String cityCode = "";
	private String provinceCode = "";
	private String cityFullName = "";
	private String provinceFullName = "";

	// Only stores the Context; no view exists until a builder method runs.
	private PopupWindowManager(Context context) {
		this.context = context;
	}

	// The instance is kept until a call passes a different Context, which replaces it and closes the
	// previous window if it is still showing. This is the only place an instance is made, so
	// manager and any showing window are always the same object.
	public static PopupWindowManager instance(Context context) {
		if (manager == null || manager.context != context) {
			if (manager != null && manager.isShowing()) {
				manager.dismiss();
			}
			manager = new PopupWindowManager(context);
		}
		return manager;
	}

	// Loads the base data JSON: the cached file on the SD card first, then
	// BaseDataUtils.readBaseData when that read comes back as an empty string. Gson then turns the
	// text into BaseData.
	private void getData() {// json转化类
		String info = ReadOrWriteData.readSDCard(context, "aspp_basedata.txt");
		if ("".equals(info)) {
			info = BaseDataUtils.readBaseData(context);
		}
		Gson gson = new Gson();
		// When the parse gives null, the block below is skipped and every list keeps whatever an
		// earlier parse left in it.
		data = gson.fromJson(info, BaseData.class);
		if (data != null) {
			carNoList = data.getCarNoList();
			carTypeList = data.getCarTypeList();
			carLengthList = data.getCarLengthList();
			phraseCarList = data.getCommonPhrasesCar();
			phraseGoodsList = data.getCommonPhrasesGoods();
			cityOneInfo = data.getDistrictList();
			goodsTypeList = data.getGoodsTypeList();
			goodsNameList = data.getGoodsNameList();
			goodsWeightUnitList = data.getGoodsWeightUnitList();
			transportPriceUnitList = data.getTransportPriceUnitList();
			goodsComplainItems = data.getGoodsComplainItems();
			carComplainItems = data.getCarComplainItems();
		}
	}

	// These getters parse only while their list is still null; one parse fills all lists at once,
	// so after it the other getters return without reading again.
	public List<WholeInfo> getGoodsWeightUnitList() {
		if (goodsWeightUnitList == null) {
			getData();
		}
		return goodsWeightUnitList;
	}

	public List<WholeInfo> getGoodsComplainItems() {
		if (goodsComplainItems == null) {
			getData();
		}
		return goodsComplainItems;
	}

	public List<WholeInfo> getCarComplainItems() {
		if (carComplainItems == null) {
			getData();
		}
		return carComplainItems;
	}

	public List<WholeInfo> getTransportPriceUnitList() {
		if (transportPriceUnitList == null) {
			getData();
		}
		return transportPriceUnitList;
	}

	public List<WholeInfo> getGoodsNameList() {
		if (goodsNameList == null) {
			getData();
		}
		return goodsNameList;
	}

	public List<WholeInfo> getGoodsTypeList() {
		if (goodsTypeList == null) {
			getData();
		}
		return goodsTypeList;
	}

	public List<WholeInfo> getPhraseCarList() {
		if (phraseCarList == null) {
			getData();
		}
		return phraseCarList;
	}

	// Plain vehicle-length grid with no "不限" row and an opaque white background, unlike the two
	// variants below that use a transparent one.
	public PopupWindowManager CarLengthWindow(final OnCarWindowListener listener) {
		// Reparsed on every call, so the grid always shows a freshly loaded list.
		getData();
		int height;
		int width;
		// 设置弹出框
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		mMenuView = inflater.inflate(R.layout.window_data, null);
		TextView tv = (TextView) mMenuView.findViewById(R.id.pop_car_number);
		tv.setText("请选择车长");
		gv = (GridView) mMenuView.findViewById(R.id.gridView1);
		lengthAdapter = new CarLengthAdapter(context, carLengthList);
		gv.setAdapter(lengthAdapter);
		this.setContentView(mMenuView);

		// 设置高度
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		height = wm.getDefaultDisplay().getHeight();
		width = wm.getDefaultDisplay().getWidth();

		// 设置弹出框宽
		this.setWidth(width);

		// Height is measured in 40 dp units: items divided by three, plus two when that divides
		// evenly and three otherwise, capped at eight. For example 9 items give 3 + 2 = 5 units
		// (200 dp), 10 items give 3 + 3 = 6 units (240 dp), and 30 items give 12, capped to 8 (320
		// dp).
		if (carLengthList.size() % 3 == 0) {
			height = carLengthList.size() / 3 + 2;
		} else {
			height = carLengthList.size() / 3 + 3;
		}
		if (height > 8) {
			height = 8;
		}
		// DensityUtil.dip2px turns the dp value into pixels for setHeight.
		this.setHeight(DensityUtil.dip2px(context, height * 40));
		// 弹出框Item可以被常规控件获取到
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xffffffff);
		this.setBackgroundDrawable(dw);
		// A finger lifted above the top edge of pop_layout closes the window; returning true
		// consumes every touch on the root view, so only the grid inside pop_layout still gets
		// clicks.
		mMenuView.setOnTouchListener(new android.view.View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid position indexes carLengthList directly because the adapter was built
				// on that same list.
				String name = carLengthList.get(position).getValName();
				String code = carLengthList.get(position).getValCode();
				listener.setInfo(code, name);
				manager.dismiss();
			}

		});

		return this;
	}

	// Vehicle-length grid that puts a "不限" row with an empty code first, so the listener gets ""
	// as the code when no limit is picked.
	public PopupWindowManager CarlengthWindow(final OnCarWindowListener listener) {
		getData();
		int height;
		int width;
		// 设置弹出框
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		mMenuView = inflater.inflate(R.layout.window_data, null);
		TextView tv = (TextView) mMenuView.findViewById(R.id.pop_car_number);
		tv.setText("请选择车长");
		gv = (GridView) mMenuView.findViewById(R.id.gridView1);
		CarLength carlength = new CarLength();
		carlength.setValCode("");
		carlength.setValName("不限");
		// getData has just re-parsed the list, so this inserted row does not pile up over repeated
		// calls.
		carLengthList.add(0, carlength);
		lengthAdapter = new CarLengthAdapter(context, carLengthList);
		gv.setAdapter(lengthAdapter);
		this.setContentView(mMenuView);

		// 设置高度

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();

		// 设置弹出框宽
		this.setWidth(width);

		// The row count here includes the inserted "不限" entry, so a list of 8 lengths is sized as
		// 9 items: 3 + 2 = 5 units.
		if (carLengthList.size() % 3 == 0) {
			height = carLengthList.size() / 3 + 2;
		} else {
			height = carLengthList.size() / 3 + 3;
		}
		if (height > 8) {
			height = 8;
		}
		this.setHeight(DensityUtil.dip2px(context, height * 40));
		// 弹出框Item可以被常规控件获取到
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x0000000);
		this.setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new android.view.View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String name = carLengthList.get(position).getValName();
				String code = carLengthList.get(position).getValCode();
				listener.setInfo(code, name);
				manager.dismiss();
			}

		});

		return this;
	}

	// Builds the same window as CarlengthWindow: the "不限" row first, a transparent background and
	// the same height rule.
	public PopupWindowManager CarLengthWindow2(final OnCarWindowListener listener) {
		getData();
		int height;
		int width;
		// 设置弹出框
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		mMenuView = inflater.inflate(R.layout.window_data, null);
		TextView tv = (TextView) mMenuView.findViewById(R.id.pop_car_number);
		tv.setText("请选择车长");
		gv = (GridView) mMenuView.findViewById(R.id.gridView1);
		CarLength carlength = new CarLength();
		carlength.setValCode("");
		carlength.setValName("不限");
		carLengthList.add(0, carlength);
		lengthAdapter = new CarLengthAdapter(context, carLengthList);
		gv.setAdapter(lengthAdapter);
		this.setContentView(mMenuView);

		// 设置高度

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();

		// 设置弹出框宽
		this.setWidth(width);

		if (carLengthList.size() % 3 == 0) {
			height = carLengthList.size() / 3 + 2;
		} else {
			height = carLengthList.size() / 3 + 3;
		}
		if (height > 8) {
			height = 8;
		}
		this.setHeight(DensityUtil.dip2px(context, height * 40));
		// 弹出框Item可以被常规控件获取到
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x0000000);
		this.setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new android.view.View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String name = carLengthList.get(position).getValName();
				String code = carLengthList.get(position).getValCode();
				listener.setInfo(code, name);
				manager.dismiss();
			}

		});

		return this;
	}

	// Grid of three fixed source types ("不限" with an empty code, then codes "01" and "02"); it
	// needs no base data, so getData is not called.
	public PopupWindowManager CarSourceTypehWindow(int type,
			final OnCarWindowListener listener) {
		int height;
		int width;
		// 设置弹出框
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		mMenuView = inflater.inflate(R.layout.window_data, null);
		TextView tv = (TextView) mMenuView.findViewById(R.id.pop_car_number);
		tv.setText("请选择车源类型");
		gv = (GridView) mMenuView.findViewById(R.id.gridView1);
		// A local list that hides the carLengthList field; the click handler reads this local
		// copy, so the shared base data stays untouched.
		final List<CarLength> carLengthList = new ArrayList<CarLength>();
		CarLength carLength = new CarLength();
		carLength.setValCode("");
		carLength.setValName("不限");
		carLengthList.add(carLength);
		CarLength carLength1 = new CarLength();
		carLength1.setValCode("01");
		carLength1.setValName("本地车源");
		carLengthList.add(carLength1);
		CarLength carLength2 = new CarLength();
		carLength2.setValCode("02");
		carLength2.setValName("回程车源");
		carLengthList.add(carLength2);
		lengthAdapter = new CarLengthAdapter(context, carLengthList);
		gv.setAdapter(lengthAdapter);
		this.setContentView(mMenuView);

		// 设置高度

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();

		// 设置弹出框宽
		this.setWidth(width);

		// Fixed at 4 units, that is 160 dp, enough for the single row of three options plus the
		// title.
		height = 4;
		this.setHeight(DensityUtil.dip2px(context, height * 40));
		// 弹出框Item可以被常规控件获取到
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x0000000);
		this.setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new android.view.View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String name = carLengthList.get(position).getValName();
				String code = carLengthList.get(position).getValCode();
				listener.setInfo(code, name);
				manager.dismiss();
			}

		});

		return this;
	}

	// Vehicle-type grid built from carTypeList as parsed, with no "不限" row.
	public PopupWindowManager CarTypeWindow(OnCarWindowListener listener) {
		int height;
		int width;
		getData();
		// 设置弹出框
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		mMenuView = inflater.inflate(R.layout.window_data, null);
		TextView tv = (TextView) mMenuView.findViewById(R.id.pop_car_number);
		tv.setText("请选择车类型");

		gv = (GridView) mMenuView.findViewById(R.id.gridView1);
		carTypeAdapter = new CarTypeAdapter(context, carTypeList);
		gv.setAdapter(carTypeAdapter);
		this.setContentView(mMenuView);

		// 设置高度
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		height = wm.getDefaultDisplay().getHeight();
		width = wm.getDefaultDisplay().getWidth();

		// 设置弹出框宽
		this.setWidth(width);

		if (carTypeList.size() % 3 == 0) {
			height = carTypeList.size() / 3 + 2;
		} else {
			height = carTypeList.size() / 3 + 3;
		}
		if (height > 8) {
			height = 8;
		}
		this.setHeight(DensityUtil.dip2px(context, height * 40));
		// 弹出框Item可以被常规控件获取到
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x0000000);
		this.setBackgroundDrawable(dw);

		mMenuView.setOnTouchListener(new android.view.View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position maps straight onto carTypeList, the same list the adapter shows.
				String name = carTypeList.get(position).getValName();
				String code = carTypeList.get(position).getValCode();
				listener.setInfo(code, name);
				manager.dismiss();
			}
		});

		return this;
	}

	// Vehicle-type grid with a "不限" row carrying an empty code at index 0; getData right before it
	// keeps the row from repeating.
	public PopupWindowManager CartypeWindow(OnCarWindowListener listener) {
		int height;
		int width;
		getData();
		// 设置弹出框
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		mMenuView = inflater.inflate(R.layout.window_data, null);
		TextView tv = (TextView) mMenuView.findViewById(R.id.pop_car_number);
		tv.setText("请选择车类型");

		gv = (GridView) mMenuView.findViewById(R.id.gridView1);
		CarType cartype = new CarType();
		cartype.setValCode("");
		cartype.setValName("不限");
		carTypeList.add(0, cartype);
		carTypeAdapter = new CarTypeAdapter(context, carTypeList);
		gv.setAdapter(carTypeAdapter);
		this.setContentView(mMenuView);

		// 设置高度

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();

		// 设置弹出框宽
		this.setWidth(width);

		if (carTypeList.size() % 3 == 0) {
			height = carTypeList.size() / 3 + 2;
		} else {
			height = carTypeList.size() / 3 + 3;
		}
		if (height > 8) {
			height = 8;
		}
		this.setHeight(DensityUtil.dip2px(context, height * 40));
		// 弹出框Item可以被常规控件获取到
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x0000000);
		this.setBackgroundDrawable(dw);

		mMenuView.setOnTouchListener(new android.view.View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String name = carTypeList.get(position).getValName();
				String code = carTypeList.get(position).getValCode();
				listener.setInfo(code, name);
				manager.dismiss();
			}
		});

		return this;
	}

	// Same result as CartypeWindow: a fresh parse, a leading "不限" row and a transparent
	// background.
	public PopupWindowManager CarTypeWindow2(OnCarWindowListener listener) {
		int height;
		int width;
		getData();
		// 设置弹出框
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		mMenuView = inflater.inflate(R.layout.window_data, null);
		TextView tv = (TextView) mMenuView.findViewById(R.id.pop_car_number);
		tv.setText("请选择车类型");

		gv = (GridView) mMenuView.findViewById(R.id.gridView1);
		CarType cartype = new CarType();
		cartype.setValCode("");
		cartype.setValName("不限");
		carTypeList.add(0, cartype);
		carTypeAdapter = new CarTypeAdapter(context, carTypeList);
		gv.setAdapter(carTypeAdapter);
		this.setContentView(mMenuView);

		// 设置高度

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();

		// 设置弹出框宽
		this.setWidth(width);

		if (carTypeList.size() % 3 == 0) {
			height = carTypeList.size() / 3 + 2;
		} else {
			height = carTypeList.size() / 3 + 3;
		}
		if (height > 8) {
			height = 8;
		}
		this.setHeight(DensityUtil.dip2px(context, height * 40));
		// 弹出框Item可以被常规控件获取到
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x0000000);
		this.setBackgroundDrawable(dw);

		mMenuView.setOnTouchListener(new android.view.View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String name = carTypeList.get(position).getValName();
				String code = carTypeList.get(position).getValCode();
				listener.setInfo(code, name);
				manager.dismiss();
			}
		});

		return this;
	}

	// Plate-region grid in four columns; its items report getDataCode and getDataName instead of
	// the val fields the other grids use.
	public PopupWindowManager CarNoWindow(final OnCarWindowListener listener) {
		int height;
		int width;
		getData();
		// 设置弹出框
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		mMenuView = inflater.inflate(R.layout.window_data, null);
		TextView tv = (TextView) mMenuView.findViewById(R.id.pop_car_number);
		tv.setText("请选择所在地");
		gv = (GridView) mMenuView.findViewById(R.id.gridView1);
		gv.setNumColumns(4);
		carAdapter = new CarAdapter(context, carNoList);
		gv.setAdapter(carAdapter);
		this.setContentView(mMenuView);

		// 设置高度
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		height = wm.getDefaultDisplay().getHeight();
		width = wm.getDefaultDisplay().getWidth();

		// 设置弹出框宽
		this.setWidth(width);

		if (carNoList.size() % 3 == 0) {
			height = carNoList.size() / 3 + 2;
		} else {
			height = carNoList.size() / 3 + 3;
		}
		if (height > 8) {
			height = 8;
		}
		this.setHeight(DensityUtil.dip2px(context, height * 40));
		// 弹出框Item可以被常规控件获取到
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x0000000);
		this.setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new android.view.View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes carNoList, which is also the adapter's list.
				String name = carNoList.get(position).getDataName();
				String code = carNoList.get(position).getDataCode();
				listener.setInfo(code, name);
				manager.dismiss();
			}

		});

		return this;
	}

	// Reports a pick as code and display name; the code is "" for "不限" rows and null for the
	// free-text entry of GoodsWindow.
	public interface OnCarWindowListener {
		public void setInfo(String infoCode, String infoName);
	}

	// Goods-name window that offers both a text field and a grid of parsed goods names; unlike the
	// other grids it sets no outside-tap handler on its root view.
	public PopupWindowManager GoodsWindow(final OnCarWindowListener listener) {
		int height;
		int width;
		getData();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// A local variable, so the mMenuView field still holds the view of whichever window set it
		// last.
		View mMenuView = inflater.inflate(R.layout.window_goods, null);
		TextView goods_send = (TextView) mMenuView.findViewById(R.id.goodsSend);
		final EditText goods_name = (EditText) mMenuView.findViewById(R.id.goodsName);
		GridView goods_info = (GridView) mMenuView.findViewById(R.id.goods_info);
		GoodsTypeNameAdapter adapter = new GoodsTypeNameAdapter(context, goodsNameList);
		goods_info.setAdapter(adapter);

		goods_send.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the typed text as the name with a null code; an empty field is sent as an
				// empty string.
				String name = goods_name.getText().toString();
				listener.setInfo(null, name);
				manager.dismiss();
			}

		});

		goods_info.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A grid pick sends the stored code and name and closes the window.
				String name = goodsNameList.get(position).getValName();
				String code = goodsNameList.get(position).getValCode();
				listener.setInfo(code, name);
				manager.dismiss();
			}

		});
		this.setContentView(mMenuView);

		// 设置高度

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		height = wm.getDefaultDisplay().getHeight();
		width = wm.getDefaultDisplay().getWidth();

		// 设置弹出框宽
		this.setWidth(width);

		// Uses the same 40 dp unit rule, based on the number of goods names and capped at 8 units.
		if (goodsNameList.size() % 3 == 0) {
			height = goodsNameList.size() / 3 + 2;
		} else {
			height = goodsNameList.size() / 3 + 3;
		}
		if (height > 8) {
			height = 8;
		}
		this.setHeight(DensityUtil.dip2px(context, height * 40));
		// 弹出框Item可以被常规控件获取到
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x0000000);
		this.setBackgroundDrawable(dw);

		return this;

	}

	// Goods-type grid in three columns; width and height are set before the layout is inflated,
	// and the height is capped at 6 units instead of 8.
	public PopupWindowManager GoodsTypeWindow(int type,
			final OnCarWindowListener listener) {
		int height;
		getData();
		WindowManager wm = (WindowManager) context
				.getSystemService(Activity.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		this.setWidth(width);

		if (goodsTypeList.size() % 3 == 0) {
			height = goodsTypeList.size() / 3 + 2;
		} else {
			height = goodsTypeList.size() / 3 + 3;
		}
		// For example 20 goods types: 20 % 3 is 2, so 6 + 3 = 9 units, capped to 6, giving 240 dp.
		if (height > 6) {
			height = 6;
		}
		this.setHeight(DensityUtil.dip2px(context, height * 40));

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.window_data, null);
		TextView tv = (TextView) mMenuView.findViewById(R.id.pop_car_number);
		tv.setText("请选择货物类型");
		gv = (GridView) mMenuView.findViewById(R.id.gridView1);
		gv.setNumColumns(3);
		GoodsTypeNameAdapter adapter = new GoodsTypeNameAdapter(context,
				goodsTypeList);
		gv.setAdapter(adapter);
		this.setContentView(mMenuView);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x0000000);
		this.setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new android.view.View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String name = goodsTypeList.get(position).getValName();
				String code = goodsTypeList.get(position).getValCode();
				listener.setInfo(code, name);
				manager.dismiss();
			}

		});

		return this;
	}

	// Price-unit grid built like GoodsTypeWindow but on transportPriceUnitList and with
	// PhraselistAdapter.
	public PopupWindowManager GoodsPriceWindow(int type,
			final OnCarWindowListener listener) {
		int height;
		getData();
		WindowManager wm = (WindowManager) context
				.getSystemService(Activity.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		this.setWidth(width);

		if (transportPriceUnitList.size() % 3 == 0) {
			height = transportPriceUnitList.size() / 3 + 2;
		} else {
			height = transportPriceUnitList.size() / 3 + 3;
		}
		if (height > 6) {
			height = 6;
		}
		this.setHeight(DensityUtil.dip2px(context, height * 40));

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.window_data, null);
		TextView tv = (TextView) mMenuView.findViewById(R.id.pop_car_number);
		tv.setText("请选择价格单位");
		gv = (GridView) mMenuView.findViewById(R.id.gridView1);
		gv.setNumColumns(3);
		PhraselistAdapter adapter = new PhraselistAdapter(context,
				transportPriceUnitList);
		gv.setAdapter(adapter);
		this.setContentView(mMenuView);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x0000000);
		this.setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new android.view.View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes transportPriceUnitList, the list handed to the adapter.
				String name = transportPriceUnitList.get(position).getValName();
				String code = transportPriceUnitList.get(position).getValCode();
				listener.setInfo(code, name);
				manager.dismiss();
			}

		});

		return this;
	}

	// true asks the caller to take a photo with the camera, false to pick an existing one.
	public interface OnPicWindowListener {
		public void setPic(boolean camera);
	}

	// Three-button chooser for the photo source; it reads no base data.
	public PopupWindowManager PicPopupWindow(final OnPicWindowListener listener) {

		// 设置弹出框
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		mMenuView = inflater.inflate(R.layout.window_camera, null);
		Button btn_take_photo = (Button) mMenuView
				.findViewById(R.id.btn_take_photo);
		Button btn_pick_photo = (Button) mMenuView
				.findViewById(R.id.btn_pick_photo);
		Button btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);

		// 取消按钮
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Cancel only closes the window; the listener is not called.
				dismiss();
			}
		});

		btn_pick_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.setPic(false);
				dismiss();
			}
		});

		btn_take_photo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				listener.setPic(true);
				dismiss();
			}
		});

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// The height is a quarter of the screen height in pixels, e.g. 480 px on a 1920 px tall
		// display.
		int height = wm.getDefaultDisplay().getHeight();
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(height / 4);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		return this;
	}

	// Two-level province and city picker; with flag set, the province list gets a "全国" row first
	// and every city list a "不限" row first.
	public PopupWindowManager CityPopupWindow(final boolean flag,
			final OnCityWindowListener listener) {

		// Must run before the lists are read: it reparses the data and fills cityTwoMap, which the
		// code below indexes from 0.
		selectCity(flag);
		// One Address shared by both click handlers: a province tap fills its province fields and
		// a later city tap adds the city fields before it is sent.
		final Address address = new Address();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		int height = wm.getDefaultDisplay().getHeight();
		this.setWidth(LayoutParams.MATCH_PARENT);
		// Two thirds of the screen height, e.g. 1920 − 640 = 1280 px.
		height = height - height / 3;
		this.setHeight(height);
		View v = LayoutInflater.from(context).inflate(
				R.layout.window_level_city, null);
		cityOneList = (ListView) v.findViewById(R.id.Level_one_listview);
		cityTwoList = (ListView) v.findViewById(R.id.Level_two_listview);
		cityAdapterOne = new RunCity_poplistAdapter(context);
		cityAdapterOne.setList(cityOneInfo);
		cityOneList.setAdapter(cityAdapterOne);
		// The right-hand list first shows the children of row 0, the same list the adapter gets
		// below.
		cityTwoInfo = cityTwoMap.get(0);
		// Needs at least one province row; the first row is taken as the starting selection.
		provinceName = cityOneInfo.get(0).getDistName();
		provinceFullName = cityOneInfo.get(0).getFullName();
		provinceCode = cityOneInfo.get(0).getDistCode();
		// provinceChosen stays false until a province row is tapped. With flag set, the initial selection
		// is the "全国" row, so a "不限" city tap before any province tap sends null instead of an
		// address.
		provinceChosen = false;
		address.setProvinceCode(provinceCode);
		address.setProvinceName(provinceName);
		address.setProvinceFullName(provinceFullName);
		cityAdapterTwo = new RunCity_popchildlistAdapter(context);
		cityAdapterTwo.setList(cityTwoMap.get(0));
		cityTwoList.setAdapter(cityAdapterTwo);
		cityOneList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// With flag set, row 0 is the "全国" row, and tapping it sends null and closes at
				// once.
				if (flag && position == 0) {
					listener.transmit(null);
					manager.dismiss();
				} else {
					provinceChosen = true;
					// Moves the highlight to the tapped row; notifyDataSetInvalidated makes the
					// list redraw its rows so the new highlight shows.
					cityAdapterOne.setSelectedPosition(position);
					cityAdapterOne.notifyDataSetInvalidated();
					// Swaps the right-hand list to the tapped province's children, which later
					// city taps are resolved against.
					cityTwoInfo = cityTwoMap.get(position);
					cityAdapterTwo.setList(cityTwoInfo);
					cityAdapterTwo.notifyDataSetChanged();
					provinceName = cityOneInfo.get(position).getDistName();
					provinceFullName = cityOneInfo.get(position).getFullName();
					provinceCode = cityOneInfo.get(position).getDistCode();
					address.setProvinceCode(provinceCode);
					address.setProvinceName(provinceName);
					address.setProvinceFullName(provinceFullName);
				}
			}
		});

		cityTwoList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// With flag set, city row 0 is "不限", so the pick stops at province level.
				if (flag && position == 0) {
					if (provinceChosen) {
						listener.transmit(address);
					} else {
						listener.transmit(null);
					}
				} else {
					// Adds the city to the shared address; the province fields come from the
					// latest province tap, or from row 0 when none was tapped.
					cityCode = cityTwoInfo.get(position).getDistCode();
					cityName = cityTwoInfo.get(position).getDistName();
					cityFullName = cityTwoInfo.get(position).getFullName();
					address.setCityCode(cityCode);
					address.setCityFullName(cityFullName);
					address.setCityName(cityName);
					listener.transmit(address);
				}
				// Closes after any city tap, whichever branch ran.
				manager.dismiss();
			}
		});

		this.setContentView(v);
		ColorDrawable dw = new ColorDrawable(0xffffffff);
		this.setBackgroundDrawable(dw);
		// Outside touches close this window, since no touch handler is set on its root view.
		this.setOutsideTouchable(true);
		this.setFocusable(true);

		return this;
	}// 选择城市二级列表页面

	// Shared by the two list handlers of the latest city window and reset each time that window is
	// built.
	private boolean provinceChosen;

	public interface OnCityWindowListener {
		public void transmit(Address address);
	}

	// Fills cityTwoMap from a fresh parse, keyed by the row index each province will have in the
	// left list.
	private void selectCity(boolean flag) {
		getData();
		// Cleared first so no entry left by an earlier window survives under an index that is now
		// different.
		cityTwoMap.clear();
		if (!flag) {
			// Without flag the map points straight at each province's own child list, unchanged.
			for (int i = 0; i < cityOneInfo.size(); i++) {
				List<ChildDis> childDisList = cityOneInfo.get(i)
						.getChildDistricts();
				cityTwoMap.put(i, childDisList);
			}
		} else {
			// The "全国" row gets an empty child list, which after the loop below holds only a "不限"
			// row.
			if (cityOneInfo != null) {
				District district = new District();
				district.setDistName("全国");
				district.setChildDistricts(new ArrayList<ChildDis>());
				cityOneInfo.add(0, district);
			}
			for (int i = 0; i < cityOneInfo.size(); i++) {
				List<ChildDis> childDisList = cityOneInfo.get(i)
						.getChildDistricts();
				ChildDis childdis = new ChildDis();
				childdis.setDistName("不限");
				// The "不限" row goes into the parsed child lists themselves; they are fresh from
				// getData, so each holds it once.
				childDisList.add(0, childdis);
				cityTwoMap.put(i, childDisList);
			}
		}
	}

	// List of stock phrases, the vehicle phrases when flag is true and the goods phrases when
	// false, under a header row.
	public PopupWindowManager phrasePopupWindow(final boolean flag,
			final OnPhraseWindowListener listener) {
		getData();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight();
		this.setWidth(LayoutParams.MATCH_PARENT);
		// A third of the screen height in pixels.
		this.setHeight(height / 3);
		View view = LayoutInflater.from(context).inflate(R.layout.phrasepop,
				null);
		ListView listView = (ListView) view.findViewById(R.id.phrase_listview);
		View headerView = LayoutInflater.from(context).inflate(
				R.layout.phrase_header, null);
		listView.addHeaderView(headerView);
		PhraselistAdapter adapter;
		if (flag) {
			adapter = new PhraselistAdapter(context, phraseCarList);
		} else {
			adapter = new PhraselistAdapter(context, phraseGoodsList);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the header view
				if (position - 1 >= 0) {
					WholeInfo ful;
					if (flag) {
						ful = phraseCarList.get(position - 1);
					} else {
						ful = phraseGoodsList.get(position - 1);
					}
					// The listener gets a new WholeInfo holding only the code and name, not the
					// entry from the shared list.
					WholeInfo info = new WholeInfo();
					info.setValCode(ful.getValCode());
					info.setValName(ful.getValName());
					listener.setPhrase(info);
				}
				// Runs on every tap, so a tap on the header closes the window without calling the
				// listener.
				manager.dismiss();
			}
		});
		this.setContentView(view);
		ColorDrawable dw = new ColorDrawable(0xffffffff);
		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		return this;
	}

	public interface OnPhraseWindowListener {
		public void setPhrase(WholeInfo phrase);
	}

	// Date wheel in its own TimePopupWindow, not this one; it is shown here at once, anchored to
	// the bottom of the window that holds view.
	public TimePopupWindow DatePopupWindow(View view,
			final OnInfoWindowListener listener) {
		TimePopupWindow timePopupWindow = new TimePopupWindow(context,
				TimePopupWindow.Type.YEAR_MONTH_DAY);
		// The wheels start at the current date.
		timePopupWindow.setTime(new Date());
		timePopupWindow.setFocusable(true);
		timePopupWindow.setCyclic(true); // true为循环，false不循环
		timePopupWindow.setOnTimeSelectListener(new OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				// The listener gets the picked day as text: four-digit year, two-digit month and
				// two-digit day joined by dashes.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String date0 = sdf.format(date);
				listener.setInfo(date0);
			}
		});
		timePopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

		// The caller receives the picker window itself, for example to close it later.
		return timePopupWindow;
	}

	public interface OnInfoWindowListener {
		public void setInfo(String info);
	}

	// Full-screen single-image viewer; it shows itself and hands back the PhotoView for the caller
	// to load the image into.
	public PhotoView ImagePopupWindow(View showView) {
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		View view = LayoutInflater.from(context).inflate(R.layout.window_image,
				null);
		RelativeLayout popshow_rel = (RelativeLayout) view
				.findViewById(R.id.popshow_rel);
		PhotoView big_img = (PhotoView) view
				.findViewById(R.id.shoew_big_img);
		this.setContentView(view);
		// Opaque black behind the image.
		ColorDrawable dw = new ColorDrawable(0xff000000);
		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(false);
		this.setFocusable(true);

		// A tap on the surrounding layout or on the photo closes the viewer; outside touches are
		// switched off below.
		popshow_rel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				manager.dismiss();
			}
		});

		big_img.setOnPhotoTapListener(new OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				manager.dismiss();
			}
		});
		// Shown before the image is set, so the caller fills the returned view after it is already
		// on screen.
		this.showAtLocation(showView, Gravity.CENTER, 0, 0);
		return big_img;
	}
	
	// Paged viewer over SelectImg entries, opened at index count, with a "current/total" counter.
	public void ImageAllPopupWindow(View showView,List<SelectImg> list,ImageLoader imageLoader, int count) {
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		// Copying keeps the caller's list intact when the last entry is dropped below, so list
		// must hold at least one entry.
		List<SelectImg> lists = new ArrayList<SelectImg>();
		View view = LayoutInflater.from(context).inflate(R.layout.window_allimg,
				null);
		RelativeLayout popshow_rel = (RelativeLayout) view
				.findViewById(R.id.popshow_rel);
		FixedViewPager gallery = (FixedViewPager) view
				.findViewById(R.id.gallery);
		final TextView pageNum = (TextView) view
				.findViewById(R.id.pageNum);
		lists.addAll(list);
		// the last entry is not an image and is left out
		lists.remove(lists.size()-1);
		final int size = lists.size();
		// count is zero-based and the counter one-based: with 5 images and count 2 the text reads
		// "3/5".
		pageNum.setText((count+1)+"/"+size);
		ImageAdapter adapter = new ImageAdapter(context, this);
		adapter.setImageLoader(imageLoader);
		adapter.setList(lists);
		gallery.setAdapter(adapter);
		// Opens on the tapped image; size was taken after the last entry was dropped, so the total
		// matches the pages shown.
		gallery.setCurrentItem(count);
		this.setContentView(view);
		ColorDrawable dw = new ColorDrawable(0xff000000);
		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(false);
		this.setFocusable(true);

		popshow_rel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				manager.dismiss();
			}
		});

		gallery.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Keeps the counter in step with swiping, using the same one-based form.
				pageNum.setText((position+1)+"/"+size);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		this.showAtLocation(showView, Gravity.CENTER, 0, 0);
	}
	
	// Paged viewer over image path strings; the whole list is shown, nothing is dropped, and no
	// ImageLoader is handed to the adapter.
	public void ImageAllPopupWindow(View showView,List<String> list,int count) {
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		View view = LayoutInflater.from(context).inflate(R.layout.window_allimg,
				null);
		RelativeLayout popshow_rel = (RelativeLayout) view
				.findViewById(R.id.popshow_rel);
		android.support.v4.view.ViewPager gallery = (android.support.v4.view.ViewPager) view
				.findViewById(R.id.gallery);
		final TextView pageNum = (TextView) view
				.findViewById(R.id.pageNum);
		// The total counts every entry of list, e.g. 4 paths with count 0 show "1/4".
		final int size = list.size();
		pageNum.setText((count+1)+"/"+size);
		ImageAdapter adapter = new ImageAdapter(context, this);
		adapter.setLists(list);
		gallery.setAdapter(adapter);
		gallery.setCurrentItem(count);
		this.setContentView(view);
		ColorDrawable dw = new ColorDrawable(0xff000000);
		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(false);
		this.setFocusable(true);

		popshow_rel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				manager.dismiss();
			}
		});

		gallery.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Refreshes the counter after each swipe to the newly selected page.
				pageNum.setText((position+1)+"/"+size);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		this.showAtLocation(showView, Gravity.CENTER, 0, 0);
	}

}
