/*
 * Hosts the shipper app's five-tab main screen, swapping one fragment into a single container as
 * tabs are tapped or as intents and broadcasts arrive. Five boolean flags record which tab is
 * active; they are saved and restored across recreation and decide the label colours. Network
 * callbacks started in onCreate post their JSON replies to the handler. The handler parses them on
 * the handler's thread for a version check, a profile-completion redirect and weather text. A
 * newer version can be fetched through DownloadManager, and the receiver registered in onCreate
 * opens the finished APK only if its package name and signatures match the installed app.
 */
package com.meldaria.freight.shipper;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.meldaria.freight.shipper.fragment.FindCar_fragment;
import com.meldaria.freight.shipper.fragment.GoodsSource_fragment;
import com.meldaria.freight.shipper.fragment.Main_fragment;
import com.meldaria.freight.shipper.fragment.My_fragment;
import com.meldaria.freight.shipper.fragment.WayBi_fragment;
import com.meldaria.freight.shipper.service.BaseDataService;
import com.meldaria.freight.shipper.service.LocationApplication;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.LoadDialog;
import com.meldaria.freight.shipper.vo.AppVersionVo;
import com.meldaria.freight.shipper.vo.BackVo;
import com.meldaria.freight.shipper.vo.WeatherData;
import com.meldaria.freight.shipper.vo.WeatherVo;

import java.io.File;
import java.util.Arrays;

