/*
 * Reads a map's script text and fills the game controller's Vectors with trigger areas, event
 * blocks, monsters, boxes and NPCs. loadMapScript reads "/maps/<id>jb.txt", sets the canvas active
 * flag, the music track, the unlit flag and pendingNotice, then walks the "@phase ... @phaseEnd"
 * blocks and hands each chosen body to parseSections. parseSections splits a body at "#" headers
 * and passes each section to its loader, and loadEvents turns each "@eid" line into a GameEvent
 * through parseAction. The loaders skip entries that game.recipes, removedDrops or removedEvents
 * record for GameController.currentMapId. Each value is read by finding "@key", then "=", then the
 * text up to "|" or CRLF.
 */
import java.lang.reflect.Array;
import java.util.Vector;

/**
 * Keeps no state besides the controller, and no loader checks the target lists for duplicates, so
 * loading the same text twice appends its entries twice.
 */
public class MapScriptLoader {
   /**
    * Controller whose lists (drops, eventBlocks, triggers, npcs, monsters, taskMotions) receive
    * parsed entries, and whose recipes, removedDrops and removedEvents decide what is skipped.
    */
   GameController game;

   public MapScriptLoader(GameController game) {
      this.game = game;
   }

   public void loadBoxes(String data) {
      int index = 0;
      int pos = 0;

      while (MainCanvas.ready) {
         int start = data.indexOf("@x", pos);
         if (start == -1) {
            break;
         }

         int xStart = data.indexOf("=", start) + 1;
         int x = Integer.parseInt(data.substring(xStart, data.indexOf("|", xStart)));
         int yStart = data.indexOf("=", data.indexOf("@y", xStart)) + 1;
         int y = Integer.parseInt(data.substring(yStart, data.indexOf("|", yStart)));
         int typeStart = data.indexOf("=", data.indexOf("@type", yStart)) + 1;
         int type = Integer.parseInt(data.substring(typeStart, data.indexOf("|", typeStart)));
         int tidStart = data.indexOf("=", data.indexOf("@tid", typeStart)) + 1;
         int tid = Integer.parseInt(data.substring(tidStart, data.indexOf("|", tidStart)));
         // pos ends just after the count's "=", so the next "@x" search starts past this entry and
         // cannot find it again.
         pos = data.indexOf("=", data.indexOf("@count", tidStart)) + 1;
         int count = Integer.parseInt(data.substring(pos, data.indexOf("|", pos)));

         // skip entries already taken on this map
         boolean available = true;
         // removedDrops holds int[] pairs {map id, box index}; one pair matching the current map
         // and this index hides the box. For example, with {currentMapId, 2} present the third box
         // is skipped and the others still load.
         int size = this.game.removedDrops.size();
         for (int i = 0; i < size; i++) {
            int[] removed = (int[])this.game.removedDrops.elementAt(i);
            if (removed[0] == GameController.currentMapId && removed[1] == index) {
               available = false;
               break;
            }
         }

         if (available) {
            // The parsed values are stored crosswise: type goes into itemId, tid into amount, the
            // section index into levelId and count into index, so code reading a drop must use
            // this mapping.
            Coordinate t = new Coordinate(2, x, y);
            t.itemId = type;
            t.amount = tid;
            t.levelId = index;
            t.index = count;
            this.game.drops.addElement(t);
         }

         // Incremented after a skipped entry too, so later boxes keep their positions when an
         // earlier one is hidden.
         index++;
      }
   }

   /**
    * type is the block kind chosen by parseSections: 0 for npcEventS, 1 for rectEventS, 2 for
    * conEventS. A game.recipes entry {currentMapId, type, id} ends the call before anything is
    * stored. loadNpc checks kind 0 and loadAreas kind 1 against the same list, so an entry {map,
    * 1, id} hides both the rect area and the rect event block with that id.
    */
   public void loadEvents(String data, int type) {
      // block holds: kind, id and beid as strings; then either an int[3] condition or "1"/"0"; then
      // the events from each "@eid" line in order.
      Vector block = new Vector();
      block.addElement(type + "");
      int idStart = data.indexOf("=", data.indexOf("@id")) + 1;
      // The id comes from the first "@id" in the block; header values here end at CRLF, while
      // values inside event lines end at "|".
      int id = Integer.parseInt(data.substring(idStart, data.indexOf("\r\n", idStart)));
      int size = this.game.recipes.size();

      for (int i = 0; i < size; i++) {
         int[] deleted = (int[])this.game.recipes.elementAt(i);
         if (deleted[0] == GameController.currentMapId && deleted[1] == type && deleted[2] == id) {
            return;
         }
      }

      block.addElement(id + "");
      // "@beid" is searched from the id onward, and pos stays just after its "=", so the condition
      // and "@eid" searches start from there.
      int pos = data.indexOf("=", data.indexOf("@beid", idStart)) + 1;
      int beid = Integer.parseInt(data.substring(pos, data.indexOf("\r\n", pos)));
      block.addElement(beid + "");
      // When hasRectAt reports this beid for the current map and removedEvents, nothing is added to
      // eventBlocks.
      if (!GfxUtil.hasRectAt(GameController.currentMapId, beid, this.game.removedEvents)) {
         // A condition triple is read only for con blocks (type 2) whose id is neither 0 nor 3;
         // every other block gets the "1" or "0" flag instead, so this test decides the class of
         // the fourth element.
         if (type == 2 && id != 0 && id != 3) {
            int[] conds = new int[3];
            data.indexOf("@condition", pos);
            // The "@type" and "@count" searches start at the beginning of the block, so they take
            // the first such key in it; the condition's "@id" is searched from the type value
            // onward.
            int typeStart = data.indexOf("=", data.indexOf("@type")) + 1;
            conds[0] = Integer.parseInt(data.substring(typeStart, data.indexOf("|", typeStart)));
            int condIdStart = data.indexOf("=", data.indexOf("@id", typeStart)) + 1;
            conds[1] = Integer.parseInt(data.substring(condIdStart, data.indexOf("|", condIdStart)));
            // pos moves to the count value, so for condition blocks the "@eid" scan below starts
            // after the condition rather than after beid.
            pos = data.indexOf("=", data.indexOf("@count")) + 1;
            conds[2] = Integer.parseInt(data.substring(pos, data.indexOf("|", pos)));
            block.addElement(conds);
         } else if (data.indexOf("@auto") == -1) {
            block.addElement("1");
         } else {
            block.addElement("0");
         }

         // Events are collected in file order; each pass looks for the next "@eid" from pos, and
         // every event line must end in CRLF for the substring below to find its end.
         while (MainCanvas.ready) {
            pos = data.indexOf("@eid", pos);
            if (pos == -1) {
               break;
            }

            // skip "@eid="
            pos += 5;
            String line = data.substring(pos, data.indexOf("\r\n", pos));
            // A STAGECHANGE line gets an extra event placed just before its own, with trailing
            // number 19 (the one EFFECTSCREEN uses) and a random even value; rnd - rnd % 2 rounds
            // down to even, so 7 gives 6 and 4 stays 4.
            if (line.indexOf("STAGECHANGE") != -1) {
               int rnd = GfxUtil.randomBelow(10);
               block.addElement(new GameEvent(rnd - rnd % 2, 19));
            }

            // An unrecognised action name gives null, and that null is stored in block as is.
            block.addElement(this.parseAction(line));
         }

         // Reached only when the recipes check passed and the beid was not found by hasRectAt.
         this.game.eventBlocks.addElement(block);
      }
   }

