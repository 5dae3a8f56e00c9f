/*
 * Calls MainPresenterImp.getPictureSize with a null view, which this choice does not need; the
 * last argument is height over width. 720x1280 finds b exactly. At 800 wide nothing matches, so
 * the first as wide in list order, a, wins. At 600 wide in small-first order, b comes before a. At
 * 1440 wide nothing is as wide, so the last entry, b, is returned.
 */
package com.jaltelor.xf.main.presenter;

import com.jaltelor.xf.AppTest;
import com.jaltelor.xf.start.model.StartImgBean.BestPic;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertSame;

/** The startup picture chosen for the screen: its exact size, else the first as wide, else the last. */
public class MainPresenterImpTest extends AppTest {
    @Test
    public void startupPictureSizeChoice() {
        MainPresenterImp presenter = new MainPresenterImp(null);
        BestPic big = new BestPic(1080, 1920, "a.png"), exact = new BestPic(720, 1280, "b.png"), small = new BestPic(480, 800, "c.png");
        List<BestPic> list = Arrays.asList(big, exact, small);
        assertSame(exact, presenter.getPictureSize(list, 720, 1280, 1280 / 720f));
        assertSame(big, presenter.getPictureSize(list, 800, 1280, 1280 / 800f));
        assertSame(exact, presenter.getPictureSize(Arrays.asList(small, exact, big), 600, 1000, 1000 / 600f));
        assertSame(exact, presenter.getPictureSize(Arrays.asList(small, exact), 1440, 2560, 2560 / 1440f));
    }
}
