/*
 * Drives an item screen in one of two forms set by the category passed in: NO_INDEX browses the
 * player's items as a five-column grid under five tabs, and any other value lists one shop's wares
 * three rows at a time. handleKey moves cursor or menuState from MainCanvas.heldKeys, then a
 * second switch clamps the cursor or reloads itemList for the resulting state. paint draws from
 * the same fields and, for a shop, sets selectedShopEntry, which buy reads. menuState runs ROOT,
 * ITEM, DETAIL, a bag-only confirm step 3, and -1, where setState releases images and pops the
 * host state.
 */
import java.util.Vector;

public class ShopMenu
{
	private static final int MODE_ROOT = 0;

	private static final int MODE_ITEM = 1;

	private static final int MODE_DETAIL = 2;

	/**
	 * Current step: MODE_ROOT to MODE_DETAIL, 3 for the bag's confirm prompt, and -1 once the
	 * screen closes.
	 */
	private int menuState;

	/**
	 * Meaning depends on menuState: tab index in ROOT, itemList index in ITEM, option index in the
	 * bag's DETAIL popup, and choice 0 or 1 in a confirm prompt.
	 */
	private int cursor;

	/**
	 * Shop index into ItemTable.shopItemIds, or NO_INDEX for the bag.
	 */
	private int category;

	/**
	 * Tab chosen in ROOT; setState copies it back into cursor on returning to ROOT.
	 */
	private int categoryCursor;

	private int tickCount;

	/**
	 * Index in itemList of the item being acted on; kept equal to cursor while moving in ITEM.
	 */
	private int selectedIndex;

	/**
	 * Option strings for the bag's DETAIL popup, rebuilt by setState each time DETAIL is entered.
	 */
	private String[] subOptions;

	private GameController host;
	/**
	 * Top-left corner of bigBackground, centred by loadImages; every panel coordinate in paint is
	 * offset from it.
	 */
	private int originX = 0, originY = 0;
	private javax.microedition.lcdui.Image bigBackground = null;
	private javax.microedition.lcdui.Image background = null;

	private javax.microedition.lcdui.Image priceIcon = null;
	private javax.microedition.lcdui.Image cashIcon = null;
	private javax.microedition.lcdui.Image selectedSlotIcon = null;
	private javax.microedition.lcdui.Image slotIcon = null;
	private javax.microedition.lcdui.Image numberIcons = null;
	/**
	 * Index of the first visible item: a row start (multiple of 5) in the bag grid, and a plain
	 * row offset in the shop list.
	 */
	private int scrollTop = 0;
	/**
	 * Read as LevelSlot elements on the bag path and as ItemInfo elements on the shop path.
	 */
	private Vector itemList = null;
	/**
	 * Set by paint to the highlighted shop row. buy and the DETAIL prompt read it, so they depend
	 * on a paint having run since the cursor last moved.
	 */
	private ItemInfo selectedShopEntry = null;


	/**
	 * Pixels the shop description has scrolled up; zeroed on each shop key in ITEM and wrapped in
	 * paint.
	 */
	private int textScrollOffset = 0;
	private int lastAction = 0;
	/**
	 * Prompt text for bag state 3; while it is null no confirm dialog is drawn.
	 */
	private String confirmText = null;
	/**
	 * Option chosen in DETAIL, handed to handleSell once the confirm prompt is accepted.
	 */
	private String pendingAction = null;

	public ShopMenu(GameController game, int shopCategory)
	{
		menuState = MODE_ROOT;
		host = game;
		category = shopCategory;
		// A shop with only one wares list skips ROOT and opens directly on its items.
		if (category != NO_INDEX && ItemTable.shopItemIds[category].length == 1)
		{
			menuState = MODE_ITEM;
		}
		cursor = 0;
		categoryCursor = 0;
		selectedIndex = 0;
		// Also fills itemList, which both handleKey and paint need before the first key.
		loadImages(category);
	}

