/*
 * Static helpers for the shipper app that read login state, user identity and cached location from
 * several SharedPreferences files, load JSON region and config data from assets or a cached file,
 * format numeric strings, and manage local image files. Region lookup runs through selectCityName,
 * which falls back to the bundled basedata.txt asset whenever the cached copy is empty or
 * unparseable. Every method is stateless and reads or writes storage directly, so each call sees
 * the latest stored values. Location upload and image deletion run asynchronously and give the
 * caller no completion signal.
 */
package com.meldaria.freight.shipper.utlis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.meldaria.freight.shipper.WebInfoActivity;
import com.meldaria.freight.shipper.service.LocationApplication;
import com.meldaria.freight.shipper.vo.BaseData;
import com.meldaria.freight.shipper.vo.CityVo;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.List;

public class BaseDataUtils {

    /**
     * Subdirectory name under the app's external files dir. deleFile uses it, and
     * BitmapUtilsManager uses it as the disk cache location, so changing it moves both.
     */
    public static final String IMAGENAME = "image";
    public static final boolean ISDOWNIMAGE = false;

    /**
     * 判断是否登陆过
     *
     * @param context
     * @return
     */
    public static boolean isLogin(Context context) {
        // The key "is_login" lives in its own preferences file "islogin", separate from the
        // "UserInfo" file. It reads false until something stores true.
        SharedPreferences loginState = context.getSharedPreferences("islogin", Activity.MODE_PRIVATE);
        return loginState.getBoolean("is_login", false);
    }

    /**
     * 打开内嵌网页
     *
     * @param content
     * @param title
     * @param url
     * @param isToken 是否需要添加 token
     */
    public static void openWeb(Context content, String title, String url, boolean isToken,
                               boolean isServerPath) {
        // The extras keys "isToken", "isServerPath", "url" and "title" must match the names the
        // receiving activity reads.
        Intent i = new Intent(content, WebInfoActivity.class);
        i.putExtra("isToken", isToken);
        i.putExtra("isServerPath", isServerPath);
        i.putExtra("url", url);
        i.putExtra("title", title);
        content.startActivity(i);
    }

    /**
     * 查看网络是否可用
     *
     * @param context
     * @return
     */
    public static boolean isAvailable(Context context) {
        ConnectivityManager connM = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, so the method returns false without touching any
        // NetworkInfo.
        NetworkInfo networkinfo = connM.getActiveNetworkInfo();
        if (networkinfo != null && networkinfo.isAvailable()) {
            return true;
        }
        return false;
    }

    /**
     * 判断外存是否可用
     */
    public static boolean isSdcardUse() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 得到用户Id
     *
     * @return
     */
    public static String getUserId(Context mContext) {
        SharedPreferences share = mContext.getSharedPreferences("UserInfo",
                Activity.MODE_PRIVATE);
        return share.getString("userId", "");
    }

    /**
     * 是否跳转页面
     *
     * @return
     */
    public static boolean isJumpPage(Context mContext) {
        SharedPreferences share = mContext.getSharedPreferences("UserInfo",
                Activity.MODE_PRIVATE);
        // Only the exact string "1" means true. A missing key reads "", so it is false, and after
        // updaJumpPage stores "0" this also returns false.
        String isPage = share.getString("isJumpPage", "");
        return "1".equals(isPage);
    }

    /**
     * 更新是否跳转页面标识
     *
     * @return
     */
    public static void updaJumpPage(Context mContext) {
        SharedPreferences share = mContext.getSharedPreferences("UserInfo",
                Activity.MODE_PRIVATE);
        Editor edi = share.edit();
        edi.putString("isJumpPage", "0");
        // commit writes synchronously, so an isJumpPage call right after this already sees "0".
        edi.commit();
    }

    /**
     * 得到用户名
     *
     * @return
     */
    public static String getUserName(Context mContext) {
        SharedPreferences share = mContext.getSharedPreferences("UserInfo",
                Activity.MODE_PRIVATE);
        return share.getString("userName", "");
    }

    /**
     * 获取用户密码
     *
     * @param mContext
     * @return
     */
    public static String getPassword(Context mContext) {
        SharedPreferences share = mContext.getSharedPreferences("UserInfo",
                Activity.MODE_PRIVATE);
        return share.getString("password", "");
    }

