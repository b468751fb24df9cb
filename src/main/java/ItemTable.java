/*
 * Loads the item catalogue and shop lists from one tagged text resource into static tables, then
 * serves lookups, stat sums, icon drawing and description text from them. loadItemTable must run
 * first: it reads the global keys and shop lists, then for each type line calls parseItemType and
 * for each following item line calls parseItem, filling itemTypes[type].frames[item]. A LevelSlot
 * addresses an entry by groupIndex and slot, and its cells can attach further entries whose stats
 * sumStat adds in. Each type's frameCount acts as a category code that selects the cost formula,
 * the describeItem layout and whether drawItemIcon shows a count. Icon sheets are loaded on demand
 * by drawItemIcon and dropped by clearImageCache.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Graphics;

public class ItemTable {
    static SpriteData[] itemTypes;
    static String itemImagePath;
    static int unitPrice;
    // Shop table: each row is a shop's item list
    static int[][] shopItemIds;

    // Shop names
    static String[] shopNames;
    // 默认物品图标
    private static Image weaponIconImage = null;

    // 取物品数据
    public static ItemInfo getItemData(int typeIdx, int itemIdx) {
        // Indexes straight into the tables with no range check, so an out-of-range type or item
        // index throws.
        return itemTypes[typeIdx].frames[itemIdx];
    }

    // 创建一个新ITEM
    public static LevelSlot newItemInstance(int typeIdx, int itemIdx) {
        return new LevelSlot(typeIdx, itemIdx);
    }

    /**
     * Uses type and alertArea, which parseItem sets only for type codes other than 3 and 4.
     */
    public static LevelSlot refOf(ItemInfo item) {
        return new LevelSlot(item.type, item.alertArea);
    }

    public static ItemInfo lookupItem(LevelSlot slot) {
        // Same lookup as getItemData, keyed by the slot's groupIndex and slot.
        return itemTypes[slot.groupIndex].frames[slot.slot];
    }

    // 物品属性总和，包括附加的
    public static int sumStat(LevelSlot slot, int statIndex) {
        // Starts from the entry's own stat, then adds the same stat of each attached cell whose
        // third element is 1; a cell row gives a type index and an item index into itemTypes. For
        // example, a base attack of 5 with one active cell worth 3 gives 8, while a cell whose
        // flag is not 1 adds nothing. Only entries outside categories 3 and 4 have values, so
        // those are the only ones this can read.
        int value = itemTypes[slot.groupIndex].frames[slot.slot]
                .values[statIndex];
        if (slot.cells != null) {
            for (int i = 0; i < slot.cells.length; i++) {
                if (slot.cells[i][2] == 1) {
                    value += itemTypes[slot.cells[i][0]].frames[slot.cells[i][1]].values[statIndex];
                }
            }
        }
        return value;
    }

    // 物品等级属性总和
    public static int[] levelStats(LevelSlot slot) {
        // Growth per step comes from slot. Indexes 1, 4, 7... give 1; 2, 5, 8... give 2; 3,
        // 6, 9... give 4. For example, slot 5 gives (5-1)%3 = 1, so growthRate is 2.
        int growthRate;
        if (slot.slot == 0) {
            // 不可强化
            growthRate = -1;
        } else {
            int rank = (slot.slot - 1) % 3;
            if (rank == 0) {
                growthRate = 1;
            } else {
                growthRate = rank * 2;
            }
        }
        // Seeds every stat with sumStat so attached cells count before any growth is added;
        // indexes 0 and 1 keep this value because the loop below touches only 2 to 6.
        int[] bonuses = new int[]{sumStat(slot, 0), sumStat(slot, 1),
                sumStat(slot, 2), sumStat(slot, 3), sumStat(slot, 4),
                sumStat(slot, 5), sumStat(slot, 6)};
        if (growthRate != -1) {
            // Each level above 1 adds growthRate plus a step bonus to each nonzero stat from 2 to
            // 6: levels 1 to 3 add 0, 4 to 6 add 1, 7 to 9 add 2, and 10 and above add 0 again.
            // For example, slot 5 (growthRate 2) with slotCount 5 adds 2 + 2 + 2 + 3 = 9 to each
            // nonzero stat. A slotCount of 1 or less adds nothing.
            for (int i = 1; i < slot.slotCount; i++) {
                int upgradeLevel;
                if (i < 4) {
                    upgradeLevel = 0;
                } else if (i < 7) {
                    upgradeLevel = 1;
                } else if (i < 10) {
                    upgradeLevel = 2;
                } else {
                    upgradeLevel = 0;
                }
                // 有这属性加成才加
                if (bonuses[2] != 0)
                    bonuses[2] += growthRate + upgradeLevel;
                if (bonuses[3] != 0)
                    bonuses[3] += growthRate + upgradeLevel;
                if (bonuses[4] != 0)
                    bonuses[4] += growthRate + upgradeLevel;
                if (bonuses[5] != 0)
                    bonuses[5] += growthRate + upgradeLevel;
                if (bonuses[6] != 0)
                    bonuses[6] += growthRate + upgradeLevel;
            }
        }
        return bonuses;
    }

    // 绘制物品图标
    public static void drawItemIcon(LevelSlot slot, Graphics painter, int x,
                                    int y, boolean showCount) {
        // The fallback sheet reference is handed to GfxUtil.loadImage on every call; after
        // clearImageCache nulls it, it is fetched again from its resource path.
        weaponIconImage = GfxUtil.loadImage(weaponIconImage, "/itempng/weaponicon.png");
        // A type's own sheet is fetched only while its image is null and only if parseItemType
        // found an @imgSrc path.
        if (itemTypes[slot.groupIndex].image == null
                && itemTypes[slot.groupIndex].path != null) {
            itemTypes[slot.groupIndex].image = GfxUtil.loadImage(itemTypes[slot.groupIndex].image, itemTypes[slot.groupIndex].path);
        }
        // Without a type sheet, or when the entry's minLevel (its @imgID, -1 if absent) is
        // negative, the fallback sheet is drawn at the type's width frame; otherwise the entry's
        // own frame of the type sheet is drawn. Frames are 16 by 16.
        if (itemTypes[slot.groupIndex].image == null) {
            GfxUtil.drawTiledImage(painter, weaponIconImage, x, y, 16, 16,
                    itemTypes[slot.groupIndex].width);
        } else if (itemTypes[slot.groupIndex].frames[slot.slot].minLevel >= 0) {
            GfxUtil.drawTiledImage(painter, itemTypes[slot.groupIndex].image, x, y,
                    16, 16,
                    itemTypes[slot.groupIndex].frames[slot.slot].minLevel);
        } else {
            GfxUtil.drawTiledImage(painter, weaponIconImage, x, y, 16, 16,
                    itemTypes[slot.groupIndex].width);
        }
        // The count appears only for categories other than 0, right-aligned at 7 pixels per digit
        // in the icon's bottom-right corner; a count of 12 starts at x + 2 and y + 9.
        if (itemTypes[slot.groupIndex].frameCount != 0 && showCount) {
            String str = String.valueOf(String.valueOf(slot.slotCount)).concat("");
            GfxUtil.drawNumberString(painter, x + 16 - str.length() * 7, y + 16 - 7,
                    str, 0, false);
        }
    }

    // 清空图片引用
    public static void clearImageCache() {
        // 清除物品图片
        for (int i = 0; i < itemTypes.length; i++) {
            // Dropping the references makes the next drawItemIcon fetch each sheet again from its
            // path.
            if (itemTypes[i].image != null) {
                itemTypes[i].image = null;
            }
        }
        weaponIconImage = null;
    }

    /**
     * Builds a marked-up description: name and text first, then a body chosen by the type's
     * category, with the marker characters written as literals. Categories other than 0, 1 and 2
     * get only the name and text.
     */
    public static String describeItem(LevelSlot slot) {
        StringBuffer buffer = new StringBuffer("@");
        ItemInfo item = lookupItem(slot);
        buffer.append(item.name);
        buffer.append("&@");
        buffer.append(lookupItem(slot).text);
        buffer.append("&");
        String prefix;
        switch (itemTypes[slot.groupIndex].frameCount) {
            case 0:
                // Category 0 first shows the entry's kind, which holds the @liml value or -1, then
                // each nonzero summed stat followed by an ampersand.
                prefix = "#\u6b66\u5668\u7b49\u7ea7\u9650\u5236 \uff1a/";
                buffer.append(prefix);
                buffer.append(item.kind);
                buffer.append("&");
                for (int i = 0; i < 7; i++) {
                    int value = sumStat(slot, i);
                    if (value != 0) {
                        switch (i) {
                            case 0:
                                prefix = "@\u589e\u52a0\u8840\u91cf\uff1a/";
                                break;
                            case 1:
                                prefix = "@\u589e\u52a0\u9b54\u91cf\uff1a/&";
                                break;
                            case 2:
                                prefix = "@\u7269\u7406\u653b\u51fb\u529b\uff1a/&";
                                break;
                            case 3:
                                prefix = "@\u7269\u7406\u9632\u5fa1\u529b\uff1a/&";
                                break;
                            case 4:
                                prefix = "#\u9b54\u6cd5\u653b\u51fb\u529b\uff1a/&";
                                break;
                            case 5:
                                prefix = "@\u9b54\u6cd5\u9632\u5fa1\u529b\uff1a/&";
                                break;
                            case 6:
                                prefix = "@\u5e78\u8fd0\uff1a/&";
                                break;
                            default:
                                prefix = "";
                                break;
                        }
                        buffer.append(prefix);
                        buffer.append(value);
                        buffer.append("&");
                    }
                }
                break;
            case 1:
                // Category 1 lists each nonzero summed stat, separating entries with a slash and
                // space instead of an ampersand.
                for (int i = 0; i < 7; i++) {
                    int value = sumStat(slot, i);
                    if (value != 0) {
                        switch (i) {
                            case 0:
                                prefix = "@\u589e\u52a0\u8840\u91cf\uff1a/&";
                                break;
                            case 1:
                                prefix = "@\u589e\u52a0\u9b54\u91cf\uff1a/&";
                                break;
                            case 2:
                                prefix = "@\u7269\u7406\u653b\u51fb\u529b\uff1a/";
                                break;
                            case 3:
                                prefix = "@\u7269\u7406\u9632\u5fa1\u529b\uff1a/";
                                break;
                            case 4:
                                prefix = "@\u9b54\u6cd5\u653b\u51fb\u529b\uff1a/";
                                break;
                            case 5:
                                prefix = "@\u9b54\u6cd5\u9632\u5fa1\u529b\uff1a/";
                                break;
                            case 6:
                                prefix = "@\u51e0\u7387\u589e\u52a0\uff1a/";
                                break;
                            default:
                                prefix = "";
                                break;
                        }
                        buffer.append(prefix);
                        buffer.append(value);
                        buffer.append("/ ");
                    }
                }
                break;
            case 2:
                // The slotCount line is skipped for slot 0, the same index that levelStats
                // treats as not upgradable.
                if (slot.slot != 0) {
                    buffer.append("@\u7b49\u7ea7 \uff1a/");
                    buffer.append(slot.slotCount);
                    buffer.append("&");
                }
                // Shows the slot's flag against a cap of 20 plus 10 per level above 1, so
                // slotCount 3 gives a cap of 40.
                prefix = "@\u80fd\u91cf \uff1a/";
                buffer.append(prefix);
                buffer.append(slot.flag);
                buffer.append("^/*");
                buffer.append((slot.slotCount - 1) * 10 + 20);
                buffer.append("/&");
                for (int i = 0; i < 7; i++) {
                    // levelStats rebuilds the whole array for every index; each call yields the
                    // same values, and only element i is read.
                    int value = levelStats(slot)[i];
                    if (value != 0) {
                        switch (i) {
                            case 0:
                                prefix = "@\u589e\u52a0\u8840\u91cf\uff1a/";
                                break;
                            case 1:
                                prefix = "@\u589e\u52a0\u9b54\u91cf\uff1a/";
                                break;
                            case 2:
                                prefix = "@\u7269\u7406\u653b\u51fb\u529b\uff1a/";
                                break;
                            case 3:
                                prefix = "@\u7269\u7406\u9632\u5fa1\u529b\uff1a/";
                                break;
                            case 4:
                                prefix = "@\u9b54\u6cd5\u653b\u51fb\u529b\uff1a/";
                                break;
                            case 5:
                                prefix = "@\u9b54\u6cd5\u9632\u5fa1\u529b\uff1a/";
                                break;
                            case 6:
                                prefix = "@\u5e78\u8fd0\uff1a/";
                                break;
                            default:
                                prefix = "";
                                break;
                        }
                        buffer.append(prefix);
                        buffer.append(value);
                        buffer.append("&");
                    }
                }
                break;
        }
        return buffer.toString();
    }

    // 加成属性叠加
    public static void applyItemBonus(ItemInfo item, Creature monster) {
        // Adds stats 0 to 5 to the creature; stat 6 is not applied. Only hp and mp are then capped
        // at their maxima, and no stat is floored, so a negative bonus can lower any of them.
        monster.hp += item.values[0];
        monster.mp += item.values[1];
        monster.attack += item.values[2];
        monster.defense += item.values[3];
        monster.magicAttack += item.values[4];
        monster.magicDefense += item.values[5];
        // 不超过上限
        if (monster.mp > monster.maxMp) {
            monster.mp = monster.maxMp;
        }
        // 不超过上限
        if (monster.hp > monster.maxHp) {
            monster.hp = monster.maxHp;
        }
    }

    // parse type info
    public static void parseItemType(String str, int typeIdx) {
        // Parses one key=value| line into itemTypes[typeIdx].
        // Each key is searched forward from the previous match, so keys must appear in the order
        // typeName, count, type, tCount, imgSrc, imgID.
        int itemCount, idx, imgID;
        String imagePath;

        // Each value runs from just after the '=' that follows its key up to the next '|'.
        idx = str.indexOf("=", str.indexOf("@typeName", 0)) + 1;
        String typeName = str.substring(idx, str.indexOf("|", idx))
                .toString();

        idx = str.indexOf("=", str.indexOf("@count", idx)) + 1;
        itemCount = Integer.parseInt(str.substring(idx,
                str.indexOf("|", idx)).toString());

        idx = str.indexOf("=", str.indexOf("@type", idx)) + 1;
        int typeCode =
                Integer.parseInt(str.substring(
                        idx, str.indexOf("|", idx)).toString());

        idx = str.indexOf("=", str.indexOf("@tCount", idx)) + 1;
        int tCount =
                Integer.parseInt(str.substring(idx,
                        str.indexOf("|", idx)).toString());

        // @imgSrc is optional; without it path stays null and drawItemIcon uses the fallback sheet
        // for the whole type.
        imagePath = null;
        idx = str.indexOf("@imgSrc", idx);
        if (idx != -1) {
            idx = str.indexOf("=", idx) + 1;
            imagePath = str.substring(idx, str.indexOf("|", idx)).toString();
        }
        idx = str.indexOf("=", str.indexOf("@imgID", idx)) + 1;
        imgID = Integer.parseInt(str.substring(idx, str.indexOf("|", idx))
                .toString());
        // The frames array is created empty at the @count size and filled later by parseItem; the
        // type code goes to frameCount, @imgID to width and @tCount to height.
        itemTypes[typeIdx] = new SpriteData();
        itemTypes[typeIdx].name = typeName;
        itemTypes[typeIdx].frames = new ItemInfo[itemCount];
        itemTypes[typeIdx].frameCount = typeCode;
        itemTypes[typeIdx].path = imagePath;
        itemTypes[typeIdx].width = imgID;
        itemTypes[typeIdx].height = tCount;
    }

    public static void parseItem(String str, int typeIdx, int itemIdx) {
        String itemName;
        int levelLimit;
        String desc;
        // Keys here are searched from the start of the line, so their order does not matter,
        // except for @price further down.
        int k = str.indexOf("=", str.indexOf("@name")) + 1;
        itemName = str.substring(k, str.indexOf("|", k)).toString();

        // -1 marks a missing @liml and is stored as kind.
        levelLimit = -1;
        int idx = str.indexOf("@liml");
        if (idx != -1) {
            int start = str.indexOf("=", idx) + 1;
            levelLimit = Integer.parseInt(str.substring(start, str.indexOf("|", start)).toString());
        }
        k = str.indexOf("=", str.indexOf("@type")) + 1;
        int itemType =
                Integer.parseInt(str.substring(
                        k, str.indexOf("|", k)).toString());

        // -1 marks no own icon frame, which makes drawItemIcon fall back to the shared sheet.
        int imgID = -1;
        idx = str.indexOf("@imgID");
        if (idx != -1) {
            k = str.indexOf("=", idx) + 1;
            imgID = Integer.parseInt(str.substring(k, str.indexOf("|", k))
                    .toString());
        }
        int itemCount, cost;
        int[] attrs = null;
        boolean shown;
        // Type codes 3 and 4 have no @att list. They get cost 0 and count 1, and values, flagged,
        // quantity, type and alertArea are left unset.
        if (itemTypes[typeIdx].frameCount == 3 || itemTypes[typeIdx].frameCount == 4) {
            cost = 0;
            itemCount = 1;
            shown = true;
        } else {
            // @unshow only has to be present; it turns the flag stored in flagged to false.
            idx = str.indexOf("@unshow");
            if (idx != -1) {
                shown = false;
            } else {
                shown = true;
            }
            attrs = new int[7];
            // @att holds seven comma-separated integers, the last one ending at '|'.
            k = str.indexOf("=", str.indexOf("@att")) + 1;
            int end = str.indexOf(",", k);
            attrs[0] = Integer.parseInt(str.substring(k, end).toString());
            // 其余6个属性
            for (int i = 1; i < 7; i++) {
                k = end + 1;
                if (i == 6) {
                    end = str.indexOf("|", k);
                } else {
                    end = str.indexOf(",", k);
                }
                attrs[i] = Integer.parseInt(str.substring(k, end).toString());
            }

            // The count stored as quantity defaults to 1 without @useCount.
            idx = str.indexOf("@useCount");
            if (idx != -1) {
                k = str.indexOf("=", idx) + 1;
                itemCount =
                        Integer.parseInt(str.substring(
                                k, str.indexOf("|", k)).toString());
            } else {
                itemCount = 1;
            }
            // Category 0 prices the sum of stats 2 to 6 at unitPrice each: stats 5, 3, 0, 0, 0
            // with unitPrice 10 cost 80. Category 1 adds hp/6 and mp/4 to one and a half times
            // that priced sum: hp 60, mp 40 and a stat sum of 4 with unitPrice 10 give 10 + 10 +
            // 60 = 80. Other categories cost 0.
            if (itemTypes[typeIdx].frameCount == 0) {
                // 兵器
                cost = attrs[2] + attrs[3] + attrs[4] + attrs[5] + attrs[6];
                cost *= unitPrice;
            } else if (itemTypes[typeIdx].frameCount == 1) {
                cost = attrs[0] / 6 + attrs[1] / 4
                        + (attrs[2] + attrs[3] + attrs[4] + attrs[5] + attrs[6]) * unitPrice * 3 / 2;
            } else {
                cost = 0;
            }
        }
        // An @price value replaces the computed cost; the final cost is stored in attackArea.
        if (str.indexOf("@price") != -1) {
            int priceStart = str.indexOf("=", str.indexOf("@price", k)) + 1;
            cost =
                    Integer.parseInt(str.substring(
                            priceStart, str.indexOf("|", priceStart)).toString());
        }
        int introStart = str.indexOf("=", str.indexOf("@intro")) + 1;
        desc = str.substring(introStart, str.indexOf("|", introStart)).toString();

        // parseItemType must already have run for this type, since it creates the frames array
        // written here.
        itemTypes[typeIdx].frames[itemIdx] = new ItemInfo();
        itemTypes[typeIdx].frames[itemIdx].name = itemName;
        itemTypes[typeIdx].frames[itemIdx].kind = levelLimit;
        itemTypes[typeIdx].frames[itemIdx].level = itemType;
        itemTypes[typeIdx].frames[itemIdx].minLevel = imgID;
        itemTypes[typeIdx].frames[itemIdx].text = desc;
        itemTypes[typeIdx].frames[itemIdx].attackArea = cost;
        if (itemTypes[typeIdx].frameCount == 3
                || itemTypes[typeIdx].frameCount == 4) {
        } else {
            itemTypes[typeIdx].frames[itemIdx].flagged = shown;
            itemTypes[typeIdx].frames[itemIdx].id = 0;
            itemTypes[typeIdx].frames[itemIdx].values = attrs;
            itemTypes[typeIdx].frames[itemIdx].quantity = itemCount;
            itemTypes[typeIdx].frames[itemIdx].type = typeIdx;
            itemTypes[typeIdx].frames[itemIdx].alertArea = itemIdx;
        }
    }

    // load items from text
    static void loadItemTable() {
        // Global keys and shop lists are found by searching the whole text; type and item records
        // then each occupy one line ending in CRLF.
        String dataText = GameController.gameCanvas.readText("/option/itemValue.txt");
        int ptr = dataText.indexOf("=", dataText.indexOf("@typeCount")) + 1;
        int typeCount = Integer.parseInt(dataText.substring(ptr, dataText.indexOf("|", ptr)).toString());
        itemTypes = new SpriteData[typeCount];

        ptr = dataText.indexOf("=", dataText.indexOf("@itemImg")) + 1;
        itemImagePath = dataText.substring(ptr, dataText.indexOf("|", ptr)).toString();

        ptr = dataText.indexOf("=", dataText.indexOf("@unitPrice")) + 1;
        unitPrice = Integer.parseInt(dataText.substring(ptr, dataText.indexOf("|", ptr)).toString());

        // Parse shop registry
        ptr = dataText.indexOf("=", dataText.indexOf("@shopcount")) + 1;
        int shopCount = Integer.parseInt(dataText.substring(ptr, dataText.indexOf("|", ptr)).toString());
        shopNames = new String[shopCount];
        shopItemIds = new int[shopCount][];
        for (int s = 0; s < shopCount; s++) {
            // ptr carries forward, so each shop's @shopName, @idCount and @id are found after the
            // previous shop's.
            ptr = dataText.indexOf("=", dataText.indexOf("@shopName", ptr)) + 1;
            int end = dataText.indexOf("|", ptr);
            shopNames[s] = dataText.substring(ptr, end).toString();
            ptr = dataText.indexOf("=", dataText.indexOf("@idCount", ptr)) + 1;
            int itemCount = Integer.parseInt(dataText.substring(ptr, dataText.indexOf("|", ptr)).toString());
            shopItemIds[s] = new int[itemCount];
            ptr = dataText.indexOf("=", dataText.indexOf("@id", ptr)) + 1;
            // A one-entry list ends at '|'; longer lists are read comma by comma with the last
            // value ending at '|'. @idCount must be at least 1, because index 0 is always written.
            if (shopItemIds[s].length - 1 == 0) {
                end = dataText.indexOf("|", ptr);
            } else {
                end = dataText.indexOf(",", ptr);
            }
            shopItemIds[s][0] = Integer.parseInt(dataText.substring(ptr, end).toString());
            for (int i = 1; i < shopItemIds[s].length; i++) {
                ptr = end + 1;
                if (i == shopItemIds[s].length - 1) {
                    end = dataText.indexOf("|", ptr);
                } else {
                    end = dataText.indexOf(",", ptr);
                }
                shopItemIds[s][i] = Integer.parseInt(dataText.substring(ptr, end).toString());
            }

        }

        // Type records are searched after the shop data. Each type line is parsed first to size
        // frames, then that many @name lines are read from the type line onward, and ptr moves
        // past the last item so the next @typeName search starts beyond it.
        for (int i = 0; i < itemTypes.length; i++) {
            int typeStart = dataText.indexOf("@typeName", ptr);
            // Every record line must end with CRLF; if none follows, indexOf returns -1 and
            // substring throws.
            ptr = dataText.indexOf("\r\n", typeStart);
            String typeDesc = dataText.substring(typeStart, ptr).toString();
            parseItemType(typeDesc, i);
            int nl = typeStart;
            for (int j = 0; j < itemTypes[i].frames.length; j++) {
                int nameStart = dataText.indexOf("@name", nl);
                nl = dataText.indexOf("\r\n", nameStart);
                String itemDesc = dataText.substring(nameStart, nl).toString();
                parseItem(itemDesc, i, j);
                ptr = nl;
            }
        }
    }
}
