/*
 * Stand-in for the freight server's API (see FreightServer): every call the app makes, worked out
 * on an in-memory store seeded from seed.json and the app's bundled base data. Answers are
 * computed from the request and the store; "0" is success, any other code comes with a message.
 */
package freightserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.function.Predicate;

import freightserver.FreightServer.Request;

@SuppressWarnings("unchecked")
public class FreightApi {
    private static final int PAGE_SIZE = 10;
    private static final long SMS_VALID_MS = 5 * 60 * 1000L;

    public static class Response {
        final int status;
        final String contentType;
        final byte[] body;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private final long started = System.currentTimeMillis();
    private final Random random = new Random();
    private final Map<String, Function<Request, Object>> routes = new HashMap<>();
    public final Map<String, Object> store;
    private final Map<String, Object> baseData;
    private final Map<String, String[]> regions = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Object[]> smsCodes = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private long seq = 10000;

    public FreightApi() throws IOException {
        store = gson.fromJson(read("stubs/host/freightserver/seed.json"), new TypeToken<Map<String, Object>>() {}.getType());
        baseData = gson.fromJson(read("src/main/assets/basedata.txt"), new TypeToken<Map<String, Object>>() {}.getType());
        for (Map<String, Object> p : (List<Map<String, Object>>) baseData.get("districtList")) {
            addRegion(p, "", "");
        }
        for (Map.Entry<String, Object> f : ((Map<String, Object>) store.get("files")).entrySet()) {
            files.put(f.getKey(), Base64.getDecoder().decode((String) f.getValue()));
        }
        for (Object table : store.values()) {
            if (table instanceof List) {
                for (Object rec : (List<Object>) table) {
                    if (rec instanceof Map) {
                        relativeTimes((Map<String, Object>) rec);
                    }
                }
            }
        }
        routes();
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    /** Seeded times below zero are minutes before the start; a return date "+n" is n days ahead. */
    private void relativeTimes(Map<String, Object> rec) {
        for (Map.Entry<String, Object> e : rec.entrySet()) {
            if (e.getKey().endsWith("Time") && e.getValue() instanceof Long && (Long) e.getValue() < 0) {
                e.setValue(started + (Long) e.getValue() * 60000L);
            }
            if (e.getKey().equals("returnBackDate") && String.valueOf(e.getValue()).startsWith("+")) {
                long days = Long.parseLong(((String) e.getValue()).substring(1));
                e.setValue(day(started + days * 86400000L));
            }
        }
    }

    private void addRegion(Map<String, Object> d, String shortPrefix, String fullPrefix) {
        String shortName = shortPrefix + d.get("distName");
        String fullName = fullPrefix + d.get("fullName");
        regions.put((String) d.get("distCode"), new String[]{shortName, fullName});
        List<Map<String, Object>> children = (List<Map<String, Object>>) d.get("childDistricts");
        if (children != null) {
            for (Map<String, Object> c : children) {
                addRegion(c, shortName, fullName);
            }
        }
    }

    // ------------------------------------------------------------------ transport side

    public synchronized Response handle(Request r) {
        Function<Request, Object> route = routes.get(r.path);
        if (route == null) {
            return new Response(404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
        Object out = route.apply(r);
        if (out instanceof Response) {
            return (Response) out;
        }
        return new Response(200, "application/json; charset=UTF-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    /** The code last sent to this phone (any purpose), as the SMS gateway's log would show it. */
    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    public synchronized List<Map<String, Object>> table(String name) {
        return (List<Map<String, Object>>) store.get(name);
    }

    public synchronized byte[] file(String id) {
        return files.get(id);
    }

    private void routes() {
        // account
        routes.put("/base/login.do", this::login);
        routes.put("/base/validCodeLogin.do", this::validCodeLogin);
        routes.put("/base/server/sendValidCode.do", this::sendValidCode);
        routes.put("/base/register.do", this::register);
        routes.put("/user/forgetPwd.do", this::forgetPwd);
        routes.put("/user/updatePwd.do", this::updatePwd);
        routes.put("/user/registerAfterInfo.do", this::registerAfterInfo);
        routes.put("/base/validateUserJumpPage.do", this::validateUserJumpPage);
        routes.put("/user/getMyInfo.do", this::getMyInfo);
        routes.put("/user/updateUserInfo.do", this::updateUserInfo);
        routes.put("/user/auth/getAuthInfo.do", this::getAuthInfo);
        routes.put("/user/auth/applyAuth.do", this::applyAuth);
        routes.put("/user/location/addUserLocation.do", this::addUserLocation);
        routes.put("/user/feedBack.do", this::feedBack);
        // goods sources
        routes.put("/goodssource/publishGoodsSource.do", this::publishGoodsSource);
        routes.put("/goodssource/getPublishGoodsSource.do", this::getPublishGoodsSource);
        routes.put("/goodssource/closeGoodsSource.do", r -> setGoodsStatus(r, false));
        routes.put("/goodssource/deleteGoodsSource.do", r -> setGoodsStatus(r, true));
        routes.put("/goodssource/goodsSourceList.do", this::goodsSourceList);
        // car sources, platform cars, fleet
        routes.put("/carsource/carSourceList.do", this::carSourceList);
        routes.put("/car/getNearCarsOfPlatform.do", this::nearCars);
        routes.put("/carteam/getCarTeam.do", this::getCarTeam);
        routes.put("/carteam/addCar.do", this::addCar);
        routes.put("/carteam/deleteCar.do", this::deleteCar);
        routes.put("/carsource/getCarSources.do", this::getCarSources);
        routes.put("/carsource/getCanPublishCars.do", this::getCanPublishCars);
        routes.put("/carsource/publishCarSource.do", this::publishCarSource);
        routes.put("/carsource/closeCarSource.do", r -> setCarSourceStatus(r, false));
        routes.put("/carsource/deletePublishInfo.do", r -> setCarSourceStatus(r, true));
        // favourites, complaints
        routes.put("/user/favorite/favoriteInfo.do", this::favoriteInfo);
        routes.put("/user/favorite/cancelFavorite.do", this::cancelFavorite);
        routes.put("/user/favorite/getFavoriteInfos.do", this::getFavoriteInfos);
        routes.put("/complain/addComplain.do", this::addComplain);
        // waybills
        routes.put("/waybill/getMyWaybillNumInfo.do", this::waybillNumInfo);
        routes.put("/waybill/getNoDealWaybillList.do", this::noDealWaybillList);
        routes.put("/waybill/getNoDealWaybillDetailsList.do", this::noDealWaybillDetails);
        routes.put("/waybill/getDriverCars.do", this::driverCars);
        routes.put("/waybill/dealWaybill.do", this::dealWaybill);
        routes.put("/waybill/getCompletedWaybillList.do", this::completedWaybills);
        routes.put("/waybill/uploadWaybillImg.do", this::uploadWaybillImg);
        // monitoring
        routes.put("/monitor/queryMonitorCars.do", this::queryMonitorCars);
        routes.put("/monitor/queryAddMonitorCar.do", this::queryAddMonitorCar);
        routes.put("/monitor/addMonitorCar.do", this::addMonitorCar);
        routes.put("/monitor/deleteMonitorCar.do", this::deleteMonitorCar);
        routes.put("/monitor/checkUserBalance.do", this::checkUserBalance);
        routes.put("/lbs/lbsLocationQuery.do", this::lbsLocationQuery);
        routes.put("/lbs/lbsLocationRegister.do", this::lbsLocationRegister);
        routes.put("/lbs/lbsLocation.do", this::lbsLocation);
        // wallet, points
        routes.put("/pay/getUserBalance.do", this::getUserBalance);
        routes.put("/pay/queryUserTrade.do", this::queryUserTrade);
        routes.put("/user/score/scoreGifts.do", this::scoreGifts);
        routes.put("/user/score/exchange.do", this::exchange);
        routes.put("/user/score/userScoreRec.do", this::userScoreRec);
        routes.put("/user/score/userScoreExchangeRec.do", this::userScoreExchangeRec);
        // base data, versions, files
        routes.put("/base/data/getBaseDataVersion.do", this::baseDataVersion);
        routes.put("/base/data/getAllDictVals.do", r -> {
            Map<String, Object> all = new LinkedHashMap<>(baseData);
            all.put("dataVersion", versions().get("BASE_DATA"));
            return all;
        });
        routes.put("/base/data/getPeriodicals.do", this::periodicals);
        routes.put("/base/server/getAppVersion.do", this::appVersion);
        routes.put("/base/server/downLoad.do", this::download);
        // web pages the app opens
        page("/page/jsp/register_service.jsp", "服务协议", "用户在平台发布信息，应保证信息真实有效。");
        page("/page/jsp/about_us.jsp", "关于我们", "货主版：发货、找车、运单与车队管理。");
        page("/page/distance/index.jsp", "里程计算", "输入出发地与目的地，计算运输里程。");
        page("/base/service/toIdCard.do", "证件核验", "核验司机身份证与驾驶证信息。");
        page("/base/service/queryViolation.do", "违章查询", "输入车牌号查询车辆违章记录。");
        page("/base/service/searchNear.do", "周边服务", "附近的银行、住宿、餐饮、加油站与汽车维修。");
        page("/base/service/toMap.do", "车辆位置", "车辆在地图上的位置。");
        page("/userScoreRec/viewGetScoreWay.do", "积分规则", "注册、发布货源、完成运单均可获得积分。");
    }

    private void page(String path, String title, String text) {
        routes.put(path, r -> {
            StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(title)
                    .append("</title></head><body><h1>").append(title).append("</h1><p>").append(text).append("</p>");
            for (Map.Entry<String, String> p : r.params.entrySet()) {
                sb.append("<p>").append(p.getKey()).append(": ").append(p.getValue()).append("</p>");
            }
            return new Response(200, "text/html; charset=UTF-8", sb.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
        });
    }

    // ------------------------------------------------------------------ helpers

    private static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", "0");
        m.put("msg", "成功");
        return m;
    }

    private static Map<String, Object> fail(String code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        return m;
    }

    /** A "missing parameter" answer for the first of these the request leaves empty, else null. */
    private static Map<String, Object> missing(Request r, String... names) {
        for (String n : names) {
            if (r.p(n).isEmpty()) {
                return fail("10000", "缺少参数：" + n);
            }
        }
        return null;
    }

    private static String s(Map<String, Object> rec, String key) {
        Object v = rec.get(key);
        return v == null ? "" : v instanceof Double && (Double) v == Math.floor((Double) v) ? String.valueOf(((Double) v).longValue()) : String.valueOf(v);
    }

    private static long n(Map<String, Object> rec, String key) {
        Object v = rec.get(key);
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    private String nextId(String prefix) {
        return prefix + (++seq);
    }

    private Map<String, Object> find(String table, String key, String value) {
        for (Map<String, Object> rec : table(table)) {
            if (value.equals(s(rec, key))) {
                return rec;
            }
        }
        return null;
    }

    private List<Map<String, Object>> where(String table, Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> rec : table(table)) {
            if (test.test(rec)) {
                out.add(rec);
            }
        }
        return out;
    }

    private Map<String, Object> user(String userId) {
        return find("users", "userId", userId);
    }

    private Map<String, Object> userByPhone(String phone) {
        return find("users", "accountName", phone);
    }

    /** Puts one page of the list under key, with totalPageNum, as every list call answers. */
    private static Map<String, Object> paged(Map<String, Object> res, String key, List<?> all, Request r) {
        int pageNo = 1;
        try {
            pageNo = Math.max(1, Integer.parseInt(r.p("pageNo")));
        } catch (NumberFormatException e) {
            // no page asked for: the first
        }
        int from = Math.min((pageNo - 1) * PAGE_SIZE, all.size());
        res.put("totalPageNum", String.valueOf(Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE)));
        res.put(key, new ArrayList<>(all.subList(from, Math.min(from + PAGE_SIZE, all.size()))));
        return res;
    }

    private String dict(String list, String code) {
        for (Map<String, Object> item : (List<Map<String, Object>>) baseData.get(list)) {
            if (code.equals(s(item, "valCode"))) {
                return s(item, "valName");
            }
        }
        return "";
    }

    /** The region of a record's P/C/T codes under a prefix ("from"/"to"), short and full names. */
    private String regionText(Map<String, Object> rec, String prefix) {
        StringBuilder sb = new StringBuilder();
        for (String level : new String[]{"PCode", "CCode", "TCode"}) {
            String[] names = regions.get(s(rec, prefix + level));
            if (names != null) {
                sb.append(' ').append(names[0]).append(' ').append(names[1]);
            }
        }
        return sb.toString();
    }

    /**
     * A record is in the asked region when each code sent equals its own; a record that names no
     * district stands for its whole city.
     */
    private static boolean inRegion(Map<String, Object> rec, Request r, String prefix) {
        for (String level : new String[]{"PCode", "CCode", "TCode"}) {
            String want = r.p(prefix + level);
            String have = s(rec, prefix + level);
            if (!want.isEmpty() && !want.equals(have) && !(have.isEmpty() && level.equals("TCode"))) {
                return false;
            }
        }
        return true;
    }

    /** Region codes are nested by prefix (440000 holds 440300, which holds 440305). */
    private static boolean sameArea(String a, String b) {
        String x = a.replaceAll("(00)+$", "");
        String y = b.replaceAll("(00)+$", "");
        return x.startsWith(y) || y.startsWith(x);
    }

    /** Every comma-separated keyword must occur in the text. */
    private static boolean matches(String keywords, String text) {
        for (String k : keywords.split(",")) {
            if (!k.trim().isEmpty() && !text.contains(k.trim())) {
                return false;
            }
        }
        return true;
    }

    private double[] place(Map<String, Object> rec, String prefix) {
        Map<String, Object> places = (Map<String, Object>) store.get("places");
        for (String level : new String[]{"TCode", "CCode", "PCode"}) {
            List<Double> p = (List<Double>) places.get(s(rec, prefix + level));
            if (p != null) {
                return new double[]{p.get(0), p.get(1)};
            }
        }
        return null;
    }

    /** Road distance in km, taken as 1.2 times the great-circle distance. */
    private static long km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return Math.round(1.2 * 6371 * 2 * Math.asin(Math.sqrt(a)));
    }

    private long routeKm(Map<String, Object> rec) {
        double[] from = place(rec, "from");
        double[] to = place(rec, "to");
        return from == null || to == null ? 0 : km(from[0], from[1], to[0], to[1]);
    }

    private static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    private static String minute(long time) {
        return time <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String money(double value) {
        return String.format("%.2f", value);
    }

    private String storeFile(byte[] bytes, String tag) {
        String id = nextId("f-" + tag);
        files.put(id, bytes);
        return id;
    }

    // ------------------------------------------------------------------ account

    private Map<String, Object> loginAnswer(Map<String, Object> u) {
        Map<String, Object> info = new LinkedHashMap<>();
        for (String k : new String[]{"userId", "accountName", "nickName", "realName", "enterpriseName", "corporation",
                "linkPhone", "email", "resume", "belongArea", "belongPCode", "belongCCode", "belongTCode", "licensePhoto", "isJumpPage"}) {
            info.put(k, s(u, k));
        }
        info.put("mobilePhone", s(u, "accountName"));
        info.put("linkman", s(u, "linkMan"));
        info.put("linkMobile", s(u, "linkMobile1"));
        info.put("headImage", s(u, "headImage").isEmpty() ? null : new String[]{s(u, "headImage")});
        Map<String, Object> res = ok();
        res.put("msg", "登录成功");
        res.put("userInfo", info);
        return res;
    }

    private Object login(Request r) {
        Map<String, Object> m = missing(r, "accountName", "password", "loginArea");
        if (m != null) {
            return m;
        }
        Map<String, Object> u = userByPhone(r.p("accountName"));
        if (u == null || !r.p("accountType").equals(s(u, "userType"))) {
            return fail("10002", "该账号不存在");
        }
        if (!r.p("password").equalsIgnoreCase(s(u, "password"))) {
            return fail("10001", "密码错误");
        }
        return loginAnswer(u);
    }

    /** Checks and uses up the code sent to this phone for this purpose; null when it is right. */
    private Map<String, Object> checkCode(String phone, String type, String code) {
        Object[] sent = smsCodes.get(phone + "|" + type);
        if (sent == null || !sent[0].equals(code)) {
            return fail("10003", "验证码错误");
        }
        if (System.currentTimeMillis() > (Long) sent[1]) {
            return fail("10004", "验证码已过期，请重新获取");
        }
        smsCodes.remove(phone + "|" + type);
        return null;
    }

    private Object sendValidCode(Request r) {
        Map<String, Object> m = missing(r, "mobileNo", "sendType");
        if (m != null) {
            return m;
        }
        String phone = r.p("mobileNo");
        String type = r.p("sendType");
        boolean known = userByPhone(phone) != null;
        if (type.equals("register") && known) {
            return fail("10005", "该手机号已注册");
        }
        if (!type.equals("register") && !known) {
            return fail("10002", "该账号不存在");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone + "|" + type, new Object[]{code, System.currentTimeMillis() + SMS_VALID_MS});
        lastSms.put(phone, code);
        System.out.println("[sms] " + phone + " " + type + " " + code);
        return ok();
    }

    private Object validCodeLogin(Request r) {
        Map<String, Object> m = missing(r, "accountName", "validCode", "loginArea");
        if (m != null) {
            return m;
        }
        Map<String, Object> u = userByPhone(r.p("accountName"));
        if (u == null) {
            return fail("10002", "该账号不存在");
        }
        Map<String, Object> wrong = checkCode(r.p("accountName"), "loginCode", r.p("validCode"));
        return wrong != null ? wrong : loginAnswer(u);
    }

    private Object register(Request r) {
        Map<String, Object> m = missing(r, "accountName", "password", "validCode", "registerPCode");
        if (m != null) {
            return m;
        }
        if (userByPhone(r.p("accountName")) != null) {
            return fail("10005", "该手机号已注册");
        }
        Map<String, Object> wrong = checkCode(r.p("accountName"), "register", r.p("validCode"));
        if (wrong != null) {
            return wrong;
        }
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("userId", nextId("u"));
        u.put("accountName", r.p("accountName"));
        u.put("password", r.p("password"));
        u.put("userType", r.p("userType"));
        u.put("linkMobile1", r.p("accountName"));
        u.put("money", "0");
        u.put("score", "0");
        u.put("isAuth", "0");
        u.put("authStatus", "0");
        u.put("belongArea", r.p("registerName"));
        u.put("belongPCode", r.p("registerPCode"));
        u.put("belongCCode", r.p("registerCCode"));
        u.put("belongTCode", r.p("registerTCode"));
        u.put("isJumpPage", "1");
        table("users").add(u);
        return ok();
    }

    private Object forgetPwd(Request r) {
        Map<String, Object> m = missing(r, "phoneNum", "pwdWord", "valiDateCode");
        if (m != null) {
            return m;
        }
        Map<String, Object> u = userByPhone(r.p("phoneNum"));
        if (u == null) {
            return fail("10002", "该账号不存在");
        }
        Map<String, Object> wrong = checkCode(r.p("phoneNum"), "upPassword", r.p("valiDateCode"));
        if (wrong != null) {
            return wrong;
        }
        u.put("password", r.p("pwdWord"));
        return ok();
    }

    private Object updatePwd(Request r) {
        Map<String, Object> m = missing(r, "accountName", "oldPwd", "newPwd");
        if (m != null) {
            return m;
        }
        Map<String, Object> u = userByPhone(r.p("accountName"));
        if (u == null) {
            return fail("10002", "该账号不存在");
        }
        if (!r.p("oldPwd").equalsIgnoreCase(s(u, "password"))) {
            return fail("10001", "原密码错误");
        }
        u.put("password", r.p("newPwd"));
        return ok();
    }

    private Object registerAfterInfo(Request r) {
        Map<String, Object> m = missing(r, "userId", "enterpriseName", "belongPCode", "linkMan");
        if (m != null) {
            return m;
        }
        Map<String, Object> u = user(r.p("userId"));
        if (u == null) {
            return fail("10002", "该账号不存在");
        }
        for (String k : new String[]{"enterpriseName", "belongArea", "belongPCode", "belongCCode", "belongTCode", "linkMan"}) {
            u.put(k, r.p(k));
        }
        u.put("isJumpPage", "0");
        return ok();
    }

    private Object validateUserJumpPage(Request r) {
        Map<String, Object> u = user(r.p("userId"));
        if (u == null) {
            return fail("10002", "该账号不存在");
        }
        Map<String, Object> res = ok();
        res.put("isJumpPage", s(u, "isJumpPage"));
        return res;
    }

    private Object getMyInfo(Request r) {
        Map<String, Object> u = user(r.p("userId"));
        if (u == null) {
            return fail("10002", "该账号不存在");
        }
        Map<String, Object> info = new LinkedHashMap<>();
        for (String k : new String[]{"enterpriseName", "headImage", "linkMan", "linkMobile1", "linkMobile2", "linkPhone", "address", "money", "score", "isAuth"}) {
            info.put(k, s(u, k));
        }
        info.put("favoriteCount", String.valueOf(where("favorites", f -> s(f, "userId").equals(s(u, "userId"))).size()));
        Map<String, Object> res = ok();
        res.put("userInfo", info);
        return res;
    }

    private Object updateUserInfo(Request r) {
        Map<String, Object> m = missing(r, "userId", "enterpriseName", "linkMan", "linkMobile1");
        if (m != null) {
            return m;
        }
        Map<String, Object> u = user(r.p("userId"));
        if (u == null) {
            return fail("10002", "该账号不存在");
        }
        for (String k : new String[]{"enterpriseName", "linkMan", "linkMobile1", "linkMobile2", "linkPhone", "address"}) {
            u.put(k, r.p(k));
        }
        byte[] head = r.files.get("headImage");
        if (head != null) {
            u.put("headImage", storeFile(head, "head"));
        }
        return ok();
    }

    private Object getAuthInfo(Request r) {
        Map<String, Object> u = user(r.p("userId"));
        if (u == null) {
            return fail("10002", "该账号不存在");
        }
        Map<String, Object> info = new LinkedHashMap<>();
        for (String k : new String[]{"enterpriseName", "licensePhoto", "idcardPhoto", "enterprisePhoto", "corporation"}) {
            info.put(k, s(u, k));
        }
        Map<String, Object> res = ok();
        res.put("authStatus", s(u, "authStatus"));
        res.put("userInfo", info);
        return res;
    }

    private Object applyAuth(Request r) {
        Map<String, Object> m = missing(r, "userId", "enterpriseName");
        if (m != null) {
            return m;
        }
        Map<String, Object> u = user(r.p("userId"));
        if (u == null) {
            return fail("10002", "该账号不存在");
        }
        String status = s(u, "authStatus");
        if (status.equals("1") || status.equals("2")) {
            return fail("10006", status.equals("1") ? "认证审核中，请勿重复提交" : "您已通过认证");
        }
        if (r.files.get("att.auth.idcard") == null || r.files.get("att.auth.enterprise") == null) {
            return fail("10000", "请上传身份证和门头照片");
        }
        u.put("enterpriseName", r.p("enterpriseName"));
        u.put("idcardPhoto", storeFile(r.files.get("att.auth.idcard"), "IDCARD"));
        u.put("enterprisePhoto", storeFile(r.files.get("att.auth.enterprise"), "ent"));
        if (r.files.get("att.auth.license") != null) {
            u.put("licensePhoto", storeFile(r.files.get("att.auth.license"), "LICENSE"));
        }
        u.put("authStatus", "1");
        u.put("isAuth", "1");
        return ok();
    }

    private Object addUserLocation(Request r) {
        Map<String, Object> u = user(r.p("driver"));
        if (u == null) {
            return fail("10002", "该账号不存在");
        }
        u.put("locationName", r.p("locationName"));
        u.put("longitude", r.p("longitude"));
        u.put("latitude", r.p("latitude"));
        u.put("locateTime", System.currentTimeMillis());
        return ok();
    }

    private Object feedBack(Request r) {
        Map<String, Object> m = missing(r, "userId", "opinion");
        if (m != null) {
            return m;
        }
        table("feedbacks").add(new LinkedHashMap<>(r.params));
        return ok();
    }

    // ------------------------------------------------------------------ goods sources

    private Map<String, Object> goodsView(Map<String, Object> g, String viewer) {
        Map<String, Object> v = new LinkedHashMap<>(g);
        Map<String, Object> owner = user(s(g, "userId"));
        v.put("goodsTypeName", dict("goodsTypeList", s(g, "goodsType")));
        v.put("weightUnitName", dict("goodsWeightUnitList", s(g, "weightUnit")));
        v.put("volumeUnitName", dict("goodsWeightUnitList", s(g, "volumeUnit")));
        v.put("priceUnitName", dict("transportPriceUnitList", s(g, "priceUnit")));
        v.put("enterpriseName", owner == null ? "" : s(owner, "enterpriseName"));
        v.put("userPhoto", owner == null ? "" : s(owner, "headImage"));
        v.put("isAuth", owner != null && s(owner, "isAuth").equals("2") ? "1" : "0");
        v.put("transportDistance", routeKm(g));
        v.put("favoriteId", favoriteId(viewer, "1", s(g, "goodsSourceId")));
        v.put("isComplain", complained(viewer, "1", s(g, "goodsSourceId")) ? "1" : "0");
        return v;
    }

    private String searchText(Map<String, Object> rec) {
        StringBuilder sb = new StringBuilder();
        for (String k : new String[]{"fromPlace", "toPlace", "infoContent", "goodsName", "carTypeNeedName", "carLengthNeedName"}) {
            sb.append(' ').append(s(rec, k));
        }
        Map<String, Object> car = find("cars", "id", s(rec, "carId"));
        if (car != null) {
            sb.append(' ').append(dict("carTypeList", s(car, "carTypeCode"))).append(' ').append(s(car, "carLength")).append('米');
        }
        return sb.append(regionText(rec, "from")).append(regionText(rec, "to")).toString();
    }

    private Object publishGoodsSource(Request r) {
        Map<String, Object> m = missing(r, "userId", "fromPCode", "toPCode", "goodsType", "goodsName", "linkPhone");
        if (m != null) {
            return m;
        }
        Map<String, Object> g;
        if (r.p("goodsSourceId").isEmpty()) {
            g = new LinkedHashMap<>();
            g.put("goodsSourceId", nextId("g"));
            g.put("publishInfoId", nextId("p"));
            g.put("userId", r.p("userId"));
            table("goods").add(0, g);
        } else {
            g = find("goods", "goodsSourceId", r.p("goodsSourceId"));
            if (g == null || !s(g, "userId").equals(r.p("userId"))) {
                return fail("20001", "该货源不存在");
            }
        }
        for (String k : new String[]{"fromPlace", "toPlace", "fromPCode", "fromCCode", "fromTCode", "toPCode", "toCCode", "toTCode",
                "linkMan", "goodsType", "goodsName", "goodsClass", "price", "priceUnit", "carTypeNeed", "carTypeNeedName",
                "carLengthNeed", "carLengthNeedName", "infoContent"}) {
            g.put(k, r.p(k));
        }
        boolean volume = dict("goodsWeightUnitList", r.p("weightUnit")).equals("立方");
        g.put("weight", volume ? "" : r.p("weight"));
        g.put("weightUnit", volume ? "" : r.p("weightUnit"));
        g.put("volume", volume ? r.p("weight") : "");
        g.put("volumeUnit", volume ? r.p("weightUnit") : "");
        String phone = r.p("linkPhone");
        Map<String, Object> owner = user(r.p("userId"));
        g.put("linkMobile1", phone.matches("1\\d{10}") || owner == null ? phone : s(owner, "accountName"));
        g.put("linkMobile2", "");
        g.put("linkPhone", phone);
        g.put("isStruct", "1");
        g.put("status", "1");
        g.put("publishTime", System.currentTimeMillis());
        return ok();
    }

    private Object getPublishGoodsSource(Request r) {
        String userId = r.p("userId");
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> g : where("goods", g -> s(g, "userId").equals(userId)
                && inRegion(g, r, "from") && inRegion(g, r, "to"))) {
            mine.add(goodsView(g, userId));
        }
        Map<String, Object> res = ok();
        res.put("goodsSourcesCount", String.valueOf(mine.size()));
        return paged(res, "goodsSources", mine, r);
    }

    private Object setGoodsStatus(Request r, boolean delete) {
        Map<String, Object> m = missing(r, "publishId", "loginUserName");
        if (m != null) {
            return m;
        }
        Map<String, Object> g = find("goods", "publishInfoId", r.p("publishId"));
        Map<String, Object> u = userByPhone(r.p("loginUserName"));
        if (g == null || u == null || !s(g, "userId").equals(s(u, "userId"))) {
            return fail("20001", "该货源不存在");
        }
        if (delete) {
            table("goods").remove(g);
        } else {
            g.put("status", "4");
        }
        return ok();
    }

    private Object goodsSourceList(Request r) {
        String viewer = r.p("userId");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> g : where("goods", g -> !s(g, "status").equals("4") && inRegion(g, r, "from")
                && inRegion(g, r, "to") && matches(r.p("keywords"), searchText(g)))) {
            list.add(goodsView(g, viewer));
        }
        Map<String, Object> res = ok();
        res.put("goodsSourcesCount", String.valueOf(list.size()));
        return paged(res, "goodsSources", list, r);
    }

    // ------------------------------------------------------------------ car sources, platform, fleet

    private Map<String, Object> carView(Map<String, Object> c) {
        Map<String, Object> v = new LinkedHashMap<>();
        for (String k : new String[]{"id", "carNo", "firstNoCode", "carTypeCode", "carLength", "loadWeight", "driver", "driverPhone",
                "idCardNo", "locationName", "carPhoto"}) {
            v.put(k, s(c, k));
        }
        v.put("carTypeName", dict("carTypeList", s(c, "carTypeCode")));
        v.put("carLengthStr", dict("carLengthList", s(c, "carLength")));
        v.put("carLengthName", dict("carLengthList", s(c, "carLength")));
        v.put("locateTime", n(c, "locateTime"));
        return v;
    }

    private Map<String, Object> carSourceView(Map<String, Object> cs, String viewer) {
        Map<String, Object> v = new LinkedHashMap<>(cs);
        Map<String, Object> owner = user(s(cs, "userId"));
        Map<String, Object> car = find("cars", "id", s(cs, "carId"));
        if (car != null) {
            v.putAll(carView(car));
            v.put("carType", s(car, "carTypeCode"));
            v.put("position", s(car, "locationName").isEmpty() ? "未开启定位" : s(car, "locationName"));
            v.put("positionTime", minute(n(car, "locateTime")));
            v.put("positionUrl", car.get("lat") instanceof Number && n(car, "locateTime") > 0
                    ? "/base/service/toMap.do?location=" + car.get("lng") + "," + car.get("lat") : "");
            v.put("driverLocationName", s(car, "locationName"));
            v.put("driverLocationTime", minute(n(car, "locateTime")));
            v.put("locationUrl", v.get("positionUrl"));
        }
        v.put("id", s(cs, "carSourceId"));
        v.put("userType", owner == null ? "" : s(owner, "userType"));
        v.put("userPhoto", owner == null ? "" : s(owner, "headImage"));
        v.put("publishUserName", owner == null ? "" : s(owner, "realName"));
        v.put("publisher", owner == null ? "" : s(owner, "enterpriseName").isEmpty() ? s(owner, "realName") : s(owner, "enterpriseName"));
        v.put("isAuth", owner != null && s(owner, "isAuth").equals("2") ? "1" : "0");
        v.put("userIDNO", owner == null ? "" : s(owner, "idcardNo"));
        v.put("idcardNo", v.get("userIDNO"));
        v.put("drivingLicence", owner == null ? "" : s(owner, "drivingLicence"));
        v.put("driving", owner == null ? "" : s(owner, "drivAge"));
        v.put("linkMobile1", s(cs, "linkMobile"));
        v.put("sourceTypeName", s(cs, "sourceType").equals("02") ? "回程车源" : "本地车源");
        v.put("transportDistance", routeKm(cs));
        v.put("favoriteId", favoriteId(viewer, "2", s(cs, "carSourceId")));
        v.put("isComplain", complained(viewer, "2", s(cs, "carSourceId")) ? "1" : "0");
        return v;
    }

    private Object carSourceList(Request r) {
        String viewer = r.p("userId");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> cs : where("carSources", cs -> s(cs, "status").equals("3")
                && (r.p("sourceType").isEmpty() || r.p("sourceType").equals(s(cs, "sourceType")))
                && inRegion(cs, r, "from") && inRegion(cs, r, "to") && matches(r.p("keywords"), searchText(cs)))) {
            list.add(carSourceView(cs, viewer));
        }
        return paged(ok(), "carSources", list, r);
    }

    private Object nearCars(Request r) {
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(r.p("slat"));
            lng = Double.parseDouble(r.p("slng"));
        } catch (NumberFormatException e) {
            return fail("10000", "缺少参数：slng/slat");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> p : table("platformCars")) {
            Map<String, Object> car = find("cars", "id", s(p, "id"));
            Map<String, Object> driver = user(s(p, "driverId"));
            if (car == null || driver == null
                    || !r.p("dirverRunCityCode").isEmpty() && !sameArea(r.p("dirverRunCityCode"), s(p, "driverRunCityCode"))
                    || !r.p("carTypes").isEmpty() && !r.p("carTypes").equals(s(car, "carTypeCode"))
                    || !r.p("carLengths").isEmpty() && !r.p("carLengths").equals(s(car, "carLength"))) {
                continue;
            }
            Map<String, Object> v = carView(car);
            v.putAll(p);
            v.put("realName", s(driver, "realName"));
            v.put("mobilePhone", s(driver, "accountName"));
            v.put("idcardNo", s(driver, "idcardNo"));
            v.put("resume", s(driver, "resume"));
            v.put("userPhoto", s(driver, "headImage"));
            v.put("isAuth", s(driver, "isAuth").equals("2") ? "1" : "0");
            v.put("drivingLicensePhoto", s(driver, "licensePhoto"));
            v.put("distance", String.valueOf(km(lat, lng, ((Number) car.get("lat")).doubleValue(), ((Number) car.get("lng")).doubleValue())));
            v.put("locationUrl", "/base/service/toMap.do?location=" + car.get("lng") + "," + car.get("lat"));
            list.add(v);
        }
        list.sort((a, b) -> Long.compare(Long.parseLong(s(a, "distance")), Long.parseLong(s(b, "distance"))));
        Map<String, Object> res = ok();
        res.put("nearCarsCount", String.valueOf(list.size()));
        return paged(res, "nearCarsOfPlatformList", list, r);
    }

