/**
 * An enemy whose stats come from a ConfigLoader.properties template, scaled by level and by game
 * speed. Its per-tick AI in updateAi2 runs a small state machine. While alive and near the hero,
 * it wanders around its spawn point (gridX, gridY) and starts engaging once the hero comes within
 * its range. When engaged, it either closes in for melee or casts a random skill from the
 * template's subTable, then releases that skill's projectile through actorManager. applyDamage
 * lowers hp and retargets the monster, and awards experience on death; hp 0 marks it dead until
 * the respawn countdown in updateAi2 restores it at its spawn point.
 */
public class Monster extends Creature {
   public MonsterInfo monsterInfo;
   public ItemType template;
   public boolean active = true;
   /**
    * AI state: 0 wanders near spawn, 1 engages the hero, and 3 waits out cooldown after retreat.
    * updateAi2 acts only on these three values.
    */
   public int state = 0;
   /**
    * Engagement phase while in state 1: -1 closes in, 0 is the melee approach, and 1 is a skill
    * cast in progress.
    */
   public int attackPhase = -1;
   /**
    * Ticks of hesitation in state 1 or of waiting in state 3. It is set to 25 after a skill is
    * released.
    */
   public int cooldown = 4;
   /**
    * Slot of the last attacker. It is set by every hit on a living monster and cleared to -1 on
    * death.
    */
   public int targetSlot = -1;
   public int stepCount2 = 0;
   int facing2 = 0;
   boolean critical = false;
   int tickCounter = 0;
   boolean canRespawn = true;
   /**
    * Ticks left before a dead monster may revive. It is reset to 750 on each revival.
    */
   int respawnTimer = 750;
   int respawnPhase = -1;
   Attributes2 attackSkill = null;
   Actor attackProjectile = null;
   boolean attacking = false;
   boolean faceTarget = true;
   boolean wantsAttack = false;
   int attackIndex = -1;
   /**
    * Grows with each skill cast and lowers the next cast chance, which is aggroChance minus this
    * value. A melee choice resets it to 0.
    */
   int aggression = 0;
   int restTicks = 0;
   int lootCount = 0;
   public int monsterType;
   public int level;
   int stunTicks = 0;
   int pushTicks = 0;

   public Monster(GameController controller, int monsterType, int dataId, int x, int y, int level) {
      super(controller, ConfigLoader.properties[monsterType].category, dataId, x, y, 0, -1);
      this.monsterType = monsterType;
      this.level = level;
      // initStats reads monsterType, so that field must be set first. initStats also assigns
      // monsterInfo, which updateAi2 and dropLoot dereference.
      this.initStats();
   }

   /**
    * Returns the damage dealt. A monster whose hp is 0 is dead and takes nothing. Any hit,
    * even one reduced to 0, makes the attacker the target.
    */
   public int applyDamage(int damage, boolean physical, int attackerSlot) {
        int dealt = 0;
        if (this.hp == 0) {
            dealt = 0;
        } else {
            // Physical hits are reduced by defense plus vitality, magic hits by magicDefense plus
            // wisdom. Either kind retargets to the attacker and resets stepCount2.
            if (physical) {
                dealt = damage - this.defense - this.vitality;
                this.targetSlot = attackerSlot;
                this.stepCount2 = 0;
            } else {
                dealt = damage - this.magicDefense - this.wisdom;
                this.targetSlot = attackerSlot;
                this.stepCount2 = 0;
            }

            // hero.stat6 acts as a percent crit chance, and a crit adds a third, e.g. 30 becomes
            // 40.
            if (GfxUtil.randomBelow(100) < this.game.hero.stat6) {
                dealt += dealt / 3;
                this.critical = true;
            } else {
                this.critical = false;
            }

            // Hero-level variance: subtracts level*5/2 and adds randomBelow(level*5), so at hero
            // level 4 a hit of 40 becomes 40 - 10 + randomBelow(20).
            dealt = dealt - this.game.hero.level * 5 / 2 + GfxUtil.randomBelow(this.game.hero.level * 5);
            
            // A result at or below zero deals nothing and leaves hp untouched, though the attacker
            // was already made the target above.
            if (dealt <= 0) {
                dealt = 0;
            } else {
               this.hp -= dealt;
               this.game.hero.lastHitMonster = this;
               // Health is clamped at 0, the dead marker. Experience is awarded here once, because
               // later hits return early while hp is 0.
               if (this.hp <= 0) {
                  this.hp = 0;
                  this.targetSlot = -1;
                  this.state = 0;
                  this.game.hero.lastHitMonster = null;
                  this.game.hero.addExperience(this.getXpValue());

                  // With something in equipped slot 5, the kill also calls pet.growPet.
                  if (this.game.hero.equipped[5] != null) {
                     this.game.hero.pet.growPet();
                  }
               }
            }
        }

      return dealt;
   }

