package adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * Shows the stickers, given as a list of drawable ids.
 */
public class StickerAdapter extends DrawableAdapter<Integer> {
    public StickerAdapter(Context context, ArrayList<Integer> stickerIds) {
        super(context, stickerIds);
    }

    @Override
    protected int drawableOf(Integer stickerId) {
        return stickerId;
    }
}
