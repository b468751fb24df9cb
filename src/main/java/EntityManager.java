/*
 * Spawns, moves and resolves the child actors of spell casts. spawnChildren turns one casting
 * Actor into a set of children. It places them at points from createPositions, sizes each with
 * initDimensions, sets a start state per effect and appends each child to world.summons or
 * world.activeSummons. updateAll runs once per tick over both lists: it releases delayed hidden
 * children, animates and moves the rest by effect type, and drops those that expire. On ticks
 * where frameTimer is 1 it sends the frame's hit rectangle to checkCollision, which damages
 * monsters or the player and uses canHit with addHitRecord, or isNotStunned with addStun, to limit
 * repeat hits.
 */
import java.util.Vector;

public class EntityManager
{
    public EntityManager(GameController game)
    {
        maxCount = 9;
        burstCount = 0;
        defaultSpeed = 4;
        world = game;
    }

    /**
     * Returns one {x, y} int pair per child to spawn, so the vector's size sets how many children
     * spawnChildren makes; effects 1, 2 and unlisted values give an empty vector. Points come from
     * the player's position, the monster's position and facing, or the view and screen size,
     * depending on the effect.
     */
    public Vector createPositions(int effect, int range, Creature monster)
    {
        Vector result = new Vector();
        switch(effect)
        {
        case 1: // '\001'
        case 2: // '\002'
        default:
            break;

        // Effect 11 makes a single child one pixel above the player.
        case 11: // '\013'
            int pos1[] = {
                world.player.x, world.player.y - 1
            };
            result.addElement(pos1);
            break;

        // Three children share the player's spot; spawnChildren staggers their appearance with
        // targetId 0, 10 and 20.
        case 6: // '\006'
            for(int i = 0; i < 3; i++)
            {
                int pos[] = {
                    world.player.x, world.player.y - 1
                };
                result.addElement(pos);
            }

            break;

        // Four children in a line ahead of the monster, 30, 60, 90 and 120 pixels out along its
        // facing: 2 is left, 3 right, 0 up, 1 down. Any other facing leaves all four on the
        // monster.
        case 3: // '\003'
            for(int i = 0; i < 4; i++)
            {
                int pos[] = {
                    monster.x, monster.y
                };
                switch(monster.getFacing())
                {
                case 2: // '\002'
                    pos[0] = monster.x - 30 * (i + 1);
                    break;

                case 3: // '\003'
                    pos[0] = monster.x + 30 * (i + 1);
                    break;

                case 0: // '\0'
                    pos[1] = monster.y - 30 * (i + 1);
                    break;

                case 1: // '\001'
                    pos[1] = monster.y + 30 * (i + 1);
                    break;
                }
                result.addElement(pos);
            }

            break;

        // Five children on the player, released by spawnChildren at targetId 0, 10, 20, 30 and 40.
        case 13: // '\r'
            for(int i = 0; i < 5; i++)
            {
                int pos[] = {
                    world.player.x, world.player.y - 1
                };
                result.addElement(pos);
            }

            break;

        // One child just above the monster; updateAll case 4 then keeps it pinned to its owner on
        // every tick.
        case 4: // '\004'
            int pos2[] = {
                monster.x, monster.y - 1
            };
            result.addElement(pos2);
            break;

        case 14: // '\016'
            int targetX = 0;
            int targetY = 0;
            int offX = world.player.x - monster.x;
            int offY = world.player.y - monster.y;
            if(offX > 0 && offY > 0)
            {
                targetX = monster.x + 50;
                targetY = monster.y + 50;
            } else
            if(offX < 0 && offY > 0)
            {
                targetX = monster.x - 50;
                targetY = monster.y + 50;
            } else
            if(offX < 0 && offY < 0)
            {
                targetX = monster.x - 60;
                targetY = monster.y - 60;
            } else
            if(offX > 0 && offY < 0)
            {
                targetX = monster.x + 60;
                targetY = monster.y - 60;
            }
            // Four points scattered around the monster: each axis is offset by 40 + 10 * i less a
            // randomBelow(80) draw, so child 3 starts from +70 before the draw.
            for(int i = 0; i < 4; i++)
            {
                int pos[] = {
                    (monster.x + 40 + i * 10) - GfxUtil.randomBelow(80), (monster.y + 40 + i * 10) - GfxUtil.randomBelow(80)
                };
                result.addElement(pos);
            }

            break;

        // Seven points laid out as a hexagon around the screen centre: the centre, left and right
        // at 100 pixels, and four corners at 50 across and 85 up or down. midX and midY are the
        // view origin, shifted by 28 pixels, plus half the screen size.
        case 5: // '\005'
            int baseX = world.viewPixelX + 28;
            int halfW = GameController.gameCanvas.screenWidth / 2;
            int midX = baseX + halfW;
            int baseY = world.viewPixelY - 28;
            int halfH = GameController.gameCanvas.screenHeight / 2;
            int midY = baseY + halfH;
            int positions[][] = new int[7][2];
            positions[3][0] = midX - 50;
            positions[3][1] = midY - 85;
            positions[5][0] = midX + 50;
            positions[5][1] = midY - 85;
            positions[6][0] = midX + 100;
            positions[6][1] = midY;
            positions[0][0] = midX;
            positions[0][1] = midY;
            positions[4][0] = midX - 100;
            positions[4][1] = midY;
            positions[1][0] = midX - 50;
            positions[1][1] = midY + 85;
            positions[2][0] = midX + 50;
            positions[2][1] = midY + 85;
            for(int i = 0; i < positions.length; i++)
            {
                // Each point is moved up and right by (screenHeight + 100) / 2, the same distance
                // as the screenHeight / 2 + 50 at which updateAll ends the fall; with screenHeight
                // 320 both are 210. The children fall by equal amounts on both axes, so each lands
                // just past its hexagon spot.
                positions[i][1] -= (GameController.gameCanvas.screenHeight + 100) / 2;
                positions[i][0] += (GameController.gameCanvas.screenHeight + 100) / 2;
                result.addElement(positions[i]);
            }

            break;

        // Four children at one point offset (+4, -29) from the monster; spawnChildren aims each
        // one at the player.
        case 9: // '\t'
            for(int i = 0; i < 4; i++)
            {
                int pos[] = {
                    monster.x + 4, monster.y - 29
                };
                result.addElement(pos);
            }

            break;

        // Eight children at the same point; spawnChildren gives each a level so that updateAll
        // sends them out in eight directions.
        case 7: // '\007'
            for(int i = 0; i < 8; i++)
            {
                int pos[] = {
                    monster.x + 4, monster.y - 29
                };
                result.addElement(pos);
            }

            break;

        // Two children on the player, staggered by targetId 0 and 10.
        case 8: // '\b'
            for(int i = 0; i < 2; i++)
            {
                int pos[] = {
                    world.player.x, world.player.y - 1
                };
                result.addElement(pos);
            }

            break;

        // One child 40 pixels above the monster.
        case 12: // '\f'
            int pos3[] = {
                monster.x, monster.y - 40
            };
            result.addElement(pos3);
            break;

        // Three children in a row 30 pixels apart, at x - 30, x and x + 30.
        case 10: // '\n'
            for(int i = 0; i < 3; i++)
            {
                int pos[] = {
                    monster.x + 30 * (i - 1), monster.y
                };
                result.addElement(pos);
            }

            break;
        }
        return result;
    }

