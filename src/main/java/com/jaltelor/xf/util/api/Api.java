/*
 * Holds server endpoint paths as relative strings beginning with /api, grouped by feature such as
 * login, registration, startup images, micro videos and subscriptions. The fields are public
 * static and not final, so any code may reassign one, and every later reader sees the new value.
 */
package com.jaltelor.xf.util.api;

public class Api {
    public static String api_login_post_login_wechat= "/api/login_wechat_code";//通过微信code登录

    //设置角色与应急分类字典类
    public static String API_SETTING_GET_CLASSIFY_FIRST = "/api/setting/firstclassify";        //得到一级分类列表
    public static String API_SETTING_GET_CLASSIFY_SECOND = "/api/setting/secondclassify";        //得到二级分类列表 参数 一级分类id
    public static String Api_Login = "/api/login";               //上传登录
    public static String Api_Get_Antiforgery = "/api/antiforgery";               //获取防伪
    public static String Api_Register_Get_ForBiddenWords="/api/setting/forbiddenwords";//获取敏感词列表
    /**
     * Several paths share the /api/10040FireMenBase prefix, so a change to that segment has to be
     * made in each such field.
     */
    public static String Api_Register_Get_JobList="/api/10040FireMenBase/firetitlelist";//获取职位列表
    public static String Api_Register_Get_PeopleTitleList="/api/10040FireMenBase/firegradelist";//获取人员等级列表
    public static String Api_Register_Get_UnitList="/api/base/unitlist";//获取单位列表
    /**
     * Ends with a slash, so whatever is appended becomes the next path segment after orgtree.
     */
    public static String Api_Register_Get_UnitOrgtree="/api/base/orgtree/";//获取单位下部门列表
    public static String Api_Register_Get_Check_idCode="/api/10040FireMenBase/idcode_check";//获取校验身份证号接口
    public static String Api_Register_Post_Register="/api/10040FireMenBase/register";//提交注册信息接口
    public static String Api_Register_Post_GetVerCode = "/api/vercode_generate";   //获取验证码
    public static String Api_Register_Get_Check_phone="/api/10040FireMenBase/mphone_check";//获取校验手机号接口
    //修改手机号相关
    public static String Api_Login_Post_LoginByPhone="/api/loginbymphone";//手机号密码登录接口
    public static String Api_Setting_Post_Change_Phone_Num="/api/10040FireMenBase/firemen_changemphone";//修改手机号
    public static String Api_Setting_Post_Login_Out="/api/logout";//退出登录


    //应急启动页相关接口
    public static String Api_Start_Get_StartupPage_Setting = "/api/setting/startuppic/getlist";//获取设置中启动页图片
    public static String Api_Start_Get_StartupPage = "/api/homepage/startuppic/getlist";//获取首页的启动页图片

    //视频相关
    public static String Api_Register_Delete_MicroVideo = "/api/microvideo/{deletetype}/{id}";//删除视频
    public static String Api_Register_Put_MicroVideo = "/api/microvideo/{puttype}/{id}";//更新视频
    public static String Api_Register_Post_Save_MicroVideo = "/api/microvideo/save/{id}";//后台生成录制的视频
    /**
     * Ends with a slash, so an appended value lands directly after microvideo/.
     */
    public static String Api_Register_Post_Upload_MicroVideo = "/api/file/one/microvideo/";//上传视频
    public static String Api_Register_Post_Upload_MicroVideo_Save = "/api/microvideo/save/";//保存视频
    //得到系统消息
    public static String Api_POST_System_Messages_Request = "";
    //我的订阅相关
    public static String Api_Setting_Classify="/api/setting/classify";//获取我的订阅详情列表
    public static String Api_Setting_Classifysave="/api/setting/classifysave";//更新我的订阅详情列表
    public static String Api_Setting_Mysubscriptions="/api/setting/mysubscriptions";//获取我的订阅

    public static String Api_Loginr_Get_RefreshTokenCheckOnline="/api/usercheckonline";//获取刷新token在线登录验证码
    public static String Api_Login_Post_LoginByRefreshToken="/api/loginbyrefreshtoken";//获取refreshtoken在线登录

}
