/*
 * Reads a packed binary resource into memory and decodes its tagged sections, each introduced by a
 * 0xFF byte followed by a one-byte tag, into public fields and arrays. setResourcePath must be
 * called first: it records the path and clears the cached bytes, and every load method returns
 * false without reading while no path is set. The first load method to run reads the whole
 * resource into rawData through readResource, and later loaders reuse that buffer, each locating
 * its own section with findMarker and decoding big-endian values with a DataInputStream. A section
 * whose marker is absent leaves its fields as they were and still counts as success.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.enhance.MIDPHelper;

public final class ResourceLoader {
    /**
     * The section tags each loader passes to findMarker.
     */
    private static final byte TAG_HEADER = 1;
    private static final byte TAG_IMAGE_PATHS = 2;
    private static final byte TAG_SPRITES = 3;
    private static final byte TAG_ANIMATIONS = 7;
    private static final byte TAG_FRAMES = 11;
    private static final byte TAG_EXTRA = 12;
    public static final byte KIND_ONE = 1;
    public static final byte KIND_TWO = 2;
    public static final byte KIND_THREE = 3;
    public static final byte KIND_FOUR = 4;
    public static final byte KIND_FIVE = 5;
    public int mapHeight;
    public int tileWidth;
    public int tileHeight;
    String basePath;
    public ItemRecord[] imagePaths;
    public ItemAttributes[] spriteEntries;
    /**
     * Indexed by group and then by entry, with each group's length taken from its own size field
     * in the data; frameEntries below is shaped the same way.
     */
    public Attributes[][] animEntries;
    public Rect[][] frameEntries;
    /**
     * Whole resource bytes shared by all loaders; null until the first load and null again after
     * setResourcePath.
     */
    private byte[] rawData;
    public byte[] extraData;
    /**
     * While this is null, every loader returns false without reading or changing any other field.
     */
    private String resourcePath;
    public int mapWidth;


    // Returns the index of the tag byte that follows a 0xFF prefix, or -1 if not found.
    private int findMarker(int tag)
    {
        byte[] window = new byte[2];
        int pos = 0;
        int filled = 0;
        while (this.rawData != null && pos < this.rawData.length)
        {
            byte value = this.rawData[pos];
            if (filled <= 1)
            {
                window[filled++] = value;
            } else {
                window[0] = window[1];
                window[1] = value;
            }

            if ((window[0] == -1) && (window[1] == tag))
                return pos;
            pos++;
        }

        return -1;
    }

    /**
     * Returns the resource contents as a byte array; an IOException is printed, not rethrown, so
     * callers get no error from here.
     */
    private byte[] readResource(String path)
    {
        byte[] bytes = null;
        try
        {
            InputStream in = MIDPHelper.getResourceAsStream(getClass(), path);
            int available = in.available();
            // available() may report 0 when a stream cannot tell its size, so that case copies
            // 256-byte chunks until end of stream; otherwise the reported count is taken as the
            // full length and filled in one readFully call.
            if (available <= 0)
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream(256);
                byte[] chunk = new byte[256];
                int read;
                while((read = in.read(chunk)) != -1)
                    out.write(chunk, 0, read);
                bytes = out.toByteArray();
            }
            else
            {
                bytes = new byte[available];
                new DataInputStream(in).readFully(bytes);
            }

            in.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Dropping rawData forces the next loader to read the new resource instead of decoding the
     * previous one's bytes; basePath becomes the prefix loadImagePaths puts before each image
     * label.
     */
    public void setResourcePath(String resourcePath)
    {
        this.resourcePath = resourcePath;
        this.basePath = GfxUtil.parentPath(resourcePath);
        this.rawData = null;
    }

    /**
     * Returns false only when no path is set or an IOException, such as an EOFException from a
     * section cut short, escapes the reads; a missing section still returns true and keeps the old
     * frameEntries.
     */
    public boolean loadFrameTable()
    {
        boolean ok = false;
        if (this.resourcePath != null) {
            try
            {
                if (this.rawData == null)
                    this.rawData = readResource(resourcePath);
                int offset = findMarker(TAG_FRAMES);
                if (offset > -1)
                {
                    // The stream starts one byte past the tag, so the first byte read is the group
                    // count, and it runs to the end of rawData, so reads can continue into later
                    // sections without any bound check.
                    ByteArrayInputStream input = new ByteArrayInputStream(this.rawData, offset + 1, this.rawData.length - offset - 1);
                    DataInputStream data = new DataInputStream(input);

                    // Masking with 0xFF reads the count as unsigned, giving 0 to 255 groups.
                    int count = data.readByte() & 0xFF;
                    this.frameEntries = new Rect[count][];

                    for(int group = 0; group < count; group++)
                    {
                        // Each group's frame count is a signed two-byte value.
                        short groupSize = data.readShort();
                        this.frameEntries[group] = new Rect[groupSize];
                        for(int frame = 0; frame < groupSize; frame++)
                        {
                            this.frameEntries[group][frame] = new Rect();
                            this.frameEntries[group][frame].x = data.readShort();
                            this.frameEntries[group][frame].y = data.readShort();
                            this.frameEntries[group][frame].w = data.readShort();
                            this.frameEntries[group][frame].h = data.readShort();
                            // Each frame record is nine bytes, four shorts and then one byte read
                            // and discarded, so a group of 3 frames spans 27 bytes after its
                            // 2-byte size.
                            data.readByte();
                        }
                    }

                    data.close();
                    input.close();
                }

                ok = true;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ok;
    }

    public boolean loadHeader()
    {
        boolean ok = false;
        if (this.resourcePath != null) {
            try
            {
                if (this.rawData == null)
                    this.rawData = readResource(resourcePath);
                // Both markers are located before any decoding, and the header and extra parts are
                // decoded independently, so either may be absent.
                int headerPos = findMarker(TAG_HEADER);
                int extraPos = findMarker(TAG_EXTRA);
                if (headerPos > -1)
                {
                    ByteArrayInputStream input = new ByteArrayInputStream(this.rawData, headerPos + 1, this.rawData.length - headerPos - 1);
                    DataInputStream data = new DataInputStream(input);
                    this.mapWidth = data.readShort();
                    this.mapHeight = data.readShort();
                    // tileWidth and tileHeight come from signed bytes, so stored values 128 to 255
                    // arrive as negative numbers, for example 0x80 becomes -128.
                    this.tileWidth = data.readByte();
                    this.tileHeight = data.readByte();
                    data.close();
                    input.close();
                }

                if (extraPos > -1)
                {
                    ByteArrayInputStream input = new ByteArrayInputStream(this.rawData, extraPos + 1, this.rawData.length - extraPos - 1);
                    DataInputStream data = new DataInputStream(input);

                    int count = data.readByte() & 0xFF;
                    // A count of zero creates no array, so extraData keeps whatever it held
                    // before.
                    if (count > 0)
                    {
                        this.extraData = new byte[count];
                        for(int idx = 0; idx < count; idx++)
                        {
                            this.extraData[idx] = data.readByte();
                        }
                    }

                    data.close();
                    input.close();
                }

                ok = true;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ok;
    }

    public boolean loadImagePaths()
    {
        boolean ok = false;
        if (this.resourcePath != null) {
            try
            {
                if (this.rawData == null)
                    this.rawData = readResource(resourcePath);
                int offset = findMarker(TAG_IMAGE_PATHS);
                if (offset > -1)
                {
                    ByteArrayInputStream input = new ByteArrayInputStream(this.rawData, offset + 1, this.rawData.length - offset - 1);
                    DataInputStream data = new DataInputStream(input);

                    int count = data.readByte() & 0xFF;
                    // A count of zero leaves imagePaths untouched and the loop below runs no
                    // times.
                    if (count > 0)
                        this.imagePaths = new ItemRecord[count];

                    for(int idx = 0; idx < count; idx++)
                    {
                        this.imagePaths[idx] = new ItemRecord();
                        this.imagePaths[idx].priority = data.readByte();
                        this.imagePaths[idx].label = data.readUTF();
                        // Each label is made to start with a slash and then prefixed with
                        // basePath; for example, with basePath "/res" a label "hero.ps" becomes
                        // "/hero.ps", then "/res/hero.ps", then "/res/hero.png" below.
                        if (!this.imagePaths[idx].label.substring(0, 1).equals("/"))
                            this.imagePaths[idx].label = "/".concat(String.valueOf(String.valueOf(this.imagePaths[idx].label)));
                        this.imagePaths[idx].label = String.valueOf(String.valueOf(this.basePath)).concat(String.valueOf(String.valueOf(this.imagePaths[idx].label)));
                        // Everything from the first ".ps" onward is replaced by ".png", so any
                        // text after that point is dropped, and "a.psd" would also become "a.png".
                        int extIndex = this.imagePaths[idx].label.indexOf(".ps");
                        if (extIndex != -1)
                        {
                            String stem = this.imagePaths[idx].label.substring(0, extIndex);
                            this.imagePaths[idx].label = String.valueOf(String.valueOf(stem)).concat(".png");
                        }
                    }

                    data.close();
                    input.close();
                }

                ok = true;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ok;
    }

    public boolean loadAnimTable()
    {
        boolean ok = false;
        if (this.resourcePath != null)
        {
            try
            {
                if (this.rawData == null)
                    this.rawData = readResource(this.resourcePath);
                int offset = findMarker(TAG_ANIMATIONS);
                if (offset > -1)
                {
                    ByteArrayInputStream input = new ByteArrayInputStream(this.rawData, offset + 1, this.rawData.length - offset - 1);
                    DataInputStream data = new DataInputStream(input);

                    int count = data.readByte() & 0xFF;
                    this.animEntries = new Attributes[count][];

                    for(int group = 0; group < count; group++)
                    {
                        short groupSize = data.readShort();
                        this.animEntries[group] = new Attributes[groupSize];
                        // Each entry is three bytes: mode and kind as signed bytes, and count as
                        // an unsigned byte widened to short, so 0xFF gives 255 rather than -1.
                        for(int frame = 0; frame < groupSize; frame++)
                        {
                            this.animEntries[group][frame] = new Attributes();
                            this.animEntries[group][frame].mode = data.readByte();
                            this.animEntries[group][frame].kind = data.readByte();
                            this.animEntries[group][frame].count = (short)(data.readByte() & 0xFF);
                        }
                    }

                    data.close();
                    input.close();
                }

                ok = true;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ok;
    }

    public boolean loadSpriteTable()
    {
        boolean ok = false;
        if (this.resourcePath != null) {
            try
            {
                if (this.rawData == null)
                    this.rawData = readResource(this.resourcePath);
                int offset = findMarker(TAG_SPRITES);
                if (offset > -1)
                {
                    ByteArrayInputStream input = new ByteArrayInputStream(this.rawData, offset + 1, this.rawData.length - offset - 1);
                    DataInputStream data = new DataInputStream(input);

                    int count = data.readByte() & 0xFF;
                    // As with image paths, a count of zero leaves spriteEntries untouched.
                    if (count > 0)
                        this.spriteEntries = new ItemAttributes[count];

                    // Each record is 12 bytes: four shorts followed by four signed bytes.
                    for(int idx = 0; idx < count; idx++)
                    {
                        this.spriteEntries[idx] = new ItemAttributes();
                        // hpBonus reads a two-byte field but keeps only its low byte, so 0x0102
                        // stores 2.
                        this.spriteEntries[idx].hpBonus = (short)(data.readShort() & 0xFF);
                        this.spriteEntries[idx].atkBonus = data.readShort();
                        this.spriteEntries[idx].durability = data.readShort();
                        this.spriteEntries[idx].defBonus = data.readShort();
                        this.spriteEntries[idx].levelReq = data.readByte();
                        this.spriteEntries[idx].rarity = data.readByte();
                        this.spriteEntries[idx].gemSlots = data.readByte();
                        this.spriteEntries[idx].quality = data.readByte();
                    }

                    data.close();
                    input.close();
                }

                ok = true;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ok;
    }

    /**
     * Runs every section loader in a fixed order over one shared read of the resource, with the
     * extra section handled inside loadHeader, and reports true whatever they returned, so a
     * missing path or read failure shows only through the individual methods or the fields they
     * leave unset.
     */
    public boolean loadAll()
    {
        loadHeader();
        loadImagePaths();
        loadSpriteTable();
        loadAnimTable();
        loadFrameTable();
        return true;
    }
}