    /**
     * 得到图片存储位置 通过Context、是否需要保存用户名、命名
     *
     * @param context
     * @param isUserName 是否加上用户名
     * @param extContext 文件夹命名
     * @return
     */
    public static File getFileToName(Context context, boolean isUserName, String extContext) {
        File file;
        if (isUserName) {
            // Gives <externalFilesDir>/<extContext>/<userName>. If no user name is stored, the
            // child name is "", which yields the directory itself.
            file = new File(context.getExternalFilesDir(extContext), getUserName(context));
        } else {
            // Gives <externalFilesDir>/data/<extContext>, the same place whatever user is logged
            // in.
            file = new File(context.getExternalFilesDir("data"), extContext);
        }
        return file;
    }

    /**
     * 功能描述： 获取应用程序版本信息。
     *
     * @return 版本名称，获取失败时返回提示文字
     */
    public static String getVersion(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            // Flag 0 asks for no extra package details, only versionName is used. Any exception
            // yields the fixed fallback text instead of throwing.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String version = info.versionName;
            return version;
        } catch (Exception e) {
            e.printStackTrace();
            return "获取失败";
        }
    }

    /**
     * 读取配置文件数据
     *
     * @param mContext
     * @return
     */
    public static String readBaseData(Context mContext) {
        BufferedReader reader = null;
        try {
            InputStream is = mContext.getAssets().open("basedata.txt");
            InputStreamReader r = new InputStreamReader(is);
            reader = new BufferedReader(r);
            StringBuilder sb = new StringBuilder();
            String line = null;
            // readLine strips line terminators and the lines are appended with nothing between
            // them, so the asset must be valid JSON even when its lines are joined.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when reading fails, so callers get "" for both a missing asset and an empty
        // one.
        return "";
    }

    /**
     * 读取配置文件数据
     *
     * @param mContext
     * @return
     */
    public static String readPeridicalData(Context mContext) {
        StringBuffer buffer = new StringBuffer();
        InputStream input = null;
        InputStreamReader inputReader = null;
        BufferedReader reader = null;
        try {
            // Works like readBaseData on another asset, but closes each stream in turn inside one
            // try, so an IOException from the first close skips the others.
            input = mContext.getAssets().open("peridical.txt");
            inputReader = new InputStreamReader(input);
            reader = new BufferedReader(inputReader);
            String line = "";
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            return buffer.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {

        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (inputReader != null) {
                    inputReader.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return "";
    }

    /**
     * 根据省、市、区县全称查找对应的简称
     *
     * @param context
     * @param province
     * @param city
     * @param district
     * @return
     */
    public static String selectCityName(Context context, String province, String city,
                                        String district) {
        String dPName = "";
        // Prefers the cached copy in aspp_basedata.txt and uses the bundled asset when that read
        // gives "".
        String content = ReadOrWriteData.readSDCard(context, "aspp_basedata.txt");
        if ("".equals(content)) {
            content = readBaseData(context);
        }
        Gson gson = new Gson();
        CityVo cityInfo;
        try {
            // Parse in up to three stages: the cached text first, then the asset if the text is
            // malformed JSON, then the asset again if parsing gave null or no district list.
            cityInfo = gson.fromJson(content, CityVo.class);
        } catch (JsonSyntaxException e) {
            content = readBaseData(context);
            cityInfo = gson.fromJson(content, CityVo.class);
        }
        if (cityInfo == null || cityInfo.getDistrictList() == null) {
            content = readBaseData(context);
            cityInfo = gson.fromJson(content, CityVo.class);
        }
        List<CityVo.City> districtList = cityInfo.getDistrictList();
        // province is dereferenced on every entry, so it must be non-null whenever the list is
        // non-empty. A null city or district is allowed and selects a shallower match.
        for (CityVo.City pName : districtList) {
            // 判断省份是否相等
            if (!province.equals(pName.getFullName())) {
                continue;
            }
            List<CityVo.City> childDistricts = pName.getChildDistricts();
            // 市与省相同时，直接在下级中查找区县
            if (city != null && city.equals(province)) {
                if (district == null || childDistricts == null) {
                    continue;
                }
                for (CityVo.City cName : childDistricts) {
                    if (district.equals(cName.getFullName())) {
                        dPName = cName.getDistName();
                        return dPName;
                    }
                }
                continue;
            }
            // 判断是否选择到市级
            if (city == null) {
                dPName = pName.getDistName();
                return dPName;
            }
            if (childDistricts == null) {
                continue;
            }
            // Province, then city, then district. If the district is null or the matched city has
            // no children, the city's short name is returned. If a district is given but not
            // found, the loop goes on and ends at the fallback.
            for (CityVo.City cName : childDistricts) {
                if (city.equals(cName.getFullName())) {
                    List<CityVo.City> dDistricts = cName.getChildDistricts();
                    // 判断是否页选择到区县级
                    if (district == null || dDistricts == null) {
                        dPName = cName.getDistName();
                        return dPName;
                    }
                    for (CityVo.City dName : dDistricts) {
                        if (district.equals(dName.getFullName())) {
                            dPName = dName.getDistName();
                            return dPName;
                        }
                    }
                }
            }
        }
        // Fallback when nothing matched: the first non-null of province, city and district is
        // returned as given, e.g. ("P", "C", "D") with no match gives "P". An empty province ""
        // falls through to city.
        if ("".equals(dPName) && province != null) {
            dPName = province;
        }
        if ("".equals(dPName) && city != null) {
            dPName = city;
        }
        if ("".equals(dPName) && district != null) {
            dPName = district;
        }
        return dPName;
    }

    /**
     * 从本地缓存得到当前城市名称
     *
     * @param mContext mContext
     * @return
     */
    public static String getCityAddress(Context mContext) {
        SharedPreferences share = mContext.getSharedPreferences("address", Activity.MODE_PRIVATE);
        // Preferred order is city name, then district name, then province name. The first
        // non-empty stored value wins, and "" comes back when none is stored.
        String cityName = share.getString("currentCityName", "");
        if ("".equals(cityName)) {
            cityName = share.getString("currentDistrictName", "");
        }
        if ("".equals(cityName)) {
            cityName = share.getString("currentPName", "");
        }
        return cityName;
    }

    /**
     * 从本地缓存得到当前城市全称
     *
     * @param mContext mContext
     * @return
     */
    public static String getCityName(Context mContext) {
        SharedPreferences share = mContext.getSharedPreferences("address", Activity.MODE_PRIVATE);
        String cityName = share.getString("currentCityFullName", "");
        return cityName;
    }

    /**
     * 区县：cityDCode，没有时取市级：cityCCode
     *
     * @param mContext mContext
     * @return
     */
    public static String getCityCode(Context mContext) {
        SharedPreferences share = mContext.getSharedPreferences("address", Activity.MODE_PRIVATE);
        // District code wins over city code. Both missing gives "".
        String cityCode = share.getString("cityDCode", "");
        if ("".equals(cityCode)) {
            cityCode = share.getString("cityCCode", "");
        }
        return cityCode;
    }

    /**
     * 去掉多余的小数点，为 0 时返回 type
     *
     * @param info
     */
    public static String setInfoToPoint(String info, String type, String string) {
        // Null, empty and the three zero spellings return type unchanged, with no suffix. For
        // example ("0.00", "-", "t") gives "-".
        if (info == null || info.equals("0.0") || info.equals("0") || info.equals("")
                || info.equals("0.00")) {
            info = type;
        } else if (info.endsWith(".0") || info.endsWith(".00")) {
            if (string == null || "".equals(string)) {
                info = info.substring(0, info.lastIndexOf("."));
            } else {
                info = info.substring(0, info.lastIndexOf(".")) + string;
            }
        } else {
            if (!(string == null || "".equals(string))) {
                info = info + string;
            }
        }
        return info;
    }

    /**
     * 去掉多余的小数点，为空时返回 0
     *
     * @param info
     */
    public static String setInfoToPoint(String info) {
        // Same rules without a suffix, with "0" as the empty value: null gives "0", "8.0" gives
        // "8", "8.25" stays "8.25".
        if (info == null || info.equals("0.0") || info.equals("0") || info.equals("")
                || info.equals("0.00")) {
            info = "0";
        } else if (info.endsWith(".0") || info.endsWith(".00")) {
            info = info.substring(0, info.lastIndexOf("."));
        }
        return info;
    }

    /**
     * Linear scan that returns the name of the first entry whose code equals typeId. It gives ""
     * for a null typeId or no match. data itself must be non-null.
     */
    public static String selectCodeToName(List<BaseData.WholeInfo> data, String typeId) {
        String string = "";
        if (typeId != null) {
            for (BaseData.WholeInfo dic : data) {
                if (typeId.equals(dic.getValCode())) {
                    string = dic.getValName();
                    break;
                }
            }
        }
        return string;
    }

    /**
     * Reverse of selectCodeToName: the first entry whose name equals typeId supplies its code, and
     * duplicates after the first are ignored.
     */
    public static String selectNameToCode(List<BaseData.WholeInfo> data, String typeId) {
        String string = "";
        if (typeId != null) {
            for (BaseData.WholeInfo dic : data) {
                if (typeId.equals(dic.getValName())) {
                    string = dic.getValCode();
                    break;
                }
            }
        }
        return string;
    }

    /**
     * 转半角的函数(DBC case)
     * <p>
     * 全角空格为12288，半角空格为32 其他字符半角(33-126)与全角(65281-65374)的对应关系是：均相差65248
     * </p>
     *
     * @param input 任意字符串
     * @return 半角字符串
     */
    public static String ToDBC(String input) {
        // Converts in place on a char copy, so the input string is untouched. For example,
        // full-width 'Ａ' (65313) becomes 65313 - 65248 = 65, 'A'. A null input throws.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                // 全角空格为12288，半角空格为32
                c[i] = (char) 32;
                continue;
            }
            // The range 65281 to 65374 is exclusive on both ends here, so characters outside it,
            // such as CJK text, pass through unchanged.
            if (c[i] > 65280 && c[i] < 65375) {
                // 其他字符半角(33-126)与全角(65281-65374)的对应关系是：均相差65248
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    /**
     * 上传当前位置信息
     */
    public static void addLocation(LocationApplication appSon) {
        // The driver id and mobile both come from the "UserInfo" preferences, while the
        // coordinates and address are static fields on LocationApplication, read at call time.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("driver", BaseDataUtils.getUserId(appSon));
        params.put("longitude", LocationApplication.longitude + "");
        params.put("latitude", LocationApplication.latitude + "");
        params.put("locationName", LocationApplication.address);
        params.put("mobile", BaseDataUtils.getUserName(appSon));
        // The response listener is empty, so success and failure are both ignored and the caller
        // gets no result.
        HttpUtilsManager.instance(appSon).httpToPostAndToken(
                "http://api.freight.example/freight-shipper/user/location/addUserLocation.do?", params,
                new HttpUtilsManager.OnDataListener() {

                    @Override
                    public void getValue(boolean state, String info) {
                    }
                });
    }

    /**
     * 自定义错误
     */
    public static void recordBug(String errInfo) {
        // Null or empty messages are dropped. Otherwise the text is wrapped in a new Throwable,
        // whose stack trace points here, and posted to Bugly as a caught exception.
        if (errInfo != null && !"".equals(errInfo)) {
            Throwable t = new Throwable(errInfo);
            CrashReport.postCatchedException(t);
        }
    }

    /**
     * 删除图片
     *
     * @param mContext
     */
    public static void deleFile(final Context mContext) {
        // Runs on a new thread and returns at once, so files may still exist right after the call
        // returns.
        new Thread() {
            public void run() {
                File fileDir = mContext.getExternalFilesDir(IMAGENAME);
                if (fileDir != null && fileDir.isDirectory()) {
                    File[] files = fileDir.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            String name = file.getName();
                            // Only files whose names contain "_lzz", "IDCARD" or "LICENSE" are
                            // deleted. Other cached images in the same directory stay, and
                            // subdirectories are not walked.
                            if (name.contains("_lzz") || name.contains("IDCARD") || name.contains("LICENSE")) {
                                file.delete();
                            }
                        }
                    }
                }
            }
        }.start();
    }


    /**
     * 使用Gson将String 转实体类
     *
     * @param clazz
     * @param clazz1
     * @param jsonString
     * @param <T>
     * @return
     */
    public static <T> T gsonToData(T clazz, Class clazz1, String jsonString) {
        Gson gson = new Gson();
        // The value of the first parameter is never read and only fixes T. The cast is unchecked,
        // so if clazz1 does not match T, the ClassCastException appears at the caller's
        // assignment, not here.
        T t = (T) gson.fromJson(jsonString, clazz1);

        return t;
    }

    /**
     * 将filePath文件下复制到 newFilePath
     *
     * @param filePath
     * @param newFilePath
     */
    public static void CopyFile(String filePath, String newFilePath) {
        File sourceFile = new File(filePath);
        File targetFile = new File(newFilePath);
        FileInputStream inBuff = null;
        FileOutputStream outBuff = null;
        FileChannel in = null, out = null;
        try {
            inBuff = new FileInputStream(sourceFile);
            // FileOutputStream creates or truncates the target, so any existing file at
            // newFilePath is replaced.
            outBuff = new FileOutputStream(targetFile);
            in = inBuff.getChannel();
            out = outBuff.getChannel();
            // Copies the source from offset 0 through its current size via channel transfer.
            // Errors are printed and swallowed, so the caller cannot tell whether the copy
            // happened.
            in.transferTo(0, in.size(), out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inBuff != null) {
                    inBuff.close();
                }
                if (in != null) {
                    in.close();
                }
                if (outBuff != null) {
                    outBuff.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