    private List<Map<String, Object>> fleet(String userId) {
        return where("cars", c -> s(c, "ownerId").equals(userId));
    }

    private Object getCarTeam(Request r) {
        List<Map<String, Object>> cars = new ArrayList<>();
        for (Map<String, Object> c : fleet(r.p("userId"))) {
            cars.add(carView(c));
        }
        Map<String, Object> res = ok();
        res.put("carCount", String.valueOf(cars.size()));
        res.put("cars", cars);
        return res;
    }

    private Object addCar(Request r) {
        Map<String, Object> m = missing(r, "userId", "carType", "carNo", "carLength", "loadWeight", "driver", "driverPhone");
        Map<String, Object> res = new LinkedHashMap<>();
        if (m != null) {
            res.put("code", 10000);
            res.put("msg", m.get("msg"));
            return res;
        }
        Map<String, Object> car = r.p("id").isEmpty() ? null : find("cars", "id", r.p("id"));
        Map<String, Object> same = find("cars", "carNo", r.p("carNo"));
        if (same != null && same != car) {
            res.put("code", 30001);
            res.put("msg", "该车牌号已登记");
            return res;
        }
        if (car == null) {
            car = new LinkedHashMap<>();
            car.put("id", nextId("c"));
            car.put("ownerId", r.p("userId"));
            car.put("locateTime", 0L);
            table("cars").add(car);
        }
        car.put("carNo", r.p("carNo"));
        car.put("firstNoCode", r.p("firstNo"));
        car.put("carTypeCode", r.p("carType"));
        car.put("carLength", r.p("carLength"));
        car.put("loadWeight", r.p("loadWeight"));
        car.put("driver", r.p("driver"));
        car.put("driverPhone", r.p("driverPhone"));
        car.put("idCardNo", r.p("idCardNo"));
        res.put("code", 0);
        res.put("msg", "成功");
        res.put("carCount", String.valueOf(fleet(r.p("userId")).size()));
        return res;
    }

