package com.jaltelor.xf.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.jaltelor.xf.R;
import com.jaltelor.xf.activity.selectalbum.LocalViewPagerAdapter;
import com.jaltelor.xf.activity.selectalbum.NetViewPagerAdapter;
import com.jaltelor.xf.util.base.BaseActivity;
import com.jaltelor.xf.util.utils.MyConfig;

import java.util.ArrayList;
import java.util.List;

//点击图片查看界面
public class CheckPictureActivity extends BaseActivity {
    private ViewPager mViewPager;
    private List<String> mPathList;
    private List<String> mRealPathList;
    private int mPosition;
    private LocalViewPagerAdapter mAdapter;

    /**
     * Values for the KEY_KIND extra; only NET is compared, so any other kind, or none, is shown as
     * local files.
     */
    public static final String NET = "url";
    public static final String LOCAL = "fileName";

    public static final String KEY_LIST = "list";
    public static final String KEY_POSITION = "position";
    public static final String KEY_KIND = "kind";

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean grant;
        // A denial or an empty result array leaves grant false, so nothing is built and the pager
        // stays without an adapter.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            grant = true;
        }else {
            grant = false;
        }

        if (grant) {
            // This is the request code sent from initData; only a grant for that request builds the
            // pager.
            if (requestCode == MyConfig.PERMISSION_READ_EXTERNAL_STORAGE_CODE) {
                init();
            }
        }
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_check_picture);
    }

    @Override
    protected void initFindView() {
        mViewPager = findViewById(R.id.viewPager);
    }

    @Override
    public void initData() {
        if (!MyConfig.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MyConfig.PERMISSION_READ_EXTERNAL_STORAGE_CODE);
        } else {
            init();
        }
    }

    private void init(){
        // Recreated on each call so a second init does not append the paths twice.
        mRealPathList = new ArrayList<>();

        Intent intent = getIntent();
        mPathList = intent.getStringArrayListExtra(KEY_LIST);
        // Defaults to the first page when the extra is absent.
        mPosition = intent.getIntExtra(KEY_POSITION, 0);

        if (intent.getStringExtra(KEY_KIND) != null && intent.getStringExtra(KEY_KIND).equals(NET)){
            mAdapter = new NetViewPagerAdapter(mPathList);
            mViewPager.setAdapter(mAdapter);
            mAdapter.setOnImageClickListener(new LocalViewPagerAdapter.OnImageClickListener() {
                @Override
                public void imageClick() {
                    finish();
                }
            });
        }else {
            handleLocalPicture();

            mAdapter = new LocalViewPagerAdapter(mRealPathList);
            mViewPager.setAdapter(mAdapter);
            mAdapter.setOnImageClickListener(new LocalViewPagerAdapter.OnImageClickListener() {
                @Override
                public void imageClick() {
                    finish();
                }
            });
        }

        // Runs after setAdapter so the pager already has pages to move to.
        mViewPager.setCurrentItem(mPosition);
    }

    private void handleLocalPicture(){
        for (int i = 0; i < mPathList.size(); i++) {
            mRealPathList.add("file://" + mPathList.get(i));
        }
    }

    private void handleNetPicture(){

    }
}
