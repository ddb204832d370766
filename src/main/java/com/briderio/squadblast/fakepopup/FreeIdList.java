/*
 * Hands out integer ids from 1 to maxCount and takes them back. It returns 0 when none is free, so
 * callers treat non-positive ids as failure.
 */
package com.briderio.squadblast.fakepopup;

import java.util.ArrayList;

public final class FreeIdList {
    private final int maxCount;
    private ArrayList<Integer> freeList = null;

    public FreeIdList(int maxCount) throws IllegalArgumentException {
        if (maxCount <= 0) {
            throw new IllegalArgumentException("Maximum ID count must be greater than 0");
        }
        this.maxCount = maxCount;
    }

    /**
     * Builds the list on first call, filled from maxCount down to 1 and popped from the end. With
     * maxCount 4, the first calls return 1, 2, 3, 4, and then 0.
     */
    public int alloc() {
        ensureList();

        if (freeList.isEmpty()) {
            return 0;
        }

        int size = freeList.size();
        int id = freeList.get(size - 1).intValue();
        freeList.remove(size - 1);

        return id;
    }

    /**
     * Pushes onto the end, so the most recently freed id is handed out next.
     */
    public void free(int id) {
        freeList.add(id);
    }

    public int getMaxCount() {
        return maxCount;
    }

    private void ensureList() {
        if (freeList == null) {
            freeList = new ArrayList<Integer>(maxCount);

            for (int i = maxCount; i > 0; --i) {
                freeList.add(i);
            }
        }
    }
}