    private Object deleteCar(Request r) {
        Map<String, Object> car = find("cars", "id", r.p("carId"));
        Map<String, Object> u = userByPhone(r.p("loginUserName"));
        if (car == null || u == null || !s(car, "ownerId").equals(s(u, "userId"))) {
            return fail("30002", "该车辆不存在");
        }
        table("cars").remove(car);
        table("monitors").removeIf(mon -> s(mon, "carId").equals(s(car, "id")));
        return ok();
    }

    private Object getCarSources(Request r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> cs : where("carSources", cs -> s(cs, "userId").equals(r.p("userId"))
                && s(cs, "sourceType").equals(r.p("sourceType")))) {
            list.add(carSourceView(cs, r.p("userId")));
        }
        Map<String, Object> res = ok();
        res.put("carSource", list);
        return res;
    }

    private Object getCanPublishCars(Request r) {
        Map<String, Object> m = missing(r, "userId");
        if (m != null) {
            return m;
        }
        List<Map<String, Object>> cars = new ArrayList<>();
        for (Map<String, Object> c : fleet(r.p("userId"))) {
            Map<String, Object> v = carView(c);
            v.put("showCarPhotIds", s(c, "carPhoto").isEmpty() ? new String[0] : new String[]{s(c, "carPhoto")});
            cars.add(v);
        }
        Map<String, Object> res = ok();
        res.put("publishCars", cars);
        return res;
    }

