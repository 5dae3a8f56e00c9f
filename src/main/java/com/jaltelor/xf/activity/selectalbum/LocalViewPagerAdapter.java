/*
 * Supplies one zoomable PhotoView page for each string in the list, and forwards both of
 * PhotoView's tap callbacks to a single OnImageClickListener. Pages are created when the ViewPager
 * asks for them and removed again in destroyItem. The page view itself serves as the key object,
 * which isViewFromObject compares by identity. Loading goes through the overridable loadImage, so
 * subclasses change only how an image is fetched. The list is held by reference, so changes to it
 * must be followed by notifyDataSetChanged.
 */
package com.jaltelor.xf.activity.selectalbum;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 本地图片查看：每页一个可缩放的PhotoView，用Glide加载，单击图片回调imageClick
 */
public class LocalViewPagerAdapter extends PagerAdapter {
    /**
     * May be null. getCount then reports 0, so instantiateItem is never asked for a page.
     */
    protected final List<String> mUris;
    private OnImageClickListener mOnImageClickListener;

    public LocalViewPagerAdapter(List<String> uris) {
        mUris = uris;
    }

    @Override
    public int getCount() {
        return mUris == null ? 0 : mUris.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(container.getContext());
        loadImage(photoView, mUris.get(position));
        // Both the photo-tap and view-tap callbacks call the same listener. A tap anywhere on the
        // page therefore reaches imageClick, whichever of the two PhotoView reports.
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (mOnImageClickListener != null) mOnImageClickListener.imageClick();
            }
        });
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (mOnImageClickListener != null) mOnImageClickListener.imageClick();
            }
        });
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    /**
     * 加载一页图片，子类可改变加载方式
     */
    protected void loadImage(PhotoView photoView, String uri) {
        // Uses Glide with its default caching. NetViewPagerAdapter overrides this to cache to
        // disk.
        Glide.with(photoView.getContext()).load(uri).into(photoView);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /**
     * The listener is read at tap time, so setting it after pages already exist still takes
     * effect.
     */
    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        mOnImageClickListener = onImageClickListener;
    }

    public interface OnImageClickListener {
        void imageClick();
    }
}
