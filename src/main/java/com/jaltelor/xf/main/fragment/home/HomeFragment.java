/*
 * Shows the home web page. initData builds the page URL with a random suffix, stores the bare path
 * once in the inherited urlList, sets cookies for the full URL and then loads it into the
 * inherited WebView. getUrl returns that URL, or null until initData has run.
 */
package com.jaltelor.xf.main.fragment.home;

import com.jaltelor.xf.main.BaseMainFragment;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MyConfig;
import com.tencent.smtt.sdk.WebView;

/**
 * 首页
 */
public class HomeFragment extends BaseMainFragment {
    private String url;

    @Override
    public void initData() {
        super.initData();

        //加载主页
        url = MyConfig.BASE_URL + "/10119firemencloudclass/webapp/home.html"+"?"+(int)(Math.random()*100);

        if(!urlList.contains("/10119firemencloudclass/webapp/home.html"))
            urlList.add("/10119firemencloudclass/webapp/home.html");

        setCookie(url,getActivity());


        mWebView.loadUrl(url);

        LogUtils.e("加载fragment----------------------------------首页HomeFragment-----url="+url);
    }
    private void loadUrlWithFont(WebView mWebView, String URL) {
    }

    @Override
    public String getUrl() {
        return url;
    }
}
