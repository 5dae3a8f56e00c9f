/*
 * Launches NavigationActivity and checks that its list holds exactly one entry, MainActivity,
 * titled 主页, and that tapping it starts MainActivity. It then feeds onRequestPermissionsResult
 * directly with request code 19, the code the activity handles, and three results.
 * RecordVideoActivity must start only when all three are granted.
 */
package com.jaltelor.xf.nag;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltelor.xf.AppTest;
import com.jaltelor.xf.R;
import com.jaltelor.xf.main.MainActivity;
import com.jaltelor.xf.video.RecordVideoActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** NavigationActivity lists 主页 from the declared activities and opens it; recording waits for its permissions. */
public class NavigationActivityTest extends AppTest {

    @Test
    public void listsHomeOpensMainAndStartsRecordingOnlyWithAllPermissions() {
        NavigationActivity activity = launch(NavigationActivity.class, null);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        // The holder exists only because the RecyclerView has already laid out its first row.
        View item = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("主页", ((TextView) item.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("MainActivity", ((TextView) item.findViewById(R.id.tv_class_name)).getText().toString());
        item.performClick();
        waitForStart(activity, MainActivity.class);

        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        int g = PackageManager.PERMISSION_GRANTED;
        // Camera denied while the other two are granted: a single denial is enough to start
        // nothing.
        activity.onRequestPermissionsResult(19, asked, new int[]{g, PackageManager.PERMISSION_DENIED, g});
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The same call with every result granted now opens the recorder.
        activity.onRequestPermissionsResult(19, asked, new int[]{g, g, g});
        waitForStart(activity, RecordVideoActivity.class);
    }
}
