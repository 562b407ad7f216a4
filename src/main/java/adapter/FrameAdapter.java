package adapter;

import android.content.Context;

import java.util.ArrayList;

import model.FrameItem;

public class FrameAdapter extends DrawableAdapter<FrameItem> {
    public FrameAdapter(Context context, ArrayList<FrameItem> frames) {
        super(context, frames);
    }

    @Override
    protected int drawableOf(FrameItem frame) {
        return frame.getImage();
    }
}
