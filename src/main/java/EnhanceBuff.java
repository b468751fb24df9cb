public class EnhanceBuff extends Monster2 {

    int bonusBonus = 0;

    public EnhanceBuff(GameController host, byte type, int x, int y, int dmgIdx, int dirIdx) {
        super(host, type, x, y, dmgIdx, 4, 1);
        setState(dirIdx, 1, -1);
        if (host.player.equipment[5] != null && host.player.equipment[5].grade == 0 && host.player.equipment[5].growth == 20) {
        }
    }

    /**
     * applyBonus and removeBonus must be called with the same field values, or the player keeps a
     * remainder.
     */
    public void applyBonus() {
        host.player.pushX += pushX;
        host.player.targetX += targetX;
        host.player.targetY += targetY;
        host.player.pushY += pushY;
        host.player.bonus += bonusBonus;
    }

    public void removeBonus() {
        host.player.pushX -= pushX;
        host.player.targetX -= targetX;
        host.player.targetY -= targetY;
        host.player.pushY -= pushY;
        host.player.bonus -= bonusBonus;
    }

    /**
     * Grade 0 grows to a cap of 20 and then sets actionState 14. Other grades level up once growth
     * exceeds level*10+30, e.g. 51 at level 2, and growth resets to 0. Growth stops after level
     * 11.
     */
    public void growPet() {
        if (host.player.equipment[5].grade == 0) {
            if (host.player.equipment[5].growth != 20) {
                host.player.equipment[5].growth++;
                if (host.player.equipment[5].growth >= 20) {
                    host.player.equipment[5].growth = 20;
                    actionState = 14;
                }
            }
        } else {
            if (host.player.equipment[5].level <= 10) {
                host.player.equipment[5].growth++;
                if (host.player.equipment[5].growth > (host.player.equipment[5].level * 10) + 30) {
                    host.player.equipment[5].growth = 0;
                    host.player.equipment[5].level++;
                }
            }
        }
    }

    /**
     * Adds without removing first, so removeBonus must run before a refresh or the bonus stacks.
     */
    public void refreshStats() {
        int[] stats = ItemTable.getStats(host.player.equipment[5]);
        pushX = stats[2];
        targetX = stats[3];
        targetY = stats[4];
        pushY = stats[5];
        bonusBonus = stats[6];
        applyBonus();
    }
}
