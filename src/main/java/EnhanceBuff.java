public class EnhanceBuff extends Monster2 {

    int bonusBonus = 0;
    int actionState = 0;

    public EnhanceBuff(GameController host, byte type, int x, int y, int dmgIdx, int dirIdx) {
        super(host, type, x, y, dmgIdx, 3, 1);
        setState(dirIdx, 1, -1);
        if (game.player.equipped[5] != null && game.player.equipped[5].slot == 0 && game.player.equipped[5].flag == 20) {
        }
    }

    /**
     * applyBonus and removeBonus must be called with the same field values, or the player keeps a
     * remainder.
     */
    public void applyBonus() {
        game.player.pushX += pushX;
        game.player.targetX += targetX;
        game.player.targetY += targetY;
        game.player.pushY += pushY;
        game.player.stat6 += bonusBonus;
    }

    public void removeBonus() {
        game.player.pushX -= pushX;
        game.player.targetX -= targetX;
        game.player.targetY -= targetY;
        game.player.pushY -= pushY;
        game.player.stat6 -= bonusBonus;
    }

    /**
     * Grade 0 grows to a cap of 20 and then sets actionState 14. Other grades level up once growth
     * exceeds level*10+30, e.g. 51 at level 2, and growth resets to 0. Growth stops after level
     * 11.
     */
    public void growPet() {
        if (game.player.equipped[5].slot == 0) {
            if (game.player.equipped[5].flag != 20) {
                game.player.equipped[5].flag++;
                if (game.player.equipped[5].flag >= 20) {
                    game.player.equipped[5].flag = 20;
                    actionState = 14;
                }
            }
        } else {
            if (game.player.equipped[5].slotCount <= 10) {
                game.player.equipped[5].flag++;
                if (game.player.equipped[5].flag > (game.player.equipped[5].slotCount * 10) + 30) {
                    game.player.equipped[5].flag = 0;
                    game.player.equipped[5].slotCount++;
                }
            }
        }
    }

    /**
     * Adds without removing first, so removeBonus must run before a refresh or the bonus stacks.
     */
    public void refreshStats() {
        int[] stats = ItemTable.levelStats(game.player.equipped[5]);
        pushX = stats[2];
        targetX = stats[3];
        targetY = stats[4];
        pushY = stats[5];
        bonusBonus = stats[6];
        applyBonus();
    }
}
