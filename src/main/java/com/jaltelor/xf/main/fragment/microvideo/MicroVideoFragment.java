/*
 * Loads the micro-video page into the inherited WebView and keeps its path in urlList. getUrl
 * reports the full URL, including its random suffix.
 */
package com.jaltelor.xf.main.fragment.microvideo;

import com.jaltelor.xf.main.BaseMainFragment;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MyConfig;

/**
 *  微视频
 */
public class MicroVideoFragment extends BaseMainFragment {
    private String url;

    @Override
    public void initData() {
        super.initData();

        url = MyConfig.BASE_URL + "/10119firemencloudclass/webapp/smallVideo.html"+"?"+(int)(Math.random()*100);
        if(!urlList.contains("/10119firemencloudclass/webapp/smallVideo.html"))
            urlList.add("/10119firemencloudclass/webapp/smallVideo.html");

        // Cookies are set before loadUrl so that the first request for this URL can carry them.
        setCookie(url,getActivity());

        mWebView.loadUrl(url);

        LogUtils.e("加载fragment---------------微视频MicroVideoFragment-----------url="+url);
    }

    @Override
    public String getUrl() {
        return url;
    }
}
