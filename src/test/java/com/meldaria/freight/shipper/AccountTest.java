/*
 * Robolectric tests that drive the account screens end to end: password and SMS login,
 * registration, password reset, company info, profile, certification, password change and logout.
 * Each test calls boot() first, then acts through the shared Steps helpers and checks toasts, the
 * local login state from BaseDataUtils and the FreightApi user records returned by record(...).
 * SMS codes are never guessed; they are read from the server through lastSmsCode.
 */
package com.meldaria.freight.shipper;

import static com.meldaria.freight.shipper.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import apphost.Host;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.ImageUtil;
import com.meldaria.freight.shipper.utlis.MD5;
import freightserver.FreightApi;

/** The account. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The stored login password is the MD5 hash while the remember-password prefs keep the plain
     * text under Remember_p, so both forms are asserted.
     */
    @Test
    public void loginWithPasswordRemembersAndOpensMain() {
        boot();
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_number, SHIPPER);
        type(login, R.id.login_pwd, PASSWORD);
        click(login, R.id.login_rember_pwd);
        click(login, R.id.login_btn);
        seeToast("登陆成功！");
        assertEquals("u1001", BaseDataUtils.getUserId(login));
        assertEquals(MD5.GetMD5Code(PASSWORD), BaseDataUtils.getPassword(login));
        assertEquals(PASSWORD, prefs("Remember_pwd").getString("Remember_p", ""));
        next(login, MainActivity.class);
    }

    /**
     * Each click fixes the previous fault so exactly one rule fails at a time: empty fields, the
     * 10-digit phone 1380000000, the 4-character password 1234 below the 5 to 25 range, then the
     * well-formed but wrong 654321.
     */
    @Test
    public void loginRefusals() {
        boot();
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.login_btn);
        seeToast("手机号、密码不能为空");
        type(login, R.id.login_number, "1380000000");
        type(login, R.id.login_pwd, PASSWORD);
        click(login, R.id.login_btn);
        seeToast("手机号输入错误");
        type(login, R.id.login_number, SHIPPER);
        type(login, R.id.login_pwd, "1234");
        click(login, R.id.login_btn);
        seeToast("密码长度为5-25位");
        type(login, R.id.login_pwd, "654321");
        click(login, R.id.login_btn);
        seeToast("密码错误");
        // None of the four refusals may leave a logged-in state behind.
        assertFalse(BaseDataUtils.isLogin(login));
    }

    @Test
    public void loginWithSmsCode() {
        FreightApi server = boot();
        LoginEasyActivity easy = open(LoginEasyActivity.class);
        type(easy, R.id.login_number, SHIPPER);
        click(easy, R.id.login_sendCode);
        seeToast("验证码已发送");
        String code = server.lastSmsCode(SHIPPER);
        // Picks a code certain to be wrong: if the server sent 000000 it types 111111, otherwise
        // 000000.
        type(easy, R.id.login_code, code.equals("000000") ? "111111" : "000000");
        click(easy, R.id.login_btn);
        seeToast("验证码错误");
        type(easy, R.id.login_code, code);
        click(easy, R.id.login_btn);
        seeToast("登陆成功！");
        assertEquals("u1001", BaseDataUtils.getUserId(easy));
    }

    @Test
    public void registerLogsInAndAsksForCompanyInfo() {
        FreightApi server = boot();
        ResgiterActivity reg = open(ResgiterActivity.class);
        type(reg, R.id.resgiter_number, "13812345678");
        click(reg, R.id.resgiter_btn_ver);
        seeToast("验证码已发送");
        type(reg, R.id.resgiter_pwd, "abcde1");
        type(reg, R.id.resgiter_ver, server.lastSmsCode("13812345678"));
        click(reg, R.id.resgiter_btn);
        // The first submit leaves the agreement box unticked, so the refusal is checked before a
        // good registration.
        seeToast("您还未同意服务协议");
        click(reg, R.id.resgiter_cb_read);
        click(reg, R.id.resgiter_btn);
        seeToast("注册,登陆成功");
        // Both the server record and the local store must hold the MD5 of abcde1, not the plain
        // text.
        assertEquals(MD5.GetMD5Code("abcde1"), record(server, "users", "accountName", "13812345678").get("password"));
        assertEquals(MD5.GetMD5Code("abcde1"), BaseDataUtils.getPassword(reg));
        next(reg, FillMemberInfoActivity.class);
    }

    @Test
    public void resetPasswordThenLoginWithTheNewOne() {
        FreightApi server = boot();
        ForgetpwdActivity forget = open(ForgetpwdActivity.class);
        type(forget, R.id.forgetpwd_number, SHIPPER);
        click(forget, R.id.getym);
        // No toast is checked after sending on this screen, so the test waits until the server has
        // a code before typing one.
        assertTrue(Host.waitUntil(() -> server.lastSmsCode(SHIPPER) != null));
        type(forget, R.id.forgetpwd_newpwd, "newpass1");
        // Same wrong-code trick as the SMS login: 111111 if the sent code is 999999, else 999999.
        type(forget, R.id.forgetpwd_ym, "999999".equals(server.lastSmsCode(SHIPPER)) ? "111111" : "999999");
        click(forget, R.id.forgetpwd_save);
        seeToast("验证码错误");
        type(forget, R.id.forgetpwd_ym, server.lastSmsCode(SHIPPER));
        click(forget, R.id.forgetpwd_save);
        seeToast("修改成功");
        // Logging in with newpass1 proves the reset reached the stored account.
        login(SHIPPER, "newpass1");
    }

    @Test
    public void companyInfoIsSavedAndMainOpens() {
        FreightApi server = boot();
        // Marks this stored user with isJumpPage 1 before login; after saving, the flag must read
        // 0.
        record(server, "users", "accountName", "13800000003").put("isJumpPage", "1");
        login("13800000003", PASSWORD);
        FillMemberInfoActivity fill = open(FillMemberInfoActivity.class);
        // Clearing the company name first triggers the required-name check before valid input is
        // entered.
        type(fill, R.id.edi_company_name, "");
        click(fill, R.id.btn_infosure);
        seeToast("公司名称不能为空");
        type(fill, R.id.edi_company_name, "杭州远航物流有限公司");
        type(fill, R.id.edi_contact, "王经理");
        click(fill, R.id.edi_company_address);
        // The 330106 checked below is the code the server's region data holds for the picked 西湖
        // entry.
        pickRegion(popup().getContentView(), "浙江", "杭州", "西湖");
        click(fill, R.id.btn_infosure);
        seeToast("保存成功");
        Map<String, Object> u = record(server, "users", "accountName", "13800000003");
        assertEquals("杭州远航物流有限公司", u.get("enterpriseName"));
        assertEquals("330106", u.get("belongTCode"));
        assertEquals("0", u.get("isJumpPage"));
        next(fill, MainActivity.class);
    }

    @Test
    public void myTabShowsCompanyBalanceFavouritesAndBadge() {
        boot();
        login(SHIPPER, PASSWORD);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.tabbar_my);
        // The balance is awaited because the tab fills in asynchronously; once it shows 150元, the
        // company name and favourite count are read directly.
        assertTrue(Host.waitUntil(() -> "150元".equals(text(main, R.id.moey_num))));
        assertEquals("深圳顺达物流有限公司", text(main, R.id.my_number));
        assertEquals("0", text(main, R.id.tv_goods_collect));
        ImageView badge = main.findViewById(R.id.my_approve_img);
        // Robolectric's shadow reports which resource the drawable was created from, so the check
        // is on the resource id, not on pixels.
        assertEquals(R.drawable.certified, shadowOf(badge.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void profileEditAndHeadPhotoAreStored() {
        FreightApi server = boot();
        login(SHIPPER, PASSWORD);
        UserInfoActivity info = open(UserInfoActivity.class);
        assertTrue(Host.waitUntil(() -> "张三".equals(text(info, R.id.user_person))));
        // Waits until ImageUtil returns a non-empty path for the seeded image key f-head1 before
        // editing starts.
        assertTrue("head photo shown", Host.waitUntil(() -> ImageUtil.getImageToPath(info, "f-head1").length() > 0));
        Host.pass(100);
        // The 7-digit number 1390000 is refused before a valid 11-digit one is saved.
        type(info, R.id.user_phone, "1390000");
        click(info, R.id.user_save);
        seeToast("请填写正确联系方式");
        type(info, R.id.user_phone, "13900009999");
        type(info, R.id.user_person, "张经理");
        click(info, R.id.user_camera_layout);
        tap(popup().getContentView().findViewById(R.id.btn_take_photo));
        takePhoto(info);
        click(info, R.id.user_save);
        seeToast("保存成功");
        Map<String, Object> u = record(server, "users", "accountName", SHIPPER);
        assertEquals("张经理", u.get("linkMan"));
        assertEquals("13900009999", u.get("linkMobile1"));
        // The new photo must replace the seeded f-head1 key, and the server must hold non-empty
        // bytes for the new key.
        assertNotEquals("f-head1", u.get("headImage"));
        assertTrue(server.file((String) u.get("headImage")).length > 0);
        // Reopening the screen checks that the edited name comes back from the server, not just
        // from the old view.
        UserInfoActivity again = open(UserInfoActivity.class);
        assertTrue(Host.waitUntil(() -> "张经理".equals(text(again, R.id.user_person))));
    }

    @Test
    public void certificationWithPhotosGoesIntoReview() {
        FreightApi server = boot();
        // 13800000003 starts uncertified, unlike SHIPPER, whose My tab shows the certified badge.
        login("13800000003", PASSWORD);
        ApproveActivity approve = open(ApproveActivity.class);
        assertTrue(Host.waitUntil(() -> text(approve, R.id.approve_status).contains("未认证")));
        type(approve, R.id.approve_name, "杭州远航物流");
        // Saving with only a name is refused for the missing ID-card image; two photos, ID card
        // and then enterprise, are supplied next.
        click(approve, R.id.approve_save);
        seeToast("请选择身份证图片");
        click(approve, R.id.approve_IdCard_layout);
        tap(popup().getContentView().findViewById(R.id.btn_take_photo));
        takePhoto(approve);
        click(approve, R.id.approve_enterprise_layout);
        tap(popup().getContentView().findViewById(R.id.btn_take_photo));
        takePhoto(approve);
        click(approve, R.id.approve_save);
        seeToast("申请成功");
        // After the application the stored authStatus is 1, and a reopened screen must show 认证中
        // with no save button.
        assertEquals("1", record(server, "users", "accountName", "13800000003").get("authStatus"));
        ApproveActivity again = open(ApproveActivity.class);
        assertTrue(Host.waitUntil(() -> text(again, R.id.approve_status).contains("认证中")));
        assertFalse("no submit while in review", again.findViewById(R.id.approve_save).isShown());
    }

    @Test
    public void changePasswordLogsOutAndOnlyTheNewOneWorks() {
        boot();
        login(SHIPPER, PASSWORD);
        ChangepwdActivity change = open(ChangepwdActivity.class);
        type(change, R.id.edi_old_pwd, PASSWORD);
        type(change, R.id.edi_new_pwd, "changed1");
        // changed2 differs from changed1, so the mismatch rule fires before the real change.
        type(change, R.id.edi_sure_pwd, "changed2");
        click(change, R.id.btn_surepwd);
        seeToast("两次密码输入不一致");
        type(change, R.id.edi_sure_pwd, "changed1");
        click(change, R.id.btn_surepwd);
        seeToast("密码修改成功");
        // A successful change also logs out: the login state is false and the user id is empty.
        assertFalse(BaseDataUtils.isLogin(change));
        assertEquals("", BaseDataUtils.getUserId(change));
        next(change, LoginActivity.class);
        // The old password must now fail, and only changed1 logs in.
        LoginActivity old = open(LoginActivity.class);
        type(old, R.id.login_number, SHIPPER);
        type(old, R.id.login_pwd, PASSWORD);
        click(old, R.id.login_btn);
        seeToast("密码错误");
        login(SHIPPER, "changed1");
    }

    @Test
    public void logoutClearsTheUserAndGatesLogin() {
        boot();
        login(SHIPPER, PASSWORD);
        SettingActivity settings = open(SettingActivity.class);
        click(settings, R.id.btn_loginout);
        assertFalse(BaseDataUtils.isLogin(settings));
        assertEquals("", BaseDataUtils.getUserId(settings));
        // A freshly opened settings screen must hide the logout button once the user is logged
        // out.
        assertFalse(open(SettingActivity.class).findViewById(R.id.btn_loginout).isShown());
        MainActivity main = open(MainActivity.class);
        click(main, R.id.tabbar_waybi);
        // Opening the waybill tab while logged out must route to LoginActivity; the next started
        // intent is read to check it.
        Intent gate = nextIntent(main);
        assertEquals(LoginActivity.class.getName(), gate.getComponent().getClassName());
    }
}