public class MainActivity extends AsppFragmentActivity implements
		View.OnClickListener {
	// 一级界面控制字段
	private boolean isHome = false;
	/**
	 * With isHome above, these flags mark the active tab; every tab switch sets exactly one of the
	 * five true and the rest false.
	 */
	private boolean isFind = false;
	private boolean isFindCar = false;
	private boolean isWay = false;
	private boolean isMy = false;
	/**
	 * Time of the last back press that showed the exit prompt; onBackPressed measures the
	 * two-second window for a second press from it.
	 */
	private long exitTime = 0;

	// 广播接收类
	CompleteReceiver completeReceiver;

	/**
	 * Application object shared by the app; the weather branch of the handler stores its text
	 * here.
	 */
	private LocationApplication application;

	// 显示fragment变量
	private FragmentTransaction fragmentTransaction;
	/**
	 * These instances are built in initView, but tab switches attach fresh instances instead.
	 */
	Main_fragment Main_fragment;
	GoodsSource_fragment Find_fragment;
	WayBi_fragment Waybi_fragment;
	My_fragment My_fragment;
	FindCar_fragment Findcar_fragment;
	// 一级界面变量
	LinearLayout tab_home;
	LinearLayout tab_find;
	LinearLayout tab_findcar;
	LinearLayout tab_waybi;
	LinearLayout tab_my;
	TextView tv_main;
	TextView tv_find;
	TextView tv_waybi;
	TextView tv_my;
	TextView tv_findcar;
	RadioButton radio_btn_main;
	RadioButton radio_btn_find;
	RadioButton radio_btn_waybi;
	RadioButton radio_btn_my;
	RadioButton radio_findcar;

	String appversion;
	private String url;
	private String version;
	String apkUrl;
	/**
	 * Handles replies by msg.what: 0 shows a timeout toast, 1 is the version JSON, 2 the
	 * profile-page check and 4 the weather JSON. Posting through this handler runs the UI work on
	 * the thread that created it, which is the thread building the activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Gson gson = new Gson();
			String value;
			AppVersionVo appvo;
			BackVo vo;
			switch (msg.what) {
			case 0:
				ToastManager.makeText(MainActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				value = (String) msg.obj;
				try {
					// A malformed reply becomes null here, so case 1 then does nothing rather than
					// throwing.
					appvo = gson.fromJson(value, AppVersionVo.class);
				} catch (JsonParseException e) {
					appvo = null;
				}

				if (appvo != null) {
					// Code "0" with app info means a usable version record; any other reply only
					// shows the server's message, if it has one.
					if ("0".equals(appvo.getCode())
							&& appvo.getAppInfo() != null) {
						version = appvo.getAppInfo().getAppVersion();
						// The download link is built from the id in the reply's download field;
						// downloadApk later enqueues this value.
						apkUrl = "http://www.freight.example/freight-shipper/base/server/downLoad.do?id="
								+ appvo.getAppInfo().getDownloadUrl();
						
						// This compares for inequality only, so an installed "1.3" against a
						// server "1.2" prompts just as "1.2" against "1.3" would; an empty or
						// missing version on either side never prompts.
						if (appversion != null && !"".equals(appversion)
								&& version != null && !"".equals(version)
								&& !appversion.equals(version)) {
							showDialog();
						}
					} else {
						if (appvo.getMsg() != null) {
							ToastManager.makeText(MainActivity.this,
									appvo.getMsg() + "", Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			case 2:
				value = (String) msg.obj;
				vo = gson.fromJson(value, BackVo.class);
				// Only a success code with IsJumpPage equal to "1" opens FillMemberInfoActivity;
				// any other value leaves the user on this screen.
				if (vo != null && "0".equals(vo.getCode())) {
					if (vo.getIsJumpPage() != null) {
						String IsJump = vo.getIsJumpPage();
						if ("1".equals(IsJump)) {
							Intent it = new Intent(MainActivity.this,
									FillMemberInfoActivity.class);
							startActivity(it);
						}
					}
				}
				break;
			case 4:
				value = (String) msg.obj;
				WeatherVo weatherVo = gson.fromJson(value, WeatherVo.class);
				if (weatherVo != null) {
					if (weatherVo.getWeatherInfo() != null) {
						WeatherData data = weatherVo.getWeatherInfo();
						// The weather number and temperature are joined on two lines, e.g. weather
						// number 7 and temperature 25 give "7\n25".
						String info = data.getWeatherNo() + "\n"
								+ data.getTemperature();
						application.weatherInfo = info;

						// Other screens can listen for this action and then read the text stored
						// on the application object.
						Intent intent = new Intent();
						intent.setAction("com.lzz.weather.success");
						sendBroadcast(intent);
					}
				}
				break;
			default:
				break;
			}
		};
	};

	PreferenceManager.OnActivityResultListener listener = new PreferenceManager.OnActivityResultListener() {

		@Override
		public boolean onActivityResult(int requestCode, int resultCode,
				Intent data) {
			if (requestCode == RESULT_OK) {
				My_fragment = new My_fragment();
				initFragment(My_fragment);

			}
			return false;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver stops getting broadcasts once
		// the activity is gone.
		unregisterReceiver(completeReceiver);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The keys written here must match those read back in onCreate.
		outState.putBoolean("isHome", isHome);
		outState.putBoolean("isFind", isFind);
		outState.putBoolean("isWay", isWay);
		outState.putBoolean("isMy", isMy);
		outState.putBoolean("isFindCar", isFindCar);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		application = (LocationApplication) getApplication();
		application.addActivity(this);

		// A restored instance takes back its tab flags; a fresh start always opens on the home
		// tab.
		if (savedInstanceState != null) {
			isHome = savedInstanceState.getBoolean("isHome");
			isFind = savedInstanceState.getBoolean("isFind");
			isWay = savedInstanceState.getBoolean("isWay");
			isMy = savedInstanceState.getBoolean("isMy");
			isFindCar = savedInstanceState.getBoolean("isFindCar");

		} else {
			isHome = true;
		}
		// initView must run after the flags are set, because it uses them to pick the label
		// colours and whether to attach the home fragment.
		initView();

		tab_home.setOnClickListener(this);
		tab_find.setOnClickListener(this);
		tab_waybi.setOnClickListener(this);
		tab_my.setOnClickListener(this);
		tab_findcar.setOnClickListener(this);

		// 注册广播接收
		completeReceiver = new CompleteReceiver();
		// One receiver serves three actions: the download-complete broadcast, the location-success
		// action and the action that opens the goods-source tab.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		intentFilter.addAction("com.lzz.Location.success");
		intentFilter.addAction("com.lzz.activity.opengoods");
		registerReceiver(completeReceiver, intentFilter);

		// 版本更新
		appversion = BaseDataUtils.getVersion(this);

		startService(new Intent(this, BaseDataService.class));
		handler.sendMessage(handler.obtainMessage(3));

		// 已登录时检测当前用户的信息填写状态
		if (BaseDataUtils.isAvailable(this)) {
			// The profile check runs only when isAvailable holds and the user is logged in; its
			// reply goes to the handler as message 2.
			boolean login = BaseDataUtils.isLogin(MainActivity.this);
			if (login) {
				String userId = BaseDataUtils.getUserId(this);
				if (BaseDataUtils.isAvailable(this)) {

					String url = "http://www.freight.example/freight-shipper/base/validateUserJumpPage.do"
							+ "?userId=" + userId + "&accessToken=";
					HttpUtilsManager.instance(this).httpToGetAndToken(url,
							new HttpUtilsManager.OnDataListener() {

								@Override
								public void getValue(boolean flag, String value) {
									if (flag) {
										handler.sendMessage(handler
												.obtainMessage(2, value));
									}

								}
							});
				}
			}

		}

		// The version query runs on every creation when isAvailable holds; its reply goes to the
		// handler as message 1. Otherwise a toast is shown instead.
		if (BaseDataUtils.isAvailable(this)) {
			String url = "http://www.freight.example/freight-shipper/base/server/getAppVersion.do"
					+ "?appCode=" + "FREIGHT-SHIPPER" + "&appSystem="
					+ "ANDROID";
			HttpUtilsManager.instance().httpToGet(url, new HttpUtilsManager.OnDataListener() {

				@Override
				public void getValue(boolean flag, String value) {
					if (flag) {
						handler.sendMessage(handler.obtainMessage(1, value));
					}

				}
			});

		} else {
			ToastManager.makeText(MainActivity.this, "网络连接异常", Toast.LENGTH_SHORT)
					.show();
		}

	}

	private void showDialog() {

		// Dims the activity window to 80% opacity while the prompt is up; DialogDismissListener
		// restores it.
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.alpha = 0.8f;
		getWindow().setAttributes(layoutParams);
		View view = LayoutInflater.from(MainActivity.this).inflate(
				R.layout.layout_dialog, null);
		TextView message = (TextView) view.findViewById(R.id.dialog_message);
		TextView confirm = (TextView) view.findViewById(R.id.dialog_confirm);
		TextView cancal = (TextView) view.findViewById(R.id.dialog_cancal);
		message.setText("发现新版本，\n是否更新为最新版本？");
		final LoadDialog dialog = new LoadDialog(this, R.style.dialog);
		dialog.setView(view);
		// The dismiss listener runs however the dialog closes, whether by confirm or cancel, so
		// the window alpha is restored on every path.
		dialog.setOnDismissListener(new DialogDismissListener());
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				downloadApk();
				dialog.dismiss();
			}
		});
		cancal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// The version reply can arrive after the activity has begun finishing; showing the dialog
		// then is skipped.
		if (!isFinishing()) {
			dialog.show();
		}
	}

	@SuppressLint("NewApi")
	private void downloadApk() {
		DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		// Resolves the public downloads directory, creating it if needed, so the path stored for
		// the receiver matches where DownloadManager writes.
		String dir = isFolderExist(Environment.DIRECTORY_DOWNLOADS);
		System.out.println("Lein ===> " + dir);
		// The receiver opens this path once a download completes; e.g. version "2.1" gives dir +
		// "/shipper-2.1.apk", the same name passed to setDestinationInExternalPublicDir below.
		completeReceiver.save_path = dir + "/" + "shipper" + "-"
				+ version + ".apk";

		File f = new File(dir + "/" + "shipper" + "-" + version
				+ ".apk");
		// Removing an older file of the same name means the file the receiver later opens is this
		// download, not a leftover from an earlier attempt.
		if (f.exists()) {
			f.delete();
		}
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
				"shipper" + "-" + version + ".apk");
		request.allowScanningByMediaScanner();
		request.setTitle("司机来了");
		request.setDescription("正在更新");
		// The system notification stays visible during the download and after it completes.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// If enqueueing throws, the user is told to download from the website instead and no
		// install follows.
		try {
			downloadManager.enqueue(request);
		} catch (Exception e) {
			ToastManager.makeText(MainActivity.this,
					"下载失败,建议您到官网进行扫码下载", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns the absolute path of a public external directory such as the downloads folder,
	 * calling mkdirs first when it is missing or not a directory.
	 */
	private String isFolderExist(String dir) {
		File folder = Environment.getExternalStoragePublicDirectory(dir);
		if (folder.exists() && folder.isDirectory()) {
		} else {
			folder.mkdirs();
		}
		return folder.getAbsolutePath();
	}

	/**
	 * Sets the window back to full opacity after the update dialog is dimmed to 0.8.
	 */
	class DialogDismissListener implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			WindowManager.LayoutParams layoutParams = MainActivity.this
					.getWindow().getAttributes();
			layoutParams.alpha = 1.0f;
			MainActivity.this.getWindow().setAttributes(layoutParams);
		}
	}

	@SuppressWarnings("static-access")
	@Override
	public void onBackPressed() {
		// The first press, or any press more than 2000 ms after the last prompt, only warns; e.g.
		// a prompt at 10000 ms and a second press at 11500 ms gives 1500, which finishes the
		// activity.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			ToastManager.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT)
					.show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	/**
	 * Inner receiver so it can reach the activity's views, handler and flags; save_path is filled
	 * by downloadApk before a download starts.
	 */
	class CompleteReceiver extends BroadcastReceiver {
		public String save_path = "";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent
					.getAction())) {
				System.out.println("download OK: " + save_path);
				downComplete(save_path);
			}

			if ("com.lzz.Location.success".equals(intent.getAction())) {
				handler.sendMessage(handler.obtainMessage(3));
			}

			// 跳转到找货源
			if ("com.lzz.activity.opengoods".equals(intent.getAction())) {
				// Switches to the goods-source tab and updates radios, colours and flags just as
				// tapping that tab does, but without the isFind guard.
				initFragment(new GoodsSource_fragment());
				radio_btn_main.setChecked(false);
				tv_main.setTextColor(Color.BLACK);
				radio_btn_find.setChecked(true);
				radio_btn_waybi.setChecked(false);
				radio_btn_my.setChecked(false);
				radio_findcar.setChecked(false);
				tv_find.setTextColor(getResources().getColor(R.color.green));
				tv_waybi.setTextColor(Color.BLACK);
				tv_my.setTextColor(Color.BLACK);
				tv_findcar.setTextColor(Color.BLACK);
				isFindCar = false;
				isFind = true;
				isWay = false;
				isMy = false;
				isHome = false;
			}
		}

		/**
		 * Builds an ACTION_VIEW intent for the APK and starts the system installer, after a
		 * package check on the downloaded file.
		 */
		private void downComplete(String filePath) {
			System.out.println("filePath : " + filePath);
			File _file = new File(filePath);
			Intent intent = new Intent();
			System.out.println("安装apk ：" + _file.getName() + " : "
					+ _file.length() + "--" + _file.getPath() + "--"
					+ _file.canRead() + "--" + _file.exists());
			// A missing or unreadable file, a different package name or different signing
			// certificates all stop here with the failure toast.
			if (!matchesInstalledPackage(_file)) {
				ToastManager.makeText(MainActivity.this,
						"下载失败,建议您到官网进行扫码下载", Toast.LENGTH_SHORT).show();
				return;
			}
			intent.setAction(android.content.Intent.ACTION_VIEW);
			// NEW_TASK lets the installer start from this receiver's callback.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			Uri abc = Uri.fromFile(_file);
			intent.setDataAndType(abc,
					"application/vnd.android.package-archive");
			startActivity(intent);

		}

		/**
		 * Reads the archive's package name and signatures and compares them with the running app's
		 * own. Any mismatch, missing signature data or a NameNotFoundException gives false.
		 */
		private boolean matchesInstalledPackage(File file) {
			try {
				PackageManager pm = getPackageManager();
				PackageInfo archive = pm.getPackageArchiveInfo(
						file.getPath(), PackageManager.GET_SIGNATURES);
				// getPackageArchiveInfo yields null when the file cannot be parsed as a package,
				// so a partial or corrupt download fails here.
				if (archive == null || archive.signatures == null
						|| !getPackageName().equals(archive.packageName)) {
					return false;
				}
				PackageInfo installed = pm.getPackageInfo(getPackageName(),
						PackageManager.GET_SIGNATURES);
				// Arrays.equals requires the same certificates in the same order; different counts
				// or contents return false.
				return installed.signatures != null
						&& Arrays.equals(archive.signatures, installed.signatures);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The "back_main" extra chooses the tab: the value "我的" opens the My tab, a missing or
		// empty value returns to home, and any other value changes nothing.
		String state = intent.getStringExtra("back_main");
		if (state != null && !state.equals("")) {
			if (state.equals("我的")) {
				My_fragment = new My_fragment();
				initFragment(My_fragment);
				radio_btn_main.setChecked(false);
				radio_btn_find.setChecked(false);
				radio_btn_waybi.setChecked(false);
				radio_btn_my.setChecked(true);
				radio_findcar.setChecked(false);
				tv_main.setTextColor(Color.BLACK);
				tv_find.setTextColor(Color.BLACK);
				tv_waybi.setTextColor(Color.BLACK);
				tv_findcar.setTextColor(Color.BLACK);
				tv_my.setTextColor(getResources().getColor(R.color.green));
				isFindCar = false;
				isFind = false;
				isWay = false;
				isMy = true;
				isHome = false;
			}
		} else {
			// New home fragment, radios, colours and flags are reset together so the tab bar
			// matches what is shown.
			Main_fragment = new Main_fragment();
			initFragment(Main_fragment);
			radio_btn_main.setChecked(true);
			radio_btn_find.setChecked(false);
			radio_btn_waybi.setChecked(false);
			radio_btn_my.setChecked(false);
			radio_findcar.setChecked(false);
			tv_find.setTextColor(Color.BLACK);
			tv_waybi.setTextColor(Color.BLACK);
			tv_my.setTextColor(Color.BLACK);
			tv_findcar.setTextColor(Color.BLACK);
			tv_main.setTextColor(getResources().getColor(R.color.green));
			isFindCar = false;
			isFind = false;
			isWay = false;
			isMy = false;
			isHome = true;
		}
	}

	/**
	 * Binds the tab views, then colours labels from the restored flags; only the home case
	 * attaches a fragment here.
	 */
	private void initView() {
		// 初始化布局
		tab_home = (LinearLayout) findViewById(R.id.tabbar_home);
		tab_find = (LinearLayout) findViewById(R.id.tabbar_find);
		tab_waybi = (LinearLayout) findViewById(R.id.tabbar_waybi);
		tab_my = (LinearLayout) findViewById(R.id.tabbar_my);
		tab_findcar = (LinearLayout) findViewById(R.id.tabbar_find_car);

		tv_main = (TextView) findViewById(R.id.tab_main_z);
		tv_find = (TextView) findViewById(R.id.tab_find_z);
		tv_waybi = (TextView) findViewById(R.id.tab_waybi_z);
		tv_my = (TextView) findViewById(R.id.tab_my_z);
		tv_findcar = (TextView) findViewById(R.id.tab_findcar_z);

		radio_btn_main = (RadioButton) findViewById(R.id.radio_main);
		radio_btn_find = (RadioButton) findViewById(R.id.radio_find);
		radio_btn_waybi = (RadioButton) findViewById(R.id.radio_waybi);
		radio_btn_my = (RadioButton) findViewById(R.id.radio_my);
		radio_findcar = (RadioButton) findViewById(R.id.radio_findcar);

		// 初始化界面
		Main_fragment = new Main_fragment();
		// The four other tabs are not attached in initView; after recreation the fragment shown is
		// the one the fragment manager restored during super.onCreate.
		Find_fragment = new GoodsSource_fragment();
		Waybi_fragment = new WayBi_fragment();
		My_fragment = new My_fragment();
		Findcar_fragment = new FindCar_fragment();

		// Exactly one of these branches applies when only one flag is true, as every tab switch
		// leaves them.
		if (isHome) {
			initFragment(new Main_fragment());
			tv_find.setTextColor(Color.BLACK);
			tv_waybi.setTextColor(Color.BLACK);
			tv_my.setTextColor(Color.BLACK);
			tv_findcar.setTextColor(Color.BLACK);
			tv_main.setTextColor(getResources().getColor(R.color.green));
		}
		if (isMy) {
			tv_find.setTextColor(Color.BLACK);
			tv_waybi.setTextColor(Color.BLACK);
			tv_my.setTextColor(getResources().getColor(R.color.green));
			tv_main.setTextColor(Color.BLACK);
			tv_findcar.setTextColor(Color.BLACK);
		}
		if (isFind) {
			tv_find.setTextColor(getResources().getColor(R.color.green));
			tv_waybi.setTextColor(Color.BLACK);
			tv_my.setTextColor(Color.BLACK);
			tv_main.setTextColor(Color.BLACK);
			tv_findcar.setTextColor(Color.BLACK);
		}
		if (isWay) {
			tv_find.setTextColor(Color.BLACK);
			tv_waybi.setTextColor(getResources().getColor(R.color.green));
			tv_my.setTextColor(Color.BLACK);
			tv_main.setTextColor(Color.BLACK);
			tv_findcar.setTextColor(Color.BLACK);
		}
		if (isFindCar) {
			tv_find.setTextColor(Color.BLACK);
			tv_waybi.setTextColor(Color.BLACK);
			tv_my.setTextColor(Color.BLACK);
			tv_main.setTextColor(Color.BLACK);
			tv_findcar.setTextColor(getResources().getColor(R.color.green));
		}

	}

	// 初始化要显示的fragment
	private void initFragment(final Fragment frament) {
		// Replaces whatever is in the container with the given fragment. commitAllowingStateLoss
		// lets this run from the receiver or onNewIntent after state has been saved, at the cost
		// of the change being dropped if that state is restored.
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.lin_fragment, frament);
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Each case first checks its own flag, so tapping the tab already shown does not rebuild its
	 * fragment.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tabbar_home:
			if (!isHome) {
				initFragment(new Main_fragment());
				radio_btn_main.setChecked(true);
				tv_main.setTextColor(getResources().getColor(R.color.green));
				radio_btn_find.setChecked(false);
				radio_btn_waybi.setChecked(false);
				radio_btn_my.setChecked(false);
				radio_findcar.setChecked(false);

				tv_find.setTextColor(Color.BLACK);
				tv_waybi.setTextColor(Color.BLACK);
				tv_my.setTextColor(Color.BLACK);
				tv_findcar.setTextColor(Color.BLACK);

				isFindCar = false;
				isFind = false;
				isWay = false;
				isMy = false;
				isHome = true;
			}
			break;
		case R.id.tabbar_waybi:
			if (!isWay) {
				// The waybill tab opens only for a logged-in user; otherwise LoginActivity starts
				// and the flags stay on the current tab.
				boolean isLogin = BaseDataUtils.isLogin(MainActivity.this);
				if (isLogin) {
					initFragment(new WayBi_fragment());
					radio_btn_main.setChecked(false);
					radio_btn_find.setChecked(false);
					radio_btn_waybi.setChecked(true);
					radio_btn_my.setChecked(false);
					radio_findcar.setChecked(false);

					tv_main.setTextColor(Color.BLACK);
					tv_find.setTextColor(Color.BLACK);
					tv_waybi.setTextColor(getResources().getColor(
							R.color.green));
					tv_my.setTextColor(Color.BLACK);
					tv_findcar.setTextColor(Color.BLACK);

					isFindCar = false;
					isFind = false;
					isWay = true;
					isMy = false;
					isHome = false;
				} else {
					// The radio is unchecked again so the bar does not show the waybill tab as
					// selected while it is not displayed.
					radio_btn_waybi.setChecked(false);
					Intent in = new Intent(this, LoginActivity.class);
					startActivity(in);
				}
			}
			break;
		case R.id.tabbar_my:
			if (!isMy) {
				initFragment(new My_fragment());

				radio_btn_main.setChecked(false);
				tv_main.setTextColor(Color.BLACK);
				radio_btn_find.setChecked(false);
				radio_btn_waybi.setChecked(false);
				radio_btn_my.setChecked(true);
				radio_findcar.setChecked(false);

				tv_find.setTextColor(Color.BLACK);
				tv_waybi.setTextColor(Color.BLACK);
				tv_my.setTextColor(getResources().getColor(R.color.green));
				tv_findcar.setTextColor(Color.BLACK);

				isFindCar = false;
				isFind = false;
				isWay = false;
				isMy = true;
				isHome = false;
			}
			break;
		case R.id.tabbar_find:
			if (!isFind) {
				initFragment(new GoodsSource_fragment());

				radio_btn_main.setChecked(false);
				tv_main.setTextColor(Color.BLACK);
				radio_btn_find.setChecked(true);
				radio_btn_waybi.setChecked(false);
				radio_btn_my.setChecked(false);
				radio_findcar.setChecked(false);
				tv_find.setTextColor(getResources().getColor(R.color.green));
				tv_waybi.setTextColor(Color.BLACK);
				tv_my.setTextColor(Color.BLACK);
				tv_findcar.setTextColor(Color.BLACK);

				isFindCar = false;
				isFind = true;
				isWay = false;
				isMy = false;
				isHome = false;
			}
			break;
		case R.id.tabbar_find_car:
			if (!isFindCar) {
				initFragment(new FindCar_fragment());
				radio_findcar.setChecked(true);
				radio_btn_main.setChecked(false);
				tv_main.setTextColor(Color.BLACK);
				radio_btn_find.setChecked(false);
				radio_btn_waybi.setChecked(false);
				radio_btn_my.setChecked(false);
				tv_find.setTextColor(Color.BLACK);
				tv_waybi.setTextColor(Color.BLACK);
				tv_my.setTextColor(Color.BLACK);
				tv_findcar.setTextColor(getResources().getColor(R.color.green));

				isFindCar = true;
				isFind = false;
				isWay = false;
				isMy = false;
				isHome = false;
			}
			break;

		default:
			break;
		}

	}

}
