/*
 * Drives registration, login, password reset and the mine tab through Robolectric, against the
 * server that AppHost.SERVER runs. Each test starts the app, opens the fourth bottom-bar tab and
 * works on fresh accounts built from a per-instance id. RxJava's computation scheduler is swapped
 * for a TestScheduler, so verify-code countdowns move only when tick advances it. The click, type
 * and waitToast helpers reset toasts, move focus and idle the main looper so screen checks run in
 * a set order. api, sign, login and registerUser call the app's Retrofit service directly to set
 * up and check server state.
 */
package com.tormetra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.MNScanManager;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tormetra.app.data.ApiService;
import com.tormetra.app.data.RetrofitHelper;
import com.tormetra.app.entity.HttpResult;
import com.tormetra.app.ui.LoginActivity;
import com.tormetra.app.ui.MineFragment;
import com.tormetra.app.ui.RegActivity;
import com.tormetra.app.ui.mine.AboutActivity;
import com.tormetra.app.ui.mine.ForgetPWDActivity;
import com.tormetra.app.ui.mine.HelpActivity;
import com.tormetra.app.utils.ApplicationUtils;
import com.tormetra.app.utils.SharePreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.util.MD5;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import javax.imageio.ImageIO;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/** Accounts: registration, login, password reset and the mine tab against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * Virtual time stands still until tick advances it, so a 60-second countdown is checked
     * without waiting 60 real seconds.
     */
    private final TestScheduler clock = new TestScheduler(); // the verify-code countdowns run on it
    private LeduActivity main;
    /**
     * The id is microseconds modulo 10^8, zero-padded to 8 digits, so runs get distinct accounts.
     * Example: nanoTime 123456789012345 gives 123456789012, then 56789012, then "56789012".
     */
    private final String id = String.format("%08d", (System.nanoTime() / 1000) % 100000000);
    /**
     * Continuing that example, the name is "u56789012" (9 characters, within 6 to 16) and the
     * mobile is "13956789012" (11 digits).
     */
    private final String name = "u" + id, mobile = "139" + id;

    @Before
    public void start() throws Exception {
        // Set before the app starts, so any computation scheduler the app asks for from here on is
        // clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        main = AppHost.startApp();
        ViewGroup bar = main.findViewById(R.id.mBootomBar);
        // Child 3 of the bottom bar is the tab whose views the tests read: mine_login_lay,
        // bt_login_out and the logged-in name and level.
        bar.getChildAt(3).performClick();
        AppHost.idle();
    }

    @After
    public void stop() {
        // Restores the real computation scheduler so the next test does not share this clock.
        RxJavaPlugins.setComputationSchedulerHandler(null);
        // Clears the scan image so a later scan does not read this test's QR file.
        MNScanManager.setImagePath(null);
    }

    @Test
    public void newUserRegistersThroughTheForm() throws Exception {
        RegActivity reg = openRegistration();
        type(reg, R.id.common_register_username, name);
        type(reg, R.id.register_password, "secret1");
        // type focused the password field, so the name check has already fired. Its toast comes
        // back from the server, hence waitToast instead of a direct assertion.
        waitToast("用户名可以使用");
        type(reg, R.id.register_phone, mobile);
        // Moving focus off the phone field triggers the mobile check.
        reg.findViewById(R.id.register_verify_code).requestFocus();
        waitToast("手机号可以使用");

        TextView getCode = reg.findViewById(R.id.btn_register_code);
        getCode.performClick();
        waitToast("验证码已发送");
        assertFalse(getCode.isEnabled());
        // tick(0) runs the countdown's first emission, due at time 0, which shows 60 seconds left.
        tick(0);
        assertEquals("重新获取(60)", getCode.getText().toString());
        // After 60 virtual seconds the countdown ends, and the button comes back enabled with its
        // first label.
        tick(60);
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());

        click(reg, R.id.register_gender);
        NumberPicker wheel = find(dialogView(), NumberPicker.class, null);
        // A laid-out height is needed; with height 0 the scroll below would move nothing and the
        // gender would stay unchanged.
        assertTrue(wheel.getHeight() > 0);
        // Scrolling by a third of the height moves the wheel one row if it shows three rows.
        wheel.scrollBy(0, -wheel.getHeight() / 3); // one row down: 女
        find(dialogView(), TextView.class, "确定").performClick();
        assertEquals("女", text(reg, R.id.register_gender));

        click(reg, R.id.register_birthday);
        // DatePicker months are zero-based, so 4 is May and the field reads 1990-05-17.
        find(dialogView(), DatePicker.class, null).updateDate(1990, 4, 17);
        find(dialogView(), TextView.class, "确定").performClick();
        assertEquals("1990-05-17", text(reg, R.id.register_birthday));

        click(reg, R.id.frag_tv_btn_argment);
        // next takes the intent the click queued, so the built WebActivity gets the same extras
        // the app sent.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next(WebActivity.class)).setup().get();
        assertEquals("Space3D用户协议", ((TextView) web.findViewById(R.id.title)).getText().toString());
        assertEquals("file:///android_asset/agreement.html", Shadows.shadowOf((WebView) web.findViewById(R.id.webview_more)).getLastLoadedUrl());
        // The agreement page is loaded from assets, with mixed content never allowed.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) web.findViewById(R.id.webview_more)).getSettings().getMixedContentMode());
        assertTrue(reg.getAssets().open("agreement.html").available() > 0);

        // smsTo returns the code the server sent to this mobile, which makes the registration
        // pass.
        type(reg, R.id.register_verify_code, AppHost.SERVER.smsTo(mobile));
        ((CheckBox) reg.findViewById(R.id.frag_checkbox_register)).setChecked(true);
        click(reg, R.id.bt_reg);
        waitToast("注册成功可以去登录");
        assertTrue(reg.isFinishing());
        // The new account is proven by logging in straight through the API.
        assertTrue(login(name, "secret1").success);
    }

    @Test
    public void registrationChecksEachFieldInOrder() throws Exception {
        RegActivity reg = openRegistration();
        // The code button checks the mobile first; the phone field is empty, so it refuses before
        // any request.
        click(reg, R.id.btn_register_code);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // Each pair gives a username and the toast for the first failed check. "abcde" is too
        // short, "abc_def" has an underscore, and the 17-letter name is too long.
        String[][] steps = {
                {"", "请输入用户名"}, {"abcde", "请输入6-16位有效字符"}, {"abc_def", "应为6-16位数字和字母组合"},
                {"abcdefghijklmnopq", "应为6-16位数字和字母组合"}};
        for (String[] step : steps) {
            ((EditText) reg.findViewById(R.id.common_register_username)).setText(step[0]);
            click(reg, R.id.bt_reg);
            // step[0] is the assertion message, so a failure names the input that broke.
            assertEquals(step[0], step[1], ShadowToast.getTextOfLatestToast());
        }
        ((EditText) reg.findViewById(R.id.common_register_username)).setText(name);
        String[][] more = {
                {"", "请输入密码"}, {"abc12", "密码应为6-16位数字和字母组合"}, {"abc123", "请选择性别"}};
        for (String[] step : more) {
            ((EditText) reg.findViewById(R.id.register_password)).setText(step[0]);
            click(reg, R.id.bt_reg);
            assertEquals(step[0], step[1], ShadowToast.getTextOfLatestToast());
        }
        ((TextView) reg.findViewById(R.id.register_gender)).setText("男");
        click(reg, R.id.bt_reg);
        assertEquals("请选择年龄", ShadowToast.getTextOfLatestToast());
        ((TextView) reg.findViewById(R.id.register_birthday)).setText("1990-01-01");
        click(reg, R.id.bt_reg);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        ((EditText) reg.findViewById(R.id.register_verify_code)).setText("123456");
        click(reg, R.id.bt_reg);
        // Every field is filled and only the agreement box is unchecked, so the protocol message
        // shows and the screen stays open.
        assertEquals(reg.getString(R.string.login_check_protocol_desc), ShadowToast.getTextOfLatestToast());
        assertFalse(reg.isFinishing());
    }

    @Test
    public void serverRefusesTakenNamesAndMobilesAndWrongCodes() throws Exception {
        // Registering first makes both this name and this mobile taken on the server.
        registerUser(name, mobile, "secret1");
        RegActivity reg = openRegistration();
        type(reg, R.id.common_register_username, name);
        type(reg, R.id.register_password, "secret1");
        waitToast("用户名已存在");
        type(reg, R.id.register_phone, mobile);
        ((TextView) reg.findViewById(R.id.register_gender)).setText("男");
        ((TextView) reg.findViewById(R.id.register_birthday)).setText("1990-01-01");
        // The code stays wrong on purpose; the name refusal comes before any code check.
        type(reg, R.id.register_verify_code, "000000");
        ((CheckBox) reg.findViewById(R.id.frag_checkbox_register)).setChecked(true);
        click(reg, R.id.bt_reg);
        waitToast("用户名已存在");

        ((EditText) reg.findViewById(R.id.common_register_username)).setText("v" + id);
        click(reg, R.id.bt_reg);
        waitToast("手机号已注册");

        String other = "138" + id;
        ((EditText) reg.findViewById(R.id.register_phone)).setText(other);
        click(reg, R.id.btn_register_code);
        waitToast("验证码已发送");
        String code = AppHost.SERVER.smsTo(other);
        ((EditText) reg.findViewById(R.id.register_verify_code)).setText(code.equals("000000") ? "111111" : "000000");
        click(reg, R.id.bt_reg);
        waitToast("验证码错误");
        assertFalse(reg.isFinishing());
    }

    @Test
    public void loginStoresTheTokenAndLinksToRegistrationAndReset() throws Exception {
        registerUser(name, mobile, "secret1");
        LoginActivity login = openLogin();
        click(login, R.id.bt_register);
        // Each next call asserts that this exact screen was started and uses up that intent.
        next(RegActivity.class);
        click(login, R.id.mine_login_forgetpwd);
        next(ForgetPWDActivity.class);

        EditText password = login.findViewById(R.id.frag_login_userpassword);
        click(login, R.id.frag_login_img_visiable);
        // The eye toggle switches between visible and hidden password input and back.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        click(login, R.id.frag_login_img_visiable);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        type(login, R.id.frag_common_login_phone, name);
        type(login, R.id.frag_login_userpassword, "secret1");
        click(login, R.id.bt_login);
        waitToast("登录成功");
        assertTrue(login.isFinishing());
        // Login stores the token under "token"; a signed user-info call proves the server accepts
        // it.
        String token = SharePreferenceUtils.INSTANCE.getString(login, "token");
        assertTrue(api().getUserInfo(sign(token, "SIGN_SALT_PLACEHOLDER")).blockingFirst().success);
    }

    @Test
    public void loginChecksItsFieldsAndShowsTheServersRefusal() throws Exception {
        registerUser(name, mobile, "secret1");
        LoginActivity login = openLogin();
        click(login, R.id.bt_login);
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.frag_common_login_phone, "abcde");
        login.findViewById(R.id.frag_login_userpassword).requestFocus();
        // Five characters break the name rule; the toast appears on leaving the field, with no
        // server call.
        assertEquals(login.getString(R.string.login_name_rule), ShadowToast.getTextOfLatestToast());
        // Resetting lets the next null check see only new toasts.
        ShadowToast.reset();
        type(login, R.id.frag_common_login_phone, name);
        login.findViewById(R.id.frag_login_userpassword).requestFocus();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        click(login, R.id.bt_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.frag_login_userpassword, "wrong12");
        click(login, R.id.bt_login);
        waitToast("账号或密码错误");
        assertFalse(login.isFinishing());
        // A refused login leaves no token stored at all; the value is null, not empty.
        assertEquals(null, SharePreferenceUtils.INSTANCE.getString(login, "token"));
    }

    @Test
    public void withTheServerDownLoginCodeRequestsAndResetShowTheNetworkMessage() throws Exception {
        LoginActivity login = openLogin();
        type(login, R.id.frag_common_login_phone, name);
        type(login, R.id.frag_login_userpassword, "secret1");
        RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        type(reg, R.id.register_phone, mobile);
        ForgetPWDActivity reset = Robolectric.buildActivity(ForgetPWDActivity.class).setup().get();
        type(reset, R.id.forget_phone_edit, mobile);
        type(reset, R.id.register_verify_password, "newpass1");
        // The port is saved so finally can restart the server on it; later tests still use the
        // same base URL.
        int port = new URL(AppHost.SERVER.base()).getPort();
        AppHost.SERVER.stop();
        try {
            Activity[] screens = {login, reg, reset};
            int[] buttons = {R.id.bt_login, R.id.btn_register_code, R.id.btn_register_code};
            for (int s = 0; s < screens.length; s++) {
                click(screens[s], buttons[s]);
                // Waits at most 20 rounds of 200 ms real time for the first toast, also moving the
                // test clock 60 s each round.
                for (int i = 0; i < 20 && ShadowToast.getTextOfLatestToast() == null; i++) {
                    Thread.sleep(200);
                    tick(60);
                }
                // The screen's class name is the assertion message, naming the screen that showed
                // something else.
                assertEquals(screens[s].getLocalClassName(), login.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
            }
        } finally {
            AppHost.SERVER.start(port);
        }
    }

    @Test
    public void aLaterCookieKeepsTheHostsOtherCookies() {
        HttpUrl url = HttpUrl.parse("http://cookies.test/");
        CookieJar jar = RetrofitHelper.INSTANCE.getCookieJar();
        // Two cookies are saved together for one host.
        jar.saveFromResponse(url, new ArrayList<>(List.of(Cookie.parse(url, "session=1"), Cookie.parse(url, "token=1"))));
        jar.saveFromResponse(url, new ArrayList<>(List.of(Cookie.parse(url, "token=2"))));
        // Saving token=2 later replaces only the token; session=1 survives, and insertion order is
        // kept.
        assertEquals("[session=1; path=/, token=2; path=/]", jar.loadForRequest(url).toString());
    }

    @Test
    public void cameraDeniedForGoodIsNotAskedAgain() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // Calls the fragment's callback as if the dialog for request 10010 came back denied.
        main.findFragment(MineFragment.class).onRequestPermissionsResult(10010, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // No new permission request follows the denial.
        assertNull(Shadows.shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void passwordResetWithTheTextedCode() throws Exception {
        registerUser(name, mobile, "secret1");
        LoginActivity login = openLogin();
        click(login, R.id.mine_login_forgetpwd);
        ForgetPWDActivity reset = Robolectric.buildActivity(ForgetPWDActivity.class, next(ForgetPWDActivity.class)).setup().get();
        type(reset, R.id.forget_phone_edit, mobile);
        TextView getCode = reset.findViewById(R.id.btn_register_code);
        getCode.performClick();
        // The button is disabled only once the code request succeeds, so waiting on that replaces
        // waiting on the toast.
        AppHost.idleUntil(() -> !getCode.isEnabled());
        tick(0);
        assertEquals("重新获取(60)", getCode.getText().toString());
        tick(60);
        assertTrue(getCode.isEnabled());
        type(reset, R.id.register_verify_password, "newpass1");
        // Code "0" is wrong, so the reset fails with the generic failure toast.
        type(reset, R.id.register_verify_code, "0");
        click(reset, R.id.bt_verify_passwor);
        waitToast("操作失败请稍后重试");
        type(reset, R.id.register_verify_code, AppHost.SERVER.smsTo(mobile));
        click(reset, R.id.bt_verify_passwor);
        waitToast("修改成功，请重新登录");
        assertTrue(reset.isFinishing());
        // The old password no longer works. The new one does, with the mobile number as the
        // account.
        assertEquals("账号或密码错误", login(name, "secret1").message);
        assertTrue(login(mobile, "newpass1").success);
    }

    @Test
    public void passwordResetChecksPhoneAndPassword() throws Exception {
        ForgetPWDActivity reset = Robolectric.buildActivity(ForgetPWDActivity.class).setup().get();
        // Each row holds a phone, a password and the toast for the first failed check; the mobile
        // must pass before the password is checked.
        String[][] steps = {{"", "", "请输入手机号"}, {"2391234567", "", "请输入正确的手机号"},
                {mobile, "", "请输入密码"}, {mobile, "abc12", "密码应为6-16位数字和字母组合"},
                {mobile, "abcdefghijklmnopq", "密码应为6-16位数字和字母组合"}};
        for (String[] step : steps) {
            ((EditText) reset.findViewById(R.id.forget_phone_edit)).setText(step[0]);
            ((EditText) reset.findViewById(R.id.register_verify_password)).setText(step[1]);
            click(reset, R.id.bt_verify_passwor);
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
        }
        // This mobile was never registered, so the server refuses to send a code.
        click(reset, R.id.btn_register_code); // the mobile is not registered
        waitToast("操作失败请稍后重试");
        ((EditText) reset.findViewById(R.id.register_verify_password)).setText("abcdef1");
        click(reset, R.id.bt_verify_passwor);
        // With a valid password and no code, the code check is the one that fails.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(reset.isFinishing());
    }

    @Test
    public void mineTabShowsTheUserActivatesUnbindsAndOpensHelpAndAbout() throws Exception {
        registerUser(name, mobile, "secret1");
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_login_lay).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bt_login_out).getVisibility());
        LoginActivity login = openLogin();
        type(login, R.id.frag_common_login_phone, name);
        type(login, R.id.frag_login_userpassword, "secret1");
        click(login, R.id.bt_login);
        // Waits until login has finished, then resumes main so the mine tab reloads the user.
        AppHost.idleUntil(login::isFinishing);
        backToMain();
        AppHost.idleUntil(() -> main.findViewById(R.id.bt_login_out).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.mine_login_lay).getVisibility());
        assertEquals(name, text(main, R.id.mine_logined_name));
        // A newly registered user shows level 1.
        assertEquals("LV.1", text(main, R.id.mine_logined_level));

        File qr = File.createTempFile("code", ".png");
        // Encodes a device code as a 200 by 200 QR matrix.
        BitMatrix m = new QRCodeWriter().encode("s3d-device-0001", BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        // Set modules become black (0) and the rest white (0xFFFFFF) in the PNG.
        for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        ImageIO.write(img, "png", qr);
        // The activation scan is pointed at this file, and the toast and server record below show
        // it decoded the same code.
        MNScanManager.setImagePath(qr.getPath());
        click(main, R.id.mine_active_lay);
        waitToast("设备激活成功");
        assertTrue(ShadowToast.showedToast("s3d-device-0001"));
        // The server stores the scanned code under the user's name.
        assertEquals("s3d-device-0001", AppHost.SERVER.activeCode(name));
        backToMain();
        // Activation raises the level to 2, and it shows after main resumes.
        AppHost.idleUntil(() -> "LV.2".equals(text(main, R.id.mine_logined_level)));
        assertEquals("LV.2", text(main, R.id.mine_logined_level));

        click(main, R.id.mine_help_lay);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, next(HelpActivity.class)).setup().get();
        // Each pair is a section header and its answer text.
        int[][] sections = {{R.id.help_account_lay, R.id.help_account_text}, {R.id.help_account_exists_lay, R.id.help_account_exists_text},
                {R.id.help_network_lay, R.id.help_network_text}, {R.id.help_account_forbid_lay, R.id.help_account_forbid_text},
                {R.id.help_system_lay, R.id.help_system_text}, {R.id.help_server_lay, R.id.help_server_text}};
        for (int[] s : sections) {
            click(help, s[0]);
            assertEquals(View.VISIBLE, help.findViewById(s[1]).getVisibility());
            click(help, s[0]);
            // A second click hides the text again, so it is no longer shown.
            assertFalse(help.findViewById(s[1]).isShown());
        }
        click(help, R.id.ib_exit);
        assertTrue(help.isFinishing());
        click(main, R.id.mine_about_me_lay);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next(AboutActivity.class)).setup().get();
        click(about, R.id.ib_exit);
        assertTrue(about.isFinishing());

        String token = SharePreferenceUtils.INSTANCE.getString(main, "token");
        click(main, R.id.mine_unbind_phone_lay);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.str_unbind), ((TextView) dialog.findViewById(R.id.dialog_reminder_tv_message)).getText().toString());
        dialog.findViewById(R.id.dialog_reminder_btn_positive).performClick();
        waitToast("设备解绑成功");
        // Unbinding stores an empty token rather than removing the key.
        assertEquals("", SharePreferenceUtils.INSTANCE.getString(main, "token"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_login_lay).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bt_login_out).getVisibility());
        // The old token now finds no device bound for this IMEI.
        assertEquals("设备未绑定", api().doUnBind(sign(token, "SIGN_SALT_PLACEHOLDER"), ApplicationUtils.INSTANCE.getIMEI(main)).blockingFirst().message);
    }

    @Test
    public void logOutButtonAsksThenLogsOut() throws Exception {
        registerUser(name, mobile, "secret1");
        // data of a successful login is the token string.
        String token = (String) login(name, "secret1").data;
        // Stores the token directly, skipping the login screen.
        SharePreferenceUtils.INSTANCE.putString(main, "token", token);
        backToMain();
        AppHost.idleUntil(() -> main.findViewById(R.id.bt_login_out).getVisibility() == View.VISIBLE);
        click(main, R.id.bt_login_out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.str_loginout), ((TextView) dialog.findViewById(R.id.dialog_reminder_tv_message)).getText().toString());
        // The negative button closes the dialog and keeps the token.
        dialog.findViewById(R.id.dialog_reminder_btn_negative).performClick();
        AppHost.idle();
        assertFalse(dialog.isShowing());
        assertEquals(token, SharePreferenceUtils.INSTANCE.getString(main, "token"));

        click(main, R.id.bt_login_out);
        // Confirms on the dialog captured earlier; logging out empties the token.
        dialog.findViewById(R.id.dialog_reminder_btn_positive).performClick();
        AppHost.idleUntil(() -> "".equals(SharePreferenceUtils.INSTANCE.getString(main, "token")));
        assertEquals("", SharePreferenceUtils.INSTANCE.getString(main, "token"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_login_lay).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.mine_logined_lay).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bt_login_out).getVisibility());
        // The server no longer accepts the old token.
        assertFalse(api().getUserInfo(sign(token, "SIGN_SALT_PLACEHOLDER")).blockingFirst().success);
    }

    @Test
    public void signedCallsRefuseAWrongSignatureOrUnknownToken() throws Exception {
        registerUser(name, mobile, "secret1");
        String token = (String) login(name, "secret1").data;
        ApiService api = api();
        assertEquals(name, api.getUserInfo(sign(token, "SIGN_SALT_PLACEHOLDER")).blockingFirst().data.name);
        // A signature made with another salt is refused.
        assertFalse(api.getUserInfo(sign(token, "OTHER_SALT")).blockingFirst().success);
        // The token carries time "1" but its hash was made with "2", so the signature does not
        // check out.
        assertFalse(api.getUserInfo(token + "@1@" + MD5.md5("SIGN_SALT_PLACEHOLDER" + token + "2")).blockingFirst().success);
        assertFalse(api.doActive(sign(token, "OTHER_SALT"), "code").blockingFirst().success);
        // Logging out invalidates the token on the server, so the next call fails.
        assertTrue(api.doLoginOut(sign(token, "SIGN_SALT_PLACEHOLDER")).blockingFirst().success);
        assertFalse(api.getUserInfo(sign(token, "SIGN_SALT_PLACEHOLDER")).blockingFirst().success);

        // the mine tab with a token the server no longer knows shows the server's message
        SharePreferenceUtils.INSTANCE.putString(main, "token", token);
        backToMain();
        // On resume, the mine tab shows the server's refusal of the stale token and keeps the
        // logout button hidden.
        waitToast("签名无效，请重新登录");
        assertEquals(View.GONE, main.findViewById(R.id.bt_login_out).getVisibility());
    }

    // --- helpers ---

    private LoginActivity openLogin() {
        // Robolectric only records the start, so the screen is built from the queued intent.
        click(main, R.id.mine_login_lay);
        return Robolectric.buildActivity(LoginActivity.class, next(LoginActivity.class)).setup().get();
    }

    private RegActivity openRegistration() {
        // Registration is reached through the login screen, as a user would reach it.
        click(openLogin(), R.id.bt_register);
        return Robolectric.buildActivity(RegActivity.class, next(RegActivity.class)).setup().get();
    }

    /** The user comes back to the main screen: Android pauses and resumes it around the other screen. */
    private void backToMain() {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // The pause and resume pair runs main's resume logic, which refreshes the mine tab.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        AppHost.idle();
    }

    private void tick(int seconds) {
        // Runs every clock task due within the next seconds, then idles the main looper so their
        // UI updates land; 0 runs only the tasks due now.
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        AppHost.idle();
    }

    private static Intent next(Class<? extends Activity> type) {
        Application app = RuntimeEnvironment.getApplication();
        // Removes the next queued start, so calls must come in the order the screens were opened.
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void type(Activity a, int id, String text) {
        EditText edit = a.findViewById(id);
        // Focus comes first, so the previous field's focus-loss check runs before the text
        // changes.
        edit.requestFocus();
        edit.setText(text);
    }

    private static void click(Activity a, int id) {
        // Clears old toasts, so the latest toast or null reflects only this click.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        AppHost.idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitToast(String text) throws InterruptedException {
        // Polls through AppHost until the latest toast matches, then asserts it so a mismatch
        // fails with both texts.
        AppHost.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static <T extends View> T find(View root, Class<T> type, String text) {
        // Depth-first search that returns the first match, root first. A non-null text casts to
        // TextView, so it only suits TextView types; it returns null when nothing matches.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static ApiService api() {
        return RetrofitHelper.INSTANCE.getService();
    }

    private static String sign(String token, String salt) {
        long time = System.currentTimeMillis();
        // Builds token@millis@md5(salt+token+millis). For token "t" at 1000 that is "t@1000@" plus
        // md5 of salt followed by "t1000".
        return token + "@" + time + "@" + MD5.md5(salt + token + time);
    }

    private static HttpResult<Object> login(String account, String password) {
        Map<String, String> form = new HashMap<>();
        form.put("account", account);
        form.put("password", password);
        // Blocks on the call; message holds the server's refusal text.
        return api().doLogin(form).blockingFirst();
    }

    /** A user registered through the app's API calls, with the code the server texted. */
    private static void registerUser(String name, String mobile, String password) {
        // Asks the server for a code, then reads it back with smsTo and registers with this
        // device's IMEI; each step must succeed.
        assertTrue(api().getVerifyCodeFromServer(mobile).blockingFirst().success);
        Map<String, String> form = new HashMap<>();
        form.put("name", name);
        form.put("password", password);
        form.put("mobile", mobile);
        form.put("verifyCode", AppHost.SERVER.smsTo(mobile));
        form.put("deviceImei", ApplicationUtils.INSTANCE.getIMEI(RuntimeEnvironment.getApplication()));
        assertTrue(api().doRegister(form, 0).blockingFirst().success);
    }
}
