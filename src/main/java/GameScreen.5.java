/**
 * Holds the table state of a tile game and draws it: each player's hand, melds, drawn tile and
 * bonus tiles, with positions set by the seat number and by whether the four-seat layout (mode 4
 * or Game.fourSeatLayout) or the two-seat view (mode 2) is active. drawBoard2 shows every hand
 * face up, drawPlayerRows lays out melds, and drawDeckCards draws the hands or the drawn tiles.
 * The cycle methods swap one tile for a tile from findTileByCount and keep the counters balanced
 * through decrementCount and incrementCount. buildCardIndex flattens the per-player count arrays
 * into tileIndex, and drawScrollingText keeps its scroll position in menuSelection across calls.
 */
public final class GameScreen
{
	/**
	 * Value 4 selects the four-seat layout, as Game.fourSeatLayout does; value 2 selects the
	 * two-seat view in drawDeckCards and hides the other players' frames in drawPlayerRows.
	 */
	public byte mode = 4;

	public Hand[] players;

	public int[][] grid;
	public boolean[] flags;

	public int[] counts2;
	public int[] counts3;
	public int[] counts4;

	public int[] cardCounts;
	public int[] dragonCounts;

	public int bonusScore;
	public int mode2;

	public byte phase;
	public byte cursor;

	public byte alternateValue;
	public byte callType;
	public byte callTile;

	private int baseX;
	private int baseY;

	// scroll offset of drawScrollingText
	public int menuSelection;
	/**
	 * Set by cycleFirstEmpty to the index of the last filled tile of the own hand; if the hand
	 * holds no -1 it keeps its previous value.
	 */
	public static int rulesB;
	public static int bottomFilled;

	// loop counter shared by buildCardIndex
	public int extraA;

	public byte dealModeB;

	/**
	 * Reset to 20 by 30 before almost every drawCard call, so any other values set elsewhere do
	 * not last through a draw.
	 */
	public byte cellWidth;
	public byte cellHeight;

	public int[] bonusCards;

