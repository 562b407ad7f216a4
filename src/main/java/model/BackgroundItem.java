package model;

/**
 * A background in the editor's background list: its drawable. The lists show the drawable itself, so the
 * thumbnail argument is not kept.
 */
public class BackgroundItem {
    private final int image;

    public BackgroundItem(int image, int thumbnail) {
        this.image = image;
    }

    public int getImage() {
        return image;
    }
}
