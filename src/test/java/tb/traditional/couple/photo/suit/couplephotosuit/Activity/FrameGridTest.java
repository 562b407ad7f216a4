/*
 * Checks the path from the launcher icon through the frame grid to the editor with Robolectric
 * activities. The launch intent's activity must finish into FrameActivity with the ad settings
 * loaded. Each tap on the grid stores the chosen drawable in the static
 * FrameActivity.selectedFrame and starts pictureprivew, and the back button finishes the grid.
 */
package tb.traditional.couple.photo.suit.couplephotosuit.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tb.traditional.couple.photo.suit.couplephotosuit.R;
import tb.traditional.couple.photo.suit.couplephotosuit.splashexit.LauncherActivity;

@RunWith(RobolectricTestRunner.class)
public class FrameGridTest {
    @Test
    public void launcherIconOpensTheFrameGridWithTheAdSettings() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The package's launch intent must name LauncherActivity, so this test starts where the
        // icon does.
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
        LauncherActivity launcher = AppFlow.start(LauncherActivity.class, launch);
        FrameActivity grid = AppFlow.next(launcher, FrameActivity.class);
        // The launcher finishes once it has handed over to the grid, so back does not return to
        // it.
        assertTrue(launcher.isFinishing());
        // By the time the grid is up, the static adData holds the admob_inter string resource.
        assertEquals(app.getString(R.string.admob_inter), LauncherActivity.adData.getAdMobInter());
        // The grid's adapter offers exactly 17 frames.
        assertEquals(17, ((GridView) grid.findViewById(R.id.frames)).getAdapter().getCount());
    }

    @Test
    public void tappingAFrameOpensTheEditorWithThatFrame() {
        FrameActivity grid = AppFlow.openFrameGrid();
        GridView frames = grid.findViewById(R.id.frames);
        // Position 0 is the first frame, f1; the view argument is null because only the position
        // and id matter here.
        frames.performItemClick(null, 0, 0);
        assertEquals(R.drawable.f1, FrameActivity.selectedFrame);
        // Each tap must start the editor before the next tap is checked.
        AppFlow.next(grid, pictureprivew.class);
        // f5 is the eraser's cursor, not a frame, so the fifth frame is f6.
        frames.performItemClick(null, 4, 4);
        assertEquals(R.drawable.f6, FrameActivity.selectedFrame);
        AppFlow.next(grid, pictureprivew.class);
    }

    @Test
    public void backButtonLeavesTheFrameGrid() {
        FrameActivity grid = AppFlow.openFrameGrid();
        // Back only finishes the grid and starts no other screen.
        grid.findViewById(R.id.imgback).performClick();
        assertTrue(grid.isFinishing());
    }
}