	/** Draws the tiles of every seat face up, then the frames and the page / back labels. */
	private void drawBoard2(int x, int y)
	{
		int j;
		int match2;
		paintBoard();
		// own tiles
		for (int trim = players[0].tiles.length, i = 0; i < trim; i++)
		{
			// -1 marks the end of the filled tiles; setting i to trim ends the loop after this
			// pass.
			if (players[0].tiles[i] == -1)
			{
				i = trim;
				continue;
			}

			// dealModeB 5 shows only the later rows, 10 only the first two
			if (dealModeB == 5)
			if (i / 6 < 2)
			{
				continue;
			}

			if (dealModeB == 10)
			if (i / 6 >= 2)
			{
				continue;
			}

			// match2 becomes 1 when this index is listed in highlighted, and it is passed to
			// drawCard as the final flag.
			match2 = 0;
			for (j = 0; j < players[0].highlighted.length; j++)
			{
				if (i == players[0].highlighted[j])
				{
					match2 = 1;
				}
			}
			// Rows hold six tiles 12 px apart and 18 px high; with dealModeB 5 the index is
			// shifted by 12, so tile 13 lands in the first row at x+65, y+190.
			drawCard(players[0].tiles[i], x+53 + (i % 6 == 0 ? 0 : i % 6 * 12), y+ 172+18+ (dealModeB == 5 ? i - 12 : i)/ 6 * 18, true, 10, false, match2 == 1);
		}

		if (mode == 4 || Game.fourSeatLayout)
		{
			int id = 0;
			// seat 2 is drawn at the top
			int trim = 0; for (j = 0; j < players.length; j++)
			{
				if (players[j].seat == 2)
				{
					trim = players[j].tiles.length;
					id = j;
				}
			}
			for (j = 0; j < trim; j++)
			{
				if (players[id].tiles[j] == -1)
				{
					j = trim;
					continue;
				}

				if (dealModeB == 5)
				if (j / 6 < 2)
				{
					continue;
				}

				if (dealModeB == 10)
				if (j / 6 >= 2)
				{
					continue;
				}

				match2 = 0;
				for (int k = 0; k < players[id].highlighted.length; k++)
				{
					if (j == players[id].highlighted[k])
					{
						match2 = 1;
					}
				}
				drawCard(players[id].tiles[j], x+53 + (j % 6 == 0 ? 0 : j % 6 * 12), y+18+ (dealModeB == 5 ? j - 12 : j)/ 6 * 18, true, 10, false, match2 == 1);
			}
		}

		int id = 0;
		// seat 1 is drawn on the right
		int trim = 0; for (j = 0; j < players.length; j++)
		{
			if (players[j].seat == 1)
			{
				trim = players[j].tiles.length;
				id = j;
			}
		}
		for (j = 0; j < trim; j++)
		{
			if (players[id].tiles[j] == -1)
			{
				j = trim;
				continue;
			}

			// Side seats use four tiles per row, so the first three rows are the first 12 tiles;
			// in mode 5 tile 13 goes to row (13-12)/4 = 0, column 1, at x+140.
			if (dealModeB == 5)
			if (j / 4 < 3)
			{
				continue;
			}

			if (dealModeB == 10)
			if (j / 4 >= 3)
			{
				continue;
			}

			match2 = 0;
			for (int k = 0; k < players[id].highlighted.length; k++)
			{
				if (j == players[id].highlighted[k])
				{
					match2 = 1;
				}
			}
			drawCard(players[id].tiles[j], x+128+ (j % 4 == 0 ? 0 : j % 4 * 12), y+ 72+18+ (dealModeB == 5 ? j - 12 : j)/ 4 * 18, true, 10, false, match2 == 1);
		}

		// the side seat drawn on the left: 3 with four seats, otherwise 2
		trim = 0;
		id = 0;
		for (j = 0; j < players.length; j++)
		{
			if (players[j].seat == (mode == 4 || Game.fourSeatLayout ? 3 : 2))
			{
				trim = players[j].tiles.length;
				id = j;
			}
		}
		for (j = 0; j < trim; j++)
		{
			if (players[id].tiles[j] == -1)
			{
				j = trim;
				continue;
			}

			if (dealModeB == 5)
			if (j / 4 < 3)
			{
				continue;
			}

			if (dealModeB == 10)
			if (j / 4 >= 3)
			{
				continue;
			}

			match2 = 0;
			for (int k = 0; k < players[id].highlighted.length; k++)
			{
				if (j == players[id].highlighted[k])
				{
					match2 = 1;
				}
			}
			drawCard(players[id].tiles[j], x+ (j % 4 == 0 ? 0 : j % 4 * 12), y+ 72+18+ (dealModeB == 5 ? j - 12 : j)/ 4 * 18, true, 10, false, match2 == 1);
		}

		// Frames are drawn after the tiles so they sit on top; the top frame appears only when
		// mode is 4.
		Painter.drawFrame((byte)1, x+ 53, y+ 172, 72, 36, false, 20, 0xffffff, 3);
		Painter.drawFrame((byte)1, x+ 0, y+ 72, 48, 54, false, 20, 0xffffff, 3);
		Painter.drawFrame((byte)1, x+ 128, y+ 72, 48, 54, false, 20, 0xffffff, 3);
		if (mode == 4)
		{
			Painter.drawFrame((byte)1, x+ 53, y+ 0, 72, 36, false, 20, 0xffffff, 3);
		}

		Painter.drawString((byte)4, "翻页", x+ 0, y+ 320, 36, 0xffff00, 10);
		Painter.drawString((byte)4, "返回", x+ 240-30, y+ 320, 36, 0xffff00, 10);
	}

