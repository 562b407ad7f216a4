/*
 * Lets the user build a two-person photo scene. Each of two camera buttons sets selectedSlot and
 * opens a take-or-pick dialog, and the chosen picture goes through MainActivity before its edited
 * result is placed in the boy or girl image. Frame, background and sticker lists change the scene,
 * and text made in Addtext comes back as a sticker; stickers are tracked in stickerViews, with one
 * at a time marked for editing through setSelectedSticker. Submit captures canvasLayout into a
 * bitmap, trims transparent edges, writes a JPEG to external storage, opens SaveImage with its
 * path, then shows an interstitial ad if one is loaded. Results of every started activity arrive
 * in onActivityResult, keyed by request codes 110, 112, 1587, 12 and 101.
 */
package tb.traditional.couple.photo.suit.couplephotosuit.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tb.traditional.couple.photo.suit.couplephotosuit.R;
import tb.traditional.couple.photo.suit.couplephotosuit.splashexit.LauncherActivity;

import adapter.FrameAdapter;
import adapter.StickerAdapter;
import listener.ImageTouchListener;
import model.BackgroundItem;
import model.FrameItem;
import sticker.StickerView;

/**
 * Several bitmaps and the slot choice are static, so they outlive any one instance of this
 * activity and are shared at class level.
 */
public class pictureprivew extends AppCompatActivity {
    /**
     * Holds the picture from the gallery or camera. It is set just before MainActivity is started
     * under request 1587, and being public and static it is reachable without an instance.
     */
    public static Bitmap pickedBitmap;
    /**
     * Trimmed copy of the text image from Addtext, used as the bitmap of a new text sticker.
     */
    static Bitmap textBitmap;
    /**
     * Result of cropping layoutBitmap, made only when the user confirms save.
     */
    static Bitmap croppedBitmap;
    /**
     * Snapshot of canvasLayout taken on submit, before the save dialog is shown.
     */
    static Bitmap layoutBitmap;
    /**
     * Full camera result, kept before it is scaled to 700 by 500 into pickedBitmap.
     */
    static Bitmap cameraBitmap;
    /**
     * Path returned by saveBitmap and passed to SaveImage as the "path" extra.
     */
    static String savedImagePath;
    /**
     * Set by the men and women camera buttons before the pick dialog opens, and read only when the
     * 1587 result returns.
     */
    public static int selectedSlot; // 0: None, 1: Boy, 2: Girl
    /**
     * Becomes true only when an edited bitmap lands in a slot, and is not set back to false
     * anywhere in this class; submit refuses to save while it is false.
     */
    public boolean imageSelected = false;
    RelativeLayout frameButton, frameBackgroundButton, stickerButton, textButtonLayout, canvasLayout, optionsLayout, stickerLayer;
    FrameLayout frameContainer;
    ImageView girlImage, boyImage, backgroundImage, frameImage;
    LinearLayout frameOptionsToggleLayout, mainLayout, menCamera, womenCamera, frameOptions, backgroundOptions, stickerOptions;
    HorizontalListView frameList, backgroundList, stickerList;
    ArrayList<FrameItem> frameItems;
    ArrayList<BackgroundItem> backgroundItems;
    ArrayList<Integer> stickerIds;
    Bitmap stickerBitmap;
    StickerView previousSticker;
    Button submitButton;
    private FrameAdapter frameAdapter;
    private BackgroundAdapter backgroundAdapter;
    private StickerAdapter stickerAdapter;
    /**
     * Sticker and text views in the order this class tracks them. It is created lazily by the
     * sticker button or the first text result, so it is null until one of those runs.
     */
    private ArrayList<View> stickerViews;
    /**
     * The sticker currently in edit mode, or null before any sticker exists. Touching the frame
     * and pressing submit both switch its edit mode off.
     */
    private StickerView selectedSticker;
    private InterstitialAd interstitialAd;

    public pictureprivew() {
        CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
    }