	public void handleKey()
	{
		if (category == NO_INDEX)
		{
			switch (MainCanvas.heldKeys)
			{
			case 1: // up
			case 512:
				if (menuState == MODE_ROOT)
				{
					// Tabs wrap at both ends, so up from tab 0 goes to tab 4.
					if (--cursor < 0)
					{
						cursor = 4;
					}
				}
				else
				{
					if (menuState == MODE_ITEM)
					{
						// Up moves one row of 5; from the first row it jumps to cell 0, e.g.
						// cursor 7 goes to 2 and cursor 3 goes to 0.
						if (cursor >= 5)
						{
							cursor = cursor - 5;
						}
						else
						{
							if (cursor > 0)
							{
								cursor = 0;
							}
						}
						// When the cursor rises above the view, scrollTop snaps to the start of
						// its row, e.g. cursor 12 gives 10.
						if (cursor - scrollTop < 0)
						{
							scrollTop = cursor / 5 * 5;
						}
						selectedIndex = cursor;
					}
					else
					{
						if (menuState == MODE_DETAIL)
						{
							cursor--;
							if (cursor < 0)
							{
								cursor = subOptions.length - 1;
							}
						}
						else
						{
							// In confirm step 3, up and right pick choice 0, while down and left
							// pick choice 1.
							cursor = 0;
						}
					}
				}
				break;
			case 2: // down
			case 32768:
				if (menuState == MODE_ROOT)
				{
					if (++cursor > 4)
					{
						cursor = 0;
					}
				}
				else
				{
					if (menuState == MODE_ITEM)
					{
						// Down moves a full row when one lies below, otherwise it lands on the
						// last item, e.g. with 12 items cursor 8 goes to 11.
						if (cursor < itemList.size() - 5)
						{
							cursor += 5;
						}
						else
						{
							if (cursor < itemList.size() - 1)
							{
								cursor = itemList.size() - 1;
							}

						}
						// Keeps the cursor within 15 cells (3 rows) of scrollTop, e.g. cursor 17
						// gives ((17-15)/5+1)*5 = 5.
						if (cursor - scrollTop > 14)
						{
							scrollTop = ((cursor - 15) / 5 + 1) * 5;

						}
						selectedIndex = cursor;
					}
					else
					{
						if (menuState == MODE_DETAIL)
						{
							if (++cursor > subOptions.length - 1)
							{
								cursor = 0;
							}
						}
						else
						{
							cursor = 1;
						}
					}
				}
				break;
			case 4: // left
			case 2048:
				if (menuState == MODE_ROOT)
				{
					if (--cursor < 0)
					{
						cursor = 4;
					}
				}
				else
				{
					if (menuState == MODE_ITEM)
					{
						// Left stops at index 0 instead of wrapping.
						if (cursor > 0)
						{
							--cursor;
						}
						if (cursor - scrollTop < 0)
						{
							scrollTop = cursor / 5 * 5;

						}
						selectedIndex = cursor;
					}
					else
					{
						if (menuState == MODE_DETAIL)
						{
							cursor--;
							if (cursor < 0)
							{
								cursor = subOptions.length - 1;
							}
						}
						else
						{
							cursor = 1;
						}
					}
				}
				break;
			case 8: // right
			case 8192:
				if (menuState == MODE_ROOT)
				{
					if (++cursor > 4)
					{
						cursor = 0;
					}
				}
				else
				{
					if (menuState == MODE_ITEM)
					{
						if (cursor < itemList.size() - 1)
						{
							++cursor;
						}
						// For example, stepping right from 14 to 15 with scrollTop 0 gives
						// ((15-14)/5+1)*5 = 5.
						if (cursor - scrollTop > 14)
						{
							scrollTop = ((cursor - 14) / 5 + 1) * 5;
						}
						selectedIndex = cursor;
					}
					else
					{
						if (menuState == MODE_DETAIL)
						{
							if (++cursor > subOptions.length - 1)
							{
								cursor = 0;
							}
						}
						else
						{
							cursor = 0;
						}
					}
				}
				break;
			case 16: // confirm
			case 32:
			case 4096:
				// Choice 1 runs handleSell with the pending option. Either way the grid is shown
				// again, and if the tab is now empty the menu drops back to ROOT.
				if (menuState == 3)
				{
					if (cursor == 1)
					{
						handleSell(pendingAction);
					}
					setState(MODE_ITEM, false);
					if (itemList.size() == 0)
					{
						setState(--menuState, false);
					}
					break;
				}
				// An empty category keeps the category list. For the first option onOption only
				// sets confirmText, so the increment reaches 3. For the last option onOption has
				// already stepped back, so the increment returns to DETAIL.
				if (menuState == MODE_ROOT && itemList.size() == 0)
				{
					break;
				}
				if (menuState == MODE_DETAIL)
				{
					onOption(subOptions[cursor]);
				}
				setState(++menuState, false);
				break;
			case 64: // back
				// Back from ROOT reaches -1, which setState turns into closing the screen.
				setState(--menuState, false);
				break;
			default:
				break;
			}
			// In ROOT itemList is reloaded on every key, so it always matches categoryCursor, and
			// the grid opens at its first item.
			switch (menuState)
			{
			case MODE_ROOT:
				categoryCursor = cursor;
				itemList = host.player.listItemsOfType(categoryCursor);
				selectedIndex = 0;
				scrollTop = 0;
				host.slideText = null;
				break;
			case MODE_ITEM:
				// ROOT refuses confirm on an empty list, so cursor here indexes an existing item
				// whose description is shown on every key.
				host.showSlideText(ItemTable.describeItem((LevelSlot) itemList.elementAt(cursor)), true);
				break;
			case MODE_DETAIL:
				host.slideText = null;
				break;
			default:
				break;
			}
		}
		else
		{
			// On the shop path each direction key only steps cursor by one; the state switch below
			// wraps or clamps it.
			switch (MainCanvas.heldKeys)
			{
			case 1:
			case 4:
			case 512:
			case 2048:
				cursor--;
				break;
			case 2:
			case 8:
			case 8192:
			case 32768:
				cursor++;
				break;
			case 16:
			case 32:
			case 4096:
				// In the buy prompt choice 1 buys, and both choices return to ITEM, where setState
				// resets cursor and scrollTop to 0.
				if (menuState == MODE_DETAIL)
				{
					if (cursor == 1)
					{
						buy();
					}
					setState(--menuState, true);
					break;
				}
				setState(++menuState, true);
				break;
			case 64:
				setState(--menuState, true);
				break;
			default:
				break;
			}
			switch (menuState)
			{
			case MODE_ROOT:
				// Wares tabs wrap at both ends, and itemList is rebuilt for the tab under the
				// cursor on every key.
				if (cursor >= ItemTable.shopItemIds[category].length)
				{
					cursor = 0;
				}
				else if (cursor < 0)
				{
					cursor = ItemTable.shopItemIds[category].length - 1;
				}

				itemList = collectItems(ItemTable.shopItemIds[category][cursor]);

				categoryCursor = cursor;
				break;
			case MODE_ITEM:
				// cursor is clamped to the list ends and scrollTop trails it so three rows stay
				// visible, e.g. cursor 5 with scrollTop 2 gives scrollTop 3, and cursor 2 with
				// scrollTop 3 gives 2.
				textScrollOffset = 0;
				if (cursor < 0)
				{
					cursor = 0;
				}
				else if (cursor > itemList.size() - 1)
				{
					cursor = itemList.size() - 1;
				}

				if (cursor > scrollTop + 2)
				{
					scrollTop = cursor - 2;
				}
				else if (cursor <= scrollTop - 1)
				{
					scrollTop--;
				}

				selectedIndex = cursor;
				break;
			case MODE_DETAIL:
				// The buy prompt has two choices, and cursor wraps between 0 and 1.
				if (cursor < 0)
				{
					cursor = 1;
				}
				if (cursor > 1)
				{
					cursor = 0;
				}
				break;
			default:
				break;
			}
		}
		// Runs on every path, including unhandled keys, after the state has been updated.
		GameController.gameCanvas.clearInput();
	}

