/**
 * Holds per-level slot data taken from ItemTable.itemTypes[groupIndex].frames[level]: that frame's
 * quantity becomes slotCount, and a non-zero id sizes cells to id rows of three ints.
 */
public class LevelSlot {
    int groupIndex;
    int slot;
    int flag = 0;
    int[][] cells;
    int slotCount;


    public LevelSlot() {

    }

    public LevelSlot(int groupIndex, int level) {
        this.groupIndex = groupIndex;
        slot = level;
        slotCount = ItemTable.itemTypes[groupIndex].frames[level].quantity;
        if (ItemTable.itemTypes[groupIndex].frames[level].id != 0) {
            cells = new int[ItemTable.itemTypes[groupIndex].frames[level].id][3];
        }
    }

}
