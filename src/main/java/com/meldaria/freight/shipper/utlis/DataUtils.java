/*
 * Holds the app's base lists (plate numbers, vehicle types and lengths, common phrases, districts,
 * goods types and names, weight and freight-price units) as a lazily built singleton. The first
 * call to instance() creates the object and runs getData(), which reads JSON from a cached file
 * or, if that comes back empty, from default base data, then parses it with Gson into BaseData.
 * The getters then hand out the lists that were loaded once. Later calls reuse the same object, so
 * the data is not reloaded.
 */
package com.meldaria.freight.shipper.utlis;

import android.content.Context;

import com.google.gson.Gson;
import com.meldaria.freight.shipper.vo.BaseData;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础数据工具类
 */

public class DataUtils {

    /**
     * Single shared instance; it is null until the first instance() call.
     */
    private static DataUtils utils;
    /**
     * Context from the first instance() call only; later callers' contexts are ignored.
     */
    private Context context;
    private List<BaseData.CarNo> carNoList;//车牌号
    private List<BaseData.CarType> carTypeList;//车辆类型
    private List<BaseData.CarLength> carLengthList;//车长
    private List<BaseData.WholeInfo> phraseCarList;//常用短语
    private List<BaseData.WholeInfo> phraseGoodsList;//常用短语
    // 是否包含不限一级的列表数据
    private List<BaseData.District> cityOneInfoYes = new ArrayList<>();
    /**
     * Both district lists are filled with the same entries but are separate objects, so a caller
     * can change one without changing the other.
     */
    private List<BaseData.District> cityOneInfoNo = new ArrayList<>();
    private List<BaseData.WholeInfo> goodsTypeList;//货物类型
    private List<BaseData.WholeInfo> goodsNameList;//货物名称
    private List<BaseData.WholeInfo> goodsWeightUnitList;//货物重量单位
    private List<BaseData.WholeInfo> transportPriceUnitList;//运费单位

    private DataUtils(Context context) {
        this.context = context;
    }

    /**
     * Only the first call builds the object and loads the data; every later call returns that same
     * object whatever context is passed.
     */
    public static DataUtils instance(Context context) {
        if (utils == null) {
            utils = new DataUtils(context);
            utils.getData();
        }
        return utils;
    }

    /**
     * 获取基础数据
     */
    private void getData() {
        // 基础数据：先读SD卡缓存，为空时读默认数据
        String basedata = ReadOrWriteData.readSDCard(context,"aspp_basedata.txt");
        // An empty string from the cache read means there is no cached file, so the default base
        // data is parsed instead.
        if("".equals(basedata)){
            basedata = BaseDataUtils.readBaseData(context);
        }
        Gson gson = new Gson();
        BaseData entity = gson.fromJson(basedata, BaseData.class);
        // If parsing yields null, every list field except the two district lists stays null, and
        // the district lists stay empty; callers of the getters must allow for this.
        if (entity != null) {
            carNoList = entity.getCarNoList();
            carTypeList = entity.getCarTypeList();
            carLengthList = entity.getCarLengthList();
            phraseCarList = entity.getCommonPhrasesCar();
            phraseGoodsList = entity.getCommonPhrasesGoods();
            // The districts are copied into each list with addAll rather than shared by reference.
            cityOneInfoYes.addAll(entity.getDistrictList());
            cityOneInfoNo.addAll(entity.getDistrictList());
            goodsTypeList = entity.getGoodsTypeList();
            goodsNameList = entity.getGoodsNameList();
            goodsWeightUnitList = entity.getGoodsWeightUnitList();
            transportPriceUnitList = entity.getTransportPriceUnitList();
        }
    }

    public Context getContext() {
        return this.context;
    }

    // 是否包含不限一级的列表数据
    public List<BaseData.District> getCityOneInfoYes() {
        // Returns the live internal list, so a caller's edits are seen by every later caller.
        return this.cityOneInfoYes;
    }

    public List<BaseData.District> getCityOneInfoNo() {
        return this.cityOneInfoNo;
    }

    //车牌号
    public List<BaseData.CarNo> getCarNoList() {
        return carNoList;
    }

    //车辆类型
    public List<BaseData.CarType> getCarTypeList() {
        return carTypeList;
    }

    //车长
    public List<BaseData.CarLength> getCarLengthList() {
        return carLengthList;
    }

    //常用短语——车
    public List<BaseData.WholeInfo> getPhraseCarList() {
        return phraseCarList;
    }

    //常用短语——货
    public List<BaseData.WholeInfo> getPhraseGoodsList() {
        return phraseGoodsList;
    }

    //货物类型
    public List<BaseData.WholeInfo> getGoodsTypeList() {
        return goodsTypeList;
    }

    //货物名称
    public List<BaseData.WholeInfo> getGoodsNameList() {
        return goodsNameList;
    }

    //货物重量单位
    public List<BaseData.WholeInfo> getGoodsWeightUnitList() {
        return goodsWeightUnitList;
    }

    //运费单位
    public List<BaseData.WholeInfo> getTransportPriceUnitList() {
        return transportPriceUnitList;
    }




}