	public void paint(javax.microedition.lcdui.Graphics arg1)
	{
		// Layers are the map and tiles, then a 32-pixel tiled background over the whole screen,
		// then bigBackground at the centred origin.
		host.drawMap(arg1);
		host.drawTiles(arg1);
		// One extra column and row cover a size not divisible by 32, e.g. width 240 gives 8 tiles
		// covering 256 pixels.
		int i = GameController.gameCanvas.screenWidth / 32 + 1;
		int j = GameController.gameCanvas.screenHeight / 32 + 1;
		for (int k = 0; k < i; k++)
		{
			for (int m = 0; m < j; m++)
			{
				arg1.drawImage(background, k * 32, m * 32, 0);
			}
		}
		arg1.drawImage(bigBackground, originX, originY, 0);
		int highlightX = 0;
		int highlightY = 0;
		if (category == NO_INDEX)
		{
			int itemCount = itemList.size();
			arg1.setColor(0);
			arg1.fillRect(34 + originX, 57 + originY, 120, 131);
			arg1.setColor(6574663);
			arg1.fillRect(36 + originX, 59 + originY, 116, 127);
			arg1.setColor(4799539);
			arg1.fillRect(38 + originX, 61 + originY, 112, 123);
			// The 117-pixel track is divided by the row count plus one and multiplied by the top
			// row, e.g. 23 items with scrollTop 10 give 117/5*2 = 46.
			int thumbOffset = 117 / (itemList.size() / 5 + 1) * (scrollTop / 5);
			arg1.setColor(0);
			arg1.fillRect(144 + originX, 61 + thumbOffset + originY, 7, 7);
			arg1.fillRect(146 + originX, 63 + originY, 3, 120);
			arg1.setColor(16747265);
			arg1.fillRect(146 + originX, thumbOffset + (63 + originY), 3, 3);
			arg1.setColor(0);
			// Draws 6 rows of 5 cells on a 21-pixel pitch. Icons appear only where the index is
			// below the list size, and highlightX/highlightY keep the selected cell.
			for (int i4 = 0; i4 < 6; i4++)
			{
				for (int i5 = 0; i5 < 5; i5++)
				{
					arg1.fillRect(38 + originX + 21 * i5, originY + 60 + i4 * 21, 20, 20);
					if (i4 * 5 + i5 + scrollTop < itemCount)
					{
						ItemTable.drawItemIcon((LevelSlot) itemList.elementAt(i4 * 5 + i5 + scrollTop), arg1, 40 + originX + i5 * 21, 62 + originY + i4 * 21, true);
					}
					if (i4 * 5 + i5 + scrollTop == selectedIndex)
					{
						highlightX = i5 * 21 + 37;
						highlightY = i4 * 21 + 59;
					}
				}
			}

			// Five tabs are drawn; only in ROOT is the chosen one drawn larger from
			// selectedSlotIcon, and each call passes the tab index as its last argument.
			for (int i6 = 0; i6 < 5; i6++)
			{
				if (i6 == categoryCursor && menuState == MODE_ROOT)
				{
					GfxUtil.drawTiledImage(arg1, selectedSlotIcon, i6 * 20 + originX + 33, 35 + originY, 28, 28, i6);
				}
				else
				{
					GfxUtil.drawTiledImage(arg1, slotIcon, i6 * 20 + originX + 41, 42 + originY, 13, 13, i6);
				}
			}

			// Two nested rectangles frame the selected cell whose position the grid loop recorded.
			if (menuState == MODE_ITEM)
			{
				arg1.setColor(11992832);
				arg1.drawRect(highlightX + originX, highlightY + originY, 22, 22);
				arg1.drawRect(highlightX + originX + 1, highlightY + originY + 1, 20, 20);
			}
			else
			{
				if (menuState == MODE_DETAIL)
				{
					// The option popup is anchored 10 pixels right of and below the highlighted
					// cell, and its width fits four characters.
					int menuX = highlightX + (10 + originX);
					int menuY = highlightY + (10 + originY);
					GfxUtil.drawFrame(arg1, menuX, menuY, 15 + host.charWidth * 4, 10 + host.lineHeight * subOptions.length, true, 3);
					arg1.setColor(0);
					for (int i9 = 0; i9 < subOptions.length; i9++)
					{
						arg1.drawString(subOptions[i9], menuX + 5, menuY + 2 + host.lineHeight * i9, 0);
					}
					javax.microedition.lcdui.Image localBitmap2 = GameController.fingerImage;
					// The pointer sits past the chosen option's text and shifts by tickCounter/3 %
					// 3 pixels, cycling 0 to 2 as an animation.
					int i10 = menuX + subOptions[cursor].length() * (2 + host.charWidth) + GameController.tickCounter / 3 % 3;
					int i11 = menuY + 10;
					int i12 = cursor;
					arg1.drawImage(localBitmap2, i10, i11 + i12 * host.lineHeight - 6, 0);
				}
				else
				{
					// Confirm step 3 draws the dialog and places the pointer at the position it
					// returns.
					if (confirmText != null)
					{
						int[] arrayOfInt = GfxUtil.drawConfirmDialog(host, confirmText, arg1, cursor);
						arg1.drawImage(GameController.fingerImage, arrayOfInt[0] + GameController.tickCounter / 3 % 3, arrayOfInt[1] + -6, 0);
					}
				}
			}
		}
		else
		{
			arg1.setColor(0);
			arg1.fillRect(46 + originX, 36 + originY, 109, 19);
			arg1.fillRect(46 + originX, 57 + originY, 109, 69);
			arg1.fillRect(35 + originX, 140 + originY, 120, 49);
			arg1.setColor(13411656);
			arg1.fillRect(48 + originX, 38 + originY, 105, 15);
			arg1.setColor(13746341);
			arg1.fillRect(37 + originX, 142 + originY, 116, 45);
			arg1.setColor(16114369);
			arg1.fillRect(39 + originX, 144 + originY, 112, 41);
			arg1.setColor(6574663);
			arg1.fillRect(48 + originX, 59 + originY, 105, 65);
			arg1.setColor(4928033);
			arg1.drawString(ItemTable.shopNames[category], 146 + originX - MainCanvas.font.stringWidth(ItemTable.shopNames[category]), 53 + originY - host.lineHeight, 0);

			// Tab icons appear only when the shop has more than one wares list; otherwise a single
			// icon is drawn with index 5.
			if (ItemTable.shopItemIds[category].length != 1)
			{
				for (int i13 = 0; i13 < ItemTable.shopItemIds[category].length; i13++)
				{
					GfxUtil.drawTiledImage(arg1, slotIcon, originX + 29, i13 * 18 + (38 + originY), 13, 13, i13);
				}
				javax.microedition.lcdui.Image localBitmap3 = selectedSlotIcon;
				int i14 = originX + 23;
				int i15 = originY + 31;
				int i16 = categoryCursor;
				GfxUtil.drawTiledImage(arg1, localBitmap3, i14, i15 + i16 * 18, 28, 28, i16);
			}
			else
			{
				GfxUtil.drawTiledImage(arg1, selectedSlotIcon, originX + 23, 31 + originY, 28, 28, 5);
			}

			for (int i17 = 0; i17 < 3; i17++)
			{
				arg1.setColor(4799539);
				arg1.fillRect(50 + originX, 61 + originY + i17 * 21, 101, 19);
				arg1.setColor(0);
				arg1.fillRect(49 + originX, 61 + originY + i17 * 21, 19, 19);
			}

			itemList.size();
			arg1.setColor(13746341);
			selectedShopEntry = null;
			// Draws three rows from scrollTop, so itemList must hold at least scrollTop + 3
			// entries. selectedShopEntry is set to the highlighted row except in ROOT.
			for (int i19 = 0; i19 < 3; i19++)
			{
				ItemInfo localItemInfo = (ItemInfo) itemList.elementAt(scrollTop + i19);
				ItemTable.drawItemIcon(new LevelSlot(localItemInfo.type, localItemInfo.alertArea), arg1, originX + 51, 63 + originY + i19 * 21, false);
				if (scrollTop + i19 == selectedIndex && menuState != MODE_ROOT)
				{
					selectedShopEntry = localItemInfo;
					arg1.setColor(11992832);
					arg1.drawRect(originX + 48, 60 + originY + i19 * 21, 21, 21);
					arg1.drawRect(originX + 49, 61 + originY + i19 * 21, 19, 19);
					arg1.setColor(13746341);
				}
				MainCanvas canvas = GameController.gameCanvas;
				String str = localItemInfo.name;
				int i20 = originX + 69;
				// The name is centred in an 82-pixel field starting 8 pixels past the icon column,
				// and vertically within the 19-pixel row.
				int i21 = 8 + (i20 + (82 - MainCanvas.font.stringWidth(localItemInfo.name)) / 2);
				int i22 = originY + 60 + i19 * 21;
				int i23 = (19 - host.lineHeight) / 2 + i22;
				GfxUtil.drawMarkedText(canvas, arg1, str, i21, i23, 0);
			}

			arg1.drawImage(priceIcon, originX + 78, 124 + originY, 0);

			// In ITEM the price digits and wrapped description are drawn. The text is clipped to
			// the 41-pixel box, starts just below it and rises one pixel per paint, restarting
			// once every line has passed.
			if (selectedShopEntry != null && menuState == MODE_ITEM)
			{
				GfxUtil.drawDigitSprites(arg1, numberIcons, originX + 121, 129 + originY, new StringBuilder().append(selectedShopEntry.attackArea).append("").toString(), 0, false);
				String[] arrayOfString = GfxUtil.wrapText(ItemTable.describeItem(ItemTable.newItemInstance(selectedShopEntry.type, selectedShopEntry.alertArea)), 110, GameController.gameCanvas);
				arg1.setClip(39 + originX, 144 + originY, 112, 41);
				arg1.setColor(0);
				for (int i24 = 0; i24 < arrayOfString.length; i24++)
				{
					GfxUtil.drawMarkedText(GameController.gameCanvas, arg1, arrayOfString[i24], originX + 39, originY + 144 + (host.lineHeight + 2) * i24 - textScrollOffset + 41, 0);
				}
				textScrollOffset++;
				if (textScrollOffset > (host.lineHeight + 2) * arrayOfString.length + 41)
				{
					textScrollOffset = 0;
				}
				// Restores a full-screen clip so the later drawing is not cut to the description
				// box.
				arg1.setClip(0, 0, GameController.gameCanvas.screenWidth, GameController.gameCanvas.screenHeight);
			}
			arg1.drawImage(cashIcon, originX + 63, 192 + originY, 0);

			GfxUtil.drawImage(arg1, cashIcon, 0, 0, 28, 16, 2, originX + 91, 192 + originY, 0);
			String str = new StringBuilder().append(GameController.gold).append("").toString();
			// Gold digits are centred on originX + 91 at 5 pixels each, e.g. gold 1200 starts 10
			// pixels to the left.
			GfxUtil.drawDigitSprites(arg1, numberIcons, originX + 91 - str.length() * 5 / 2, originY + 196, str, 0, false);

			if (menuState == MODE_DETAIL)
			{
				// The prompt names selectedShopEntry, which the last paint in ITEM set.
				str = new StringBuilder().append("\u662f\u5426\u8d2d\u4e70  #").append(selectedShopEntry.name).append("/  ?").toString();
				int[] arrayOfInt = GfxUtil.drawConfirmDialog(host, str, arg1, cursor);
				arg1.drawImage(GameController.fingerImage, arrayOfInt[0] + GameController.tickCounter / 3 % 3, arrayOfInt[1] + -6, 0);
			}
		}
		GameController.drawPageMarkers(arg1, 0);
	}