   public void dropLoot() {
      // Each categoryItems row is read as [itemId, amount, percent chance].
      // SmsBilling.dropBoostEnabled doubles the chance, e.g. 30 becomes 60.
      for(int i = 0; i < this.template.categoryItems.length; ++i) {
         int chance = SmsBilling.dropBoostEnabled ? this.template.categoryItems[i][2] * 2 : this.template.categoryItems[i][2];
         if (chance > GfxUtil.randomBelow(100)) {
            // Drops snap to the 16-pixel grid, e.g. x 37 becomes 32.
            Coordinate item = new Coordinate(0, this.x / 16 * 16, this.y / 16 * 16);
            item.itemId = this.template.categoryItems[i][0];
            item.amount = this.template.categoryItems[i][1];
            this.game.addDrop(item);
         }
      }

      // extraDrops rows are [monsterType, itemId, amount, percent chance], and only rows for this
      // monster's type are rolled.
      int size = this.game.extraDrops.size();

      for(int i = 0; i < size; ++i) {
         int[] extra = (int[])this.game.extraDrops.elementAt(i);
         if (extra[0] == this.monsterType) {
            int chance = SmsBilling.dropBoostEnabled ? extra[3] * 2 : extra[3];
            if (chance > GfxUtil.randomBelow(100)) {
               Coordinate drop = new Coordinate(0, this.x / 16 * 16, this.y / 16 * 16);
               drop.itemId = extra[1];
               drop.amount = extra[2];
               this.game.addDrop(drop);
            }
         }
      }

      // Gold is a type-1 Coordinate whose itemId carries the amount: level*3 plus
      // randomBelow(level*4), doubled when goldBoostEnabled. Level 5 gives 15 plus
      // randomBelow(20). typeId 99 monsters drop no gold.
      if (this.monsterInfo.typeId != 99) {
         Coordinate gold = new Coordinate(1, this.x / 16 * 16, this.y / 16 * 16);
         gold.itemId = this.level * 3 + GfxUtil.randomBelow(this.level * 4);
         if (SmsBilling.goldBoostEnabled) {
            gold.itemId *= 2;
         }

         this.game.addDrop(gold);
      }
   }

