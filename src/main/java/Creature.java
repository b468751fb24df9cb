/**
 * Adds stats, tile-path walking and a leashed roaming AI to Sprite. Each tick a caller runs
 * stepPath toward a target. It either steps 4 pixels diagonally or, with followPath, asks
 * PathFinder for a tile path on the first call and walks it one waypoint per call. path and
 * pathIndex carry that walk between calls, and a true result means the walk is over. moveSteps
 * does the pixel moves in the current animation direction for both path walking and updateAi.
 * updateAi keeps an alerted creature near gridX and gridY by switching between walking and idling,
 * timed by idleTimer.
 */
public class Creature extends Sprite {
    public int maxHealth;
    /**
     * Tile waypoints from PathFinder, each read as [tileX, tileY]. Null means no walk is in
     * progress, and the next followPath call searches again.
     */
    int[][] path;
    Animation levelData;
    public int speed;
    public int defense;
    public int magicAttack;
    public int vitality;
    public int luck;
    public int wisdom;
    public int charisma;
    public int attack;
    public int magicDefense;
    public int waitTimer;
    public int moveTimer;
    public int attackTimer;
    /**
     * Index of the waypoint being approached in path. It counts down toward 0.
     */
    int pathIndex;
    public int strength;
    public int agility;
    public boolean alerted;
    public boolean frozen;
    public boolean blocked;
    public int targetDir;
    public int dirStep;
    public int lastDir;
    public int dirCount;
    public int stepCount;
    int moveCount;
    public int hp;
    public int mp;
    public int experience;
    public int maxExperience;
    public int maxHp;
    public int maxMp;
    public boolean casting;
    public int baseXp;
    int[] history;
    int targetCount;
    /**
     * Counts idle ticks in updateAi. A value of 0 marks the first idle tick, when the facing is
     * changed.
     */
    int idleTimer;

    public int gridX, gridY;

    /**
     * 出生坐标 x,y 对齐到 4 的倍数
     */
    public Creature(GameController game, byte kind, int dataId, int x, int y, int levelId, int extra) {
        // Spawn is snapped down to a multiple of 4 on both axes, e.g. 37 becomes 36. Frame and
        // step start at 0, and facing is 4, which stepPath uses as its pixel step.
        super(game, kind, dataId, x / 4 * 4, y / 4 * 4, 0, 0, (byte) 4, levelId, extra);
        this.alerted = false;
        this.frozen = false;
        this.blocked = false;
        this.targetDir = -1;
        this.dirStep = 1;
        this.lastDir = -1;
        this.dirCount = 1;
        this.stepCount = 0;
        this.moveCount = 0;
        this.hp = 1;
        this.mp = 1;
        this.experience = 1;
        this.maxExperience = 1;
        // Maximums start at 1 like hp and mp, so a new creature is at full health and mana until
        // these are set.
        this.maxHp = 1;
        this.maxMp = 1;
        this.casting = false;
        this.baseXp = 100;
        this.history = new int[]{-1, -1, -1};
        this.targetCount = 0;
        this.idleTimer = 0;

        // Spawn anchor for the 50-pixel leash in updateAi. It equals the snapped sprite position,
        // because both roundings truncate toward zero.
        this.gridX = x - x % 4;
        this.gridY = y - y % 4;
    }

