/*
 * Runs one table screen of a tile game: a Hand per seat, per-suit counts of tiles still unseen,
 * phase and cursor bytes, and sprite-queue drawing. The GameCanvas forwards paint, tick and key
 * input here, and each is handled only while its savedCursor is 0. loadStage runs numbered setup
 * steps: 0 resets scores and picks a bonus card, 5 builds the Hand array and full counts, 8
 * applies two-seat random bonuses, and 10 may schedule phase 15. In mode 2, step 5 reads the
 * flags, counts and grid that step 0 fills, so 0 must run first.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class GameScreen {

	// State
	public GameCanvas gameState;
	/**
	 * Seat count: stage 5 makes this many Hands, and stage 0 maps 3 to roundType 2 and 4 to
	 * roundType 3.
	 */
	public byte mode = 4;
	public Random random;
	public Hand[] players;

	public int[] handIds;
	/**
	 * Per-seat values passed to each Hand in stage 5, indexed by seat; grid is indexed by seat
	 * minus one, so seat 0 needs no row.
	 */
	public int[] counts;
	public int[][] grid;
	public boolean[] flags;
	/**
	 * Remaining copies per tile code: counts2 covers codes 0-8, counts3 9-17, counts4 18-26 and
	 * cardCounts 27-33, each starting at 4.
	 */
	public int[] counts2;
	public int[] counts3;
	public int[] counts4;
	public int[] cardCounts;
	public int bonusScore;
	public int mode2;
	
	// Game state
	public byte phase;
	public byte cursor;
	public byte cursor2;
	public byte bankerSeat;
	public byte currentValue;
	public byte lastTile2;
	public byte activeSeat;
	public int scanIndex;
	public byte callType;
	public byte chankanFlag;
	public byte lastTile;
	public byte roundType;
	public byte bonusA;
	public byte bonusB;
	public boolean autoPlay;
	public static int drawnCount = 0;
	public static int discardCount = 0;
	public int effectPosition;
	public byte animTimer;
	public int animIndex;
	public int currentSeat;
	public int animValue;
	public static int bonusH;
	public static int bonusI;	
	public byte extraB;
	
	public int[][] bestSets;
	public int chosenIndex;
	public int chosenCol;
	/**
	 * Rows of 11 tile codes; stage 8 picks row chosenIndex and removes its tiles from the counts.
	 */
	public int[][] chooseTables;
	public byte bannerTimer;
	public byte dealModeB;
	
	public int actionTimer;
	public byte pendingKind;
	
	public boolean[] seenFlags;
	
	public byte bonusMode;
	public byte actionTile;
	public byte[] bonusIndexes;
		
	public byte levelD;

	// Layout
	public byte cellWidth;
	public byte cellHeight;
	public byte cellGap;
	
	public int[] bonusCards;
	
	// Drawing
	public static int cursorA;
	public static int cursorB;
	public static int centerIndex;
	
	public int[] indexA;
	public int[] indexB;
	
	/**
	 * Frame counter bumped on every paintBoard call; its parity makes the tile slots blink.
	 */
	public static int cursorD;
	
	public static byte colorIndex = 0;
	/**
	 * Stage 0 overwrites entry 1 with resumeState; entry colorIndex becomes seat 0's hand id.
	 */
	public static byte[] codes = { -1, -1, -1 };
	public static byte[][] codeTable;
	
	
	
	// Stores the value on the seat and puts the last tile into its first empty slot.
	private void assignSlot(final int value, final int seat) {
		// The value is recorded even when every slot is full and the tile is not stored.
		this.players[seat].lastClaim = value;
		for (int slot = 0; slot < this.players[seat].tiles.length; ++slot) {
			if (this.players[seat].tiles[slot] == -1) {
				this.players[seat].tiles[slot] = this.lastTile;
				this.players[seat].lastSlot = slot;
				// Setting slot to the length ends the loop, so only the first empty slot (-1) is
				// filled.
				slot = this.players[seat].tiles.length;
			}
		}
	}

	// Steps through the hand (wrapping around) until it reaches a tile found in bestSets.
	private int findNextSlot(int index, final boolean dir) {
		int searching = 1;
		do {
			index += (dir ? -1 : 1);
			if (index > this.countTiles(0)) {
				index = 0;
			}
			if (index < 0) {
				index = this.countTiles(0);
			}
			int tile;
			if (index == this.countTiles(0)) {
				tile = this.players[0].drawnTile;
			} else {
				tile = this.findTileByCount(index, 0);
			}
			for (int set = 0; set < this.bestSets.length; ++set) {
				if (this.bestSets[set][0] == tile) {
					searching = 0;
				}
			}
		} while (searching != 0);
		return index;
	}

	/**
	 * A positive delay only stores kind and timer for later, while zero or less switches phase at
	 * once.
	 */
	public final void setPending(final int kind, final int delay) {
		if (delay > 0) {
			pendingKind = (byte) kind;
			actionTimer = delay;
		} else {
			this.phase = (byte) kind;
			switch (this.phase) {
				case 33: {
					// Phase 33 moves cursor2 back through 4..0, wrapping from -1 to 4, until
					// actionEnabled is true; one of the five entries must be enabled or this never
					// ends.
					do {
						--this.cursor2;
						if (this.cursor2 < 0) {
							this.cursor2 = 4;
						}
					} while (!this.players[0].actionEnabled[this.cursor2]);
					break;
				}
			}
		}
	}
	
	public final void paint(final Graphics graphics){
		switch (this.gameState.savedCursor) {
			case 0: {
				// Game logic runs before drawing, and the playfield is skipped in phases 0 and 7
				// or while a deal or banner is active; animations update every frame.
				this.update();
				if (this.phase != 7 && this.dealModeB == 0 && this.bannerTimer == 0 && this.phase != 0) {
					this.drawPlayfield();
					this.renderPiles();
				}
				updateAnimations();
				break;
			}
		}
	}
	
	public final void tick(){
		switch (this.gameState.savedCursor) {
			case 0: {
				this.advanceState();
			break; }
		}
	}
	
	public final void clearPending(){
		// Only a positive timer is zeroed; zero or negative values stay as they are.
		if (this.bannerTimer > 0) {
			this.bannerTimer = 0;
		}
	}
	
	public final void handleKey(final int key){
		switch (this.gameState.savedCursor) {
			case 0: {
				this.handleKey2(key);
			break; }
		}
	}

	public final int randomUpTo(final int val) {
		// Gives 0 to val inclusive, so randomUpTo(100) has 101 outcomes and "< 5" hits 5 of them.
		return Math.abs(this.random.nextInt()) % (val + 1);
	}

	private static void drawSprite(final int imgId, final int x, final int y, final byte[] headers, final int anchor) {
		SpriteManager.addImageFromBytes(imgId, x, y, headers, 36, (byte) 0, anchor);
	}

	/**
	 * Draws the last digit at x, then recurses on n / 10 moved left by that digit's width (byte 2
	 * of its header) plus colonWidth. For 123 it draws 3, then 2, then 1, right to left; 0 still
	 * draws one digit.
	 */
	private static void drawNumber(final int n, final int x, final int y, final byte[][] digitImgs, final int colonImgId, final int colonWidth, final int anchor) {
		drawSprite(colonImgId, x, y, digitImgs[n % 10], anchor);
		if (n / 10 > 0) {
			drawNumber(n / 10, x - digitImgs[n % 10][2] - colonWidth, y, digitImgs, colonImgId, colonWidth, anchor);
		}
	}
	
	/**
	 * Only stage 10 returns true; other stages are followed by a garbage-collection request and
	 * return false.
	 */
	public final boolean loadStage(int stage){
		// val 0 makes seat 0 the banker, current and active seat in stage 5.
		if (runStage((byte)0, stage)) {
			return true;
		}
		System.gc();
		return false;
	}
	
	private boolean runStage(byte val, int mode) {
		switch (mode) {
			case 0: {
				this.resetState();
				
				this.bonusScore = 0;
				this.handIds[0] = codes[colorIndex];
				// When resumeState equals colorIndex it is bumped by one before seat 1 uses it.
				if(this.gameState.resumeState == colorIndex){
					++this.gameState.resumeState;
				}
				this.handIds[1] = this.gameState.resumeState;
				codes[1] = this.gameState.resumeState;
				
				this.gameState.scores[0][0] = 10000;
				this.gameState.scores[0][1] = colorIndex;
				// Seat 0 starts at 10000 and seat 1 at 10000 times (resumeState + 1), e.g. 20000
				// for resumeState 1.
				this.gameState.scores[1][0] = 10000 * (this.gameState.resumeState + 1);
				this.gameState.scores[1][1] = this.gameState.resumeState;
				
				this.lastTile = (byte) -1;
				this.animIndex = -1;
				this.bonusCards = new int[] {-1,-1,-1,-1};
				this.bonusCards[0] = this.randomUpTo(26);
				// The draw is 0..26, so 0, 9 and 18 become 1, 10 and 19; the bonus card is never a
				// multiple of 9.
				if(this.bonusCards[0] % 9 == 0){
					++this.bonusCards[0];
				}
				this.currentSeat = -1;
				this.effectPosition = -1;
				this.animTimer = 0;
				
				this.autoPlay = false;
				if(this.mode == 3){
					this.roundType = 2;
				}else if(this.mode == 4){
					this.roundType = 3;	
				}
				
				if(this.mode == 2){
					this.cellWidth = 12;
					this.cellHeight = 18;
					this.cellGap = 5;	
					this.gameState.setState(this.gameState.slots);
					this.flags = new boolean[] {true,false};
					this.counts = new int[] {0,6};
					this.grid = new int[][] {{146,120}};
				}

				break;
			}

			case 5: {
				this.extraB = 0;
				this.players = new Hand[this.mode];
				for (int seat = 0; seat < this.players.length; ++seat) {
					// Seat 0 gets 0,0 as position and the others take grid row seat - 1.
					this.players[seat] 
							= new Hand(
									this.handIds[seat], 
									this.flags[seat], 
									this.counts[seat], 
									seat == 0 ? 0 : this.grid[seat - 1][0], 
									seat == 0 ? 0 : this.grid[seat - 1][1], this.mode, seat);
				}
				// With exitFlag every seat starts with 200000 points.
				if (this.gameState.exitFlag) {
					for (int seat = 0; seat < this.players.length; ++seat) {
						this.players[seat].points = 200000;
					}
				}
				this.counts2 = new int[] { 4, 4, 4, 4, 4, 4, 4, 4, 4 };
				this.counts3 = new int[] { 4, 4, 4, 4, 4, 4, 4, 4, 4 };
				this.counts4 = new int[] { 4, 4, 4, 4, 4, 4, 4, 4, 4 };
				this.cardCounts = new int[] { 4, 4, 4, 4, 4, 4, 4 };
				
				this.bankerSeat = (byte)val;
				this.currentValue = this.bankerSeat;
				this.activeSeat = this.bankerSeat;
				this.callType = 4;
				this.chankanFlag = 0;		
				
				for (int seat = 0; seat < this.players.length; ++seat) {
					this.players[seat].init();
				}
				this.bonusMode = 0;
				this.seenFlags = new boolean[14];

				break;
			}

			case 8: {
				if(this.players.length == 2){
					
					// bonusScore 1000 has a 5-in-101 chance; levelD 3 is tried only when no
					// bonusScore was won, at 10 in 101.
					if(this.bonusScore == 0){
						if(this.randomUpTo(100) < 5){
							this.bonusScore = 1000;	
						}
					}
					this.levelD = 0;
					if(this.bonusScore == 0){
						if(this.randomUpTo(100) < 10){
							this.levelD = 3;		
						}
					}
					this.actionTile = 0;
					this.bonusIndexes = new byte[] {-1,-1,-1};
					this.chosenIndex = this.randomUpTo(11);
					this.chosenCol = 0;
					if(this.bonusScore > 0){
						// Each of the row's 11 codes comes off its range's counter; code 20, for
						// example, lowers counts4[2], and codes of 34 or more are ignored.
						for (int k = 0; k < 11; ++k) {
							if (this.chooseTables[this.chosenIndex][k] < 9) {
								--this.counts2[this.chooseTables[this.chosenIndex][k]];
							} else if (this.chooseTables[this.chosenIndex][k] < 18) {
								--this.counts3[this.chooseTables[this.chosenIndex][k] - 9];
							} else if (this.chooseTables[this.chosenIndex][k] < 27) {
								--this.counts4[this.chooseTables[this.chosenIndex][k] - 18];
							} else if (this.chooseTables[this.chosenIndex][k] < 34) {
								--this.cardCounts[this.chooseTables[this.chosenIndex][k] - 27];
							}
						}
					}
					if(this.levelD > 0){
						// levelD removes three copies each of codes 31, 32 and 33 from the unseen
						// counts.
						this.cardCounts[4] -= 3;
						this.cardCounts[5] -= 3;
						this.cardCounts[6] -= 3;
					}
				}	
			break; }
			case 10: {
				// Phase 15 is queued with a 20-tick delay rather than entered at once.
				if (this.gameState.exitFlag && this.mode != 2) {
					this.setPending(15, 20);
				}
			return true; 
		}
		}

		return false;
	}
	
	public final void resetState(){
		this.bonusA = 0;
		this.bonusB = 0;
		SpriteManager.reset();
	}
	
	private void layoutTiles(){
		// The inner loop only matches k == slot, so this copies tiles[slot] into indexA[slot] for
		// every slot the hand has; longer index arrays keep their old tail values.
		for (int slot = 0; slot < this.indexA.length; ++slot) {
			for (int k = 0; k < this.players[0].tiles.length; ++k) {
				if (k == slot) {
					this.indexA[slot] = this.players[0].tiles[k];
					break;
				}
			}
		}

		for (int slot = 0; slot < this.indexB.length; ++slot) {
			for (int k = 0; k < this.players[1].tiles.length; ++k) {
				if (k == slot) {
					this.indexB[slot] = this.players[1].tiles[k];
					break;
				}
			}
		}

		// The cursor becomes the first empty slot; when none is empty, the previous static value
		// stays.
		for (int slot = 0; slot < this.indexA.length; ++slot) {
			if (this.indexA[slot] == -1) {
				GameScreen.cursorA = slot;
				break;
			}
		}

		for (int slot = 0; slot < this.indexB.length; ++slot) {
			if (this.indexB[slot] == -1) {
				GameScreen.cursorB = slot;
				break;
			}
		}

		// Unseen count is 36 minus both hands' filled slots; cursorA 13 and cursorB 14 give 9.
		GameScreen.centerIndex = 36 - GameScreen.cursorA - GameScreen.cursorB;
		// x and y place the number inside image 32's panel, which sits 96 pixels right of the
		// bonus-card strip centered on the 240x320 screen.
		int x = (240 - SpriteManager.getImage(32).getWidth() - 96) / 2 + 96 + (SpriteManager.getImage(32).getWidth() - 12) / 2 + 6;
		int y = (320 - SpriteManager.getImage(32).getHeight()) / 2 + (SpriteManager.getImage(32).getHeight() - 8) / 2
				+ 8;
		GameScreen.drawNumber(GameScreen.centerIndex, x, y, GameScreen.codeTable, 52, 1, 8);
	}
	
	private static void drawTileSlot(final int x, final int y) {
		SpriteManager.addImage(60, x, y, 20, (byte) 0, 50);
	}
	private void paintBoard(){
		// Background at the origin, panel 68 centered on the 240x320 screen, and image 24 at the
		// top right and bottom left beside image 16.
		SpriteManager.addImage(1, 0, 0, 20, (byte) 0, 0);
		SpriteManager.addImage(68, (240 - SpriteManager.getImage(68).getWidth()) / 2, (320 - SpriteManager.getImage(68).getHeight()) / 2, 20, (byte) 0, 1);
		SpriteManager.addImage(24, 240 - SpriteManager.getImage(16).getWidth() - SpriteManager.getImage(24).getWidth(), 0, 20, (byte) 0, 2);
		SpriteManager.addImage(24, SpriteManager.getImage(16).getWidth(), 320 - SpriteManager.getImage(24).getHeight(), 20, (byte) 0, 2);
		
		//paint tile slots
		if (GameCanvas.showSlots) {
			// Slots are drawn only on even cursorD counts, so they show on every other frame;
			// bonusH picks how many bottom-left slots show.
			if (GameScreen.cursorD % 2 == 0) {
				switch (GameScreen.bonusH) {
					case 1:
						GameScreen.drawTileSlot(0, 320 - SpriteManager.getImage(16).getHeight());
						break;
					case 2:
						GameScreen.drawTileSlot(0, 320 - SpriteManager.getImage(16).getHeight());
						GameScreen.drawTileSlot(SpriteManager.getImage(16).getWidth() - SpriteManager.getImage(60).getWidth(), 320 - SpriteManager.getImage(16).getHeight());
						break;
					case 3:
						GameScreen.drawTileSlot(0, 320 - SpriteManager.getImage(16).getHeight());
						GameScreen.drawTileSlot(SpriteManager.getImage(16).getWidth() - SpriteManager.getImage(60).getWidth(), 320 - SpriteManager.getImage(16).getHeight());
						GameScreen.drawTileSlot(0, 320 - SpriteManager.getImage(60).getHeight());
						break;
					case 4:
						GameScreen.drawTileSlot(0, 320 - SpriteManager.getImage(16).getHeight());
						GameScreen.drawTileSlot(SpriteManager.getImage(16).getWidth() - SpriteManager.getImage(60).getWidth(), 320 - SpriteManager.getImage(16).getHeight());
						GameScreen.drawTileSlot(0, 320 - SpriteManager.getImage(60).getHeight());
						GameScreen.drawTileSlot(SpriteManager.getImage(16).getWidth() - SpriteManager.getImage(60).getWidth(), 320 - SpriteManager.getImage(60).getHeight());
						break;
				}
			}
			if (GameScreen.cursorD % 2 == 0) {
				// bonusI picks the top-right slots the same way.
				switch (GameScreen.bonusI) {
					case 1:
						GameScreen.drawTileSlot(240 - SpriteManager.getImage(16).getWidth(), 0);
						break;
					case 2:
						GameScreen.drawTileSlot(240 - SpriteManager.getImage(16).getWidth(), 0);
						GameScreen.drawTileSlot(240 - SpriteManager.getImage(16).getWidth(), 0);
						break;
					case 3:
						GameScreen.drawTileSlot(0, 320 - SpriteManager.getImage(16).getHeight());
						GameScreen.drawTileSlot(SpriteManager.getImage(16).getWidth() - SpriteManager.getImage(60).getWidth(), 320 - SpriteManager.getImage(16).getHeight());
						GameScreen.drawTileSlot(0, 320 - SpriteManager.getImage(60).getHeight());
						break;
					case 4:
						GameScreen.drawTileSlot(240 - SpriteManager.getImage(16).getWidth(), 0);
						GameScreen.drawTileSlot(240 - SpriteManager.getImage(60).getWidth(), 0);
						GameScreen.drawTileSlot(240 - SpriteManager.getImage(16).getWidth(), SpriteManager.getImage(16).getHeight() - SpriteManager.getImage(60).getHeight());
						GameScreen.drawTileSlot(240 - SpriteManager.getImage(60).getWidth(), SpriteManager.getImage(16).getHeight() - SpriteManager.getImage(60).getHeight());
						break;
				}
			}
		}
		GameScreen.cursorD++;
		
		// The mode 2 board continues only until confirmFlag is set.
		if (this.mode == 2 && !this.gameState.confirmFlag) {
			for(int i = 0; i < this.bonusCards.length; i++){
				if(this.bonusCards[i] >= 0){
					// Bonus cards sit 12 pixels apart, and -1 marks an unused entry.
					this.drawCard(this.bonusCards[i], (240 - SpriteManager.getImage(32).getWidth() - 96) / 2 + (i * 12), (320 - SpriteManager.getImage(32).getHeight()) / 2 + 14, true, 50, false, false);
				}
			}
			SpriteManager.addImageRegion(29, (240 - SpriteManager.getImage(32).getWidth() - 96) / 2, (320 - SpriteManager.getImage(32).getHeight()) / 2, 23, 23, 48, 23, 20, (byte) 0, 6);
			SpriteManager.addImageRegion(29, (240 - SpriteManager.getImage(32).getWidth() - 96) / 2, (320 - SpriteManager.getImage(32).getHeight()) / 2 + 14, 23, 23, 48, 23, 20, (byte) 0, 6);
			SpriteManager.addImageRegion(29, (240 - SpriteManager.getImage(32).getWidth() - 96) / 2 + 48, (320 - SpriteManager.getImage(32).getHeight()) / 2, 23, 23, 48, 23, 20, (byte) 0, 6);
			SpriteManager.addImageRegion(29, (240 - SpriteManager.getImage(32).getWidth() - 96) / 2 + 48, (320 - SpriteManager.getImage(32).getHeight()) / 2 + 14, 23, 23, 48, 23, 20, (byte) 0, 6);
			if (this.players[0].showBadge) {
				final int x = (240 - SpriteManager.getImage(55).getWidth()) / 2;
				// cellHeight is reset to 30 here, so badge positions are 62 pixels from the bottom
				// for seat 0 and from the top for seat 1.
				this.cellHeight = 30;
				SpriteManager.addImage(55, x, 320 - this.cellHeight * 2 - 2, 36, (byte) 0, 100);
			}
			// Seat 1's badge appears only while drawnCount is zero.
			if (GameScreen.drawnCount == 0 && this.players[1].showBadge) {
				final int x = (240 - SpriteManager.getImage(55).getWidth()) / 2;
				this.cellHeight = 30;
				SpriteManager.addImage(55, x, this.cellHeight * 2 + 2, 20, (byte) 0, 100);
			}
			SpriteManager.addImage(32, (240 - SpriteManager.getImage(32).getWidth() - 96) / 2 + 96, (320 - SpriteManager.getImage(32).getHeight()) / 2, 20, (byte) 0, 6);
			// Panel 32 is queued first so the unseen-tile number drawn by layoutTiles lands on top
			// of it.
			this.layoutTiles();
			return;
		}
	}

}