   public void initStats() {
      // The tables load lazily, so the first monster built pays the loading cost.
      if (ConfigLoader.aiTable == null) {
         ConfigLoader.loadAi();
      }

      if (ConfigLoader.properties == null) {
         ConfigLoader.loadProperties();
      }

      this.template = ConfigLoader.properties[this.monsterType];
      // Template fields map onto stats as they stand: attack to maxHp, defense to maxMp, weight to
      // attack, flags to defense, price to magicAttack, and level to magicDefense.
      this.maxHp = this.template.attack;
      this.maxMp = this.template.defense;
      this.attack = this.template.weight;
      this.defense = this.template.flags;
      this.magicAttack = this.template.price;
      this.magicDefense = this.template.level;

      int i = 0;

      // Growth compounds once per level with integer truncation, e.g. maxHp 100 at level 3 goes
      // 107, 114, 121.
      while (i < this.level) {
         this.maxHp = this.maxHp * 107 / 100;
         this.maxMp = this.maxMp * 107 / 100;
         this.attack = this.attack * 106 / 100;
         this.defense = this.defense * 105 / 100;
         this.magicAttack = this.magicAttack * 106 / 100;
         this.magicDefense = this.magicDefense * 105 / 100;
         ++i;
      }

      // Any gameSpeed other than 1 adds stat/5 times gameSpeed, e.g. with speed 2 maxHp 121
      // becomes 121 + 24*2 = 169.
      if (MainCanvas.gameSpeed != 1) {
         this.maxHp += this.maxHp / 5 * MainCanvas.gameSpeed;
         this.maxMp += this.maxMp / 5 * MainCanvas.gameSpeed;
         this.attack += this.attack / 5 * MainCanvas.gameSpeed;
         this.defense += this.defense / 5 * MainCanvas.gameSpeed;
         this.magicAttack += this.magicAttack / 5 * MainCanvas.gameSpeed;
         this.magicDefense += this.magicDefense / 5 * MainCanvas.gameSpeed;
      }

      // hp starts full; 0 means dead, and respawning
      // restores it.
      this.hp = this.maxHp;
      this.mp = this.maxMp;
      // The AI profile is indexed by the template's sellDivisor, and monsters with a fixed profile
      // start paused.
      this.monsterInfo = ConfigLoader.aiTable[this.template.sellDivisor];
      this.paused = this.monsterInfo.fixed;
   }

