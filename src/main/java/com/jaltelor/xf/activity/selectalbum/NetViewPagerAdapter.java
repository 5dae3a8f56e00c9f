/*
 * The same pager as LocalViewPagerAdapter, except that loadImage asks Glide to use
 * DiskCacheStrategy.ALL. This keeps both the fetched original and the transformed result on disk.
 */
package com.jaltelor.xf.activity.selectalbum;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 网络图片查看：与本地相同，图片缓存到磁盘
 */
public class NetViewPagerAdapter extends LocalViewPagerAdapter {

    public NetViewPagerAdapter(List<String> urls) {
        super(urls);
    }

    @Override
    protected void loadImage(PhotoView photoView, String url) {
        Glide.with(photoView.getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(photoView);
    }
}
