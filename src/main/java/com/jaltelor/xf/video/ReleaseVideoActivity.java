/*
 * Lets the user turn a new recording, or an entry opened from a saved bean, into a draft or a
 * submission for review. A launch with a local path starts a fresh upload flow. A launch with a
 * bean fills the form from it and reuses the server copy. Saving goes through the presenter in two
 * steps. First the file is uploaded and its returned bean reaches postVideoSuccess. Then
 * handleVideoBean fills that bean from the form and pushVideoInfo sends it, and the View callbacks
 * close the progress dialog. Categories come back from SelectClassifyActivity and are kept as
 * comma-joined IDs and names.
 */
package com.jaltelor.xf.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.jaltelor.xf.R;
import com.jaltelor.xf.main.MainActivity;
import com.jaltelor.xf.util.base.BaseActivity;
import com.jaltelor.xf.util.dialog.ProgressBarDialogFragment;
import com.jaltelor.xf.util.dialog.RegisterDialogFragment;
import com.jaltelor.xf.util.utils.ActivityCollector;
import com.jaltelor.xf.util.utils.FileUtils;
import com.jaltelor.xf.util.utils.GlideHelper;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MyConfig;
import com.jaltelor.xf.video.model.ClassifyBean;
import com.jaltelor.xf.video.model.VideoBean;
import com.jaltelor.xf.video.presenter.ReleaseVideoPresenter;
import com.jaltelor.xf.video.presenter.ReleaseVideoPresenterImp;
import com.jaltelor.xf.video.view.ReleaseVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReleaseVideoActivity extends BaseActivity implements ReleaseVideoView {

    private ImageView mBacIv;
    private EditText mTitleEd;
    private EditText mSummaryEd;
    private ImageView mReleaseVideoIv;
    private RelativeLayout mSelectModuleLl;
    private TextView mSaveDraftTv;
    private TextView mPushAuditingTv;
    private TextView mModuleTv;
    private TextView mLableTv;
    private ReleaseVideoPresenter mPresenter;
    private RegisterDialogFragment mRegisterDialogFragment;
    private List<ClassifyBean> classifyList;
    private String fClassifyID = "";//一级分类ID
    private String classifyIDs = "";//所选分类ID
    private String classifyNames = "";//所选分类Name
    /**
     * Holds either the bean passed in at launch or the bean returned by the upload.
     * handleVideoBean writes the form into it, so it must be set before that method runs.
     */
    private VideoBean mVideoBean;
    /**
     * Set only when the screen is launched with a local recording and null for a saved bean.
     * Several branches use that null to tell the two cases apart.
     */
    private String outVideoPath;
    private boolean videoCanPlay;
    /**
     * Each showProgressDialogFragment call replaces this with a new dialog. The upload and save
     * callbacks dismiss the one most recently shown.
     */
    private ProgressBarDialogFragment mProgressBarDialogFragment;
    private boolean isDraft;//是草稿还是发布的

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_release_video);
    }

    @Override
    protected void initFindView() {
        mBacIv = findViewById(R.id.iv_bac);
        mTitleEd = findViewById(R.id.edit_title);
        mSummaryEd = findViewById(R.id.edit_summary);
        mReleaseVideoIv = findViewById(R.id.iv_thumbnail);
        mSelectModuleLl = findViewById(R.id.rl_module);
        mSaveDraftTv = findViewById(R.id.tv_save_draft);
        mPushAuditingTv = findViewById(R.id.tv_push_auditing);
        mModuleTv = findViewById(R.id.tv_module);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //获取结果
        if (resultCode == RESULT_OK && null != data) {//成功
            // The request code used in showSelectionDialogFragment.
            if (requestCode == MyConfig.RESULT_CODE_SELECT_CLASSIFY) {
                List<ClassifyBean> selectedList = (List<ClassifyBean>) data.getSerializableExtra("selected_list");
                // The new selection replaces any earlier one, so all three fields are reset before
                // joining. For picks with IDs 3 and 7 named A and B, classifyIDs becomes "3,7" and
                // classifyNames becomes "A,B".
                fClassifyID = "";
                classifyIDs = "";
                classifyNames = "";
                for (ClassifyBean bean : selectedList) {
                    classifyIDs = classifyIDs.equals("") ? bean.getID() : classifyIDs + "," + bean.getID();
                    classifyNames = classifyNames.equals("") ? bean.getClassifyName() : classifyNames + "," + bean.getClassifyName();
                    // The first-level ID comes from the first bean whose parent ID is non-empty;
                    // later beans do not change it.
                    if (fClassifyID.equals("")) {
                        fClassifyID = bean.getPClassifyID();
                    }
                }
                LogUtils.e("发布视频-----onActivityResult----fClassifyID：" + fClassifyID);
                mModuleTv.setText(classifyNames);
            }
        }
    }

    @Override
    public void initData() {
        mPresenter = new ReleaseVideoPresenterImp(this);
        mPresenter.checkBiddenWords();//检查是否有更新
        Intent intent = getIntent();
        // If both extras are present, the local path wins. With neither extra, the screen
        // finishes.
        if (intent.hasExtra("video_path")) {
            //获取视频路径
            outVideoPath = intent.getStringExtra("video_path");
        } else if (intent.hasExtra("video_bean")) {
            // Marking the screen as a draft has two effects: save-draft resends this bean's
            // details without an upload, and the preview plays the server copy.
            mVideoBean = (VideoBean) intent.getSerializableExtra("video_bean");
            isDraft = true;
            setDraft();
        } else {
            finish();
        }
        // Only a local recording takes its thumbnail from the file itself; a saved bean loads a
        // server image in setDraft.
        if (outVideoPath != null) {
            Glide.with(this).load(FileUtils.getUri(new File(outVideoPath), this))
                    .apply(GlideHelper.getOptionsRound(5))
                    .into(mReleaseVideoIv);
        }
    }

    /**
     * Fills the form from the saved bean and loads its image from a URL made of BASE_URL, a slash
     * and the bean's image path. fClassifyID is not restored here, so it stays empty unless
     * categories are picked again.
     */
    private void setDraft() {
        mTitleEd.setText(mVideoBean.getVideoName());
        mSummaryEd.setText(mVideoBean.getIntro());
        classifyIDs = mVideoBean.getClassifyIDs();
        classifyNames = mVideoBean.getClassifyNames();
        mModuleTv.setText(classifyNames);
        Glide.with(this).load(MyConfig.BASE_URL + "/" + mVideoBean.getImgurl())
                .apply(GlideHelper.getOptionsRound(5))
                .into(mReleaseVideoIv);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mBacIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands back the launching intent with isSuccess 0 and a message under RESULT_OK,
                // so the outcome is carried in the extras rather than in the result code.
                Intent intent = getIntent();
                intent.putExtra("isSuccess", 0);
                intent.putExtra("msg", "测试：点击了取消");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        mSelectModuleLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectionDialogFragment();
            }
        });
        mSaveDraftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //存草稿
                if (isDraft) {//草稿继续存草稿
                    showProgressDialogFragment();
                    LogUtils.e("发布视频------------------草稿继续存草稿");
                    handleVideoBean();
                } else {
                    // Set before the upload starts, so that handleVideoBean, reached through
                    // postVideoSuccess, stores the entry as a draft.
                    isDraft = true;
                    showProgressDialogFragment();
                    LogUtils.e("发布视频------------------正常存草稿");
                    mPresenter.pushVideoAuditing(outVideoPath);
                }
            }
        });
        mPushAuditingTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提交审核
                String title = mTitleEd.getText().toString();
                String summary = mSummaryEd.getText().toString();
                // The checks run in order: title, then categories, then summary. Only the first
                // missing field is reported.
                if (title.equals("")) {
                    MyConfig.makeToast(getResources().getString(R.string.input_title));
                } else if (classifyIDs.equals("")) {
                    MyConfig.makeToast(getResources().getString(R.string.select_classify));
                } else if (summary.equals("")) {
                    MyConfig.makeToast(getResources().getString(R.string.input_summary));
                } else {
                    // Cleared before either branch, so the details sent later are marked as a
                    // submission rather than a draft.
                    isDraft = false;
                    if (outVideoPath != null) {
                        // On a hit, isHasBiddenWords has already shown a toast, so nothing else
                        // happens here.
                        if (!isHasBiddenWords(title, summary)) {
                            LogUtils.e("发布视频------------------正常提交审核");
                            showProgressDialogFragment();
                            mPresenter.pushVideoAuditing(outVideoPath);
                        }
                    } else {
                        LogUtils.e("发布视频------------------草稿/驳回 发布");
                        // An entry opened from a saved bean is already on the server, so it skips
                        // the upload and only its details are sent.
                        showProgressDialogFragment();
                        handleVideoBean();
                    }
                }
            }
        });
        mReleaseVideoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //查看视频
                Intent intent = new Intent(ReleaseVideoActivity.this, VideoPlayActivity.class);
                // A draft plays the server file, whose URL is made of BASE_URL and the bean's file
                // path; otherwise the local recording is played.
                if (isDraft) {
                    intent.putExtra("video_path", MyConfig.BASE_URL + "/" + mVideoBean.getFileurl());
                    intent.putExtra("video_img", MyConfig.BASE_URL + "/" + mVideoBean.getImgurl());
                } else {
                    intent.putExtra("video_path", outVideoPath);
                }
                startActivity(intent);
            }
        });
    }

    /**
     * 违禁词判断
     *
     * @param title   标题
     * @param summary 简介
     */
    private boolean isHasBiddenWords(String title, String summary) {
        //从本地缓存获取违禁词列表
        String bbdString = SPUtils.getInstance("BiddenWords").getString("words");
        LogUtils.e("发布视频-----取出的禁用词数据----：" + bbdString);
        // The cached value is a comma-separated list. Each word is checked against the title and
        // then the summary, and the first hit shows a toast and returns true. For example, with
        // "foo,bar" and the title "a bar", the check returns true on "bar". An empty cache lets
        // any text pass.
        if (bbdString != null && !bbdString.equals("")) {
            String[] biddenWords = bbdString.split(",");
            //循环判断
            for (String word : biddenWords) {
                if (title.contains(word)) {
                    LogUtils.e("发布视频------------------检验后 标题 有禁用词：" + title);
                    MyConfig.makeToast(getResources().getString(R.string.bidden_words));
                    return true;
                }
                if (summary.contains(word)) {
                    LogUtils.e("发布视频------------------检验后 简介 有禁用词：" + summary);
                    MyConfig.makeToast(getResources().getString(R.string.bidden_words));
                    return true;
                }
            }
            LogUtils.e("发布视频------------------检验后 没有禁用词");
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Finishes every other open activity except MainActivity, however this screen was closed.
        ActivityUtils.finishOtherActivities(MainActivity.class);
    }

    /**
     * Passes the current comma-joined IDs so the picker can preselect them. The result arrives in
     * onActivityResult under the same request code.
     */
    private void showSelectionDialogFragment() {
        Intent intent = new Intent(this, SelectClassifyActivity.class);
        intent.putExtra("classifyIDs", classifyIDs);
        startActivityForResult(intent, MyConfig.RESULT_CODE_SELECT_CLASSIFY);
    }

    @Override
    public void getClassifySuccess(List<ClassifyBean> classifyBeans, String msg) {
        //获取当前一级分类的子分类列表
        classifyList = new ArrayList<>();
        // The reply is copied into classifyList. A non-empty list opens the picker, and an empty
        // list only shows a toast.
        classifyList.addAll(classifyBeans);
        if (classifyList != null) {
            if (classifyList.size() > 0) {
                showSelectionDialogFragment();
            } else {
                MyConfig.makeToast("未设置分类");
            }
        } else {
            MyConfig.makeToast(msg);
        }

    }

    /**
     * 显示加载框
     */
    protected void showProgressDialogFragment() {
        // A new dialog is made on every call, and the field keeps the newest one for the callbacks
        // to dismiss.
        mProgressBarDialogFragment = new ProgressBarDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", "视频正在上传，请稍等...");
        mProgressBarDialogFragment.setArguments(bundle);
        mProgressBarDialogFragment.show(getSupportFragmentManager(), "progress_dialogFragment");
        getFragmentManager().executePendingTransactions();
        // Made non-cancelable so the user cannot close it while the upload or save runs; only the
        // callbacks close it.
        mProgressBarDialogFragment.setCancelable(false);

    }

    @Override
    public void saveDraftSuccess(boolean b, String msg) {
    }

    @Override
    public void SaveClassifySuccess(boolean b, String msg) {
        // On failure, the dialog closes and the message is shown. On success, the upload of the
        // local file starts, and the flow continues in postVideoSuccess.
        if (!b) {
            mProgressBarDialogFragment.dismiss();
            MyConfig.makeToast(msg);
        } else {
            mPresenter.pushVideoAuditing(outVideoPath);
        }
    }

    @Override
    public void postVideoSuccess(VideoBean bean, String msg) {
        //视频上传成功
        if (bean != null) {
            mVideoBean = bean;
            // A returned bean without an ID gets the video ID "0" before its details are sent.
            if (mVideoBean.getID() == null) {
                mVideoBean.setVideoId("0");
            }
            // Second step of the save: the uploaded bean now receives the form values and is sent
            // by pushVideoInfo.
            handleVideoBean();

        } else {
            // No record was made, so this is still a new recording and not a draft.
            isDraft = false;
            mProgressBarDialogFragment.dismiss();
            MyConfig.makeToast(msg);
        }
    }

    /**
     * Only a local recording has its duration and size measured; a saved bean keeps the values it
     * already holds. The duration is divided by 1000 with truncation, so 12,500 becomes 12.
     */
    private void handleVideoBean() {
        if (outVideoPath != null) {
            int videoDuration = FileUtils.getLocalVideoDuration(outVideoPath) / 1000;
            mVideoBean.setVideoDuration(videoDuration);
            long fileLength = com.blankj.utilcode.util.FileUtils.getFileLength(outVideoPath);
            mVideoBean.setVideoSize(fileLength);

        }
        String videoName = mTitleEd.getText().toString();
        // An empty title falls back to a draft-prefixed name built from the bean's file name, so
        // an entry saved without a title still gets a name.
        if (videoName.equals("")) {
            videoName = "草稿：" + FileUtils.getFileName(mVideoBean.getFilename());
        }
        mVideoBean.setVideoName(videoName);
        mVideoBean.setIntro(mSummaryEd.getText().toString());
        mVideoBean.setFClassifyID(fClassifyID);
        mVideoBean.setClassifyIDs(classifyIDs);
        mVideoBean.setClassifyNames(classifyNames);
        // isDraft decides whether the entry is stored as a draft or as a submission; both buttons
        // set it before this point is reached.
        mVideoBean.setDraft(isDraft);
        //保存信息到服务器
        mPresenter.pushVideoInfo(mVideoBean);
    }

    @Override
    public void pushVideoInfoSuccess(boolean b, String msg) {
        // The dialog closes and the message is shown on both outcomes. Only on success is
        // MainActivity notified, if it is still alive, and this screen finished.
        mProgressBarDialogFragment.dismiss();
        //发布短视频成功
        if (b) {//成功
            LogUtils.e("拍摄返回---------------takeVideoFinish---------成功返回");
            MainActivity activity = ActivityCollector.getActivity(MainActivity.class);
            if (activity != null)
                activity.noticeReleaseSuccess(1);

            finish();
        }
        //显示结果信息
        MyConfig.makeToast(msg);
    }

}