    /**
     * Advances one tick toward (x, y). Returns true once the move is over or cannot start, and
     * false while still moving. Without followPath it steps 4 pixels diagonally; with it, it walks
     * a tile path one waypoint at a time.
     */
    public boolean stepPath(int x, int y, boolean followPath) {
        if (!followPath) {
            // dx and dy are positive when the creature has the larger x or y. Each branch below
            // therefore moves 4 pixels toward the target on both axes.
            int dx = this.x - x;
            int dy = this.y - y;
            // Moves only while both axes are more than 4 pixels off. Once either axis is within 4,
            // the diagonal walk ends, even if the other axis is still far.
            if (dx > 4 && dy > 4) {
                this.x -= 4;
                this.y -= 4;
            } else if (dx < -4 && dy > 4) {
                this.x += 4;
                this.y -= 4;
            } else if (dx < -4 && dy < -4) {
                this.x += 4;
                this.y += 4;
            } else if (dx > 4 && dy < -4) {
                this.x -= 4;
                this.y += 4;
            } else {
                // Ending the diagonal walk also drops any stored tile path, so a later followPath
                // call searches afresh.
                this.path = null;
                return true;
            }
        } else {
            if (this.path == null) {
                PathFinder pathFinder = new PathFinder(this.game, this);
                // The start tile rounds the pixel position to 16-pixel tiles, biased toward the
                // target. For example, x = 41 gives tile 3 moving right and 2 moving left, while x
                // = 40 gives 2 and 1.
                int startX = x > this.x ? (this.x % 16 > 8 ? this.x / 16 + 1 : this.x / 16) : (this.x % 16 > 8 ? this.x / 16 : this.x / 16 - 1);
                int startY = y > this.y ? (this.y % 16 > 8 ? this.y / 16 + 1 : this.y / 16) : (this.y % 16 > 8 ? this.y / 16 : this.y / 16 - 1);

                // 我们对齐到 x,y 的 16 整除点，所以对 目标值作16除法
                int goalX = x / 16;
                int goalY = y / 16;
                this.path = pathFinder.findPath(startX, startY, goalX, goalY);
                // The path stays null, so the next call searches again.
                if (this.path == null) {
                    // 这里我们不做运动
                    return true;
                }
                // The path is walked from its last entry down to index 0. An empty result is
                // clamped to 0 so the next call ends the walk. A fresh search returns false
                // without moving.
                this.pathIndex = this.path.length - 1;
                if (this.pathIndex < 0) {
                    this.pathIndex = 0;
                }
                // not return
            } else if (this.pathIndex > 0) {
                // converting from cost map coord(tile) to game world coord(x,y)
                if (this.x == this.path[this.pathIndex][0] * 16 - 8 && this.y == this.path[this.pathIndex][1] * 16 + 16) {
                    // Standing exactly on the waypoint only advances the index and does not move
                    // this tick. For example, tile (3, 2) is reached at pixel (40, 48).
                    this.pathIndex--;
                } else {
                    int targetX = this.path[this.pathIndex][0] * 16 - 8;
                    int targetY = this.path[this.pathIndex][1] * 16 + 16;
                    // The switch below treats direction 0 as decreasing y, 1 as increasing y, 2 as
                    // decreasing x and 3 as increasing x, which matches moveSteps.
                    int dir = this.directionOf(targetX, targetY);
                    // Group 1 with repeat -1 keeps the walk sequence playing. moveSteps moves only
                    // while the step is in group 1.
                    this.setState(dir, 1, -1);
                    // The default step is facing (4 pixels), cut to the remaining distance so the
                    // sprite lands on the waypoint instead of passing it.
                    int step = this.facing;
                    switch (dir) {
                        case 0:
                            if (this.y - targetY < this.facing) {
                                // For example, y 50 with a target of 48 gives a step of 2, so the
                                // sprite lands on 48.
                                step = this.y - (this.path[this.pathIndex][1] * 16 + 16);
                            }
                            break;
                        case 1:
                            if (targetY - this.y < this.facing) {
                                step = this.path[this.pathIndex][1] * 16 + 16 - this.y;
                            }
                            break;
                        case 2:
                            if (this.x - targetX < this.facing) {
                                step = this.x - (this.path[this.pathIndex][0] * 16 - 8);
                            }
                            break;
                        case 3:
                            if (targetX - this.x < this.facing) {
                                step = this.path[this.pathIndex][0] * 16 - 8 - this.x;
                            }
                    }
                    // Path moves skip the collision check.
                    this.moveSteps(step, false);
                }
            } else if (this.pathIndex == 0) {
                // The walk ends as soon as the index reaches 0, so entry 0 itself is never walked
                // to. The frame is reset, and the path is cleared so the next call searches again.
                this.resetFrame();
                this.path = null;
                return true;
            }
        }

        // Reached after any diagonal step, a fresh search, or a path tick that has not finished.
        return false;
    }