	/**
	 * Runs when the bag confirm prompt is accepted. For the literal that setState places in
	 * subOptions[0], it credits the item's getSellPrice, announces it, moves selectedIndex back
	 * when the entry will vanish, and removes the item. itemList is then reloaded for the current
	 * tab, and any other option steps back one state.
	 */
	public void handleSell(String action)
	{
		if (action.equals("\u5356\u51fa"))
		{
			// Both price reads happen before selectedIndex moves or the item is removed, so they
			// give the same value.
			GameController.gold += getSellPrice(selectedIndex);
			host.queueBubble(new StringBuffer().append("\u83b7\u5f97").append(getSellPrice(selectedIndex)).append("\u91d1").toString());
			LevelSlot localLevelSlot = (LevelSlot) itemList.elementAt(selectedIndex);
			// The index steps back whenever frameCount is 0, but for other types only when the
			// entry's slotCount is 1.
			if (ItemTable.itemTypes[localLevelSlot.groupIndex].frameCount != 0)
			{
				if ((selectedIndex > 0) && (localLevelSlot.slotCount == 1))
				{
					selectedIndex -= 1;
				}
			}
			else if (selectedIndex > 0)
			{
				selectedIndex -= 1;
			}
			host.player.removeItem(localLevelSlot);
		}

		// Reloaded after removal so the size checks in handleKey see the new count.
		itemList = host.player.listItemsOfType(categoryCursor);

		if (!action.equals("\u5356\u51fa"))
		{
			setState(--menuState, false);
		}
	}
	