	/** Draws the melds of one player; for other players also the frames and the bonus tiles. */
	private void drawPlayerRows(int player, int x, int y)
	{
		int i;

		int[] count = null;

		// melds[i][0] gives the meld kind and melds[i][1] its tile; for seat 0 the tiles are built
		// from these, while the other seats draw meldTiles as stored.
		for (i = 0; i < players[player].meldCount; i++)
		{
			int tile = players[player].melds[i][1];

			switch (players[player].seat)
			{
			case 0:
				switch (players[player].melds[i][0])
				{
				case 1:
					// Kind 1 draws three tiles of value 35 plus the meld tile placed over the
					// middle slot, 5 px higher; kind 4 stacks a fourth copy in the same way.
					count = new int[] { 35, 35, 35 };
					cellWidth = (byte)20;
					cellHeight = (byte)30;
					drawCard(tile, x+ baseY + ((
							i % 2 == 0 ? 0 : cellWidth * 3) + cellWidth), y+ 320 - (i < 2 ? 30 + 1 : 1) - 5, true,
							12, true, true);
					break;
				case 2:
					// Kind 2 is a run, tile-1, tile, tile+1; for example tile 5 draws 4, 5, 6.
					count = new int[] { tile - 1, tile, tile + 1 };
					break;
				case 3:
				case 4:
					count = new int[] { tile, tile, tile };
					if (players[player].melds[i][0] == 4)
					{
						cellWidth = (byte)20;
						cellHeight = (byte)30;
						drawCard(tile, x+ baseY + ((
								i % 2 == 0 ? 0 : cellWidth * 3) + cellWidth), y+ 320 - (i < 2 ? 30 + 1 : 1) - 5, true,
								12, true, true);
					}
					break;
				}

				cellWidth = (byte)20;
				cellHeight = (byte)30;
				// Two melds share a row: odd melds shift right by three cells (60 px), and the
				// first two sit 30 px above later ones, so meld 3 starts at x+baseY+60, y+319.
				for (byte j = 0; j < count.length; j++)
				{
					drawCard(count[j], x+ baseY + ((
							i % 2 == 0 ? 0 : cellWidth * 3) + cellWidth * j), y+ 320 - (i < 2 ? 30 + 1 : 1), true,
							10, true, true);
				}

				break;
			case 1:
				for (byte j = 0; j < players[player].meldTiles[i].length; j++)
				{
					cellWidth = (byte)20;
					cellHeight = (byte)30;

					drawCard(players[player].meldTiles[i][j], x+ baseX + 0 + (cellWidth * j), y+ (0 + i * cellHeight) + cellHeight, true, 12, true, false);
				}

				break;
			case 2:
				for (byte j = 0; j < players[player].meldTiles[i].length; j++)
				{
					cellWidth = (byte)20;
					cellHeight = (byte)30;

					// Placement depends on the layout: top middle (x+67) with four seats,
					// otherwise the left column starting at y+72.
					drawCard(players[player].meldTiles[i][j], x+(mode == 4 || Game.fourSeatLayout ? 67 : 0) +(cellWidth * j), y+(mode == 4 || Game.fourSeatLayout ? 0 : 72)+ i * cellHeight + cellHeight, true, 10, true, false);

					System.out.println("eeeeeeeeeeeeeeeeeee");
				}
				break;
			case 3:
				for (byte j = 0; j < players[player].meldTiles[i].length; j++)
				{
					cellWidth = (byte)20;
					cellHeight = (byte)30;

					drawCard(players[player].meldTiles[i][j], x +(cellWidth * j), y   + 72+ i * cellHeight + cellHeight, true, 10, true, false);

					System.out.println("ffffffffffffffffff");
				}

				break;
			}
		}

		// The board is repainted after the melds in every phase except 7.
		if (phase != 7)
		{
			paintBoard();
		}

		// Only for another player and outside the two-seat mode; negative bonusCards entries are
		// skipped.
		if (player != 0)
		if (mode != 2)
		{
			Painter.drawFrame((byte)1, x+ 67, y+ 0, 36, 72, true, 20, 0xffffff, 3);
			Painter.drawFrame((byte)1, x+ 0, y+ 72, 36, 72, true, 20, 0xffffff, 3);
			Painter.drawFrame((byte)1, x+ 140, y+ 72, 36, 72, true, 20, 0xffffff, 3);
			for (i = 0; i < bonusCards.length; i++)
			{
				if (bonusCards[i] >= 0)
				{
					cellWidth = (byte)20;
					cellHeight = (byte)30;

					// Bonus tiles ignore x and y and are placed at fixed coordinates, 20 px apart
					// from x 64.
					drawCard(bonusCards[i], 64+i * cellWidth, 0 +73+  cellHeight, true, 100, true, false);

					System.out.println("gggggggggggggg");
				}
			}
			return;
		}
	}

