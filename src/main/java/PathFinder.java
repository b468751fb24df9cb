/*
 * Grid pathfinding in A* style over the current map's tiles, using one PathNode per tile that the
 * constructor builds and every search reuses. findPath expands the lowest totalCost node from
 * openList and moves in four directions at a cost of 16 each. It skips tiles where getTileBlock is
 * nonzero, as well as the outermost rows and columns, and scores nodes by Manhattan distance in
 * tiles. Reaching the goal rebuilds the route through parent links. It returns null on negative
 * input, an exhausted open list, an exception, or when MainCanvas.ready turns false.
 */
import java.util.Vector;

public class PathFinder {
   Vector openList = new Vector();
   Vector closedList = new Vector();
   GameController game;
   Sprite owner;
   PathNode[][] nodes;

   public PathFinder(GameController controller, Sprite owner) {
      this.game = controller;
      this.owner = owner;
      // Nodes are indexed [col][row] and sized from the map present at construction.
      this.nodes = new PathNode[this.game.map.cols][this.game.map.rows];

      for(int col = 0; col < this.game.map.cols; col++, col = (byte)col) {
         for(int row = 0; row < this.game.map.rows; row++, row = (byte)row) {
            this.nodes[col][row] = new PathNode(this, col, row);
         }
      }

   }

   public int[][] findPath(int startX, int startY, int goalX, int goalY) {
      int[][] path = null;
      if (startX < 0 | startY < 0 | goalX < 0 | goalY < 0) {
         return path;
      } else {
         // Only the start node is reset. Other nodes keep cost and parent from earlier searches
         // until re-added to openList, which overwrites them.
         this.openList.removeAllElements();
         this.closedList.removeAllElements();
         PathNode start = this.nodes[startX][startY];
         start.cost = 0;
         // The heuristic counts tiles while cost grows 16 per step, e.g. a goal 3 tiles away
         // scores 3 against a path cost of 48.
         start.heuristic = Math.abs(start.tileX - goalX) + Math.abs(start.tileY - goalY);
         start.totalCost = start.cost + start.heuristic;
         start.parent = start;
         this.openList.addElement(start);
         // Four neighbours: up, left, right, down.
         int[][] directions = new int[][]{{0, -1}, {-1, 0}, {1, 0}, {0, 1}};

         while(true) {
            try {
               path = null;
               PathNode current = this.findLowestCost(this.openList);
               this.openList.removeElement(current);
               this.closedList.addElement(current);

               for(int d = 0; d < directions.length; ++d) {
                  // Neighbours must lie within 1..rows-2 and 1..cols-2, so border tiles are never
                  // entered.
                  if (current.tileY + directions[d][1] >= 1 && current.tileY + directions[d][1] <= this.game.map.rows - 2 && current.tileX + directions[d][0] >= 1 && current.tileX + directions[d][0] <= this.game.map.cols - 2) {
                     PathNode neighbor = this.nodes[current.tileX + directions[d][0]][current.tileY + directions[d][1]];
                     if (!this.closedList.contains(neighbor) && this.game.getTileBlock(neighbor.tileX, neighbor.tileY) == 0) {
                        int newCost = current.cost;
                        if (directions[d][0] != 0 && directions[d][1] != 0) {
                           newCost += 32;
                        } else {
                           newCost += 16;
                        }

                        if (!this.openList.contains(neighbor)) {
                           this.openList.addElement(neighbor);
                           neighbor.parent = current;
                           neighbor.cost = newCost;
                           neighbor.heuristic = Math.abs(neighbor.tileX - goalX) + Math.abs(neighbor.tileY - goalY);
                           neighbor.totalCost = neighbor.cost + neighbor.heuristic;
                        } else if (newCost < current.cost) {
                           neighbor.parent = current;
                           neighbor.cost = newCost;
                           neighbor.heuristic = Math.abs(neighbor.tileX - goalX) + Math.abs(neighbor.tileY - goalY);
                           neighbor.totalCost = neighbor.cost + neighbor.heuristic;
                        }
                     }
                  }
               }

               // The goal test follows expansion, so the goal counts as found only when it is
               // itself taken as the cheapest open node.
               if (current.tileX == goalX && current.tileY == goalY) {
                  Vector xs = new Vector();
                  Vector ys = new Vector();

                  // walk back from the goal, excluding the start tile
                  for(; MainCanvas.ready && (current.tileX != startX || current.tileY != startY) && current.parent != current; current = current.parent) {
                     xs.addElement(new Integer(current.tileX));
                     ys.addElement(new Integer(current.tileY));
                  }

                  // path[0] is the goal and the last entry is the tile next to start, e.g. start
                  // (2,2) to goal (4,2) gives {{4,2},{3,2}}. A goal equal to start gives an empty
                  // array.
                  path = new int[xs.size()][2];

                  for(int i = 0; i < xs.size(); ++i) {
                     path[i][0] = (Integer)xs.elementAt(i);
                     path[i][1] = (Integer)ys.elementAt(i);
                  }

                  return path;
               }

               if (this.openList.isEmpty()) {
                  return null;
               }
            } catch (Exception e) {
               e.printStackTrace();
               return path;
            }

            // A cleared MainCanvas.ready aborts the search between passes.
            if (!MainCanvas.ready) {
               path = null;
               break;
            }
         }

         return path;
      }
   }

   public PathNode findLowestCost(Vector list) {
      // Linear scan for the smallest totalCost. Ties keep the earliest entry, and an empty list
      // yields null.
      int lowest = Integer.MAX_VALUE;
      PathNode best = null;
      int i = 0;

      while (i < list.size()) {
         int total = ((PathNode)list.elementAt(i)).totalCost;
         if (lowest > total) {
            best = (PathNode)list.elementAt(i);
         } else {
            total = lowest;
         }

         ++i;
         lowest = total;
      }

      return best;
   }

   public void checkLowestCost(Vector list) {
      int lowest = Integer.MAX_VALUE;
      int i = 0;

      while (i < list.size()) {
         int total = ((PathNode)list.elementAt(i)).totalCost;
         if (lowest > total) {
            PathNode best = (PathNode)list.elementAt(i);
         } else {
            total = lowest;
         }

         ++i;
         lowest = total;
      }

   }
}