   public void updateAi2() {
      // Dead: first count respawnTimer down. Then revive on a frame divisible by 4 once the
      // collision check toward facing2 is clear, with full hp at the spawn point.
      if (this.hp == 0) {
         if (this.respawnTimer > 0) {
            --this.respawnTimer;
         } else if (this.respawnTimer == 0 && GameController.gameCanvas.frameCount % 4 == 0 && this.game.checkCollision(this, this.facing2) == 0) {
            this.hp = this.maxHp;
            this.respawnTimer = 750;
            this.respawnPhase = 0;
            this.loaded = true;
            this.x = this.gridX;
            this.y = this.gridY;
         }

      } else if (this.monsterInfo.typeId == 99) {
         // typeId 99 monsters only animate; they never move or attack.
         this.finishTurn();
      } else if (this.isPlayerInRange(GameController.gameCanvas.screenHeight) && this.stunTicks == 0 && this.pushTicks == 0) {
         // This branch runs only while the hero is within screenHeight of the monster and no stun
         // or push ticks remain. Otherwise nothing updates, not even the animation.
         if (this.state == 0) {
            if (!this.monsterInfo.immobile && !this.monsterInfo.fixed) {
               // On every fifth tick it picks one of four random directions when randomBelow(100)
               // is at most 30 + aggroChance, e.g. aggroChance 20 turns on rolls 0 to 50.
               if (GameController.tickCounter % 5 == 0 && GfxUtil.randomBelow(100) - this.monsterInfo.aggroChance <= 30) {
                  this.facing2 = GfxUtil.randomBelow(4);
                  this.setState(this.facing2, 1, -1);
               }

               // turn back when wandering too far from the spawn point
               if (this.y > this.gridY + this.monsterInfo.range / 2 && this.facing2 == 1 || this.y < this.gridY - this.monsterInfo.range / 2 && this.facing2 == 0 || this.x > this.gridX + this.monsterInfo.range / 2 && this.facing2 == 3 || this.x < this.gridX - this.monsterInfo.range / 2 && this.facing2 == 2) {
                  this.chooseDirection();
               }

               // A blocked move, where moveSteps returns false, turns it back toward spawn.
               if (!this.moveSteps(this.template.kind, true)) {
                  this.chooseDirection();
               }
            } else {
               // Immobile or fixed monsters stay put and only turn to face spawn.
               this.chooseDirection();
            }

            // Engaging needs the hero inside range, canChase set and the hero alive. The switch
            // takes effect on the next tick.
            if (this.isPlayerInRange(this.monsterInfo.range) && this.monsterInfo.canChase && this.game.hero.hp > 0) {
               this.state = 1;
            }

            this.finishTurn();
         } else if (this.state == 1) {
            boolean outOfReach = false;
            Attributes2 magic;
            // Melee-only monsters are forced to phase 0 each tick; ranged ones choose between
            // melee and skills below.
            if (!this.monsterInfo.ranged) {
               this.attackPhase = 0;
            } else {
               // Leaving attackReach during melee drops back to closing in.
               if (!this.isPlayerInRange(this.monsterInfo.attackReach) && this.attackPhase == 0) {
                  this.attackPhase = -1;
               }

               // A choice is made only after case -1 has reached the hero and set wantsAttack.
               if (this.attackPhase == -1 && this.wantsAttack) {
                  if (this.isPlayerInRange(this.monsterInfo.attackReach)) {
                     this.looping = false;
                     this.attackPhase = 0;
                     // Cast chance is aggroChance minus aggression. With aggroChance 50, the first
                     // roll casts at 50%; aggression then becomes 30 (20 here plus 10 below), so
                     // the next chance is 20%.
                     if (GfxUtil.randomBelow(100) < this.monsterInfo.aggroChance - this.aggression) {
                        this.attackPhase = 1;
                        this.aggression += 20;
                     }

                     if (this.attackPhase == 0) {
                        this.aggression = 0;
                        outOfReach = false;
                     }
                  } else {
                     // Out of reach, a ranged monster tries a skill instead. It goes ahead only
                     // when randomBelow(2) is nonzero; otherwise it drops wantsAttack and must
                     // close in again.
                     outOfReach = true;
                     this.attackPhase = 1;
                  }

                  if (this.attackPhase == 1) {
                     if (!outOfReach || GfxUtil.randomBelow(2) != 0) {
                        this.aggression += 10;
                        byte rollRange = 50;
                        int choices = this.template.subTable.length;
                        // the last skill is only available at half health or below
                        if (this.hp * 2 > this.maxHp && choices > 1) {
                           --choices;
                        }

                        // The index is randomBelow(50) modulo the allowed count. Three skills
                        // above half health allow 2, so even rolls pick 0 and odd rolls pick 1.
                        this.attackIndex = GfxUtil.randomBelow(rollRange) % choices;
                        int[] entry = this.template.subTable[this.attackIndex];
                        this.attackSkill = MagicTable.getMagic(entry[0]);
                        // The projectile is built now but released through spawnChildren only when
                        // the cast sequence nears its end. entry[1] sets its state.
                        this.attackProjectile = new Actor(this.game, this.attackSkill.animationId, this.attackSkill.index, -1);
                        this.attackProjectile.state = entry[1];
                        this.game.actorManager.initDimensions(this.attackProjectile);
                        this.attacking = true;
                     } else {
                        this.attackPhase = -1;
                        this.wantsAttack = false;
                     }
                  }
               }
            }

            // With cooldown spent, a roll above 60 + aggroChance makes the monster hesitate 4 more
            // ticks, facing the hero and standing each tick.
            if (this.cooldown <= 0 && GfxUtil.randomBelow(100) - this.monsterInfo.aggroChance > 60 && this.canAct()) {
               this.cooldown = 4;
            }

            if (this.cooldown > 0) {
               --this.cooldown;
               this.chooseDirection();
            } else {
               switch(this.attackPhase) {
               case 0:
                  // Within twice attackReach and free to act, it faces the hero and starts
                  // sequence 2. If the hero is dead and the monster is mobile, it returns to
                  // wandering.
                  if (this.chaseTarget(this.monsterInfo.attackReach * 2, 0, 0) && this.canAct()) {
                     if (this.game.hero.hp > 0 || this.monsterInfo.immobile) {
                        this.setState(this.turnToward(this.game.hero.x, this.game.hero.y, true), 2, 1);
                        break;
                     }

                     this.state = 0;
                     break;
                  }

                  // Still out of reach while in sequence group 2, it returns to closing in.
                  if (this.canAct() && this.isInGroup(2)) {
                     this.attackPhase = -1;
                     break;
                  }
                  break;
               case 1:
                  if (this.canAct() && !this.isInGroup(3) && !this.isInGroup(4)) {
                     // The last subTable skill plays sequence 4; the other skills play sequence 3.
                     if (this.attackIndex == this.template.subTable.length - 1) {
                        this.setState(this.turnToward(this.game.hero.x, this.game.hero.y, true), 4, 1);
                     } else {
                        this.setState(this.turnToward(this.game.hero.x, this.game.hero.y, true), 3, 1);
                     }

                     magic = MagicTable.getMagic(this.attackProjectile.dataId);
                     // Skill effect 2 also lunges up to 80 pixels (20 steps of 4) along its
                     // facing. Effect 12 animates at once and sets looping.
                     if (magic.effect != 2) {
                        if (magic.effect == 12) {
                           this.finishTurn();
                           this.looping = true;
                        }
                     } else {
                        this.setState(this.turnToward(this.game.hero.x, this.game.hero.y, true), 3, 1);
                        this.walkSteps(80);
                     }
                     break;
                  }

                  // Near the end of the cast sequence, the projectile is released, the phase
                  // resets and a 25-tick cooldown starts.
                  if (this.isNearEnd(1) && (this.isInGroup(3) || this.isInGroup(4))) {
                     this.attackPhase = -1;
                     this.cooldown = 25;
                     this.game.actorManager.spawnChildren(this.attackProjectile, this);
                     this.casting = false;
                  }
                  break;
               case -1:
                  // Mobile monsters close to twice attackReach. Fixed ones aim at a point 40
                  // pixels above the hero, within attackReach.
                  if (!this.monsterInfo.fixed) {
                     if (this.chaseTarget(this.monsterInfo.attackReach * 2, 0, 0)) {
                        this.wantsAttack = true;
                     }
                     break;
                  } else if (this.chaseTarget(this.monsterInfo.attackReach, 0, -40)) {
                     this.wantsAttack = true;
                     break;
                  }
                  break;
               default:
               }
            }

            this.finishTurn();
         } else if (this.state == 3) {
            // State 3, entered through retreat, waits out cooldown and then re-engages with a
            // cooldown of 4.
            if (this.cooldown == 0) {
               this.state = 1;
               this.cooldown = 4;
            }

            --this.cooldown;
         }
      }
   }

