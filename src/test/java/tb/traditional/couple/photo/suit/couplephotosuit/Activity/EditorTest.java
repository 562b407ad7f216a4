/*
 * Tests the photo editor screen, pictureprivew, reached through AppFlow on frame 0. It covers
 * putting photos in the boy and girl slots from the gallery or the camera, moving and zooming a
 * slot photo by touch, and switching frames and backgrounds. It also covers adding, selecting,
 * moving and deleting stickers, and saving. Saving is followed through its permission request, the
 * confirm dialog, the JPEG file and the SaveImage screen that shows it. Pixel checks compare
 * against drawable resources decoded directly, with native graphics so real colours are drawn.
 */
package tb.traditional.couple.photo.suit.couplephotosuit.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import tb.traditional.couple.photo.suit.couplephotosuit.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    /**
     * Decodes a drawable resource on its own, so a test compares a shown pixel with the source
     * image instead of a fixed colour.
     */
    private static int pixel(pictureprivew editor, int drawable, int x, int y) {
        return BitmapFactory.decodeResource(editor.getResources(), drawable).getPixel(x, y);
    }

    /**
     * The cast assumes the image view holds a BitmapDrawable and fails otherwise.
     */
    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void galleryPhotosLandInTheBoyAndGirlSlots() {
        pictureprivew editor = AppFlow.openEditor(0);
        editor.findViewById(R.id.mencamera).performClick();
        // The camera button first offers three choices; dismissing the dialog leaves the slot
        // empty before the real picks.
        assertArrayEquals(new CharSequence[]{"Take Photo", "Choose from Gallery", "Cancel"},
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        Bitmap boy = AppFlow.putPhoto(editor, R.id.mencamera);
        // The gallery photo passes through the photo edit screen as MainActivity.editedBitmap and
        // is then shown in the boy slot as that same object.
        assertSame(boy, MainActivity.editedBitmap);
        assertSame(boy, shown(editor.findViewById(R.id.boyimg)));
        Bitmap girl = AppFlow.putPhoto(editor, R.id.womencamera);
        // A second pick for the girl slot gives a different bitmap and leaves the boy slot's photo
        // as it was.
        assertNotSame(boy, girl);
        assertSame(girl, shown(editor.findViewById(R.id.girlimg)));
        assertSame(boy, shown(editor.findViewById(R.id.boyimg)));
    }

    @Test
    public void cameraAsksForPermissionsFirstThenTakesThePhoto() {
        pictureprivew editor = AppFlow.openEditor(0);
        editor.findViewById(R.id.womencamera).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Without the permissions, taking a photo asks for storage and camera access with request
        // code 4.
        ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        assertEquals(4, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, request.requestedPermissions);
        // The permission request is the only activity started; no camera intent follows until the
        // permissions are held.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(editor).getNextStartedActivity().getAction());
        assertNull(shadowOf(editor).getNextStartedActivity());

        // Once both permissions are granted, the same two clicks start the camera with request
        // code 112.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        editor.findViewById(R.id.womencamera).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = AppFlow.nextForResult(editor, 112);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera gives a 70 by 50 thumbnail in the data extra, and the picked bitmap comes out
        // ten times larger on each side, 700 by 500.
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", AppFlow.solid(70, 50, Color.GREEN)));
        assertEquals(700, pictureprivew.pickedBitmap.getWidth());
        assertEquals(500, pictureprivew.pickedBitmap.getHeight());
        AppFlow.finishPhotoEdit(editor);
        // The middle pixel of the girl slot, at 350, 250, shows the green thumbnail after the
        // photo edit step.
        assertEquals(Color.GREEN, shown(editor.findViewById(R.id.girlimg)).getPixel(350, 250));
    }

    @Test
    public void slotPhotoMovesWithOneFingerAndZoomsWithTwo() {
        pictureprivew editor = AppFlow.openEditor(0);
        AppFlow.putPhoto(editor, R.id.mencamera);
        ImageView boy = editor.findViewById(R.id.boyimg);
        float[] before = new float[9];
        boy.getImageMatrix().getValues(before);
        // One finger dragged from 10, 10 to 30, 40 adds 20 and 30 to the image matrix translation.
        AppFlow.touch(boy, MotionEvent.ACTION_DOWN, 10, 10);
        AppFlow.touch(boy, MotionEvent.ACTION_MOVE, 30, 40);
        AppFlow.touch(boy, MotionEvent.ACTION_UP, 30, 40);
        float[] moved = new float[9];
        boy.getImageMatrix().getValues(moved);
        assertEquals(before[Matrix.MTRANS_X] + 20, moved[Matrix.MTRANS_X], 0.01f);
        assertEquals(before[Matrix.MTRANS_Y] + 30, moved[Matrix.MTRANS_Y], 0.01f);

        // Two fingers 20 apart, at x 50 and 70, spread to 40 apart, at x 40 and 80, so the scale
        // doubles.
        AppFlow.touch(boy, MotionEvent.ACTION_DOWN, 50, 50);
        // The action joins POINTER_DOWN with pointer index 1 in the index bits, which marks the
        // second finger going down.
        boy.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 50, 70, 50));
        boy.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 40, 50, 80, 50));
        float[] zoomed = new float[9];
        boy.getImageMatrix().getValues(zoomed);
        assertEquals(moved[Matrix.MSCALE_X] * 2, zoomed[Matrix.MSCALE_X], 0.01f);
    }

    /**
     * Builds an event with pointer ids 0 and 1 at the two points; the remaining obtain arguments
     * set the times, meta and button state, device, edge flags, source and flags to 0 and both
     * precisions to 1.
     */
    static MotionEvent twoFingers(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] points = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void framesAndBackgroundsChangeFromTheirLists() {
        pictureprivew editor = AppFlow.openEditor(0);
        ImageView frame = editor.findViewById(R.id.imgfrm);
        // Frame position 0 opens with drawable f1.
        assertEquals(pixel(editor, R.drawable.f1, 120, 300), shown(frame).getPixel(120, 300));

        editor.findViewById(R.id.btnframe).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.relative).getVisibility());
        HorizontalListView frames = editor.findViewById(R.id.hlistview);
        // List position 1 shows f2 but position 16 shows f20, so positions and drawable numbers do
        // not line up past the start.
        frames.performItemClick(null, 1, 1);
        assertEquals(pixel(editor, R.drawable.f2, 120, 300), shown(frame).getPixel(120, 300));
        frames.performItemClick(null, 16, 16);
        assertEquals(pixel(editor, R.drawable.f20, 120, 300), shown(frame).getPixel(120, 300));

        // The background button shows its list, l2, and hides l1.
        editor.findViewById(R.id.backbroungframe).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.l2).getVisibility());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.l1).getVisibility());
        HorizontalListView backgrounds = editor.findViewById(R.id.backgroungimglist);
        ImageView background = editor.findViewById(R.id.backgroungimg);
        // Backgrounds go on the image view's background, not its image: position 0 gives bg6 and
        // position 9 gives bg15.
        backgrounds.performItemClick(null, 0, 0);
        assertEquals(pixel(editor, R.drawable.bg6, 5, 5), ((BitmapDrawable) background.getBackground()).getBitmap().getPixel(5, 5));
        backgrounds.performItemClick(null, 9, 9);
        assertEquals(pixel(editor, R.drawable.bg15, 5, 5), ((BitmapDrawable) background.getBackground()).getBitmap().getPixel(5, 5));
    }

    @Test
    public void stickersAppearAndCanBeSelectedMovedAndDeleted() {
        pictureprivew editor = AppFlow.openEditor(0);
        editor.findViewById(R.id.btnsticker).performClick();
        HorizontalListView stickers = editor.findViewById(R.id.stickerlistview);
        // Two taps add two stickers; settle lets them be laid out before pixels are read.
        stickers.performItemClick(null, 0, 0);
        stickers.performItemClick(null, 1, 1);
        AppFlow.settle();
        RelativeLayout layer = editor.findViewById(R.id.rl_sticker);
        assertEquals(2, layer.getChildCount());
        View second = layer.getChildAt(1);
        int red = pixel(editor, R.drawable.s1, 48, 48);
        int orange = pixel(editor, R.drawable.s2, 48, 48);
        // Both 96 pixels square stickers start in the middle, the second on top.
        int x = layer.getWidth() / 2;
        int y = layer.getHeight() / 2;
        assertEquals(orange, AppFlow.draw(layer).getPixel(x, y));

        // A drag from the centre moves only the top sticker, 80 pixels right, which uncovers the
        // red one beneath it.
        AppFlow.touch(layer, MotionEvent.ACTION_DOWN, x, y);
        AppFlow.touch(layer, MotionEvent.ACTION_MOVE, x + 80, y);
        AppFlow.touch(layer, MotionEvent.ACTION_UP, x + 80, y);
        Bitmap drawn = AppFlow.draw(layer);
        assertEquals(orange, drawn.getPixel(x + 80, y));
        assertEquals(red, drawn.getPixel(x, y));

        // A touch on the first one selects it, and then its delete mark at its top left corner
        // removes it.
        AppFlow.touch(layer, MotionEvent.ACTION_DOWN, x - 40, y - 40);
        // A tap inside the first sticker, 40 from the centre, selects it without removing
        // anything.
        AppFlow.touch(layer, MotionEvent.ACTION_UP, x - 40, y - 40);
        assertEquals(2, layer.getChildCount());
        // The top left corner of a 96 pixel square centred at x, y is x - 48, y - 48, where the
        // delete mark sits.
        AppFlow.touch(layer, MotionEvent.ACTION_DOWN, x - 48, y - 48);
        assertEquals(1, layer.getChildCount());
        // The moved sticker is the one left.
        assertSame(second, layer.getChildAt(0));
    }

    @Test
    public void anEarlierStickerCanStillBeSelectedAfterMoreStickersAndText() {
        pictureprivew editor = AppFlow.openEditor(0);
        editor.findViewById(R.id.btnsticker).performClick();
        HorizontalListView stickers = editor.findViewById(R.id.stickerlistview);
        stickers.performItemClick(null, 0, 0);
        AppFlow.settle();
        RelativeLayout layer = editor.findViewById(R.id.rl_sticker);
        View first = layer.getChildAt(0);
        int x = layer.getWidth() / 2;
        int y = layer.getHeight() / 2;
        // The first sticker is moved 100 pixels right, clear of the stickers added later at the
        // centre.
        AppFlow.touch(layer, MotionEvent.ACTION_DOWN, x, y);
        AppFlow.touch(layer, MotionEvent.ACTION_MOVE, x + 100, y);
        AppFlow.touch(layer, MotionEvent.ACTION_UP, x + 100, y);

        // Adding a text sticker and then another sticker makes three children in the layer.
        editor.findViewById(R.id.btntext).performClick();
        ShadowActivity.IntentForResult request = AppFlow.nextForResult(editor, 12);
        Addtext text = AppFlow.start(Addtext.class, request.intent);
        ((EditText) text.findViewById(R.id.edttext)).setText("I");
        text.findViewById(R.id.btnsubmit).performClick();
        shadowOf(editor).receiveResult(request.intent, shadowOf(text).getResultCode(), null);
        editor.findViewById(R.id.btnsticker).performClick();
        stickers.performItemClick(null, 1, 1);
        AppFlow.settle();
        assertEquals(3, layer.getChildCount());

        // Selected again, the first sticker shows its delete mark, which removes it.
        AppFlow.touch(layer, MotionEvent.ACTION_DOWN, x + 100, y);
        AppFlow.touch(layer, MotionEvent.ACTION_UP, x + 100, y);
        // The first sticker's top left corner is now at x + 100 - 48 = x + 52 and y - 48.
        AppFlow.touch(layer, MotionEvent.ACTION_DOWN, x + 52, y - 48);
        assertEquals(2, layer.getChildCount());
        assertTrue(layer.indexOfChild(first) < 0);
    }

    @Test
    public void saveWithoutAPhotoAsksForOne() {
        pictureprivew editor = AppFlow.openEditor(0);
        // With no photo in a slot, submit only shows a toast and opens no dialog.
        editor.findViewById(R.id.btnsubmit).performClick();
        assertEquals("Please select image", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Puts a photo in the boy slot, asks for write access on the first submit, saves once it is
     * granted, and gives the intent that opens the saved picture.
     */
    private static Intent save(pictureprivew editor) {
        // The dialog left by putPhoto is kept so the test can show that the first submit opened no
        // new dialog.
        AppFlow.putPhoto(editor, R.id.mencamera);
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        editor.findViewById(R.id.btnsubmit).performClick();
        // The first submit asks only for storage write access.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(editor).getLastRequestedPermission().requestedPermissions);
        assertSame(pick, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(editor).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission granted, the second submit opens the confirm dialog; its positive
        // button saves and starts SaveImage.
        editor.findViewById(R.id.btnsubmit).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Save Application?", shadowOf(confirm).getTitle());
        AppFlow.clickPositive(confirm);
        Intent open = shadowOf(editor).getNextStartedActivity();
        assertEquals(SaveImage.class.getName(), open.getComponent().getClassName());
        return open;
    }

    @Test
    public void saveWritesTheEditorPictureAsJpegInCouplePhoto() throws Exception {
        pictureprivew editor = AppFlow.openEditor(0);
        // The path extra names the saved file, whose folder must be CouplePhoto under external
        // storage, compared in canonical form.
        File file = new File(save(editor).getStringExtra("path"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "CouplePhoto"), file.getParentFile().getCanonicalFile());
        assertTrue(file.getName().endsWith(".jpeg"));
        byte[] start = new byte[2];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(2, in.read(start));
        }
        // FF D8 is the start-of-image marker that every JPEG file begins with.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, start);
        View canvas = editor.findViewById(R.id.r1);
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        // The saved picture has the size of the r1 view.
        assertEquals(canvas.getWidth(), saved.getWidth());
        assertEquals(canvas.getHeight(), saved.getHeight());
        // The suit of frame f1 fills the bottom of the picture.
        int suit = pixel(editor, R.drawable.f1, 120, 315);
        int bottom = saved.getPixel(saved.getWidth() / 2, saved.getHeight() - 3);
        // A tolerance of 8 per channel allows for JPEG compression.
        assertEquals(Color.red(suit), Color.red(bottom), 8);
        assertEquals(Color.green(suit), Color.green(bottom), 8);
        assertEquals(Color.blue(suit), Color.blue(bottom), 8);
    }

    @Test
    public void aFailedWriteIsReportedAndOpensNoPicture() throws Exception {
        pictureprivew editor = AppFlow.openEditor(0);
        // A plain file takes the CouplePhoto name, so the folder cannot be made there and the
        // write fails.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "CouplePhoto").createNewFile());
        // Granting the permission first means the first submit goes straight to the confirm
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppFlow.putPhoto(editor, R.id.mencamera);
        editor.findViewById(R.id.btnsubmit).performClick();
        AppFlow.clickPositive(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        // The last screen started is still the photo edit.
        assertEquals(MainActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedPictureIsShown() {
        Intent open = save(AppFlow.openEditor(0));
        // SaveImage must show a bitmap with the same size as the decoded file and the same pixel
        // at 10, 10.
        SaveImage shown = AppFlow.start(SaveImage.class, open);
        Bitmap file = BitmapFactory.decodeFile(open.getStringExtra("path"));
        Bitmap picture = shown(shown.findViewById(R.id.imgsaved));
        assertEquals(file.getWidth(), picture.getWidth());
        assertEquals(file.getHeight(), picture.getHeight());
        assertEquals(file.getPixel(10, 10), picture.getPixel(10, 10));
    }

    @Test
    public void cropTrimsTransparentBordersAndGivesNullForAnEmptyPicture() {
        pictureprivew editor = AppFlow.openEditor(0);
        Bitmap picture = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        // Red fills x 10 to 19 and y 5 to 9 on a transparent picture, so the crop is 10 by 5 with
        // red at both of its corners.
        for (int x = 10; x <= 19; x++) {
            for (int y = 5; y <= 9; y++) {
                picture.setPixel(x, y, Color.RED);
            }
        }
        Bitmap cropped = editor.cropTransparentBorder(picture);
        assertEquals(10, cropped.getWidth());
        assertEquals(5, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(0, 0));
        assertEquals(Color.RED, cropped.getPixel(9, 4));
        // A fully transparent picture gives null instead of a bitmap.
        assertNull(editor.cropTransparentBorder(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
    }
}
