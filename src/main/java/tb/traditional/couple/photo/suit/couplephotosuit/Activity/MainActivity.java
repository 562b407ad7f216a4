package tb.traditional.couple.photo.suit.couplephotosuit.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import tb.traditional.couple.photo.suit.couplephotosuit.R;

import x4.BitmapHolder;

/**
 * Shows the picked photo, lets the eraser clean it up, and hands the result to the editor.
 */
public class MainActivity extends AppCompatActivity {
    private static final int ERASE_REQUEST = 5;
    /**
     * The picture the eraser opens with.
     */
    public static Bitmap selectedBitmap;
    /**
     * The picture the editor puts in the chosen slot.
     */
    public static Bitmap editedBitmap;
    private ImageView photoView;
    private Bitmap photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        photoView = findViewById(R.id.imgphoto);
        photo = pictureprivew.pickedBitmap;
        photoView.setImageBitmap(photo);
        findViewById(R.id.btneraser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedBitmap = photo;
                BitmapHolder.editedBitmap = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
                startActivityForResult(new Intent(MainActivity.this, EraseActivity.class), ERASE_REQUEST);
            }
        });
        findViewById(R.id.btndone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editedBitmap = photo;
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ERASE_REQUEST && resultCode == RESULT_OK) {
            photo = BitmapHolder.editedBitmap;
            photoView.setImageBitmap(photo);
        }
    }
}
