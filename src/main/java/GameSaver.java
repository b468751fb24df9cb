/*
 * Serializes game and player state into one shared byte buffer and stores it in MIDP record
 * stores. There is one store per save slot, plus a shared store for the SmsBilling feature flags
 * and the slot play times. writeBool/writeInt append at the writer cursor while saving, and
 * readBool/readInt consume from it while loading. Each save method and its load counterpart must
 * therefore list fields in the same order. Except for slot id 99, saveGame first refreshes the
 * shared store through saveSlotInfo, and loadGlobal reads that store back into the slot list. Id
 * 99 uses a shorter layout without position, map, task lists and slot arrays.
 */
import javax.microedition.rms.RecordStore;

public class GameSaver {

	/**
	 * Holds the bytes being written, or the record just read; each save method allocates a fresh
	 * 10000-byte array.
	 */
	byte[] buffer = null;
	/**
	 * Cursor into buffer; each write or read advances it by 1 byte per boolean and 5 per int, so
	 * after saving it equals the record length.
	 */
	int writer = 0;

	GameController game;
	MainCanvas slots;

	public GameSaver(GameController game, MainCanvas slots) {
		this.game = game;
		this.slots = slots;
		writer = 0;
	}

	/**
	 * Booleans take one byte: 1 for true and -1 for false.
	 */
	private void writeBool(boolean v) {
		if (v)
			buffer[writer] = 1;
		else
			buffer[writer] = -1;
		writer++;
	}

	/**
	 * Any byte other than 1 reads as false.
	 */
	private boolean readBool() {
		boolean ret = buffer[writer] == 1;
		writer++;
		return ret;
	}

	/**
	 * An int is a sign byte (a boolean, true for zero or positive) followed by its magnitude in
	 * four little-endian bytes; -300 becomes -1, then 0x2C, 0x01, 0, 0.
	 */
	private void writeInt(int v) {
		int i, v1;
		if (v < 0) {
			writeBool(false);
			v *= -1;
		} else
			writeBool(true);

		for (i = writer; i < writer + 4; i++) {
			v1 = v;
			v1 >>= (i - writer) * 8;
			buffer[i] = (byte) (v1 & 0xFF);
		}
		writer += 4;
	}

	/**
	 * Rebuilds the magnitude from the four bytes and reapplies the sign, so the -300 example reads
	 * back as 0x12C = 300 times -1. Magnitudes below 2^28 round-trip, because the upper bits of
	 * the top byte are dropped.
	 */
	private int readInt() {
		int i;
		if (!readBool())
			i = -1;
		else
			i = 1;

		// little-endian, only the low 4 bits of the highest byte are used
		int v = (((buffer[writer + 3] & 0xF) << 8 | buffer[writer + 2] & 0xFF) << 8
				| buffer[writer + 1] & 0xFF) << 8 | buffer[writer] & 0xFF;

		writer += 4;
		return v * i;
	}

	/**
	 * Reads the shared store written by saveSlotInfo: the seven feature flags, then currentSlot,
	 * then for each slot a presence flag and, if it is set, the play time in minutes handed to
	 * setTimeText. An empty store leaves every value unchanged, and any exception is only logged.
	 */
	public void loadGlobal() {
		try {
			RecordStore recordStore = RecordStore.openRecordStore(
					MainCanvas.gameName + "GameStore", true);

			if (recordStore.getNumRecords() == 0) {
				recordStore.closeRecordStore();
				return;
			}

			writer = 0;
			// Only record 1 is used; the save methods add it on the first write and overwrite it
			// afterwards.
			buffer = recordStore.getRecord(1);

			// The read order must match the write order in saveSlotInfo, including drop before
			// gold.
			SmsBilling.expBoostEnabled = readBool();
			SmsBilling.dropBoostEnabled = readBool();
			SmsBilling.goldBoostEnabled = readBool();
			SmsBilling.instantSaveEnabled = readBool();
			SmsBilling.mapTeleportEnabled = readBool();
			SmsBilling.storyContinueEnabled = readBool();
			SmsBilling.storyAllEnabled = readBool();
			SmsBilling.currentSlot = readInt();
			// load used slots info
			for (int i = 0; i < slots.timeTexts.length; i++) {
				// Slots whose flag is false keep the text they already show.
				if (readBool()) {
					int time = readInt();
					slots.setTimeText(i, time);
				}
			}
			recordStore.closeRecordStore();
		} catch (Exception ex) {
			System.out.println("load game error");
		}
	}

