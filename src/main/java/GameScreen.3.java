/*
 * Builds the draw requests for one screen of a tile game and passes images, clipped image regions,
 * shapes and text to SpriteManager, each with a final ordering argument. Most draw methods advance
 * a counter on every call, so calling them once per frame animates blinking colours, scrolling
 * lines, a dice roll or a pointer wobble. drawCard is the shared tile primitive that hands, melds
 * and rows all go through. It also rewrites cellWidth, cellHeight and cellGap on every call.
 * Phrase arrays are cycled by static counters. The result screen reads players, handValues and
 * codes, which must be filled before it is drawn.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class GameScreen {

	public Random random;
	/**
	 * Compared against 2 and 3 by drawCard and showMessage, and those comparisons pick the tile
	 * cell size and the bubble status.
	 */
	public byte mode = 4;
	public Hand[] players;
	public int[] counts;
	public int[][] grid;
	public boolean[] flags;
	public int[] counts2;
	public int[] counts3;
	public int[] cardCounts;
	public int[] dragonCounts;
	public int bonusScore;
	public byte cursor;
	public byte cursor2;
	public byte activeSeat;
	public int scanIndex;
	public byte dealerIndex;
	public byte animTimer;
	public int animIndex;
	public int actionValue;
	public String label;
	public String[] tileNamesA;
	public String[] phrasesA;
	/**
	 * The counterA–counterH fields are static, so each phrase list's rotation position is shared
	 * by every GameScreen instance.
	 */
	public static int counterA;
	public String[] phrasesB;
	public static int counterB;
	public String[] phrasesB2;
	public static int counterC;
	public String[] phrasesC;
	public static int counterD;
	public String[] phrasesD;
	public static int counterE;
	public String[] phrasesE;
	public static int counterF;
	public String[] phrasesF;
	public static int counterG;
	public String[] phrasesG;
	public static int counterH;
	public int chatIndex;
	public String[] namesOne;
	public String[] losePhrases;
	public String currentName;

	// 名称每行最大字符数
	public static int maxLabelLength = 6;

	public static int bonusA2;
	public static int bonusB2;
	public static int bonusC;
	public static int bonusD;
	public static int bonusE;
	public static int bonusF;
	public static int bonusG;
	public static int bonusJ;
	public static String hintText = " ";
	public static int hintTick;
	public int lineLength;

	public static int choiceState;
	public static int choiceTick;

	public int[][] handValues;
	public byte actionTile2;
	public byte cellWidth;
	public byte cellHeight;
	public byte cellGap;
	public static byte colorIndex = 0x00;
	/**
	 * drawMainScreen uses codes[colorIndex] as an array index, so that entry must hold a valid
	 * index before the result screen is drawn; the initial -1 would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static byte[] codes = { -1, -1, -1 };
	public static byte[][] codeTable;
	public byte codeMode;

	private void showMessage(int kind, int x, int y) {
		// A new label is chosen only on the frame where animTimer equals 9; on every other frame
		// the previous label is redrawn unchanged.
		if (animTimer == 9)
			switch (kind) {
			// Each list wraps its own counter back to 0 after its last entry. For example, with
			// three phrases the counter goes 0, 1, 2, 0. Kinds that share a case also share one
			// rotation.
			case 0:
			case 2:
				label = phrasesA[counterA];
				if (++counterA > phrasesA.length - 1)
					counterA = 0;
				break;

			case 1:
				label = phrasesB2[counterC];
				if (++counterC > phrasesB2.length - 1)
					counterC = 0;
				break;
			case 3:
				label = phrasesE[counterF];
				if (++counterF > phrasesE.length - 1)
					counterF = 0;
				break;
			case 4:
				label = phrasesF[counterG];
				if (++counterG > phrasesF.length - 1)
					counterG = 0;
				break;
			case 12:
			case 5:
				label = phrasesG[counterH];
				if (++counterH > phrasesG.length - 1)
					counterH = 0;
				break;
			case 6:
				label = phrasesC[counterD];
				if (++counterD > phrasesC.length - 1)
					counterD = 0;
				break;

			case 7:
				label = phrasesB[counterB];
				if (++counterB > phrasesB.length - 1)
					counterB = 0;
				break;
			case 8:
				label = phrasesD[counterE];
				if (++counterE > phrasesD.length - 1)
					counterE = 0;
				break;
			// Kind 10 does not rotate; it shows the tile name at actionValue. Kinds without a case
			// keep the old label.
			case 10:
				label = tileNamesA[actionValue];
				break;

			}
		label.length();

		int status = players[animIndex].status;
		// In mode 3, while GameCanvas.confirmFlag is false, status 2 is treated as 3. Statuses 1–3
		// all draw the same bubble.
		if (status == 2 && mode == 3 && !GameCanvas.confirmFlag)
			status = 3;
		// 只有状态 1 到 3 才显示对话气泡
		switch (status) {
		case 0x01:
			// The bubble is centred across the 240-pixel width, offset by x, and placed just below
			// image 16's height. Its text is centred at x 120.
			SpriteManager.addImage(10, x + (240 - SpriteManager.getImage(10).getWidth()) / 2,
					y + SpriteManager.getImage(16).getHeight() + 6 + 1, Graphics.TOP | Graphics.LEFT, (byte) 0,
					51);
			SpriteManager.addText((byte) 4, label, 120,
					y + SpriteManager.getImage(16).getHeight() + 14 + 5, 18 - 1, 0, 52);
			break;
		case 0x02:
			SpriteManager.addImage(10, x + (240 - SpriteManager.getImage(10).getWidth()) / 2,
					y + SpriteManager.getImage(16).getHeight() + 6 + 1, Graphics.TOP | Graphics.LEFT, (byte) 0,
					51);
			SpriteManager.addText((byte) 4, label, 120,
					y + SpriteManager.getImage(16).getHeight() + 14 + 5, 18 - 1, 0, 52);
			break;
		case 0x03:
			SpriteManager.addImage(10, x + (240 - SpriteManager.getImage(10).getWidth()) / 2,
					y + SpriteManager.getImage(16).getHeight() + 6 + 1, Graphics.TOP | Graphics.LEFT, (byte) 0,
					51);
			SpriteManager.addText((byte) 4, label, 120,
					y + SpriteManager.getImage(16).getHeight() + 14 + 5, 18 - 1, 0, 52);
			break;
		default:
			break;
		}
	}

	private void drawMainScreen() {
		// The name colour switches every two frames: bonusB2 % 4 gives 0 and 1 for the first
		// colour and 2 and 3 for the second.
		bonusA2 = (bonusB2 % 4) < 2 ? 0x00f6ff00 : 0x00ff0000;
		SpriteManager.addImage(4, 0, 0, Graphics.TOP | Graphics.LEFT, (byte) 0, 0);

		SpriteManager.addImageRegion(4, 0, 160, 0, 160, 240, 160, Graphics.TOP | Graphics.LEFT, (byte) 0, 2);
		SpriteManager.addImage(15, (240 - SpriteManager.getImage(15).getWidth()) / 2, 0, Graphics.TOP | Graphics.LEFT,
				(byte) 0, 5);

		// The dealerIndex 0 case takes the name from namesOne; any other case takes it from
		// losePhrases. Both are indexed by codes[colorIndex].
		currentName = dealerIndex == 0 ? namesOne[codes[colorIndex]] : losePhrases[codes[colorIndex]];
		int nameLength = currentName.length();

		// With maxLabelLength 6, an 8-character name is drawn as 6 characters at y 6 and 2 at y
		// 31; a shorter name is drawn as one line at y 7.
		if (nameLength > maxLabelLength) {
			SpriteManager.addText((byte) 4, currentName.substring(0, maxLabelLength), 120, (byte) 6,
					Graphics.TOP | Graphics.HCENTER, bonusA2, 5);
			SpriteManager.addText((byte) 4, currentName.substring(maxLabelLength), 120, (byte) 31,
					Graphics.TOP | Graphics.HCENTER, bonusA2, 5);
		} else {
			SpriteManager.addText((byte) 4, currentName, 120, (byte) 7, Graphics.TOP | Graphics.HCENTER, bonusA2, 5);
		}

		bonusB2++;
		// Codes 0–3 choose portrait image 33, 35, 37 or 39. Any other code draws no portrait.
		switch (codes[colorIndex]) {
		case 0:
			SpriteManager.addImage(33, (byte) 2, SpriteManager.getImage(15).getHeight() + 10,
					Graphics.TOP | Graphics.LEFT, (byte) 0, 5);

			break;
		case 1:
			SpriteManager.addImage(35, (byte) 2, SpriteManager.getImage(15).getHeight() + 10,
					Graphics.TOP | Graphics.LEFT, (byte) 0, 5);

			break;
		case 2:
			SpriteManager.addImage(37, (byte) 2, SpriteManager.getImage(15).getHeight() + 10,
					Graphics.TOP | Graphics.LEFT, (byte) 0, 5);

			break;
		case 3:
			SpriteManager.addImage(39, (byte) 2, SpriteManager.getImage(15).getHeight() + 10,
					Graphics.TOP | Graphics.LEFT, (byte) 0, 5);

			break;
		default:
			break;
		}

		// 番型列表向上滚动
		String[] historyLines = new String[handValues.length + players.length];
		for (int i = 0; i < handValues.length; i++) {
			historyLines[i] = new StringBuffer(String.valueOf(namesB[handValues[i][0]] + "…… ")).append(handValues[i][1])
					.append("番").toString();
			// Each line sits 25 pixels below the previous one, and the whole list rises 2 pixels
			// per frame through bonusC.
			SpriteManager.addText((byte) 4, historyLines[i], 120, i * 25 + 160 - bonusC * 2,
					Graphics.LEFT | Graphics.TOP, 0, 1);
		}
		// The scroll resets once the list's bottom edge passes y 0. With three lines, bonusC 118
		// gives 160 + 75 - 236 = -1, so bonusC returns to 0 and is then incremented to 1.
		if (160 + handValues.length * 25 - bonusC * 2 < 0)
			bonusC = 0;
		bonusC++;
		// Both lines show players[dealerIndex].score; only the signs swap. The first line shows +
		// and the second - when dealerIndex is 0.
		if (dealerIndex == 0) {
			SpriteManager.addText((byte) 4, new StringBuffer(String.valueOf(Hand.titles[codes[colorIndex]]) + " :+ ")
					.append(players[dealerIndex].score).toString(), (byte) 0,
					SpriteManager.getImage(15).getHeight() + SpriteManager.getImage(33).getHeight() + 10,
					Graphics.TOP | Graphics.LEFT, 0xff0000, 11);
			SpriteManager.addText((byte) 4, new StringBuffer(String.valueOf(players[codeMode].name) + " :- ")
					.append(players[dealerIndex].score).toString(), (byte) 0,
					SpriteManager.getImage(15).getHeight() + SpriteManager.getImage(33).getHeight() + 10 + 25,
					Graphics.TOP | Graphics.LEFT, 0x2373f4, 11);

		} else {
			SpriteManager.addText((byte) 4, new StringBuffer(String.valueOf(Hand.titles[codes[colorIndex]]) + " :- ")
					.append(players[dealerIndex].score).toString(), (byte) 0,
					SpriteManager.getImage(15).getHeight() + SpriteManager.getImage(33).getHeight() + 10,
					Graphics.TOP | Graphics.LEFT, 0xff0000, 11);
			SpriteManager.addText((byte) 4, new StringBuffer(String.valueOf(players[codeMode].name) + " :+ ")
					.append(players[dealerIndex].score).toString(), (byte) 0,
					SpriteManager.getImage(15).getHeight() + SpriteManager.getImage(33).getHeight() + 10 + 25,
					Graphics.TOP | Graphics.LEFT, 0x2373f4, 11);

		}

		// The tiles are right-aligned so the last tile always lands in slot 13. For example, 5
		// tiles fill slots 9–13, which is x 143 to 191.
		for (int i = 0, j = 14; i < players[dealerIndex].cardCount; i++)
			drawCard(players[dealerIndex].cards[i], 35 + ((j - players[dealerIndex].cardCount) + i) * 12, 290, true,
					10, false, false);
		drawHand(dealerIndex, 35, 290, 12);

		// 金钱变化以每次 500 逐步显示
		if (chatIndex > 0) {
			// chatIndex holds the money change still to be shown and moves 500 per frame into
			// players[0].money. A pending 1500 finishes after three frames.
			chatIndex -= 500;
			players[0].money += 500;
		} else if (chatIndex < 0) {
			chatIndex += 500;
			players[0].money -= 500;
		}
		SpriteManager.addText((byte) 4, "金钱", 120, 260, Graphics.BOTTOM | Graphics.LEFT, 0xff0000, 11);
		drawNumber(players[0].money, 230, 260, codeTable, 52, 1, 30);
	}

	/**
	 * Each of the four meld slots is 3*san pixels wide. melds[i][0] is the meld type (0 means
	 * empty) and melds[i][1] is its tile. For example, with j 35 and san 12, slot 2 starts at x
	 * 107.
	 */
	private void drawHand(int o, int j, int mi, int san) {
		for (int i = 0; i < 4; i++)
			if (players[o].melds[i][0] > 0)
				switch (players[o].melds[i][0]) {
				case 1:
					// Type 1 draws three tile backs (id 34 falls in drawCard's back branch), then
					// one face tile 5 pixels higher over the middle position on a higher layer.
					for (int ss = 0; ss < 3; ss++)
						drawCard(34, j + i * 3 * san + ss * san, mi, true, 12, false, true);
					drawCard(players[o].melds[i][1], j + i * 3 * san + san, mi - 5, true, 14, false, true);
					break;
				case 2:
					// Type 2 draws a run of tile-1, tile and tile+1, so melds[i][1] holds the
					// middle tile.
					for (int ss = 0; ss < 3; ss++)
						drawCard(players[o].melds[i][1] - 1 + ss, j + i * 3 * san + ss * san, mi, true, 12, false,
								true);
					break;
				case 3:
					for (int ss = 0; ss < 3; ss++)
						drawCard(players[o].melds[i][1], j + i * 3 * san + ss * san, mi, true, 12, false, true);
					break;
				case 4:
					for (int ss = 0; ss < 3; ss++)
						drawCard(players[o].melds[i][1], j + i * 3 * san + ss * san, mi, true, 12, false, true);

					// Type 4 adds a fourth copy raised 5 pixels over the middle tile of the three.
					drawCard(players[o].melds[i][1], j + i * 3 * san + san, mi - 5, true, 14, false, true);
					break;
				default:
					break;
				}
	}

	private void drawSelector(int j, int i) {
		// Draws the 86-pixel base bar behind the selectable items, which are spaced 17 pixels
		// apart.
		SpriteManager.addFilledShape((byte) 1, j + 3, i + 15 - 2, 86, 15 + 2, true, Graphics.TOP | 4,
				0x575757, 300);// 底格

		// Every entry of players[0].selected that is true gets a white square under its slot.
		for (int s = 0; s < players[0].selected.length; s++)
			if (players[0].selected[s])
				SpriteManager.addFilledShape((byte) 1, 5 + j + s * 17 - 1, 15 + i, 15, 15, true,
						Graphics.TOP | 4, 0xffffff, 300);
		// Two nested outlines of 15 and 17 pixels mark the cursor2 slot. They alternate colour
		// every two ticks.
		SpriteManager.addFilledShape((byte) 1, 5 + j + cursor2 * 17 - 4, 15 + i - 3, 15, 15, false,
				Graphics.TOP | 4, GameCanvas.tick % 4 > 1 ? 0x65ad3a : 0xffff00, 301);
		SpriteManager.addFilledShape((byte) 1, 4 + j + cursor2 * 17 - 4, 15 + i - 3 - 1, 17, 17, false,
				Graphics.TOP | 4, GameCanvas.tick % 4 > 1 ? 0x65ad3a : 0xffff00, 301);
		SpriteManager.addImage(7, j - 3, i + 5 - 2, Graphics.TOP | Graphics.LEFT, (byte) 0, 300);
		// The cancel button at the lower right is drawn only on ticks where tick % 4 is 2 or 3, so
		// it blinks.
		if (GameCanvas.tick % 4 > 1) {
			SpriteManager.addFilledShape((byte) 1, 198, 298, 40, 20, true, Graphics.TOP | 4, 0xfa5f4b, (byte) 13);
			SpriteManager.addFilledShape((byte) 1, 198, 298, 40, 20, false, Graphics.TOP | 4, 0xf6e348, (byte) 13);
			SpriteManager.addTextLines((byte) 4, "取消", 228 - 10, 306 + 10, Graphics.BOTTOM | Graphics.HCENTER, 0x453f00,
					0xfcf700, 301);

		}

	}

	private void drawCardRow() {
		// The dragonCounts entries are treated as tile ids and drawn 12 pixels apart from x 63.
		// The cursor sits above the actionTile2 entry at y 152.
		for (int i = 0; i < dragonCounts.length; i++)
			drawCard(dragonCounts[i], i * 12 + 35 + 28, 170, true, 101, false, false);
		drawCursor(actionTile2 * 12 + 35 + 28, 152);
	}

	private static void drawIntro() {
		SpriteManager.addShape((byte) 0, 4 + 4, 78, 240 - 16, 44, 30, 30, true, Graphics.TOP | 4,
				0xffffff, (byte) 100);
		SpriteManager.addShape((byte) 0, 4 + 6, 78 + 2, 240 - 20, 44 - 4, 30, 30, true, Graphics.TOP | 4,
				0xffedcd, (byte) 101);

		SpriteManager.addText((byte) 4, "按中心键继续", 120, (byte) 78 + 12, Graphics.TOP | Graphics.HCENTER,
				bonusD % 2 == 0 ? 0x000000 : 0xff0000, (byte) 102);

		// 骰子各点数在图片中的区域：x, y, 宽, 高
		int[][] ar = { { 0, 0, 18, 22 }, { 18, 0, 18, 22 }, { 36, 0, 18, 22 }, { 54, 0, 18, 22 },
				{ 72, 0, 18, 22 }, { 90, 0, 18, 22 } };
		// The thrown image travels diagonally in three steps from the right edge toward the
		// centre. For example, if image 47 were 60×40, left would be 180, right 90, down 30,
		// bottom 200 and mdown 40.
		final int left = 240 - SpriteManager.getImage(47).getWidth();
		final int right = (240 - SpriteManager.getImage(47).getWidth()) / 2;
		final int bottom = 240 - SpriteManager.getImage(47).getHeight();
		final int down = (left - right) / 3;
		final int mdown = (bottom - 80) / 3;
		// bonusD counts frames, and each image lasts two frames.
		if (bonusD < 2)
			SpriteManager.addImage(47, left, 80, Graphics.TOP | Graphics.LEFT, (byte) 0, 102);
		if (bonusD >= 2 && bonusD < 4)
			SpriteManager.addImage(48, left - down, 80 + mdown, Graphics.TOP | Graphics.LEFT, (byte) 0, 102);
		if (bonusD >= 4 && bonusD < 6)
			SpriteManager.addImage(49, left - down * 2, 80 + mdown * 2, Graphics.TOP | Graphics.LEFT, (byte) 0, 102);
		else {
			final int c = bonusE + bonusF;
			// bonusE and bonusF pick rows 0–5 of ar. The second die is drawn 18 pixels right and
			// 22 pixels lower than the first.
			SpriteManager.addImageRegion(50, right, bottom, ar[bonusE][0], ar[bonusE][1], ar[bonusE][2], ar[bonusE][3],
					Graphics.TOP | Graphics.LEFT, (byte) 0, 102);
			SpriteManager.addImageRegion(50, (byte) 18 + right, bottom + 22, ar[bonusF][0], ar[bonusF][1], ar[bonusF][2],
					ar[bonusF][3], Graphics.TOP | Graphics.LEFT, (byte) 0, 102);
			// bonusG records the parity of the dice total. For example, faces 2 and 3 give 5,
			// which is odd, so bonusG is 1.
			bonusG = c % 2 == 0 ? 0 : 1;
		}
		bonusD++;
	}

	private void drawHint() {
		SpriteManager.addShape((byte) 0, 8, 78, 224, 164, 30, 30, true, Graphics.TOP | 4, 0xffffff,
				(byte) 100);
		SpriteManager.addShape((byte) 0, 10, 78 + 2, 224 - 4, 164 - 4, 30, 30, true, Graphics.TOP | 4,
				0xffedcd, (byte) 101);

		int tc = hintTick % 2 == 0 ? 0x000000 : 0xff0000;
		// bonusJ 0 shows the success text and steps drawCenterIcon through 0–3 by hintTick. Any
		// other value shows the loss text without an icon.
		if (bonusJ == 0) {
			hintText = "获得了一个幸运星,按*键使用技能";
			if (hintTick < 2)
				drawCenterIcon(0);
			if (hintTick >= 2 && hintTick < 4)
				drawCenterIcon(1);
			if (hintTick >= 4 && hintTick < 8)
				drawCenterIcon(2);
			if (hintTick >= 8 && hintTick < 10)
				drawCenterIcon(3);

		} else
			hintText = "你猜错了!送给对手一个幸运星";

		int hintLength = hintText.length();

		// A long hint is split into three lines of lineLength characters. The middle substring
		// needs at least 2*lineLength characters, or substring throws. If lineLength were 6, the
		// 16-character success text would split as 6, 6 and 4.
		if (hintLength > lineLength) {
			SpriteManager.addText((byte) 4, hintText.substring(0, lineLength), 120, 90,
					Graphics.TOP | Graphics.HCENTER, tc, 102);
			SpriteManager.addText((byte) 4, hintText.substring(lineLength, lineLength * 2), 120, 115,
					Graphics.TOP | Graphics.HCENTER, tc, 102);
			SpriteManager.addText((byte) 4, hintText.substring(lineLength * 2), 120, 140,
					Graphics.TOP | Graphics.HCENTER, tc, 102);
		} else
			SpriteManager.addText((byte) 4, hintText, 120, 90, Graphics.TOP | Graphics.HCENTER, tc, 5);
		hintTick++;
	}

	private void drawChoice() {
		SpriteManager.addShape((byte) 0, 8, 78, 224, 164, 30, 30, true, Graphics.TOP | 4, 0xffffff,
				(byte) 100);
		SpriteManager.addShape((byte) 0, 10, 78 + 2, 224 - 4, 164 - 4, 30, 30, true, Graphics.TOP | 4,
				0xffedcd, (byte) 101);

		// Image 9 holds four 23-pixel frames at x 0, 23, 46 and 69; one quarter of its width is
		// one icon. For example, with a width of 92, t1 is (240 - 23) / 3 = 72, and the second
		// icon starts at 144 + 23 = 167.
		int t1 = (240 - SpriteManager.getImage(9).getWidth() / 4) / 3;
		switch (choiceState) {
		// choiceState 0 draws frames 0 and 69 with the pointer left of the first icon; state 1
		// draws frames 23 and 46 with the pointer left of the second. The pointer moves back and
		// forth by choiceTick % 4 pixels.
		case 0:
			SpriteManager.addImage(8, t1 - SpriteManager.getImage(8).getWidth() - 5 - (choiceTick % 4),
					240, (byte) 36, (byte) 0, 102);
			SpriteManager.addImageRegion(9, t1, 240, 0, 0, 23,
					25, (byte) 36, (byte) 0, 102);
			SpriteManager.addImageRegion(9, 2 * t1 + SpriteManager.getImage(9).getWidth() / 4, 240, 69, 0, 23,
					25, (byte) 36, (byte) 0, 102);
			break;
		case 1:
			SpriteManager.addImage(8, t1 * 2 + SpriteManager.getImage(9).getWidth() / 4
					- SpriteManager.getImage(8).getWidth() - 5 - (choiceTick % 4), 240, (byte) 36, (byte) 0,
					102);
			SpriteManager.addImageRegion(9, t1, 240, 23, 0, 23,
					25, (byte) 36, (byte) 0, 102);
			SpriteManager.addImageRegion(9, 2 * t1 + SpriteManager.getImage(9).getWidth() / 4, 240, 46, 0, 23,
					25, (byte) 36, (byte) 0, 102);
			break;
		default:
			break;
		}
		int tc = choiceTick % 2 == 0 ? 0x000000 : 0xff0000;
		String hintText = "选择单双有机会赢取幸运星";
		int hintLength = hintText.length();
		// The 12-character prompt splits at lineLength into two lines at y 90 and y 115.
		if (hintLength > lineLength) {
			SpriteManager.addText((byte) 4, hintText.substring(0, lineLength), (byte) 120,
					90, Graphics.TOP | Graphics.HCENTER, tc, 102);
			SpriteManager.addText((byte) 4, hintText.substring(lineLength), (byte) 120, (byte) 115,
					Graphics.TOP | Graphics.HCENTER, tc, 102);
		} else
			SpriteManager.addText((byte) 4, hintText, (byte) 120, 7,
					Graphics.TOP | Graphics.HCENTER, tc, 5);
		choiceTick++;
	}

	private static void drawCursor(int mi, int san) {
		// Frame x alternates between 0 and 15 on odd and even ticks, so the cursor flickers.
		SpriteManager.addImageRegion(5, mi, san, (GameCanvas.tick % 2) * 15, 0, 15,
				16, (byte) 36, (byte) 0, 102);
	}

	public final void drawCard(int m, int j, int i, boolean bl, int ta, boolean bl2, boolean bl3) {
		// bl2 selects large cells (20×30, gap 6) instead of small ones (12×18, gap 5). The size is
		// written to the fields so the source rectangles below use it.
		if (!bl2) {
			cellWidth = 12;
			cellHeight = 12 + 6;
			cellGap = 5;
		} else {
			cellWidth = 12 + 8;
			cellHeight = 12 * 2 + 6;
			cellGap = 6;
		}
		// Ids below 34 are face tiles laid out nine per row. For example, a small tile with id 20
		// takes column 2 and row 2 at (24, 46), moved down by the gap to 51 when bl or bl3 is set.
		if (m < 34) {

			SpriteManager.addImageRegion(bl2 ? 28 : 27, GameCanvas.offsetX + j,
					GameCanvas.offsetY + i, (m % 9) * cellWidth,
					(m / 9) * (cellHeight + cellGap)
							+ ((bl3 || bl) ? cellGap : 0),
					cellWidth, cellHeight, (byte) 36, (byte) 0, ta);
			// The tile background is drawn one layer below the face (ta - 1). Its frame is column
			// 4 when bl3 is set, column 1 when only bl is set, and column 0 otherwise.
			SpriteManager.addImageRegion(bl2 ? 2 : 0, GameCanvas.offsetX + j,
					GameCanvas.offsetY + i, bl3 ? 4 * cellWidth : bl ? cellWidth : 0, 0,
					cellWidth, cellHeight, (byte) 36, (byte) 0, ta - 1);
		} else
			SpriteManager.addImageRegion(bl2 ? 2 : 0, (GameCanvas.offsetX + j),
					(GameCanvas.offsetY + i), (bl ? 3 : 2) * cellWidth, 0, cellWidth,
					cellHeight, (byte) (36), (byte) (0), (int) (ta));
		// 恢复当前模式下的格子尺寸
		if (mode == 2 && !GameCanvas.confirmFlag) {
			// Small cells stay in effect only in mode 2 while GameCanvas.confirmFlag is false.
			// Otherwise the fields stay large, whatever size was just drawn.
			cellWidth = 12;
			cellHeight = 12 + 6;
			cellGap = 5;
		} else {
			cellWidth = 12 + 8;
			cellHeight = 12 * 2 + 6;
			cellGap = 6;
		}
	}

}