    /**
     * Each actor is either hidden and counting down, or animated, moved and possibly collided; an
     * actor found unloaded is removed from the list it came from.
     */
    public void updateAll()
    {
        // While the player has buff 7 the whole pass is skipped, so no child counts down, moves or
        // hits.
        if(world.player.hasBuff(7))
        {
            return;
        }
        // Removal below indexes activeSummons first and summons after it, so this relies on the
        // merged list keeping that order.
        Vector list = world.mergeVectors(world.activeSummons, world.summons);
        for(int i = 0; i != list.size(); i++)
        {
            Actor act = (Actor)list.elementAt(i);
            Attributes2 attributes = MagicTable.getMagic(act.dataId);
            // A loaded but hidden child waits. targetId is its delay, and the child shows only
            // once the delay reaches 0 and either its owner is within 2 of its animation end or
            // the child is active. The zero test runs before the decrement, so targetId 10 becomes
            // visible on the eleventh tick and animates from the twelfth.
            if(!act.visible && act.loaded)
            {
                if(act.targetId == 0 && (act.owner.isNearEnd(2) || act.active))
                {
                    act.visible = true;
                }
                if(act.targetId > 0)
                {
                    act.targetId--;
                }
                continue;
            }
            act.updateAnim();
            // A finished animation unloads the child and ends the owner's cast; for extra -1 the
            // owner's looping flag is also cleared.
            if(act.repeatCount == 0)
            {
                act.loaded = false;
                act.owner.casting = false;
                if(act.extra == -1)
                {
                    act.owner.looping = false;
                }
            }
            if(!act.loaded)
            {
                // Removing from both the merged list and its source keeps them in step, and i--
                // makes the next pass look at the element that slid into slot i. summonCount is
                // read before activeSummons shrinks, so an i below it marks an activeSummons
                // entry.
                list.removeElementAt(i);
                int summonCount = world.activeSummons.size();
                if(i < summonCount)
                {
                    world.activeSummons.removeElementAt(i);
                } else
                {
                    world.summons.removeElementAt(i - summonCount);
                }
                i--;
            } else
            {
                // A positive pathId counts down, 0 unloads, and a negative value never expires.
                // An actor unloaded here still moves and collides this tick and is removed on the
                // next one.
                if(act.pathId > 0)
                {
                    act.pathId--;
                } else
                if(act.pathId == 0)
                {
                    act.loaded = false;
                }
                switch(MagicTable.getMagic(act.dataId).effect)
                {
                default:
                    break;

                case 11: // '\013'
                case 13: // '\r'
                    // Delayed strikes snap to the player when frame is 0 and frameTimer is 1, so
                    // they land where the player stands when they start rather than where they
                    // were spawned.
                    if(act.frame == 0 && act.frameTimer == 1)
                    {
                        act.x = world.player.x;
                        act.y = world.player.y;
                    }
                    break;

                case 10: // '\n'
                    // Moves down 5 pixels per tick while inside the circle of radius hitHeight
                    // centred 15 pixels above the origin, and unloads once it leaves.
                    if(GfxUtil.isInsideCircle(act.x, act.y, act.originX, act.originY - 15, act.hitHeight))
                    {
                        act.y += 5;
                    } else
                    {
                        act.loaded = false;
                    }
                    break;

                case 3: // '\003'
                    // screenFlash is set to 2 when the animation is within 2 of its end and to -1
                    // on its last frame.
                    if(act.isNearEnd(2))
                    {
                        world.screenFlash = 2;
                    } else
                    if(act.isAtLastFrame())
                    {
                        world.screenFlash = -1;
                    }
                    break;

                case 4: // '\004'
                    act.y = act.owner.y + 1;
                    act.x = act.owner.x;
                    break;

                case 6: // '\006'
                case 8: // '\b'
                    if(act.frame == 0 && act.frameTimer == 1)
                    {
                        act.x = world.player.x;
                        act.y = world.player.y;
                    }
                    break;

                case 7: // '\007'
                    // Uses the same circle limit as case 10. level picks the direction: 0 to 3
                    // move up, down, left or right by 3 pixels, and 4 to 7 move diagonally by 2 on
                    // each axis; spawnChildren's order sends child 0 up and the rest round
                    // clockwise.
                    if(GfxUtil.isInsideCircle(act.x, act.y, act.originX, act.originY - 15, act.hitHeight))
                    {
                        switch(act.level)
                        {
                        case 0: // '\0'
                            act.y -= 3;
                            break;

                        case 1: // '\001'
                            act.y += 3;
                            break;

                        case 2: // '\002'
                            act.x -= 3;
                            break;

                        case 3: // '\003'
                            act.x += 3;
                            break;

                        case 4: // '\004'
                            act.x -= 2;
                            act.y -= 2;
                            break;

                        case 5: // '\005'
                            act.y -= 2;
                            act.x += 2;
                            break;

                        case 6: // '\006'
                            act.y += 2;
                            act.x -= 2;
                            break;

                        case 7: // '\007'
                            act.x += 2;
                            act.y += 2;
                            break;
                        }
                    } else
                    {
                        act.loaded = false;
                    }
                    break;

                case 9: // '\t'
                    if(GfxUtil.isInsideCircle(act.x, act.y, act.originX, act.originY - 15, act.hitHeight))
                    {
                        // facing holds the slope set by spawnChildren, about 6 * offX / offY, and
                        // inc scales the steps down as it grows. Example: facing 6 gives inc 2, so
                        // 3 vertical and 3 across; facing 0 gives inc 1, 6 and 0; facing 12 gives
                        // inc 3, 2 and 4.
                        int inc = (act.facing + 6) / 6;
                        // Keeps the divisor at least 1 for the divisions below.
                        if(inc == 0)
                        {
                            inc++;
                        }
                        // level is the quadrant from spawnChildren: 0 adds to both x and y, 1 adds
                        // to y and subtracts from x, 2 subtracts from both, and 3 subtracts from y
                        // and adds to x.
                        switch(act.level)
                        {
                        case 0: // '\0'
                            act.y += 6 / inc;
                            act.x += act.facing / inc;
                            break;

                        case 3: // '\003'
                            act.y -= 6 / inc;
                            act.x += act.facing / inc;
                            break;

                        case 2: // '\002'
                            act.y -= 6 / inc;
                            act.x -= act.facing / inc;
                            break;

                        case 1: // '\001'
                            act.y += 6 / inc;
                            act.x -= act.facing / inc;
                            break;
                        }
                    } else
                    {
                        act.loaded = false;
                    }
                    break;

                case 5: // '\005'
                    // Step 0 is the fall: the child moves left and down by facing + 10 until it is
                    // more than screenHeight / 2 + 50 left of its origin. It then switches to step
                    // 1, sets screenFlash to 2, marks the player inBurst and counts itself in
                    // burstCount.
                    if(act.step == 0)
                    {
                        if(act.originX - act.x > GameController.gameCanvas.screenHeight / 2 + 50)
                        {
                            act.setState(1, 0, 1);
                            world.screenFlash = 2;
                            world.player.inBurst = true;
                            burstCount++;
                        } else
                        {
                            act.x -= act.facing + 10;
                            act.y += act.facing + 10;
                        }
                        break;
                    }
                    // When a landed child's step 1 ends, screenFlash goes to -1. Once burstCount
                    // reaches 7, the number of points createPositions makes for effect 5, the
                    // count resets and inBurst clears; burstCount is a field, so it carries across
                    // ticks.
                    if(act.step == 1 && act.isAtLastFrame())
                    {
                        world.screenFlash = -1;
                        if(burstCount == 7)
                        {
                            burstCount = 0;
                            world.player.inBurst = false;
                        }
                    }
                    break;
                }
                // Hit tests run only on ticks where frameTimer is 1, and an all-zero frame
                // rectangle means that frame has no hit area.
                if(act.frameTimer != 1)
                {
                    continue;
                }
                Animation sprite = world.spriteBank.getSprite(act.kind, act.levelId);
                Rect rect = Animation.getFrameRect(sprite, act.step, act.frame);
                if(rect.x == 0 && rect.y == 0 && rect.w == 0 && rect.h == 0)
                {
                    continue;
                }
                // The frame rectangle is relative to the sprite, so it is moved to the actor's
                // world position before testing.
                rect.x += act.x;
                rect.y += act.y;
                checkCollision(rect, attributes, act);
            }
        }

    }

