/*
 * Shows local videos in a grid where each cell has a rounded thumbnail, a duration label and a
 * selection mark driven by the bean's selected flag. getView reuses cells through a tagged
 * ViewHolder and loads the thumbnail with Glide from one of two sources depending on the Android
 * version. It wires a tap on the thumbnail to the listener together with that cell's selection
 * ImageView. MyTask is an AsyncTask that pulls a frame from a video with
 * FFmpegMediaMetadataRetriever on a background thread, then puts it into a holder's thumbnail view
 * on the UI thread.
 */
package com.jaltelor.xf.video.adapter;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jaltelor.xf.R;
import com.jaltelor.xf.util.application.AppContext;
import com.jaltelor.xf.util.utils.FileUtils;
import com.jaltelor.xf.util.utils.GlideHelper;
import com.jaltelor.xf.util.utils.MyConfig;
import com.jaltelor.xf.video.model.VideoBean;

import java.io.File;
import java.util.List;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * 数据适配器
 **/

public class SelectVideoGridViewAdapter extends BaseAdapter {
    /**
     * Taken from the application context once and passed to FileUtils.getThumbnail for every cell
     * on Android Q and later.
     */
    private final ContentResolver contentResolver;

    public interface OnRecyclerViewItemClickListener {
        /**
         * The ImageView is the tapped cell's selection mark, handed over so the listener can
         * update that mark in place without a full rebind.
         */
        void onItemClick(int postion, ImageView iv);
    }

    private LayoutInflater mInflater;
    private OnRecyclerViewItemClickListener mItemClickListener;
    private List<VideoBean> mData;
    private AppContext mAppContext;

    public SelectVideoGridViewAdapter(List<VideoBean> data)//数据集
    {
        mData = data;
        mAppContext = AppContext.getInstance();
        mInflater = LayoutInflater.from(mAppContext);
        contentResolver = AppContext.getInstance().getContentResolver();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        ViewHolder holder = null;
        if (convertView == null)//第一次创建时，findview实例化各个控件对象
        {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_grid_view_video, arg2, false);//关联布局
            holder.Iv = convertView.findViewById(R.id.iv_thumbnail);
            holder.mSelectIv = convertView.findViewById(R.id.iv_select);
            holder.mDurationTv = convertView.findViewById(R.id.tv_duration);
            convertView.setTag(holder);
        } else//不是第一次，从缓存中直接获取
        {
            holder = (ViewHolder) convertView.getTag();

        }
        VideoBean bean = mData.get(position);
        holder.mDurationTv.setText(MyConfig.getTime(bean.getVideoDuration()));
        // On Q and later the thumbnail is looked up through the content resolver by MediaID, so
        // that ID must be set; earlier versions hand the file at VideoLocalPath to Glide as a file
        // Uri, and a null path there throws when the File is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Glide.with(mAppContext).load(FileUtils.getThumbnail(contentResolver, bean.getMediaID())).apply(GlideHelper.getOptionsRound(5)).into(holder.Iv);
        } else {
            Uri filepath = Uri.fromFile(new File(bean.getVideoLocalPath()));
            Glide.with(mAppContext).load(filepath).apply(GlideHelper.getOptionsRound(5)).into(holder.Iv);
        }

        // Set on every bind so a recycled cell does not keep the mark of the video it showed
        // before.
        holder.mSelectIv.setSelected(bean.isSelected());
        // A final copy is needed because the anonymous listener below cannot capture holder, which
        // is reassigned above.
        final ViewHolder viewHolder = holder;
        holder.Iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(position, viewHolder.mSelectIv);
                }
            }
        });
        return convertView;
    }

    //利用ViewHolder可以防止每次调用getView()时都要重新获取控件实例
    static class ViewHolder {
        ImageView Iv;
        ImageView mSelectIv;
        TextView mDurationTv;
    }

    //设置ItemClickListener
    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    class MyTask extends AsyncTask<String, Integer, Bitmap> {
        /**
         * The holder whose thumbnail view receives the extracted frame; it is fixed when the task
         * is constructed.
         */
        private ViewHolder h;

        public MyTask(ViewHolder h) {
            this.h = h;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // params[0] must be a data source the retriever can open. release() frees the
            // retriever's native resources once the frame is taken or the read fails.
            FFmpegMediaMetadataRetriever retr = new FFmpegMediaMetadataRetriever();
            try {
                retr.setDataSource(params[0]);
                return retr.getFrameAtTime();
            } finally {
                retr.release();
            }
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        /**
         * Runs on the UI thread with the frame returned by doInBackground and loads it into the
         * holder's thumbnail through Glide with the rounded options.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            //这一部分是更新界面，只能写在onPostExecute()中
            RequestOptions options = new RequestOptions().
                    error(R.mipmap.pic_picture_failed).placeholder(R.mipmap.pic_picture_failed);
            Glide.with(mAppContext)
                    .load(result)
                    .apply(GlideHelper.getOptionsRound(5))
                    .into(h.Iv);
            this.cancel(true);
        }

    }
}