	/**
	 * Writes one slot's record to the store named gameName + "Game" + id. saveSlotInfo must run
	 * before the buffer is reset here, because both methods share buffer and writer.
	 */
	public void saveGame(int game_id) {
		if (game_id != 99)
			saveSlotInfo(game_id);
		try {
			buffer = null;
			// A record larger than 10000 bytes runs past the array; the catch logs it and nothing
			// is stored.
			buffer = new byte[10000]; // up to 10000 bytes
			writer = 0;
			RecordStore recordStore =

			RecordStore.openRecordStore(MainCanvas.gameName + "Game"
					+ game_id, true);
			writeInt(MainCanvas.gameSpeed);
			// Position, facing and map are written only for ordinary slots, and loadGame skips the
			// same four ints for id 99.
			if (game_id != 99) {
				writeInt(game.player.x);
				writeInt(game.player.y);
				writeInt(game.player.getFacing());
				writeInt(GameController.currentMapId);
			}
			writeBool(game.mapChangePending);
			writeBool(GameController.showHitBoxes);
			writeBool(game.autoSaveEnabled);
			writeInt(GameController.frameCounter);
			writeInt(GameController.gold);
			writeBool(game.timedTaskActive);
			writeInt(game.timedTaskSeconds);

			writeInt(game.player.level);
			writeInt(game.player.stat0);
			writeInt(game.player.stat1);
			writeInt(game.player.stat2);
			writeInt(game.player.stat3);
			writeInt(game.player.stat6);
			writeInt(game.player.maxPoints);
			writeInt(game.player.pointsLeft);
			writeInt(game.actorManager.dropCount);
			writeInt(game.actorManager.hitCount);
			writeInt(game.actorManager.missCount);
			writeInt(game.actorManager.critCount);
			writeInt(game.actorManager.comboCount);
			writeInt(game.actorManager.bonusCount);

			if (game_id != 99) {
				// Each list is written as its size followed by its elements, and loadGame uses the
				// size as its loop bound. Fixed arrays such as TaskLoader.tasks are written
				// without a size, so their length must be the same when loading.
				writeInt(game.taskMotions.size());
				for (int i = 0; i < game.taskMotions.size(); i++) {
					// status
					int[] status = (int[]) game.taskMotions.elementAt(i);
					writeInt(status[0]);
					writeInt(status[1]);
				}
				writeInt(game.killCounts.length);
				for (int i = 0; i < game.killCounts.length; i++) {
					writeInt(game.killCounts[i][0]);
					writeInt(game.killCounts[i][1]);
				}
				for (int i = 0; i < TaskLoader.tasks.length; i++) {
					writeInt(TaskLoader.tasks[i].typeId);
					writeBool(TaskLoader.tasks[i].visible);
				}
				writeInt(game.recipes.size());
				for (int i = 0; i < game.recipes.size(); i++) {
					int[] item_amount = (int[]) game.recipes.elementAt(i);
					writeInt(item_amount[0]);
					writeInt(item_amount[1]);
					writeInt(item_amount[2]);
				}
				writeInt(game.removedEvents.size());
				for (int i = 0; i < game.removedEvents.size(); i++) {
					int[] times = (int[]) game.removedEvents.elementAt(i);
					writeInt(times[0]);
					writeInt(times[1]);
				}
				writeInt(game.tempStates.size());
				for (int i = 0; i < game.tempStates.size(); i++) {
					// status
					int[] status = (int[]) game.tempStates.elementAt(i);
					writeInt(status[0]);
					writeInt(status[1]);
					writeInt(status[2]);
					writeInt(status[3]);
				}
				writeInt(game.clearedRecords.size());
				for (int i = 0; i < game.clearedRecords.size(); i++) {
					// status
					int[] records = (int[]) game.clearedRecords.elementAt(i);
					writeInt(records[0]);
					writeInt(records[1]);
				}
			}
			// player
			writeInt(game.player.levelBonusPoints);
			writeInt(game.player.skillBonus);

			writeInt(game.player.inventory.size());
			for (int i = 0; i < game.player.inventory.size(); i++) {
				LevelSlot m = (LevelSlot) game.player.inventory
						.elementAt(i);
				writeInt(m.groupIndex);
				writeInt(m.slot);
				writeInt(m.slotCount);
				// The flag field exists only for group-6 items, and loadGame reads it under the
				// same test.
				if (m.groupIndex == 6)
					writeInt(m.flag);

			}

			for (int i = 0; i < game.player.equipped.length; i++) {
				LevelSlot m = game.player.equipped[i];
				// Each equipment slot gets a presence boolean, so an empty slot costs one byte and
				// the slots stay aligned on load.
				if (m == null)
					writeBool(false);
				else {
					writeBool(true);
					writeInt(m.groupIndex);
					writeInt(m.slot);
					writeInt(m.slotCount);
					if (m.groupIndex == 6)
						writeInt(m.flag);

				}

			}
			writeInt(game.player.experience);
			writeInt(game.player.hp);
			writeInt(game.player.mp);
			writeInt(game.player.skillPoints);

			// player slots
			if (game_id != 99) {
				for (int i = 0; i < game.player.skillSlots.length; i++)
					writeInt(game.player.skillSlots[i]);
				for (int i = 0; i < game.player.quickSlots.length; i++) {
					writeInt(game.player.quickSlots[i][0]);
					writeInt(game.player.quickSlots[i][1]);
				}
				for (int i = 0; i < game.player.sideTaskStates.length; i++)
					writeInt(game.player.sideTaskStates[i]);
				writeInt(game.player.currentTaskId);
			}

			// active skills
			for (int i = 0; i < game.player.skills.length; i++) {
				Actor m = game.player.skills[i];
				if (m == null) {
					writeBool(false);
				} else {
					writeBool(true);
					writeInt(m.kind);
					writeInt(m.dataId);
					writeInt(m.state);
				}
			}
			
			// Record 1 is added on the first save to this store and replaced afterwards; writer
			// gives the exact byte count.
			if (recordStore.getNumRecords() == 0) // 没有任何记录，直接写入
				recordStore.addRecord(buffer, 0, writer);
			else
				// 修改第一条数据
				recordStore.setRecord(1, buffer, 0, writer);

			recordStore.closeRecordStore();

			//显示游戏保存的信息
			if(game_id!=99){
				game.showMessage("保存成功");
			}
		} catch (Exception ex) {
			System.out.println("save game error");
		}
	}