    /**
     * Hit records are {magicId, count} pairs held in actor.items; the record with this magicId has
     * its count raised, and a new one is added only when none exists.
     */
    void addHitRecord(int magicId, Actor actor)
    {
        // checkCollision calls canHit first, and canHit creates items when it is null, so items
        // exists here.
        int count = actor.items.size();
        int index;
        for(index = 0; index < count; index++)
        {
            int record[] = (int[])actor.items.elementAt(index);
            if(record[0] == magicId)
            {
                record[1]++;
                break;
            }
        }

        // index reaches count only when no record matched, because a match breaks out early.
        if(index == count)
        {
            int entry[] = new int[2];
            entry[0] = magicId;
            entry[1] = 1;
            actor.items.addElement(entry);
        }
    }

    /**
     * extra chooses the targets: 1 tests the rectangle against each monster using the player's
     * attack stats, -1 tests it against the player using the owner's stats, and any other value
     * does nothing.
     */
    public void checkCollision(Rect rect, Attributes2 attributes, Actor actor)
    {
        if(actor.extra == 1)
        {
            int count = world.monsters.size();
            for(int i = 0; i < count; i++)
            {
                Monster monster = (Monster)world.monsters.elementAt(i);
                // Monsters are tested with their getFrameBox box offset to world position; canHit
                // then refuses a monster whose dataId this actor has already recorded up to its
                // group limit.
                Rect monsterRect = Animation.getFrameBox(world.spriteBank.getSprite(monster.kind, monster.levelId), monster.step, monster.frame);
                monsterRect.x += monster.x;
                monsterRect.y += monster.y;
                if(GfxUtil.isInsideExpanded(monsterRect.x, monsterRect.y, monsterRect.w, monsterRect.h, rect.x, rect.y, rect.w, rect.h) && canHit(monster.dataId, actor, attributes.effect))
                {
                    // A dead monster (hp of 0 or less) takes no hit; the scan goes on to the others.
                    if(monster.hp <= 0)
                    {
                        continue;
                    }
                    // Status applies when a roll below 100 is under bonus[2], lasting
                    // bonus[1].
                    if(attributes.bonus[0] != -1 && GfxUtil.randomBelow(100) < attributes.bonus[2])
                    {
                        monster.lastDir = attributes.bonus[0];
                        monster.dirCount = attributes.bonus[1];
                    }
                    // Power is the player's magicAttack plus the child's attack from
                    // initDimensions plus the player's luck; for example 12 + 20 + 3 = 35.
                    int power = world.player.magicAttack + actor.attack + world.player.luck;
                    int dealt = monster.applyDamage(power, false, 2);
                    // The record is keyed by the monster's dataId, so all monsters sharing that
                    // dataId share one record on this actor.
                    addHitRecord(monster.dataId, actor);
                    if(dealt != 0)
                    {
                        monster.retreat(actor.getFacing(), 1);
                    }
                    // A critical hit is pushed into the history as a negative number, so the sign
                    // marks criticals.
                    if(monster.critical)
                    {
                        dealt *= -1;
                    }
                    monster.pushHistory(dealt);
                }
            }

        } else
        if(actor.extra == -1)
        {
            // The player takes no hit while its step is 54.
            if(world.player.step == 54)
            {
                return;
            }
            // The player's box always uses step 0 of its sprite, whatever step is playing.
            Rect userRect = Animation.getFrameBox(world.spriteBank.getSprite(world.player.kind, world.player.levelId), 0, world.player.frame);
            userRect.x += world.player.x;
            userRect.y += world.player.y;
            if(GfxUtil.isInsideExpanded(userRect.x, userRect.y, userRect.w, userRect.h, rect.x, rect.y, rect.w, rect.h))
            {
                // isNotStunned blocks once this actor's hitStack is exactly 1, and addStun below
                // raises it on each hit.
                if(isNotStunned(actor, attributes.effect))
                {
                    // Effect 13 children unload on contact; since the child is now visible but not
                    // loaded, updateAll removes it on the next tick.
                    if(attributes.effect == 13)
                    {
                        actor.loaded = false;
                    }
                    if(world.player.hp > 0)
                    {
                        addStun(actor);
                        if(attributes.bonus[0] != -1 && GfxUtil.randomBelow(100) < attributes.bonus[2])
                        {
                            world.player.lastDir = attributes.bonus[0];
                            world.player.dirCount = attributes.bonus[1];
                        }
                        int power = actor.owner.magicAttack + actor.attack + actor.owner.luck;
                        int dealt = world.player.calcDamage(power, false);
                        if(dealt != 0)
                        {
                            // A nonzero hit puts the player into state 8, keeping the same facing.
                            world.player.setState(world.player.getFacing(), 8, 1);
                        }
                        if(world.player.critical)
                        {
                            dealt *= -1;
                        }
                        world.player.pushHistory(dealt);
                        // Damage that leaves hp at 0 or below defeats the player and ends
                        // the attacker's cast.
                        if(world.player.hp <= 0)
                        {
                            actor.owner.casting = false;
                            world.player.defeated = true;
                            world.player.looping = true;
                        }
                    }
                }
            }
        } else
        if(actor.extra == 0);
    }

