package tb.traditional.couple.photo.suit.couplephotosuit.Activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import tb.traditional.couple.photo.suit.couplephotosuit.R;

/**
 * Shows the picture saved at the "path" extra.
 */
public class SaveImage extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_image);
        ImageView savedImage = findViewById(R.id.imgsaved);
        savedImage.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("path")));
    }
}