   boolean walkSteps(int distance) {
      // Moves distance/4 steps of 4 pixels in direction step%4 (0 up, 1 down, 2 left, 3 right),
      // checking collision along getFacing before each step. It returns false at the first block,
      // keeping the steps already made. 80 gives 20 steps; a distance under 4 moves nothing and
      // returns true.
      for(int i = 0; i < distance / 4; ++i) {
         if (this.game.checkCollision(this, this.getFacing()) != 0) {
            return false;
         }

         switch(this.step % 4) {
         case 0:
            this.y -= 4;
            break;
         case 1:
            this.y += 4;
            break;
         case 2:
            this.x -= 4;
            break;
         case 3:
            this.x += 4;
         }
      }

      return true;
   }

   /**
    * True while idle or walking, or on the last tick of any other sequence.
    */
   boolean canAct() {
      // step/4 below 2 covers step values 0 to 7.
      return this.step / 4 < 2 || this.isAtLastFrame();
   }

   /**
    * Faces the spawn point while wandering (walking on unless immobile), otherwise faces the hero
    * and stands.
    */
   void chooseDirection() {
      if (this.state == 0) {
         this.facing2 = this.turnToward(this.gridX, this.gridY, true);
         this.setState(this.facing2, this.monsterInfo.immobile ? 0 : 1, -1);
      } else {
         this.facing2 = this.turnToward(this.game.hero.x, this.game.hero.y, true);
         this.setState(this.facing2, 0, -1);
      }
   }