    /**
     * Scales size by state; state 1 gives the table values. Example: hurt 20 at state 3
     * gives 20 + 10 * 2 = 40, and area 20 gives 20 + 4 * 2 = 28.
     */
    public void initDimensions(Actor actor)
    {
        Attributes2 attributes = MagicTable.getMagic(actor.dataId);
        actor.attack = attributes.hurt + (attributes.hurt / 2) * (actor.state - 1);
        actor.hitHeight = attributes.area + (attributes.area / 5) * (actor.state - 1);
        actor.spanHeight = attributes.cost + (attributes.cost / 2) * (actor.state - 1);
    }

    /**
     * Makes the children for one cast. The actor passed in acts as a template: it is given monster
     * as its owner but is not itself added here, and each child copies its game, kind, dataId,
     * extra, state and owner.
     */
    public void spawnChildren(Actor actor, Creature monster)
    {
        actor.owner = monster;
        Attributes2 attributes = MagicTable.getMagic(actor.dataId);
        // Effects 0, 1 and 2 spawn nothing and end the owner's cast at once.
        if(attributes.effect == 0 || attributes.effect == 1 || attributes.effect == 2)
        {
            monster.casting = false;
            return;
        }
        Vector locations = createPositions(attributes.effect, actor.hitHeight, actor.owner);
        int count = locations.size();
        Actor buffer[] = new Actor[count];
        for(int i = 0; i < count; i++)
        {
            buffer[i] = new Actor(actor.game, actor.kind, actor.dataId, actor.extra);
            // state must be copied before initDimensions, which scales attack and the sizes by it.
            buffer[i].state = actor.state;
            buffer[i].owner = actor.owner;
            initDimensions(buffer[i]);
            int coords[] = (int[])locations.elementAt(i);
            // Position and origin start equal; updateAll's range checks measure from the origin.
            buffer[i].setPosition(coords[0], coords[1]);
            buffer[i].setOrigin(coords[0], coords[1]);
            switch(attributes.effect)
            {
            case 1: // '\001'
            case 2: // '\002'
            default:
                break;

            case 11: // '\013'
                buffer[i].visible = true;
                buffer[i].setState(0, 0, 1);
                break;

            case 6: // '\006'
            case 8: // '\b'
                // targetId i * 10 staggers the children by 10 ticks each in updateAll's hidden
                // countdown.
                buffer[i].setState(0, 0, 1);
                buffer[i].targetId = i * 10;
                buffer[i].defaultDuration = 2;
                break;

            case 13: // '\r'
                buffer[i].setState(0, 0, 1);
                buffer[i].targetId = i * 10;
                buffer[i].defaultDuration = 2;
                break;

            case 3: // '\003'
                // Delays are 0, 10, 15 and 20. The first child is inactive, so it shows only when
                // its owner is within 2 of the end of its animation.
                buffer[i].setState(0, 0, 1);
                buffer[i].targetId = i * 10;
                if(i == 0)
                {
                    buffer[i].targetId = 0;
                    buffer[i].active = false;
                } else
                if(i == 1)
                {
                    buffer[i].targetId = 10;
                } else
                if(i == 2)
                {
                    buffer[i].targetId = 15;
                } else
                if(i == 3)
                {
                    buffer[i].targetId = 20;
                }
                buffer[i].visible = false;
                buffer[i].defaultDuration = 2;
                break;

            case 4: // '\004'
                buffer[i].setState(0, 0, 4);
                buffer[i].queueStep(1, 0, 1);
                buffer[i].visible = true;
                buffer[i].defaultDuration = 2;
                break;

            case 5: // '\005'
                // Delays of 0, 5 and so on up to 30 release the seven hexagon children one after
                // another.
                buffer[i].visible = false;
                buffer[i].targetId = i * 5;
                buffer[i].setState(0, 0, -1);
                break;

            case 14: // '\016'
                buffer[i].visible = true;
                // pathId 200 counts down once per tick in updateAll, which unloads the child when
                // it hits 0.
                buffer[i].pathId = 200;
                buffer[i].setState(0, 0, -1);
                break;

            case 9: // '\t'
                buffer[i].visible = true;
                buffer[i].setState(0, 0, 10);
                // quadrant is the player's quadrant relative to the child's origin, and level
                // 0 to 3 matches updateAll's type 9 directions. Each child is spread by (i - 1) *
                // 15, giving -15, 0, 15 and 30.
                int offX = world.player.x - buffer[i].originX;
                int offY = world.player.y - buffer[i].originY;
                int quadrant;
                if(offX > 0 && offY > 0)
                {
                    offY += (i - 1) * 15;
                    offX += (i - 1) * 15;
                    quadrant = 0;
                } else
                if(offX < 0 && offY > 0)
                {
                    offY += (i - 1) * 15;
                    offX -= (i - 1) * 15;
                    quadrant = 1;
                } else
                if(offX < 0 && offY < 0)
                {
                    offY += (i - 1) * 15;
                    offX += (i - 1) * 15;
                    quadrant = 2;
                } else
                if(offX > 0 && offY < 0)
                {
                    offY += (i - 1) * 15;
                    offX -= (i - 1) * 15;
                    quadrant = 3;
                } else
                {
                    quadrant = 0;
                }
                if(offX < 0)
                {
                    offX *= -1;
                }
                if(offY < 0)
                {
                    offY *= -1;
                }
                buffer[i].level = quadrant;
                buffer[i].facing = 0;
                if(offY != 0)
                {
                    // facing is about 6 * offX / offY, with both values made non-negative and the
                    // result stored as a byte. Example: offX 30 and offY 30 give 30000 / 5000 = 6;
                    // offX 60 and offY 30 give 60000 / 5000 = 12.
                    buffer[i].facing = (byte)((offX * 1000) / ((offY * 1000) / 6));
                }
                break;

            case 7: // '\007'
                buffer[i].visible = true;
                buffer[i].setState(0, 0, -1);
                // Children 0 to 7 get levels 0, 5, 3, 7, 1, 6, 2, 4, which in updateAll means up,
                // up-right, right, down-right, down, down-left, left and up-left.
                switch(i)
                {
                default:
                    break;

                case 0: // '\0'
                    buffer[i].level = 0;
                    break;

                case 4: // '\004'
                    buffer[i].level = 1;
                    break;

                case 6: // '\006'
                    buffer[i].level = 2;
                    break;

                case 2: // '\002'
                    buffer[i].level = 3;
                    break;

                case 7: // '\007'
                    buffer[i].level = 4;
                    break;

                case 1: // '\001'
                    buffer[i].level = 5;
                    break;

                case 5: // '\005'
                    buffer[i].level = 6;
                    break;

                case 3: // '\003'
                    buffer[i].level = 7;
                    break;
                }
                break;

            case 12: // '\f'
                buffer[i].visible = true;
                buffer[i].setState(0, 0, 1);
                break;

            case 10: // '\n'
                buffer[i].visible = true;
                buffer[i].setState(0, 0, -1);
                break;
            }
            // sortable decides which of the two lists updateAll takes the child from.
            if(attributes.sortable)
            {
                world.summons.addElement(buffer[i]);
            } else
            {
                world.activeSummons.addElement(buffer[i]);
            }
        }

    }