   /**
    * Reads one rectArea body. Each key is searched from the start of the text and its value runs
    * to CRLF, so only the first occurrence of each key counts. The recipes check uses kind 1, the
    * same kind that rect event blocks use.
    */
   public void loadAreas(String da) {
      int idStart = da.indexOf("=", da.indexOf("@id")) + 1;
      int id = Integer.parseInt(da.substring(idStart, da.indexOf("\r\n", idStart)));
      int size = this.game.recipes.size();

      for (int i = 0; i < size; i++) {
         int[] deleted = (int[])this.game.recipes.elementAt(i);
         if (deleted[0] == GameController.currentMapId && deleted[1] == 1 && deleted[2] == id) {
            return;
         }
      }

      int xStart = da.indexOf("=", da.indexOf("@x")) + 1;
      int x = Integer.parseInt(da.substring(xStart, da.indexOf("\r\n", xStart)));
      int yStart = da.indexOf("=", da.indexOf("@y")) + 1;
      int y = Integer.parseInt(da.substring(yStart, da.indexOf("\r\n", yStart)));
      int widthStart = da.indexOf("=", da.indexOf("@width")) + 1;
      int width = Integer.parseInt(da.substring(widthStart, da.indexOf("\r\n", widthStart)));
      int heightStart = da.indexOf("=", da.indexOf("@height")) + 1;
      int height = Integer.parseInt(da.substring(heightStart, da.indexOf("\r\n", heightStart)));
      int dirStart = da.indexOf("=", da.indexOf("@dir")) + 1;
      int dir = Integer.parseInt(da.substring(dirStart, da.indexOf("\r\n", dirStart)));
      // The values land in Counters fields by position, not by meaning: id in areaCount, x in
      // maxCount, y in total, width in rate, height in minCount and dir in abortCount.
      Counters area = new Counters();
      area.areaCount = id;
      area.maxCount = x;
      area.total = y;
      area.rate = width;
      area.minCount = height;
      area.abortCount = dir;
      this.game.triggers.addElement(area);
   }

   /**
    * The section loaders compare against GameController.currentMapId, not against mapId, when
    * deciding what to skip.
    */
   public void loadMapScript(int mapId) {
      // For example, mapId = 3 reads "/maps/3jb.txt".
      StringBuffer sb = new StringBuffer("/maps/").append(mapId + "jb.txt");
      String script = GameController.gameCanvas.readText(sb.toString());
      // A null or empty script leaves the active flag, unlit, pendingNotice and all map
      // content unchanged.
      if (script != null && !script.equals("")) {
         // Without "@city" the canvas is made inactive and, with music on, track 1 plays.
         // With it, the canvas is active and, with music on, track 0 plays.
         if (script.indexOf("@city", 0) == -1) {
            GameController.gameCanvas.active = false;
            if (GameController.musicOn) {
               GameController.musicPlayer.play((byte)1, -1);
            }
         } else {
            GameController.gameCanvas.active = true;
            if (GameController.musicOn) {
               GameController.musicPlayer.play((byte)0, -1);
            }
         }

         // lightPos is -1 when "@nolight" is absent, and String.indexOf treats a negative start as
         // 0, so the "@name" search then covers the whole script; when "@nolight" is present,
         // "@name" is looked for only after it.
         int lightPos = script.indexOf("@nolight", 0);
         this.game.unlit = false;
         if (lightPos != -1) {
            this.game.unlit = true;
         }

         int pos = script.indexOf("@name", lightPos);
         if (pos != -1) {
            pos = script.indexOf("=", pos) + 1;
            int end = script.indexOf("\r\n", pos);
            this.game.pendingNotice = script.substring(pos, end);
         } else {
            this.game.pendingNotice = null;
         }

         // When "@name" is missing, pos is -1 here and the first search again starts from 0. The
         // method returns as soon as no further "@phase" is found, so text outside phase blocks is
         // ignored.
         while (MainCanvas.ready) {
            int phasePos = script.indexOf("@phase", pos);
            if (phasePos == -1) {
               return;
            }

            // phase name lies between "@phase" and "Start", e.g. "All" or "<task>set<stage>"
            int nameStart = script.indexOf("e", phasePos) + 1;
            // For "@phase12set3Start", the first "e" after phasePos is the last letter of
            // "@phase", so nameStart lands just past it and phaseName is "12set3".
            String phaseName = script.substring(nameStart, script.indexOf("Start", nameStart));
            if (phaseName.equals("All")) {
               int bodyStart = script.indexOf("\r\n", nameStart) + 1;
               int bodyEnd = script.indexOf("@phaseEnd", bodyStart);
               this.parseSections(script.substring(bodyStart, bodyEnd));
               // bodyEnd + 1 points just past the "@" of "@phaseEnd", so the next "@phase" search
               // cannot match that end marker again.
               pos = bodyEnd + 1;
               // While sceneState is 13, each phase that is actually parsed adds 10 through
               // addLoadProgress; skipped task phases add nothing.
               if (GameController.sceneState == 13) {
                  this.game.addLoadProgress(10, false);
               }
               continue;
            }

            // Worked example: "12set3" gives setPos 2, taskId 12 and stage 3, while "12setOver"
            // gives stage -1. A name without "set" makes setPos -1, and the substring call then
            // throws.
            int setPos = phaseName.indexOf("set");
            int taskId = Integer.parseInt(phaseName.substring(0, setPos));
            int stage;
            if (!phaseName.substring(setPos + 3, phaseName.length()).equals("Over")) {
               setPos += 3;
               stage = Integer.parseInt(phaseName.substring(setPos, phaseName.length()));
            } else {
               stage = -1;
            }

            int bodyStart = script.indexOf("\r\n", nameStart) + 1;
            int bodyEnd = script.indexOf("@phaseEnd", bodyStart);
            // An "Over" phase is parsed while the task is visible; a numbered phase is parsed when
            // the task's typeId equals that stage and the task is not visible. taskId indexes
            // TaskLoader.tasks directly, so it must be within that array.
            if (stage == -1 && TaskLoader.tasks[taskId].visible
                  || TaskLoader.tasks[taskId].typeId == stage && !TaskLoader.tasks[taskId].visible) {
               this.parseSections(script.substring(bodyStart, bodyEnd));
               if (GameController.sceneState == 13) {
                  this.game.addLoadProgress(10, false);
               }
            }

            // Advanced whether or not the body was parsed, so a skipped phase is stepped over the
            // same way.
            pos = bodyEnd + 1;
         }
      }
   }

