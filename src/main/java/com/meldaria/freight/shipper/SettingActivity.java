/*
 * Settings screen that shows the installed version, sends taps to the account, feedback and about
 * pages, logs the user out, and runs an in-app update. The update runs in this order. A version
 * check fills version2 and apkUrl, and showDialog offers the update. Confirming registers a
 * CompleteReceiver and calls downloadApk, which sets the receiver's save_path before it enqueues
 * the download. On the download-complete broadcast, the receiver compares the archive's signers
 * with the installed package's signers, and only a match opens the package installer. Login state
 * is the "is_login" flag in the "islogin" preferences, and logout clears it.
 */
package com.meldaria.freight.shipper;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.meldaria.freight.shipper.service.LocationApplication;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.DataBufferUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.LoadDialog;
import com.meldaria.freight.shipper.vo.AppVersionVo;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class SettingActivity extends AsppActivity implements View.OnClickListener {
	RelativeLayout changepwd, version, feedback, Aboutus;
	Button log_out;
	RelativeLayout setting_back, sett_checkversion;
	TextView version_number;
	/**
	 * Installed version string from BaseDataUtils. It is compared with version2 by plain string
	 * equality, not by any version ordering.
	 */
	String appversion;
	/**
	 * Server-reported version, set only by a successful version check. downloadApk puts it in the
	 * file name, so the download must not start before a check has filled it.
	 */
	private String version2;
	private LoadDialog loadDialog;
	/**
	 * Download address built from the server's downloadUrl id during the version check.
	 * downloadApk reads it.
	 */
	String apkUrl;
	Handler handler;
	/**
	 * Created and registered only when the user confirms the update. downloadApk writes its
	 * save_path, so it must exist before downloadApk runs.
	 */
	CompleteReceiver completeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		LocationApplication application = (LocationApplication) getApplication();
		application.addActivity(this);

		changepwd = (RelativeLayout) findViewById(R.id.sett_changepwd);
		version = (RelativeLayout) findViewById(R.id.sett_version);
		feedback = (RelativeLayout) findViewById(R.id.feedback);
		Aboutus = (RelativeLayout) findViewById(R.id.Aboutus);
		log_out = (Button) findViewById(R.id.btn_loginout);
		setting_back = (RelativeLayout) findViewById(R.id.setting_back);
		sett_checkversion = (RelativeLayout) findViewById(R.id.sett_checkversion);
		version_number = (TextView) findViewById(R.id.version_number);
		// The logout button is made visible only when the saved flag is true. Otherwise it keeps
		// the visibility the layout gives it.
		SharedPreferences setting = getSharedPreferences("islogin", MODE_PRIVATE);
		boolean set_islogin = setting.getBoolean("is_login", false);
		if (set_islogin) {
			log_out.setVisibility(View.VISIBLE);
		}
		sett_checkversion.setOnClickListener(this);
		setting_back.setOnClickListener(this);
		changepwd.setOnClickListener(this);
		version.setOnClickListener(this);
		feedback.setOnClickListener(this);
		Aboutus.setOnClickListener(this);
		log_out.setOnClickListener(this);
		appversion = BaseDataUtils.getVersion(SettingActivity.this);
		version_number.setText(appversion);
	}

	private void showDialog() {
		// Dims the window to 80% alpha while the prompt is open. DialogDismissListener restores
		// full alpha on any dismissal, whether by confirm, cancel or back.
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.alpha = 0.8f;
		getWindow().setAttributes(layoutParams);

		View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog,
				null);
		TextView message = (TextView) view.findViewById(R.id.dialog_message);
		TextView confirm = (TextView) view.findViewById(R.id.dialog_confirm);
		TextView cancal = (TextView) view.findViewById(R.id.dialog_cancal);
		message.setText("发现新版本，\n是否更新为最新版本？");
		final LoadDialog dialog = new LoadDialog(this, R.style.dialog);
		dialog.setView(view);
		dialog.setOnDismissListener(new DialogDismissListener());
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The receiver is registered before the download is enqueued, so the completion
				// broadcast cannot arrive before anyone is listening for it.
				completeReceiver = new CompleteReceiver();
				registerReceiver(completeReceiver, new IntentFilter(
						DownloadManager.ACTION_DOWNLOAD_COMPLETE));
				// Must follow the receiver's creation, because downloadApk writes save_path on
				// completeReceiver.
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
		dialog.show();
	}

	@SuppressLint("NewApi")
	private void downloadApk() {
		DownloadManager mDownloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		// Returns the absolute path of the public Download directory, creating it first when
		// needed.
		String path = isFolderExist(Environment.DIRECTORY_DOWNLOADS);
		System.out.println("Lein ===> " + path);
		// save_path must name the same file as the destination set below, which uses the same
		// directory and name. For example, version2 "2.1" gives <downloads>/shipper-2.1.apk. The
		// receiver installs from this path.
		completeReceiver.save_path = path + "/shipper-" + version2 + ".apk";
		// Removing a leftover file of the same name keeps save_path pointing at the archive just
		// downloaded rather than an older one.
		File file = new File(path + "/shipper-" + version2 + ".apk");
		if (file.exists())
			file.delete(); // 保证文件是最新的

		DownloadManager.Request mRequest = new DownloadManager.Request(Uri.parse(apkUrl));
		mRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "shipper-"
				+ version2 + ".apk");
		mRequest.allowScanningByMediaScanner();
		mRequest.setTitle("司机来了");
		mRequest.setDescription("正在更新");
		// Keeps a system notification visible while the download is running.
		mRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		mDownloadManager.enqueue(mRequest);
	}

	/**
	 * Returns true only when the archive parses, declares this app's package name and has a signer
	 * set equal to the installed app's signer set. The arrays go into sets, so signer order does
	 * not matter. A missing archive, missing signatures or a failed lookup all give false.
	 */
	private boolean hasSameSignature(String apkPath) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& new HashSet<Signature>(Arrays.asList(installed.signatures))
							.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Returns the absolute path of the public external directory of the given type. It creates the
	 * directory when it is absent or is not a directory. The result of mkdirs is not checked, so
	 * the path comes back either way.
	 */
	private String isFolderExist(String strFolder) {
		File file = Environment.getExternalStoragePublicDirectory(strFolder);
		if (!file.exists() || !file.isDirectory())
			file.mkdirs();
		return file.getAbsolutePath();
	}

	/**
	 * Restores full window alpha when the update prompt closes, undoing the dimming done in
	 * showDialog.
	 */
	class DialogDismissListener implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			WindowManager.LayoutParams layoutParams = getWindow()
					.getAttributes();
			layoutParams.alpha = 1f;
			getWindow().setAttributes(layoutParams);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.setting_back:
			finish();
			break;
		case R.id.sett_changepwd:// 账户信息

			// When the flag is false the user goes to LoginActivity instead of the password page.
			// Feedback uses the same rule.
			SharedPreferences islogin = getSharedPreferences("islogin", MODE_PRIVATE);
			boolean islogin_1 = islogin.getBoolean("is_login", false);
			// 判断是否登录
			if (islogin_1) {
				Intent intent = new Intent(SettingActivity.this,
						ChangepwdActivity.class);
				startActivity(intent);
			} else {
				Intent it = new Intent(SettingActivity.this, LoginActivity.class);
				startActivity(it);
			}

			break;
		case R.id.sett_checkversion: // 检查版本更新
			if (BaseDataUtils.isAvailable(this)) {
				// The loading dialog is shown only after the network check passes. Every response
				// branch dismisses it before it reports anything.
				loadDialog = new LoadDialog(this, R.style.dialog);
				loadDialog.setView(R.layout.layout_loading);
				loadDialog.show();

				String url = "http://www.freight-shipper.example/freight-shipper"
						+ "/base/server/getAppVersion.do?appCode=FREIGHT-SHIPPER&appSystem=ANDROID";
				HttpUtilsManager.instance().httpToGet(url,
						new HttpUtilsManager.OnDataListener() {

							@Override
							public void getValue(boolean flag, String args) {
								// flag false means the request failed. An empty message falls back
								// to a generic failure toast, and any other text is shown as is.
								if (!flag) {
									if (loadDialog != null) {
										loadDialog.dismiss();
									}
									if ("".equals(args)) {
										ToastManager.makeText(
												SettingActivity.this,
												"请求失败，请稍后重试", Toast.LENGTH_SHORT)
												.show();
									} else {
										ToastManager.makeText(
												SettingActivity.this, args,
												Toast.LENGTH_SHORT).show();
									}
								} else {
									if (loadDialog != null) {
										loadDialog.dismiss();
									}

									Gson gson = new Gson();
									AppVersionVo appvo = gson.fromJson(args,
											AppVersionVo.class);
									if (appvo != null) {
										// Code "0" means success. Any other code shows the
										// server's msg.
										if (appvo.getCode().equals("0")) {
											if (appvo.getAppInfo() != null) {
												version2 = appvo.getAppInfo()
														.getAppVersion();
												// The download address is the download endpoint plus
												// the id that the server returns in downloadUrl.
												apkUrl = "http://www.freight-shipper.example/freight-shipper"
														+ "/base/server/downLoad.do?id="
														+ appvo.getAppInfo()
																.getDownloadUrl();
												// If either version string is null or empty, nothing
												// is shown at all. Otherwise any difference opens
												// the prompt, for example installed "1.1" against
												// server "1.2". Equal strings show the up-to-date
												// toast.
												if (appversion != null
														&& !"".equals(appversion)
														&& version2 != null
														&& !"".equals(version2)) {
													if (!appversion
															.equals(version2)) {// 检测版本更新
														showDialog();
													} else {
														ToastManager
																.makeText(
																		SettingActivity.this,
																		"当前已是最新版本",
																		Toast.LENGTH_SHORT)
																.show();
													}
												}
											} else {
												ToastManager.makeText(
														SettingActivity.this,
														"数据异常",
														Toast.LENGTH_SHORT)
														.show();
											}
										} else {
											ToastManager.makeText(
													SettingActivity.this,
													appvo.getMsg(),
													Toast.LENGTH_SHORT).show();
										}
									} else {
										ToastManager.makeText(
												SettingActivity.this, "请求失败",
												Toast.LENGTH_SHORT).show();
									}
								}
							}
						});

			} else {
				ToastManager.makeText(this, "网络连接异常", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		case R.id.feedback:// 意见反馈
			SharedPreferences fe_islogin = getSharedPreferences("islogin", MODE_PRIVATE);
			boolean fe_islogin_1 = fe_islogin.getBoolean("is_login", false);
			// 判断是否登录
			if (fe_islogin_1) {
				Intent it = new Intent(SettingActivity.this, FeedBackActivity.class);
				startActivity(it);
			} else {
				Intent it = new Intent(SettingActivity.this, LoginActivity.class);
				startActivity(it);
			}

			break;

		case R.id.Aboutus:// 关于我们
			BaseDataUtils.openWeb(SettingActivity.this,
					"关于我们", "http://www.freight-shipper.example/freight-shipper/page/jsp/about_us.jsp",
					false, false);
			break;
		case R.id.btn_loginout:
			// Logout clears the login flag and wipes UserInfo. commit writes both synchronously
			// before the screen finishes.
			SharedPreferences setting = getSharedPreferences("islogin", MODE_PRIVATE);
			SharedPreferences.Editor edi = setting.edit();
			edi.putBoolean("is_login", false);
			edi.commit();

			SharedPreferences userInfo = getSharedPreferences("UserInfo", MODE_PRIVATE);
			SharedPreferences.Editor editor1 = userInfo.edit();
			editor1.clear();
			editor1.commit();

			// Four buffered data sets, keyed by these names, are closed along with the account
			// data.
			DataBufferUtils.closeFile(this, "waitWayBi");
			DataBufferUtils.closeFile(this, "dealWayBi");
			DataBufferUtils.closeFile(this, "FavoriteGood");
			DataBufferUtils.closeFile(this, "FavoriteCar");

			DataBufferUtils.writeUser(this, null);

			SettingActivity.this.finish();

			break;

		default:
			break;
		}
	}

	/**
	 * Holds the path that downloadApk sets. On the download-complete broadcast it installs from
	 * that path.
	 */
	class CompleteReceiver extends BroadcastReceiver {
		public String save_path = "";

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			System.out.println("download OK: " + save_path);
			downComplete(save_path);
		}

		private void downComplete(String filePath) {
			System.out.println("filePath : " + filePath);

			File _file = new File(filePath);
			Intent intent = new Intent();
			System.out.println("安装apk ：" + _file.getName() + " : "
					+ _file.length() + "--" + _file.getPath() + "--"
					+ _file.canRead() + "--" + _file.exists());
			// The install intent is sent only when the signature check accepts the file. On
			// rejection a toast appears and nothing is installed.
			if (!hasSameSignature(filePath)) {
				ToastManager.makeText(SettingActivity.this, "安装包校验失败",
						Toast.LENGTH_SHORT).show();
				return;
			}
			intent.setAction("android.intent.action.VIEW");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory("android.intent.category.DEFAULT");

			// A file Uri with the APK MIME type on a VIEW intent is what routes the archive to the
			// system package installer.
			Uri abc = Uri.fromFile(_file);
			intent.setDataAndType(abc, "application/vnd.android.package-archive");
			SettingActivity.this.startActivity(intent);
		}
	}
}
