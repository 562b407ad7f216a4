package tb.traditional.couple.photo.suit.couplephotosuit.Activity;

import android.content.Context;

import java.util.ArrayList;

import adapter.DrawableAdapter;
import model.BackgroundItem;

public class BackgroundAdapter extends DrawableAdapter<BackgroundItem> {
    public BackgroundAdapter(Context context, ArrayList<BackgroundItem> backgrounds) {
        super(context, backgrounds);
    }

    @Override
    protected int drawableOf(BackgroundItem background) {
        return background.getImage();
    }
}
