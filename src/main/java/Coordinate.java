public class Coordinate {
    public int cost;
    public int parent;
    public int kind;
    public int x;
    public int y;
    public int index;
    public int levelId;
    public int itemId;
    public int amount;

    /**
     * Only kind, x and y are set; cost, parent, index, levelId, itemId and amount start at 0.
     */
    public Coordinate(int kind, int x, int y) {
        this.kind = kind;
        this.x = x;
        this.y = y;
    }
}