    /**
     * Moves step pixels in the current facing and returns true only if it moved. Nothing moves
     * unless the step is in group 1; with checkBlock, game.tryMoveDirection must also return 0.
     */
    boolean moveSteps(int step, boolean checkBlock) {
        boolean success = false;
        // step is the animation index: step / 4 is its group and step % 4 its direction. Only
        // steps 4 to 7, the walking group, can move.
        if (this.step / 4 == 1) {
            Animation.getFrameBox(this.game.spriteBank.getSprite(this.kind, this.levelId), this.step, this.frame);
            // tryMoveDirection is asked only when checkBlock is set. Any nonzero result leaves the
            // position unchanged and makes the method return false.
            if (!checkBlock || this.game.tryMoveDirection(this, this.getFacing()) == 0) {
                switch (this.step % 4) {
                    case 0:
                        this.y -= step;
                        success = true;
                        break;
                    case 1:
                        this.y += step;
                        success = true;
                        break;
                    case 2:
                        this.x -= step;
                        success = true;
                        break;
                    case 3:
                        this.x += step;
                        success = true;
                        break;
                    default:
                        success = true;
                }
            }
        }

        return success;
    }

    /**
     * Keeps the three latest values, newest first: [a, b, c] becomes [v, a, b] after pushing v.
     * Slots start at -1.
     */
    public void pushHistory(int value) {
        for (int i = 2; i > 0; i--) {
            this.history[i] = this.history[i - 1];
        }
        this.history[0] = value;
    }

    /**
     * Ids 0 to 6 pick strength, speed, agility, vitality, luck, wisdom and charisma; any other id
     * is ignored.
     */
    public void addStat(int statId, int amount) {
        switch (statId) {
            case 0:
                this.strength += amount;
                break;
            case 1:
                this.speed += amount;
                break;
            case 2:
                this.agility += amount;
                break;
            case 3:
                this.vitality += amount;
                break;
            case 4:
                this.luck += amount;
                break;
            case 5:
                this.wisdom += amount;
                break;
            case 6:
                this.charisma += amount;
        }

    }

    /**
     * Zeroes only the seven stats addStat changes. attack, defense and the other stat fields keep
     * their values.
     */
    public void resetStats() {
        this.strength = 0;
        this.speed = 0;
        this.agility = 0;
        this.vitality = 0;
        this.luck = 0;
        this.wisdom = 0;
        this.charisma = 0;
    }

    /**
     * Runs once per tick. Group 0 is idle and group 1 is walking, both set through
     * setState(direction, group, -1).
     */
    void updateAi() {
        // Monsters that are not alerted only animate in place.
        if (!this.alerted) {
            this.updateAnim();
        } else {
            int direction = this.getFacing();
            // A walking monster more than 50 pixels from its spawn anchor, and still facing away
            // from it, drops to idle. This keeps it leashed near spawn.
            if ((this.y > this.gridY + 50 && direction == 1 ||
                    this.y < this.gridY - 50 && direction == 0 ||
                    this.x > this.gridX + 50 && direction == 3 ||
                    this.x < this.gridX - 50 && direction == 2) && this.isInGroup(1)) {
                this.setState(direction, 0, -1);
            }

            // Alerted monsters walk 2 pixels a tick with collision checks. A blocked move while
            // walking also drops to idle.
            if (!this.moveSteps(2, true) && this.isInGroup(1)) {
                this.setState(direction, 0, -1);
            }

            if (this.isInGroup(0)) {
                if (this.idleTimer == 0) {
                    // Runs only on the first idle tick, because idleTimer is at least 1 afterwards
                    // until walking resumes.
                    direction = GfxUtil.pairedIndex(direction);
                    this.setState(direction, 0, -1);
                }

                // Idle lasts 11 ticks. The timer counts up to 11, then the monster walks again
                // with about even odds of a random new direction, and the timer resets.
                if (this.idleTimer <= 10) {
                    ++this.idleTimer;
                }

                if (this.idleTimer > 10) {
                    // randomBelow(4) can return the current direction. Otherwise the current
                    // facing is kept.
                    direction = GfxUtil.randomBelow(100) > 50 ? GfxUtil.randomBelow(4) : direction;
                    this.setState(direction, 1, -1);
                    this.idleTimer = 0;
                }
            }

            this.updateAnim();
        }
    }
}
