/**
 * Animates a sprite through steps, each a frame sequence looked up in the game's sprite bank by
 * kind and levelId. A step packs a group and a facing as group * 4 + facing, which setState,
 * queueStep, getGroup and getFacing all rely on. Each updateAnim call is one tick: it reloads the
 * frame duration whenever step or frame changed, counts frameTimer down, and at zero moves to the
 * next frame or handles the end of the sequence. Durations come from GameController.frameDurations
 * entries, with 4 ticks as the fallback.
 */
public class Sprite {
    public int hitId = -1;
    public int priority = 0;
    public boolean alive = true;


    byte frameDuration;
    byte defaultDuration = 4;


    /**
     * -1 in nextStep means nothing is queued. updateAnim takes the queued step once the current
     * step's repeats run out.
     */
    int nextStep = -1;
    int nextRepeat = -1;
    byte kind;
    boolean loaded;
    boolean visible;
    int levelId;
    /**
     * -1 means the step repeats indefinitely, since updateAnim never decrements that value.
     */
    int repeatCount;
    boolean paused;
    public int offsetX;
    public int offsetY;
    /**
     * These hold the step and frame seen by the last updateAnim. When either differs from step or
     * frame, loadFrameData runs again; setting dirty forces the same reload.
     */
    int lastStep;
    int lastFrame;
    boolean dirty;
    boolean looping;
    int x;
    int y;
    GameController game;
    int dataId;
    public int extra;
    int step;
    int frame;
    byte facing;
    byte frameTimer;
    boolean hasCachedDuration;

    public Sprite() {
        this.kind = -1;
        this.loaded = false;
        this.visible = true;
        this.levelId = -1;
        this.repeatCount = 1;
        this.paused = false;
        this.offsetX = 0;
        this.offsetY = 0;
        this.lastStep = this.step;
        this.lastFrame = this.frame;
        this.dirty = true;
        this.looping = false;
    }

    public Sprite(int startX, int startY) {
        this.kind = -1;
        this.loaded = false;
        this.visible = true;
        this.levelId = -1;
        this.repeatCount = 1;
        this.paused = false;
        this.offsetX = 0;
        this.offsetY = 0;
        this.lastStep = this.step;
        this.lastFrame = this.frame;
        this.dirty = true;
        this.looping = false;
        this.x = startX;
        this.y = startY;
    }

    /**
     * The sprite starts at frame startFrame of step startStep.
     */
    public Sprite(GameController game, byte spriteType, int spriteId, int startX, int startY, int startFrame, int startStep, byte facing, int levelId, int extra) {
        this.kind = -1;
        this.loaded = false;
        this.visible = true;
        this.levelId = -1;
        this.repeatCount = 1;
        this.paused = false;
        this.offsetX = 0;
        this.offsetY = 0;
        // step is still 0 here, so lastStep starts at 0; dirty still forces the first duration
        // load.
        this.lastStep = this.step;
        this.lastFrame = this.frame;
        this.dirty = true;
        this.looping = false;
        this.game = game;
        this.dataId = spriteId;
        this.x = startX;
        this.y = startY;
        this.levelId = levelId;
        this.extra = extra;
        this.kind = spriteType;
        this.step = startStep;
        this.frame = startFrame;
        this.facing = facing;
        this.loaded = true;
    }

    void queueStep(int dir, int group, int repeatCount) {
        this.nextStep = group * 4 + dir;
        this.nextRepeat = repeatCount;
    }

    /**
     * Facing codes are 1 if the target has the greater y, else 0, and 3 if it has the greater x,
     * else 2. With lookHorizontal true the method returns the code for the axis with the larger
     * distance, with false the other one; ties count as vertical. Example: dx 5, dy -2 gives 3
     * when true and 0 when false.
     */
    public int turnToward(int targetX, int targetY, boolean lookHorizontal) {
        int vertical = targetY - this.y > 0 ? 1 : 0;
        int horizontal = targetX - this.x > 0 ? 3 : 2;
        if (Math.abs(targetX - this.x) > Math.abs(targetY - this.y)) {
            vertical = lookHorizontal ? horizontal : vertical;
        } else {
            vertical = lookHorizontal ? vertical : horizontal;
        }

        return vertical;
    }

    void setState(int dir, int group, int repetitions) {
        this.nextRepeat = -1;
        this.nextStep = -1;
        this.repeatCount = repetitions;
        this.step = group * 4 + dir;
        // Out-of-range steps fall back to the facing alone. For example, group 3 with dir 1 is
        // step 13, which on a sprite with 8 sequences becomes 1.
        if (this.step >= Animation.getSequenceCount(this.game.spriteBank.getSprite(this.kind, this.levelId)) || this.step < 0) {
            this.step = dir;
        }

        // lastStep is the step seen by the last updateAnim, so setting the current step again
        // keeps the frame.
        if (this.lastStep != this.step) {
            this.frame = 0;
        }

    }

