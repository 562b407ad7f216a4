/*
 * Lets the user type a line of text, style it with an asset font, a text color, a background fill
 * and a colored shadow, and hands the styled preview back as a bitmap. onCreate binds the views,
 * lists the fonts in the "font" asset folder and wires four tab icons. Each tab highlights itself,
 * shows either the font grid or the shared color grid, and installs its own item listener, so a
 * tap in the one palette changes whichever property that tab controls. Typing is mirrored into the
 * preview label. Submit renders that label into the static bitmap field and finishes with
 * RESULT_OK; back and cancel null the field first and finish with the same code.
 */
package tb.traditional.couple.photo.suit.couplephotosuit.Activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

import tb.traditional.couple.photo.suit.couplephotosuit.R;

public class Addtext extends AppCompatActivity {

    EditText  textInput;
    TextView previewText,styleLabel,colorLabel,fillLabel,shadowLabel;
    ImageView styleIcon,colorIcon,fillIcon,shadowIcon;
    Button submitButton,cancelButton;
    GridView fontGrid,colorGrid;
    /**
     * Shadow offsets in pixels, passed with a fixed 1.5 radius by the shadow tab; positive values
     * put the shadow below and to the right of the glyphs.
     */
    float shadowDx=5f,shadowDy=5f;
    private adapters.ColorAdapter colorAdapter;
    private adapters.FontAdapter fontItemAdapter;
    /**
     * Asset-relative font paths such as "font/a.ttf" once onCreate has prefixed them. A font grid
     * position indexes this array directly, so it must stay in the order given to the font
     * adapter. It stays null if listing the assets fails.
     */
    String[] fontPaths;
    /**
     * Colors picked by grid position. The same array is given to the color adapter and read by the
     * text, fill and shadow listeners, so a tapped cell and the applied color match only while
     * both use this one array in this order.
     */
    int[] palette={
            Color.rgb(249, 235, 234), Color.rgb(242, 215, 213),
            Color.rgb(230, 176, 170), Color.rgb(230, 176, 170),
            Color.rgb(217, 136, 128), Color.rgb(205, 97, 85),
            Color.rgb(192, 57, 43), Color.rgb(169, 50, 38),
            Color.rgb(146, 43, 33), Color.rgb(123, 36, 28),
            Color.rgb(100, 30, 22),

            Color.rgb(253, 237, 236), Color.rgb(250, 219, 216),
            Color.rgb(245, 183, 177), Color.rgb(241, 148, 138),
            Color.rgb(236, 112, 99), Color.rgb(231, 76, 60),
            Color.rgb(203, 67, 53), Color.rgb(176, 58, 46),
            Color.rgb(148, 49, 38), Color.rgb(120, 40, 31),

            Color.rgb(245, 238, 248), Color.rgb(245, 238, 248),
            Color.rgb(215, 189, 226), Color.rgb(195, 155, 211),
            Color.rgb(175, 122, 197), Color.rgb(155, 89, 182),
            Color.rgb(136, 78, 160), Color.rgb(118, 68, 138),
            Color.rgb(118, 68, 138), Color.rgb(81, 46, 95),

            Color.rgb(244, 236, 247), Color.rgb(232, 218, 239),
            Color.rgb(210, 180, 222), Color.rgb(187, 143, 206),
            Color.rgb(165, 105, 189), Color.rgb(142, 68, 173),
            Color.rgb(125, 60, 152), Color.rgb(108, 52, 131),
            Color.rgb(91, 44, 111), Color.rgb(74, 35, 90),

            Color.rgb(234, 242, 248), Color.rgb(212, 230, 241),
            Color.rgb(169, 204, 227), Color.rgb(127, 179, 213),
            Color.rgb(84, 153, 199), Color.rgb(41, 128, 185),
            Color.rgb(36, 113, 163), Color.rgb(36, 113, 163),
            Color.rgb(26, 82, 118), Color.rgb(21, 67, 96),

            Color.rgb(235, 245, 251), Color.rgb(214, 234, 248),
            Color.rgb(174, 214, 241), Color.rgb(133, 193, 233),
            Color.rgb(93, 173, 226), Color.rgb(52, 152, 219),
            Color.rgb(46, 134, 193), Color.rgb(40, 116, 166),
            Color.rgb(33, 97, 140), Color.rgb(27, 79, 114),

            Color.rgb(232, 248, 245), Color.rgb(209, 242, 235),
            Color.rgb(163, 228, 215), Color.rgb(118, 215, 196),
            Color.rgb(72, 201, 176), Color.rgb(26, 188, 156),
            Color.rgb(23, 165, 137), Color.rgb(20, 143, 119),
            Color.rgb(17, 120, 100), Color.rgb(14, 98, 81),

            Color.rgb(232, 246, 243), Color.rgb(208, 236, 231),
            Color.rgb(162, 217, 206), Color.rgb(115, 198, 182),
            Color.rgb(69, 179, 157), Color.rgb(22, 160, 133),
            Color.rgb(19, 141, 117), Color.rgb(17, 122, 101),
            Color.rgb(14, 102, 85), Color.rgb(11, 83, 69),

            Color.rgb(233, 247, 239), Color.rgb(212, 239, 223),
            Color.rgb(169, 223, 191), Color.rgb(125, 206, 160),
            Color.rgb(82, 190, 128), Color.rgb(39, 174, 96),
            Color.rgb(34, 153, 84), Color.rgb(30, 132, 73),
            Color.rgb(25, 111, 61), Color.rgb(20, 90, 50),

            Color.rgb(234, 250, 241), Color.rgb(213, 245, 227),
            Color.rgb(213, 245, 227), Color.rgb(130, 224, 170),
            Color.rgb(88, 214, 141), Color.rgb(46, 204, 113),
            Color.rgb(40, 180, 99), Color.rgb(35, 155, 86),
            Color.rgb(29, 131, 72), Color.rgb(24, 106, 59),

            Color.rgb(254, 249, 231), Color.rgb(252, 243, 207),
            Color.rgb(249, 231, 159), Color.rgb(247, 220, 111),
            Color.rgb(244, 208, 63), Color.rgb(241, 196, 15),
            Color.rgb(212, 172, 13), Color.rgb(183, 149, 11),
            Color.rgb(154, 125, 10), Color.rgb(125, 102, 8),

            Color.rgb(254, 245, 231), Color.rgb(253, 235, 208),
            Color.rgb(250, 215, 160), Color.rgb(248, 196, 113),
            Color.rgb(245, 176, 65), Color.rgb(243, 156, 18),
            Color.rgb(214, 137, 16), Color.rgb(185, 119, 14),
            Color.rgb(156, 100, 12), Color.rgb(126, 81, 9),

            Color.rgb(253, 242, 233), Color.rgb(250, 229, 211),
            Color.rgb(245, 203, 167), Color.rgb(240, 178, 122),
            Color.rgb(235, 152, 78), Color.rgb(230, 126, 34),
            Color.rgb(202, 111, 30), Color.rgb(175, 96, 26),
            Color.rgb(147, 81, 22), Color.rgb(120, 66, 18),

            Color.rgb(251, 238, 230), Color.rgb(246, 221, 204),
            Color.rgb(246, 221, 204), Color.rgb(229, 152, 102),
            Color.rgb(220, 118, 51), Color.rgb(211, 84, 0),
            Color.rgb(186, 74, 0), Color.rgb(160, 64, 0),
            Color.rgb(135, 54, 0), Color.rgb(110, 44, 0),

            Color.rgb(253, 254, 254), Color.rgb(247, 249, 249),
            Color.rgb(247, 249, 249), Color.rgb(244, 246, 247),
            Color.rgb(240, 243, 244), Color.rgb(236, 240, 241),
            Color.rgb(208, 211, 212), Color.rgb(179, 182, 183),
            Color.rgb(151, 154, 154), Color.rgb(123, 125, 125),

            Color.rgb(248, 249, 249), Color.rgb(242, 243, 244),
            Color.rgb(229, 231, 233), Color.rgb(215, 219, 221),
            Color.rgb(202, 207, 210), Color.rgb(189, 195, 199),
            Color.rgb(166, 172, 175), Color.rgb(144, 148, 151),
            Color.rgb(121, 125, 127), Color.rgb(98, 101, 103),

            Color.rgb(244, 246, 246), Color.rgb(234, 237, 237),
            Color.rgb(213, 219, 219), Color.rgb(191, 201, 202),
            Color.rgb(170, 183, 184), Color.rgb(149, 165, 166),
            Color.rgb(131, 145, 146), Color.rgb(113, 125, 126),
            Color.rgb(95, 106, 106), Color.rgb(77, 86, 86),

            Color.rgb(242, 244, 244), Color.rgb(242, 244, 244),
            Color.rgb(204, 209, 209), Color.rgb(178, 186, 187),
            Color.rgb(153, 163, 164), Color.rgb(127, 140, 141),
            Color.rgb(112, 123, 124), Color.rgb(97, 106, 107),
            Color.rgb(81, 90, 90), Color.rgb(66, 73, 73),

            Color.rgb(235, 237, 239), Color.rgb(214, 219, 223),
            Color.rgb(174, 182, 191), Color.rgb(133, 146, 158),
            Color.rgb(93, 109, 126), Color.rgb(52, 73, 94),
            Color.rgb(46, 64, 83), Color.rgb(40, 55, 71),
            Color.rgb(33, 47, 60), Color.rgb(27, 38, 49),

            Color.rgb(234, 236, 238), Color.rgb(213, 216, 220),
            Color.rgb(171, 178, 185), Color.rgb(128, 139, 150),
            Color.rgb(86, 101, 115), Color.rgb(44, 62, 80),
            Color.rgb(39, 55, 70), Color.rgb(33, 47, 61),
            Color.rgb(28, 40, 51), Color.rgb(28, 40, 51)};
    /**
     * Result handed out of the activity: the rendered preview after submit, or null after back or
     * cancel. Being static, it outlives this activity and keeps its bitmap referenced until
     * something overwrites it.
     */
    public static Bitmap bitmap;

