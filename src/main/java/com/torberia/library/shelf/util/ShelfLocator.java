package com.torberia.library.shelf.util;

import android.content.Context;

import com.torberia.bus.main.R;
import com.torberia.countdown.exception.CountdownException;
import com.torberia.library.shelf.model.ShelfPosition;

/**
 * 由索书号找书架。各楼层的书架标签在 R.array.library_shelf_floor_N（按楼层方形的四边、每边由第 1 排起排列，
 * 每项为该排书架起始的分类号，全馆按升序），每边的排数同 LibraryView 的 SHELF_COUNTS
 */
public class ShelfLocator {
    private static final int[] FLOORS = {3, 4, 5, 7, 8};
    private static final int[] FLOOR_ARRAYS = {
            R.array.library_shelf_floor_3, R.array.library_shelf_floor_4, R.array.library_shelf_floor_5,
            R.array.library_shelf_floor_7, R.array.library_shelf_floor_8};
    /**
     * 与 LibraryView.SHELF_COUNTS 相同：(floor - 3) * 4 + 边
     */
    private static final int[] SHELF_COUNTS = {36, 70, 26, 48, 0, 54, 0, 54, 0, 54, 0, 54, 0, 0, 0, 0, 0, 90, 0, 0, 0, 104, 0, 104};

    /**
     * @param callNo      索书号，如 "TP311.1/123"
     * @param hasReserved 是否为保留本（保留本不在开架书库）
     */
    public static ShelfPosition locate(Context context, String callNo, boolean hasReserved) throws CountdownException {
        if (hasReserved) throw new CountdownException("保留本不在开架书库");
        String classNo = callNo.split("/")[0].trim().toUpperCase();
        if (classNo.length() == 0) throw new CountdownException("索书号为空");
        int foundFloor = -1;
        int foundIndex = -1;
        String foundLabel = null;
        for (int f = 0; f < FLOORS.length; f++) {
            String[] labels = context.getResources().getStringArray(FLOOR_ARRAYS[f]);
            for (int i = 0; i < labels.length; i++) {
                // 取不大于分类号的最后一个标签；同一标签的几排取第一排
                if (labels[i].compareTo(classNo) <= 0 && !labels[i].equals(foundLabel)) {
                    foundFloor = FLOORS[f];
                    foundIndex = i;
                    foundLabel = labels[i];
                }
            }
        }
        if (foundFloor == -1) throw new CountdownException("找不到该书的书架");
        int offset = (foundFloor - 3) * 4;
        for (int side = 0; side < 4; side++) {
            int count = SHELF_COUNTS[offset + side];
            if (foundIndex < count) return new ShelfPosition(foundFloor, side, foundIndex + 1);
            foundIndex -= count;
        }
        throw new CountdownException("找不到该书的书架");
    }
}
