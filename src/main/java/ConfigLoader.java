public class ConfigLoader {
    static ItemType[] properties;
    static MonsterInfo[] aiTable = null;

    public static void loadProperties() {
        String data = GameController.gameCanvas.readText("/option/property.txt");
        int pos = 0;
        pos = data.indexOf("@count=", pos);
        pos = data.indexOf("=", pos);
        int s = pos;
        pos = data.indexOf("\r\n", pos);
        // Example: "@count=12\r\n" gives 12; if no CRLF follows the header, indexOf returns -1 and
        // substring throws.
        int count = Integer.parseInt(data.substring(s + 1, pos));
        properties = new ItemType[count];
        for (int i = 0; i < count; i++) {
            // A record runs from its "@property" marker up to, but not including, the next "END".
            // Resuming at that END makes the next search skip this record. If the file holds fewer
            // records than the count, indexOf returns -1 and substring throws.
            int start = data.indexOf("@property", pos);
            int end = data.indexOf("END", start);
            String propertyString = data.substring(start, end);
            parseProperty(propertyString, i);
            pos = end;
        }
    }

    public static void parseAi(String data, int index) {
        MonsterInfo ai = new MonsterInfo();
        int start = 0;
        int end = 0;
        // Each key is searched from the start of the record, so the keys of an @ai line may come
        // in any order; a value runs from just after its "=" to the next "|".
        start = data.indexOf("=", data.indexOf("@kind"));
        end = data.indexOf("|", start);
        ai.typeId = Integer.parseInt(data.substring(start + 1, end));
        start = data.indexOf("=", data.indexOf("@iq"));
        end = data.indexOf("|", start);
        ai.aggroChance = Integer.parseInt(data.substring(start + 1, end));
        start = data.indexOf("=", data.indexOf("@alertarea"));
        end = data.indexOf("|", start);
        ai.range = Integer.parseInt(data.substring(start + 1, end));
        start = data.indexOf("=", data.indexOf("@attackarea"));
        end = data.indexOf("|", start);
        ai.attackReach = Integer.parseInt(data.substring(start + 1, end));

        // These four flags are set by their key appearing anywhere in the record and carry no
        // value.
        boolean isMagicAttack = data.indexOf("@magicattack") != -1;
        boolean isSelfAttack = data.indexOf("@selfattack") != -1;
        boolean isStop = data.indexOf("@stop") != -1;
        boolean isFly = data.indexOf("@fly") != -1;
        ai.fixed = isFly;
        ai.immobile = isStop;
        ai.ranged = isMagicAttack;
        ai.canChase = isSelfAttack;
        aiTable[index] = ai;
    }

    public static void parseProperty(String data, int index) {
        int start = 0;
        int end = 0;
        // Name
        start = data.indexOf("=", start);
        // The name is the text between the first "=" in the record and the "|" that follows it.
        end = data.indexOf("|", start);
        String name = data.substring(start + 1, end);
        boolean relive = false;
        // @Relive is a presence flag searched over the whole record; its result is stored in
        // sellable.
        if (data.indexOf("@Relive") != -1) {
            relive = true;
        }
        // Shadow
        start = data.indexOf("=", data.indexOf("@shadow", start));
        end = data.indexOf("|", start);
        int shadow = Integer.parseInt(data.substring(start + 1, end));
        // Element
        start = data.indexOf("=", data.indexOf("@Element", start));
        end = data.indexOf("|", start);
        int element = Integer.parseInt(data.substring(start + 1, end));
        // Speed
        start = data.indexOf("=", data.indexOf("@speed", start));
        end = data.indexOf("|", start);
        int speed = Integer.parseInt(data.substring(start + 1, end));
        // Animation
        start = data.indexOf("=", data.indexOf("@ani", start));
        end = data.indexOf("|", start);
        int ani = Integer.parseInt(data.substring(start + 1, end));
        // AI
        start = data.indexOf("=", data.indexOf("@ai", start));
        end = data.indexOf("|", start);
        int ai = Integer.parseInt(data.substring(start + 1, end));
        // HP
        start = data.indexOf("=", data.indexOf("@hp", start));
        end = data.indexOf("|", start);
        int hp = Integer.parseInt(data.substring(start + 1, end));
        // MP
        start = data.indexOf("=", data.indexOf("@mp", start));
        end = data.indexOf("|", start);
        int mp = Integer.parseInt(data.substring(start + 1, end));
        // powA
        start = data.indexOf("=", data.indexOf("@powA", start));
        end = data.indexOf("|", start);
        int powA = Integer.parseInt(data.substring(start + 1, end));
        // tecA
        start = data.indexOf("=", data.indexOf("@tecA", start));
        end = data.indexOf("|", start);
        int tecA = Integer.parseInt(data.substring(start + 1, end));
        // powD
        start = data.indexOf("=", data.indexOf("@powD", start));
        end = data.indexOf("|", start);
        int powD = Integer.parseInt(data.substring(start + 1, end));
        // tecD
        start = data.indexOf("=", data.indexOf("@tecD", start));
        end = data.indexOf("|", start);
        int tecD = Integer.parseInt(data.substring(start + 1, end));
        // magic
        int[][] magic = null;
        // @magic is optional: when it is absent, start becomes -1 and magic stays null, and the
        // @item search below starts at index 0 because indexOf treats a negative start as 0.
        start = data.indexOf("@magic", start);
        if (start != -1) {
            start = data.indexOf("=", start);
            end = data.indexOf("|", start);
            magic = GfxUtil.parseRows(data.substring(start + 1, end), 2);
        }
        // item
        int[][] items;
        start = data.indexOf("=", data.indexOf("@item", start));
        end = data.indexOf("|", start);
        items = GfxUtil.parseRows(data.substring(start + 1, end), 3);
        // save
        properties[index] = new ItemType();
        properties[index].maxCount = shadow;
        properties[index].typeId = element;
        properties[index].name = name;
        properties[index].sellable = relive;
        properties[index].kind = speed;
        properties[index].category = (byte) ani;
        properties[index].sellDivisor = ai;
        properties[index].attack = hp;
        properties[index].defense = mp;
        properties[index].weight = powA;
        properties[index].flags = powD;
        properties[index].price = tecA;
        properties[index].level = tecD;
        properties[index].categoryItems = items;
        properties[index].subTable = magic;
    }

    public static void loadAi() {
        String data = GameController.gameCanvas.readText("/option/ai.txt");
        int pos = 0;
        pos = data.indexOf("@count=", pos);
        pos = data.indexOf("=", pos);
        int s = pos;
        pos = data.indexOf("\r\n", pos);
        int count = Integer.parseInt(data.substring(s + 1, pos));
        ConfigLoader.aiTable = new MonsterInfo[count];
        for (int i = 0; i < ConfigLoader.aiTable.length; i++) {
            // Each AI record is one line from "@ai|" to the CRLF that ends it, so the last record
            // also needs a trailing CRLF.
            int start = data.indexOf("@ai|", pos);
            int end = data.indexOf("\r\n", start);
            String aiString = data.substring(start, end);
            parseAi(aiString, i);
            pos = end;
        }
    }

    /**
     * Clears the static tables that every caller shares. Both must be reloaded before parseAi or
     * any reader uses them again.
     */
    public void releaseData() {
        properties = null;
        aiTable = null;
        System.gc();
    }
}
