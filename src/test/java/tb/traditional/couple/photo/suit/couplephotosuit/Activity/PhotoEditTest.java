/*
 * Drives photo editing end to end with real bitmaps. Before each test the editor takes a red
 * camera photo and hands it to MainActivity through a request for result. Each test then opens
 * EraseActivity, works on the shared BitmapHolder.editedBitmap with touches and buttons, and reads
 * its pixels back. Results travel back only when a screen's result code is fed into the screen
 * that asked, so start, save and receiveResult must come in that order.
 */
package tb.traditional.couple.photo.suit.couplephotosuit.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tb.traditional.couple.photo.suit.couplephotosuit.R;

import x4.BitmapHolder;

/**
 * The photo editor and its eraser, with a solid red 700x500 camera photo. The eraser's view is
 * 320x275, so it shows the photo at 0.55 of its size: a stroke at view (x, y) lands on the photo
 * at (x / 0.55, y / 0.55). The cursor, and so the stroke, is 140 pixels above the finger.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditTest {
    /**
     * The editor that owns the camera photo and later receives the edited one.
     */
    private pictureprivew editor;
    /**
     * Kept so MainActivity's result can be delivered back to the editor against the same request.
     */
    private ShadowActivity.IntentForResult editRequest;
    /**
     * The screen between the editor and the eraser, started from editRequest's intent.
     */
    private MainActivity photoEdit;

    @Before
    public void takePhoto() {
        // Both permissions are granted before the camera button is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        editor = AppFlow.openEditor(0);
        editor.findViewById(R.id.mencamera).performClick();
        // Picks the first item of the dialog the camera button opens; the next line expects this
        // to start a request for result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = AppFlow.nextForResult(editor, 112);
        // Hands back a solid red bitmap as the "data" extra, the form in which a camera result
        // carries its picture.
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", AppFlow.solid(70, 50, Color.RED)));
        editRequest = AppFlow.nextForResult(editor, 1587);
        // Starts MainActivity from the very intent the editor sent, so it sees the same extras.
        photoEdit = AppFlow.start(MainActivity.class, editRequest.intent);
    }

    /**
     * Set by openEraser so a test can return the eraser's result code to photoEdit against the
     * right request.
     */
    private ShadowActivity.IntentForResult eraseRequest;

    private EraseActivity openEraser() {
        photoEdit.findViewById(R.id.btneraser).performClick();
        eraseRequest = shadowOf(photoEdit).getNextStartedActivityForResult();
        assertEquals(EraseActivity.class.getName(), eraseRequest.intent.getComponent().getClassName());
        // The started class is checked first, so a wrong button wiring fails here rather than in a
        // cast.
        return AppFlow.start(EraseActivity.class, eraseRequest.intent);
    }

    private static View eraseView(EraseActivity eraser) {
        // The erase view is the first child of l1; the tests read its touch handling and matrix
        // directly.
        return ((LinearLayout) eraser.findViewById(R.id.l1)).getChildAt(0);
    }

    /**
     * A finger stroke from view x 50 to 150 at cursor height 100, drawn frame by frame; the
     * photo loses (or gets back) its pixels from about x 91 to 227, y 155 to 209.
     */
    private static void stroke(View view) {
        // The touch is at y 240, and the cursor sits 140 above it, so the stroke runs at view y
        // 100, which is 100 / 0.55, about photo y 182.
        AppFlow.touch(view, MotionEvent.ACTION_DOWN, 50, 240);
        AppFlow.touch(view, MotionEvent.ACTION_MOVE, 100, 240);
        // A draw after each move lets the view apply the path gathered so far to the bitmap.
        AppFlow.draw(view);
        AppFlow.touch(view, MotionEvent.ACTION_MOVE, 150, 240);
        AppFlow.draw(view);
        AppFlow.touch(view, MotionEvent.ACTION_UP, 150, 240);
        AppFlow.draw(view);
    }

    private static int erasedSpot() {
        // Photo (160, 182) is view (88, 100), inside the stroke: 160 * 0.55 = 88 lies between 50
        // and 150.
        return BitmapHolder.editedBitmap.getPixel(160, 182);
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void photoEditShowsThePhotoOpensTheEraserAndHandsBackItsResult() {
        // pickedBitmap is what the editor got from the camera; MainActivity must show that same
        // object.
        Bitmap photo = pictureprivew.pickedBitmap;
        ImageView shownPhoto = photoEdit.findViewById(R.id.imgphoto);
        assertSame(photo, shown(shownPhoto));

        EraseActivity eraser = openEraser();
        assertEquals(photo.getWidth(), BitmapHolder.editedBitmap.getWidth());
        assertEquals(photo.getHeight(), BitmapHolder.editedBitmap.getHeight());
        // Erasing writes pixels, so the working copy has to be mutable and the same size as the
        // photo.
        assertTrue(BitmapHolder.editedBitmap.isMutable());
        eraser.findViewById(R.id.btnsave).performClick();
        // The eraser's own result code is passed on by hand, standing in for the framework's
        // delivery.
        shadowOf(photoEdit).receiveResult(eraseRequest.intent, shadowOf(eraser).getResultCode(), null);
        Bitmap erased = BitmapHolder.editedBitmap;
        assertSame(erased, shown(shownPhoto));

        photoEdit.findViewById(R.id.btndone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(photoEdit).getResultCode());
        // Done publishes the erased bitmap through the static MainActivity.editedBitmap for the
        // editor to pick up.
        assertSame(erased, MainActivity.editedBitmap);
        shadowOf(editor).receiveResult(editRequest.intent, Activity.RESULT_OK, null);
        assertSame(erased, shown(editor.findViewById(R.id.boyimg)));
    }

    @Test
    public void eraserClearsThePhotoUnderTheStrokeAndSaves() {
        EraseActivity eraser = openEraser();
        assertEquals(Color.RED, erasedSpot());
        eraser.findViewById(R.id.btnerase).performClick();
        stroke(eraseView(eraser));
        assertEquals(Color.TRANSPARENT, erasedSpot());
        // Photo y 400 is view y 220, well below the stroke at view y 100, so this pixel must stay
        // red.
        assertEquals(Color.RED, BitmapHolder.editedBitmap.getPixel(160, 400));
        eraser.findViewById(R.id.btnsave).performClick();
        assertTrue(eraser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(eraser).getResultCode());
    }

    @Test
    public void undoBringsTheStrokeBackAndRedoErasesItAgainUntilNothingIsLeft() {
        EraseActivity eraser = openEraser();
        eraser.findViewById(R.id.btnerase).performClick();
        stroke(eraseView(eraser));
        eraser.findViewById(R.id.undo).performClick();
        assertEquals(Color.RED, erasedSpot());
        eraser.findViewById(R.id.redo).performClick();
        // A redo after an undo clears the same pixels again.
        assertEquals(Color.TRANSPARENT, erasedSpot());
        eraser.findViewById(R.id.redo).performClick();
        // With only one stroke, a second redo has nothing left; it shows a toast and changes
        // nothing.
        assertEquals("U can not redo", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.TRANSPARENT, erasedSpot());
        eraser.findViewById(R.id.undo).performClick();
        // The first undo restores the stroke; the second finds the history empty and only shows
        // the toast.
        eraser.findViewById(R.id.undo).performClick();
        assertEquals("U can not undo", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.RED, erasedSpot());
    }

    @Test
    public void pinchZoomsTheImageAndKeepsItWhenAFingerLifts() {
        EraseActivity eraser = openEraser();
        EraseActivity.EraseView view = (EraseActivity.EraseView) eraseView(eraser);
        AppFlow.touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        // The second finger goes down 40 pixels from the first, which sets the pinch's starting
        // distance.
        view.dispatchTouchEvent(EditorTest.twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 140, 100));
        // The fingers spread to 80 apart, twice the start, so the scale goes from 0.55 to 0.55 * 2
        // = 1.1.
        view.dispatchTouchEvent(EditorTest.twoFingers(MotionEvent.ACTION_MOVE, 80, 100, 160, 100));
        view.dispatchTouchEvent(EditorTest.twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 80, 100, 160, 100));
        // After one finger lifts, a single-finger move must pan the image without undoing the
        // zoom.
        AppFlow.touch(view, MotionEvent.ACTION_MOVE, 90, 100);
        AppFlow.touch(view, MotionEvent.ACTION_UP, 90, 100);
        float[] values = new float[9];
        view.imageMatrix.getValues(values);
        assertEquals(1.1f, values[Matrix.MSCALE_X], 0.001f);
    }

    @Test
    public void afterAPanStrokesStillLandUnderTheCursor() {
        EraseActivity eraser = openEraser();
        View view = eraseView(eraser);
        // Moved 55 pixels left, the stroke lands 100 photo pixels further right.
        AppFlow.touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        // Dragging 55 view pixels left pans the image, because erase mode is not yet on.
        AppFlow.touch(view, MotionEvent.ACTION_MOVE, 45, 100);
        AppFlow.touch(view, MotionEvent.ACTION_UP, 45, 100);
        eraser.findViewById(R.id.btnerase).performClick();
        stroke(view);
        // The stroke now covers photo x from (50 + 55) / 0.55 ≈ 191 to (150 + 55) / 0.55 ≈ 373, so
        // 300 is erased.
        assertEquals(Color.TRANSPARENT, BitmapHolder.editedBitmap.getPixel(300, 182));
        // Photo x 120 would have been under the stroke without the pan, but now needs view x 11,
        // outside it.
        assertEquals(Color.RED, BitmapHolder.editedBitmap.getPixel(120, 182));
    }

    @Test
    public void aLaterSizeChangeKeepsThePhotoToUndoBackTo() {
        EraseActivity eraser = openEraser();
        View view = eraseView(eraser);
        // A new layout after the eraser opens must not drop the photo that undo returns to.
        view.layout(0, 0, 320, 300);
        eraser.findViewById(R.id.btnerase).performClick();
        stroke(view);
        assertEquals(Color.TRANSPARENT, erasedSpot());
        eraser.findViewById(R.id.undo).performClick();
        assertEquals(Color.RED, erasedSpot());
        assertEquals(Color.RED, BitmapHolder.editedBitmap.getPixel(160, 400));
    }

    @Test
    public void restoreBringsErasedPixelsBack() {
        EraseActivity eraser = openEraser();
        eraser.findViewById(R.id.btnerase).performClick();
        stroke(eraseView(eraser));
        // The resize button switches the eraser to restoring, so the same stroke paints the
        // photo's pixels back.
        eraser.findViewById(R.id.resize).performClick();
        stroke(eraseView(eraser));
        assertEquals(Color.RED, erasedSpot());
    }
}
