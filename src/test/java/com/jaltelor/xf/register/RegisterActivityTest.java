/*
 * Walks a new user from LoginActivity through RegisterActivity against the server. Each missing
 * field makes the next-step button show its own hint toast. Every picker runs as a real activity
 * whose result is handed back with receiveResult. The phone is bound using the verification code
 * the server recorded. pick and nextShows rely on waitUntil, because picker rows and the server's
 * checks arrive asynchronously.
 */
package com.jaltelor.xf.register;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.jaltelor.xf.AppTest;
import com.jaltelor.xf.R;
import com.jaltelor.xf.activity.MediaStoreImages;
import com.jaltelor.xf.activity.SelectPictureActivity;
import com.jaltelor.xf.activity.SelectPictureActivityTest;
import com.jaltelor.xf.login.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LoginActivity 注册 -> RegisterActivity, every field and picker, bind phone, register -> AccountAuditingActivity. */
public class RegisterActivityTest extends AppTest {
    /**
     * PHONE must be unknown to the server and ID a number it accepts; TEST000001 is the number it
     * reports as already registered. The uploaded head is stored under PHONE.
     */
    static final String PHONE = "13920000001", ID = "R07199001010000017";

    /** The shown TextView under view whose text is text, or null. */
    static TextView findText(View view, String text) {
        // A view that is not visible ends the search of its whole subtree, so rows in hidden
        // panels never match.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        // Depth-first in child order: the first matching TextView found is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps field, clicks row in the picker it opens, hands the result back. */
    static void pick(RegisterActivity register, int field, Class<? extends Activity> pickerClass, String row) {
        register.findViewById(field).performClick();
        // The intent the register really started is reused to launch the picker, so the picker
        // gets the same extras.
        Intent started = waitForStart(register, pickerClass);
        Activity picker = launch(pickerClass, started);
        TextView[] hit = new TextView[1];
        // Rows may be filled in after a load, so the lookup is polled. The one-element array
        // carries the match out of the lambda.
        waitUntil(() -> (hit[0] = findText(picker.getWindow().getDecorView(), row)) != null);
        (hit[0].hasOnClickListeners() ? hit[0] : (View) hit[0].getParent()).performClick();
        // A finished picker shows the click was taken as the choice and a result was set.
        assertTrue(picker.isFinishing());
        shadowOf(register).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Waits for the latest toast to equal this exact text, so an earlier, different toast does not
     * satisfy the check.
     */
    static void nextShows(RegisterActivity register, String toast) {
        register.findViewById(R.id.tv_next_step).performClick();
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void registersNewUserThroughEveryPickerAndBindsPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreImages.install();
        // One 64x48 PNG in the app's DCIM folder, registered through MediaStoreImages so the
        // picture grid has a cell to choose.
        MediaStoreImages.addPng(new File(app.getExternalFilesDir("DCIM"), "head.png"), 64, 48, 1000);
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        login.findViewById(R.id.tv_register).performClick();
        RegisterActivity register = launch(RegisterActivity.class, waitForStart(login, RegisterActivity.class));

        // The hints come in field order: name, number, title, unit, department, job, then the
        // final reminder. Each field is filled only after its hint is seen.
        nextShows(register, str(R.string.register_name_hint));
        type(register, R.id.edit_name, "张七");
        nextShows(register, str(R.string.register_num_hint));
        type(register, R.id.edit_number, "TEST000001");
        nextShows(register, str(R.string.register_people_title_hint));
        pick(register, R.id.tv_people_title, PeopleTitleActivity.class, "一级消防士");
        nextShows(register, str(R.string.register_unit_hint));
        register.findViewById(R.id.tv_department).performClick();
        // The department field opens nothing until a unit has been chosen.
        assertNull(shadowOf(register).getNextStartedActivity());
        pick(register, R.id.tv_unit, UnitActivity.class, "市消防救援支队");
        nextShows(register, str(R.string.register_department_hint));
        pick(register, R.id.tv_department, SelectDepartmentActivity.class, "一大队-特勤站");
        assertEquals("一大队-特勤站", text(register, R.id.tv_department));
        nextShows(register, str(R.string.register_job_hint));
        pick(register, R.id.tv_job, JobActivity.class, "班长");
        nextShows(register, str(R.string.register_remind));
        // another unit drops the department chosen under the first
        pick(register, R.id.tv_unit, UnitActivity.class, "区消防救援大队");
        // The earlier department is cleared to an empty string, so its hint comes back on the next
        // step.
        assertEquals("", text(register, R.id.tv_department));
        nextShows(register, str(R.string.register_department_hint));
        pick(register, R.id.tv_department, SelectDepartmentActivity.class, "城南站");

        // head photo: storage permission first, then the picture picker
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(app).denyPermissions(storage);
        register.findViewById(R.id.ll_take_photo).performClick();
        // Storage is missing, so tapping the photo row asks for it with request code 13 instead of
        // opening the picker.
        assertEquals(13, shadowOf(register).getLastRequestedPermission().requestCode);
        shadowOf(register).getNextStartedActivity(); // the system's permission screen
        shadowOf(app).grantPermissions(storage);
        // Feeding the granted result by hand with code 13 is what makes the register open
        // SelectPictureActivity.
        register.onRequestPermissionsResult(13, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent started = waitForStart(register, SelectPictureActivity.class);
        SelectPictureActivity picker = launch(SelectPictureActivity.class, started);
        // Checks grid cell 0, the head.png added above, before confirming.
        SelectPictureActivityTest.check(picker.findViewById(R.id.gridview), 0).performClick();
        picker.findViewById(R.id.btn_ok).performClick();
        shadowOf(register).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(View.VISIBLE, register.findViewById(R.id.iv_circle).getVisibility());

        // Every field is now valid, but the number is already registered, so the bind-phone panel
        // stays hidden.
        nextShows(register, "该编号已注册");
        assertEquals(View.GONE, register.findViewById(R.id.rl_bind_phone_num).getVisibility());
        // A number the server accepts makes the next step reveal the bind-phone panel.
        type(register, R.id.edit_number, ID);
        register.findViewById(R.id.tv_next_step).performClick();
        waitUntil(() -> register.findViewById(R.id.rl_bind_phone_num).getVisibility() == View.VISIBLE);

        type(register, R.id.edit_phone, "13000000000");
        register.findViewById(R.id.ll_get_verify_code).performClick();
        // A phone the server already knows is refused when a code is requested.
        waitUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        type(register, R.id.edit_phone, PHONE);
        // The phone field shows digits grouped 3-4-4 with spaces, so PHONE reads 139 2000 0001.
        assertEquals("139 2000 0001", text(register, R.id.edit_phone));
        register.findViewById(R.id.ll_get_verify_code).performClick();
        waitUntil(() -> str(R.string.send_verify_success).equals(ShadowToast.getTextOfLatestToast()));
        // After a successful send the button is disabled and a 60-second countdown starts,
        // dropping to 59 one second later.
        assertEquals("重新获取 (60s)", text(register, R.id.tv_count_down));
        assertFalse(register.findViewById(R.id.ll_get_verify_code).isEnabled());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("重新获取 (59s)", text(register, R.id.tv_count_down));
        // The code the server last sent to PHONE is typed in as the user would.
        type(register, R.id.edit_identifying_code, server.lastCode(PHONE, 1));
        register.findViewById(R.id.tv_sure_bind).performClick();
        AccountAuditingActivity auditing = launch(AccountAuditingActivity.class, waitForStart(register, AccountAuditingActivity.class));
        assertTrue(register.isFinishing());
        // Binding stores register_status 1, opens the auditing screen and finishes the register.
        assertEquals(1, SPUtils.getInstance("login").getInt("register_status"));
        auditing.findViewById(R.id.iv_bac).performClick();
        assertTrue(auditing.isFinishing());

        // uploaded head: 64x48 fitted into 640x800 (640x480), cut to a 480 square (legacy graphics draws no circle pixels)
        BufferedImage head = ImageIO.read(new URL(server.baseUrl() + "/upload/head/" + PHONE + ".png"));
        assertEquals(480, head.getWidth());
        assertEquals(480, head.getHeight());
    }
}
