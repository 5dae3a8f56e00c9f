/*
 * Runs the main screen's network calls through OkGo and reports each outcome to the MainView given
 * to the constructor. Session checks pass from usercheckonline or loginByRefreshToken to
 * loginCSRF, whose reply ends in refreshTokenLoginSuccess; a negative online check ends in
 * userCheckOnlineFailed instead. Launch images pass from getStartupImg through JSON parsing and
 * getPicUrl to getPictureSize, and the view gets the chosen entry, or null with an error text.
 * downloadImg stores a compressed copy of an image and calls downloadFinish whether it succeeds or
 * fails. The callbacks run asynchronously, so results arrive after each method returns.
 */
package com.jaltelor.xf.main.presenter;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import com.blankj.utilcode.util.SPUtils;
import com.jaltelor.xf.R;
import com.jaltelor.xf.main.view.MainView;
import com.jaltelor.xf.start.model.StartImgBean;
import com.jaltelor.xf.util.api.Api;
import com.jaltelor.xf.util.application.AppContext;
import com.jaltelor.xf.util.utils.BitmapHelper;
import com.jaltelor.xf.util.utils.CookieHelper;
import com.jaltelor.xf.util.utils.FileUtils;
import com.jaltelor.xf.util.utils.JsonHandler;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MyConfig;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MainPresenter实现
 */
public class MainPresenterImp implements MainPresenter {
    /**
     * Receives every result; set once by the constructor and used from the callbacks.
     */
    private MainView mView;

    public MainPresenterImp(MainView navigateView) {
        mView = navigateView;
    }

    /**
     * Sets BASE_URL plus the API path as an already-encoded path, then appends both values as
     * query parameters. MathNum is 0 to 99, giving for example ...?MaxMessage_ID=0&MathNum=57.
     */
    public String getSystemMessageRequestUrl() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(MyConfig.BASE_URL+Api.Api_POST_System_Messages_Request);
        builder.appendQueryParameter("MaxMessage_ID", String.valueOf(0));//最新的消息ID
        builder.appendQueryParameter("MathNum", String.valueOf((int)(Math.random() * (100))));//随机数

