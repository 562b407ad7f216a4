package model;

/**
 * A frame in the frame lists: its drawable. The lists show the drawable itself, so the
 * thumbnail argument is not kept.
 */
public class FrameItem {
    private final int image;

    public FrameItem(int image, int thumbnail) {
        this.image = image;
    }

    public int getImage() {
        return image;
    }
}