	/**
	 * Gathers, in order, the frames of ItemTable.itemTypes[typeIndex] whose flagged field is set;
	 * the Vector starts at capacity 5 and grows by 5.
	 */
	public Vector collectItems(int typeIndex)
	{
		Vector localVector = new Vector(5, 5);
		for (int i = 0; i < ItemTable.itemTypes[typeIndex].frames.length; i++)
		{
			if (ItemTable.itemTypes[typeIndex].frames[i].flagged)
			{
				localVector.addElement(ItemTable.itemTypes[typeIndex].frames[i]);
			}
		}
		return localVector;
	}

	/**
	 * The base price is attackArea / 10, multiplied for frameCount-0 types by slotCount /
	 * quantity, e.g. slotCount 6, quantity 2 and attackArea 50 give 3 * 50 / 10 = 15. Integer
	 * division truncates at each step.
	 */
	int getSellPrice(int index)
	{
		LevelSlot localLevelSlot = (LevelSlot) itemList.elementAt(index);
		ItemInfo localItemInfo = ItemTable.lookupItem(localLevelSlot);
		int i = 1;
		if (ItemTable.itemTypes[localLevelSlot.groupIndex].frameCount == 0)
		{
			i = localLevelSlot.slotCount / localItemInfo.quantity;
		}
		return i * localItemInfo.attackArea / 10;
	}

