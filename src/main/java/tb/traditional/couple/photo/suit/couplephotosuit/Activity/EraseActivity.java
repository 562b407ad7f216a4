/*
 * Lets the user erase parts of a photo and paint them back, on a view that can also be panned,
 * zoomed and rotated with the fingers. The activity builds the controls and an EraseView, links
 * the seek bars to brush width and cursor offset, and keeps the two stroke lists that undo and
 * redo move strokes between. EraseView copies the source bitmap into the shared
 * BitmapHolder.editedBitmap and shows it through imageMatrix. Each finger stroke is written
 * straight into that bitmap through the inverse matrix, and undo and redo rebuild it from the
 * source plus the remaining strokes in order. Touches move the image until erase or restore is
 * chosen, and only then do they draw.
 */
package tb.traditional.couple.photo.suit.couplephotosuit.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import tb.traditional.couple.photo.suit.couplephotosuit.R;

import x4.BitmapHolder;

import z4.PathStroke;

public class EraseActivity extends AppCompatActivity {
    EraseView eraseView;
    LinearLayout container;
    SeekBar brushSizeBar;
    SeekBar offsetBar;
    ImageView eraseButton;
    ImageView restoreButton;
    ImageView undoButton;
    ImageView redoButton;
    /**
     * Strokes now applied to the edited bitmap, oldest first; redrawAll replays them in this order
     * and undo takes from the end.
     */
    ArrayList<PathStroke> strokes = new ArrayList<>();
    /**
     * Strokes taken off by undo, the latest at the end where redo takes from; starting a new
     * stroke empties it.
     */
    ArrayList<PathStroke> redoStrokes = new ArrayList<>();
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.seekBar1:
                    // Progress of 10 or less is ignored, so the brush keeps its last width; at 30
                    // the stroke is 30 pixels wide and the cursor radius is 15.
                    if (progress > 10) {
                        eraseView.eraserPaint.setStrokeWidth(progress);
                        eraseView.brushRadius = progress / 2.0f;
                        break;
                    }
                    break;
                case R.id.seekBar2:
                    // Doubles the progress into pixels: a progress of 70 puts the brush 140 pixels
                    // above the finger.
                    eraseView.topOffset = progress * 2;
                    break;
            }
            // Redraws at once, so the new cursor size or position shows even with no finger down.
            eraseView.invalidate();
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erase);
        this.eraseButton = findViewById(R.id.btnerase);
        this.restoreButton = findViewById(R.id.resize);
        this.undoButton = findViewById(R.id.undo);
        this.redoButton = findViewById(R.id.redo);
        this.container = findViewById(R.id.l1);
        Button save = findViewById(R.id.btnsave);
        this.brushSizeBar = findViewById(R.id.seekBar1);
        this.offsetBar = findViewById(R.id.seekBar2);
        // The view gets the activity so it can reach the stroke lists and show toasts.
        this.eraseView = new EraseView(this, this);
        this.container.addView(this.eraseView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The listener is attached before the progress is set, so the initial values reach the
        // view: a brush width of 30 and an offset of 140.
        this.brushSizeBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.offsetBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.brushSizeBar.setProgress(30);
        this.offsetBar.setProgress(70);
        this.eraseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                eraseButton.setColorFilter(getResources().getColor(R.color.colorAccent1));
                eraseView.enableEraser();
            }
        });
        this.restoreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                eraseView.enableRestore();
            }
        });
        this.undoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                eraseView.undo();
            }
        });
        this.redoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                eraseView.redo();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No bitmap is handed back here: strokes were already drawn into
                // BitmapHolder.editedBitmap, so only RESULT_OK is set.
                setResult(RESULT_OK);
                finish();
            }
        });

    }

    /**
     * Holds both gesture modes in one view: with drawing false, one finger pans and two fingers
     * zoom and rotate imageMatrix; with drawing true, one finger draws strokePath with eraserPaint
     * into the edited bitmap.
     */
    public class EraseView extends View {
        float circleX;
        float circleY;
        Paint eraserPaint;
        boolean drawing;
        public Matrix imageMatrix;
        /**
         * Maps view coordinates back to bitmap coordinates. It is computed again at the start of
         * each stroke, so it matches any pan or zoom made before drawing.
         */
        Matrix inverseMatrix;
        public Matrix savedMatrix;
        /**
         * 0 when idle or after a finger lifts, 1 for a one-finger drag, 2 for a pinch whose
         * fingers started more than 10 pixels apart.
         */
        int touchMode;
        PointF downPoint;
        PointF midPoint;
        float startDistance;
        float[] startPoints;
        float startAngle;
        float angle;
        final EraseActivity owner;
        /**
         * Pixels between the finger and the point the brush acts on; the cursor and the stroke
         * points are both shifted up by it.
         */
        int topOffset;
        float brushRadius;
        float circleScale;
        Paint cursorPaint;
        Path strokePath;
        /**
         * Draws into BitmapHolder.editedBitmap, the bitmap onDraw shows; created in setBitmap.
         */
        Canvas strokeCanvas;
        /**
         * The picture as first loaded, used to rebuild the edited bitmap and as the restore
         * brush's shader.
         */
        Bitmap sourceBitmap;
        Shader shader;
        float touchX;
        float touchY;
        Bitmap cursorBitmap;
        Matrix cursorMatrix;
        /**
         * Last point accepted into the path, in view coordinates already shifted up by topOffset.
         */
        float lastX;
        float lastY;
        int viewHeight;
        int viewWidth;

        public EraseView(EraseActivity activity, Context context) {
            super(context);
            this.eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.drawing = false;
            this.imageMatrix = new Matrix();
            this.savedMatrix = new Matrix();
            this.touchMode = 0;
            this.downPoint = new PointF();
            this.midPoint = new PointF();
            this.startDistance = 1.0f;
            this.startPoints = null;
            this.startAngle = 0.0f;
            this.angle = 0.0f;
            this.topOffset = 140;
            this.brushRadius = 10.0f;
            this.circleScale = 0.0f;
            this.touchX = 50.0f;
            this.touchY = 100.0f;
            this.owner = activity;
            this.eraserPaint.setStyle(Paint.Style.STROKE);
            this.eraserPaint.setColor(Color.TRANSPARENT);
            this.eraserPaint.setDither(true);
            this.eraserPaint.setStrokeJoin(Paint.Join.ROUND);
            this.eraserPaint.setStrokeWidth(this.brushRadius * 2.0f);
            this.eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            this.cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.cursorPaint.setStyle(Paint.Style.FILL);
            this.cursorPaint.setColor(Color.RED);
            this.cursorPaint.setStrokeWidth(5.0f);
            this.strokePath = new Path();
            this.cursorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.f5);
            this.cursorMatrix = new Matrix();
        }

        /**
         * Angle of the line from pointer 1 to pointer 0 in degrees, between -180 and 180; pointer
         * 0 at (200,200) and pointer 1 at (100,100) give 45. Needs two pointers down.
         */
        private float computeAngle(MotionEvent motionEvent) {
            return (float) Math.toDegrees(Math.atan2(motionEvent.getY(0) - motionEvent.getY(1), motionEvent.getX(0) - motionEvent.getX(1)));
        }

        @SuppressLint({"FloatMath"})
        private float computeSpan(MotionEvent motionEvent) {
            // Distance between the first two pointers: 180 apart on x and 240 on y gives 300.
            float x = motionEvent.getX(0) - motionEvent.getX(1);
            float y = motionEvent.getY(0) - motionEvent.getY(1);
            return (float) Math.sqrt((x * x) + (y * y));
        }

        private void commitStroke() {
            // Ends the path at the last accepted point, which the last quadTo only reached
            // halfway.
            this.strokePath.lineTo(this.lastX, this.lastY);
            // The stroke keeps its own copies of the path and the paint, so it replays as drawn
            // after the path is reset here and the paint changes mode.
            this.owner.strokes.add(new PathStroke(this.strokePath, this.inverseMatrix, this.eraserPaint));
            this.strokePath.reset();
        }

        private void setBitmap(Bitmap bitmap) {
            this.sourceBitmap = bitmap;
            // The larger ratio is used so the image covers the whole view and is cropped on the
            // other side: a 540x1200 bitmap in a 1080x1920 view gives max(2.0, 1.6) = 2.0.
            float scale = Math.max((float) this.viewWidth / bitmap.getWidth(), (float) this.viewHeight / bitmap.getHeight());
            this.imageMatrix.setScale(scale, scale);
            // Copies the source pixels onto the shared edited bitmap and then empties both
            // histories, so old strokes never replay over a new image.
            this.strokeCanvas = new Canvas(BitmapHolder.editedBitmap);
            this.inverseMatrix = new Matrix();
            this.imageMatrix.invert(this.inverseMatrix);
            this.strokeCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
            this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            this.shader.setLocalMatrix(new Matrix(this.imageMatrix));
            this.owner.strokes.clear();
            this.owner.redoStrokes.clear();
            invalidate();
        }

        public void redo() {
            if (this.owner.redoStrokes.isEmpty()) {
                Toast.makeText(this.owner.getApplicationContext(), "U can not redo", Toast.LENGTH_SHORT).show();
                return;
            }
            // Takes the most recently undone stroke; the bitmap is then rebuilt from scratch
            // rather than drawing just that stroke.
            this.owner.strokes.add(this.owner.redoStrokes.remove(this.owner.redoStrokes.size() - 1));
            redrawAll();
            invalidate();
        }

        public void enableRestore() {
            setToggle(true);
            // The shader uses imageMatrix as its local matrix, and strokes are drawn through its
            // inverse, so restored pixels land where they were.
            this.shader = new BitmapShader(this.sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            this.shader.setLocalMatrix(new Matrix(this.imageMatrix));
            this.eraserPaint.setShader(this.shader);
            // With a shader set, the paint colour's RGB is replaced by the bitmap's but its alpha
            // still applies, so an opaque colour is needed here.
            this.eraserPaint.setColor(Color.WHITE);
            // No xfermode means normal source-over drawing, so source pixels are painted back over
            // cleared areas.
            this.eraserPaint.setXfermode(null);
        }

        public void undo() {
            if (this.owner.strokes.isEmpty()) {
                Toast.makeText(this.owner.getApplicationContext(), "U can not undo", Toast.LENGTH_SHORT).show();
                return;
            }
            // The reverse of redo: the last applied stroke moves to the redo list and the bitmap
            // is rebuilt without it.
            this.owner.redoStrokes.add(this.owner.strokes.remove(this.owner.strokes.size() - 1));
            redrawAll();
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (BitmapHolder.editedBitmap != null) {
                // The edited bitmap is in its own coordinates; imageMatrix places it on screen
                // with the current pan, zoom and rotation.
                canvas.drawBitmap(BitmapHolder.editedBitmap, this.imageMatrix, null);
                if (this.drawing) {
                    // The brush cursor is shown topOffset pixels above the finger
                    this.circleX = this.touchX;
                    this.circleY = this.touchY - this.topOffset;
                    // Scales the cursor image to the brush diameter: radius 15 on a 100-pixel-wide
                    // image gives 0.3, then the image is moved so its top-left sits at the
                    // circle's corner.
                    this.circleScale = this.brushRadius * 2.0f / this.cursorBitmap.getWidth();
                    this.cursorMatrix.setScale(this.circleScale, this.circleScale);
                    this.cursorMatrix.postTranslate(this.circleX - this.brushRadius, this.circleY - this.brushRadius);
                    canvas.drawCircle(this.circleX, this.circleY, this.brushRadius, this.cursorPaint);
                    canvas.drawBitmap(this.cursorBitmap, this.cursorMatrix, null);
                    // A small circle under the finger itself, its radius a fortieth of the view
                    // width in whole pixels, apart from the brush circle above it.
                    canvas.drawCircle(this.touchX, this.touchY, this.viewWidth / 40, this.cursorPaint);
                    // The stroke in progress is drawn into the edited bitmap on every frame, so
                    // its effect shows while the finger moves; the whole path is drawn again each
                    // time.
                    this.strokeCanvas.setMatrix(this.inverseMatrix);
                    this.strokeCanvas.drawPath(this.strokePath, this.eraserPaint);
                    return;
                }
                return;
            }
            this.cursorPaint.setTextSize(50.0f);
            // When there is no image, the cursor's opaque paint is used for this text, so it shows
            // and the eraser paint keeps its settings.
            canvas.drawText("No image", this.viewWidth / 4, this.viewHeight / 2, this.cursorPaint);
        }

        @Override
        protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            super.onSizeChanged(width, height, oldWidth, oldHeight);
            this.viewWidth = width;
            this.viewHeight = height;
            // The scale depends on the view size, so the bitmap is set only once the size is
            // known; each size change reloads it and drops both histories.
            setBitmap(MainActivity.selectedBitmap);
        }

        public boolean onTouchEvent(MotionEvent motionEvent) {
            this.touchX = motionEvent.getX();
            this.touchY = motionEvent.getY();
            float x = this.touchX;
            // Stroke points follow the cursor above the finger, not the finger itself.
            float y = this.touchY - this.topOffset;
            // The masked action leaves out the pointer index.
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (!this.drawing) {
                        // Later moves add their offset from downPoint to this saved matrix, so
                        // small errors do not pile up over a drag.
                        this.savedMatrix.set(this.imageMatrix);
                        this.downPoint.set(motionEvent.getX(), motionEvent.getY());
                        this.touchMode = 1;
                        break;
                    } else {
                        // Starting a new stroke ends the redo branch.
                        if (!this.owner.redoStrokes.isEmpty()) {
                            this.owner.redoStrokes.clear();
                        }
                        this.imageMatrix.invert(this.inverseMatrix);
                        startStroke(x, y);
                        break;
                    }
                case MotionEvent.ACTION_UP:
                    if (this.drawing) {
                        commitStroke();
                        break;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!this.drawing) {
                        switch (this.touchMode) {
                            case 1:
                                this.imageMatrix.set(this.savedMatrix);
                                this.imageMatrix.postTranslate(motionEvent.getX() - this.downPoint.x, motionEvent.getY() - this.downPoint.y);
                                break;
                            case 2:
                                float span = computeSpan(motionEvent);
                                // Spans of 10 pixels or less are skipped to keep the scale from
                                // jumping; a start of 100 and a span of 200 scale by 2 around the
                                // midpoint.
                                if (span > 10.0f) {
                                    this.imageMatrix.set(this.savedMatrix);
                                    float scale = span / this.startDistance;
                                    this.imageMatrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                                }
                                // startPoints is set when the second finger goes down, so a pinch
                                // rotates after its scale; without it, the move is a translation.
                                if (this.startPoints == null) {
                                    this.imageMatrix.set(this.savedMatrix);
                                    this.imageMatrix.postTranslate(motionEvent.getX() - this.downPoint.x, motionEvent.getY() - this.downPoint.y);
                                    break;
                                } else {
                                    this.angle = computeAngle(motionEvent);
                                    // Rotation is added after the scale, about the view centre
                                    // rather than the finger midpoint, by the change in finger
                                    // angle since the second finger went down.
                                    this.imageMatrix.postRotate(this.angle - this.startAngle, this.owner.eraseView.getMeasuredWidth() / 2, this.owner.eraseView.getMeasuredHeight() / 2);
                                    break;
                                }
                            default:
                                // After a finger lifts, mode 0 also pans, from the downPoint set
                                // at ACTION_POINTER_UP.
                                this.imageMatrix.set(this.savedMatrix);
                                this.imageMatrix.postTranslate(motionEvent.getX() - this.downPoint.x, motionEvent.getY() - this.downPoint.y);
                                break;
                        }
                    } else {
                        // While drawing, moves only grow the path; the image matrix stays fixed.
                        extendStroke(x, y);
                        break;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (!this.drawing) {
                        // If the fingers start 10 pixels apart or closer, the mode is left as it
                        // was, but the start points and angle are still taken.
                        this.startDistance = computeSpan(motionEvent);
                        if (this.startDistance > 10.0f) {
                            this.savedMatrix.set(this.imageMatrix);
                            computeMidpoint(this.midPoint, motionEvent);
                            this.touchMode = 2;
                        }
                        this.startPoints = new float[4];
                        this.startPoints[0] = motionEvent.getX(0);
                        this.startPoints[1] = motionEvent.getX(1);
                        this.startPoints[2] = motionEvent.getY(0);
                        this.startPoints[3] = motionEvent.getY(1);
                        this.startAngle = computeAngle(motionEvent);
                        break;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    if (!this.drawing) {
                        // The finger left down pans on from the pinched image.
                        int index = motionEvent.getActionIndex() == 0 ? 1 : 0;
                        this.savedMatrix.set(this.imageMatrix);
                        this.downPoint.set(motionEvent.getX(index), motionEvent.getY(index));
                    }
                    break;
            }
            // In pan mode the gesture state is reset when a finger goes up, so a pinch keeps its
            // zoom and rotate mode between moves.
            if (!this.drawing && (motionEvent.getActionMasked() == MotionEvent.ACTION_UP || motionEvent.getActionMasked() == MotionEvent.ACTION_POINTER_UP)) {
                this.startPoints = null;
                this.touchMode = 0;
            }
            invalidate();
            // Returning true keeps the rest of the gesture's events coming to this view.
            return true;
        }

        public void setToggle(boolean drawing) {
            this.drawing = drawing;
            invalidate();
        }

        private void startStroke(float x, float y) {
            this.strokePath.reset();
            this.strokePath.moveTo(x, y);
            this.lastX = x;
            this.lastY = y;
        }

        private void extendStroke(float x, float y) {
            float dx = Math.abs(x - this.lastX);
            float dy = Math.abs(y - this.lastY);
            // Moves under 4 pixels on both axes are dropped, which keeps the path from filling
            // with tiny segments.
            if (dx >= 4.0f || dy >= 4.0f) {
                // The last point becomes the control point and the midpoint the end, giving a
                // smooth curve: last (100,100) and new (110,103) add a curve ending at
                // (105,101.5).
                this.strokePath.quadTo(this.lastX, this.lastY, (this.lastX + x) / 2.0f, (this.lastY + y) / 2.0f);
                this.lastX = x;
                this.lastY = y;
            }
        }

        private void computeMidpoint(PointF point, MotionEvent motionEvent) {
            point.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
        }

        public void enableEraser() {
            setToggle(true);
            this.eraserPaint.setColor(Color.TRANSPARENT);
            // CLEAR wipes whatever the stroke covers to full transparency, whatever the colour;
            // the restore shader is removed.
            this.eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            this.eraserPaint.setShader(null);
        }

        public void redrawAll() {
            // Identity first, so the clear and the source copy cover the bitmap in its own
            // coordinates.
            this.strokeCanvas.setMatrix(new Matrix());
            this.strokeCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            this.strokeCanvas.drawBitmap(this.sourceBitmap, 0.0f, 0.0f, null);
            for (PathStroke stroke : this.owner.strokes) {
                // Each stroke is drawn with the matrix saved with it, so strokes made at different
                // zooms land on the right pixels; order matters, as a restore repaints what an
                // earlier erase cleared.
                this.strokeCanvas.setMatrix(stroke.getMatrix());
                this.strokeCanvas.drawPath(stroke.getPath(), stroke.getPaint());
            }
        }
    }
}
