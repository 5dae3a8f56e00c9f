/*
 * Acts as a pass-through screen for a notification tap. It turns its launch Intent into an
 * intent-scheme URI, URL-decodes it, and pulls out a reminder id and a page URL. If
 * ActivityCollector holds a MainActivity, both values go to its fromPush method. Otherwise a fresh
 * MainActivity is started with them as extras. The screen closes itself in either case.
 */
package com.jaltelor.xf.hwpush;

import android.content.Intent;

import com.jaltelor.xf.R;
import com.jaltelor.xf.main.MainActivity;
import com.jaltelor.xf.util.base.BaseActivity;
import com.jaltelor.xf.util.utils.ActivityCollector;
import com.jaltelor.xf.util.utils.LogUtils;

import java.net.URLDecoder;

/**
 * 推送中转页面
 */
public class MediumActivity extends BaseActivity {


    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_medium);
    }

    @Override
    protected void initFindView() {

    }

    @Override
    public void initData() {

        LogUtils.e("华为推送-----------进入MediumActivity");
        // 拿到启动应用的Intent，并或取到点击通知栏传递过来的参数，  intent 里面有 跳转类、key、value
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//打开一个Activity作为一个新的任务，放在Task的顶部

        // The parsing below expects the decoded text to hold "&"-separated key=value pairs,
        // "msg_url=" and "#Intent;".
        String intentUri = intent.toUri(Intent.URI_INTENT_SCHEME);//解析Intent里面的信息
        intentUri = URLDecoder.decode(intentUri);
        LogUtils.e("华为推送-------------------intentUri=" + intentUri);

        if (intentUri != null && !intentUri.equals("")) {
            String[] pushIntent = intentUri.split("&");
            // Takes the value of the second "&"-separated part, so at least two parts are
            // required. For example, "...&remind_id=42&msg_url=..." gives pushIntent[1] =
            // "remind_id=42" and the value "42".
            String remind_id = pushIntent[1].split("=")[1];//提醒的id
            LogUtils.e("华为推送---------remind_id=" + remind_id);

            // 8 is the length of "msg_url=", so startIndex lands on the first character of the
            // value. The value runs up to the "#Intent;" marker that toUri puts before the
            // intent's own fields.
            int startIndex = intentUri.indexOf("msg_url=") + 8;
            int endIndex = intentUri.indexOf("#Intent;");
            String msg_url = intentUri.substring(startIndex, endIndex);//对应页面的url
            LogUtils.e("华为推送---------msgUrl=" + msg_url);

            MainActivity mainActivity = ActivityCollector.getActivity(MainActivity.class);
            LogUtils.e("华为推送---------activity=" + mainActivity);
            if (mainActivity != null) {
                mainActivity.fromPush(remind_id, msg_url);
            } else {//应用被杀死情况
                LogUtils.e("华为推送---------启动MainActivity");
                Intent launcherIntent = new Intent(this, MainActivity.class);
                launcherIntent.putExtra("remind_id", remind_id);
                launcherIntent.putExtra("msg_url", msg_url);
                startActivity(launcherIntent);
            }
        }
        // Reached on every path, including an empty URI, so this screen is removed once it has
        // handed off.
        finish();
    }
}
