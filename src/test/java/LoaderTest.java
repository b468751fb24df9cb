/*
 * Loads each shipped table through its static loader and checks the values that other code reads
 * back: skills, items and shops, tasks and NPCs, monster properties and AI, animation frame bounds
 * and a tagged resource file. One Phone is built for the whole class, so
 * GameController.getInstance has a canvas to bind to when a skill Actor or a Monster is built. The
 * loaders fill static fields, so each test calls its own load methods before it reads them. The
 * expected numbers are those of the test tables.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The loaders that fill the project's records from the shipped tables, checked through the names
 * that the loaders' readers use.
 */
public class LoaderTest {
    /**
     * Shared by every test in the class and built once in start, because the Actor and Monster
     * constructors take the GameController bound to its canvas.
     */
    static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        phone = new Phone();
    }

    @Test
    public void magicTableFillsSkillsThatActorsAndTheTreeRead() {
        MagicTable.loadMagics();
        assertEquals(2, MagicTable.magicCount);
        Attributes2 fire = MagicTable.getMagic(0);
        assertEquals("烈焰斩", fire.name);
        assertEquals(0, fire.type);
        assertEquals(4, fire.effect);
        assertTrue(fire.mainSkill);
        Attributes2 passive = MagicTable.getMagic(1);
        assertEquals(-1, passive.type);
        assertArrayEquals(new int[] { 2, 5, 2 }, passive.bonus);
        // The passive skill at index 1 names the fire skill as its parent, and the lookup returns
        // that same object, not an equal copy.
        assertSame(fire, MagicTable.getParentMagic(passive));
        // Index 2 is past magicCount of 2, yet getMagic still returns a record, and that record's
        // sortable flag is false.
        assertFalse(MagicTable.getMagic(2).sortable);
        // a skill at level 3 scales damage, area and cost from hurt, area and cost
        Actor skill = new Actor(GameController.getInstance(phone.canvas), fire.animationId, fire.index, 1);
        skill.state = 3;
        new EntityManager(GameController.getInstance(phone.canvas)).initDimensions(skill);
        // State 3 gives a multiplier of 2: attack is 10 + 2 * 5 = 20, hitHeight is 20 + 2 * 4 = 28
        // and spanHeight is 5 + 2 * 2 = 9.
        assertEquals(10 + 5 * 2, skill.attack);
        assertEquals(20 + 4 * 2, skill.hitHeight);
        assertEquals(5 + 2 * 2, skill.spanHeight);
    }

    @Test
    public void itemTableFillsTypesItemsAndShops() {
        ItemTable.loadItemTable();
        assertEquals(10, ItemTable.itemTypes.length);
        // Type 6 has 17 frame slots but a frameCount of 2, so the array length and the count are
        // not interchangeable.
        assertEquals(17, ItemTable.itemTypes[6].frames.length);
        assertEquals(2, ItemTable.itemTypes[6].frameCount);
        ItemInfo potion = ItemTable.getItemData(5, 1);
        // refOf and lookupItem round-trip: the reference computed from an item finds the very same
        // ItemInfo.
        assertSame(potion, ItemTable.lookupItem(ItemTable.refOf(potion)));
        assertEquals(15, potion.attackArea);
        // gear without @price costs the sum of its stats 2 to 6 times the unit price
        assertEquals((8 + 1) * 10, ItemTable.getItemData(0, 1).attackArea);
        assertEquals(5, ItemTable.getItemData(0, 1).kind);
        // Shop 0's list holds ids 0, 1 and 5, in that order.
        assertArrayEquals(new int[] { 0, 1, 5 }, ItemTable.shopItemIds[0]);
    }

    @Test
    public void tasksAndNpcsAreRead() {
        TaskLoader.loadTasks();
        NpcLoader.loadNpcs();
        assertEquals(2, TaskLoader.tasks.length);
        assertEquals(1, TaskLoader.sideTaskCount);
        assertEquals("消灭史莱姆", TaskLoader.tasks[1].label);
        assertArrayEquals(new int[] { 0, 3 }, TaskLoader.tasks[1].childIds);
        // A task with no children keeps childIds null rather than an empty array, so code that
        // reads it meets null.
        assertNull(TaskLoader.tasks[0].childIds);
        assertEquals(2, NpcLoader.npcs[2].count);
        assertEquals("/head/1.png", NpcLoader.npcs[1].value);
    }

    @Test
    public void monsterPropertiesAndAiBuildAMonster() {
        ConfigLoader.loadProperties();
        ConfigLoader.loadAi();
        MonsterInfo ai = ConfigLoader.aiTable[0];
        assertEquals(48, ai.range);
        assertEquals(20, ai.attackReach);
        assertEquals(20, ai.aggroChance);
        assertTrue(ai.canChase);
        assertFalse(ai.ranged);
        Monster bat = new Monster(GameController.getInstance(phone.canvas), 1, 0, 64, 64, 2);
        assertEquals(1, bat.kind);
        // The last constructor argument, 2, applies two steps of 107/100 with integer division
        // after each one: hp 40 becomes 42 and then 44, while mp 10 stays 10 after both steps.
        assertEquals(40 * 107 / 100 * 107 / 100, bat.maxHp);
        assertEquals(10 * 107 / 100 * 107 / 100, bat.maxMp);
        assertArrayEquals(new int[] { 2, 1 }, bat.template.subTable[0]);
        assertArrayEquals(new int[] { 8, 0, 30 }, bat.template.categoryItems[0]);
    }

    @Test
    public void frameBoundsCoverFlippedAndTurnedPartsWhereTheyAreDrawn() {
        Animation animation = new Animation("/up.ani");
        // A frame part row starts with the index of a part in partTable; part 1 is 20 by 8.
        animation.partTable = new short[][] { { 0, 0, 16, 16 }, { 0, 0, 20, 8 } };
        // a plain part with a mirrored one drawn 20 to its left; a part turned a quarter
        animation.frameParts = new short[][][] { { { 0, 0, 0, 0 }, { 1, 10, 0, 4 } }, { { 1, 0, 0, 1 } } };
        // computeBounds is static and writes frameBounds into the animation it is given.
        Animation.computeBounds(animation);
        assertArrayEquals(new int[] { 26, 16 }, animation.frameBounds[0]);
        // Frame 1 holds only part 1 turned a quarter, so its 20 by 8 size comes back as 8 wide and
        // 20 high; frame 0's 26 by 16 spans both of its parts.
        assertArrayEquals(new int[] { 8, 20 }, animation.frameBounds[1]);
    }

    @Test
    public void resourceLoaderReadsEveryTaggedSection() {
        ResourceLoader loader = new ResourceLoader();
        loader.setResourcePath("/res/tagged.bin");
        // loadAll reports success before any section field is read.
        assertTrue(loader.loadAll());
        assertEquals(320, loader.mapWidth);
        assertEquals(16, loader.tileHeight);
        assertArrayEquals(new byte[] { 7, 9 }, loader.extraData);
        assertEquals("/res/tiles.png", loader.imagePaths[0].label);
        assertEquals(3, loader.imagePaths[0].priority);
        assertEquals(5, loader.spriteEntries[0].hpBonus);
        assertEquals(16, loader.spriteEntries[0].durability);
        assertEquals(200, loader.animEntries[0][0].count);
        // Animation 0 has two entries, and the first has a count of 200.
        assertEquals(2, loader.animEntries[0].length);
        assertEquals(30, loader.frameEntries[0][0].w);
    }
}