    private Object publishCarSource(Request r) {
        Map<String, Object> m = missing(r, "userId", "fromPCode", "carId", "sourceType", "linkMobile1");
        if (m != null) {
            return m;
        }
        Map<String, Object> car = find("cars", "id", r.p("carId"));
        if (car == null || !s(car, "ownerId").equals(r.p("userId"))) {
            return fail("30002", "该车辆不存在");
        }
        if (r.p("sourceType").equals("02") && r.p("returnBackDate").compareTo(day(System.currentTimeMillis())) < 0) {
            return fail("30003", "回程时间应在当前时间之后");
        }
        Map<String, Object> cs;
        if (r.p("publishId").isEmpty()) {
            cs = new LinkedHashMap<>();
            cs.put("carSourceId", nextId("s"));
            cs.put("publishId", nextId("q"));
            cs.put("userId", r.p("userId"));
            table("carSources").add(0, cs);
        } else {
            cs = find("carSources", "publishId", r.p("publishId"));
            if (cs == null || !s(cs, "userId").equals(r.p("userId"))) {
                return fail("30004", "该车源不存在");
            }
        }
        for (String k : new String[]{"sourceType", "carId", "fromPlace", "toPlace", "fromPCode", "fromCCode", "fromTCode",
                "toPCode", "toCCode", "toTCode", "returnBackDate", "commonPhrase", "infoContent"}) {
            cs.put(k, r.p(k));
        }
        cs.put("linkMan", r.p("linkman"));
        cs.put("linkMobile", r.p("linkMobile1"));
        cs.put("status", "3");
        cs.put("publishTime", System.currentTimeMillis());
        return ok();
    }