        return builder.toString();
    }

    @Override
    public void getStartupImg() {
        // NO_CACHE makes OkGo neither read nor store a cached reply. On a GET the three params are
        // sent as query values.
        String url=MyConfig.BASE_URL+Api.Api_Start_Get_StartupPage_Setting;
        LogUtils.e("首页-------获取新启动页--------"+url);
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params("isall", 0)//此处的键值参数与后台配对（如有和手机端）
                .params("pageIndex", 1)//此处的键值参数与后台配对（如有和手机端）
                .params("pageSize", 1)//此处的键值参数与后台配对（如有和手机端）
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.e("首页-------获取新启动页--------onSuccess："+response.body());
                        handleStartupImgResponse(response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtils.e("首页-------获取新启动页--------失败："+response.body());
                        // A network failure reports a null image with the request_error text.
                        // Every failure path here uses this same null-plus-message shape.
                        mView.getStartImgList(null,AppContext.getInstance().getResources().getString(R.string.request_error));
                    }
                });
    }

    /**
     * An EID of "0" means success: the Data string goes to JsonHandler, whose callback needs a
     * PicInfoes key. Any other EID passes the server's Err text on. A missing EID, Data or Err
     * key, or unparsable text, throws JSONException and is reported as json_err.
     */
    private void handleStartupImgResponse(String response) {
        try {
            JSONObject jsonObject=new JSONObject(response);
            if(jsonObject.getString("EID").equals("0")){
                JsonHandler jsonHandler=new JsonHandler(jsonObject.getString("Data"), new JsonHandler.OnJsonHandler() {
                    @Override
                    public void handler(JSONObject jsonObject) throws JSONException {
                        if(jsonObject.has("PicInfoes")){//获取图片列表
                            getPicUrl(jsonObject.getString("PicInfoes"));
                        }else{
                            mView.getStartImgList(null,AppContext.getInstance().getResources().getString(R.string.json_err));
                        }
                    }
                });
                jsonHandler.handler();
            }else{
                mView.getStartImgList(null,jsonObject.getString("Err"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mView.getStartImgList(null,AppContext.getInstance().getResources().getString(R.string.json_err));
        }
    }

    /**
     * Splits PicInfoes into entries on ';', each entry into size and URL on ',', and the size into
     * width and height on '*'. For example "720*1280,urlA;1080*1920,urlB" gives two entries, the
     * first 720 wide and 1280 high. An entry without this shape throws an unchecked exception from
     * the indexing or parseInt.
     */
    private void getPicUrl(String picIns) {
        String[] aryPicPars=picIns.split(";");
        List<StartImgBean.BestPic> bestPics=new ArrayList<>();
        for(String parStr:aryPicPars){
            StartImgBean.BestPic bestPic=new StartImgBean.BestPic();
            String[] picS=parStr.split(",");//大小在前，url在后
            bestPic.setPicUrl(picS[1]);
            String[] Wh=picS[0].split("\\*");
            bestPic.setWidth(Integer.parseInt(Wh[0]));//图片的宽
            bestPic.setHeight(Integer.parseInt(Wh[1]));//图片的高

            bestPics.add(bestPic);
        }

        if(bestPics.size()>0){
            //从图片列表中挑选和本机适配的图片
            StartImgBean.BestPic bestPicN=getPictureSize(bestPics,(int) MyConfig.SCREEN_WIDTH,(int)MyConfig.SCREEN_HEIGHT,MyConfig.SCREEN_HEIGHT/MyConfig.SCREEN_WIDTH);
            LogUtils.e("首页-------获取新启动页--------最适合尺寸----Width="+bestPicN.getWidth()+"--------Height="+bestPicN.getHeight());
            mView.getStartImgList(bestPicN,"");
        }
    }


    //图片匹配,优先宽高相等的,其次宽度不小于屏幕宽的
    public StartImgBean.BestPic getPictureSize(List<StartImgBean.BestPic> list,int widthh,int heightt,float rate) {
        // For a 1080x1920 screen: [720x1280, 1080x1920] returns the exact match 1080x1920.
        // [720x1280, 1440x2560] has no exact match, so it returns the first entry at least 1080
        // wide, 1440x2560. [480x800, 720x1280] passes neither test and falls through to its last
        // entry, 720x1280.
        LogUtils.e("首页-------获取新启动页--------本机屏幕宽："+widthh+"         本机屏幕高："+heightt);
        LogUtils.e("首页-------获取新启动页--------rate："+rate);

        //存在宽高相等的图片,有就优先
        for (StartImgBean.BestPic s : list) {

            if (s.getWidth()==widthh&&s.getHeight()==heightt) {
                LogUtils.e("首页-------获取新启动页--------已找到宽高相等的图片");
                return s;
            }
        }

        //找到第一张宽大于等于本机屏幕宽的图片
        int i=0;
        // i counts the entries already passed, so list.get(i) is the current s.
        for (StartImgBean.BestPic s : list) {
            LogUtils.e("首页-------获取新启动页--------s.getWidth()："+s.getWidth());
            if (s.getWidth()>=widthh){
                LogUtils.e("首页-------获取新启动页--------s.getWidth()到这停顿");
                return list.get(i);
            }

            i++;
        }

        //获取到的list集合中的图片宽，全是小于本机屏幕宽
        //返回list集合中最后一个元素
        LogUtils.e("首页-------获取新启动页--------i ="+i+"         list.size()="+list.size());
        // After a full loop i equals list.size(), so i-1 is the last index. The caller only passes
        // a non-empty list.
        return list.get(i>0?i-1:i);
    }

    // 获取一个和屏幕尺寸相适应的最佳的图片资源
    private StartImgBean.BestPic getBestSize(List<StartImgBean.BestPic> data, float appScDisplayRate) {
        // 找一张与APP屏幕尺寸比例最为接近的图片
        int bestIndex = 0;// 最好图片的下标
        float minMis = 100f;// 一个比较大的数字
        for (int i = 0; i < data.size(); i++) {
            StartImgBean.BestPic point = data.get(i);
            float xDiff = appScDisplayRate - (float) point.getWidth()/point.getHeight();
            if (Math.abs(xDiff) < minMis) {
                minMis = Math.abs(xDiff);
                bestIndex = i;
            }
        }
        return data.get(bestIndex);
    }

    /* 图片与APP屏幕尺寸比例是否在阈值内 */
    private boolean equalRate(StartImgBean.BestPic point, float appRate) {
        return Math.abs((float) point.getWidth()/point.getHeight() - appRate) <= 0.2;
    }

    @Override
    public void downloadImg(String url,String old_pic_name) {

        // The raw download goes to the external "pic" folder and the compressed copy to
        // "launch_pic"; both use the file name FileUtils takes from the URL.
        File dir=AppContext.getInstance().getExternalFilesDir("pic");

        String fileName = FileUtils.getFileNameWithPostfix(url);

        LogUtils.e("首页-------下载新启动页--------下载新图片保存本地路径："+dir.getAbsolutePath()+File.separator+fileName);

        OkGo.<File>get(url)//
                .execute(new FileCallback(dir.getAbsolutePath(),fileName) {


                    @Override
                    public void onSuccess(Response<File> response) {
                        LogUtils.e("首页-------下载新启动页--------onSuccess："+response.body());

                        //压缩图片写入本地
                        Bitmap originBitmap=BitmapHelper.getImage(response.body().getAbsolutePath(),
                                (int)MyConfig.SCREEN_WIDTH,(int)MyConfig.SCREEN_HEIGHT);

                        // The file is decoded at screen size first, then written as PNG into
                        // launch_pic under the download's file name.
                        BitmapHelper.compressAndGenImage(originBitmap,1024,
                                AppContext.getInstance().getExternalFilesDir("launch_pic")+File.separator+fileName,
                                Bitmap.CompressFormat.PNG);


                        //删除源文件
                        response.body().delete();
                        //删除旧文件
                        if(old_pic_name!=null && !old_pic_name.equals("")) {
                            // The old image is removed only when a non-empty name is given and
                            // that file exists. The result of the delete is only logged.
                            File old = new File(AppContext.getInstance().getExternalFilesDir("launch_pic") + File.separator + old_pic_name);
                            LogUtils.e("首页-------下载启动页--------删除老图片："+old.getAbsolutePath());
                            if (old.exists()) {
                                boolean b = old.delete();
                                LogUtils.e("首页-------下载启动页--------删除老图片："+String.valueOf(b));
                            }
                        }
                        //返回下载结束
                        mView.downloadFinish();
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        // Failure also calls downloadFinish, so the view gets the same call
                        // whether or not a new image was saved.
                        LogUtils.e("首页-------下载新启动页--------onError："+response.body());
                        //返回下载结束
                        mView.downloadFinish();
                    }
                });

    }

    @Override
    public void startKeepAlive(final Handler mHandler) {
    }

    @Override
    public void usercheckonline() {
        // The reply is read as plain text, not JSON, and is handed to handleLoginResponse.
        String url=MyConfig.BASE_URL+Api.Api_Loginr_Get_RefreshTokenCheckOnline;
        LogUtils.e("首页-----------检验登录是否失效--------url=："+url);
        OkGo.<String>get(url).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtils.e("首页-----------usercheckonline--------登录返回成功："+response.body());
                handleLoginResponse(response.body());
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                LogUtils.e("首页----------usercheckonline--------登录失败："+response.body());
                mView.userCheckOnlineFailed();
            }
        });
    }

    @Override
    public void loginByRefreshToken(String refreshToken) {
        // Posts the refresh token as a form field. A network error reports failure with a fixed
        // message.
        String url=MyConfig.BASE_URL+Api.Api_Login_Post_LoginByRefreshToken;
        LogUtils.e("首页-----------refreshToken登录--------url=："+url);
        OkGo.<String>post(url)
                .params("RefreshToken",refreshToken)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.e("首页-----------refreshToken登录--------登录返回成功");
                        handleLoginByRefreshResponse(response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtils.e("首页----------refreshToken登录--------登录失败："+response.body());
                        mView.refreshTokenLoginSuccess(false,"登录失败");
                    }
                });
    }

    /**
     * ErrorID "0" stores the returned RefreshToken in the "login" SPUtils file; the true flag
     * commits the write at once. It then calls loginCSRF, so success is reported only after that
     * call answers. Any other ErrorID reports the server's ErrorMsg, and unreadable JSON reports a
     * fixed message.
     */
    private void handleLoginByRefreshResponse(String response) {
        try {
            JSONObject jsonObject=new JSONObject(response);
            if(jsonObject.getString("ErrorID").equals("0")){
                //将新的refreshToken存放起来
                SPUtils.getInstance("login").put("refreshToken",jsonObject.getString("RefreshToken"),true);

                //登陆成功后 更新CSRF
                loginCSRF();
            }else{
                mView.refreshTokenLoginSuccess(false,jsonObject.getString("ErrorMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mView.refreshTokenLoginSuccess(false,"登录数据异常");
        }
    }

    /**
     * Only the exact body "true" counts as a live session: it bumps the login count and moves on
     * to loginCSRF. Any other body, including "True", calls userCheckOnlineFailed.
     */
    private void handleLoginResponse(String response) {
        if(response.equals("true")){//返回true说明登录仍有效
            MyConfig.setLoginCount();//设置登入计数

            //登陆成功后 更新CSRF
            loginCSRF();
        }else{
            mView.userCheckOnlineFailed();
        }
    }

    //登陆成功后 更新CSRF
    private void loginCSRF() {
        // Final step of both login paths. On success CookieHelper.setCookie runs before the view
        // is told of success. A failure here reports a failed login even when the session check
        // itself passed.
        String url=MyConfig.BASE_URL+Api.Api_Get_Antiforgery;
        LogUtils.e("首页----登录----loginCSRF--------url："+url);
        OkGo.<String>get(url).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtils.e("首页--------登录---CSRF漏洞接口返回数据："+response.body());
                CookieHelper.setCookie();
                mView.refreshTokenLoginSuccess(true,"");
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                LogUtils.e("首页---------登录----CSRF漏洞接口返回失败："+response.body());
                mView.refreshTokenLoginSuccess(false,"登录数据异常");
            }
        });
    }
}
