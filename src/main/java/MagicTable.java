/*
 * Loads the skill table from "/option/magic.txt" into the static magics array and answers queries,
 * builds text and draws the skill tree from it. loadMagics must run first, because it sets
 * imagePath, magics and magicCount, which the other methods read. Only the first magicCount
 * entries carry tree data, and findMagic, findNextMagic and drawSkillTree scan only those entries.
 * A skill's parents are found with findMagic(rank - 1, needId). getRootRank follows one parent per
 * step down to a skill with no requirements, and that skill's rankId is the column drawSkillTree
 * places the skill in.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Graphics;

public class MagicTable {
    /**
     * Holds every parsed entry in file order; each entry's index field equals its slot here.
     */
    static Attributes2[] magics;
    /**
     * Number of leading entries that carry tree data; later entries can be reached through
     * getMagic but never through findMagic.
     */
    public static int magicCount;
    private static String imagePath;
    /**
     * Loaded from imagePath on first use by drawSkillTree or drawIcon, then kept.
     */
    private static Image iconImage;

    /**
     * Builds a skill's detail text as one marked-up string, choosing learned or unlearned wording
     * by whether hero.skills at the skill's index is null. Requirements are listed only for an
     * unlearned skill above rank 0, giving the name and minLevel of each required rank - 1 entry.
     */
    public static String describeSkill(Hero hero, Attributes2 skill) {
        StringBuffer buffer = new StringBuffer("$");
        buffer.append(skill.name);
        buffer.append("/&$技能详情&$");
        buffer.append(skill.intro);
        buffer.append("/&*状态 :/&");
        if (hero.skills[skill.index] == null) {
            buffer.append("$未修炼 /&");
        } else {
            buffer.append("$等级  /");
            buffer.append(hero.skills[skill.index].state);
            buffer.append("&");
        }
        if (skill.rank != 0 && hero.skills[skill.index] == null) {
            buffer.append("$修炼要求:");
            for (int i = 0; i < skill.needIds.length; i++) {
                buffer.append("  /#");
                buffer.append(findMagic(skill.rank - 1, skill.needIds[i]).name);
                buffer.append("/ Lv ");
                buffer.append(findMagic(skill.rank - 1, skill.needIds[i]).minLevel);
            }
            buffer.append("&");
        }
        // type -1 takes the bonus branch, which prints a value only when costType is 0. Any other
        // type shows a cost and a damage figure read from the hero's own skill entry.
        if (skill.type == -1) {
            buffer.append("$被动技能 /&");
            if (skill.costType == 0) {
                appendAttrLabel(skill.bonus[0], buffer);
                if (hero.skills[skill.index] != null) {
                    // The bonus at the current level is bonus[1] plus bonus[2] per level above 1.
                    // For example, bonus {2, 10, 5} at level 3 gives 10 + 2 * 5 = 20, labelled by
                    // appendAttrLabel(2).
                    buffer.append((hero.skills[skill.index].state - 1) * skill.bonus[2] + skill.bonus[1]);
                } else {
                    buffer.append(" ???? ");
                }
            }
        } else {
            buffer.append("$主动技能   ");
            buffer.append("  消耗");
            // costType 0 picks the first cost label and any other value picks the second. The
            // amount shown is the learned skill's spanHeight, not the table's cost field.
            if (skill.costType == 0) {
                buffer.append("血量 : /  ");
            } else {
                buffer.append("魔力 : /  ");
            }
            if (hero.skills[skill.index] != null) {
                buffer.append(hero.skills[skill.index].spanHeight);
            } else {
                buffer.append(" ???? ");
            }
            buffer.append("$伤害 :/");
            if (hero.skills[skill.index] != null) {
                buffer.append(hero.skills[skill.index].attack);
            } else {
                buffer.append(" ???? ");
            }
        }
        return buffer.toString();
    }

    /**
     * Returns the first tree entry one rank higher whose needIds includes this skill's rankId,
     * that is, the first skill it helps unlock; returns null when none does.
     */
    public static Attributes2 findNextMagic(Attributes2 skill) {
        for (int i = 0; i < magicCount; i++) {
            if (MagicTable.magics[i].rank == skill.rank + 1) {
                for (int i1 = 0; i1 < MagicTable.magics[i].needIds.length; i1++) {
                    if (MagicTable.magics[i].needIds[i1] == skill.rankId) {
                        return MagicTable.magics[i];
                    }
                }
            }
        }
        return null;
    }

    public static void loadMagics() {
        String data = GameController.gameCanvas.readText("/option/magic.txt");
        int pos = 0;
        pos = data.indexOf("@imgSrc=", pos);
        pos = data.indexOf("=", pos);
        int s = pos;
        pos = data.indexOf("|", pos);
        imagePath = data.substring(s + 1, pos);
        pos = data.indexOf("@count=", pos);
        pos = data.indexOf("=", pos);
        s = pos;
        pos = data.indexOf("\r\n", pos);
        int count = Integer.parseInt(data.substring(s + 1, pos));
        pos = data.indexOf("@maincount=", pos);
        pos = data.indexOf("=", pos);
        s = pos;
        pos = data.indexOf("\r\n", pos);
        int mainCount = Integer.parseInt(data.substring(s + 1, pos));
        magicCount = mainCount;
        Attributes2[] magics = new Attributes2[count];
        MagicTable.magics = magics;
        for (int i = 0; i < MagicTable.magics.length; i++) {
            Attributes2 magic = new Attributes2();
            magic.index = i;
            pos = data.indexOf("@magic=", pos);
            pos = data.indexOf("=", pos);
            s = pos;
            pos = data.indexOf("|", pos);
            magic.name = data.substring(s + 1, pos);
            pos = data.indexOf("@sort", pos);
            pos = data.indexOf("=", pos);
            s = pos;
            pos = data.indexOf("|", pos);
            String sortFlag = data.substring(s + 1, pos);
            // Only the exact value "F" changes sortable; any other value leaves it as Attributes2
            // constructs it.
            if (sortFlag.equals("F")) {
                magic.sortable = false;
            }
            // the first "maincount" entries carry the skill tree data
            if (mainCount > 0) {
                magic.mainSkill = true;
                mainCount--;
                // Non-tree entries skip these five keys, so their iconId, minLevel, rank, rankId
                // and needIds keep their constructed values.
                pos = data.indexOf("@imgID=", pos);
                pos = data.indexOf("=", pos);
                s = pos;
                pos = data.indexOf("|", pos);
                magic.iconId = Integer.parseInt(data.substring(s + 1, pos));
                pos = data.indexOf("@liml=", pos);
                pos = data.indexOf("=", pos);
                s = pos;
                pos = data.indexOf("|", pos);
                magic.minLevel = Integer.parseInt(data.substring(s + 1, pos));
                pos = data.indexOf("@rank=", pos);
                pos = data.indexOf("=", pos);
                s = pos;
                pos = data.indexOf("|", pos);
                magic.rank = Integer.parseInt(data.substring(s + 1, pos));
                pos = data.indexOf("@rankid=", pos);
                pos = data.indexOf("=", pos);
                s = pos;
                pos = data.indexOf("|", pos);
                magic.rankId = Integer.parseInt(data.substring(s + 1, pos));
                pos = data.indexOf("@needcount=", pos);
                pos = data.indexOf("=", pos);
                s = pos;
                pos = data.indexOf("|", pos);
                int needCount = Integer.parseInt(data.substring(s + 1, pos));
                // A needcount of 0 skips @needID and leaves needIds as constructed. The tree
                // methods treat a null needIds as a skill with no requirements.
                if (needCount != 0) {
                    magic.needIds = new int[needCount];
                    pos = data.indexOf("@needID=", pos);
                    pos = data.indexOf("=", pos);
                    s = pos;
                    pos = data.indexOf("|", pos);
                    magic.needIds = GfxUtil.parseIntList(data.substring(s + 1, pos), needCount);
                }
            }
            pos = data.indexOf("@aniID=", pos);
            pos = data.indexOf("=", pos);
            s = pos;
            pos = data.indexOf("|", pos);
            magic.animationId = (byte) Integer.parseInt(data.substring(s + 1, pos));
            pos = data.indexOf("@type=", pos);
            pos = data.indexOf("=", pos);
            s = pos;
            pos = data.indexOf("|", pos);
            magic.type = Integer.parseInt(data.substring(s + 1, pos));
            pos = data.indexOf("@area=", pos);
            pos = data.indexOf("=", pos);
            s = pos;
            pos = data.indexOf("|", pos);
            magic.area = Integer.parseInt(data.substring(s + 1, pos));
            pos = data.indexOf("@hurt=", pos);
            pos = data.indexOf("=", pos);
            s = pos;
            pos = data.indexOf("|", pos);
            magic.hurt = Integer.parseInt(data.substring(s + 1, pos));
            pos = data.indexOf("@effect=", pos);
            pos = data.indexOf("=", pos);
            s = pos;
            pos = data.indexOf("|", pos);
            magic.effect = Integer.parseInt(data.substring(s + 1, pos));
            pos = data.indexOf("@fuhurt=", pos);
            pos = data.indexOf("=", pos);
            s = pos;
            pos = data.indexOf("|", pos);
            // The number of values read equals the length of the bonus array that Attributes2
            // already holds, so that array must exist before parsing.
            magic.bonus = GfxUtil.parseIntList(data.substring(s + 1, pos), magic.bonus.length);
            pos = data.indexOf("@cost=", pos);
            pos = data.indexOf("=", pos);
            s = pos;
            pos = data.indexOf("|", pos);
            magic.cost = Integer.parseInt(data.substring(s + 1, pos));
            pos = data.indexOf("@costtype=", pos);
            pos = data.indexOf("=", pos);
            s = pos;
            pos = data.indexOf("|", pos);
            magic.costType = Integer.parseInt(data.substring(s + 1, pos));
            pos = data.indexOf("@delay=", pos);
            pos = data.indexOf("=", pos);
            s = pos;
            pos = data.indexOf("|", pos);
            magic.delay = Integer.parseInt(data.substring(s + 1, pos));
            pos = data.indexOf("@intro=", pos);
            pos = data.indexOf("=", pos);
            s = pos;
            pos = data.indexOf("\r\n", pos);
            magic.intro = data.substring(s + 1, pos);
            MagicTable.magics[i] = magic;
        }
    }

    /**
     * Appends the stat label that describeSkill puts before a bonus value, for codes 0 to 6; any
     * other code appends nothing and leaves the value unlabelled.
     */
    public static void appendAttrLabel(int label, StringBuffer buffer) {
        switch (label) {
            case 0: {
                buffer.append("$增加血量：/");
                break;
            }
            case 1: {
                buffer.append("$增加魔量：/");
                break;
            }
            case 2: {
                buffer.append("$物理攻击力：/");
                break;
            }
            case 3: {
                buffer.append("$物理防御力：/");
                break;
            }
            case 4: {
                buffer.append("$魔法攻击力：/");
                break;
            }
            case 5: {
                buffer.append("$魔法防御力：/");
                break;
            }
            case 6: {
                buffer.append("$幸运：/");
                break;
            }
        }
    }

    /**
     * Draws every tree entry as a 20-pixel icon box positioned relative to currentSkill, which
     * lands exactly at origin: x moves 50 pixels per column (root rankId) and y moves 50 pixels
     * per rank. For example, if currentSkill is in column 0 at rank 1, a skill in column 2 at rank
     * 3 is drawn at origin plus (100, 100). Connectors are drawn before the visibility test, and
     * only the clip trims them.
     */
    public static void drawSkillTree(Hero hero, int currentSkill, Graphics painter,
                                     int regionX, int regionY,
                                     int regionWidth, int regionHeight,
                                     int[] origin) {
        if (iconImage == null)
            iconImage = GfxUtil.loadImage(iconImage, imagePath);
        Attributes2 magic = getMagic(currentSkill);
        for (int i = 0; i < magicCount; i++) {
            painter.setClip(regionX, regionY, regionWidth, regionHeight);
            Attributes2 other = getMagic(i);
            int posX = origin[0] + (getRootRank(i) - getRootRank(currentSkill)) * 50;
            int posY = origin[1] + (other.rank - magic.rank) * 50;
            if (other.needIds != null) {
                // connectors to the required skills of the previous rank
                for (int j = 0; j < other.needIds.length; j++) {
                    Attributes2 parent = findMagic(other.rank - 1, other.needIds[j]);
                    painter.setColor(0xFF0000);
                    boolean isUnlocked = false;
                    // A connector counts as unlocked when the parent is learned at or above the
                    // parent's own minLevel. Unlocked connectors are yellow and three pixels wide;
                    // locked ones are red and one pixel wide.
                    if (hero.skills[parent.index] != null && hero.skills[parent.index].state >= parent.minLevel) {
                        isUnlocked = true;
                        painter.setColor(0xFFE400);
                    }
                    // The parent that getRootRank follows (needIds[1], or needIds[0] when it is
                    // the only one) shares this skill's column, so its connector is a straight
                    // line up to posY - 29, just below the box one rank above. Any other parent
                    // gets an elbow at posY - 10 that runs p pixels across to that parent's
                    // column.
                    if (j == 1 || (j == 0 && other.needIds.length == 1)) {
                        painter.drawLine(posX + 10, posY, posX + 10, posY - 29);
                        if (isUnlocked) {
                            painter.drawLine(posX + 10 - 1, posY, posX + 10 - 1, posY - 29);
                            painter.drawLine(posX + 10 + 1, posY, posX + 10 + 1, posY - 29);
                        }
                    } else {
                        // p is the column gap in pixels; for example, a parent two columns to the
                        // left gives -100.
                        int p = (getRootRank(parent.index) - getRootRank(i)) * 50;
                        painter.drawLine(posX + 10, posY - 10, posX + 10 + p, posY - 10);
                        painter.drawLine(posX + 10 + p, posY - 10, posX + 10 + p, posY - 29);
                        if (isUnlocked) {
                            painter.drawLine(posX + 10, posY - 9, posX + 10 + p, posY - 9);
                            painter.drawLine(posX + 10, posY - 11, posX + 10 + p, posY - 11);
                            painter.drawLine(posX + 10 + p - 1, posY - 10, posX + 10 + p - 1, posY - 29);
                            painter.drawLine(posX + 10 + p + 1, posY - 10, posX + 10 + p + 1, posY - 29);
                        }
                    }
                }
            }
            // The box, icon and level number are drawn only for positions that
            // GfxUtil.isInsideExpanded accepts for this region with a 20 by 20 size.
            if (GfxUtil.isInsideExpanded(regionX, regionY, regionWidth, regionHeight, posX, posY, 20, 20)) {
                if (isUnlocked(hero, i)) {
                    painter.setColor(0xFFFF00);
                } else {
                    painter.setColor(0xFF0000);
                }
                // Green for a learned skill overrides the yellow (requirements met) or red
                // (requirements not met) chosen above.
                if (hero.skills[i] != null) {
                    painter.setColor(0x00FF00);
                }
                painter.fillRect(posX - 1, posY - 1, 21, 21);
                painter.setColor(0);
                painter.drawRect(posX - 1, posY - 1, 21, 21);
                GfxUtil.drawImage(painter, iconImage, posX + 2, posY + 2, 16, 16, other.iconId, false);
                if (hero.skills[i] != null) {
                    painter.setClip(regionX, regionY, regionWidth, regionHeight);
                    // The last numeric argument is (state - 1) / 3, so levels 1 to 3 give 0,
                    // levels 4 to 6 give 1, and so on.
                    GfxUtil.drawNumberString(painter, posX + 13, posY + 13,
                            "" + hero.skills[i].state + "",
                            (hero.skills[i].state - 1) / 3, true);
                }
            }
        }
    }

    /**
     * True when the skill has no requirements or every required parent is learned at or above that
     * parent's minLevel; the first unmet parent returns false.
     */
    public static boolean isUnlocked(Hero hero, int index) {
        Attributes2 magic = getMagic(index);
        if (magic.needIds != null) {
            for (int i = 0; i < magic.needIds.length; i++) {
                Attributes2 parent = findMagic(magic.rank - 1, magic.needIds[i]);
                if (hero.skills[parent.index] == null || hero.skills[parent.index].state < parent.minLevel) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Bounds-checked lookup over the whole magics array, including non-tree entries past
     * magicCount; an out-of-range index gives null.
     */
    public static Attributes2 getMagic(int index) {
        if (index < 0 || index >= magics.length) return null;
        return magics[index];
    }

    /**
     * Picks the same parent that getRootRank follows: needIds[0] for a single requirement,
     * needIds[1] when there are several. Returns null when needIds is null or empty.
     */
    public static Attributes2 getParentMagic(Attributes2 magic) {
        Attributes2 parent = null;
        if (magic.needIds != null) {
            if (magic.needIds.length == 1) {
                parent = findMagic(magic.rank - 1, magic.needIds[0]);
            } else if (magic.needIds.length > 1) {
                parent = findMagic(magic.rank - 1, magic.needIds[1]);
            }
        }
        return parent;
    }

    /**
     * Draws the entry's 16 by 16 icon from the shared icon image, loading that image on first use.
     */
    public static void drawIcon(int index, Graphics painter, int x, int y) {
        if (iconImage == null)
            iconImage = GfxUtil.loadImage(iconImage, imagePath);
        Attributes2 magic = getMagic(index);
        GfxUtil.drawImage(painter, iconImage,
                x, y, 16, 16, magic.iconId, false);
    }

    /**
     * Walks parents one rank at a time until it reaches an entry whose needIds is null, then
     * returns that entry's rankId as the column. For example, a rank-2 skill needing {4, 1} steps
     * to the rank-1 entry with rankId 1; if that entry has no requirements, the result is 1.
     */
    public static int getRootRank(int currentSkill) {
        Attributes2 temp = getMagic(currentSkill);
        while (temp.needIds != null) {
            if (temp.needIds.length == 1) {
                temp = findMagic(temp.rank - 1, temp.needIds[0]);
            } else {
                temp = findMagic(temp.rank - 1, temp.needIds[1]);
            }
        }
        return temp.rankId;
    }

    /**
     * Gives currentSkill's offset from other, 50 pixels per column and 50 per rank, with the
     * opposite sign to drawSkillTree's placement. For example, if other is one column right of and
     * one rank below currentSkill, the result is {-50, -50}.
     */
    public static int[] computeOffset(int currentSkill, int other) {
        int[] pos = new int[2];
        Attributes2 magic = getMagic(currentSkill);
        Attributes2 magic2 = getMagic(other);
        pos[0] = (getRootRank(currentSkill) - getRootRank(other)) * 50;
        pos[1] = (magic.rank - magic2.rank) * 50;
        return pos;
    }

    /**
     * Linear search of the tree entries for a matching rank and rankId, returning the first match.
     * Negative arguments, such as rank - 1 for a rank-0 skill, return null at once.
     */
    public static Attributes2 findMagic(int rank, int rankID) {
        if (rank < 0 || rankID < 0) return null;
        for (int i = 0; i < magicCount; i++) {
            if (MagicTable.magics[i].rank == rank
                    && MagicTable.magics[i].rankId == rankID) {
                return MagicTable.magics[i];
            }
        }
        return null;
    }

    public static void renderPlaceholder(int rank, Graphics painter, int x, int y) {
    }

}
