/*
 * Reads an original and a cropped image path from the launching intent, toasts a message when the
 * original file is missing, and finishes straight from initContentView without setting any layout.
 */
package com.jaltelor.xf.activity;

import android.content.Intent;

import com.jaltelor.xf.util.base.BaseActivity;
import com.jaltelor.xf.util.utils.MyConfig;

import java.io.File;

/**
 * 裁切图片的界面
 */
public class ClipPictureActivity extends BaseActivity {
    private String croppedImagePath;

    private static final String IMAGE_PATH_ORIGINAL = "原图片路径";
    private static final String IMAGE_PATH_AFTER_CROP = "裁切后的图片路径";


    @Override
    protected void initContentView() {

        Intent intent = getIntent();
        String original_path = intent.getStringExtra(IMAGE_PATH_ORIGINAL);
        croppedImagePath = intent.getStringExtra(IMAGE_PATH_AFTER_CROP);
        if (!new File(original_path).exists()) {
            MyConfig.makeToast("源文件在SD卡上不存在");
        }

        // Runs whether or not the file exists, so the screen always closes right after the check.
        finish();
    }

    @Override
    protected void initFindView() {

    }

    @Override
    public void initData() {

    }
}
