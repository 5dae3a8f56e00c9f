/*
 * Exercises SelectPictureActivity the way registration starts it, with MAX_NUM 1. Three PNGs go
 * into the MediaStoreImages fixture with date_added 1000, 3000 and 2000, so a newest-first grid
 * shows b (3000), c (2000) and then a (1000). The test checks the empty-selection toast, previews
 * the oldest picture and closes the preview with a tap. It then selects the newest picture, which
 * replaces the earlier choice, and confirms that only its path is returned with RESULT_OK.
 */
package com.jaltelor.xf.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jaltelor.xf.AppTest;
import com.jaltelor.xf.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** As registration uses it: MediaStore images newest first, one selected, previewed, its path returned. */
public class SelectPictureActivityTest extends AppTest {

    /** The check button of grid cell i. */
    public static TextView check(GridView grid, int i) {
        // Waits until the grid has laid out at least i + 1 cells, since cells appear only after
        // the adapter is filled.
        waitUntil(() -> grid.getChildCount() > i);
        return grid.getChildAt(i).findViewById(R.id.check);
    }

    @Test
    public void listsNewestFirstSelectsOnePreviewsItAndReturnsItsPath() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The fixture must be installed before launch, because the picker queries the media
        // provider when it opens.
        MediaStoreImages.install();
        File dir = app.getExternalFilesDir("DCIM");
        String oldest = MediaStoreImages.addPng(new File(dir, "a.png"), 40, 30, 1000);
        String newest = MediaStoreImages.addPng(new File(dir, "b.png"), 30, 40, 3000);
        MediaStoreImages.addPng(new File(dir, "c.png"), 20, 20, 2000);
        // MAX_NUM 1 allows one selection at a time.
        SelectPictureActivity picker = launch(SelectPictureActivity.class, new Intent(app, SelectPictureActivity.class).putExtra("MAX_NUM", 1));
        GridView grid = picker.findViewById(R.id.gridview);
        assertEquals(3, grid.getAdapter().getCount());

        // OK with nothing selected only toasts and leaves the picker open.
        picker.findViewById(R.id.btn_ok).performClick();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        // Cell 2 is the oldest image, a.png, in newest-first order.
        check(grid, 2).performClick();
        picker.findViewById(R.id.btn_pre).performClick();
        // Preview does not open the screen itself here; the started intent carries the selected
        // paths in extra_photos and is launched by hand below.
        Intent preview = shadowOf(picker).getNextStartedActivity();
        assertEquals(Collections.singletonList(oldest), preview.getStringArrayListExtra("extra_photos"));
        PhotoPreviewActivity page = launch(PhotoPreviewActivity.class, preview);
        // The preview's content view holds the pager as child 0 and the "current/total" label as
        // child 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("1/1", ((TextView) root.getChildAt(1)).getText().toString());
        ViewPager pager = (ViewPager) root.getChildAt(0);
        waitUntil(() -> pager.getChildCount() == 1 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        ImageView photo = (ImageView) pager.getChildAt(0);
        // A down and an up at the same point form a tap; the idle below lets its handling run
        // before the finish check.
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(page.isFinishing());

        // With MAX_NUM 1, checking cell 0 (the newest, b.png) clears cell 2, and the counter stays
        // at 1.
        check(grid, 0).performClick();
        assertFalse(check(grid, 2).isSelected());
        assertTrue(check(grid, 0).isSelected());
        assertEquals("1", ((TextView) picker.findViewById(R.id.tv_cont)).getText().toString());
        picker.findViewById(R.id.btn_ok).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result holds only the newest path, under INTENT_SELECTED_PICTURE.
        assertEquals(Collections.singletonList(newest), shadowOf(picker).getResultIntent().getStringArrayListExtra(SelectPictureActivity.INTENT_SELECTED_PICTURE));
    }
}
