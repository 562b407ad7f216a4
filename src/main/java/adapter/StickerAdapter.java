package adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * Shows the stickers, given as a raw list of drawable ids.
 */
public class StickerAdapter extends DrawableAdapter<Integer> {
    @SuppressWarnings("unchecked")
    public StickerAdapter(Context context, ArrayList stickerIds) {
        super(context, (ArrayList<Integer>) stickerIds);
    }

    @Override
    protected int drawableOf(Integer stickerId) {
        return stickerId;
    }
}