	/**
	 * inShop true is the shop path and only resets scrolling. false is the bag path, which clears
	 * subOptions and rebuilds them on entering DETAIL. -1 releases images and pops the host state.
	 */
	public void setState(int state, boolean inShop)
	{
		menuState = state;
		if (inShop)
		{
			if (menuState == MODE_ITEM)
			{
				scrollTop = 0;
				cursor = 0;
			}
			else if (menuState == MODE_ROOT)
			{
				cursor = categoryCursor;
				scrollTop = 0;
			}
		}
		else
		{
			subOptions = null;
			if (menuState == MODE_ITEM)
			{
				confirmText = null;
				// Returning to the grid puts the cursor back on the item that was acted on.
				cursor = selectedIndex;
			}
			else if (menuState == MODE_ROOT)
			{
				cursor = categoryCursor;
				menuState = MODE_ROOT;
			}
			else if (menuState == MODE_DETAIL)
			{
				LevelSlot localLevelSlot = (LevelSlot) itemList.elementAt(selectedIndex);
				subOptions = null;
				// frameCount 3 types get only the second option; the others get both, and the
				// second string is always last.
				if (ItemTable.itemTypes[localLevelSlot.groupIndex].frameCount != 3)
				{
					subOptions = new String[2];
					subOptions[0] = "\u5356\u51fa";
				}
				else
				{
					subOptions = new String[1];
				}
				subOptions[(subOptions.length - 1)] = "\u8be6\u7ec6\u4ecb\u7ecd";
				cursor = 0;
			}
		}
		// Checked after either path, so stepping back from ROOT closes the screen for both shop
		// and bag.
		if (menuState == -1)
		{
			ItemTable.clearImageCache();
			reset();
			host.bagBg = null;
			host.popState();
		}
	}

