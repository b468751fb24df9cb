/*
 * Map data for one level. loadFromResource reads a binary resource into tile-set image names, tile
 * specs (a source rectangle and transform within a set image) and layers of tile ids; images load
 * lazily on first use. drawCell paints every layer but the last, which drawTopLayer paints,
 * leaving callers free to draw between the two. loadMapData separately parses a text file into
 * per-set value tables, and lookupMapTile finds a tile's value by matching its set name and its
 * position in the image. tileWidth and tileHeight are static, so each load changes them for all
 * instances.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.enhance.MIDPHelper;

import javax.microedition.lcdui.Graphics;

public final class TileMap {
   /**
    * Parallel arrays filled by loadMapData: mapNames[i] is matched against tile-set labels, and
    * mapTiles[i] holds that map's values by tile index.
    */
   static String[] mapNames = null;
   static int[][] mapTiles = null;
   public int cols;
   public ItemAttributes[] tileSpecs;
   public Attributes[][] tileObjects;
   public short[][][] layers;
   public int pixelHeight;
   public static int tileWidth;
   public static int tileHeight;
   public int rows;
   public int pixelWidth;
   public ItemRecord[] tileSets;
   static {
      tileWidth = 16;
      tileHeight = 16;
   }

   public TileMap() {
   }

   public TileMap(String path) {
      this.loadFromResource(path);
   }

   static void loadMapData(MainCanvas canvas) {
      // Expects CRLF line ends: a @count=N line, then for each map the @mapName=, @mapTileCount=
      // and @detail= lines in that order. Each search starts after the previous match.
      String text = canvas.readText("/option/mapValue.txt");
      // A null or empty file leaves both tables null, which lookupMapTile treats as having no
      // values.
      if (text != null && !text.equals("")) {
         int countPos = text.indexOf("=", text.indexOf("@count", 0));
         int lineEnd = text.indexOf("\r\n", countPos);
         int count = Integer.parseInt(text.substring(countPos + 1, lineEnd));
         mapNames = new String[count];
         mapTiles = new int[count][];

         for(int map = 0; map < count; ++map) {
            int namePos = text.indexOf("=", text.indexOf("@mapName=", lineEnd));
            String name = text.substring(namePos + 1, text.indexOf("\r\n", namePos));
            mapNames[map] = name;
            int tileCountPos = text.indexOf("=", text.indexOf("@mapTileCount=", namePos));
            int tileCount = Integer.parseInt(text.substring(tileCountPos + 1, text.indexOf("\r\n", tileCountPos)));
            mapTiles[map] = new int[tileCount];
            int detailPos = text.indexOf("=", text.indexOf("@detail=", tileCountPos));
            lineEnd = text.indexOf("\r\n", detailPos);
            String detail = text.substring(detailPos + 1, lineEnd);
            int cursor = 0;

            // detail is a comma-separated list of "key:value" pairs
            for(int tile = 0; tile < tileCount; ++tile) {
               int separator = detail.indexOf(",", cursor);
               if (separator == -1) {
                  separator = detail.length();
               }

               String pair = detail.substring(cursor, separator);
               cursor = separator + 1;
               // Only the part after the colon is kept, and values are stored in list order, so
               // "0:5,1:3" yields {5,3}. The final pair has no trailing comma and runs to the end
               // of the string.
               int colon = pair.indexOf(":", 0);
               int value = Integer.parseInt(pair.substring(colon + 1, pair.length()));
               mapTiles[map][tile] = value;
            }
         }

      }
   }

   private boolean loadFromResource(String path) {
      InputStream stream = MIDPHelper.getResourceAsStream(this.getClass(), path);
      try {
         // Layout, big-endian as DataInputStream reads it: ints pixelWidth, pixelHeight, tileWidth
         // and tileHeight. Then a byte set count, with a byte id and a UTF image name per set.
         // Then an int spec count, with four shorts and four bytes per spec. Then an int layer
         // count, followed by shorts for each layer column by column, rows inner.
         DataInputStream input = new DataInputStream(stream);
         this.pixelWidth = input.readInt();
         this.pixelHeight = input.readInt();
         tileWidth = input.readInt();
         tileHeight = input.readInt();
         // Grid size in tiles, e.g. 320 by 240 pixels with 16-pixel tiles gives 20 columns and 15
         // rows.
         this.cols = this.pixelWidth / tileWidth;
         this.rows = this.pixelHeight / tileHeight;
         byte setCount = input.readByte();
         this.tileSets = new ItemRecord[setCount];

         for(int i = 0; i < setCount; ++i) {
            short id = (short)input.readByte();
            String imageName = input.readUTF();
            ItemRecord record = new ItemRecord();
            // priority holds the set id that findTileSet matches, label the image name, and config
            // later holds the loaded image.
            record.priority = id;
            record.label = imageName;
            this.tileSets[i] = record;
         }

         this.tileSpecs = new ItemAttributes[input.readInt()];

         for(int i = 0; i < this.tileSpecs.length; ++i) {
            short tileId = input.readShort();
            short setId = input.readShort();
            short srcX = input.readShort();
            short srcY = input.readShort();
            byte width = input.readByte();
            byte height = input.readByte();
            byte transformA = input.readByte();
            byte transformB = input.readByte();
            // ItemAttributes fields carry tile data as they stand: hpBonus the tile id, atkBonus
            // the set id, durability and defBonus the source x and y, levelReq and rarity the
            // width and height, and gemSlots and quality the two transform bytes.
            ItemAttributes spec = new ItemAttributes();
            spec.hpBonus = tileId;
            spec.atkBonus = setId;
            spec.durability = srcX;
            spec.defBonus = srcY;
            spec.levelReq = width;
            spec.rarity = height;
            spec.gemSlots = transformA;
            spec.quality = transformB;
            this.tileSpecs[i] = spec;
         }

         int layerCount = input.readInt();
         this.layers = new short[layerCount][this.cols][this.rows];

         for(int layer = 0; layer < layerCount; ++layer) {
            for(int col = 0; col < this.cols; ++col) {
               for(int row = 0; row < this.rows; ++row) {
                  this.layers[layer][col][row] = input.readShort();
               }
            }
         }

      } catch (Exception e) {
         // A read error is only printed; fields read before it stay set, and the method still
         // returns true.
         System.out.println(e.toString());
      }

      try {
         stream.close();
      } catch (Exception e) {
      }

      System.gc();
      return true;
   }

   void releaseTiles() {
      // Drops the images and all tile data. open must load a map again before drawCell or
      // drawTopLayer, which index layers.
      if (this.tileSets != null) {
         for(int i = 0; i < this.tileSets.length; ++i) {
            this.tileSets[i].config = null;
         }

         this.tileSets = null;
      }

      this.tileSpecs = null;
      this.tileObjects = null;
      this.layers = null;
   }

   public void drawTile(Graphics painter, int x, int y, int tileId) {
      // Ids 0 and below draw nothing. Other ids resolve to their spec and tile set, and the set's
      // image is loaded and cached on first use.
      if (tileId > 0) {
         ItemAttributes spec = this.findTileSpec(tileId);
         ItemRecord tileSet = this.findTileSet(spec.atkBonus);
         byte transform = GfxUtil.combineBits(spec.gemSlots, spec.quality);
         if (tileSet.config == null) {
            tileSet.config = GfxUtil.loadImage(tileSet.config, tileSet.label);
         }

         if (tileSet.config != null) {
            // Copies the spec's source rectangle (durability, defBonus, levelReq by rarity) to x,
            // y with the combined transform.
            GfxUtil.drawImage(painter, tileSet.config, spec.durability, spec.defBonus, spec.levelReq, spec.rarity, transform, x, y, 0);
         }
      }

   }

   public void drawCell(Graphics painter, int x, int y, int col, int row) {
      if (col < this.cols && row < this.rows) {
         // Covers layers 0 to length-2 only; the last layer belongs to drawTopLayer.
         for(int layer = 0; layer < this.layers.length - 1; ++layer) {
            // empty base tile is filled with black
            if (layer == 0 && this.layers[layer][col][row] == 0) {
               int color = painter.getColor();
               painter.setColor(0, 0, 0);
               painter.fillRect(x, y, tileWidth, tileHeight);
               // Restores the previous colour so the black fill does not affect later drawing.
               painter.setColor(color);
            }

            this.drawTile(painter, x, y, this.layers[layer][col][row]);
         }

      }
   }

   public void open(String path) {
      this.loadFromResource(path);
   }

   int lookupMapTile(int tileId) {
        int result = 0;
        // Negative ids return 1. Id 0, no loaded table, or a tile set matching no map name all
        // return 0.
        if (tileId < 0) {
            result = 1;
        } else if (tileId == 0) {
            result = 0;
        } else if (mapNames == null) {
            result = 0;
        } else {
            ItemAttributes spec = this.findTileSpec(tileId);
            ItemRecord tileSet = this.findTileSet(spec.atkBonus);
            int mapIndex = -1;

            // The first map whose name contains the label, or is contained in it, wins.
            for(int i = 0; i < mapNames.length; ++i) {
                if (tileSet.label.indexOf(mapNames[i]) != -1 || mapNames[i].indexOf(tileSet.label) != -1) {
                    mapIndex = i;
                    break;
                }
            }

            if (mapIndex == -1) {
                result = 0;
            } else {
                int[] values = mapTiles[mapIndex];
                if (tileSet.config == null) {
                    tileSet.config = GfxUtil.loadImage(tileSet.config, tileSet.label);
                }

                int imageWidth = tileSet.config.getWidth();
                int imageHeight = tileSet.config.getHeight();
                int tilesPerRow = imageWidth / tileWidth;
                int tilesPerColumn = imageHeight / this.pixelHeight;
                int tileCol = spec.durability / tileWidth;
                int tileRow = spec.defBonus / tileHeight;
                // Tile index from the source position in row-major order. A 128-pixel-wide image
                // holds 8 tiles per row, so source (48, 32) is column 3, row 2, index 19.
                int index = tileCol + tilesPerRow * tileRow;
                result = values[index];
            }
        }

      return result;
   }

   public void drawTopLayer(Graphics painter, int x, int y, int col, int row) {
      if (col < this.cols && row < this.rows) {
         this.drawTile(painter, x, y, this.layers[this.layers.length - 1][col][row]);
      }

   }

   /**
    * Linear search by the set id held in priority; returns null when none matches.
    */
   ItemRecord findTileSet(int id) {
        ItemRecord found;
        for(int i = 0; i < this.tileSets.length; ++i) {
            if (this.tileSets[i].priority == id) {
                found = this.tileSets[i];
                return found;
            }
        }

        found = null;
        return found;
   }

   /**
    * Linear search by the id held in hpBonus; returns null when none matches or specs are
    * unloaded.
    */
   ItemAttributes findTileSpec(int tileId) {
        if (this.tileSpecs != null) {
            for(int i = 0; i < this.tileSpecs.length; ++i) {
                if (this.tileSpecs[i].hpBonus == tileId) {
                    return this.tileSpecs[i];
                }
            }
        }

        return null;
   }

   /**
    * Drops only the cached images; drawTile and lookupMapTile reload them from their labels on
    * demand.
    */
   void unloadImages() {
      if (this.tileSets != null) {
         for(int i = 0; i < this.tileSets.length; ++i) {
            this.tileSets[i].config = null;
         }
      }

   }
}