   /**
    * Handles one phase body: each "#" starts a header whose name runs to CRLF, and the loader for
    * that name gets the text up to its end marker. The next "#" search starts inside the body just
    * passed on, so bodies must not contain "#". An unknown header is skipped, and scanning goes on
    * from just past its "#".
    */
   public void parseSections(String da) {
      int pos = 0;

      while (MainCanvas.ready) {
         pos = da.indexOf("#", pos);
         if (pos == -1) {
            break;
         }

         pos++;
         String section = da.substring(pos, da.indexOf("\r\n", pos));
         if (section.equals("rectArea")) {
            pos = da.indexOf("\r\n", pos) + 1;
            this.loadAreas(da.substring(pos, da.indexOf("@rectEnd", pos)));
            continue;
         }

         // The kinds passed to loadEvents (1 here, 0 for npcEventS, 2 for conEventS) are the kinds
         // it stores and checks in recipes.
         if (section.equals("rectEventS")) {
            pos = da.indexOf("\r\n", pos) + 1;
            this.loadEvents(da.substring(pos, da.indexOf("rectEventE", pos)), 1);
            continue;
         }

         if (section.equals("monster")) {
            // Unlike the other sections, monster and box bodies start at the CRLF itself; their
            // loaders only search for keys, so the leading line break does not change what they
            // read.
            pos = da.indexOf("\r\n", pos);
            this.loadMonsters(da.substring(pos, da.indexOf("monsterEnd", pos)));
            continue;
         }

         if (section.equals("box")) {
            pos = da.indexOf("\r\n", pos);
            this.loadBoxes(da.substring(pos, da.indexOf("boxEnd", pos)));
            continue;
         }

         if (section.equals("npcState")) {
            pos = da.indexOf("\r\n", pos) + 1;
            this.loadNpc(da.substring(pos, da.indexOf("@npcEnd", pos)));
            continue;
         }

         if (section.equals("npcEventS")) {
            pos = da.indexOf("\r\n", pos) + 1;
            this.loadEvents(da.substring(pos, da.indexOf("npcEventE", pos)), 0);
            continue;
         }

         // As the last test, conEventS needs no continue; the loop reaches its next "#" search
         // either way.
         if (section.equals("conEventS")) {
            pos = da.indexOf("\r\n", pos) + 1;
            this.loadEvents(da.substring(pos, da.indexOf("conEventE", pos)), 2);
         }
      }
   }

   public void loadNpc(String data) {
      int idStart = data.indexOf("=", data.indexOf("@id", 0)) + 1;
      int id = Integer.parseInt(data.substring(idStart, data.indexOf("\r\n", idStart)));
      int size = this.game.recipes.size();

      for (int i = 0; i < size; i++) {
         int[] deleted = (int[])this.game.recipes.elementAt(i);
         if (deleted[0] == GameController.currentMapId && deleted[1] == 0 && deleted[2] == id) {
            return;
         }
      }

      int typePos = data.indexOf("@type", idStart);
      int type;
      if (typePos != -1) {
         typePos = data.indexOf("=", typePos) + 1;
         type = Integer.parseInt(data.substring(typePos, data.indexOf("\r\n", typePos)));
      } else {
         type = 1;
      }

      int xStart = data.indexOf("=", data.indexOf("@x", typePos)) + 1;
      int x = Integer.parseInt(data.substring(xStart, data.indexOf("\r\n", xStart)));
      int yStart = data.indexOf("=", data.indexOf("@y", xStart)) + 1;
      int y = Integer.parseInt(data.substring(yStart, data.indexOf("\r\n", yStart)));
      int dirStart = data.indexOf("=", data.indexOf("@dir", yStart)) + 1;
      int dir = Integer.parseInt(data.substring(dirStart, data.indexOf("\r\n", dirStart)));
      // "@tm" is searched after the dir value, so it must follow "@dir" in the body.
      int tmPos = data.indexOf("@tm", dirStart);
      if (tmPos != -1) {
         int tmStart = data.indexOf("=", tmPos) + 1;
         // An optional "@tm" adds {npc id, value} to game.taskMotions, even though the NPC itself is
         // created afterwards.
         this.game.taskMotions.addElement(new int[]{id, Integer.parseInt(data.substring(tmStart, data.indexOf("\r\n", tmStart)))});
      }

      // id indexes NpcLoader.npcs directly and must be in range. Its count is cast to byte, which
      // keeps the low 8 bits, so a count of 200 would become -56.
      Creature npc = new Creature(this.game, (byte)NpcLoader.npcs[id].count, id, x, y, type, 0);
      npc.setState(dir, 0, -1);
      // "@walk" anywhere in the body sets alerted; no value after it is read.
      if (data.indexOf("@walk") != -1) {
         npc.alerted = true;
      }

      this.game.npcs.addElement(npc);
   }

   public void loadMonsters(String data) {
      int pos = 0;

      while (MainCanvas.ready) {
         int start = data.indexOf("@id", pos);
         if (start == -1) {
            break;
         }

         int idStart = data.indexOf("=", start) + 1;
         int id = Integer.parseInt(data.substring(idStart, data.indexOf("|", idStart)));
         int levelStart = data.indexOf("=", data.indexOf("@level", idStart)) + 1;
         int level = Integer.parseInt(data.substring(levelStart, data.indexOf("|", levelStart)));
         int xStart = data.indexOf("=", data.indexOf("@x", levelStart)) + 1;
         int x = Integer.parseInt(data.substring(xStart, data.indexOf("|", xStart)));
         int yStart = data.indexOf("=", data.indexOf("@y", xStart)) + 1;
         int y = Integer.parseInt(data.substring(yStart, data.indexOf("|", yStart)));
         pos = data.indexOf("=", data.indexOf("@dir", yStart)) + 1;
         int dir = Integer.parseInt(data.substring(pos, data.indexOf("|", pos)));
         Monster monster = new Monster(this.game, id, this.game.monsters.size(), x, y, level);
         monster.setState(dir, 0, -1);
         this.game.monsters.addElement(monster);
      }
   }