	/**
	 * Draws text in lines of charsPerLine characters that scroll upward by step on each call;
	 * only lines inside the height pixels above y are drawn.
	 */
	public final void drawScrollingText(String text, int x, int y, int height,
						  int charsPerLine, int lineHeight, int anchor, int step, int color)
	{
		int length = text.length();
		// An exact multiple of charsPerLine adds a final empty line: 20 chars at 10 per line gives
		// 3 lines, the last being substring(20, 20).
		int lines = text.length() / charsPerLine + 1;
		// The offset moves before drawing, so the text rises by step pixels on each call.
		menuSelection -= step;
		for (int i = 0; i < lines; i++)
		{
			if (y + i * lineHeight + menuSelection >= y - height)
			{
				if ((i * lineHeight + menuSelection + lineHeight) > 0)
				{
					continue;
				}

				Painter.drawString((byte)4, text.substring(i * charsPerLine,
						(length < (i + 1) * charsPerLine ? length
								: (i + 1) * charsPerLine)), x, y + i
						* lineHeight + menuSelection, 20,
						color, anchor);
				// restart once the last line has left the area
				if (i == lines - 1)
				{
					// Once the last line is within 5 px of the top edge, the offset returns to 0
					// and the text starts again.
					if ((y + i * lineHeight + menuSelection) < y - height + 5)
					{
						menuSelection = 0;
					}
				}
			}
		}
	}

	/** Replaces the value in the given slot of dragonCounts with a tile from findTileByCount, updating the counters. */
	private void cycleSlot(int tile, int slot)
	{
		int i = tile;
		int tileNum = dragonCounts[slot];

		// The new tile is taken out of the kind-0 counters and the replaced value is put back, so
		// the totals stay balanced.
		byte byte0 = (byte)(findTileByCount(i, 0));

		decrementCount(byte0, 0);
		incrementCount(tileNum, 0);

		dragonCounts[slot] = byte0;
	}

	/** Replaces a random tile of the own hand with a tile from findTileByCount, updating the counters. */
	private void cycleFirstEmpty(int tile)
	{
		int i = tile;

		// The last filled index bounds the random choice below; a hand that starts with -1 gives
		// -1.
		for (int i2 = 0; i2 < players[0].tiles.length; i2++)
		{
			if (players[0].tiles[i2] == -1)
			{
				rulesB = i2 - 1;
				break;
			}
		}

		int j = randomUpTo(rulesB);
		int tileNum = players[0].tiles[j];

		byte byte0 = (byte)(findTileByCount(i, 0));

		decrementCount(byte0, 0);
		incrementCount(tileNum, 0);

		players[0].tiles[j] = byte0;
	}

	/** Like cycleFirstEmpty, but with a randomly chosen tile and the counters of kind 1. */
	private void cycleLastEmpty()
	{
		// The random selector passed to findTileByCount comes from randomUpTo(2), and the kind-1
		// counters are used instead of kind 0.
		int i = randomUpTo(2);

		for (int i2 = 0; i2 < players[0].tiles.length; i2++)
		{
			if (players[0].tiles[i2] == -1)
			{
				bottomFilled = i2 - 1;
				break;
			}
		}

		int j = randomUpTo(bottomFilled);
		int tileNum = players[0].tiles[j];

		byte byte0 = (byte)(findTileByCount(i, 1));

		decrementCount(byte0, 1);
		incrementCount(tileNum, 1);

		players[0].tiles[j] = byte0;
	}

