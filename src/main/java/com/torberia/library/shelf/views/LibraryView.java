/*
 * Draws a rotatable plan of one library floor: a square with a shelf along each of its four sides,
 * and each shelf holding a number of bookcases taken from a per-floor table. Touches are turned
 * into a label and row text shown in the middle. onMeasure derives viewSize, squareSize, shelfSpan
 * and shelfTop, and both onDraw and selectAt read that geometry, so measuring must come before
 * drawing or touch handling. setRotation stores an angle that onDraw applies to the canvas and
 * that selectAt undoes on each touch point. setCurrentShelf switches to that shelf's floor and
 * marks one bookcase red with a target icon.
 */
package com.torberia.library.shelf.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.torberia.bus.commen.DisplayUtils;
import com.torberia.bus.main.R;
import com.torberia.library.shelf.model.ShelfPosition;

public class LibraryView extends View {
    /**
     * Indexed by (floor - 3) * 4 + side index, so every group of four entries is one floor,
     * covering floors 3 to 8. Zero means that side has no bookcases and is drawn as an outlined
     * section with a name instead. Example: floor 5 reads entries 8 to 11, which are 0, 54, 0, 54.
     */
    private static final int[] SHELF_COUNTS = new int[]{36, 70, 26, 48, 0, 54, 0, 54, 0, 54, 0, 54, 0, 0, 0, 0, 0, 90, 0, 0, 0, 104, 0, 104};
    private static final int STROKE_COLOR = Color.parseColor("#333333");
    private static final int COLOR_RED = 0xffff0000;
    private static final int ICON_SIZE = 50;
    private static final int TARGET_ICON_SIZE = 40;
    private static final int LABEL_PADDING = 10;
    private static final int SHELF_HEIGHT = 100;
    /**
     * Added to every angle given to setRotation, so the stored rotation always includes it.
     */
    public final static float ROTATION_OFFSET = 14f;
    /**
     * Label arrays per floor; selectAt indexes them by a row count that runs across all sides of
     * the floor. Floor 6 has no array and gets the single-entry default from getLabelArray.
     */
    private final String[] floor3Labels;
    private final String[] floor4Labels;
    private final String[] floor5Labels;
    private final String[] floor7Labels;
    private final String[] floor8Labels;
    private Paint strokePaint;
    private TextPaint textPaint;
    private Drawable targetDrawable;
    private Drawable toiletDrawable;
    private Drawable stairsDrawable;

    /**
     * Set by selectAt while a finger is down and cleared on release; while label is non-null,
     * onDraw shows it in place of the floor name.
     */
    private String label = null;
    private String rowText;
    /**
     * Degrees truncated to int, including ROTATION_OFFSET; getRotation returns this value.
     */
    private int rotation = 0;
    private int floor = 3;
    private int viewSize;
    private int squareSize;  // size of the large square
    /**
     * Length along each side that is left for bookcases: the square minus one shelf depth plus
     * padding at each end. selectAt treats the central shelfSpan by shelfSpan area as the empty
     * middle.
     */
    private int shelfSpan;
    private float shelfTop; // top of the book shelf
    private ShelfPosition currentShelf;
    /**
     * Kept apart from View's own enabled state; when false, onDraw shows a red prompt in place of
     * the floor name.
     */
    private boolean enabled=true;

    /**
     * All three constructors load the same final label arrays and then call initResources, because
     * final fields must be assigned in each constructor.
     */
    public LibraryView(Context context) {
        super(context);
        floor3Labels = getResources().getStringArray(R.array.library_shelf_floor_3);
        floor4Labels = getResources().getStringArray(R.array.library_shelf_floor_4);
        floor5Labels = getResources().getStringArray(R.array.library_shelf_floor_5);
        floor7Labels = getResources().getStringArray(R.array.library_shelf_floor_7);
        floor8Labels = getResources().getStringArray(R.array.library_shelf_floor_8);
        initResources();
    }

