/**
 * A creature whose combat values come from the player's equipped[5] item and are added to or
 * subtracted from the player's own stats. growPet advances that item's flag and slotCount
 * counters.
 */
public class EnhanceBuff extends Creature {

    int stat6Bonus = 0;
    int actionState = 0;

    public EnhanceBuff(GameController host, byte type, int dataId, int x, int y, int direction) {
        super(host, type, dataId, x, y, 3, 1);
        setState(direction, 1, -1);
        if (game.player.equipped[5] != null && game.player.equipped[5].slot == 0 && game.player.equipped[5].flag == 20) {
        }
    }

    /**
     * Every call must be matched by a later removeBonus call, or the player's stats keep the extra
     * amounts.
     */
    public void applyBonus() {
        game.player.attack += attack;
        game.player.defense += defense;
        game.player.magicAttack += magicAttack;
        game.player.magicDefense += magicDefense;
        game.player.stat6 += stat6Bonus;
    }

    public void removeBonus() {
        game.player.attack -= attack;
        game.player.defense -= defense;
        game.player.magicAttack -= magicAttack;
        game.player.magicDefense -= magicDefense;
        game.player.stat6 -= stat6Bonus;
    }

    /**
     * For slot 0 the flag stops at 20, and actionState is set to 14 on the step that reaches 20.
     * For other slots the flag rolls over past slotCount*10+30; for example, at slotCount 2 it
     * resets on reaching 51 and slotCount becomes 3, up to 11.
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
     * Adds the new values straight away, so any earlier bonus should be removed first or both are
     * counted.
     */
    public void refreshStats() {
        int[] stats = ItemTable.levelStats(game.player.equipped[5]);
        attack = stats[2];
        defense = stats[3];
        magicAttack = stats[4];
        magicDefense = stats[5];
        stat6Bonus = stats[6];
        applyBonus();
    }
}
