/**
 * Lazily builds and caches Animation objects for four categories: monster, npc, magic and sprite
 * cell. loadNameLists must run first; it reads one text resource, parses a resource name list for
 * each category, and sizes a matching empty cache array. getSprite then fills a cache entry on
 * first request, and releaseSprites frees the monster, npc and magic entries so that later
 * requests rebuild them.
 */
public class SpriteCache {

    Animation[] magicSprites;
    Animation[] npcSprites;
    String[] npcNames;
    Animation[] monsterSprites;
    String[] monsterNames;
    Animation[] spriteCells;
    String[] spriteNames;
    String[] magicNames;
    GameController host;

    public SpriteCache(GameController host) {
        this.host = host;
    }

    /**
     * Needs all three arrays to exist, which happens only when loadNameLists found their lists;
     * entries are reset to null so that getSprite reloads them on demand.
     */
    public void releaseSprites() {
        for (int i = 0; i < npcSprites.length; i++) {
            if (npcSprites[i] != null) {
                Animation.release(npcSprites[i]);
            }
            npcSprites[i] = null;
        }
        for (int i = 0; i < monsterSprites.length; i++) {
            if (monsterSprites[i] != null) {
                Animation.release(monsterSprites[i]);
            }
            monsterSprites[i] = null;
        }
        for (int i = 0; i < magicSprites.length; i++) {
            if (magicSprites[i] != null) {
                Animation.release(magicSprites[i]);
            }
            magicSprites[i] = null;
        }

    }

    public void loadNameLists(MainCanvas canvas) {
        // When a list is missing, its name and cache arrays keep their previous values.
        String data = canvas.readText("/option/ani.txt");
        npcNames = parseNameList(data, "npc", npcNames);
        if (npcNames != null) {
            npcSprites = new Animation[npcNames.length];
        }
        magicNames = parseNameList(data, "magic", magicNames);
        if (magicNames != null) {
            magicSprites = new Animation[magicNames.length];
        }
        monsterNames = parseNameList(data, "monster", monsterNames);
        if (monsterNames != null) {
            monsterSprites = new Animation[monsterNames.length];
        }
        spriteNames = parseNameList(data, "sprite", spriteNames);
        if (spriteNames != null) {
            spriteCells = new Animation[spriteNames.length];
        }
    }

    // Reads "<key>Count=n" followed by n "@ani=" lines.
    String[] parseNameList(String data, String key, String[] array) {
        // The count is the text between the first "=" after the key and the next CRLF. Each loop
        // step finds the next "@ani=" after the previous line end and takes the text up to the
        // following CRLF; for example, "npcCount=2\r\n@ani=a\r\n@ani=b\r\n" gives {"a","b"}. It
        // returns null when the key is absent or the count is 0.
        int index = data.indexOf(key + "Count=", 0);
        String[] result = null;
        if (index != -1) {
            int entryEnd = data.indexOf("\r\n", index);
            int count = Integer.parseInt(data.substring(data.indexOf("=", index) + 1, entryEnd));
            if (count != 0) {
                result = new String[count];
                for (int i = 0; i < count; i++) {
                    index = data.indexOf("=", data.indexOf("@ani=", entryEnd));
                    entryEnd = data.indexOf("\r\n", index);
                    result[i] = data.substring(index + 1, entryEnd);
                }
            }
        }
        return result;
    }

    /**
     * category picks the list: 0 monster, 1 npc, 2 magic, 3 sprite cell; any other value returns
     * null. Each animation is built on first request and cached, and type must be below that
     * list's length.
     */
    public Animation getSprite(int type, int category) {
        Animation result;
        switch (category) {
            case 0:
                if (monsterSprites[type] == null) {
                    monsterSprites[type] = new Animation(monsterNames[type]);
                }
                result = monsterSprites[type];
                break;
            case 1:
                if (npcSprites[type] == null) {
                    npcSprites[type] = new Animation(npcNames[type]);
                }
                result = npcSprites[type];
                break;
            case 2:
                if (magicSprites[type] == null) {
                    magicSprites[type] = new Animation(magicNames[type]);
                }
                result = magicSprites[type];
                break;
            case 3:
                if (spriteCells[type] == null) {
                    spriteCells[type] = new Animation(spriteNames[type]);
                }
                result = spriteCells[type];
                break;
            default:
                result = null;
                break;
        }
        return result;
    }
}