   /**
    * Counts down the status effect, then animates.
    */
   void finishTurn() {
      // dirCount counts down only while lastDir is set, and reaching 0 clears lastDir.
      if (this.dirCount > 0 && this.lastDir != -1 && --this.dirCount == 0) {
         this.lastDir = -1;
      }

      this.updateAnim();
   }

   public boolean isPlayerInRange(int radius) {
      // Circle test of radius pixels centred on this monster, applied to the hero's position.
      return GfxUtil.isInsideCircle(this.x, this.y, this.game.hero.x, this.game.hero.y, radius);
   }

   public void retreat(int direction, int steps) {
      // Only for typeId 0 or above. It slides up to steps moves of 4 pixels, halting at the first
      // collision. It then faces by the current state before entering state 3, so the facing
      // choice still sees the old state.
      if (this.monsterInfo.typeId >= 0) {
         for(int i = 0; i < steps && this.game.checkCollision(this, direction) == 0; ++i) {
            switch(direction) {
            case 0:
               this.y -= 4;
               break;
            case 1:
               this.y += 4;
               break;
            case 2:
               this.x -= 4;
               break;
            case 3:
               this.x += 4;
            }
         }

         this.chooseDirection();
         this.state = 3;
      }
   }

   public boolean chaseTarget(int radius, int offsetX, int offsetY) {
      boolean reached = false;
      boolean canTurn = true;
      // Returns true only when the monster is already inside radius of the offset point. Otherwise
      // it moves (unless immobile) and returns false, even if this move arrives.
      if (this.canReachPlayer(radius, offsetX, offsetY)) {
         reached = true;
      } else if (!this.monsterInfo.immobile) {
         if (this.canAct()) {
            // When free to act, it walks toward turnToward(..., true). If that way is blocked and
            // the monster is not fixed, it uses turnToward(..., false) instead.
            this.setState(this.turnToward(this.game.hero.x + offsetX, this.game.hero.y + offsetY, true), 1, -1);
            if (this.game.checkCollision(this, this.getFacing()) != 0 && !this.monsterInfo.fixed) {
               this.setState(this.turnToward(this.game.hero.x + offsetX, this.game.hero.y + offsetY, false), 1, -1);
            }
         }

         // Once within 4 pixels on either axis while on the alternate heading, it switches back to
         // the primary heading if that way is clear.
         if ((Math.abs(this.x - this.game.hero.x - offsetX) <= 4 || Math.abs(this.y - this.game.hero.y - offsetY) <= 4) && this.getFacing() == this.turnToward(this.game.hero.x + offsetX, this.game.hero.y + offsetY, false) && this.game.checkCollision(this, this.turnToward(this.game.hero.x + offsetX, this.game.hero.y + offsetY, true)) == 0) {
            this.setState(this.turnToward(this.game.hero.x + offsetX, this.game.hero.y + offsetY, true), 1, -1);
         }

         // Fixed monsters pass false as moveSteps' second argument.
         if (this.monsterInfo.fixed) {
            canTurn = false;
         }

         this.moveSteps(this.template.kind, canTurn);
      }

      return reached;
   }

   public boolean canReachPlayer(int radius, int offsetX, int offsetY) {
      return GfxUtil.isInsideCircle(this.x, this.y, this.game.hero.x + offsetX, this.game.hero.y + offsetY, radius);
   }

   public int getXpValue() {
      // Base experience is level + 10. A hero 10 or more levels above gets 0. A higher-level
      // monster adds levelDiff*(xp/10), e.g. monster 15 against hero 12 gives 25 + 3*2 = 31.
      int levelDiff = this.level - this.game.hero.level;
      int xp = this.level + 10;
      if (levelDiff <= -10) {
         xp = 0;
      } else if (levelDiff > 0) {
         xp += levelDiff * (xp / 10);
      }

      return xp;
   }
}