   public GameEvent parseAction(String data) {
      int pos = 0;
      String action = data.substring(0, data.indexOf("|"));
      GameEvent event;
      if (action.equals("STAGECHANGE")) {
         int mapStart = data.indexOf("=", data.indexOf("@map")) + 1;
         int map = Integer.parseInt(data.substring(mapStart, data.indexOf("|", mapStart)));
         int xStart = data.indexOf("=", data.indexOf("@x")) + 1;
         int x = Integer.parseInt(data.substring(xStart, data.indexOf("|", xStart)));
         int yStart = data.indexOf("=", data.indexOf("@y")) + 1;
         int y = Integer.parseInt(data.substring(yStart, data.indexOf("|", yStart)));
         int dirStart = data.indexOf("=", data.indexOf("@dir")) + 1;
         int dir = Integer.parseInt(data.substring(dirStart, data.indexOf("|", dirStart)));
         event = new GameEvent(map, x, y, dir, 0);
      } else if (action.equals("EFFECTSCREEN")) {
         // "@a" is optional here and in MANUI; when it is absent the value is -1.
         int argPos = data.indexOf("@a");
         int value = -1;
         if (argPos != -1) {
            int start = data.indexOf("=", argPos) + 1;
            value = Integer.parseInt(data.substring(start, data.indexOf("|", start)));
         }
         event = new GameEvent(value, 19);
      } else if (action.equals("MANUI")) {
         int argPos = data.indexOf("@a");
         int value = -1;
         if (argPos != -1) {
            int start = data.indexOf("=", argPos) + 1;
            value = Integer.parseInt(data.substring(start, data.indexOf("|", start)));
         }
         event = new GameEvent(value, 59);
      } else if (action.equals("GETTASK")) {
         int start = data.indexOf("=", data.indexOf("@taskID")) + 1;
         int taskId = Integer.parseInt(data.substring(start, data.indexOf("|", start)));
         event = new GameEvent(taskId, 1);
      } else if (action.equals("ADDEXP")) {
         int start = data.indexOf("=", data.indexOf("@a")) + 1;
         int exp = Integer.parseInt(data.substring(start, data.indexOf("|", start)));
         event = new GameEvent(exp, 54);
      } else if (action.equals("COLOR")) {
         event = new GameEvent(55);
      } else if (action.equals("SETTASK")) {
         int start = data.indexOf("=", data.indexOf("@taskID")) + 1;
         int taskId = Integer.parseInt(data.substring(start, data.indexOf("|", start)));
         int stageStart = data.indexOf("=", data.indexOf("@stage")) + 1;
         int stage = Integer.parseInt(data.substring(stageStart, data.indexOf("|", stageStart)));
         event = new GameEvent(taskId, stage, 3);
      } else if (action.equals("PLAYMUSIC")) {
         int start = data.indexOf("=", data.indexOf("@type")) + 1;
         int type = Integer.parseInt(data.substring(start, data.indexOf("|", start)));
         int loopStart = data.indexOf("=", data.indexOf("@loop")) + 1;
         int loop = Integer.parseInt(data.substring(loopStart, data.indexOf("|", loopStart)));
         event = new GameEvent(type, loop, 60);
      } else if (action.equals("CLEANHINT")) {
         int start = data.indexOf("=", data.indexOf("@type")) + 1;
         int type = Integer.parseInt(data.substring(start, data.indexOf("|", start)));
         event = new GameEvent(type, 61);
      } else if (action.equals("KEYPRESSED")) {
         int start = data.indexOf("=", data.indexOf("@a")) + 1;
         String keys = data.substring(start, data.indexOf("|", start));
         int separator = keys.indexOf("&");
         int mask;
         // one key or two keys joined by '&', turned into a bit mask
         if (separator == -1) {
            // For example, "4" gives 1 << 4 = 16, and "3&5" gives (1 << 5) | (1 << 3) = 32 | 8 =
            // 40; shift binds tighter than "|". An int shift uses only the low five bits of the
            // count, so key number 33 acts like 1.
            mask = 1 << Integer.parseInt(keys);
         } else {
            int first = 1 << Integer.parseInt(keys.substring(0, separator));
            separator++;
            mask = 1 << Integer.parseInt(keys.substring(separator, keys.length())) | first;
         }
         event = new GameEvent(mask, 52);
      } else if (action.equals("KEYRELEASED")) {
         event = new GameEvent(53);
      } else if (action.equals("MOVIE")) {
         int start = data.indexOf("=", data.indexOf("@high")) + 1;
         int high = Integer.parseInt(data.substring(start, data.indexOf("|", start)));
         int speedStart = data.indexOf("=", data.indexOf("@speed")) + 1;
         int speed = Integer.parseInt(data.substring(speedStart, data.indexOf("|", speedStart)));
         // -1 and -2 become half and a quarter of the screen height plus one: with screenHeight
         // 320 they give 161 and 81, and other values pass through unchanged.
         if (high == -1) {
            high = GameController.gameCanvas.screenHeight / 2 + 1;
         } else if (high == -2) {
            high = GameController.gameCanvas.screenHeight / 4 + 1;
         }
         event = new GameEvent(high, speed, 47);
      } else if (action.equals("OVERTASK")) {
         int start = data.indexOf("=", data.indexOf("@taskID")) + 1;
         int taskId = Integer.parseInt(data.substring(start, data.indexOf("|", start)));
         event = new GameEvent(taskId, 20);
      } else if (action.equals("GIVEUPTASK")) {
         int start = data.indexOf("=", data.indexOf("@taskID")) + 1;
         int taskId = Integer.parseInt(data.substring(start, data.indexOf("|", start)));
         event = new GameEvent(taskId, 37);
      } else if (action.equals("REINIT")) {
         event = new GameEvent(2);
      } else if (action.equals("SPEAK")) {
         int start = data.indexOf("=", data.indexOf("@man")) + 1;
         int man = Integer.parseInt(data.substring(start, data.indexOf("|", start)));
         int strStart = data.indexOf("=", data.indexOf("@str")) + 1;
         String text = data.substring(strStart, data.indexOf("|", strStart));
         // The text is taken as is up to the next "|", so speech text (and GAMEHINT text) cannot
         // contain "|".
         event = new GameEvent(text, man, 4);
      } else if (action.equals("SMS")) {
         int start = data.indexOf("=", data.indexOf("@costid")) + 1;
         int costId = Integer.parseInt(data.substring(start, data.indexOf("|", start)));
         event = new GameEvent(costId, 45);
      } else if (action.equals("SENCELAYOUT")) {
         boolean isBackground;
         // isBackground depends only on whether "@isbg" appears, and its value is not read. "@src"
         // is read only for background layouts, and "@islapin" only when src is non-empty;
         // otherwise lapin stays -1.
         if (data.indexOf("@isbg") != -1) {
            isBackground = true;
         } else {
            isBackground = false;
         }

         int srcPos;
         String src;
         if (isBackground && (srcPos = data.indexOf("@src")) != -1) {
            int start = data.indexOf("=", srcPos) + 1;
            src = data.substring(start, data.indexOf("|", start));
         } else {
            src = null;
         }

         int lapin = -1;
         if (src != null && !src.equals("")) {
            int lapinPos = data.indexOf("@islapin");
            if (lapinPos != -1) {
               int start = data.indexOf("=", lapinPos) + 1;
               lapin = Integer.parseInt(data.substring(start, data.indexOf("|", start)));
            }
         }
         event = new GameEvent(isBackground, src, lapin, 5);
      } else if (action.equals("GOTOEVENT")) {
         int start = data.indexOf("=", data.indexOf("@beid")) + 1;
         int beid = Integer.parseInt(data.substring(start, data.indexOf("|", start)));
         event = new GameEvent(beid, 6);
      } else if (action.equals("DELEVENT")) {
         int start = data.indexOf("=", data.indexOf("@beid")) + 1;
         int beid = Integer.parseInt(data.substring(start, data.indexOf("|", start)));
         // "@map" is optional for DELEVENT and defaults to the current map; RECEVENT below
         // requires it.
         int map = GameController.currentMapId;
         int mapPos = data.indexOf("@map");
         if (mapPos != -1) {
            int mapStart = data.indexOf("=", mapPos) + 1;
            map = Integer.parseInt(data.substring(mapStart, data.indexOf("|", mapStart)));
         }
         event = new GameEvent(beid, map, 7);
      } else if (action.equals("RECEVENT")) {
         int start = data.indexOf("=", data.indexOf("@beid")) + 1;
         int beid = Integer.parseInt(data.substring(start, data.indexOf("|", start)));
         int mapStart = data.indexOf("=", data.indexOf("@map")) + 1;
         int map = Integer.parseInt(data.substring(mapStart, data.indexOf("|", mapStart)));
         event = new GameEvent(beid, map, 25);
      } else if (action.equals("MOVESCREEN")) {
         int xStart = data.indexOf("=", data.indexOf("@x")) + 1;
         int rawX = Integer.parseInt(data.substring(xStart, data.indexOf("|", xStart)));
         int yStart = data.indexOf("=", data.indexOf("@y")) + 1;
         int y = Integer.parseInt(data.substring(yStart, data.indexOf("|", yStart)));
         // -1 means screen centre, -99 means the player's position
         int x = rawX == -1 ? GameController.gameCanvas.screenWidth / 2 : (rawX == -99 ? this.game.player.x : rawX);
         if (y == -1) {
            y = GameController.gameCanvas.screenHeight / 2;
         } else if (y == -99) {
            y = this.game.player.y;
         }
         int speedStart = data.indexOf("=", data.indexOf("@speed")) + 1;
         int speed = Integer.parseInt(data.substring(speedStart, data.indexOf("|", speedStart)));
         event = new GameEvent(x, y, speed, 8);
      } else if (action.equals("FOCUSSCREEN")) {
         int start = data.indexOf("=", data.indexOf("@man")) + 1;
         int man = Integer.parseInt(data.substring(start, data.indexOf("|", start)));
         int speedStart = data.indexOf("=", data.indexOf("@speed")) + 1;
         int speed = Integer.parseInt(data.substring(speedStart, data.indexOf("|", speedStart)));
         event = new GameEvent(man, speed, 10);
      } else if (action.equals("NPCMOVE")) {
         // Each "@man|@x|@y|@dir" group adds a row {man, x, y, dir}, with -1 and -99 resolved as
         // in MOVESCREEN, and pos moves past each group's dir. The loop also stops when
         // MainCanvas.ready is false, which leaves fewer rows.
         Vector z = new Vector(3);

         while (MainCanvas.ready) {
            int manPos = data.indexOf("@man", pos);
            if (manPos == -1) {
               break;
            }

            int manStart = data.indexOf("=", manPos) + 1;
            int man = Integer.parseInt(data.substring(manStart, data.indexOf("|", manStart)));
            int xStart = data.indexOf("=", data.indexOf("@x", manStart)) + 1;
            int x = Integer.parseInt(data.substring(xStart, data.indexOf("|", xStart)));
            int yStart = data.indexOf("=", data.indexOf("@y", xStart)) + 1;
            int y = Integer.parseInt(data.substring(yStart, data.indexOf("|", yStart)));
            pos = data.indexOf("=", data.indexOf("@dir", yStart)) + 1;
            int dir = Integer.parseInt(data.substring(pos, data.indexOf("|", pos)));
            if (x == -1) {
               x = GameController.gameCanvas.screenWidth / 2;
            } else if (x == -99) {
               x = this.game.player.x;
            }

            if (y == -1) {
               y = GameController.gameCanvas.screenHeight / 2;
            } else if (y == -99) {
               y = this.game.player.y;
            }

            z.addElement(new int[]{man, x, y, dir});
         }

         // Array.newInstance builds a z.size() by 4 int array, and each row is then replaced by
         // the parsed array itself; with no "@man" groups the result has zero rows.
         int[] dimensions = new int[]{z.size(), 4};
         int[][] sm = (int[][])Array.newInstance(Integer.TYPE, dimensions);

         for (int i = 0; i < sm.length; ++i) {
            sm[i] = (int[])z.elementAt(i);
         }

         return new GameEvent(sm, 9);
      } else if (action.equals("NPCACTION")) {
         // Each "@npc" group, with "@action" and "@loop" searched in order after it, adds a row
         // {npc, action, loop}.
         Vector z = new Vector(3);

         while (MainCanvas.ready) {
            int npcPos = data.indexOf("@npc", pos);
            if (npcPos == -1) {
               break;
            }

            int npcStart = data.indexOf("=", npcPos) + 1;
            int npc = Integer.parseInt(data.substring(npcStart, data.indexOf("|", npcStart)));
            int actionStart = data.indexOf("=", data.indexOf("@action", npcStart)) + 1;
            int npcAction = Integer.parseInt(data.substring(actionStart, data.indexOf("|", actionStart)));
            pos = data.indexOf("=", data.indexOf("@loop", actionStart)) + 1;
            z.addElement(new int[]{npc, npcAction, Integer.parseInt(data.substring(pos, data.indexOf("|", pos)))});
         }

         int[] dimensions = new int[]{z.size(), 3};
         int[][] sm = (int[][])Array.newInstance(Integer.TYPE, dimensions);

         for (int i = 0; i < sm.length; ++i) {
            sm[i] = (int[])z.elementAt(i);
         }

         return new GameEvent(sm, 49);
      } else if (action.equals("GOTOSHOP")) {
         int start = data.indexOf("=", data.indexOf("@a")) + 1;
         int shop = Integer.parseInt(data.substring(start, data.indexOf("|", start)));
         event = new GameEvent(shop, 11);
      } else if (action.equals("GOTOPET")) {
         event = new GameEvent(50);
      } else if (action.equals("GOTOEQUIP")) {
         event = new GameEvent(51);
      } else if (action.equals("SELEVENT")) {
         // The "@a" value is the option count; each option reads the next "@str" and the "@beid"
         // after it, so a count of 2 fills strs[0] and IDs[0], then strs[1] and IDs[1]. A negative
         // count makes the array creation throw.
         int start = data.indexOf("=", data.indexOf("@a")) + 1;
         int end = data.indexOf("|", start);
         int count = Integer.parseInt(data.substring(start, end));
         String[] strs = new String[count];
         int[] IDs = new int[count];

         for (int i = 0; i < count; i++) {
            int strStart = data.indexOf("=", data.indexOf("@str", start)) + 1;
            strs[i] = data.substring(strStart, data.indexOf("|", strStart));
            start = data.indexOf("=", data.indexOf("@beid", strStart)) + 1;
            end = data.indexOf("|", start);
            IDs[i] = Integer.parseInt(data.substring(start, end));
         }

         Integer.parseInt(data.substring(start, end));
         event = new GameEvent(strs, IDs, 12);
      } else if (action.equals("ISHAVEITEM")) {
         // count is optional and defaults to 1. The two "@beid" values are read in order after the
         // id (or count): the first becomes yesEvent, the second noEvent.
         int typeStart = data.indexOf("=", data.indexOf("@type")) + 1;
         int type = Integer.parseInt(data.substring(typeStart, data.indexOf("|", typeStart)));
         int idStart = data.indexOf("=", data.indexOf("@id", typeStart)) + 1;
         int id = Integer.parseInt(data.substring(idStart, data.indexOf("|", idStart)));
         int count = 1;
         if (data.indexOf("@count", idStart) != -1) {
            idStart = data.indexOf("=", data.indexOf("@count", idStart)) + 1;
            count = Integer.parseInt(data.substring(idStart, data.indexOf("|", idStart)));
         }
         int yesStart = data.indexOf("=", data.indexOf("@beid", idStart)) + 1;
         int yesEvent = Integer.parseInt(data.substring(yesStart, data.indexOf("|", yesStart)));
         int noStart = data.indexOf("=", data.indexOf("@beid", yesStart)) + 1;
         int noEvent = Integer.parseInt(data.substring(noStart, data.indexOf("|", noStart)));
         event = new GameEvent(type, id, count, yesEvent, noEvent, 13);
      } else if (action.equals("LOSTITEM")) {
         // Same fields as ISHAVEITEM without the two beids; GETITEM below reads them the same way.
         int typeStart = data.indexOf("=", data.indexOf("@type")) + 1;
         int type = Integer.parseInt(data.substring(typeStart, data.indexOf("|", typeStart)));
         int idStart = data.indexOf("=", data.indexOf("@id", typeStart)) + 1;
         int id = Integer.parseInt(data.substring(idStart, data.indexOf("|", idStart)));
         int count = 1;
         if (data.indexOf("@count", idStart) != -1) {
            int countStart = data.indexOf("=", data.indexOf("@count", idStart)) + 1;
            count = Integer.parseInt(data.substring(countStart, data.indexOf("|", countStart)));
         }
         event = new GameEvent(type, id, count, 15);
      } else if (action.equals("GETITEM")) {
         int typeStart = data.indexOf("=", data.indexOf("@type")) + 1;
         int type = Integer.parseInt(data.substring(typeStart, data.indexOf("|", typeStart)));
         int idStart = data.indexOf("=", data.indexOf("@id", typeStart)) + 1;
         int id = Integer.parseInt(data.substring(idStart, data.indexOf("|", idStart)));
         int count = 1;
         if (data.indexOf("@count", idStart) != -1) {
            int countStart = data.indexOf("=", data.indexOf("@count", idStart)) + 1;
            count = Integer.parseInt(data.substring(countStart, data.indexOf("|", countStart)));
         }
         event = new GameEvent(type, id, count, 17);
      } else if (action.equals("ISHAVEMONEY")) {
         // Both beids are searched from the start of the line, and "@money" may sit anywhere; the
         // arguments go in the order yes, no, money.
         int yesStart = data.indexOf("=", data.indexOf("@beid", 0)) + 1;
         int yesEvent = Integer.parseInt(data.substring(yesStart, data.indexOf("|", yesStart)));
         int noStart = data.indexOf("=", data.indexOf("@beid", yesStart)) + 1;
         int noEvent = Integer.parseInt(data.substring(noStart, data.indexOf("|", noStart)));
         int moneyStart = data.indexOf("=", data.indexOf("@money")) + 1;
         int money = Integer.parseInt(data.substring(moneyStart, data.indexOf("|", moneyStart)));
         event = new GameEvent(yesEvent, noEvent, money, 14);
      } else if (action.equals("NOKEYTIME")) {
         int start = data.indexOf("=", data.indexOf("@a", 0)) + 1;
         int time = Integer.parseInt(data.substring(start, data.indexOf("|", start)));
         event = new GameEvent(time, 58);
      } else if (action.equals("ISHAVELEVEL")) {
         int levelStart = data.indexOf("=", data.indexOf("@level")) + 1;
         int level = Integer.parseInt(data.substring(levelStart, data.indexOf("|", levelStart)));
         int yesStart = data.indexOf("=", data.indexOf("@beid", levelStart)) + 1;
         int yesEvent = Integer.parseInt(data.substring(yesStart, data.indexOf("|", yesStart)));
         int noStart = data.indexOf("=", data.indexOf("@beid", yesStart)) + 1;
         int noEvent = Integer.parseInt(data.substring(noStart, data.indexOf("|", noStart)));
         event = new GameEvent(yesEvent, noEvent, level, 56);
      } else if (action.equals("ISKILL")) {
         // "@monster" and "@count" are first occurrences in the line, and the two beids are read
         // in order after the count.
         int monsterStart = data.indexOf("=", data.indexOf("@monster")) + 1;
         int monster = Integer.parseInt(data.substring(monsterStart, data.indexOf("|", monsterStart)));
         int countStart = data.indexOf("=", data.indexOf("@count")) + 1;
         int count = Integer.parseInt(data.substring(countStart, data.indexOf("|", countStart)));
         int yesStart = data.indexOf("=", data.indexOf("@beid", countStart)) + 1;
         int yesEvent = Integer.parseInt(data.substring(yesStart, data.indexOf("|", yesStart)));
         int noStart = data.indexOf("=", data.indexOf("@beid", yesStart)) + 1;
         int noEvent = Integer.parseInt(data.substring(noStart, data.indexOf("|", noStart)));
         event = new GameEvent(monster, yesEvent, noEvent, count, 48);
      } else if (action.equals("ISSMS")) {
         int yesStart = data.indexOf("=", data.indexOf("@beid", 0)) + 1;
         int yesEvent = Integer.parseInt(data.substring(yesStart, data.indexOf("|", yesStart)));
         int noStart = data.indexOf("=", data.indexOf("@beid", yesStart)) + 1;
         int noEvent = Integer.parseInt(data.substring(noStart, data.indexOf("|", noStart)));
         int costStart = data.indexOf("=", data.indexOf("@costid")) + 1;
         int costId = Integer.parseInt(data.substring(costStart, data.indexOf("|", costStart)));
         event = new GameEvent(yesEvent, noEvent, costId, 46);
      } else if (action.equals("LOSTMONEY")) {
         int start = data.indexOf("=", data.indexOf("@money")) + 1;
         int money = Integer.parseInt(data.substring(start, data.indexOf("|", start)));
         event = new GameEvent(money, 16);
      } else if (action.equals("GETMONEY")) {
         int start = data.indexOf("=", data.indexOf("@money")) + 1;
         int money = Integer.parseInt(data.substring(start, data.indexOf("|", start)));
         event = new GameEvent(money, 18);
      } else if (action.equals("GAMEHINT")) {
         int start = data.indexOf("=", data.indexOf("@type")) + 1;
         int type = Integer.parseInt(data.substring(start, data.indexOf("|", start)));
         int strStart = data.indexOf("=", data.indexOf("@str")) + 1;
         String text = data.substring(strStart, data.indexOf("|", strStart));
         event = new GameEvent(text, type, 21);
      } else if (action.equals("SETMOTION")) {
         // The "@count" value sets how many {man, a} rows follow, each read after the previous
         // one. With a count of 0 or less, sm stays null, the loop does not run, and GameEvent
         // receives null.
         int start = data.indexOf("=", data.indexOf("@count")) + 1;
         int count = Integer.parseInt(data.substring(start, data.indexOf("|", start)));
         int[][] sm = null;
         if (count > 0) {
            int[] dimensions = new int[]{count, 2};
            sm = (int[][])Array.newInstance(Integer.TYPE, dimensions);
         }

         for (int i = 0; i < count; i++) {
            int manStart = data.indexOf("=", data.indexOf("@man", start)) + 1;
            sm[i][0] = Integer.parseInt(data.substring(manStart, data.indexOf("|", manStart)));
            start = data.indexOf("=", data.indexOf("@a", manStart)) + 1;
            sm[i][1] = Integer.parseInt(data.substring(start, data.indexOf("|", start)));
         }

         event = new GameEvent(sm, 22);
      } else if (action.equals("DELVECTOR")) {
         // The int[] is {map, type, id}, in the same order as the game.recipes entries the loaders
         // check; RECVECTOR builds the same triple with a different trailing number.
         int typeStart = data.indexOf("=", data.indexOf("@type", 0)) + 1;
         int type = Integer.parseInt(data.substring(typeStart, data.indexOf("|", typeStart)));
         int idStart = data.indexOf("=", data.indexOf("@id", typeStart)) + 1;
         int id = Integer.parseInt(data.substring(idStart, data.indexOf("|", idStart)));
         int mapStart = data.indexOf("=", data.indexOf("@map", idStart)) + 1;
         event = new GameEvent(null, new int[]{Integer.parseInt(data.substring(mapStart, data.indexOf("|", mapStart))), type, id}, 23);
      } else if (action.equals("RECVECTOR")) {
         int typeStart = data.indexOf("=", data.indexOf("@type", 0)) + 1;
         int type = Integer.parseInt(data.substring(typeStart, data.indexOf("|", typeStart)));
         int idStart = data.indexOf("=", data.indexOf("@id", typeStart)) + 1;
         int id = Integer.parseInt(data.substring(idStart, data.indexOf("|", idStart)));
         int mapStart = data.indexOf("=", data.indexOf("@map", idStart)) + 1;
         event = new GameEvent(null, new int[]{Integer.parseInt(data.substring(mapStart, data.indexOf("|", mapStart))), type, id}, 24);
      } else if (action.equals("SENDMAN")) {
         // Parsed exactly like NPCMOVE, with -1 and -99 resolved the same way; only the trailing
         // number differs.
         Vector z = new Vector(3);

         while (MainCanvas.ready) {
            int manPos = data.indexOf("@man", pos);
            if (manPos == -1) {
               break;
            }

            int manStart = data.indexOf("=", manPos) + 1;
            int man = Integer.parseInt(data.substring(manStart, data.indexOf("|", manStart)));
            int xStart = data.indexOf("=", data.indexOf("@x", manStart)) + 1;
            int x = Integer.parseInt(data.substring(xStart, data.indexOf("|", xStart)));
            int yStart = data.indexOf("=", data.indexOf("@y", xStart)) + 1;
            int y = Integer.parseInt(data.substring(yStart, data.indexOf("|", yStart)));
            pos = data.indexOf("=", data.indexOf("@dir", yStart)) + 1;
            int dir = Integer.parseInt(data.substring(pos, data.indexOf("|", pos)));
            if (x == -1) {
               x = GameController.gameCanvas.screenWidth / 2;
            } else if (x == -99) {
               x = this.game.player.x;
            }

            if (y == -1) {
               y = GameController.gameCanvas.screenHeight / 2;
            } else if (y == -99) {
               y = this.game.player.y;
            }

            z.addElement(new int[]{man, x, y, dir});
         }

         int[] dimensions = new int[]{z.size(), 4};
         int[][] sm = (int[][])Array.newInstance(Integer.TYPE, dimensions);

         for (int i = 0; i < sm.length; ++i) {
            sm[i] = (int[])z.elementAt(i);
         }

         return new GameEvent(sm, 27);
      } else if (action.equals("RELIVE")) {
         // RELIVE, CLEANPOINT, GAMESTART and GAMEOVER carry no values, like COLOR, KEYRELEASED,
         // REINIT, GOTOPET, GOTOEQUIP and DELCOUNTTIME.
         event = new GameEvent(28);
      } else if (action.equals("CLEANPOINT")) {
         event = new GameEvent(38);
      } else if (action.equals("GAMESTART")) {
         event = new GameEvent(39);
      } else if (action.equals("GAMEOVER")) {
         event = new GameEvent(42);
      } else if (action.equals("DELANI")) {
         int start = data.indexOf("=", data.indexOf("@id", 0)) + 1;
         int id = Integer.parseInt(data.substring(start, data.indexOf("|", start)));
         event = new GameEvent(id, 44);
      } else if (action.equals("PLAYANI")) {
         // Each "@id" group reads id, type, typeid, x, y, action, loop and laststop into an
         // eight-value row. The fields must keep this order, since a "@type" search would also
         // match "@typeid" if that came first.
         Vector z = new Vector(3);

         while (MainCanvas.ready) {
            int idPos = data.indexOf("@id", pos);
            if (idPos == -1) {
               break;
            }

            int idStart = data.indexOf("=", idPos) + 1;
            int id = Integer.parseInt(data.substring(idStart, data.indexOf("|", idStart)));
            int typeStart = data.indexOf("=", data.indexOf("@type", idStart)) + 1;
            int type = Integer.parseInt(data.substring(typeStart, data.indexOf("|", typeStart)));
            int typeIdStart = data.indexOf("=", data.indexOf("@typeid", typeStart)) + 1;
            int typeId = Integer.parseInt(data.substring(typeIdStart, data.indexOf("|", typeIdStart)));
            int xStart = data.indexOf("=", data.indexOf("@x", typeIdStart)) + 1;
            int x = Integer.parseInt(data.substring(xStart, data.indexOf("|", xStart)));
            int yStart = data.indexOf("=", data.indexOf("@y", xStart)) + 1;
            int y = Integer.parseInt(data.substring(yStart, data.indexOf("|", yStart)));
            int actionStart = data.indexOf("=", data.indexOf("@action", yStart)) + 1;
            int aniAction = Integer.parseInt(data.substring(actionStart, data.indexOf("|", actionStart)));
            int loopStart = data.indexOf("=", data.indexOf("@loop", actionStart)) + 1;
            int loop = Integer.parseInt(data.substring(loopStart, data.indexOf("|", loopStart)));
            pos = data.indexOf("=", data.indexOf("@laststop", loopStart)) + 1;
            z.addElement(new int[]{id, type, typeId, x, y, aniAction, loop,
                  Integer.parseInt(data.substring(pos, data.indexOf("|", pos)))});
         }

         int[] dimensions = new int[]{z.size(), 8};
         int[][] sm = (int[][])Array.newInstance(Integer.TYPE, dimensions);

         for (int i = 0; i < sm.length; ++i) {
            sm[i] = (int[])z.elementAt(i);
         }

         return new GameEvent(sm, 43);
      } else if (action.equals("GAMESAVE")) {
         int start = data.indexOf("=", data.indexOf("@a", 0)) + 1;
         int value = Integer.parseInt(data.substring(start, data.indexOf("|", start)));
         event = new GameEvent(value, 40);
      } else if (action.equals("WAIT")) {
         int start = data.indexOf("=", data.indexOf("@a", 0)) + 1;
         int value = Integer.parseInt(data.substring(start, data.indexOf("|", start)));
         event = new GameEvent(value, 29);
      } else if (action.equals("MONSTERITEM")) {
         // Each "@id" group adds a row {id, type, tid, rnd}, with the fields read in that order
         // after the id.
         Vector z = new Vector(3);

         while (MainCanvas.ready) {
            int idPos = data.indexOf("@id", pos);
            if (idPos == -1) {
               break;
            }

            int idStart = data.indexOf("=", idPos) + 1;
            int id = Integer.parseInt(data.substring(idStart, data.indexOf("|", idStart)));
            int typeStart = data.indexOf("=", data.indexOf("@type", idStart)) + 1;
            int type = Integer.parseInt(data.substring(typeStart, data.indexOf("|", typeStart)));
            int tidStart = data.indexOf("=", data.indexOf("@tid", typeStart)) + 1;
            int tid = Integer.parseInt(data.substring(tidStart, data.indexOf("|", tidStart)));
            pos = data.indexOf("=", data.indexOf("@rnd", tidStart)) + 1;
            z.addElement(new int[]{id, type, tid, Integer.parseInt(data.substring(pos, data.indexOf("|", pos)))});
         }

         int[] dimensions = new int[]{z.size(), 4};
         int[][] sm = (int[][])Array.newInstance(Integer.TYPE, dimensions);

         for (int i = 0; i < sm.length; ++i) {
            sm[i] = (int[])z.elementAt(i);
         }

         return new GameEvent(sm, 30);
      } else if (action.equals("DELMONSTERITEM")) {
         // DELMONSTERITEM, COUNTKILL, DELCOUNTKILL and DELANI each read only the first "@id" value
         // in the line.
         int start = data.indexOf("=", data.indexOf("@id", 0)) + 1;
         int id = Integer.parseInt(data.substring(start, data.indexOf("|", start)));
         event = new GameEvent(id, 31);
      } else if (action.equals("ADDPOINT")) {
         int typeStart = data.indexOf("=", data.indexOf("@type", 0)) + 1;
         int type = Integer.parseInt(data.substring(typeStart, data.indexOf("|", typeStart)));
         int numStart = data.indexOf("=", data.indexOf("@num", typeStart)) + 1;
         int num = Integer.parseInt(data.substring(numStart, data.indexOf("|", numStart)));
         event = new GameEvent(type, num, 32);
      } else if (action.equals("COUNTKILL")) {
         int start = data.indexOf("=", data.indexOf("@id", 0)) + 1;
         int id = Integer.parseInt(data.substring(start, data.indexOf("|", start)));
         event = new GameEvent(id, 33);
      } else if (action.equals("DELCOUNTKILL")) {
         int start = data.indexOf("=", data.indexOf("@id", 0)) + 1;
         int id = Integer.parseInt(data.substring(start, data.indexOf("|", start)));
         event = new GameEvent(id, 34);
      } else if (action.equals("COUNTTIME")) {
         int start = data.indexOf("=", data.indexOf("@id", 0)) + 1;
         int id = Integer.parseInt(data.substring(start, data.indexOf("|", start)));
         event = new GameEvent(id, 35);
      } else if (action.equals("DELCOUNTTIME")) {
         event = new GameEvent(36);
      } else if (action.equals("QUAKE")) {
         int start = data.indexOf("=", data.indexOf("@a", 0)) + 1;
         int value = Integer.parseInt(data.substring(start, data.indexOf("|", start)));
         event = new GameEvent(value, 41);
      } else if (action.equals("SETTASKMOTION")) {
         // Works like SETMOTION, but each row's second value comes from "@tm"; a count of 0 or
         // less again leaves sm null.
         int start = data.indexOf("=", data.indexOf("@count")) + 1;
         int count = Integer.parseInt(data.substring(start, data.indexOf("|", start)));
         int[][] sm = null;
         if (count > 0) {
            int[] dimensions = new int[]{count, 2};
            sm = (int[][])Array.newInstance(Integer.TYPE, dimensions);
         }

         for (int i = 0; i < count; i++) {
            int manStart = data.indexOf("=", data.indexOf("@man", start)) + 1;
            sm[i][0] = Integer.parseInt(data.substring(manStart, data.indexOf("|", manStart)));
            start = data.indexOf("=", data.indexOf("@tm", manStart)) + 1;
            sm[i][1] = Integer.parseInt(data.substring(start, data.indexOf("|", start)));
         }

         event = new GameEvent(sm, 57);
      } else {
         // Any name not matched above, including one that differs only in letter case, gives null.
         event = null;
      }

      return event;
   }
}
