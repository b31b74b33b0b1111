package com.torberia.library.shelf.model;

/**
 * 一个书架的位置：楼层（3-8）、楼层方形四边中的哪一边（0-3）、该边上的第几排（从 1 起）
 */
public class ShelfPosition {
    private static final String[] FLOOR_NAMES = {"三楼", "四楼", "五楼", "六楼", "七楼", "八楼"};
    private static final String[] SHELF_NAMES = {"北区", "东区", "南区", "西区"};

    private final int floor;
    private final int shelfIndex;
    private final int row;

    public ShelfPosition(int floor, int shelfIndex, int row) {
        this.floor = floor;
        this.shelfIndex = shelfIndex;
        this.row = row;
    }

    public int getFloor() {
        return floor;
    }

    public int getShelfIndex() {
        return shelfIndex;
    }

    public int getRow() {
        return row;
    }

    /**
     * 如 "四楼东区12排"
     */
    public String getLocation() {
        return getFloorName(floor) + getShelfName(shelfIndex) + row + "排";
    }

    public static String getFloorName(int floor) {
        return floor >= 3 && floor <= 8 ? FLOOR_NAMES[floor - 3] : "";
    }

    public static String getShelfName(int shelfIndex) {
        return SHELF_NAMES[shelfIndex % 4];
    }
}