    private Object setCarSourceStatus(Request r, boolean delete) {
        Map<String, Object> cs = find("carSources", "publishId", r.p("publishId"));
        Map<String, Object> u = userByPhone(r.p("loginUserName"));
        if (cs == null || u == null || !s(cs, "userId").equals(s(u, "userId"))) {
            return fail("30004", "该车源不存在");
        }
        if (delete) {
            table("carSources").remove(cs);
        } else {
            cs.put("status", "4");
        }
        return ok();
    }

    // ------------------------------------------------------------------ favourites, complaints

    private String favoriteId(String userId, String type, String infoId) {
        for (Map<String, Object> f : table("favorites")) {
            if (s(f, "userId").equals(userId) && s(f, "infoType").equals(type) && s(f, "infoId").equals(infoId)) {
                return s(f, "favoriteId");
            }
        }
        return "";
    }

    private boolean complained(String userId, String type, String infoId) {
        return !where("complaints", c -> s(c, "complainPerson").equals(userId) && s(c, "infoType").equals(type)
                && s(c, "infoId").equals(infoId)).isEmpty();
    }

    private Object favoriteInfo(Request r) {
        Map<String, Object> m = missing(r, "userId", "infoType", "infoId");
        if (m != null) {
            return m;
        }
        boolean goods = r.p("infoType").equals("1");
        if (find(goods ? "goods" : "carSources", goods ? "goodsSourceId" : "carSourceId", r.p("infoId")) == null) {
            return fail("40001", "该信息已不存在");
        }
        String id = favoriteId(r.p("userId"), r.p("infoType"), r.p("infoId"));
        if (id.isEmpty()) {
            id = nextId("fav");
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("favoriteId", id);
            f.put("userId", r.p("userId"));
            f.put("infoType", r.p("infoType"));
            f.put("infoId", r.p("infoId"));
            table("favorites").add(0, f);
        }
        Map<String, Object> res = ok();
        res.put("favoriteId", id);
        return res;
    }