    public Addtext() {
        String colors[] = {
                "#ffffff", "#ffff8a80", "#ffff5252", "#ffff1744", "#ffd50000",
                "#ffb388ff", "#ff7c4dff", "#ff651fff", "#ff6200ea",
                "#ff84ffff", "#ff18ffff", "#ff00e5ff", "#ff00b8d4",
                "#ffb9f6ca", "#ff69f0ae", "#ff00e676", "#ff00c853",
                "#ffffff8d", "#ffffff00", "#ffffea00", "#ffffd600",
                "#ffff9e80", "#ffff6e40", "#ffff3d00", "#ffdd2c00",
                "#ffff80ab", "#ffff4081", "#fff50057", "#ffc51162",
                "#ff84ffff", "#ff18ffff", "#ff00e5ff", "#ff00b8d4",
                "#fff4ff81", "#ffeeff41", "#ffc6ff00", "#ffaeea00",
                "#ffa7ffeb", "#ff64ffda", "#ff1de9b6", "#ff00bfa5",
                "#ff757575", "#ff616161", "#ff424242", "#ff212121",
        };
    }

    /**
     * Clears any image left by an earlier submit, so leaving this way is marked by a null bitmap
     * rather than by a different result code.
     */
    @Override
    public void onBackPressed() {
        bitmap = null;
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addtext);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        previewText=findViewById(R.id.txtaddtext);
        styleIcon=findViewById(R.id.btnstyle);
        colorIcon=findViewById(R.id.btncolor);
        shadowIcon=findViewById(R.id.btnshadow);
        fillIcon=findViewById(R.id.btntextfill);
        submitButton=findViewById(R.id.btnsubmit);
        cancelButton=findViewById(R.id.btncancle);
        textInput=findViewById(R.id.edttext);
        styleLabel=findViewById(R.id.txtstyle);
        colorLabel=findViewById(R.id.txtcolor);
        shadowLabel=findViewById(R.id.txtshadow);
        fillLabel=findViewById(R.id.txtfill);
        fontGrid =findViewById(R.id.gridViewCustom);
        colorGrid=findViewById(R.id.colorgridview);
        // AssetManager.list returns bare names relative to the listed folder, but createFromAsset
        // needs the path from the asset root. The loop therefore turns "a.ttf" into "font/a.ttf".
        // On IOException the stack trace is printed and fontPaths keeps its previous value, which
        // is null on first creation.
        try {
            fontPaths = getAssets().list("font");
            if (fontPaths != null) {
                for (int i = 0; i < fontPaths.length; i++) {
                    fontPaths[i] = "font/" + fontPaths[i];
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        fontItemAdapter = new adapters.FontAdapter(this, fontPaths);
        fontGrid.setAdapter(fontItemAdapter);


        // Copies the whole input into the preview on every change. The preview label, not the
        // EditText, is what gets measured, checked and captured on submit, so this keeps the two
        // in step.
        textInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                previewText.setText(textInput.getText().toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            public void afterTextChanged(Editable s) {
            }
        });
        colorAdapter=new adapters.ColorAdapter(this, palette);
        colorGrid.setAdapter(colorAdapter);
        // Font tab: resets every tab to white, highlights this one with the accent color and swaps
        // the font grid in for the color grid.
        styleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(view);
                resetLabelColors();
                styleLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                resetIconTints();
                styleIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                fontGrid.setVisibility(View.VISIBLE);
                colorGrid.setVisibility(View.INVISIBLE);
                // Each tap on a font cell builds a Typeface from the asset at that position and
                // applies it to both the input and the preview. The input therefore shows the
                // chosen font while typing, and the preview carries it into the captured bitmap.
                fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        textInput.setTypeface(Typeface.createFromAsset(getAssets(), fontPaths[position]));
                        previewText.setTypeface(Typeface.createFromAsset(getAssets(), fontPaths[position]));
                    }
                });
            }
        });
        // Shadow tab: same highlight and grid swap as the other color tabs, but taps in the
        // palette set the shadow color.
        shadowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(view);
                resetLabelColors();
                shadowLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                resetIconTints();
                shadowIcon.setColorFilter(getResources().getColor(R.color.colorAccent));

                colorGrid.setVisibility(View.VISIBLE);
                fontGrid.setVisibility(View.INVISIBLE);
                // The color grid holds one item listener at a time. Whichever color tab was
                // clicked last decides whether a palette tap changes shadow, fill or text color;
                // earlier picks stay on the preview.
                colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Applies a 1.5 px blur at the current shadowDx/shadowDy offset in the
                        // tapped color, replacing any shadow set before.
                        previewText.setShadowLayer(1.5f, shadowDx, shadowDy, palette[position]);
                    }
                });
            }
        });
        // Fill tab: palette taps set the preview's background color.
        fillIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(view);
                resetLabelColors();
                fillLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                resetIconTints();
                fillIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                colorGrid.setVisibility(View.VISIBLE);
                fontGrid.setVisibility(View.INVISIBLE);
                colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The background is part of what View.draw paints, so the fill becomes the
                        // rectangle behind the text in the captured bitmap.
                        previewText.setBackgroundColor(palette[position]);
                    }
                });
            }
        });
        // Text color tab: palette taps recolor only the preview's text; the EditText keeps its own
        // color.
        colorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(view);
                resetLabelColors();
                colorLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                resetIconTints();
                colorIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                colorGrid.setVisibility(View.VISIBLE);
                fontGrid.setVisibility(View.INVISIBLE);
                colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        previewText.setTextColor(palette[position]);
                    }
                });
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trims before the empty check, so input of only spaces is rejected with a toast
                // and no bitmap is produced.
                if (!TextUtils.isEmpty(previewText.getText().toString().trim())) {
                    // Renders the label at its natural content size instead of its on-screen size,
                    // then stores the result in the static field that the finishing activity
                    // leaves behind.
                    bitmap = captureView(previewText);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(Addtext.this, "Please Enter text", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Behaves the same as back: null bitmap, RESULT_OK, finish.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bitmap = null;
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Whitens all four icons; callers must call this before tinting the chosen icon, since calling
     * it afterwards would wipe the highlight.
     */
    private void resetIconTints() {
        styleIcon.setColorFilter(getResources().getColor(R.color.white));
        shadowIcon.setColorFilter(getResources().getColor(R.color.white));
        fillIcon.setColorFilter(getResources().getColor(R.color.white));
        colorIcon.setColorFilter(getResources().getColor(R.color.white));
    }

    /**
     * Counterpart of resetIconTints for the four tab captions, used in the same
     * reset-then-highlight order.
     */
    private void resetLabelColors() {
        fillLabel.setTextColor(getResources().getColor(R.color.white));
        shadowLabel.setTextColor(getResources().getColor(R.color.white));
        colorLabel.setTextColor(getResources().getColor(R.color.white));
        styleLabel.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Uses the tapped view's window token to close the soft keyboard. Any exception is swallowed
     * so a failed hide never stops the tab switch that follows.
     */
    public void hideKeyboard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Measures the view with UNSPECIFIED for both dimensions (the same spec is passed twice), so
     * it takes the size its text, padding and shadow ask for. It then lays the view out at the
     * origin with that size and paints it into a new ARGB_8888 bitmap of exactly those dimensions.
     */
    private Bitmap captureView(View v) {
        int widthMeasureSpec=View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(widthMeasureSpec, widthMeasureSpec);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        // The bitmap is the measured width by the measured height, so text taller than wide is
        // not cut off.
        Bitmap b= Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c=new Canvas(b);
        // Shifts the canvas by the negative scroll offsets so that content scrolled inside the
        // view still lands at the bitmap's top-left corner.
        c.translate(-v.getScrollX(), -v.getScrollY());
        // Paints background, text and shadow into the bitmap through the canvas; the bitmap is
        // returned unscaled.
        v.draw(c);
        return b;
    }
}