	/**
	 * Saves the shared store that loadGlobal reads: the seven SmsBilling flags, currentSlot and
	 * one entry per slot text. First it adds the time since startTimeMillis to playMinutes and
	 * writes the total into slot cur, so the stored times include the current session.
	 */
	public void saveSlotInfo(int cur) {
		try {
			buffer = null;
			buffer = new byte[10000]; // up to 10000 bytes
			writer = 0;
			writeBool(SmsBilling.expBoostEnabled);
			writeBool(SmsBilling.dropBoostEnabled);
			writeBool(SmsBilling.goldBoostEnabled);
			writeBool(SmsBilling.instantSaveEnabled);
			writeBool(SmsBilling.mapTeleportEnabled);
			writeBool(SmsBilling.storyContinueEnabled);
			writeBool(SmsBilling.storyAllEnabled);
			writeInt(SmsBilling.currentSlot);
			RecordStore recordStore =

			RecordStore.openRecordStore(MainCanvas.gameName + "GameStore", true);

			// play time in minutes
			game.playMinutes += (System
					.currentTimeMillis() - game.startTimeMillis) / 1000 / 60 + 1;
			// The addition above counts whole elapsed minutes plus one, so 150000 ms gives 2 + 1 =
			// 3. Restarting the clock here stops the same interval from being counted twice.
			game.startTimeMillis = System.currentTimeMillis();
			slots.setTimeText(cur, game.playMinutes);
			for (int i = 0; i < slots.timeTexts.length; i++) {
				// An unused slot shows "空"; all other texts are "hours:minutes" pairs packed as
				// hours*60+minutes, so "2:15" becomes 135.
				if (slots.timeTexts[i].equals("空"))
					writeBool(false);
				else {
					writeBool(true);
					int colon = slots.timeTexts[i].indexOf(":", 0);
					int hours = Integer.parseInt(slots.timeTexts[i].substring(0, colon));
					int minutes = Integer.parseInt(slots.timeTexts[i].substring(colon + 1,
							slots.timeTexts[i].length()));
					writeInt(hours * 60 + minutes);
				}
			}
			if (recordStore.getNumRecords() == 0) // 没有任何记录，直接写入
				recordStore.addRecord(buffer, 0, writer);
			else
				// 修改第一条数据
				recordStore.setRecord(1, buffer, 0, writer);

			recordStore.closeRecordStore();
		} catch (Exception ex) {
			System.out.println("save game error");
		}
	}