    private Object cancelFavorite(Request r) {
        Map<String, Object> f = find("favorites", "favoriteId", r.p("favoriteId"));
        if (f == null || !s(f, "userId").equals(r.p("userId"))) {
            return fail("40002", "该收藏不存在");
        }
        table("favorites").remove(f);
        return ok();
    }

    private Object getFavoriteInfos(Request r) {
        String userId = r.p("userId");
        if (user(userId) == null) {
            return fail("10002", "该账号不存在");
        }
        boolean goods = !r.p("type").equals("2");
        List<Map<String, Object>> list = new ArrayList<>();
        int goodsCount = 0;
        int carCount = 0;
        for (Map<String, Object> f : where("favorites", f -> s(f, "userId").equals(userId))) {
            boolean isGoods = s(f, "infoType").equals("1");
            Map<String, Object> info = isGoods ? find("goods", "goodsSourceId", s(f, "infoId"))
                    : find("carSources", "carSourceId", s(f, "infoId"));
            if (info == null) {
                continue;
            }
            if (isGoods) {
                goodsCount++;
            } else {
                carCount++;
            }
            if (isGoods == goods && inRegion(info, r, "from") && inRegion(info, r, "to")) {
                list.add(isGoods ? goodsView(info, userId) : carSourceView(info, userId));
            }
        }
        Map<String, Object> res = ok();
        res.put("goodsSourceFavoritesNum", String.valueOf(goodsCount));
        res.put("carSourceFavoritesNum", String.valueOf(carCount));
        return paged(res, "favorites", list, r);
    }

    private Object addComplain(Request r) {
        Map<String, Object> m = missing(r, "complainPerson", "infoId", "infoType", "complainContent");
        if (m != null) {
            return m;
        }
        if (complained(r.p("complainPerson"), r.p("infoType"), r.p("infoId"))) {
            return fail("70000", "对不起,请不要重复投诉");
        }
        table("complaints").add(new LinkedHashMap<>(r.params));
        return ok();
    }

    // ------------------------------------------------------------------ waybills

    private List<Map<String, Object>> responses(String shipperId, String status) {
        return where("responses", w -> s(w, "shipperId").equals(shipperId) && s(w, "status").equals(status));
    }

    private Object waybillNumInfo(Request r) {
        Map<String, Object> nums = new LinkedHashMap<>();
        nums.put("dealNum", responses(r.p("userId"), "1").size());
        nums.put("noDealNum", responses(r.p("userId"), "0").size());
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("code", 0);
        res.put("waybillNumInfo", nums);
        return res;
    }

    private Object noDealWaybillList(Request r) {
        Map<String, Map<String, Object>> byInfo = new LinkedHashMap<>();
        for (Map<String, Object> w : responses(r.p("userId"), "0")) {
            Map<String, Object> g = find("goods", "goodsSourceId", s(w, "infoId"));
            if (g == null) {
                continue;
            }
            Map<String, Object> row = byInfo.computeIfAbsent(s(g, "goodsSourceId"), id -> {
                Map<String, Object> v = new LinkedHashMap<>();
                v.put("infoId", id);
                v.put("publishId", s(g, "publishInfoId"));
                v.put("fromPlace", s(g, "fromPlace"));
                v.put("toPlace", s(g, "toPlace"));
                v.put("infoContent", s(g, "infoContent"));
                v.put("goodsClass", s(g, "goodsClass"));
                v.put("distance", routeKm(g));
                v.put("totalNum", "0");
                return v;
            });
            row.put("totalNum", String.valueOf(Integer.parseInt(s(row, "totalNum")) + 1));
        }
        return paged(ok(), "noDealWaybills", new ArrayList<>(byInfo.values()), r);
    }