    void setPosition(int newX, int newY) {
        this.x = newX;
        this.y = newY;
    }

    public int directionOf(int targetX, int targetY) {
        // x decides first: 3 if the target's x is greater, 2 if smaller. Only on equal x does y
        // give 1 or 0.
        int direction = targetX - this.x > 0 ? 3 : (targetX - this.x < 0 ? 2 : -1);
        if (direction == -1) {
            direction = targetY - this.y > 0 ? 1 : 0;
        }

        return direction;
    }

    /**
     * True only on the last tick (frameTimer 1) of the frame framesBeforeLast frames before
     * the last.
     */
    public boolean isNearEnd(int framesBeforeLast) {
        return this.frame + framesBeforeLast == Animation.getSequenceLength(this.game.spriteBank.getSprite(this.kind, this.levelId), this.step) - 1 && this.frameTimer == 1;
    }

    public void resetFrame() {
        // Keeps the facing, drops to group 0 and marks the step to repeat indefinitely; the frame
        // is left unchanged.
        this.step %= 4;
        this.repeatCount = -1;
    }

    public boolean hasNextFrame(int framesRemaining) {
        // Example: sequence length 6, frame 3 and framesRemaining 1 give 4 < 5, so the result is
        // true.
        return this.frame + framesRemaining < Animation.getSequenceLength(this.game.spriteBank.getSprite(this.kind, this.levelId), this.step) - 1;
    }

    public boolean isInGroup(int group) {
        return this.step / 4 == group;
    }

    public void updateAnim() {
        if (this.lastStep != this.step || this.lastFrame != this.frame || this.dirty) {
            this.hasCachedDuration = this.loadFrameData();
            this.lastStep = this.step;
            this.lastFrame = this.frame;
            this.dirty = false;
        }

        // loadFrameData sets the timer just before this decrement, so a frame with duration 4
        // advances on the fourth updateAnim call that sees it.
        --this.frameTimer;
        if (this.frameTimer == 0) {
            if (this.frame < Animation.getSequenceLength(this.game.spriteBank.getSprite(this.kind, this.levelId), this.step) - 1) {
                ++this.frame;
            } else if (!this.looping) {
                if (this.repeatCount != -1) {
                    --this.repeatCount;
                }

                // With nothing queued, the sprite drops to group 0 with repeatCount 0. The next
                // sequence end decrements that to -1, so the group-0 step then repeats
                // indefinitely.
                if (this.repeatCount == 0) {
                    if (this.nextStep == -1) {
                        this.step %= 4;
                        this.repeatCount = 0;
                    } else {
                        this.step = this.nextStep;
                        this.nextStep = -1;
                        this.repeatCount = this.nextRepeat;
                    }
                }

                this.frame = 0;
            } else {
                // When looping is set, the sprite stays on the last frame.
                this.frame = Animation.getSequenceLength(this.game.spriteBank.getSprite(this.kind, this.levelId), this.step) - 1;
            }

            // hasCachedDuration is true when loadFrameData found a cached duration; otherwise the
            // default of 4 ticks is used.
            if (!this.hasCachedDuration) {
                this.frameTimer = this.defaultDuration;
            } else {
                this.frameTimer = this.frameDuration;
            }
        }

    }

    public boolean isAtLastFrame() {
        return this.isNearEnd(0);
    }

    public boolean isFirstFrame() {
        return this.frame == 0;
    }

    /**
     * Entries are int arrays read as dataId, step, frame, duration and levelId; the first match
     * wins. The method sets frameTimer itself, which the decrement in updateAnim depends on.
     */
    public boolean loadFrameData() {
        if (GameController.frameDurations != null) {
            int listSize = GameController.frameDurations.size();

            for (int i = 0; i < listSize; ++i) {
                int[] cachedEntry = (int[]) GameController.frameDurations.elementAt(i);
                if (cachedEntry[0] == this.dataId && cachedEntry[1] == this.step && cachedEntry[2] == this.frame && cachedEntry[4] == this.levelId) {
                    this.frameDuration = (byte) cachedEntry[3];
                    this.frameTimer = this.frameDuration;
                    return true;
                }
            }
        }

        this.frameTimer = this.defaultDuration;
        return false;
    }

    public int getGroup() {
        // This is the inverse of group * 4 + facing: step 9 gives group 2 here and facing 1 from
        // getFacing.
        return this.step / 4;
    }

    int getFacing() {
        return this.step % 4;
    }
}