    /**
     * Returns false only when this actor holds a record for magicId whose count equals the group
     * of type: 1 for types 14, 11 and 15, 2 for 6 and 7, and 0 otherwise. Types 8 and 9 skip the
     * check and always hit. Example: for type 14, a monster dataId hit once has count 1, so a
     * second hit is refused.
     */
    boolean canHit(int magicId, Actor actor, int type)
    {
        boolean result = true;
        // items is created here on first use; addHitRecord depends on it existing.
        if(actor.items == null)
        {
            actor.items = new Vector(3);
        }
        if(type == 8 || type == 9)
        {
            return result;
        }
        int hitGroup = 0;
        if(type == 14 || type == 11 || type == 15)
        {
            hitGroup = 1;
        } else
        if(type == 6 || type == 7)
        {
            hitGroup = 2;
        }
        int count = actor.items.size();
        for(int index = 0; index < count; index++)
        {
            int entry[] = (int[])actor.items.elementAt(index);
            if(entry[0] == magicId && entry[1] == hitGroup)
            {
                return false;
            }
        }

        return result;
    }

    /**
     * The result depends only on hitStack; type does not affect it.
     */
    boolean isNotStunned(Actor actor, int type)
    {
        return actor.hitStack != 1;
    }

    void addStun(Actor actor)
    {
        actor.hitStack++;
    }

    /**
     * Adds amount to the counter for slot 0 to 6; other slots are ignored.
     */
    public void addStat(int slot, int amount)
    {
        switch(slot)
        {
        case 0: // '\0'
            dropCount += amount;
            break;

        case 1: // '\001'
            hitCount += amount;
            break;

        case 2: // '\002'
            missCount += amount;
            break;

        case 3: // '\003'
            critCount += amount;
            break;

        case 4: // '\004'
            comboCount += amount;
            break;

        case 5: // '\005'
            bonusCount += amount;
            break;

        case 6: // '\006'
            shotCount += amount;
            break;
        }
    }

    /**
     * The controller whose player, monsters, sprite bank and summon lists these methods read and
     * change.
     */
    GameController world;
    /**
     * addStat adds to these counters by slot: 0 drop, 1 hit, 2 miss, 3 crit, 4 combo, 5 bonus, 6
     * shot.
     */
    public int dropCount;
    public int comboCount;
    public int critCount;
    public int shotCount;
    public int hitCount;
    public int bonusCount;
    public int missCount;
    byte defaultSpeed;
    int maxCount;
    /**
     * Number of effect 5 children that have landed; updateAll resets it to 0 at 7.
     */
    int burstCount;
}