	/**
	 * Called with the option under the cursor in the bag's DETAIL popup. The last option shows the
	 * description and steps back. The first shows a message and steps back for frameCount 3 types,
	 * and otherwise only builds confirmText, so the increment in handleKey opens confirm step 3.
	 */
	public void onOption(String option)
	{
		pendingAction = option;
		confirmText = null;
		LevelSlot localLevelSlot = (LevelSlot) itemList.elementAt(selectedIndex);

		if (option.equals("\u8be6\u7ec6\u4ecb\u7ecd"))
		{
			host.showMessage(ItemTable.describeItem(localLevelSlot));
			setState(--menuState, false);
		}
		else if (option.equals("\u5356\u51fa"))
		{
			ItemInfo localItemInfo = ItemTable.lookupItem(localLevelSlot);
			if (ItemTable.itemTypes[localLevelSlot.groupIndex].frameCount == 3)
			{
				host.showMessage("\u4efb\u52a1\u7269\u54c1\u4e0d\u80fd\u5356\u51fa");
				setState(--menuState, false);
			}
			else
			{
				// The prompt joins the item name, its getSellPrice value and a closing string.
				confirmText = new StringBuffer(String.valueOf(localItemInfo.name)).append(getSellPrice(selectedIndex)).append("\u786e\u5b9a\uff1f").toString();
			}
		}
	}

