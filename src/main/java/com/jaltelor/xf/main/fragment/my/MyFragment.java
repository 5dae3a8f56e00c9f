/*
 * Shows the personal page. initData adds a random 0–99 query to the page URL, sets cookies for it
 * and loads it in the inherited WebView. initFindViewById only defers to the base class.
 */
package com.jaltelor.xf.main.fragment.my;

import android.view.View;

import com.jaltelor.xf.main.BaseMainFragment;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MyConfig;

/**
 * 我的
 */
public class MyFragment extends BaseMainFragment {

    private String url;

    @Override
    protected void initFindViewById(View view) {
        super.initFindViewById(view);
    }

    @Override
    public void initData() {
        super.initData();

        url = MyConfig.BASE_URL + "/10119firemencloudclass/webapp/my.html"+"?"+(int)(Math.random()*100);
        // Only the path without the random query goes into urlList, so reloading the page adds no
        // duplicate.
        if(!urlList.contains("/10119firemencloudclass/webapp/my.html"))
            urlList.add("/10119firemencloudclass/webapp/my.html");

        setCookie(url,getActivity());


        mWebView.loadUrl(url);

        LogUtils.e("加载fragment---------------我的MyFragment-----------url="+url);
    }

    @Override
    public String getUrl() {
        return url;
    }
}
