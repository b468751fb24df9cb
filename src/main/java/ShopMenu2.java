/**
 * Shows a two-page shop over the game screen. Page 0 lists paid features with a slide-in hint, and
 * confirming entry 5 opens page 1, a centred list of equipment names. handleInput moves a wrapping
 * cursor and, on confirm, calls SmsBilling.requestFeature. On page 0 the cursor index is the
 * feature id; page-1 choices store the index in lastChoice and request feature 5. Back goes from
 * page 1 to page 0, or pops the game state from page 0.
 */
public class ShopMenu2 {

	/**
	 * Static so that SmsBilling.buildPrompt can read the equipment index chosen on page 1 when it
	 * writes the prompt for feature 5.
	 */
	static int lastChoice = 0;
	String[] itemLabels = { "双倍经验", "双倍金钱", "双倍掉落", "购买金币", "等级提升", "极品装备",
			"洗点" };
	String[] itemHints = { "#怪物掉落经验翻倍", "#怪物掉落金钱翻倍", "#怪物掉落物品几率翻倍",
			"#可得到10000金币", "#等级提升3级", "#购买一件顶级准备", "#取消已加的属性点和技能点" };
	String[] equipLabels = { "轩辕枪", "轩辕头盔", "轩辕裤", "轩辕衣", "轩辕靴" };
	GameController owner = null;
	int cursor = 0;
	int page = 0;
	int spare = 0;

	public ShopMenu2(GameController out) {
		owner = out;
	}

	public void clearDialog() {
		owner.bagBg = null;
	}

	public void paint(javax.microedition.lcdui.Graphics p) {
		owner.drawMap(p);
		owner.drawTiles(p);
		
		// One extra 32-pixel tile per axis covers the remainder; a 240-pixel width gives 8 columns
		// spanning 256 pixels.
		int width = GameController.gameCanvas.screenWidth / 32 + 1;
		int height = GameController.gameCanvas.screenHeight / 32 + 1;
		for(int i = 0; i <  width; i++) {
			for( int j = 0; j < height; j++) {
				p.drawImage(background, i * 32, j * 32, 0);
			}
		}

		GfxUtil.drawScrollList(GameController.gameCanvas, p, itemLabels, cursor, 0, 0,
				GameController.gameCanvas.screenWidth, GameController.gameCanvas.screenHeight,
				page == 0);
		GameController.drawPageMarkers(p, 0);
		// equip
		if (page == 1) {
			int frameHeight = owner.lineHeight * equipLabels.length + 10;
			GfxUtil.drawFrame(p, 0, (GameController.gameCanvas.screenHeight - frameHeight) / 2,
					GameController.gameCanvas.screenWidth, frameHeight, true, 2);
			for (int i = 0; i < equipLabels.length; i++) {
				p.drawString(equipLabels[i], (GameController.gameCanvas.screenWidth - MainCanvas.font
						.stringWidth(equipLabels[i])) / 2, (GameController.gameCanvas.screenHeight - frameHeight) / 2
						+ 5 + owner.lineHeight * i, 0);
			}
			p.drawImage(GameController.fingerImage, GameController.gameCanvas.screenWidth / 2
					+ MainCanvas.font.stringWidth(equipLabels[cursor]) / 2 + 10, (GameController.gameCanvas.screenHeight - frameHeight)
					/ 2 + 10 + cursor * owner.lineHeight, 0);
		}

	}

	private javax.microedition.lcdui.Image background = null;
	public void show() {
		cursor = 0;
		// show must run before paint, since paint draws this image.
		background = GfxUtil.loadImage(background, "/ui/bg.png");
		owner.showSlideText(itemHints[cursor], true);
	}

	public void handleInput() {

		switch (MainCanvas.heldKeys) {
		// previous item
		case 1:
		case 4:
		case 512:
		case 2048:
			if (page == 0) {
				cursor--;
				if (cursor < 0)
					cursor = itemLabels.length - 1;
				owner.showSlideText(itemHints[cursor], true);
			} else if (page == 1) {
				cursor--;
				if (cursor < 0)
					cursor = equipLabels.length - 1;
			}
			break;
		// next item
		case 2:
		case 8:
		case 8192:
		case 32768:
			if (page == 0) {
				cursor++;
				if (cursor > itemLabels.length - 1)
					cursor = 0;
				owner.showSlideText(itemHints[cursor], true);
			} else if (page == 1) {
				cursor++;
				if (cursor > equipLabels.length - 1)
					cursor = 0;
			}
			break;
		// confirm
		case 16:
		case 32:
		case 4096:
			if (page == 1) {
				lastChoice = cursor;
				//购买极品装备的短信处理
				SmsBilling.requestFeature(5);
			}
			else {
				// Entry 5 bills nothing itself; it opens the equipment page with the cursor reset.
				if(cursor==5){
					if(page==0){
						cursor = 0;
						page++;
					}
				}else{
					// requestFeature returns true only for a feature that is already unlocked.
					// Otherwise it marks the feature pending and no message is shown.
					if (SmsBilling.requestFeature(cursor)) {
						StringBuffer m = new StringBuffer("已开通").append(itemLabels[cursor]);
						owner.showMessage(m.toString());
					}
				}
			}
			owner.slideText = null;
			break;
		// back
		case 64:
			if (page == 0) {
				clearDialog();
				owner.slideText = null;
				owner.popState();
			} else {
				page--;
				cursor = 0;
			}
			break;
		}
		// Input is cleared after every call, whatever key was held.
		GameController.gameCanvas.clearInput();
	}
}
