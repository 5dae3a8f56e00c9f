/*
 * Tests for CheckPictureActivity, which is started with a kind (LOCAL or NET), a start position
 * and a list of paths or URLs. The local test writes three real PNGs to the cache and expects
 * LocalViewPagerAdapter opened at position 1. The net test points two entries at the test server's
 * picture and expects NetViewPagerAdapter. Both then tap the shown picture through
 * tapCurrentPicture and expect the activity to finish. The permission test checks that the pager
 * is built only after a granted result for request code 10.
 */
package com.jaltelor.xf.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.jaltelor.xf.AppTest;
import com.jaltelor.xf.R;
import com.jaltelor.xf.activity.selectalbum.LocalViewPagerAdapter;
import com.jaltelor.xf.activity.selectalbum.NetViewPagerAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CheckPictureActivity pages through local files or served pictures; a tap closes it. */
public class CheckPictureActivityTest extends AppTest {

    /**
     * Builds the launch intent from the activity's own extra keys; the varargs list becomes the
     * ArrayList extra the activity pages through.
     */
    private static Intent intent(String kind, int position, String... list) {
        return new Intent(RuntimeEnvironment.getApplication(), CheckPictureActivity.class)
                .putExtra(CheckPictureActivity.KEY_KIND, kind).putExtra(CheckPictureActivity.KEY_POSITION, position)
                .putStringArrayListExtra(CheckPictureActivity.KEY_LIST, new ArrayList<>(Arrays.asList(list)));
    }

    /** Waits for the shown page's picture to load, then taps it as a finger would. */
    private static void tapCurrentPicture(Activity activity, ViewPager pager) {
        // A one-element array so the lambda below can hand back the view it found.
        PhotoView[] shown = new PhotoView[1];
        waitUntil(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                // The page on screen is the child whose left edge equals the pager's scroll
                // offset; the neighbouring pages the pager keeps are laid out at other offsets.
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) shown[0] = (PhotoView) pager.getChildAt(i);
            }
            // The wait also needs a drawable, because the picture is loaded after the page view
            // exists.
            return shown[0] != null && shown[0].getDrawable() != null;
        });
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a single tap.
        shown[0].dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        shown[0].dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        // Idling a second of looper time lets delayed tap handling run before the finish check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void localFilesPageFromPositionAndTapCloses() throws Exception {
        String[] paths = new String[3];
        for (int i = 0; i < 3; i++) {
            // Widths 40, 41 and 42 make the three files different images.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + i + ".png");
            ImageIO.write(new BufferedImage(40 + i, 30, BufferedImage.TYPE_INT_RGB), "png", file);
            paths[i] = file.getAbsolutePath();
        }
        // Position 1 of three paths, so the pager must open on the middle page.
        CheckPictureActivity activity = launch(CheckPictureActivity.class, intent(CheckPictureActivity.LOCAL, 1, paths));
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(LocalViewPagerAdapter.class, pager.getAdapter().getClass());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        tapCurrentPicture(activity, pager);
    }

    @Test
    public void servedPicturesShowInNetPager() {
        // Both entries use the same URL served by the test server, so the count of 2 comes from
        // the list and not from distinct images.
        String url = server.baseUrl() + "/upload/startup/launch_720x1280.png";
        CheckPictureActivity activity = launch(CheckPictureActivity.class, intent(CheckPictureActivity.NET, 0, url, url));
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(NetViewPagerAdapter.class, pager.getAdapter().getClass());
        assertEquals(2, pager.getAdapter().getCount());
        tapCurrentPicture(activity, pager);
    }

    @Test
    public void withoutStoragePermissionAsksFirstAndBuildsPagerOnGrant() {
        // With read permission denied, the activity asks for it instead of building the pager.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        CheckPictureActivity activity = launch(CheckPictureActivity.class, intent(CheckPictureActivity.LOCAL, 0, "/sdcard/a.png"));
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertNull(pager.getAdapter());
        assertEquals(10, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] asked = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // A denied result leaves the pager without an adapter; only the granted result below
        // builds it, with the single path giving a count of 1.
        activity.onRequestPermissionsResult(10, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(pager.getAdapter());
        activity.onRequestPermissionsResult(10, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, pager.getAdapter().getCount());
    }
}