	/**
	 * Restores a slot written by saveGame, reading fields in the same order and under the same
	 * id-99 tests. Returns false when the slot text ends with "空", when the store has no record,
	 * or on any exception. A failure partway leaves the fields read so far already applied.
	 */
	public boolean loadGame(int game_id) {
		if (game_id != 99) {
			if (slots.timeTexts[game_id].endsWith("空")) {
				return false;
			}
			// For ordinary slots the play clock comes from the "hours:minutes" slot text, so
			// "1:05" gives 65 minutes, and timing restarts from now.
			int colon = slots.timeTexts[game_id].indexOf(":", 0);
			int hours = Integer.parseInt(slots.timeTexts[game_id].substring(0, colon));
			int minutes = Integer.parseInt(slots.timeTexts[game_id].substring(colon + 1,
					slots.timeTexts[game_id].length()));
			this.game.playMinutes = minutes + hours * 60;
			this.game.startTimeMillis = System.currentTimeMillis();
		}
		try {
			RecordStore recordStore =

			RecordStore.openRecordStore(MainCanvas.gameName + "Game"
					+ game_id, true);
			if (recordStore.getNumRecords() == 0) {
				recordStore.closeRecordStore();
				return false;
			}

			// 这里只处理保存的档，不和游戏本身混淆，所以都用1
			buffer = recordStore.getRecord(1);
			writer = 0;

			MainCanvas.gameSpeed = readInt();
			if (game_id != 99) {
				game.player.x = readInt();
				game.player.y = readInt();
				// Facing is restored through setState instead of a field.
				game.player.setState(readInt(), 0, -1);
				GameController.currentMapId = readInt();
			}
			game.mapChangePending = readBool();
			GameController.showHitBoxes = readBool();
			game.autoSaveEnabled = readBool();
			GameController.frameCounter = readInt();
			GameController.gold = readInt();
			game.timedTaskActive = readBool();
			game.timedTaskSeconds = readInt();

			game.player.level = readInt();
			game.player.stat0 = readInt();
			game.player.stat1 = readInt();
			game.player.stat2 = readInt();
			game.player.stat3 = readInt();
			game.player.stat6 = readInt();
			game.player.maxPoints = readInt();
			game.player.pointsLeft = readInt();
			game.actorManager.dropCount = readInt();
			game.actorManager.hitCount = readInt();
			game.actorManager.missCount = readInt();
			game.actorManager.critCount = readInt();
			game.actorManager.comboCount = readInt();
			game.actorManager.bonusCount = readInt();

			if (game_id != 99) {
				int nSize = readInt();
				for (int i = 0; i < nSize; i++) {
					// status
					int[] status = new int[2];
					status[0] = readInt();
					status[1] = readInt();
					// Loaded entries are appended to taskMotions, recipes, removedEvents,
					// tempStates and clearedRecords without clearing them first, while killCounts
					// is replaced by a new array.
					game.taskMotions.addElement(status);
				}
				nSize = readInt();
				game.killCounts = new int[nSize][2];

				for (int i = 0; i < nSize; i++) {
					game.killCounts[i][0] = readInt();
					game.killCounts[i][1] = readInt();
				}
				for (int i = 0; i < TaskLoader.tasks.length; i++) {
					TaskLoader.tasks[i].typeId = readInt();
					TaskLoader.tasks[i].visible = readBool();
				}
				nSize = readInt();
				for (int i = 0; i < nSize; i++) {
					int[] item_unit = new int[3];
					item_unit[0] = readInt();
					item_unit[1] = readInt();
					item_unit[2] = readInt();
					game.recipes.addElement(item_unit);
				}
				nSize = readInt();
				for (int i = 0; i < nSize; i++) {
					int[] times = new int[2];
					times[0] = readInt();
					times[1] = readInt();
					game.removedEvents.addElement(times);
				}
				nSize = readInt();
				for (int i = 0; i < nSize; i++) {
					// status
					int[] status = new int[4];
					status[0] = readInt();
					status[1] = readInt();
					status[2] = readInt();
					status[3] = readInt();
					game.tempStates.addElement(status);
				}
				nSize = readInt();
				for (int i = 0; i < nSize; i++) {
					// record
					int[] records = new int[4];
					records[0] = readInt();
					records[1] = readInt();
					game.clearedRecords.addElement(records);
				}
			}
			// player
			game.player.levelBonusPoints = readInt();
			game.player.skillBonus = readInt();
			int nSize = readInt();
			for (int i = 0; i < nSize; i++) {
				int groupIndex = readInt();
				int itemIndex = readInt();
				// The item is rebuilt from group and item index, then the fields the constructor does
				// not take are read.
				LevelSlot m = ItemTable.newItemInstance(groupIndex, itemIndex);
				m.slotCount = readInt();
				if (m.groupIndex == 6) {
					m.flag = readInt();
				}
				game.player.inventory.addElement(m);
			}

			for (int i = 0; i < game.player.equipped.length; i++) {
				if (readBool()) {
					int groupIndex = readInt();
					int itemIndex = readInt();
					LevelSlot m = ItemTable.newItemInstance(groupIndex, itemIndex);
					m.slotCount = readInt();
					if (m.groupIndex == 6) {
						m.flag = readInt();
					}
					game.player.equipped[i] = m;
				}
			}

			game.player.experience = readInt();
			game.player.hp = readInt();
			game.player.mp = readInt();
			game.player.skillPoints = readInt();
			if (game_id != 99) {
				// player slots
				for (int i = 0; i < game.player.skillSlots.length; i++)
					game.player.skillSlots[i] = readInt();
				for (int i = 0; i < game.player.quickSlots.length; i++) {
					game.player.quickSlots[i][0] = readInt();
					game.player.quickSlots[i][1] = readInt();
				}
				for (int i = 0; i < game.player.sideTaskStates.length; i++)
					game.player.sideTaskStates[i] = readInt();
				game.player.currentTaskId = readInt();
			}
			// active skills
			for (int i = 0; i < game.player.skills.length; i++) {
				if (readBool()) {
					// Java evaluates arguments left to right, so the kind is read before the data
					// id, matching the write order.
					game.player.skills[i] = new Actor(game,
							(byte) readInt(), readInt(), 1);
					game.player.skills[i].state = readInt();
					// Sizes the rebuilt skill actor once its state is restored.
					game.actorManager.initDimensions(game.player.skills[i]);
				}
			}
			recordStore.closeRecordStore();

		} catch (Exception ex) {
			System.out.println("load game error");
			return false;
		}
		return true;
	}
}
