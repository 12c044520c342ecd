/*
 * Keeps two cached data sets, base data and periodical data, in step with the versions the server
 * publishes, then stops itself. onCreate starts a chain of handler messages, and each step is a
 * queued message, so BaseDataUtils.deleFile runs before any step does. The chain fetches the
 * version list (1), parses it (2), compares each cached copy with its server version (10, 11), and
 * downloads and saves only an outdated set (3 then 4, 5 then 6). Each finish or failure posts
 * message -1, which stops the service once isBase and isPeriodical are both true, or at once on a
 * failure flagged with arg1 = 1.
 */
package com.meldaria.freight.shipper.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ReadOrWriteData;
import com.meldaria.freight.shipper.vo.BaseData;
import com.meldaria.freight.shipper.vo.DataVersion;

import java.io.File;
import java.io.IOException;
import java.util.List;

/** 
*@ClassName: BaseDataService  
*@Description: 基础数据service  
*/
public class BaseDataService extends Service {

	/**
	 * File names passed to ReadOrWriteData to save and read each data set. Messages 10 and 11 also
	 * create an empty file of this name in the external "data" files directory when none exists.
	 */
	public static final String BASEDATA = "aspp_basedata.txt";
	public static final String PERIODICAL = "aspp_periodical.txt";
	private boolean isFrist;
	/**
	 * Server versions filled in by message 2. They stay null if the version list lacks the
	 * matching dataCode.
	 */
	private String dataVersion;
	private String periodicalVersion;
	/**
	 * Each flag is set once its data set is confirmed current or freshly saved.
	 */
	private boolean isBase;
	private boolean isPeriodical;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		SharedPreferences pre = getSharedPreferences("frist", MODE_PRIVATE);
		String string = pre.getString("versionName", "");
		// isFrist is true whenever the saved versionName does not match the current app version,
		// including when none was saved.
		if (string.equals(BaseDataUtils.getVersion(this))) {
			isFrist = false;
		} else {
			isFrist = true;
		}
		data();
		BaseDataUtils.deleFile(getApplicationContext());
	}

	/** 
	*@Description: 获取基础数据  
	*/  
	private void data() {
		// Without a connection the chain ends at once with a failure message, which stops the
		// service.
		if (BaseDataUtils.isAvailable(this)) {
			if (isFrist) {
				// 获取基础版本号
				handler.sendMessage(handler
						.obtainMessage(1));
			} else {
				// 获取基础版本号
				handler.sendMessage(handler
						.obtainMessage(1));
			}
		} else {
			handler.sendMessage(handler.obtainMessage(-1, 1, 0));
		}
	}

	/*
	 * 消息: 1 获取版本号, 2 解析版本号, 3 获取基础数据, 4 保存基础数据,
	 * 5 获取周期数据, 6 保存周期数据, 10/11 比较本地版本, -1 结束或失败
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String url;
			switch (msg.what) {
			case 1:
				url = "http://www.freight.example/freight-shipper/base/data/getBaseDataVersion.do?terminalType=20&belongProduct=FREIGHT-SHIPPER";
				HttpUtilsManager.instance().httpToGet(url,
						new HttpUtilsManager.OnDataListener() {
							@Override
							public void getValue(boolean flag, String value) {
								// A failed request ends the chain with arg1 = 1. A success passes
								// the raw body to message 2 for parsing.
								if (!flag) {
									handler.sendMessage(handler
											.obtainMessage(-1, 1, 0));
								} else {
									handler.sendMessage(handler
											.obtainMessage(
													2,
													value));
								}

							}
						});
				break;
			case 2:
				String data = (String) msg.obj;
				Gson gson = new Gson();
				DataVersion versionData;
				try {
					// Malformed JSON becomes null, so it takes the same failure path as a missing
					// body.
					versionData = gson.fromJson(data, DataVersion.class);
				} catch (JsonParseException e) {
					versionData = null;
				}
				if (versionData == null) {
					handler.sendMessage(handler.obtainMessage(-1, 1, 0));
					break;
				}
				List<DataVersion.Version> baseDatas = versionData.getBaseDatas();
				if (baseDatas == null) {
					handler.sendMessage(handler.obtainMessage(-1, 1, 0));
					break;
				}
				// Each entry whose dataCode is BASE_DATA or PERIODICAL_DATA stores its version and
				// queues the matching comparison. A list that names BASE_DATA twice would queue
				// message 10 twice.
				for (int i = 0; i < baseDatas.size(); i++) {
					if (baseDatas.get(i).getDataCode().equals("BASE_DATA")) {
						BaseDataService.this.dataVersion = baseDatas.get(i)
								.getVersion();
						handler.sendMessage(handler
								.obtainMessage(10));
					}
					if (baseDatas.get(i).getDataCode()
							.equals("PERIODICAL_DATA")) {
						periodicalVersion = baseDatas.get(i).getVersion();
						handler.sendMessage(handler
								.obtainMessage(11));
					}
				}
				// If either version is still null, a failure message is queued. Messages are
				// handled in order, so any comparison already queued above still runs first.
				if (dataVersion == null || periodicalVersion == null) {
					handler.sendMessage(handler.obtainMessage(-1, 1, 0));
				}
				break;
			case 3:
				url = "http://www.freight.example/freight-shipper/base/data/getAllDictVals.do?";
				HttpUtilsManager.instance().httpToGet(url,
						new HttpUtilsManager.OnDataListener() {
							@Override
							public void getValue(boolean flag, String value) {
								if (!flag) {
									handler.sendMessage(handler
											.obtainMessage(-1, 1, 0));
								} else {
									handler.sendMessage(handler
											.obtainMessage(
													4,
													value));
								}

							}
						});
				break;
			case 4:
				// 将数据存储
				data = (String) msg.obj;
				ReadOrWriteData.saveToSDCard(getApplicationContext(), data,
						BaseDataService.BASEDATA);
				isBase = true;
				// This message carries no arg1, so the service stops here only if the periodical
				// data is already current too.
				handler.sendMessage(handler.obtainMessage(-1));
				break;
			case 5:
				url = "http://www.freight.example/freight-shipper/base/data/getPeriodicals.do?terminalType=20&belongProduct=FREIGHT-SHIPPER&accessToken=";
				HttpUtilsManager.instance().httpToGet(url,
						new HttpUtilsManager.OnDataListener() {
							@Override
							public void getValue(boolean flag, String value) {
								if (!flag) {
									handler.sendMessage(handler
											.obtainMessage(-1, 1, 0));
								} else {
									handler.sendMessage(handler
											.obtainMessage(
													6,
													value));
								}

							}
						});
				break;
			case 6:
				data = (String) msg.obj;
				ReadOrWriteData.saveToSDCard(getApplicationContext(), data,
						BaseDataService.PERIODICAL);
				Intent intent = new Intent();
				// Announces the refreshed periodical data to receivers registered for this action
				// before the set is marked done.
				intent.setAction("com.lzz.periodical.success");
				getApplicationContext().sendBroadcast(intent);
				isPeriodical = true;
				handler.sendMessage(handler.obtainMessage(-1));
				break;
			case -1:
				// Example: the base data matches (isBase true) while the periodical data is still
				// downloading. The -1 from message 10 leaves the service running, and the -1 from
				// message 6 then finds both flags true and stops it.
				if (msg.arg1 == 1 || (isPeriodical && isBase)) {
					getApplicationContext().stopService(
							new Intent(getApplicationContext(),
									BaseDataService.class));
				}
				break;

			case 10:
				Gson gson1 = new Gson();
				// 读取最新的基础数据
				// 判断文件有无,没有就创建
				File file = new File(getApplicationContext()
						.getExternalFilesDir("data"), BASEDATA);
				// An IOException while creating the empty file is only printed, and the read below
				// still runs.
				if (!file.exists()) {
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// 通过文件获取基础数据版本号
				data = ReadOrWriteData.readSDCard(getApplicationContext(),
						BASEDATA);
				// An empty cached copy falls back to BaseDataUtils.readBaseData. If that is also
				// empty there is nothing to compare, so a full download is requested.
				if (data == null || "".equals(data)) {
					data = BaseDataUtils.readBaseData(getApplicationContext());
				}
				if (data == null || data.equals("")) {
					handler.sendMessage(handler.obtainMessage(3));
					break;
				}
				// The cached JSON's dataVersion must exactly equal the server's BASE_DATA version.
				// A null parse result or any difference triggers a download through message 3.
				BaseData baseData = gson1.fromJson(data, BaseData.class);
				if (baseData != null
						&& dataVersion.equals(baseData.getDataVersion())) {
					System.out.println("版本一致");
					isBase = true;
					handler.sendMessage(handler.obtainMessage(-1));
				} else {
					handler.sendMessage(handler.obtainMessage(3));
				}
				break;
			// Mirrors message 10 for the periodical file. It falls back to
			// BaseDataUtils.readPeridicalData, downloads through message 5 when nothing is cached,
			// and otherwise parses the JSON as BaseData to compare its dataVersion with
			// periodicalVersion.
			case 11:
				Gson gson2 = new Gson();
				File file1 = new File(getApplicationContext()
						.getExternalFilesDir("data"), PERIODICAL);
				if (!file1.exists()) {
					try {
						file1.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				data = ReadOrWriteData.readSDCard(getApplicationContext(),
						PERIODICAL);
				if (data == null || "".equals(data)) {
					data = BaseDataUtils
							.readPeridicalData(getApplicationContext());
				}
				if (data == null || data.equals("")) {
					handler.sendMessage(handler
							.obtainMessage(5));
					break;
				}
				BaseData periodicalData = gson2.fromJson(data, BaseData.class);
				if (periodicalData != null
						&& periodicalVersion.equals(periodicalData
								.getDataVersion())) {
					System.out.println("版本一致");
					isPeriodical = true;
					handler.sendMessage(handler.obtainMessage(-1));
				} else {
					handler.sendMessage(handler
							.obtainMessage(5));
				}
				break;
			}
		}
	};
}