	/**
	 * When gold covers selectedShopEntry.attackArea it deducts that amount and adds the item, e.g.
	 * price 30 with 30 gold succeeds and leaves 0. Otherwise it only shows a slide-text notice.
	 */
	public void buy()
	{
		StringBuffer localStringBuffer = new StringBuffer("\u8d2d\u4e70 #");
		localStringBuffer.append(selectedShopEntry.name);
		if (selectedShopEntry.attackArea <= GameController.gold)
		{
			GameController.gold -= selectedShopEntry.attackArea;
			host.player.addItem(ItemTable.refOf(selectedShopEntry));
			localStringBuffer = localStringBuffer.append("/ \u6210\u529f");
			host.showMessage(localStringBuffer.toString());
		}
		else
		{
			localStringBuffer = localStringBuffer.append("/ \u5931\u8d25");
			host.showSlideText(localStringBuffer.toString(), true);
		}
	}

	public void onShow()
	{
	}

	int getRefund(int arg1)
	{
		LevelSlot localLevelSlot = (LevelSlot) host.player.inventory.elementAt(arg1);
		ItemInfo localItemInfo = ItemTable.lookupItem(localLevelSlot);
		return localItemInfo.attackArea - (localLevelSlot.slotCount / localItemInfo.quantity) * localItemInfo.attackArea;
	}

	/**
	 * Drops the image and list references; setState calls it on closing, and paint needs
	 * loadImages to run again afterwards.
	 */
	public void reset()
	{
		background = null;
		bigBackground = null;
		itemList = null;
		priceIcon = null;
		cashIcon = null;
		numberIcons = null;
		selectedSlotIcon = null;
		slotIcon = null;
	}

	/**
	 * Each image goes through GfxUtil.loadImage together with its current field value. originX and
	 * originY centre bigBackground, e.g. a screen 240 wide and an image 200 wide give originX 20.
	 * The bag loads package icons and the player's items for categoryCursor, while a shop loads
	 * shopping icons and its first wares list.
	 */
	public void loadImages(int shopCategory)
	{
		background = GfxUtil.loadImage(background, "/ui/bg.png");
		bigBackground = GfxUtil.loadImage(bigBackground, "/ui/bigUI.png");
		originX = (GameController.gameCanvas.screenWidth - bigBackground.getWidth()) / 2;
		originY = (GameController.gameCanvas.screenHeight - bigBackground.getHeight()) / 2;

		priceIcon = GfxUtil.loadImage(priceIcon, "/ui/price.png");
		cashIcon = GfxUtil.loadImage(cashIcon, "/ui/cash.png");
		numberIcons = GfxUtil.loadImage(numberIcons, "/ui/num.png");
		if (shopCategory == NO_INDEX)
		{
			selectedSlotIcon = GfxUtil.loadImage(selectedSlotIcon, "/ui/package_op2.png");
			slotIcon = GfxUtil.loadImage(slotIcon, "/ui/package_op.png");
			itemList = host.player.listItemsOfType(categoryCursor);
		}
		else
		{
			selectedSlotIcon = GfxUtil.loadImage(selectedSlotIcon, "/ui/shopping_op2.png");
			slotIcon = GfxUtil.loadImage(slotIcon, "/ui/shopping_op.png");
			itemList = collectItems(ItemTable.shopItemIds[shopCategory][0]);
		}
	}

	/**
	 * Category value that selects the bag path instead of a shop.
	 */
	private static final int NO_INDEX = -1;
}