    public LibraryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        floor3Labels = getResources().getStringArray(R.array.library_shelf_floor_3);
        floor4Labels = getResources().getStringArray(R.array.library_shelf_floor_4);
        floor5Labels = getResources().getStringArray(R.array.library_shelf_floor_5);
        floor7Labels = getResources().getStringArray(R.array.library_shelf_floor_7);
        floor8Labels = getResources().getStringArray(R.array.library_shelf_floor_8);
        initResources();
    }

    public LibraryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        floor3Labels = getResources().getStringArray(R.array.library_shelf_floor_3);
        floor4Labels = getResources().getStringArray(R.array.library_shelf_floor_4);
        floor5Labels = getResources().getStringArray(R.array.library_shelf_floor_5);
        floor7Labels = getResources().getStringArray(R.array.library_shelf_floor_7);
        floor8Labels = getResources().getStringArray(R.array.library_shelf_floor_8);
        initResources();
    }

    /**
     * Icon bounds are fixed once at the origin, so drawShelf places icons by translating the
     * canvas and never changes the bounds. The text size is 18sp converted to pixels.
     */
    private void initResources() {
        strokePaint = new Paint();
        strokePaint.setColor(STROKE_COLOR);
        strokePaint.setStyle(Paint.Style.STROKE);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.density = getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(DisplayUtils.spToPx(getContext(), 18f));
        textPaint.setTextAlign(Paint.Align.CENTER);
        targetDrawable = ContextCompat.getDrawable(getContext(), R.drawable.library_shelf_target3);
        targetDrawable.setBounds(0, 0, TARGET_ICON_SIZE, TARGET_ICON_SIZE);
        toiletDrawable = ContextCompat.getDrawable(getContext(), R.drawable.library_shelf_toilet);
        toiletDrawable.setBounds(0, 0, ICON_SIZE, ICON_SIZE);
        stairsDrawable = ContextCompat.getDrawable(getContext(), R.drawable.library_shelf_stairs);
        stairsDrawable.setBounds(0, 0, ICON_SIZE, ICON_SIZE);
    }

    /**
     * Down and move update the selection on every event, so dragging a finger moves across
     * bookcases. Up and cancel clear it so the floor name comes back. These actions return true,
     * which keeps the gesture with this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                selectAt(event.getX(), event.getY());
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                label = null;
                rowText = null;
                invalidate();
                break;
            default:
                handled = super.onTouchEvent(event);
                break;
        }
        return handled;
    }

    /**
     * find the position the user select
     *
     * @param x x
     * @param y y
     */
    private void selectAt(float x, float y) {
        Log.e("point",x+"|"+y);
        // Index into SHELF_COUNTS of the current floor's first side.
        int currentFloor = (floor - 3) * 4;
        int rows = 0;
        for (int i = 0; i < 4; i++) {
            int positionRotation = (i + 1) * -90 - rotation;
            Point point = new Point(x, y);
            Point t = rotatePoint(point, positionRotation);
            Log.e("point",i+"|"+t.toString());
            // Every rotation is about the center, so a point outside the square is outside for all
            // sides; the loop stops and the selection is cleared.
            if (t.pointX < viewSize / 2 - squareSize / 2
                    || t.pointX > viewSize / 2 + squareSize / 2
                    || t.pointY < viewSize / 2 - squareSize / 2
                    || t.pointY > viewSize / 2 + squareSize / 2) { // out of the square
                label = null;
                rowText = null;
                break;
            }
            if (t.pointX > viewSize / 2 - shelfSpan / 2
                    && t.pointX < viewSize / 2 + shelfSpan / 2) { // point in the span of the shelf
                if (t.pointY > viewSize / 2 - shelfSpan / 2
                        && t.pointY < viewSize / 2 + shelfSpan / 2) { // point in the center
                    label = null;
                    rowText = null;
                    return;
                }
                // Inside the span and above the middle means this side's band, from the square's
                // edge down to the central area. A point in the span but below the middle falls
                // through, because it belongs to the opposite side.
                if (t.pointY < viewSize / 2 - shelfSpan / 2) { // point in the shelf
                    int books = SHELF_COUNTS[currentFloor];
                    if (books != 0) { // skip a shelf without books
                        float bookSpace = (float) shelfSpan / books;
                        // Counts from the right end of the span, matching drawShelf, which lays
                        // bookcases from right to left. The span is split evenly by the count.
                        // Example: shelfSpan 300 and 30 bookcases give bookSpace 10; a point 25 px
                        // left of the right end gives row 2, shown as row 3.
                        int currentRow = (int) ((viewSize / 2 + shelfSpan / 2 - t.pointX) / bookSpace);
                        String[] labels = getLabelArray();
                        label = labels[rows + currentRow % labels.length];
                        rowText = currentRow + 1 + "排";
                    }
                    return;
                }
            }
            // Moves the running row offset and the table index on to the next side.
            rows = rows + SHELF_COUNTS[currentFloor];
            currentFloor++;
        }
    }

    /**
     * get the label name array on the current floor
     *
     * @return the label name array
     */
    private String[] getLabelArray() {
        String[] labels;
        switch (floor) {
            case 3:
                labels = floor3Labels;
                break;
            case 4:
                labels = floor4Labels;
                break;
            case 5:
                labels = floor5Labels;
                break;
            case 7:
                labels = floor7Labels;
                break;
            case 8:
                labels = floor8Labels;
                break;
            default:
                labels = new String[]{"未知错误"};
                break;
        }
        return labels;
    }

    /**
     * rotate the point around the center of the view
     *
     * @param point   the point
     * @param degrees Degree of rotation
     * @return Rotated coordinates
     */
    private Point rotatePoint(Point point, int degrees) {
        float xOut;
        float yOut;
        double angle = degrees * Math.PI / 180;
        xOut = (float) ((point.pointX - viewSize / 2f) * Math.cos(angle) - (point.pointY - viewSize / 2f) * Math.sin(angle) + viewSize / 2);
        yOut = (float) ((point.pointX - viewSize / 2f) * Math.sin(angle) + (point.pointY - viewSize / 2f) * Math.cos(angle) + viewSize / 2);
        return new Point(xOut, yOut);
    }

    /**
     * A null position clears the highlight without a redraw. A non-null one also switches the view
     * to that position's floor.
     */
    public void setCurrentShelf(final ShelfPosition p) {
        this.currentShelf = p;
        if (p != null) {
            floor = p.getFloor();
            invalidate();
        }
    }

    /**
     * The floor must be 3 to 8, because drawShelves indexes SHELF_COUNTS with (floor - 3) * 4.
     */
    public void setFloor(final int floor) {
        this.floor = floor;
        invalidate();
    }

    public int getFloor() {
        return floor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        int parentWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int viewSize = parentHeightSize < parentWidthSize ? parentHeightSize : parentWidthSize;
        Log.e("onMeasure",parentHeightSize+"|"+parentWidthSize);
        if (viewSize != 0) {
            this.viewSize = viewSize;
            squareSize = (int) (viewSize * Math.sqrt(0.5));
            shelfSpan = squareSize - 2 * (SHELF_HEIGHT + LABEL_PADDING);
            shelfTop = viewSize / 2 - shelfSpan / 2 - SHELF_HEIGHT;
        }
        setMeasuredDimension(this.viewSize, this.viewSize);
    }

    @Override
    public void setRotation(final float rotation) {
        this.rotation = (int) (rotation + ROTATION_OFFSET);
        invalidate();
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    @Override
    public void setEnabled(boolean enabled){
        this.enabled=enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.label == null) {
            if (enabled) {
                canvas.drawText(ShelfPosition.getFloorName(floor), viewSize / 2, viewSize / 2, textPaint);
            } else{
                // The color is restored because the same paint also draws side names and section
                // names.
                textPaint.setColor(Color.RED);
                canvas.drawText("请平躺手机",viewSize/2,viewSize/2,textPaint);
                textPaint.setColor(Color.BLACK);
            }
        } else {
            if (rowText != null) {
                canvas.drawText(label, viewSize / 2, viewSize / 2 - textPaint.getFontMetrics().ascent, textPaint);
                canvas.drawText(rowText, viewSize / 2, viewSize / 2 - textPaint.getFontMetrics().bottom, textPaint);
            } else
                canvas.drawText(label, viewSize / 2, viewSize / 2, textPaint);
        }
        canvas.save();
        canvas.rotate(rotation, viewSize / 2, viewSize / 2);
        // drawShelves leaves the paint set to FILL for the bookcases, so the outline style is set
        // again on each draw.
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(5f);
        canvas.drawRect(viewSize / 2 - squareSize / 2,
                viewSize / 2 - squareSize / 2,
                viewSize / 2 + squareSize / 2,
                viewSize / 2 + squareSize / 2, strokePaint);
        strokePaint.setStyle(Paint.Style.FILL);
        drawShelves(canvas);
        canvas.restore();
    }

    /**
     * Rotates the canvas by 90 * (shelfIndex + 1) so every side is drawn in one frame: its name
     * above the square and its bookcases as bars starting at shelfTop. Nothing is drawn in edit
     * mode.
     */
    private void drawShelf(final Canvas canvas, final int shelfIndex, final int books) {
        if (isInEditMode()) {
            return;
        }
        final int sc = canvas.save();
        canvas.rotate(90 * (shelfIndex + 1), viewSize / 2, viewSize / 2);
        canvas.drawText(ShelfPosition.getShelfName(shelfIndex), viewSize / 2, viewSize / 2 - squareSize / 2 - textPaint.getFontMetrics().bottom, textPaint);
        // Odd sides get the toilet and stairs icons, each centered halfway between an end of the
        // span and the square's edge, at center ± (shelfSpan / 4 + squareSize / 4).
        if (shelfIndex % 2 != 0) {
            final int tsc = canvas.save();
            canvas.translate(viewSize / 2 + shelfSpan / 4 + squareSize / 4 - ICON_SIZE / 2, viewSize / 2 - shelfSpan / 4 - squareSize / 4 - ICON_SIZE / 2);
            toiletDrawable.draw(canvas);
            canvas.restoreToCount(tsc);
            final int ssc = canvas.save();
            canvas.translate(viewSize / 2 - shelfSpan / 4 - squareSize / 4 - ICON_SIZE / 2, viewSize / 2 - shelfSpan / 4 - squareSize / 4 - ICON_SIZE / 2);
            stairsDrawable.draw(canvas);
            canvas.restoreToCount(ssc);
        }
        if (books != 0) {
            // The span is divided into 3 * books + 2 units. Each bookcase is one unit wide on a
            // three-unit pitch, starting three units from the right end. Example: 2 bookcases on a
            // 400 px span give width 50, with left edges at right - 150 and right - 300.
            float width = (float) shelfSpan / (3 * books + 2); // width of each bookcase
            float x, y; // left,top
            x = viewSize / 2 + shelfSpan / 2 - 3 * width;
            y = shelfTop;
            for (int i = 0; i < books; i++) {
                // The position's row is 1-based, so it is compared with i + 1. The target icon
                // sits under the bookcase and is rotated back by the side and view angles so it
                // stays upright on screen.
                if (currentShelf != null && getFloor() == currentShelf.getFloor() && shelfIndex == currentShelf.getShelfIndex() && i + 1 == currentShelf.getRow()) {
                    strokePaint.setColor(COLOR_RED);
                    canvas.drawRect(x, y, x + width, y + SHELF_HEIGHT, strokePaint);
                    strokePaint.setColor(STROKE_COLOR);
                    final int sc1 = canvas.save();
                    canvas.translate(x - TARGET_ICON_SIZE / 2, y + SHELF_HEIGHT + 5);
                    canvas.rotate(90 * (shelfIndex + 1) * -1 - rotation, TARGET_ICON_SIZE / 2, TARGET_ICON_SIZE / 2);
                    targetDrawable.draw(canvas);
                    canvas.restoreToCount(sc1);
                } else {
                    canvas.drawRect(x, y, x + width, y + SHELF_HEIGHT, strokePaint);
                }
                x = x - 3 * width;
            }
        } else {
            // A side with no bookcases gets an outlined band, inset 10 px at each end, with a
            // section name centered 50 px above the span's top.
            strokePaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(viewSize / 2 - shelfSpan / 2 + 10, shelfTop, viewSize / 2 + shelfSpan / 2 - 10, shelfTop + SHELF_HEIGHT, strokePaint);
            canvas.drawText(getSectionName(getFloor(), shelfIndex), viewSize / 2, viewSize / 2 - shelfSpan / 2 - 50 - (textPaint.getFontMetrics().top + textPaint.getFontMetrics().bottom) / 2, textPaint);
            strokePaint.setStyle(Paint.Style.FILL);
        }
        canvas.restoreToCount(sc);
    }

    /**
     * The name depends on the floor and, on floors 6 and 7, on the side; floor 6 side 1 has its
     * own name.
     */
    private static String getSectionName(final int floor, final int shelfIndex) {
        String name;
        switch (floor) {
            case 3:
            case 4:
                name = "自习区";
                break;
            case 5:
                name = "天台";
                break;
            case 6:
                name = shelfIndex % 2 == 0 ? "通道" : shelfIndex == 1 ? "校史馆" : "信息共享区";
                break;
            case 7:
                name = shelfIndex % 2 == 0 ? "通道" : "信息共享区";
                break;
            case 8:
                name = "通道";
                break;
            default:
                name = "";
        }
        return name;
    }

    /**
     * Draws the four sides of the current floor; the loop index becomes the side index that
     * drawShelf rotates by.
     */
    private void drawShelves(final Canvas canvas) {
        int book = 0;
        int floorI = floor - 3;
        int floorOffset = floorI * 4;
        for (int i = 0; i < 4; i++) {
            book = SHELF_COUNTS[floorOffset + i];
            drawShelf(canvas, i, book);
        }
    }

    /**
     * Mutable coordinate pair; toString is used only in the log calls.
     */
    private static class Point {
        float pointX, pointY;

        Point(float pointX1, float pointY1) {
            pointX = pointX1;
            pointY = pointY1;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("point ").append(pointX).append("|").append(pointY).append("|");
            return builder.toString();
        }
    }

}
