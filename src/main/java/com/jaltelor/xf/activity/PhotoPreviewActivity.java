/*
 * Shows a list of image paths as a full-screen black pager, with an "n/total" counter at the top,
 * and tapping an image closes the screen. initContentView builds the views in code. initData reads
 * the extras and attaches a LocalViewPagerAdapter whose tap callback calls finish(). initEvent
 * keeps the counter in step with page changes. initData and initEvent both use mViewPager, so
 * initContentView has to run before them.
 */
package com.jaltelor.xf.activity;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jaltelor.xf.activity.selectalbum.LocalViewPagerAdapter;
import com.jaltelor.xf.util.base.BaseActivity;

import java.util.ArrayList;

/**
 * 已选图片预览：extras "extra_photos"（图片路径）与 "extra_current_item"（起始页），单击图片返回
 */
public class PhotoPreviewActivity extends BaseActivity {
    public static final String EXTRA_PHOTOS = "extra_photos";
    public static final String EXTRA_CURRENT_ITEM = "extra_current_item";

    private ViewPager mViewPager;
    private TextView mIndexTv;
    private ArrayList<String> mPhotos;

    @Override
    protected void initContentView() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mViewPager = new ViewPager(this);
        // ViewPager saves and restores its state under its view id, and a view built in code has
        // no id until one is assigned.
        mViewPager.setId(View.generateViewId());
        root.addView(mViewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mIndexTv = new TextView(this);
        mIndexTv.setTextColor(Color.WHITE);
        mIndexTv.setTextSize(16);
        // The padding is 16dp converted to pixels. At density 3.0 that is 48px on the sides and
        // bottom and 96px at the top.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        mIndexTv.setPadding(pad, pad * 2, pad, pad);
        root.addView(mIndexTv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    @Override
    protected void initFindView() {
    }

    @Override
    public void initData() {
        mPhotos = getIntent().getStringArrayListExtra(EXTRA_PHOTOS);
        // A missing extra becomes an empty list. The pager then has no pages, and showIndex leaves
        // the counter blank.
        if (mPhotos == null) mPhotos = new ArrayList<>();
        LocalViewPagerAdapter adapter = new LocalViewPagerAdapter(mPhotos);
        adapter.setOnImageClickListener(new LocalViewPagerAdapter.OnImageClickListener() {
            @Override
            public void imageClick() {
                finish();
            }
        });
        mViewPager.setAdapter(adapter);
        int current = getIntent().getIntExtra(EXTRA_CURRENT_ITEM, 0);
        // ViewPager clamps an out-of-range index to the adapter's range. That is why the counter
        // reads getCurrentItem() back: a start index of 7 with 3 photos shows "3/3".
        mViewPager.setCurrentItem(current);
        showIndex(mViewPager.getCurrentItem());
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // onPageSelected does not fire for the starting page, which is why initData calls
                // showIndex once itself.
                showIndex(position);
            }
        });
    }

    private void showIndex(int position) {
        // position is zero-based, so position 0 of 5 photos shows "1/5".
        mIndexTv.setText(mPhotos.isEmpty() ? "" : (position + 1) + "/" + mPhotos.size());
    }
}
