/*
 * Drives the add-text screen the way a user reaches it from the photo editor: the editor opens on
 * frame 0, the text button is pressed, and Addtext starts from the intent sent with request code
 * 12. Tests type text, pick a font and colours for text, shadow and fill from the grids, then
 * submit or cancel. returnTo hands the result back to the editor, and the rendered text is read
 * from the static Addtext.bitmap. Graphics run natively so pixel colours can be checked.
 */
package tb.traditional.couple.photo.suit.couplephotosuit.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import tb.traditional.couple.photo.suit.couplephotosuit.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddtextTest {
    /**
     * Set by openAddtext and used by returnTo to deliver the result to the same editor.
     */
    private pictureprivew editor;
    private ShadowActivity.IntentForResult request;

    private Addtext openAddtext() {
        editor = AppFlow.openEditor(0);
        editor.findViewById(R.id.btntext).performClick();
        request = AppFlow.nextForResult(editor, 12);
        return AppFlow.start(Addtext.class, request.intent);
    }

    /**
     * Submit and cancel both end by finishing the screen; its result code is then delivered to the
     * editor against the original request, with no data intent.
     */
    private void returnTo(Addtext text) {
        assertTrue(text.isFinishing());
        shadowOf(editor).receiveResult(request.intent, shadowOf(text).getResultCode(), null);
    }

    /**
     * Clicks the tab button first, so the grid it shows is the one the item click reaches; the
     * position also serves as the item id.
     */
    private static void pick(Addtext text, int tab, int grid, int position) {
        text.findViewById(tab).performClick();
        ((GridView) text.findViewById(grid)).performItemClick(null, position, position);
    }

    @Test
    public void styledTextIsAddedToTheEditorAsASticker() {
        Addtext text = openAddtext();
        TextView preview = text.findViewById(R.id.txtaddtext);
        ((EditText) text.findViewById(R.id.edttext)).setText("Love");
        // The preview follows the edit text as it changes.
        assertEquals("Love", preview.getText().toString());

        GridView fonts = text.findViewById(R.id.gridViewCustom);
        // The font grid items are asset paths, in this order.
        assertArrayEquals(new String[]{"font/DejaVuSans.ttf", "font/DejaVuSansMono.ttf", "font/DejaVuSerif.ttf"},
                new String[]{(String) fonts.getItemAtPosition(0), (String) fonts.getItemAtPosition(1), (String) fonts.getItemAtPosition(2)});
        Typeface before = preview.getTypeface();
        pick(text, R.id.btnstyle, R.id.gridViewCustom, 2);
        // Picking the third font replaces the preview's typeface object.
        assertNotSame(before, preview.getTypeface());

        pick(text, R.id.btncolor, R.id.colorgridview, 5);
        assertEquals(text.palette[5], preview.getCurrentTextColor());
        // Position 150 checks a colour far into the palette, not just near its start.
        pick(text, R.id.btncolor, R.id.colorgridview, 150);
        assertEquals(text.palette[150], preview.getCurrentTextColor());
        // The shadow tab reuses the colour grid, and a pick there sets the preview's shadow colour
        // instead of its text colour.
        pick(text, R.id.btnshadow, R.id.colorgridview, 40);
        assertEquals(text.palette[40], preview.getShadowColor());
        pick(text, R.id.btntextfill, R.id.colorgridview, 60);
        assertEquals(text.palette[60], ((ColorDrawable) preview.getBackground()).getColor());

        // Submit renders the preview into Addtext.bitmap.
        text.findViewById(R.id.btnsubmit).performClick();
        Bitmap picture = Addtext.bitmap;
        // The bottom left corner is below the text and clear of its shadow, so it shows the fill.
        assertEquals(text.palette[60], picture.getPixel(3, picture.getHeight() - 4));
        returnTo(text);
        RelativeLayout layer = editor.findViewById(R.id.rl_sticker);
        assertEquals(1, layer.getChildCount());
        // The sticker is centred in the layer, so its top left is half the size difference away;
        // for example, a 400 wide layer and a 100 wide picture give left 150. settle first lets
        // the layer be laid out.
        AppFlow.settle();
        int left = (layer.getWidth() - picture.getWidth()) / 2;
        int top = (layer.getHeight() - picture.getHeight()) / 2;
        assertEquals(text.palette[60], AppFlow.draw(layer).getPixel(left + 3, top + picture.getHeight() - 4));
    }

    @Test
    public void emptyTextAsksForTextAndStays() {
        Addtext text = openAddtext();
        ((EditText) text.findViewById(R.id.edttext)).setText("   ");
        // Text made only of spaces counts as empty.
        text.findViewById(R.id.btnsubmit).performClick();
        assertEquals("Please Enter text", ShadowToast.getTextOfLatestToast());
        assertFalse(text.isFinishing());
    }

    @Test
    public void cancelAddsNothing() {
        Addtext text = openAddtext();
        ((EditText) text.findViewById(R.id.edttext)).setText("Love");
        text.findViewById(R.id.btncancle).performClick();
        // Cancel still reports RESULT_OK, but Addtext.bitmap stays null and the editor adds no
        // sticker.
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        assertNull(Addtext.bitmap);
        returnTo(text);
        assertEquals(0, ((RelativeLayout) editor.findViewById(R.id.rl_sticker)).getChildCount());
    }

    @Test
    public void textTallerThanWideIsNotCutOff() {
        Addtext text = openAddtext();
        ((EditText) text.findViewById(R.id.edttext)).setText("I\nI\nI");
        // Three lines of a narrow letter make the text taller than it is wide, and the picture
        // must take the preview's full measured height.
        text.findViewById(R.id.btnsubmit).performClick();
        TextView preview = text.findViewById(R.id.txtaddtext);
        assertTrue(Addtext.bitmap.getHeight() > Addtext.bitmap.getWidth());
        assertEquals(preview.getMeasuredHeight(), Addtext.bitmap.getHeight());
    }
}
