public class LevelSlot {
    int groupIndex;
    int slot;
    int flag = 0;
    int[][] cells;
    int slotCount;


    public LevelSlot() {

    }

    /**
     * slot keeps the level index. Cells exist only when the level has rows, three ints per row.
     */
    public LevelSlot(int groupIndex, int level) {
        this.groupIndex = groupIndex;
        slot = level;
        slotCount = ItemTable.itemTypes[groupIndex].levels[level].slotCount;
        if (ItemTable.itemTypes[groupIndex].levels[level].rowCount != 0) {
            cells = new int[ItemTable.itemTypes[groupIndex].levels[level].rowCount][3];
        }
    }

}
