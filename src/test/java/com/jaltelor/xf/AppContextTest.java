/*
 * Checks that the application started under Robolectric exposes its singletons and an OkGo client
 * whose cookie jar is CookieJarImpl. It also checks that MyConfig.init copies the device code,
 * name and token stored in the "login" SPUtils file into its static fields, with device type 3.
 */
package com.jaltelor.xf;

import com.blankj.utilcode.util.SPUtils;
import com.jaltelor.xf.util.application.AppContext;
import com.jaltelor.xf.util.utils.MyConfig;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.CookieJarImpl;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AppContextTest extends AppTest {
    @Test
    public void applicationStartsAndReadsStoredDeviceInfo() {
        assertNotNull(AppContext.getInstance());
        assertNotNull(AppContext.getWxapiInstance());
        assertTrue(OkGo.getInstance().getOkHttpClient().cookieJar() instanceof CookieJarImpl);

        // The values are stored before MyConfig.init, and the assertions after it show init reads
        // them from this file.
        SPUtils login = SPUtils.getInstance("login");
        login.put("device_code", "code-1");
        login.put("device_name", "phone-1");
        login.put("device_token", "token-1");
        MyConfig.init(AppContext.getInstance());
        assertEquals("code-1", MyConfig.DEVICE_CODE);
        assertEquals("phone-1", MyConfig.DEVICE_NAME);
        assertEquals("token-1", MyConfig.DEVICE_TOKEN);
        assertEquals(3, MyConfig.DEVICE_TYPE);
    }
}
