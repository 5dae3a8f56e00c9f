/*
 * Drives a progress bar with a self-repeating Handler message. Each 0x11 message adds one to
 * mProgressCount, shows it, and posts the next one 100 ms later until MaxCount (100) is reached,
 * so a run from zero takes about ten seconds. The Start, Pause, Reset and End buttons control this
 * chain by removing or posting that message, and they share the count field with the handler. A
 * KeepCountdownView is given a listener that shows a toast when it starts and when it ends.
 * myPercent turns a score and a total into a whole-number percentage.
 */
package com.jaltelor.xf.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltelor.xf.R;
import com.jaltelor.xf.util.base.BaseActivity;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MyConfig;
import com.jaltelor.xf.util.view.KeepCountdownView;

import java.text.DecimalFormat;

/**
 * 进度
 */

public class ProgressActivity extends BaseActivity {

    private ProgressBar mProgressBar;
    private TextView mStartTv,mPauseTv,mResetTv,mEndTv;
    private KeepCountdownView mKeepCountdownView;
    /**
     * MaxCount is both the bar's maximum and the tick count at which the chain stops;
     * mProgressCount is the current tick, starting at 0.
     */
    private int MaxCount = 100,mProgressCount;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only the 0x11 tick is handled; any other message code is ignored.
            if (msg.what == 0x11){
                mProgressCount ++;
                mProgressBar.setProgress(mProgressCount);
                // The bar is set first, so the last tick shows MaxCount; reaching MaxCount then ends
                // the chain by dropping any queued tick, also when End resumes a full bar.
                if (mProgressCount >= MaxCount){
                    handler.removeMessages(0x11);
                }else {
                    handler.sendEmptyMessageDelayed(0x11,100);
                }
            }
        }
    };

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_progress);
    }

    @Override
    protected void initFindView() {
        mProgressBar = findViewById(R.id.progress_top);
        mStartTv = findViewById(R.id.tv_start);
        mPauseTv = findViewById(R.id.tv_pause);
        mResetTv = findViewById(R.id.tv_reset);
        mEndTv = findViewById(R.id.tv_end);
        mKeepCountdownView = findViewById(R.id.keep_view);
    }

    @Override
    public void initData() {
        mKeepCountdownView.setCountdownListener(new KeepCountdownView.CountdownListener() {
            @Override
            public void onStart() {
                MyConfig.makeToast("开始");
            }

            @Override
            public void onEnd() {
                MyConfig.makeToast("结束");
            }
        });
        // Set before any tick runs, so the counts 0 to 100 fill the bar from empty to full.
        mProgressBar.setMax(MaxCount);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mStartTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start restarts from 0 and posts the first tick, dropping a running chain's tick.
                mProgressCount = 0;
                handler.removeMessages(0x11);
                handler.sendEmptyMessageDelayed(0x11,100);
            }
        });

        mPauseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause keeps mProgressCount, so End can later resume from the same value.
                handler.removeMessages(0x11);
            }
        });

        mResetTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset zeroes both the count and the bar and stops the chain, but it does not
                // start a new one.
                mProgressCount = 0;

                if (handler.hasMessages(0x11)){
                    handler.removeMessages(0x11);
                }

                mProgressBar.setProgress(mProgressCount);
            }
        });

        mEndTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // End removes any pending tick before posting a fresh one, which keeps a single
                // chain running; it resumes from the current count without resetting it.
                if (handler.hasMessages(0x11)){
                    handler.removeMessages(0x11);
                }
                handler.sendEmptyMessageDelayed(0x11,100);
            }
        });
    }

    /**
     * 根据比例计算出所占的百分比
     *
     * @param num   当前得分
     * @param total 总分
     */
    public static int myPercent(int num, int total) {
        // The ##% pattern multiplies by 100 and rounds to a whole number with DecimalFormat's
        // default half-even rounding. For example, num 1 and total 3 give 0.333…, then "33%", then
        // 33.
        DecimalFormat df_percent = new DecimalFormat("##%");
        double percent = num * 1.0 / (total * 1.0);
        String percetstr = df_percent.format(percent).replace("%", "");

        LogUtils.e("进度条------------------计算百分比-----------------：" +percetstr );

        return Integer.parseInt(percetstr);
    }

    public static void main(String[] args) {
    }
}
