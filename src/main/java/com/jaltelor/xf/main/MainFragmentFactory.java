/*
 * Maps a bottom-tab index to a new main-page fragment. Every call builds a new instance and
 * nothing is cached, so keeping fragments per tab is up to the caller.
 */
package com.jaltelor.xf.main;

import com.jaltelor.xf.main.fragment.classroom.ClassFragment;
import com.jaltelor.xf.main.fragment.home.HomeFragment;
import com.jaltelor.xf.main.fragment.lecture.LectureFragment;
import com.jaltelor.xf.main.fragment.microvideo.MicroVideoFragment;
import com.jaltelor.xf.main.fragment.my.MyFragment;

/**
 * 按底部tab位置创建主页Fragment：0首页 1大讲堂 2微课程 3微视频 4我的
 */
public class MainFragmentFactory {

    public BaseMainFragment createMainFragment(int position) {
        // Valid positions are 0 to 4. Any other value, such as 5 or -1, throws
        // IllegalArgumentException with the position in the message.
        switch (position) {
            case 0:
                return new HomeFragment();
            case 1:
                return new LectureFragment();
            case 2:
                return new ClassFragment();
            case 3:
                return new MicroVideoFragment();
            case 4:
                return new MyFragment();
            default:
                throw new IllegalArgumentException("没有该位置的Fragment：" + position);
        }
    }
}
