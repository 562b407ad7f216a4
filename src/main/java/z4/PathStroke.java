package z4;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * One erase or restore stroke: its path, the matrix it is drawn through and its paint. It keeps
 * its own copies of the path and the paint, so it replays as drawn after the view resets its path
 * and switches its paint between erase and restore.
 */
public class PathStroke {
    private final Path path;
    private final Matrix matrix;
    private final Paint paint;

    public PathStroke(Path path, Matrix matrix, Paint paint) {
        this.path = new Path(path);
        // Unlike the path and paint, the matrix is kept by reference, so changing it later also
        // changes how this stroke replays.
        this.matrix = matrix;
        this.paint = new Paint(paint);
    }

    public Path getPath() {
        return path;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public Paint getPaint() {
        return paint;
    }
}