    /**
     * Checks storage-write and camera permission and requests, under code 4, any that are not yet
     * granted. Returns true only when both are already held. If anything was requested it returns
     * false at once, so the camera is not opened on this tap. Because onRequestPermissionsResult
     * has no case for code 4, the user must choose Take Photo again after granting.
     */
    private boolean checkPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();

        int writeExternalStoragePermission = ContextCompat.checkSelfPermission(this, android
                .Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int cameraPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);

        if (writeExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.CAMERA);
        }


        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 4);
            return false;
        }
        return true;
    }

    /**
     * Starts a load only when the ad exists and has nothing loaded, so repeated calls do not stack
     * requests. Before initAds runs the field is null and this does nothing.
     */
    private void loadInterstitialAd() {
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Asks any app that can return image content; the reply comes to onActivityResult under
     * request code 110.
     */
    private void openGallery() {
        pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        startActivityForResult(pickIntent, 110);
    }

    /**
     * No output file is given, so the camera returns only a small bitmap in the result's extras;
     * it arrives under request code 112.
     */
    private void openCamera() {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, 112);
    }

    /**
     * The click handler matches on label text, so a label changed here must also be changed in the
     * equals checks. From API 23 (M) on, permissions are granted at run time, so Take Photo goes
     * through checkPermissions first; older versions open the camera directly.
     */
    private void showPickDialog() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkPermissions()) {
                            openCamera();
                        }
                    } else {
                        openCamera();
                    }
                } else if (options[item].equals("Choose from Gallery")) {
                    openGallery();
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Shows the ad only if it has finished loading; otherwise nothing happens, and no load is
     * started here.
     */
    private void showInterstitialAd() {
        {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();

            }
        }
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or camera shot skips all of the handling below.
        if (resultCode == RESULT_OK) {
            if (requestCode == 110) {
                // The content Uri is decoded at full size by MediaStore.Images.Media.getBitmap,
                // which throws IOException when the stream cannot be read.
                Uri selectedImageUri = data.getData();
                try {
                    // If decoding fails, MainActivity is not started, so it never opens with the
                    // previous picture.
                    pickedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // Request 1587 routes MainActivity's result back to this method, where the edited
                // picture is placed.
                mainIntent = new Intent(this, MainActivity.class);
                startActivityForResult(mainIntent, 1587);
            } else if (requestCode == 112) {
                // The camera's small bitmap is read from the "data" extra.
                cameraBitmap = (Bitmap) data.getExtras().get("data");
                // Stretched to exactly 700 by 500 whatever its shape, with filtering off, so a 4:3
                // picture ends up 7:5.
                pickedBitmap = Bitmap.createScaledBitmap(cameraBitmap, 700, 500, false);
                mainIntent = new Intent(this, MainActivity.class);
                startActivityForResult(mainIntent, 1587);
            } else if (requestCode == 1587) {
                // Read from MainActivity's static field rather than from the result Intent. When
                // it is null, neither slot changes.
                Bitmap bitmap = MainActivity.editedBitmap;
                if (bitmap != null) {
                    // Slot 1 fills boyImage and slot 2 fills girlImage. Any other value, such as
                    // 0, drops the picture and leaves imageSelected unchanged. Each filled image
                    // gets a fresh ImageTouchListener.
                    if (selectedSlot == 1) {
                        boyImage.setImageBitmap(bitmap);
                        boyImage.setOnTouchListener(new ImageTouchListener());
                        imageSelected = true;
                    } else if (selectedSlot == 2) {
                        girlImage.setImageBitmap(bitmap);
                        imageSelected = true;
                        girlImage.setOnTouchListener(new ImageTouchListener());
                    }
                }
            }
            // Sits inside the RESULT_OK test, so it runs only on success. It passes the OK result
            // on to whoever started this activity, then closes it.
            if (requestCode == 101) {
                setResult(RESULT_OK);
                finish();
            }
        }
        // This check sits outside the resultCode test, so text is added whenever Addtext left a
        // non-null bitmap, whatever the result code.
        if (requestCode == 12 && Addtext.bitmap != null) {
            // The list is made once, so it keeps tracking the stickers added before this text.
            if (stickerViews == null)
                stickerViews = new ArrayList<>();
            // Trims the fully transparent margin so the sticker's bitmap is only as large as the
            // visible text. If every pixel is transparent, the result is null.
            textBitmap = cropTransparentBorder(Addtext.bitmap);
            final StickerView stickerView = new StickerView(pictureprivew.this);
            stickerView.setBitmap(textBitmap);
            stickerView.setOperationListener(new StickerView.OperationListener() {
                @Override
                public void onDelete() {
                    stickerViews.remove(stickerView);
                    stickerLayer.removeView(stickerView);
                }

                @Override
                public void onBringToFront(StickerView sticker) {
                    // Moves the sticker to the end of stickerViews. With [A, B, C] and A brought
                    // forward, index 0 is not the last index (2), so A is removed to give [B, C]
                    // and appended to give [B, C, A]. Only the list order changes here; the child
                    // order of stickerLayer is not touched.
                    int startIndex = stickerViews.indexOf(sticker);
                    if (startIndex == stickerViews.size() - 1) {
                        return;
                    }
                    View moved = stickerViews.remove(startIndex);
                    stickerViews.add(stickerViews.size(), moved);
                }

                @Override
                public void onSelect(StickerView sticker) {
                    // selectedSticker is not null here, because adding any sticker ends by
                    // selecting it. Both the previous and the current selection leave edit mode
                    // before the touched sticker enters it.
                    if (previousSticker != null)
                        previousSticker.setInEdit(false);
                    selectedSticker.setInEdit(false);
                    selectedSticker = sticker;
                    selectedSticker.setInEdit(true);
                }
            });
            // Each sticker view covers the whole sticker layer.
            RelativeLayout.LayoutParams stickerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Added to the layer and to the list in the same order, so the newest sticker is last
            // in both; it then becomes the selected one.
            stickerLayer.addView(stickerView, stickerParams);
            stickerViews.add(stickerView);
            setSelectedSticker(stickerView);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Both intents are rebuilt on every use; mainIntent always targets MainActivity.
     */
    private Intent pickIntent, mainIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pictureprivew);


        // Hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // initAds must run before loadInterstitialAd, which does nothing while the ad is null.
        initAds(this);

        loadInterstitialAd();

        // Views are looked up once here. Every listener below reads these fields, so they must be
        // assigned before any listener can fire.
        frameButton = findViewById(R.id.btnframe);
        frameBackgroundButton = findViewById(R.id.backbroungframe);
        stickerButton = findViewById(R.id.btnsticker);
        stickerLayer = findViewById(R.id.rl_sticker);
        textButtonLayout = findViewById(R.id.btntext);
        canvasLayout = findViewById(R.id.r1);
        optionsLayout = findViewById(R.id.relative);
        frameContainer = findViewById(R.id.framlayout);
        girlImage = findViewById(R.id.girlimg);
        boyImage = findViewById(R.id.boyimg);
        backgroundImage = findViewById(R.id.backgroungimg);
        frameImage = findViewById(R.id.imgfrm);
        frameOptionsToggleLayout = findViewById(R.id.layout1);
        mainLayout = findViewById(R.id.mainlinear);
        menCamera = findViewById(R.id.mencamera);
        womenCamera = findViewById(R.id.womencamera);
        frameOptions = findViewById(R.id.l1);
        backgroundOptions = findViewById(R.id.l2);
        stickerOptions = findViewById(R.id.l3);
        frameList = findViewById(R.id.hlistview);

        backgroundList = findViewById(R.id.backgroungimglist);
        stickerList = findViewById(R.id.stickerlistview);
        submitButton = findViewById(R.id.btnsubmit);

        // Each FrameItem is given the same drawable twice. Item clicks read getImage() at the
        // clicked position, so list order decides which frame each position shows.
        frameItems = new ArrayList<>();
        frameItems.add(new FrameItem(R.drawable.f1, R.drawable.f1));
        frameItems.add(new FrameItem(R.drawable.f2, R.drawable.f2));
        frameItems.add(new FrameItem(R.drawable.f3, R.drawable.f3));
        frameItems.add(new FrameItem(R.drawable.f4, R.drawable.f4));
        frameItems.add(new FrameItem(R.drawable.f6, R.drawable.f6));
        frameItems.add(new FrameItem(R.drawable.f7, R.drawable.f7));
        frameItems.add(new FrameItem(R.drawable.f8, R.drawable.f8));
        frameItems.add(new FrameItem(R.drawable.f9, R.drawable.f9));
        frameItems.add(new FrameItem(R.drawable.f10, R.drawable.f10));
        frameItems.add(new FrameItem(R.drawable.f11, R.drawable.f11));
        frameItems.add(new FrameItem(R.drawable.f12, R.drawable.f12));
        frameItems.add(new FrameItem(R.drawable.f13, R.drawable.f13));
        frameItems.add(new FrameItem(R.drawable.f14, R.drawable.f14));
        frameItems.add(new FrameItem(R.drawable.f15, R.drawable.f15));
        frameItems.add(new FrameItem(R.drawable.f17, R.drawable.f17));
        frameItems.add(new FrameItem(R.drawable.f18, R.drawable.f18));
        frameItems.add(new FrameItem(R.drawable.f20, R.drawable.f20));
        frameAdapter = new FrameAdapter(this, frameItems);
        frameList.setAdapter(frameAdapter);

        // Backgrounds follow the same pattern, but the chosen one is set as backgroundImage's
        // background, not as its image source.
        backgroundItems = new ArrayList<>();
        backgroundItems.add(new BackgroundItem(R.drawable.bg6, R.drawable.bg6));
        backgroundItems.add(new BackgroundItem(R.drawable.bg7, R.drawable.bg7));
        backgroundItems.add(new BackgroundItem(R.drawable.bg8, R.drawable.bg8));
        backgroundItems.add(new BackgroundItem(R.drawable.bg9, R.drawable.bg9));
        backgroundItems.add(new BackgroundItem(R.drawable.bg10, R.drawable.bg10));
        backgroundItems.add(new BackgroundItem(R.drawable.bg11, R.drawable.bg11));
        backgroundItems.add(new BackgroundItem(R.drawable.bg12, R.drawable.bg12));
        backgroundItems.add(new BackgroundItem(R.drawable.bg13, R.drawable.bg13));
        backgroundItems.add(new BackgroundItem(R.drawable.bg14, R.drawable.bg14));
        backgroundItems.add(new BackgroundItem(R.drawable.bg15, R.drawable.bg15));
        backgroundAdapter = new BackgroundAdapter(this, backgroundItems);
        backgroundList.setAdapter(backgroundAdapter);

        // Stickers are stored as drawable ids and decoded to a bitmap only when one is tapped.
        stickerIds = new ArrayList<>();
        stickerIds.add(R.drawable.s1);
        stickerIds.add(R.drawable.s2);
        stickerIds.add(R.drawable.s3);
        stickerIds.add(R.drawable.s4);
        stickerIds.add(R.drawable.s5);
        stickerIds.add(R.drawable.s6);
        stickerIds.add(R.drawable.s7);
        stickerIds.add(R.drawable.s8);
        stickerIds.add(R.drawable.s9);
        stickerIds.add(R.drawable.s10);
        stickerIds.add(R.drawable.s11);
        stickerIds.add(R.drawable.s12);
        stickerIds.add(R.drawable.s13);
        stickerIds.add(R.drawable.s14);
        stickerIds.add(R.drawable.s15);
        stickerIds.add(R.drawable.s16);
        stickerIds.add(R.drawable.s17);
        stickerIds.add(R.drawable.s18);
        stickerIds.add(R.drawable.s19);
        stickerIds.add(R.drawable.s20);
        stickerAdapter = new StickerAdapter(this, stickerIds);
        stickerList.setAdapter(stickerAdapter);

        // Starts with the frame chosen earlier, read from FrameActivity's static selectedFrame.
        frameImage.setImageResource(FrameActivity.selectedFrame);
        // Each camera button records which slot the coming picture is for before opening the
        // dialog, because the slot is read only when MainActivity's result returns.
        menCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedSlot = 1;
                showPickDialog();
            }
        });
        womenCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedSlot = 2;
                showPickDialog();
            }
        });

        // Returning false lets the touch pass on to other handlers. This handler only brings back
        // the frame toggle layout and hides the options panel.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                frameOptionsToggleLayout.setVisibility(View.VISIBLE);
                frameContainer.setVisibility(View.VISIBLE);
                optionsLayout.setVisibility(View.INVISIBLE);
                return false;
            }
        });
        // This first frameImage listener also restores the panels. Choosing a frame or a
        // background replaces it, after which touching the frame no longer shows
        // frameOptionsToggleLayout.
        frameImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                frameOptionsToggleLayout.setVisibility(View.VISIBLE);
                frameContainer.setVisibility(View.VISIBLE);
                optionsLayout.setVisibility(View.INVISIBLE);
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }
                return false;
            }
        });
        // Shows only the frame list in the panel. The item listener is set again on every press,
        // replacing the previous one, and both person images get new touch listeners.
        frameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameOptions.setVisibility(View.VISIBLE);
                backgroundOptions.setVisibility(View.INVISIBLE);
                stickerOptions.setVisibility(View.INVISIBLE);
                optionsLayout.setVisibility(View.VISIBLE);
                frameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Replaces the frame image and swaps the frame's touch listener for one
                        // that only ends sticker editing.
                        frameImage.setImageResource(frameItems.get(position).getImage());
                        frameImage.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (selectedSticker != null) {
                                    selectedSticker.setInEdit(false);
                                }
                                return false;
                            }
                        });
                    }
                });
                boyImage.setOnTouchListener(new ImageTouchListener());
                girlImage.setOnTouchListener(new ImageTouchListener());
            }
        });
        frameBackgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameOptions.setVisibility(View.INVISIBLE);
                backgroundOptions.setVisibility(View.VISIBLE);
                stickerOptions.setVisibility(View.INVISIBLE);
                optionsLayout.setVisibility(View.VISIBLE);
                backgroundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // This replacement listener also hides the options panel when the frame is
                        // touched.
                        backgroundImage.setBackgroundResource(backgroundItems.get(position).getImage());
                        frameImage.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                optionsLayout.setVisibility(View.INVISIBLE);
                                if (selectedSticker != null) {
                                    selectedSticker.setInEdit(false);
                                }
                                return false;
                            }
                        });
                    }
                });
                boyImage.setOnTouchListener(new ImageTouchListener());
                girlImage.setOnTouchListener(new ImageTouchListener());
            }
        });
        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameOptions.setVisibility(View.INVISIBLE);
                backgroundOptions.setVisibility(View.INVISIBLE);
                stickerOptions.setVisibility(View.VISIBLE);
                optionsLayout.setVisibility(View.VISIBLE);
                // The tracking list is made on the first press only, so stickers placed earlier
                // stay in it.
                if (stickerViews == null)
                    stickerViews = new ArrayList<>();
                stickerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Each tapped sticker decodes its drawable at full resource size and
                        // becomes a view covering the whole sticker layer.
                        final StickerView stickerView = new StickerView(pictureprivew.this);
                        stickerBitmap = BitmapFactory.decodeResource(getResources(), stickerIds.get(position));
                        stickerView.setBitmap(stickerBitmap);
                        stickerView.setOperationListener(new StickerView.OperationListener() {
                            @Override
                            public void onDelete() {
                                stickerViews.remove(stickerView);
                                stickerLayer.removeView(stickerView);
                            }

                            @Override
                            public void onBringToFront(StickerView sticker) {
                                int startIndex = stickerViews.indexOf(sticker);
                                if (startIndex == stickerViews.size() - 1) {
                                    return;
                                }
                                View moved = stickerViews.remove(startIndex);
                                stickerViews.add(stickerViews.size(), moved);
                            }

                            @Override
                            public void onSelect(StickerView sticker) {
                                if (previousSticker != null)
                                    previousSticker.setInEdit(false);
                                selectedSticker.setInEdit(false);
                                selectedSticker = sticker;
                                selectedSticker.setInEdit(true);
                            }
                        });
                        RelativeLayout.LayoutParams stickerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        stickerLayer.addView(stickerView, stickerParams);
                        stickerViews.add(stickerView);
                        setSelectedSticker(stickerView);
                    }
                });
                boyImage.setOnTouchListener(new ImageTouchListener());
                girlImage.setOnTouchListener(new ImageTouchListener());
            }
        });
        // Hides the three option lists and opens Addtext under request code 12. The text returns
        // through Addtext.bitmap in onActivityResult.
        textButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameOptions.setVisibility(View.INVISIBLE);
                backgroundOptions.setVisibility(View.INVISIBLE);
                stickerOptions.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(pictureprivew.this, Addtext.class);
                startActivityForResult(intent, 12);
            }
        });

        // Ends sticker editing so that no sticker is in edit mode when the layout is drawn, hides
        // the option lists, then captures the layout and asks before saving.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!imageSelected){
                    Toast.makeText(pictureprivew.this, "Please select image", Toast.LENGTH_SHORT).show();

                }else {
                    if (selectedSticker != null)
                        selectedSticker.setInEdit(false);
                    frameOptions.setVisibility(View.INVISIBLE);
                    backgroundOptions.setVisibility(View.INVISIBLE);
                    stickerOptions.setVisibility(View.INVISIBLE);
                    // Without write access nothing is captured or saved: the permission is asked
                    // for, and the user presses submit again once it is granted.
                    if (ContextCompat.checkSelfPermission(pictureprivew.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(pictureprivew.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        return;
                    }
                    canvasLayout.setDrawingCacheEnabled(true);
                    // The snapshot is taken at this tap; the save button later crops and writes
                    // this same bitmap.
                    layoutBitmap = captureView(canvasLayout);

                    AlertDialog.Builder builder = new AlertDialog.Builder(pictureprivew.this);
                    builder.setTitle("Save Application?");
                    builder.setMessage("Click save image!")
                            .setCancelable(false)
                            .setPositiveButton("save", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {

                                    try {
                                        // If cropping returns null, compressing in saveBitmap
                                        // throws, and the catch below reports the failure.
                                        croppedBitmap = cropTransparentBorder(layoutBitmap);
                                        savedImagePath = saveBitmap(croppedBitmap);

                                    } catch (Exception e) {
                                        // After a failure, SaveImage is not opened with the path
                                        // of an earlier save.
                                        Toast.makeText(pictureprivew.this, "Image not saved", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // SaveImage receives the file path as the "path" extra, and
                                    // the ad is shown after it is started.
                                    Intent saveImageIntent = new Intent(pictureprivew.this, SaveImage.class);
                                    saveImageIntent.putExtra("path", savedImagePath);
                                    startActivity(saveImageIntent);
                                    showInterstitialAd();
                                }
                            })
                            .setNegativeButton("cancle", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    // Cancel closes the dialog; nothing is written, and
                                    // layoutBitmap stays as captured.
                                    dialog.cancel();
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }

            }
        });


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(pictureprivew.this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    private String saveBitmap(Bitmap bitmap) {
        // Writes under a CouplePhoto folder at the external storage root. mkdirs creates it when
        // absent, but its result is not checked, so a failure surfaces as an exception when the
        // stream opens.
        File parentFolder = Environment.getExternalStorageDirectory();
        File folder = new File(parentFolder.getAbsolutePath() + "/CouplePhoto");
        folder.mkdirs();
        // The file name is the current local time as yyyyMMdd_HHmmss plus ".jpeg". Two saves
        // within the same second get the same name, and the later one overwrites the earlier file.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String date = sdf.format(new Date());
        date = date + ".jpeg";
        File imageFile = new File(folder, date);
        File dir = new File(imageFile.getAbsolutePath());
        dir.renameTo(imageFile);

        String media = "file://" + parentFolder.getAbsolutePath() + "/CouplePhoto" + "/" + date;
        String imagePath = parentFolder.getAbsolutePath() + "//CouplePhoto" + "/" + date;


        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(imageFile);
            // Written as JPEG at quality 100; JPEG keeps no alpha channel.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

            // Asks the media scanner to index the new file so gallery apps can list it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(media))));

        } catch (Exception e) {
            // On failure no path is returned, as the file may be missing or incomplete.
            e.printStackTrace();
            // Wrapped in a RuntimeException so the caller's catch shows the failure toast.
            throw new RuntimeException(e);
        }


        return imagePath;
    }

    /**
     * Turns edit mode off on the old selection and on for the new one. stickerView must be
     * non-null, since it is used at once.
     */
    private void setSelectedSticker(StickerView stickerView) {
        if (selectedSticker != null)
            selectedSticker.setInEdit(false);
        selectedSticker = stickerView;
        selectedSticker.setInEdit(true);
    }

    /**
     * Finds the bounding box of pixels with nonzero alpha by scanning every pixel, then copies
     * that box. Example: in a 4 by 3 bitmap whose only visible pixels are (1,1) and (2,1), minX is
     * 1, maxX is 2, and minY and maxY are both 1, giving a 2 by 1 crop starting at (1,1). With no
     * visible pixel, maxX stays at -1, below minX, and null is returned. The work grows with width
     * times height, one getPixel call per pixel.
     */
    Bitmap cropTransparentBorder(Bitmap source) {
        int minX = source.getWidth();
        int minY = source.getHeight();
        int maxX = -1, maxY = -1;

        for (int y = 0; y < source.getHeight(); y++) {
            for (int x = 0; x < source.getWidth(); x++) {
                // The shift sign-extends, so the mask keeps only the top byte: 0x80FF0000 gives
                // 128.
                int alpha = (source.getPixel(x, y) >> 24) & 255;
                if (alpha > 0) {   // pixel is not 100% transparent
                    if (x < minX)
                        minX = x;
                    if (x > maxX)
                        maxX = x;
                    if (y < minY)
                        minY = y;
                    if (y > maxY)
                        maxY = y;
                }
            }
        }

        if ((maxX < minX) || (maxY < minY))
            return null; // Bitmap is entirely transparent

        // crop bitmap to non-transparent area and return:
        return Bitmap.createBitmap(source, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size, so the view must already be
     * laid out with nonzero width and height. The background is painted first, or opaque white
     * when there is none, and then the view draws itself on top. With the white fill, no pixel
     * stays transparent, so a later crop keeps the full size.
     */
    private Bitmap captureView(View v) {
        Bitmap returnedBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = v.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        v.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Builds the interstitial ad using the unit id held in LauncherActivity.adData.
     */
    private void initAds(Context activity) {
        // The unit id comes from LauncherActivity.adData, which must be set before this screen
        // opens, or this call fails.
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(LauncherActivity.adData.getAdMobInter());
        // A new ad is loaded after each one closes, so a later save can show another.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
    }
}
