/*
 * Drives the registration pickers through their real screens under Robolectric and checks what
 * each one lists. The helpers read a picker's rows either from its GridView adapter or from the
 * children of ll_unit. They trigger a search by the hardware Enter key, by the soft keyboard's
 * search action, or by blanking the box. The offline test relies on its online pass running first,
 * because the lists it expects offline are the ones that pass loaded. The department picker needs
 * a unit_id extra to stay open, so the department intents here always carry one.
 */
package com.jaltelor.xf.register;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.jaltelor.xf.AppTest;
import com.jaltelor.xf.R;
import com.jaltelor.xf.register.model.OrgBean;
import com.jaltelor.xf.util.utils.MyConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The registration pickers' rules: cached lists when offline, unit search, the department tree and its search. */
public class RegisterPickersTest extends AppTest {
    /**
     * The Robolectric application, used as the context of every intent built in this class.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Grid cells, or rows of the scroll list. */
    private static int rows(Activity picker) {
        GridView grid = picker.findViewById(R.id.recycler_view_dialog);
        // A grid that has no adapter yet falls through to ll_unit, so waiting for rows above zero
        // keeps polling until one of the two has been filled.
        if (grid != null && grid.getAdapter() != null) return grid.getAdapter().getCount();
        return ((ViewGroup) picker.findViewById(R.id.ll_unit)).getChildCount();
    }

    /** The texts of the rows shown in ll_unit. */
    private static List<String> names(Activity picker) {
        List<String> names = new ArrayList<>();
        ViewGroup list = picker.findViewById(R.id.ll_unit);
        // Every row must hold a tv_name TextView; the rows are read in display order, so the tests
        // compare ordered lists.
        for (int i = 0; i < list.getChildCount(); i++) names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        return names;
    }

    /** Types keyword and presses Enter. */
    private static void search(Activity picker, String keyword) {
        EditText edit = picker.findViewById(R.id.edt_search);
        edit.setText(keyword);
        // Only the key-down event is sent, and the picker reacts to it without a matching key-up.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Types keyword and taps the soft keyboard's search key, which passes no KeyEvent. */
    private static void softSearch(Activity picker, String keyword) {
        EditText edit = picker.findViewById(R.id.edt_search);
        edit.setText(keyword);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Empties the search box as backspace does, without the delete icon. */
    private static void erase(Activity picker) {
        ((EditText) picker.findViewById(R.id.edt_search)).setText("");
    }

    private Intent department(int unitId) {
        // The offline test launches every picker from this intent with only the class swapped, so
        // all of them receive unit_id 1.
        return new Intent(app, SelectDepartmentActivity.class).putExtra("unit_id", unitId);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pickersShowTheirCachedListWhenTheServerIsUnreachable() {
        StandInServer own = StandInServer.start(0);
        // Every later launch in this test goes to this server, so stopping it in the second pass
        // leaves the pickers with no server to reach.
        MyConfig.BASE_URL = own.baseUrl();
        Class<?>[] pickers = {PeopleTitleActivity.class, UnitActivity.class, SelectDepartmentActivity.class, JobActivity.class};
        // Expected row counts, matched by index with pickers: 5 titles, 2 units, 6 departments of
        // unit 1 and 5 jobs. Both passes expect the same numbers.
        int[] expected = {5, 2, 6, 5};
        for (boolean online : new boolean[]{true, false}) {
            // The first pass loads every list while the server answers. The second pass runs after
            // stop, so the same counts can only come from what the first pass cached.
            if (!online) own.stop();
            for (int i = 0; i < pickers.length; i++) {
                Activity picker = launch((Class<Activity>) pickers[i], department(1).setClass(app, pickers[i]));
                waitUntil(() -> rows(picker) > 0);
                assertEquals(expected[i], rows(picker));
                assertFalse(picker.isFinishing());
            }
        }
        // a list never loaded: nothing to show, the picker closes with a toast
        SelectDepartmentActivity never = launch(SelectDepartmentActivity.class, department(2));
        waitUntil(never::isFinishing);
        assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unitSearchFiltersByNameAndClearingRestoresAll() {
        UnitActivity units = launch(UnitActivity.class, new Intent(app, UnitActivity.class));
        waitUntil(() -> rows(units) == 2);
        // 支队 is a substring of only the first unit's name.
        search(units, "支队");
        assertEquals(Arrays.asList("市消防救援支队"), names(units));
        search(units, "总队");
        // A search with no match shows the empty-result panel and hides the list, rather than
        // leaving an empty list on screen.
        assertEquals(View.VISIBLE, units.findViewById(R.id.rl_search_none).getVisibility());
        assertEquals(View.GONE, units.findViewById(R.id.scrollView_ll).getVisibility());
        units.findViewById(R.id.search_delete_iv).performClick();
        assertEquals(Arrays.asList("市消防救援支队", "区消防救援大队"), names(units));
        softSearch(units, "总队");
        assertEquals(View.VISIBLE, units.findViewById(R.id.rl_search_none).getVisibility());
        // Blanking the text alone, with no delete icon and no Enter, brings back the full list.
        erase(units);
        assertEquals(Arrays.asList("市消防救援支队", "区消防救援大队"), names(units));
    }

    @Test
    public void departmentTreeIsFlattenedAsPathsAndSearchedAtEveryDepth() {
        // Without a unit_id extra, the department picker closes at once.
        assertTrue(launch(SelectDepartmentActivity.class, new Intent(app, SelectDepartmentActivity.class)).isFinishing());
        OrgBean chosen = new OrgBean();
        // Org 1021 is the preselected department, and only its row, the fifth, shows the tick.
        chosen.setOrg_ID(1021);
        SelectDepartmentActivity tree = launch(SelectDepartmentActivity.class, department(1).putExtra("select_bean", chosen));
        waitUntil(() -> rows(tree) > 0);
        // Children follow their parent and are named parent-child, so two parents with two
        // children each flatten to six rows.
        List<String> all = Arrays.asList("支队机关", "支队机关-作训科", "支队机关-政治处", "一大队", "一大队-特勤站", "一大队-城东站");
        assertEquals(all, names(tree));
        ViewGroup list = tree.findViewById(R.id.ll_unit);
        for (int i = 0; i < all.size(); i++) {
            assertEquals(i == 4 ? View.VISIBLE : View.GONE, list.getChildAt(i).findViewById(R.id.iv_select).getVisibility());
        }
        search(tree, "站");
        // Both station rows contain 站 and their parent does not, so only the two children are
        // listed.
        assertEquals(Arrays.asList("一大队-特勤站", "一大队-城东站"), names(tree));
        softSearch(tree, "特勤");
        assertEquals(Arrays.asList("一大队-特勤站"), names(tree));
        // a match with children is listed alone
        search(tree, "机关");
        assertEquals(all.subList(0, 1), names(tree));
        search(tree, "中队");
        assertEquals(View.VISIBLE, tree.findViewById(R.id.rl_search_none).getVisibility());
        erase(tree);
        assertEquals(all, names(tree));
        search(tree, "中队");
        // The delete icon restores the full list even from the no-match state.
        tree.findViewById(R.id.search_delete_iv).performClick();
        assertEquals(all, names(tree));
        // Row 2 is 支队机关-政治处; tapping it returns that OrgBean under the extra "bean", with the
        // flattened path as its name.
        list.getChildAt(2).performClick();
        OrgBean result = (OrgBean) shadowOf(tree).getResultIntent().getSerializableExtra("bean");
        assertEquals(1012, result.getOrg_ID());
        assertEquals("支队机关-政治处", result.getOrgName());
    }
}
