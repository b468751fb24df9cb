/*
 * Holds the player character's allocated stats, inventory, equipment, skill slots and quick-use
 * slots, and turns them into derived combat values. recalcStats rebuilds maxHp, attack and the
 * other derived fields from the four allocated stats times their scale factors, then adds
 * equipment sums and actorManager counters; equipItem adjusts the same fields in place, so both
 * must stay in step. Stat points move through allocatePoints into pending counters, which
 * undoPoints refunds and resetPoints commits. Items are LevelSlot entries in a Vector: types with
 * frameCount 0 or 2 take one entry each, others stack up to 50 per entry. Healing flows
 * autoRestore to useRestoreItem to useItem to removeItem, and experience flows addExperience to
 * levelUp.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Graphics;
import java.util.Vector;

public class Hero extends Creature
{
  /**
   * Added to level by resetState to give skillPoints when a map change is pending.
   */
  public int skillBonus;
  /**
   * Added to level times five by resetState to give the point budget.
   */
  public int levelBonusPoints;
  /**
   * Values 0 to 5 match the six entries of equipped; item groups above 5 all share entry 5.
   */
  public final int slotWeapon;
  public final int slotArmor;
  public final int slotHelm;
  public final int slotBoots;
  public final int slotRing;
  public final int slotCharm;
  
  /**
   * maxPoints is the budget undoPoints restores pointsLeft to; pointsLeft is what allocatePoints
   * can still spend.
   */
  public int level;
  public int maxPoints;
  public int pointsLeft;
  
  /**
   * 0, 1 or 2, taken from the slot of the item in equipped entry 5.
   */
  public int equipTier;
  boolean needsRefresh;
  
  /**
   * Vector of LevelSlot entries; sortInventory swaps in a new Vector, so do not hold on to this
   * reference across a sort.
   */
  public Vector inventory;
  
  /**
   * Buff built from the item in equipped entry 5; null while that entry is empty.
   */
  public EnhanceBuff pet;
  /**
   * Built once by getIdleAnim and cached here.
   */
  public Animation idleAnim;
  
  /**
   * levelledUp is raised by levelUp; wasHit and hitCounter are set by calcDamage when health
   * drops.
   */
  public boolean levelledUp;
  public boolean skillCasting;
  public boolean wasHit;
  public int hitCounter;
  
  /**
   * The three most recent experience gains, newest at index 0, with -1 where nothing has been
   * recorded yet.
   */
  int[] recentXp;
  int comboIndex;
  /**
   * Indices into skills chosen by castSkill's four key flags; -1 marks an empty slot.
   */
  int[] skillSlots;
  /**
   * Two rows of groupIndex and slot pairs; -1 in both columns marks an empty row.
   */
  int[][] quickSlots;
  public Monster lastHitMonster;
  
  /**
   * Multipliers used by recalcStats to turn the allocated stats into derived values.
   */
  public int stat0Scale;
  public int stat1Scale;
  public int stat2Scale;
  public int stat3Scale;
  public int stat5Scale;
  public int stat2ScaleAlt;
  
  /**
   * stat0 to stat3 are the current allocated values, the base fields are what resetState restores,
   * and the pending fields count points added since the last commit.
   */
  public int stat0;
  public int stat1;
  public int stat2;
  public int stat3;
  public int baseStat0;
  public int baseStat1;
  public int baseStat2;
  public int baseStat3;
  public int pendingStat0;
  public int pendingStat1;
  public int pendingStat2;
  public int pendingStat3;
  /**
   * stat6 acts as an evasion percentage in calcDamage; it is not scaled, only seeded from
   * baseStat6 and raised by equipment and bonuses.
   */
  public int stat6;
  public int baseStat6;
  
  public int skillPoints;
  
  /**
   * One entry per magic id; castSkill reads cooldownLeft from the entry a skill slot points at, so
   * that entry must not be null.
   */
  public Actor[] skills;
  
  /**
   * One state per side task, sized from TaskLoader.sideTaskCount.
   */
  int[] sideTaskStates;
  /**
   * Six entries indexed like the slot constants above.
   */
  public LevelSlot[] equipped;
  
  int currentTaskId;
  /**
   * Set by calcDamage when the 30 in 100 roll raises the hit.
   */
  boolean critical;
  public boolean inBurst;
  public boolean defeated;
  /**
   * Raised by castSkill once a slotted skill passes the cooldown and passive checks, whether or
   * not its cost is paid.
   */
  boolean skillActive;

  /**
   * TaskLoader.sideTaskCount and MagicTable.magicCount are read here, so their values at
   * construction fix the sizes of sideTaskStates and skills. Every equipment, skill and quick slot
   * starts empty.
   */
  public Hero(GameController game, byte kind, int dataId, int x, int y) {
    super(game, kind, dataId, x, y, 1, 1);
    this.skillBonus = 0;
    this.levelBonusPoints = 0;
    this.slotWeapon = 0;
    this.slotArmor = 1;
    this.slotHelm = 2;
    this.slotBoots = 3;
    this.slotRing = 4;
    this.slotCharm = 5;
    this.inventory = new Vector(10, 5);
    this.equipped = new LevelSlot[6];
    this.equipTier = 0;
    this.needsRefresh = false;
    this.pet = null;
    this.idleAnim = null;
    this.levelledUp = false;
    this.skillCasting = false;
    this.wasHit = false;
    this.hitCounter = 0;
    this.skillSlots = new int[] { -1, -1, -1, -1 };
    this.quickSlots = new int[][] { { -1, -1 }, { -1, -1 } };
    this.sideTaskStates = new int[TaskLoader.sideTaskCount];
    this.currentTaskId = -1;
    this.critical = false;
    this.skills = new Actor[MagicTable.magicCount];
    this.skillActive = false;
    this.recentXp = new int[] { -1, -1, -1 };
    this.comboIndex = 0;
  }
  
  /**
   * Adds equipment sums onto the derived fields, so it must run only after recalcStats has
   * rewritten their base values.
   */
  public void applyEquipment() {
    // Only slots 0 to 4 are summed here; slot 5 goes through pet below.
    for (int i = 0; i < this.equipped.length - 1; i++) {
      if (this.equipped[i] != null) {
        this.maxHp += ItemTable.sumStat(this.equipped[i], 0);
        this.maxMp += ItemTable.sumStat(this.equipped[i], 1);
        this.attack += ItemTable.sumStat(this.equipped[i], 2);
        this.defense += ItemTable.sumStat(this.equipped[i], 3);
        this.magicAttack += ItemTable.sumStat(this.equipped[i], 4);
        this.magicDefense += ItemTable.sumStat(this.equipped[i], 5);
        this.stat6 += ItemTable.sumStat(this.equipped[i], 6);
      }
    }
    
    if (this.equipped[5] != null) {
      if (this.pet == null) {
        // The pet is created only when missing, so equipTier is reassigned only on that first
        // build; equipItem handles later swaps itself.
        this.pet = new EnhanceBuff(this.game, (byte)ItemTable.lookupItem(this.equipped[5]).level, 0, this.x, this.y, this.getFacing());
        // equipTier comes from slot: 0 gives 0, 1 to 9 give 1, and 10 and up give 2.
        // playIdleEffect gates keys 4 and 5 on it.
        if (this.equipped[5].slot == 0) {
          this.equipTier = 0;
        }
        else if (this.equipped[5].slot >= 10) {
          this.equipTier = 2;
        }
        else {
          this.equipTier = 1;
        }
      }
      // Runs on every recalculation, including when the pet already existed.
      this.pet.refreshStats();
    }
    else {
      // An empty entry 5 drops the pet and the tier gate that playIdleEffect relies on.
      this.pet = null;
      this.equipTier = 0;
    }
  }
  
  /**
   * Adds the actorManager counters onto each derived field; being additive, it is safe only inside
   * recalcStats after the base values are reset.
   */
  public void addGlobalBonus() {
    this.maxHp += this.game.actorManager.dropCount;
    this.maxMp += this.game.actorManager.hitCount;
    this.attack += this.game.actorManager.missCount;
    this.defense += this.game.actorManager.critCount;
    this.magicAttack += this.game.actorManager.comboCount;
    this.magicDefense += this.game.actorManager.bonusCount;
    this.stat6 += this.game.actorManager.shotCount;
  }
  
  /**
   * Order matters. The base values are overwritten first because applyEquipment and addGlobalBonus
   * only add onto them, so calling either one again would count its bonus twice. The current
   * hp and mp are then cut down to the new maximums but never raised.
   */
  public void recalcStats() {
    // maxHp and defense both come from stat1. Example: stat1 10 with stat0Scale 20 gives maxHp 200
    // before equipment and bonuses.
    this.maxHp = this.stat1 * this.stat0Scale;
    this.maxMp = this.stat3 * this.stat3Scale;
    this.attack = this.stat0 * this.stat2Scale;
    this.defense = this.stat1 * this.stat1Scale;
    this.magicAttack = this.stat2 * this.stat2ScaleAlt;
    this.magicDefense = this.stat3 * this.stat5Scale;
    this.stat6 = this.baseStat6;
    this.applyEquipment();
    this.addGlobalBonus();
    if (this.hp > this.maxHp) {
      this.hp = this.maxHp;
    }
    if (this.mp > this.maxMp) {
      this.mp = this.maxMp;
    }
  }
  
  /**
   * Reverts the four stats and stat6 to their base values, clears skill slots and learned skills,
   * and recalculates. The point and skill budgets are rebuilt only while game.mapChangePending is
   * set; level 4 with levelBonusPoints 2 gives 22 points.
   */
  public void resetState() {
    this.skillSlots[0] = -1;
    this.skillSlots[1] = -1;
    this.skillSlots[2] = -1;
    this.skillSlots[3] = -1;
    this.stat0 = this.baseStat0;
    this.stat1 = this.baseStat1;
    this.stat2 = this.baseStat2;
    this.stat3 = this.baseStat3;
    this.stat6 = this.baseStat6;
    if (this.game.mapChangePending) {
      this.maxPoints = this.level * 5 + this.levelBonusPoints;
      this.pointsLeft = this.maxPoints;
      this.skillPoints = this.level + this.skillBonus;
    }
    if (this.skills != null) {
      for (int i = 0; i < this.skills.length; ++i) {
        this.skills[i] = null;
      }
    }
    this.recalcStats();
  }
  
  /**
   * Refills both pools to their current maxima without recalculating them, and clears the
   * inherited looping flag.
   */
  public void restoreVitals() {
    this.looping = false;
    this.hp = this.maxHp;
    this.mp = this.maxMp;
  }
  
  /**
   * Acts only while hp is above zero. Each pool is topped up on its own once it drops under a
   * third of its maximum, for example below 100 of 300.
   */
  public void autoRestore() {
    if (this.hp > 0) {
      // Integer division sets the bar: with maxHp 10 the threshold is 3, so hp 2 triggers a
      // restore and hp 3 does not.
      if (this.hp < this.maxHp / 3) {
        this.useRestoreItem(0);
      }
      if (this.mp < this.maxMp / 3) {
        this.useRestoreItem(1);
      }
    }
  }
  
  public void onCleared() {
  }
  
  /**
   * Picks an effect step from the first matching group: groups 0 and 1 set state 2, groups 2 to 5
   * queue steps 3 to 6. Groups 4 and 5 also need equipTier above 0 and equal to 2, otherwise
   * nothing happens.
   */
  public void playIdleEffect() {
    if (this.isInGroup(1) || this.isInGroup(0)) {
      this.setState(this.getFacing(), 2, 1);
    }
    else if (this.isInGroup(2)) {
      this.queueStep(this.getFacing(), 3, 1);
    }
    else if (this.isInGroup(3)) {
      this.queueStep(this.getFacing(), 4, 1);
    }
    else if (this.isInGroup(4) && this.equipTier > 0) {
      this.queueStep(this.getFacing(), 5, 1);
    }
    else if (this.isInGroup(5) && this.equipTier == 2) {
      this.queueStep(this.getFacing(), 6, 1);
    }
  }
  
  /**
   * Commits pending allocations: the stats keep their increments, the pending counters clear, and
   * maxPoints shrinks to pointsLeft so undoPoints can no longer refund them. Example: maxPoints 10
   * with 3 spent leaves pointsLeft 7, and after the commit maxPoints is 7.
   */
  public void resetPoints() {
    this.maxPoints = this.pointsLeft;
    this.pendingStat0 = 0;
    this.pendingStat1 = 0;
    this.pendingStat2 = 0;
    this.pendingStat3 = 0;
  }
  
  /**
   * Unspent points carry over and five are added. experience restarts
   * from zero, so any excess over the threshold is lost. Both pools are refilled.
   */
  public void levelUp() {
    ++this.level;
    this.maxPoints += 5;
    this.pointsLeft = this.maxPoints;
    ++this.skillPoints;
    // The threshold comes from the new level. Stats are not recalculated here, so the refill below
    // uses the maxima already in place.
    this.maxExperience = this.xpForLevel(this.level);
    this.experience = 0;
    this.hp = this.maxHp;
    this.mp = this.maxMp;
    this.levelledUp = true;
  }
  
  /**
   * Unlike restoreVitals, recomputes every derived field and the experience threshold before
   * refilling.
   */
  public void refreshStats() {
    this.recalcStats();
    this.maxExperience = this.xpForLevel(this.level);
    this.hp = this.maxHp;
    this.mp = this.maxMp;
  }
  
  /**
   * Rebuilds the list ordered by type index, then by slot. Matches are removed from the source as
   * they move, so j steps back to check the entry that slid into their place. The outer loop stops
   * once nothing remains.
   */
  public void sortInventory() {
    final Vector sorted = new Vector(10);
    int remaining = this.inventory.size();
    for (int typeIdx = 0; typeIdx < ItemTable.itemTypes.length; ++typeIdx) {
      for (int subIdx = 0; subIdx < ItemTable.itemTypes[typeIdx].frames.length; ++subIdx) {
        for (int j = 0; j < remaining; ++j) {
          final LevelSlot ls = (LevelSlot)this.inventory.elementAt(j);
          if (ls.groupIndex == typeIdx && ls.slot == subIdx) {
            sorted.addElement(ls);
            this.inventory.removeElementAt(j);
            --j;
            --remaining;
          }
        }
      }
      if (remaining == 0) {
        break;
      }
    }
    this.inventory = null;
    this.inventory = sorted;
  }
  
  /**
   * Spends amount points on one of the four stats and records them in that stat's pending counter;
   * a negative amount hands points back. Derived fields are recalculated only when a stat actually
   * changes.
   */
  public void allocatePoints(final int stat, final int amount) {
    this.pointsLeft -= amount;
    if (this.pointsLeft < 0) {
      this.pointsLeft = 0;
    }
    else if (this.pointsLeft > this.maxPoints) {
      this.pointsLeft = this.maxPoints;
    }
    else {
      switch (stat) {
        case 0: {
          this.pendingStat0 += amount;
          // A refund larger than what this stat received since the last commit is reversed.
          // Example: pendingStat0 1 and amount -2 gives -1, so both the counter and pointsLeft are
          // restored and nothing else changes.
          if (this.pendingStat0 < 0) {
            this.pendingStat0 -= amount;
            this.pointsLeft += amount;
            return;
          }
          this.stat0 += amount;
          break;
        }
        case 1: {
          this.pendingStat1 += amount;
          if (this.pendingStat1 < 0) {
            this.pendingStat1 -= amount;
            this.pointsLeft += amount;
            return;
          }
          this.stat1 += amount;
          break;
        }
        case 2: {
          this.pendingStat2 += amount;
          if (this.pendingStat2 < 0) {
            this.pendingStat2 -= amount;
            this.pointsLeft += amount;
            return;
          }
          this.stat2 += amount;
          break;
        }
        case 3: {
          this.pendingStat3 += amount;
          if (this.pendingStat3 < 0) {
            this.pendingStat3 -= amount;
            this.pointsLeft += amount;
            return;
          }
          this.stat3 += amount;
          break;
        }
      }
      this.recalcStats();
    }
  }
  
  /**
   * Stacks are capped at 50 per entry, so the count adds slotCount across every entry with the
   * same groupIndex and slot.
   */
  public int countItem(final LevelSlot ref) {
    final int total = this.inventory.size();
    int count = 0;
    for (int i = 0; i < total; ++i) {
      final LevelSlot ls = (LevelSlot)this.inventory.elementAt(i);
      if (ls.groupIndex == ref.groupIndex && ls.slot == ref.slot) {
        count += ls.slotCount;
      }
    }
    return count;
  }
  
  /**
   * Shows how the slot's item would change one stat compared with the item equipped at its
   * groupIndex. stat is offset by 2, so stat 0 compares sumStat index 2, which feeds attack.
   */
  public void drawStatDelta(final Graphics g, final int stat, final LevelSlot slot, final int x, final int y, final boolean noSign) {
    if (slot != null) {
      String deltaStr = "";
      int val = ItemTable.sumStat(slot, stat + 2);
      if (this.equipped[slot.groupIndex] != null) {
        val -= ItemTable.sumStat(this.equipped[slot.groupIndex], stat + 2);
      }
      // Negative deltas pass 2 as the width argument to drawNumberString and other deltas pass 1.
      int width = 1;
      if (val < 0) {
        deltaStr = "-";
        val *= -1;
        width = 2;
      }
      else if (val > 0) {
        deltaStr = "+";
      }
      // A zero difference draws nothing. With noSign the absolute value is drawn without its sign,
      // so the direction of the change is hidden.
      if (!deltaStr.equals("")) {
        GfxUtil.drawNumberString(g, x, y, String.valueOf(noSign ? "" : deltaStr) + val, width, false);
      }
    }
  }
  
  /**
   * Shows each stat's uncommitted points as "+n" and draws nothing when none are pending.
   * allocatePoints reverts any change that would make a pending counter negative, so the plus sign
   * holds.
   */
  public void drawBonus(final Graphics g, final Image font, final int stat, final int x, final int y) {
    switch (stat) {
      case 0: {
        if (this.pendingStat0 != 0) {
          GfxUtil.drawDigitSprites(g, font, x, y, new StringBuilder().append("+").append(this.pendingStat0).toString(), 1, false);
          break;
        }
        break;
      }
      case 1: {
        if (this.pendingStat1 != 0) {
          GfxUtil.drawDigitSprites(g, font, x, y, new StringBuilder().append("+").append(this.pendingStat1).toString(), 1, false);
          break;
        }
        break;
      }
      case 2: {
        if (this.pendingStat2 != 0) {
          GfxUtil.drawDigitSprites(g, font, x, y, new StringBuilder().append("+").append(this.pendingStat2).toString(), 1, false);
          break;
        }
        break;
      }
      case 3: {
        if (this.pendingStat3 != 0) {
          GfxUtil.drawDigitSprites(g, font, x, y, new StringBuilder().append("+").append(this.pendingStat3).toString(), 1, false);
          break;
        }
        break;
      }
    }
  }
  
  /**
   * Index 0 to 3 are the allocated stats, 4 is pointsLeft, 5 to 8 are the derived combat values, 9
   * is stat6 and 10 is skillPoints; statDisplayValue uses the same indices. An allocated stat with
   * pending points is drawn in palette 2 instead of the given palette.
   */
  public void drawStat(final Graphics g, final Image font, final int stat, final int x, final int y, final int palette) {
    switch (stat) {
      case 0: {
        GfxUtil.drawDigitSprites(g, font, x, y, String.valueOf(String.valueOf(this.stat0)) + "", (this.pendingStat0 == 0) ? palette : 2, false);
        break;
      }
      case 1: {
        GfxUtil.drawDigitSprites(g, font, x, y, String.valueOf(String.valueOf(this.stat1)) + "", (this.pendingStat1 == 0) ? palette : 2, false);
        break;
      }
      case 2: {
        GfxUtil.drawDigitSprites(g, font, x, y, String.valueOf(String.valueOf(this.stat2)) + "", (this.pendingStat2 == 0) ? palette : 2, false);
        break;
      }
      case 3: {
        GfxUtil.drawDigitSprites(g, font, x, y, String.valueOf(String.valueOf(this.stat3)) + "", (this.pendingStat3 == 0) ? palette : 2, false);
        break;
      }
      case 4: {
        GfxUtil.drawDigitSprites(g, font, x, y, String.valueOf(String.valueOf(this.pointsLeft)) + "", palette, false);
        break;
      }
      case 5: {
        GfxUtil.drawDigitSprites(g, font, x, y, String.valueOf(String.valueOf(this.attack)) + "", palette, false);
        break;
      }
      case 6: {
        GfxUtil.drawDigitSprites(g, font, x, y, String.valueOf(String.valueOf(this.defense)) + "", palette, false);
        break;
      }
      case 7: {
        GfxUtil.drawDigitSprites(g, font, x, y, String.valueOf(String.valueOf(this.magicAttack)) + "", palette, false);
        break;
      }
      case 8: {
        GfxUtil.drawDigitSprites(g, font, x, y, String.valueOf(String.valueOf(this.magicDefense)) + "", palette, false);
        break;
      }
      case 9: {
        GfxUtil.drawDigitSprites(g, font, x, y, String.valueOf(String.valueOf(this.stat6)) + "", palette, false);
        break;
      }
      case 10: {
        GfxUtil.drawDigitSprites(g, font, x, y, String.valueOf(String.valueOf(this.skillPoints)) + "", palette, false);
        break;
      }
    }
  }
  
  /**
   * Passing true uses quickSlots row 0 and false uses row 1. A fresh instance is enough because
   * removeItem matches inventory entries by groupIndex and slot, not by identity. The row is
   * cleared once no unit is left.
   */
  public void useQuickSlot(final boolean second) {
    int groupId;
    int subId;
    if (second) {
      groupId = this.quickSlots[0][0];
      subId = this.quickSlots[0][1];
    }
    else {
      groupId = this.quickSlots[1][0];
      subId = this.quickSlots[1][1];
    }
    if (groupId != -1) {
      this.useItem(ItemTable.newItemInstance(groupId, subId));
      if (!this.hasEnoughItems(groupId, subId, 1)) {
        if (second) {
          this.quickSlots[0][0] = -1;
          this.quickSlots[0][1] = -1;
        }
        else {
          this.quickSlots[1][0] = -1;
          this.quickSlots[1][1] = -1;
        }
      }
      GameController.gameCanvas.clearInput();
    }
  }
  
  /**
   * Refunds every pending point since the last commit. Example: maxPoints 10 with 4 on stat0 and 2
   * on stat1 leaves pointsLeft 4; the undo subtracts 4 and 2 and restores pointsLeft to 10.
   */
  public void undoPoints() {
    this.pointsLeft = this.maxPoints;
    this.stat0 -= this.pendingStat0;
    this.pendingStat0 = 0;
    this.stat1 -= this.pendingStat1;
    this.pendingStat1 = 0;
    this.stat2 -= this.pendingStat2;
    this.pendingStat2 = 0;
    this.stat3 -= this.pendingStat3;
    this.pendingStat3 = 0;
    this.recalcStats();
  }
  
  /**
   * Empties inventory, equipment, skill and quick slots, then restores base stats, refills both
   * pools and zeroes experience. level is left as it is, so the threshold is recomputed for the
   * current level.
   */
  public void resetAll() {
    this.pet = null;
    this.inventory.removeAllElements();
    this.lastHitMonster = null;
    for (int i = 0; i < 6; ++i) {
      this.equipped[i] = null;
      if (i < 4) {
        this.skillSlots[i] = -1;
      }
      if (i < 2) {
        this.quickSlots[i][0] = -1;
        this.quickSlots[i][1] = -1;
      }
    }
    this.resetState();
    this.recalcStats();
    this.onCleared();
    this.maxExperience = this.xpForLevel(this.level);
    this.hp = this.maxHp;
    this.mp = this.maxMp;
    this.experience = 0;
  }
  
  /**
   * Takes one unit from the first entry matching groupIndex and slot: single-entry types lose the
   * whole entry, and stacks lose one count and disappear at zero. The return value is false on
   * every path.
   */
  public boolean removeItem(final LevelSlot ref) {
    final int size = this.inventory.size();
    for (int i = 0; i < size; ++i) {
      final LevelSlot ls = (LevelSlot)this.inventory.elementAt(i);
      if (ls.groupIndex == ref.groupIndex && ls.slot == ref.slot) {
        if (ItemTable.itemTypes[ls.groupIndex].frameCount == 0 || ItemTable.itemTypes[ls.groupIndex].frameCount == 2) {
          this.inventory.removeElementAt(i);
        }
        else {
          --ls.slotCount;
          if (ls.slotCount <= 0) {
            this.inventory.removeElementAt(i);
          }
        }
        break;
      }
    }
    return false;
  }
  
  /**
   * Single-entry types store ref itself. For stacking types ref is consumed: its slotCount is
   * changed and new instances hold the units. Only the first non-full matching stack is topped up.
   * Example: a stack of 45 plus 12 becomes 50, and a new entry holds 7.
   */
  public void addItem(final LevelSlot ref) {
    if (ItemTable.itemTypes[ref.groupIndex].frameCount == 0 || ItemTable.itemTypes[ref.groupIndex].frameCount == 2) {
      this.inventory.addElement(ref);
    }
    else {
      final int size = this.inventory.size();
      for (int i = 0; i < size; ++i) {
        final LevelSlot ls = (LevelSlot)this.inventory.elementAt(i);
        if (ref.groupIndex == ls.groupIndex && ref.slot == ls.slot && ls.slotCount < 50) {
          ls.slotCount += ref.slotCount;
          if (ls.slotCount <= 50) {
            return;
          }
          ref.slotCount = ls.slotCount - 50;
          ls.slotCount = 50;
          break;
        }
      }
      // Each pass stores up to 50 units. Example: 120 units make entries of 50, 50 and 20 while
      // ref.slotCount goes 70, 20, -30.
      while (ref.slotCount > 0) {
        final LevelSlot ls = ItemTable.newItemInstance(ref.groupIndex, ref.slot);
        if (ref.slotCount > 50) {
          ls.slotCount = 50;
        }
        else {
          ls.slotCount = ref.slotCount;
        }
        this.inventory.addElement(ls);
        ref.slotCount -= 50;
      }
    }
  }
  
  /**
   * Experience needed for a level: baseXp grown by a tenth per level with integer division,
   * capped at 9999. Starting from 100, level 1 needs 110, level 2 needs 121 and level 3 needs 133.
   * A start below 10 never grows.
   */
  public int xpForLevel(int lvl) {
    final int MAX = 9999;
    int xp = this.baseXp;
    for (int i = 0; i < lvl; ++i) {
      xp += xp / 10;
    }
    return (xp <= MAX) ? xp : MAX;
  }
  
  /**
   * Returns the digit count of the value drawStat shows for the same index, for use in layout; an
   * index outside 0 to 10 gives 1.
   */
  public int statDisplayValue(final int stat) {
    int len = 1;
    switch (stat) {
      case 0: {
        len = GfxUtil.countDigits(this.stat0);
        break;
      }
      case 1: {
        len = GfxUtil.countDigits(this.stat1);
        break;
      }
      case 2: {
        len = GfxUtil.countDigits(this.stat2);
        break;
      }
      case 3: {
        len = GfxUtil.countDigits(this.stat3);
        break;
      }
      case 4: {
        len = GfxUtil.countDigits(this.pointsLeft);
        break;
      }
      case 5: {
        len = GfxUtil.countDigits(this.attack);
        break;
      }
      case 6: {
        len = GfxUtil.countDigits(this.defense);
        break;
      }
      case 7: {
        len = GfxUtil.countDigits(this.magicAttack);
        break;
      }
      case 8: {
        len = GfxUtil.countDigits(this.magicDefense);
        break;
      }
      case 9: {
        len = GfxUtil.countDigits(this.stat6);
        break;
      }
      case 10: {
        len = GfxUtil.countDigits(this.skillPoints);
        break;
      }
    }
    return len;
  }
  
  /**
   * viewIdx is a position in the current inventory order, which sortInventory changes.
   */
  public boolean removeItemAt(final int viewIdx) {
    return this.removeItem((LevelSlot)this.inventory.elementAt(viewIdx));
  }
  
  /**
   * Returns the first entry of type frameCount 1 whose item value at statIdx is non-zero;
   * autoRestore passes 0 when hp is low and 1 when mp is low.
   */
  public LevelSlot findItemForStat(final int statIdx) {
    final int total = this.inventory.size();
    for (int i = 0; i < total; ++i) {
      final LevelSlot ls = (LevelSlot)this.inventory.elementAt(i);
      if (ItemTable.itemTypes[ls.groupIndex].frameCount == 1 && ItemTable.lookupItem(ls).values[statIdx] != 0) {
        return ls;
      }
    }
    return null;
  }
  
  /**
   * The result is a new Vector, but it holds the same LevelSlot objects as inventory.
   */
  public Vector listItemsOfType(final int category) {
    final Vector result = new Vector(5, 5);
    final int total = this.inventory.size();
    for (int i = 0; i < total; ++i) {
      final LevelSlot ls = (LevelSlot)this.inventory.elementAt(i);
      if (ItemTable.itemTypes[ls.groupIndex].frameCount == category) {
        result.addElement(ls);
      }
    }
    return result;
  }
  
  /**
   * Fails with no change when the item's level limit (kind) is above level. Slot 5 gets a fresh
   * pet, and the old buff's bonus is removed first. Other slots adjust the derived fields
   * in place, so the subtraction must mirror what applyEquipment adds. The replaced item goes back
   * into inventory.
   */
  public boolean equipItem(final LevelSlot ref) {
    boolean success = false;
    if (ItemTable.lookupItem(ref).kind > this.level) {
      this.game.showMessage("\u672a\u8fbe\u5230\u6b64\u88c5\u5907\u7b49\u7ea7");
    }
    else {
      // The item leaves inventory before the old item is returned, so a swap keeps the entry count
      // the same.
      this.inventory.removeElement(ref);
      // Every groupIndex above 5 lands in entry 5, the slot that drives pet and equipTier.
      int slot = (ref.groupIndex > 5) ? 5 : ref.groupIndex;
      if (slot == 5) {
        if (this.equipped[slot] != null) {
          this.inventory.addElement(this.equipped[slot]);
        }
        this.equipped[slot] = null;
        this.equipped[slot] = ref;
        if (this.pet != null) {
          // The old buff's bonus is withdrawn before its replacement is built, so the two bonuses
          // are never applied together.
          this.pet.removeBonus();
          this.pet = null;
        }
        this.pet = new EnhanceBuff(this.game, (byte)ItemTable.lookupItem(ref).level, 0, this.x, this.y, this.getFacing());
        this.pet.refreshStats();
        if (ref.slot == 0) {
          this.equipTier = 0;
        }
        else if (ref.slot >= 10) {
          this.equipTier = 2;
        }
        else {
          this.equipTier = 1;
        }
        success = true;
      }
      else {
        // Subtracts the outgoing item's sums with the same seven indices applyEquipment adds, so
        // the derived fields match what a full recalcStats would give.
        if (this.equipped[slot] != null) {
          this.inventory.addElement(this.equipped[slot]);
          this.maxHp -= ItemTable.sumStat(this.equipped[slot], 0);
          this.maxMp -= ItemTable.sumStat(this.equipped[slot], 1);
          this.attack -= ItemTable.sumStat(this.equipped[slot], 2);
          this.defense -= ItemTable.sumStat(this.equipped[slot], 3);
          this.magicAttack -= ItemTable.sumStat(this.equipped[slot], 4);
          this.magicDefense -= ItemTable.sumStat(this.equipped[slot], 5);
          this.stat6 -= ItemTable.sumStat(this.equipped[slot], 6);
          this.equipped[slot] = null;
        }
        this.equipped[slot] = ref;
        this.maxHp += ItemTable.sumStat(this.equipped[slot], 0);
        this.maxMp += ItemTable.sumStat(this.equipped[slot], 1);
        this.attack += ItemTable.sumStat(this.equipped[slot], 2);
        this.defense += ItemTable.sumStat(this.equipped[slot], 3);
        this.magicAttack += ItemTable.sumStat(this.equipped[slot], 4);
        this.magicDefense += ItemTable.sumStat(this.equipped[slot], 5);
        this.stat6 += ItemTable.sumStat(this.equipped[slot], 6);
        success = true;
      }
    }
    return success;
  }
  
  /**
   * Results are grouped in the order of ids, and an id listed twice yields its entries twice.
   */
  public Vector listItemsByIds(final int[] ids) {
    final Vector result = new Vector(10);
    final int total = this.inventory.size();
    for (int t = 0; t < ids.length; ++t) {
      for (int i = 0; i < total; ++i) {
        final LevelSlot ls = (LevelSlot)this.inventory.elementAt(i);
        if (ls.groupIndex == ids[t]) {
          result.addElement(ls);
        }
      }
    }
    return result;
  }
  
  /**
   * Maps groupIndex to an equipment entry the same way equipItem does, then rebuilds every derived
   * field. An emptied entry 5 also clears pet and equipTier through applyEquipment.
   */
  public void unequipItem(final LevelSlot ref) {
    final int slot = (ref.groupIndex > 5) ? 5 : ref.groupIndex;
    this.inventory.addElement(this.equipped[slot]);
    this.equipped[slot] = null;
    this.recalcStats();
  }
  
  /**
   * An item counts as locked when any of its cells has 0 in the third column; an item without
   * cells is never locked.
   */
  public boolean isLocked(final LevelSlot ref) {
    if (ref.cells != null) {
      for (int i = 0; i < ref.cells.length; ++i) {
        if (ref.cells[i][2] == 0) {
          return true;
        }
      }
      return false;
    }
    return false;
  }
  
  /**
   * Only alertArea values 0 to 11 apply a bonus, but one unit is removed from inventory whatever
   * the value.
   */
  public void useItem(final LevelSlot ref) {
    final ItemInfo item = ItemTable.lookupItem(ref);
    switch (item.alertArea) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11: {
        ItemTable.applyItemBonus(item, this);
        break;
      }
    }
    this.removeItem(ref);
  }
  
  /**
   * Returns the amount that reached hp. It is 0 when hp is already 0, on an evade, or when
   * strength absorbs it all. Example: amount 100 against defense 20 and vitality 10 gives 70,
   * minus 10, plus a random value below 20. stat6 acts as a percentage: a roll under stat6/10
   * evades and a roll under stat6 takes a third off. A second roll under stat6/3 also evades.
   */
  public int calcDamage(final int amount, final boolean physical) {
    int result = 0;
    if (this.hp > 0) {
      int dmg = physical ? (amount - this.defense - this.vitality) : (amount - this.magicDefense - this.wisdom);
      final int reduction = amount / 10;
      dmg -= reduction;
      dmg += GfxUtil.randomBelow(amount / 5);
      final int roll = GfxUtil.randomBelow(100);
      if (roll < this.stat6 / 10) {
        dmg = 0;
      }
      else if (roll < this.stat6) {
        dmg -= dmg / 3;
      }
      final int roll2 = GfxUtil.randomBelow(100);
      if (roll2 < this.stat6 / 3) {
        dmg = 0;
      }
      // Hits of zero or less skip the crit roll and leave critical unchanged from the previous
      // hit.
      if (dmg > 0) {
        final int critRoll = GfxUtil.randomBelow(100);
        if (critRoll < 30) {
          dmg += dmg / 3;
          this.critical = true;
        }
        else {
          this.critical = false;
        }
        if (dmg < 0) {
          dmg = 0;
        }
        // The shield absorbs the hit first; only the overflow reaches health
        if (this.strength >= dmg) {
          this.strength -= dmg;
        }
        else {
          if (this.strength < dmg) {
            dmg -= this.strength;
            this.strength = 0;
          }
          // wasHit is set unless the hit took hp below zero.
          this.hp -= dmg;
          if (this.hp < 0) {
            this.hp = 0;
          }
          else {
            this.wasHit = true;
            this.hitCounter = 0;
          }
          // result stays 0 when the shield absorbs everything. Example: strength 30 against dmg 50
          // empties the shield and 20 reaches hp.
          result = dmg;
        }
      }
    }
    return result;
  }
  
  /**
   * Uses every quick slot whose item restores statType, so both slots may fire in one call. A slot
   * that runs out is refilled with another matching item if one exists, and emptied otherwise.
   */
  public void useRestoreItem(final int statType) {
    LevelSlot used = null;
    for (int i = 0; i < 2; ++i) {
      if (this.quickSlots[i][0] != -1) {
        final ItemInfo item = ItemTable.getItemData(this.quickSlots[i][0], this.quickSlots[i][1]);
        if (item.values[statType] != 0) {
          used = ItemTable.refOf(item);
          this.useItem(used);
          if (!this.hasEnoughItems(used.groupIndex, used.slot, 1)) {
            final LevelSlot replacement = this.findItemForStat(statType);
            if (replacement != null) {
              this.quickSlots[i][0] = replacement.groupIndex;
              this.quickSlots[i][1] = replacement.slot;
            } else {
              this.quickSlots[i][0] = -1;
              this.quickSlots[i][1] = -1;
            }
          }
        }
      }
    }
    // When neither quick slot held a matching item, the first empty row is filled with a matching
    // item, which is then used, and the call ends there.
    if (used == null) {
      for (int i = 0; i < 2; ++i) {
        if (this.quickSlots[i][0] == -1) {
          final LevelSlot replacement = this.findItemForStat(statType);
          if (replacement != null) {
            this.quickSlots[i][0] = replacement.groupIndex;
            this.quickSlots[i][1] = replacement.slot;
            this.useItem(replacement);
            if (!this.hasEnoughItems(replacement.groupIndex, replacement.slot, 1)) {
              final LevelSlot replacement2 = this.findItemForStat(statType);
              if (replacement2 != null) {
                this.quickSlots[i][0] = replacement2.groupIndex;
                this.quickSlots[i][1] = replacement2.slot;
              } else {
                this.quickSlots[i][0] = -1;
                this.quickSlots[i][1] = -1;
              }
              return;
            }
          }
          return;
        }
      }
      // With both rows occupied by other items, a matching item is used directly without being
      // placed in a slot.
      if (used == null) {
        final LevelSlot replacement = this.findItemForStat(statType);
        if (replacement != null) {
          this.useItem(replacement);
        }
      }
    }
  }
  
  /**
   * Counts across every matching stack. Example: stacks of 50 and 20 with needed 60 give 10 after
   * the first and -10 after the second, so true.
   */
  public boolean hasEnoughItems(final int groupId, final int subId, int needed) {
    final int total = this.inventory.size();
    for (int i = 0; i < total; ++i) {
      final LevelSlot ls = (LevelSlot)this.inventory.elementAt(i);
      if (ls.groupIndex == groupId && ls.slot == subId) {
        needed -= ls.slotCount;
        if (needed <= 0) {
          return true;
        }
      }
    }
    return false;
  }
  
  // A needed count of -99 consumes every matching item
  public boolean consumeItems(final int groupId, final int subId, int needed) {
    int total = this.inventory.size();
    boolean removedAll = false;
    int i = 0;
    // A matching entry stays at the same index until it is used up or removed
    while (i < total) {
      final LevelSlot ls = (LevelSlot)this.inventory.elementAt(i);
      if (ls.groupIndex != groupId || ls.slot != subId) {
        ++i;
        continue;
      }
      if (ItemTable.itemTypes[ls.groupIndex].frameCount == 0 || ItemTable.itemTypes[ls.groupIndex].frameCount == 2) {
        this.inventory.removeElementAt(i);
        if (needed != -99) {
          --needed;
        }
      }
      else {
        --ls.slotCount;
        if (needed != -99) {
          --needed;
        }
        if (ls.slotCount <= 0) {
          this.inventory.removeElementAt(i);
        }
      }
      // Removals shrink the Vector, so the bound is refreshed to keep i valid.
      total = this.inventory.size();
      if (needed <= 0 && needed != -99) {
        return true;
      }
    }
    if (needed == -99) {
      removedAll = true;
    }
    return removedAll;
  }
  
  /**
   * Only one level can be gained per call because levelUp clears experience. The threshold must be
   * passed, not just met.
   */
  public void addExperience(final int amount) {
    this.experience += amount;
    // Every gain is recorded, including the one that triggers a level-up.
    this.recordXp(amount);
    if (this.experience > this.maxExperience) {
      this.dirStep = 0;
      this.targetDir = -99;
      // Movement state is reset and the level-up animation is loaded into levelData before levelUp
      // refills the pools.
      this.levelData = new Animation("/up.ani");
      this.levelUp();
    }
  }
  
  /**
   * Built on first call and cached; the loaded animation's images are swapped for those of sprite
   * bank entry 0, 1.
   */
  public Animation getIdleAnim() {
    if (this.idleAnim != null) {
      return this.idleAnim;
    }
    this.idleAnim = new Animation("/mans/mainMan2.ani");
    this.idleAnim.image = null;
    this.idleAnim.altImage = null;
    this.idleAnim.image = this.game.spriteBank.getSprite(0, 1).image;
    this.idleAnim.altImage = this.game.spriteBank.getSprite(0, 1).altImage;
    return this.idleAnim;
  }
  
  /**
   * The status effect id is active while its countdown runs.
   */
  public boolean hasBuff(final int id) {
    return this.lastDir == id && this.dirCount > 0;
  }

  /**
   * True while any allocation is uncommitted; undoPoints and resetPoints both clear this.
   */
  public boolean hasPendingPoints() {
    return this.pendingStat0 != 0 || this.pendingStat1 != 0 || this.pendingStat2 != 0 || this.pendingStat3 != 0;
  }
  
  /**
   * keyFlag 256, 1024, 16384 and 65536 select skill slots 0 to 3. Nothing happens unless
   * game.player.step is under 8 and casting is false. A successful cast sets
   * casting, so later casts wait until it is cleared.
   */
  public void castSkill(final int keyFlag) {
    int skillIdx = -1;
    boolean valid = false;
    if (this.game.player.step < 8 && !this.casting) {
      switch (keyFlag) {
        case 256: {
          if (this.skillSlots[0] != -1) {
            skillIdx = this.skillSlots[0];
            break;
          }
          break;
        }
        case 1024: {
          if (this.skillSlots[1] != -1) {
            skillIdx = this.skillSlots[1];
            break;
          }
          break;
        }
        case 16384: {
          if (this.skillSlots[2] != -1) {
            skillIdx = this.skillSlots[2];
            break;
          }
          break;
        }
        case 65536: {
          if (this.skillSlots[3] != -1) {
            skillIdx = this.skillSlots[3];
            break;
          }
          break;
        }
      }
      if (skillIdx == -1) {
        this.game.queueBubble("\u8bf7\u51c6\u5907\u597d\u6280\u80fd");
      }
      else {
        // The slotted index is used directly, so the skills entry it names must exist.
        final Actor skill = this.skills[skillIdx];
        if (skill.cooldownLeft != 0) {
          this.game.queueBubble("\u6280\u80fd\u8fd8\u672a\u51c6\u5907\u597d");
        }
        else {
          final Attributes2 magic = MagicTable.getMagic(this.skills[skillIdx].dataId);
          if (magic.type == -1) {
            this.game.queueBubble("\u88ab\u52a8\u6280\u80fd\u65e0\u6cd5\u53d1\u52a8");
          }
          else {
            this.skillActive = true;
            if (magic.costType == 0) {
              // The cost in spanHeight is paid from game.player and must be strictly exceeded: hp
              // 10 against a cost of 10 is refused.
              if (this.game.player.hp > this.skills[skillIdx].spanHeight) {
                this.game.player.hp -= this.skills[skillIdx].spanHeight;
                valid = true;
              }
              else {
                this.game.queueBubble("\u8840\u91cf\u4e0d\u8db3");
              }
            }
            else if (this.game.player.mp > this.skills[skillIdx].spanHeight) {
              this.game.player.mp -= this.skills[skillIdx].spanHeight;
              valid = true;
            }
            else {
              this.game.queueBubble("\u9b54\u529b\u4e0d\u8db3");
            }
            if (valid) {
              skill.cooldownLeft = MagicTable.getMagic(skillIdx).delay;
              this.casting = true;
              this.setState(this.getFacing(), 7, 1);
              // type 0, 1 and 2 queue steps 9, 10 and 11; any other kind queues 12.
              if (magic.type == 0) {
                this.queueStep(this.getFacing(), 9, 1);
              }
              else if (magic.type == 1) {
                this.queueStep(this.getFacing(), 10, 1);
              }
              else if (magic.type == 2) {
                this.queueStep(this.getFacing(), 11, 1);
              }
              else {
                this.queueStep(this.getFacing(), 12, 1);
              }
              // Spawning the skill's child actors happens only after the cost is paid and the
              // cooldown starts.
              this.game.actorManager.spawnChildren(this.skills[skillIdx], this);
            }
          }
        }
      }
    }
  }
  
  /**
   * Shifts the window one place toward older entries. Example: starting from -1, -1, -1, recording
   * 5 then 8 gives 8, 5, -1.
   */
  public void recordXp(final int val) {
    for (int i = 2; i > 0; --i) {
      this.recentXp[i] = this.recentXp[i - 1];
    }
    this.recentXp[0] = val;
  }
}
