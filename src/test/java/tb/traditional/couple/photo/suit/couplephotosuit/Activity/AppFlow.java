/*
 * Test helpers that start activities under Robolectric, follow the intent each screen starts to
 * the next one, and feed results back the way the system would. A photo reaches the editor in
 * three steps, in order: the camera button's dialog, the gallery result with request code 110, and
 * the photo edit screen with request code 1587, whose done button returns to the editor. settle
 * advances the main looper after starts and clicks, so posted work and layout have run before a
 * test reads views. The other helpers make solid bitmaps, draw a view into a bitmap and send
 * single-pointer touches.
 */
package tb.traditional.couple.photo.suit.couplephotosuit.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import tb.traditional.couple.photo.suit.couplephotosuit.R;
import tb.traditional.couple.photo.suit.couplephotosuit.splashexit.LauncherActivity;

/**
 * Walks the app's screens the way a user reaches them.
 */
final class AppFlow {
    private AppFlow() {
    }

    /**
     * setup takes the activity through create, start and resume and makes it visible; settle then
     * runs what those steps posted.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Lets the main thread run what is due, a layout pass among it.
     */
    static void settle() {
        // A fixed 100 ms of main-looper time, so work posted further ahead than that stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Takes the next intent the activity started, fails unless it targets the given class, and
     * starts that activity from it.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /**
     * Checking the request code makes the test fail if some other screen was started for a result.
     */
    static ShadowActivity.IntentForResult nextForResult(Activity from, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    /**
     * The frame grid is reached from the launcher, which must start FrameActivity next.
     */
    static FrameActivity openFrameGrid() {
        return next(start(LauncherActivity.class, null), FrameActivity.class);
    }

    /**
     * The frame position serves as both position and id of the clicked grid item, and the editor
     * must be the next activity started.
     */
    static pictureprivew openEditor(int framePosition) {
        FrameActivity grid = openFrameGrid();
        ((GridView) grid.findViewById(R.id.frames)).performItemClick(null, framePosition, framePosition);
        return next(grid, pictureprivew.class);
    }

    /**
     * Picks a photo from the gallery for the slot behind the camera button (Robolectric's media
     * store makes up its bitmap), and takes it through the photo editor unchanged.
     */
    static Bitmap putPhoto(pictureprivew editor, int cameraButton) {
        editor.findViewById(cameraButton).performClick();
        // Item 1 of the dialog is the gallery choice; item 0 takes a photo.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = nextForResult(editor, 110);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // One URI per camera button, so each slot gets its own made-up photo.
        Uri uri = Uri.parse("content://photos/" + cameraButton);
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Read before finishPhotoEdit, which starts the photo edit screen and returns from it.
        Bitmap picked = pictureprivew.pickedBitmap;
        finishPhotoEdit(editor);
        return picked;
    }

    static void finishPhotoEdit(pictureprivew editor) {
        // Starts the photo edit screen from the request with code 1587, presses done, and delivers
        // its result code to the editor without data.
        ShadowActivity.IntentForResult edit = nextForResult(editor, 1587);
        MainActivity photoEdit = start(MainActivity.class, edit.intent);
        photoEdit.findViewById(R.id.btndone).performClick();
        shadowOf(editor).receiveResult(edit.intent, shadowOf(photoEdit).getResultCode(), null);
    }

    static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * The bitmap takes the view's laid-out size, so the view must already have been measured and
     * laid out, as settle does.
     */
    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; the event is recycled once dispatched
        // because obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void clickPositive(AlertDialog dialog) {
        // Settles after the click so the button's work has run before the test checks its effects.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }
}
