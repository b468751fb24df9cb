public class Coordinate {
    public int cost;
    public int parent;
    public int x;
    public int y;
    public int index;
    public int depth;
    public int levelId;

    /**
     * Only x, y and depth are set; cost, parent, index and levelId start at 0.
     */
    public Coordinate(int x, int y, int depth) {
        this.x = x;
        this.y = y;

        this.depth = depth;
    }
}