    private Object noDealWaybillDetails(Request r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> w : where("responses", w -> s(w, "infoId").equals(r.p("infoId")) && s(w, "status").equals("0"))) {
            Map<String, Object> d = user(s(w, "haulier"));
            if (d == null) {
                continue;
            }
            List<String> types = new ArrayList<>();
            Map<String, Object> lastCar = null;
            for (Map<String, Object> c : fleet(s(d, "userId"))) {
                types.add(dict("carTypeList", s(c, "carTypeCode")));
                if (lastCar == null || n(c, "locateTime") > n(lastCar, "locateTime")) {
                    lastCar = c;
                }
            }
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("waybillNo", s(w, "waybillNo"));
            v.put("haulier", s(d, "userId"));
            v.put("haulierName", s(d, "realName"));
            v.put("haulierPhone", s(d, "accountName"));
            v.put("idCarNo", s(d, "idcardNo"));
            v.put("carTypeName", types);
            v.put("isAuth", s(d, "isAuth").equals("2") ? "1" : "0");
            v.put("createTime", n(w, "createTime"));
            if (lastCar != null && n(lastCar, "locateTime") > 0) {
                v.put("locationName", s(lastCar, "locationName"));
                v.put("locateTime", n(lastCar, "locateTime"));
                v.put("longitude", s(lastCar, "lng"));
                v.put("latitude", s(lastCar, "lat"));
                v.put("locationUrl", "/base/service/toMap.do?location=" + s(lastCar, "lng") + "," + s(lastCar, "lat"));
            }
            list.add(v);
        }
        return paged(ok(), "noDealWaybillDetails", list, r);
    }

    private Object driverCars(Request r) {
        if (user(r.p("userId")) == null) {
            return fail("10002", "该司机不存在");
        }
        List<Map<String, Object>> cars = new ArrayList<>();
        for (Map<String, Object> c : fleet(r.p("userId"))) {
            cars.add(carView(c));
        }
        Map<String, Object> res = ok();
        res.put("cars", cars);
        return res;
    }

    private Object dealWaybill(Request r) {
        Map<String, Object> m = missing(r, "userId", "waybillNo", "carIds");
        if (m != null) {
            return m;
        }
        Map<String, Object> w = find("responses", "waybillNo", r.p("waybillNo"));
        if (w == null || !s(w, "shipperId").equals(r.p("userId")) || !s(w, "status").equals("0")) {
            return fail("50001", "该运单不能成交");
        }
        for (String carId : r.p("carIds").split(",")) {
            Map<String, Object> car = find("cars", "id", carId);
            if (car == null || !s(car, "ownerId").equals(s(w, "haulier"))) {
                return fail("30002", "该车辆不存在");
            }
        }
        w.put("status", "1");
        w.put("carIds", r.p("carIds"));
        w.put("protocolPhoto", "");
        w.put("createTime", System.currentTimeMillis());
        return ok();
    }

    private Object completedWaybills(Request r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> w : responses(r.p("userId"), "1")) {
            Map<String, Object> g = find("goods", "goodsSourceId", s(w, "infoId"));
            Map<String, Object> d = user(s(w, "haulier"));
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("waybillNo", s(w, "waybillNo"));
            v.put("createTime", n(w, "createTime"));
            v.put("fromPlace", g == null ? "" : s(g, "fromPlace"));
            v.put("toPlace", g == null ? "" : s(g, "toPlace"));
            v.put("distance", g == null ? "" : String.valueOf(routeKm(g)));
            v.put("infoContent", g == null ? "" : s(g, "infoContent"));
            v.put("haulierName", s(d, "realName"));
            v.put("haulierPhone", s(d, "accountName"));
            v.put("protocolPhoto", s(w, "protocolPhoto"));
            List<Map<String, Object>> cars = new ArrayList<>();
            for (String carId : s(w, "carIds").split(",")) {
                Map<String, Object> car = find("cars", "id", carId);
                if (car != null) {
                    cars.add(carView(car));
                    if (n(car, "locateTime") > n(v, "locateTime")) {
                        v.put("locationName", s(car, "locationName"));
                        v.put("locateTime", n(car, "locateTime"));
                        v.put("locationUrl", "/base/service/toMap.do?location=" + s(car, "lng") + "," + s(car, "lat"));
                    }
                }
            }
            v.put("carVOs", cars);
            list.add(v);
        }
        return paged(ok(), "completedWaybills", list, r);
    }

    private Object uploadWaybillImg(Request r) {
        Map<String, Object> w = find("responses", "waybillNo", r.p("waybillNo"));
        if (w == null || !s(w, "status").equals("1")) {
            return fail("50002", "该运单不存在");
        }
        if (r.files.isEmpty()) {
            return fail("10000", "请选择图片");
        }
        List<String> ids = new ArrayList<>();
        for (byte[] photo : r.files.values()) {
            ids.add(storeFile(photo, "protocol"));
        }
        String all = s(w, "protocolPhoto").isEmpty() ? String.join(",", ids) : s(w, "protocolPhoto") + "," + String.join(",", ids);
        w.put("protocolPhoto", all);
        Map<String, Object> res = ok();
        res.put("protocolPhoto", all);
        return res;
    }

    // ------------------------------------------------------------------ monitoring

    private Map<String, Object> monitorView(Map<String, Object> mon) {
        Map<String, Object> car = find("cars", "id", s(mon, "carId"));
        Map<String, Object> v = carView(car);
        v.put("monitorRecId", s(mon, "monitorRecId"));
        v.put("carId", s(car, "id"));
        v.put("carType", s(car, "carTypeCode"));
        return v;
    }

    private Object queryMonitorCars(Request r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> mon : where("monitors", mon -> s(mon, "userId").equals(r.p("userId")))) {
            list.add(monitorView(mon));
        }
        return paged(ok(), "monitorCars", list, r);
    }

    private Object queryAddMonitorCar(Request r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : fleet(r.p("userId"))) {
            if (find("monitors", "carId", s(c, "id")) == null
                    && (s(c, "carNo") + s(c, "driver") + s(c, "driverPhone")).contains(r.p("keys"))) {
                Map<String, Object> v = carView(c);
                v.put("carId", s(c, "id"));
                list.add(v);
            }
        }
        return paged(ok(), "addMonitorCars", list, r);
    }

    private Object addMonitorCar(Request r) {
        Map<String, Object> m = missing(r, "userId", "carIds");
        if (m != null) {
            return m;
        }
        for (String carId : r.p("carIds").split(",")) {
            Map<String, Object> car = find("cars", "id", carId);
            if (car == null || !s(car, "ownerId").equals(r.p("userId"))) {
                return fail("30002", "该车辆不存在");
            }
        }
        for (String carId : r.p("carIds").split(",")) {
            if (find("monitors", "carId", carId) == null) {
                Map<String, Object> mon = new LinkedHashMap<>();
                mon.put("monitorRecId", nextId("m"));
                mon.put("userId", r.p("userId"));
                mon.put("carId", carId);
                table("monitors").add(mon);
            }
        }
        return ok();
    }

    private Object deleteMonitorCar(Request r) {
        Map<String, Object> mon = find("monitors", "monitorRecId", r.p("monitorRecId"));
        if (mon == null) {
            return fail("60001", "该监控车辆不存在");
        }
        table("monitors").remove(mon);
        return ok();
    }

    private Object checkUserBalance(Request r) {
        Map<String, Object> u = user(r.p("userId"));
        if (u == null) {
            return fail("10002", "该账号不存在");
        }
        if (Double.parseDouble(s(u, "money")) < Double.parseDouble(s(store, "lbsPrice"))) {
            return fail("60003", "余额不足，请先充值");
        }
        return ok();
    }

    private Map<String, Object> lbsAnswer(String mobile, String msg) {
        Map<String, Object> res = ok();
        String state = String.valueOf(((Map<String, Object>) store.get("lbs")).getOrDefault(mobile, "0"));
        res.put("lbsResponseCode", state);
        res.put("lbsResponseMsg", msg);
        Map<String, Object> car = find("cars", "driverPhone", mobile);
        Object located = car == null ? null : car.get("lbsTime");
        if (located != null) {
            res.put("latitude", s(car, "lat"));
            res.put("lngitude", s(car, "lng"));
            res.put("locationName", s(car, "locationName"));
            res.put("locationTime", minute((Long) located));
        }
        return res;
    }

    private Object lbsLocationQuery(Request r) {
        Map<String, Object> m = missing(r, "mobile");
        return m != null ? m : lbsAnswer(r.p("mobile"), "");
    }

    private Object lbsLocationRegister(Request r) {
        Map<String, Object> m = missing(r, "mobile");
        if (m != null) {
            return m;
        }
        ((Map<String, Object>) store.get("lbs")).put(r.p("mobile"), "1");
        return lbsAnswer(r.p("mobile"), "定位服务已开通，可以开始定位");
    }

    private Object lbsLocation(Request r) {
        Map<String, Object> m = missing(r, "mobile", "userId");
        if (m != null) {
            return m;
        }
        Map<String, Object> u = user(r.p("userId"));
        Map<String, Object> car = find("cars", "driverPhone", r.p("mobile"));
        Map<String, Object> lbs = (Map<String, Object>) store.get("lbs");
        if (u == null || car == null) {
            return fail("60001", "该监控车辆不存在");
        }
        if (!"1".equals(lbs.get(r.p("mobile"))) && !"5".equals(lbs.get(r.p("mobile")))) {
            return fail("60002", "请先开通定位服务");
        }
        double price = Double.parseDouble(s(store, "lbsPrice"));
        double money = Double.parseDouble(s(u, "money"));
        if (money < price) {
            return fail("60003", "余额不足，请先充值");
        }
        u.put("money", money(money - price));
        Map<String, Object> trade = new LinkedHashMap<>();
        trade.put("userId", s(u, "userId"));
        trade.put("tradeType", "2");
        trade.put("account", s(u, "accountName"));
        trade.put("tradeMoney", money(price));
        trade.put("tradeTime", System.currentTimeMillis());
        trade.put("payWay", "04");
        trade.put("tradeName", "车辆定位");
        trade.put("payRecNo", nextId("PR"));
        trade.put("tradeStatus", "2");
        table("trades").add(0, trade);
        car.put("lbsTime", System.currentTimeMillis());
        car.put("locateTime", System.currentTimeMillis());
        lbs.put(r.p("mobile"), "5");
        return lbsAnswer(r.p("mobile"), "定位成功：" + s(car, "locationName"));
    }

    // ------------------------------------------------------------------ wallet, points

    private double total(String userId, String tradeType) {
        double sum = 0;
        for (Map<String, Object> t : where("trades", t -> s(t, "userId").equals(userId) && s(t, "tradeType").equals(tradeType)
                && s(t, "tradeStatus").equals("2"))) {
            sum += Double.parseDouble(s(t, "tradeMoney"));
        }
        return sum;
    }

    private Object getUserBalance(Request r) {
        Map<String, Object> u = user(r.p("userId"));
        if (u == null) {
            return fail("10002", "该账号不存在");
        }
        Map<String, Object> res = ok();
        res.put("fillTotal", money(total(s(u, "userId"), "1")));
        res.put("consumeTotal", money(total(s(u, "userId"), "2")));
        res.put("remainMoney", s(u, "money"));
        return res;
    }

    private Object queryUserTrade(Request r) {
        Map<String, Object> m = missing(r, "userId", "tradeType");
        if (m != null) {
            return m;
        }
        Map<String, Object> res = ok();
        res.put("fillTotal", money(total(r.p("userId"), "1")));
        res.put("consumeTotal", money(total(r.p("userId"), "2")));
        return paged(res, "tradeRecList", where("trades", t -> s(t, "userId").equals(r.p("userId"))
                && s(t, "tradeType").equals(r.p("tradeType"))), r);
    }

    private Object scoreGifts(Request r) {
        Map<String, Object> u = user(r.p("userId"));
        if (u == null) {
            return fail("10002", "该账号不存在");
        }
        long score = Long.parseLong(s(u, "score"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> g : table("gifts")) {
            Map<String, Object> v = new LinkedHashMap<>(g);
            boolean pending = !where("exchangeRecs", e -> s(e, "userId").equals(s(u, "userId")) && s(e, "giftId").equals(s(g, "id"))
                    && s(e, "status").equals("0")).isEmpty();
            v.put("scoreGiftButton", pending ? "4" : Long.parseLong(s(g, "surplusNum")) <= 0 ? "2"
                    : score < Long.parseLong(s(g, "exchangeScore")) ? "3" : "1");
            list.add(v);
        }
        Map<String, Object> res = ok();
        res.put("accountScore", String.valueOf(score));
        return paged(res, "scoreGifts", list, r);
    }

    private Object exchange(Request r) {
        Map<String, Object> m = missing(r, "userId", "giftId", "giftType");
        if (m == null && r.p("giftType").equals("02")) {
            m = missing(r, "consigneeName", "consigneePhone", "zipCode", "consigneeAddress");
        }
        if (m != null) {
            return m;
        }
        Map<String, Object> u = user(r.p("userId"));
        Map<String, Object> g = find("gifts", "id", r.p("giftId"));
        if (u == null || g == null) {
            return fail("80001", "该礼品不存在");
        }
        long stock = Long.parseLong(s(g, "surplusNum"));
        long cost = Long.parseLong(s(g, "exchangeScore"));
        long score = Long.parseLong(s(u, "score"));
        if (stock <= 0) {
            return fail("80002", "该礼品已兑完");
        }
        if (score < cost) {
            return fail("80003", "积分不足");
        }
        g.put("surplusNum", String.valueOf(stock - 1));
        u.put("score", String.valueOf(score - cost));
        String now = minute(System.currentTimeMillis());
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("userId", s(u, "userId"));
        rec.put("giftId", s(g, "id"));
        rec.put("giftName", s(g, "giftName"));
        rec.put("giftImg", s(g, "giftImg"));
        rec.put("exchangeScore", s(g, "exchangeScore"));
        rec.put("exchangeTime", now);
        rec.put("status", "0");
        for (String k : new String[]{"consigneeName", "consigneePhone", "zipCode", "consigneeAddress"}) {
            rec.put(k, r.p(k));
        }
        table("exchangeRecs").add(0, rec);
        Map<String, Object> scoreRec = new LinkedHashMap<>();
        scoreRec.put("userId", s(u, "userId"));
        scoreRec.put("scoreItemName", "兑换" + s(g, "giftName"));
        scoreRec.put("scoreValue", "-" + cost);
        scoreRec.put("getScoreTime", now);
        table("scoreRecs").add(0, scoreRec);
        return ok();
    }

    private Object userScoreRec(Request r) {
        return paged(ok(), "userScoreRecs", where("scoreRecs", s -> s(s, "userId").equals(r.p("userId"))), r);
    }

    private Object userScoreExchangeRec(Request r) {
        return paged(ok(), "userScoreExchangeRec", where("exchangeRecs", e -> s(e, "userId").equals(r.p("userId"))), r);
    }

    // ------------------------------------------------------------------ base data, version, files

    private Map<String, Object> versions() {
        return (Map<String, Object>) store.get("dataVersions");
    }

    private Object baseDataVersion(Request r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, Object> v : versions().entrySet()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("dataCode", v.getKey());
            item.put("version", v.getValue());
            list.add(item);
        }
        Map<String, Object> res = ok();
        res.put("baseDatas", list);
        return res;
    }

    private Object periodicals(Request r) {
        List<Object> list = (List<Object>) store.get("periodicals");
        Map<String, Object> res = ok();
        res.put("dataVersion", versions().get("PERIODICAL_DATA"));
        res.put("periodicalCount", String.valueOf(list.size()));
        res.put("periodicals", list);
        return res;
    }

    private Object appVersion(Request r) {
        Map<String, Object> m = missing(r, "appCode", "appSystem");
        if (m != null) {
            return m;
        }
        Map<String, Object> res = ok();
        res.put("appInfo", store.get("appVersion"));
        return res;
    }

    private Object download(Request r) {
        byte[] bytes = files.get(r.p("id"));
        if (bytes == null) {
            return new Response(404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
        return new Response(200, "application/octet-stream", bytes);
    }
}
