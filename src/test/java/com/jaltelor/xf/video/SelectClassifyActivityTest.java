/*
 * Drives SelectClassifyActivity on the server's category tree: an incoming classifyIDs string
 * preselects items. Picks are limited to one first-level tab. A reply for a tab that was left is
 * cached for later instead of shown, and confirming with nothing picked is refused. The chosen
 * items come back as a list under selected_list.
 */
package com.jaltelor.xf.video;

import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelor.xf.AppTest;
import com.jaltelor.xf.R;
import com.jaltelor.xf.video.model.ClassifyBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The category picker's rules: preselected ids, picks from one first-level tab only, none refused. */
public class SelectClassifyActivityTest extends AppTest {
    /**
     * The clickable text inside the grid's i-th child, which also carries the selected state.
     */
    private static TextView item(GridView grid, int i) {
        return grid.getChildAt(i).findViewById(R.id.tv_content);
    }

    @Test
    public void preselectsPicksFromOneTabAndRefusesNone() {
        SelectClassifyActivity s = launch(SelectClassifyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectClassifyActivity.class).putExtra("classifyIDs", "12"));
        LinearLayout tabs = s.findViewById(R.id.ll_left);
        GridView grid = s.findViewById(R.id.grid_view);
        waitUntil(() -> tabs.getChildCount() == 3 && grid.getChildCount() == 2);
        assertEquals("灭火救援", ((TextView) tabs.getChildAt(0).findViewById(R.id.tv_tab)).getText().toString());
        assertFalse(item(grid, 0).isSelected());
        assertTrue(item(grid, 1).isSelected());

        // a tab left before its children came: their late reply is cached, not shown
        tabs.getChildAt(1).performClick();
        tabs.getChildAt(0).performClick();
        // Reads the private mFirstList to wait until the second tab's children have arrived and
        // been stored.
        waitUntil(() -> ReflectionHelpers.<List<ClassifyBean>>getField(s, "mFirstList").get(1).getClassifyBeanList() != null);
        // The grid still shows the first tab, with its preselected item intact.
        assertEquals("12", ((ClassifyBean) grid.getAdapter().getItem(1)).getID());
        assertTrue(((ClassifyBean) grid.getAdapter().getItem(1)).isSelected());

        // another tab drops the picks made under the first one
        tabs.getChildAt(1).performClick();
        waitUntil(() -> grid.getChildCount() == 2 && item(grid, 0).getText().toString().equals("消防检查"));
        s.findViewById(R.id.tv_sure).performClick();
        // Switching tabs cleared the preselected pick, so confirming is refused.
        assertEquals("请选择一项", ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());

        item(grid, 0).performClick();
        item(grid, 1).performClick();
        // A second tap on the same item deselects it, leaving only the first item of this tab.
        item(grid, 1).performClick();
        tabs.getChildAt(0).performClick();// away and back keeps the pick
        tabs.getChildAt(1).performClick();
        s.findViewById(R.id.tv_sure).performClick();
        assertTrue(s.isFinishing());
        @SuppressWarnings("unchecked")
        List<ClassifyBean> picked = (List<ClassifyBean>) shadowOf(s).getResultIntent().getSerializableExtra("selected_list");
        assertEquals(1, picked.size());
        assertEquals("21", picked.get(0).getID());
        // The returned item carries its parent tab's id.
        assertEquals("2", picked.get(0).getPClassifyID());
    }
}
