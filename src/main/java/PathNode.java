/**
 * One tile's search record: its tile position, its cost and estimate, and the parent link used to
 * rebuild a path.
 */
class PathNode {
   public PathNode parent;
   public int cost = 0;
   public int heuristic = 0;
   public int totalCost = 0;
   public int tileX;
   public int tileY;

   public PathNode(PathFinder finder, int tileX, int tileY) {
      this.tileX = tileX;
      this.tileY = tileY;
   }
}