	/** Draws the tiles of both hands in the two-seat view, otherwise the drawn tile of each seat. */
	private void drawDeckCards(int x, int y)
	{
		// Two-seat view: nine tiles per row, and indexes above 8 wrap to a second row; own tile 10
		// goes to x+40, y+248. Player 1 is mirrored from the right edge and wraps upward.
		if (mode == 2 && !Game.fourSeatLayout)
		{
			int match2;

			for (int i = 0; i < players[0].tiles.length; i++)
			{
				match2 = 0;

				int j;
				for (j = 0; j < players[0].highlighted.length; j++)
				{
					if (i == players[0].highlighted[j])
					{
						match2 = 1;
					}
				}
				if (players[0].tiles[i] == -1)
				{
					i = players[0].tiles.length;
					continue;
				}
				cellWidth = (byte)20;
				cellHeight = (byte)30;
				drawCard(players[0].tiles[i], x + cellWidth + ((i > 8) ? i - 9 : i) * cellWidth, y + 168 + 50 + ((i > 8) ? cellHeight : 0), true, 10, true, match2 == 1);
			}

			for (int i = 0; i < players[1].tiles.length; i++)
			{
				match2 = 0;

				int j;
				for (j = 0; j < players[1].highlighted.length; j++)
				{
					if (i == players[1].highlighted[j])
					{
						match2 = 1;
					}
				}
				if (players[1].tiles[i] == -1)
				{
					i = players[1].tiles.length;
					continue;
				}
				cellWidth = (byte)20;
				cellHeight = (byte)30;
				drawCard(players[1].tiles[i], x + 240 - cellWidth * 2 - ((i > 8) ? i - 9 : i) * cellWidth, y + 68 + 60 - ((i > 8) ? cellHeight : 0), true, 10, true, match2 == 1);
			}

			return;
		}

		// In every other view only each seat's drawn tile is shown; seat 0's is hidden in phase 2.
		for (int i = 0; i < players.length; i++)
		{
			if (players[i].drawnTile != -1)
			{
				switch (players[i].seat)
				{
				case 0:
					if (phase != 2)
					{
						drawCard(players[i].drawnTile, x + 74, y + 143, true, 20, true, false);
					}
					break;
				case 1:
					drawCard(players[i].drawnTile, x + 129, y + 131, true, 10, true, false);
					break;
				case 2:
					// Without four seats, seat 2 takes the left-hand position that seat 3 uses
					// otherwise, as in drawBoard2.
					if (mode != 4 && !Game.fourSeatLayout)
					{
						drawCard(players[i].drawnTile, x + 24, y + 131, true, 10, true, false);
					}
					else
					{
						drawCard(players[i].drawnTile, x + 74, y + 118, true, 10, true, false);
					}
					break;
				case 3:
					drawCard(players[i].drawnTile, x + 24, y + 131, true, 10, true, false);
					break;
				}
			}
		}
	}

	/** Lists the tiles of a player in tileIndex, in order of the four count arrays (offsets 0, 9, 18, 27). */
	private void buildCardIndex(int player)
	{
		// indexCount restarts at 0 and tileIndex is filled from the front, so tileIndex must hold
		// at least the sum of all four count arrays.
		players[player].indexCount = 0;

		int i;
		for (i = 0; i < players[player].firstSuitCounts.length; i++)
		{
			// Each index is written once per count, so secondSuitCounts[3] = 2 appends 12 twice;
			// extraA is a field, and after the last loop it holds the final honorCounts entry.
			for (extraA = 0; extraA < players[player].firstSuitCounts[i]; extraA++)
			{
				players[player].tileIndex[players[player].indexCount] = i + 0;
				players[player].indexCount++;
			}
		}

		for (i = 0; i < players[player].secondSuitCounts.length; i++)
		{
			for (extraA = 0; extraA < players[player].secondSuitCounts[i]; extraA++)
			{
				players[player].tileIndex[players[player].indexCount] = i + 9;
				players[player].indexCount++;
			}
		}
		for (i = 0; i < players[player].thirdSuitCounts.length; i++)
		{
			for (extraA = 0; extraA < players[player].thirdSuitCounts[i]; extraA++)
			{
				players[player].tileIndex[players[player].indexCount] = i + 18;
				players[player].indexCount++;
			}
		}
		for (i = 0; i < players[player].honorCounts.length; i++)
		{
			for (extraA = 0; extraA < players[player].honorCounts[i]; extraA++)
			{
				players[player].tileIndex[players[player].indexCount] = i + 27;
				players[player].indexCount++;
			}
		}
	}

	/**
	 * Calls drawPile for every player index, all at the same Game origin.
	 */
	private void refreshAllGroups()
	{
		for (int i = 0; i < players.length; i++)
		{
			drawPile(i, Game.originX, Game.originY);
		}
	}
}
