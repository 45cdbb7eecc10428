/*
 * Holds the whole round state for a table of two to four seats, chosen by mode, and drives the
 * board screen from that state. resetBoard must run before a round: it sets the layout cells, the
 * pools of remaining copies per tile index and every seat's state. The count helpers and
 * buildPatterns update per-seat tile data in players. handleAction, selectAction and handleTurn
 * change seat states and, through enterState, set the static discardCount, drawnCount and
 * selectedSeat that drawMenu later reads. Drawing only queues sprites with SpriteManager from
 * these fields. The static fields are shared by every instance.
 */
import java.util.Random;

public final class GameScreen {
  public Random random;
  /**
   * The seat mode takes the values 2, 3 or 4, and resetBoard picks the layout, flags and grid rows
   * from it.
   */
  public byte mode = 4;
  public Hand[] players;
  public int[] handIds;
  public int[] counts;
  public int[][] grid;
  public boolean[] flags;
  public int[] counts2;
  /**
   * counts2, counts3 and counts4 each hold nine entries, for tile indexes 0–8, 9–17 and 18–26.
   * cardCounts holds seven entries, for indexes 27–33. Each entry starts at 4 copies, as the
   * chooseTables loop in resetBoard shows.
   */
  public int[] counts3;
  public int[] counts4;
  public int[] cardCounts;
  public int[] dragonCounts;
  public int bonusScore;
  public int mode2;
  public byte phase;
  public byte bankerSeat;
  public byte currentValue;
  public byte lastTile2;
  public byte activeSeat;
  public byte alternateValue;
  public int scanIndex;
  public byte callType;
  public byte chankanFlag;
  public byte lastTile;
  public byte dealerIndex;
  public byte callTile;
  public int[] drawnTiles;
  public boolean dirty;
  public byte roundType;
  public byte bonusA;
  public byte bonusB;
  public boolean autoPlay;
  /**
   * drawnCount and discardCount are static, so every instance shares them. enterState sets them
   * and drawMenu picks its effects from them.
   */
  public static int drawnCount = 0;
  public static int discardCount = 0;
  public int effectPosition;
  public static int frameTicks;
  public int selectedSeat;
  public byte animTimer;
  public int animIndex;
  public int currentSeat;
  public int animValue;
  public int actionValue;
  public byte animStep;
  private int baseX;
  private int baseY;
  public int menuSelection;
  public byte extraB;
  public int chosenIndex;
  public int chosenCol;
  public int[][] chooseTables;
  public static boolean flagA = false;
  public boolean[] seenFlags;
  public byte bonusMode;
  public byte actionTile;
  public byte[] bonusIndexes;
  public byte levelD;
  public byte cellWidth;
  public byte cellHeight;
  public byte cellGap;
  public int[] bonusCards;
  public static byte colorIndex = 0;
  /**
   * While an entry of codes stays -1, drawMenu's side-image switch matches no case and draws
   * nothing.
   */
  public static byte[] codes = { -1, -1, -1 };


  /**
   * Rebuilds the round from scratch, with startValue as the banker seat. The players array must
   * already hold one Hand per seat, since every seat is reset and set to state 0. In a two-seat
   * game it can also reserve a chosen table's tiles and three copies of each of cardCounts[4..6]
   * out of the pools.
   */
  public final void resetBoard(int startValue) {
    this.menuSelection = 0;
    // Casting 255 to byte stores -1.
    this.lastTile =  ((byte)255);
    this.bonusCards = new int[] { -1, -1, -1, -1 };
    // A first bonus card that is a multiple of 9 is pushed up by one, so 0 becomes 1, 9 becomes 10
    // and 18 becomes 19.
    this.bonusCards[0] = randomUpTo(26);
    if (this.bonusCards[0] % 9 == 0)this.bonusCards[0]++;
    this.extraB =  ((byte)0);
    this.animIndex = -1;
    this.currentSeat = -1;
    this.effectPosition = -1;
    this.animTimer =  ((byte)0);
    this.bonusA =  ((byte)0);
    this.bonusB =  ((byte)0);
    this.autoPlay = false;
    this.dirty = false;
    // roundType is set only for modes 3 and 4; mode 2 keeps whatever value it already had.
    if (this.mode == 3){
      this.roundType = 2;
    } else if (this.mode == 4) {
      this.roundType = 3;
    }
    // Mode 2 uses small cells of 12 by 18 with a single grid row. drawBoard later overwrites these
    // cell sizes with 20 by 30 when it draws the mode 2 layout.
    if (this.mode == 2) {
      this.cellWidth =  ((byte)12);
      this.cellHeight =  ((byte)18);
      this.cellGap =  ((byte)5);
      this.flags = new boolean[] { true, false };
      this.counts = new int[] { 0, 1 };
      this.grid = new int[1][2];
      this.grid[0] = new int[] { 111,120 };
    }
    else {
      // Mode 4 needs three grid rows and mode 3 needs two. The row written after the branch is
      // always the last one: index 2 for mode 4 and index 1 for mode 3.
      this.cellWidth =  ((byte)20); this.cellHeight = 30; this.cellGap = 6;
      if (this.mode == 4) {
        this.flags = new boolean[] { true, false, true, true };
        this.counts = new int[] { 0, 1, 2, 3 };
        this.grid = new int[3][2];
        this.grid[0] = new int[] { 128, 147 };
        this.grid[1] = new int[] { 61, 124 };
      } else {
        this.flags = new boolean[] { true, false, true };
        this.counts = new int[] { 0, 1, 3 };
        this.grid = new int[2][2];
        this.grid[0] = new int[] { 128, 147 };
      }  this.grid[((this.mode == 4) ? 2 : 1)] = new int[] { -6, 147 };
    }
    this.counts2 = new int[] { 4, 4, 4, 4, 4, 4, 4, 4, 4 };
    this.counts3 = new int[] { 4, 4, 4, 4, 4, 4, 4, 4, 4 };
    this.counts4 = new int[] { 4, 4, 4, 4, 4, 4, 4, 4, 4 };
    this.cardCounts = new int[] { 4, 4, 4, 4, 4, 4, 4 };
    // currentValue and activeSeat both start at the banker seat.
    this.bankerSeat = (byte)startValue;
    this.currentValue = this.bankerSeat;
    this.lastTile2 =  ((byte)255);
    this.activeSeat = this.bankerSeat;
    this.callType = 4;
    this.chankanFlag =  ((byte)0);
    for (int i = 0; i < this.players.length; i++)
      this.players[i].reset();
    if (this.players.length == 2) {
      this.bonusMode =  ((byte)0);
      this.seenFlags = new boolean[14];
    }
    if (this.players.length == 2) {
      // A bonus score that is already set is kept. Only a zero score can be raised to 1000, and a
      // zero score is also the only case where levelD can become 3.
      if (this.bonusScore == 0 && randomUpTo(100) < 5)this.bonusScore = 1000;
      this.levelD =  ((byte)0);
      if (this.bonusScore == 0 && randomUpTo(100) < 10)this.levelD =  ((byte)3);
      this.actionTile =  ((byte)0);
      this.bonusIndexes = new byte[] { -1, -1, -1 };
      // Example: if chosenIndex is 2 and chooseTables[2][i] is 20, counts4[2] drops by one.
      // Entries of 34 or more match no branch and leave the pools untouched.
      this.chosenIndex = randomUpTo(11);
      this.chosenCol = 0;
      // take the tiles of the chosen table out of the remaining counts
      if (this.bonusScore > 0)
        for (int i = 0; i < 11; i++) {
          if (this.chooseTables[this.chosenIndex][i] < 9) {
            this.counts2[this.chooseTables[this.chosenIndex][i]]--;
          } else if (this.chooseTables[this.chosenIndex][i] < 18) {
            this.counts3[this.chooseTables[this.chosenIndex][i] - 9]--;
          } else if (this.chooseTables[this.chosenIndex][i] < 27) {
            this.counts4[this.chooseTables[this.chosenIndex][i] - 18]--;
          } else if (this.chooseTables[this.chosenIndex][i] < 34) {
            this.cardCounts[this.chooseTables[this.chosenIndex][i] - 27]--;
          }
        }
      if (this.levelD > 0) {
        this.cardCounts[4] -= 3;
        this.cardCounts[5] -= 3;
        this.cardCounts[6] -= 3;
      }
    }
    for (int i = 0; i < this.players.length; i++)
      this.players[i].setState( ((byte)0));
    // flagA suppresses the pending call for exactly one reset, because it is cleared right after
    // the check.
    if (!flagA && GameCanvas.exitFlag && this.mode != 2)
      setPending(15, 20);
    flagA = false;
  }

  /**
   * Maps a tile index to its seat's counter, for example 12 to pinCounts[3] and 30 to
   * honorCounts[3]. Any index of 27 or more goes to honorCounts. decrementCount is the exact
   * inverse.
   */
  private void incrementCount(int tile, int seat) {
    if (tile < 9) {
      this.players[seat].manCounts[tile]++;
    } else if (tile < 18) {
      this.players[seat].pinCounts[tile - 9]++;
    } else if (tile < 27) {
      this.players[seat].souCounts[tile - 18]++;
    } else {
      this.players[seat].honorCounts[tile - 27]++;
    }
  }

  /**
   * The parameter names a seat, not a slot. The method fills patternTiles for each used pattern
   * slot of that seat and records the tile of the last used slot in effectPosition.
   */
  private void buildPatterns(int patternStart) {
    // patternCount ends one past the last used slot
    for (int slot = 0; slot < this.players[patternStart].patterns.length; slot++) {
      if (this.players[patternStart].patterns[slot][0] != 0)
        this.players[patternStart].patternCount = (byte)(slot + 1);
    }
    // Type 2 is a run centred on the stored tile, so tile 4 gives {3, 4, 5}. Types 3 and 4 repeat
    // the stored tile three times. Type 1 uses three 35 entries. Any other nonzero type leaves the
    // old patternTiles entry in place.
    for (int slot = 0; slot < this.players[patternStart].patternCount; slot++) {
      int tile = this.players[patternStart].patterns[slot][1];
      if (this.players[patternStart].patterns[slot][0] == 0) {
        continue;
      }
      switch (this.players[patternStart].patterns[slot][0]) {
        case 1:
          this.players[patternStart].patternTiles[slot] = new int[] { 35, 35, 35 };
          break;
        case 2:
          this.players[patternStart].patternTiles[slot] = new int[] { tile - 1, tile, tile + 1 };
          break;
        case 3:
        case 4:
          this.players[patternStart].patternTiles[slot] = new int[] { tile, tile, tile };
          break;
      }
    }
    // patternCount is only ever raised above, never cleared, so if no slot has a nonzero type this
    // line reads the index left over from earlier.
    this.effectPosition = this.players[patternStart].patterns[this.players[patternStart].patternCount - 1][1];
  }

  private void decrementCount(int tile, int seat) {
    if (tile < 9) {
      this.players[seat].manCounts[tile]--;
    } else if (tile < 18) {
      this.players[seat].pinCounts[tile - 9]--;
    } else if (tile < 27) {
      this.players[seat].souCounts[tile - 18]--;
    } else {
      this.players[seat].honorCounts[tile - 27]--;
    }
  }

  /**
   * The mode 2 layout, drawn while confirmFlag is off, is handled first and returns early. Every
   * other case draws the seat marker and player 0's hand, spaced by cellWidth.
   */
  private void drawBoard(int x, int y) {
    short s1 = 0;
    short s2 = 0;
    if (this.mode == 2 && !GameCanvas.confirmFlag) {
      for (int slot = 0; slot < this.bonusB; slot++) {
        // bonusB face-down 35 cards fill rows of seven at baseX. Slots 0–6 sit at y 31 and slot 7
        // onward wraps to y 61.
        if (slot > 6) {
          this.cellWidth =  ((byte)20);
          this.cellHeight = 30;
          drawCard(35, this.baseX + (slot - 7) * this.cellWidth, this.cellHeight * 2 + 1, false, 10, true, false);
        } else {
          this.cellWidth =  ((byte)20);
          this.cellHeight = 30;
          drawCard(35, this.baseX + slot * this.cellWidth, this.cellHeight + 1, false, 10, true, false);
        }
      }
      // Player 0's first seven tiles fill the bottom row, right-aligned. For example, with bonusA
      // 4 the tiles land in columns 3–6. Tiles past the seventh go to the row above, also
      // right-aligned: with bonusA 10, slots 7–9 land in columns 4–6.
      for (int slot = 0; slot < this.bonusA; slot++) {
        if (slot > 6) {
          drawCard(this.players[0].tiles[slot], x + this.baseY + (7 + slot - this.bonusA) * 20, y + 320 - 31, false, 10, true, false);
        } else {
          drawCard(this.players[0].tiles[slot], x + this.baseY + (((this.bonusA < 7) ? (7 - this.bonusA) : 0) + slot) * 20, y + 320 - 1, false, 10, true, false);
        }
      }
      return;
    }
    // The marker offset depends on currentValue. When currentValue is 0 the offsets stay 0 and the
    // marker below is skipped anyway.
    switch (this.currentValue) {
      case 1:
        s1 = 121;s2 = 125;
        break;
      case 2:
        s1 = (short)((this.mode == 4) ? 74 : 24);
        s2 = (short)((this.mode == 4) ? 111 : 125);
        break;
      case 3:
        s1 = 24; s2 = 125;
        break;
    }
    // The region is 12 wide instead of 24 when chankanFlag is at least 3, except when chankanFlag
    // is exactly 3 and currentValue is the banker seat.
    if (this.currentValue != 0 && !this.autoPlay && (this.phase == 12 || this.phase == 15)) {
      SpriteManager.addImageRegion(29, x + s1, y + s2, 0, 23, (
          this.chankanFlag >= 3 && (this.chankanFlag != 3 || this.currentValue != this.bankerSeat)) ? 12 : 24, 23, 36, ((byte)0), 11);
    }
    for (int slot = 0; slot < this.bonusA; slot++) {
      if (slot > 6) {
        drawCard(this.players[0].tiles[slot], x + (7 + slot - this.bonusA) * this.cellWidth, y + 320 - 31, false, 10, (
            this.mode == 4 || this.mode == 3 || GameCanvas.confirmFlag), false);
      } else {
        drawCard(this.players[0].tiles[slot], x + (((this.bonusA < 7) ? (7 - this.bonusA) : 0) + slot) * this.cellWidth, y + 320 - 1, false, 10, (
            this.mode == 4 || this.mode == 3 || GameCanvas.confirmFlag), false);
      }
    }
  }

  /**
   * The number of random values written is the current length of dragonCounts; resetBoard does not
   * allocate this array.
   */
  private void fillRandomSlots() {
    for (int i = 0; i < this.dragonCounts.length; i++)
      this.dragonCounts[i] = randomUpTo(33);
  }

  /**
   * Chooses the overlay from the shared discardCount and queues effects only when drawnCount
   * equals certain values. enterState starts drawnCount at 20.
   */
  private void drawMenu(int x, int y, int idx) {
    // For discardCount 5, effect 12 is shifted 20 pixels left. With drawnCount at 12 or less,
    // images 69 and 30 are centred as a pair across the 240-wide area: for widths 100 and 60 they
    // start at x+40 and x+140.
    if (discardCount == 4 || discardCount == 5) {
      if (drawnCount == 18) {
        addEffect(x + 120, y + 160, 0, 0, 30);
      } else if (drawnCount == 16) {
        addEffect(x - (discardCount == 5 ? 20 : 0) + 120, y + 160, (discardCount == 4) ? 7 : 12, 0, 30);
      } else if (drawnCount != 13 && drawnCount <= 12 && discardCount != 4) {
        SpriteManager.addImage(69, (240 - (SpriteManager.getImage(69).getWidth() + SpriteManager.getImage(30).getWidth())) / 2 + x, y + (320 - SpriteManager.getImage(69).getHeight()) / 2, 36, ((byte)0), 200);
        SpriteManager.addImage(30, (240 - (SpriteManager.getImage(69).getWidth() + SpriteManager.getImage(30).getWidth())) / 2 + SpriteManager.getImage(69).getWidth() + x, y + (320 - SpriteManager.getImage(30).getHeight()) / 2, 36, ((byte)0), 200);
      }
      // The side image comes from Hand.screenState when scanIndex is 1, and from codes otherwise.
      // It is drawn on layer 110 here and on layer 101 in the last branch.
      if (this.scanIndex == 1) {
        switch (Hand.screenState) {
          case 0:
            SpriteManager.addImage(33, 2, (320 - SpriteManager.getImage(33).getHeight()) / 2, 20, ((byte)0), 110);
            break;
          case 1:
            SpriteManager.addImage(35, 2, (320 - SpriteManager.getImage(35).getHeight()) / 2, 20, ((byte)0), 110);
            break;
          case 2:
            SpriteManager.addImage(37, 2, (320 - SpriteManager.getImage(37).getHeight()) / 2, 20, ((byte)0), 110);
            break;
          case 3:
            SpriteManager.addImage(39, 2, (320 - SpriteManager.getImage(39).getHeight()) / 2, 20, ((byte)0), 110);
            break;
        }
      } else {
        switch (codes[colorIndex]) {
          case 0:
            SpriteManager.addImage(33, 2, (320 - SpriteManager.getImage(33).getHeight()) / 2, 20, ((byte)0), 110);
            break;
          case 1:
            SpriteManager.addImage(35, 2, (320 - SpriteManager.getImage(35).getHeight()) / 2, 20, ((byte)0), 110);
            break;
          case 2:
            SpriteManager.addImage(37, 2, (320 - SpriteManager.getImage(37).getHeight()) / 2, 20, ((byte)0), 110);
            break;
          case 3:
            SpriteManager.addImage(39, 2, (320 - SpriteManager.getImage(39).getHeight()) / 2, 20, ((byte)0), 110);
            break;
        }
      }
    }
    else if (discardCount == 3) {
      // discardCount 3 adds an effect only at drawnCount 15, and only while the selected seat is
      // in state 0.
      switch (this.players[this.selectedSeat].state) {
        case 0:
          if (drawnCount == 15)
            addEffect(x + 120, y + 160, (mode == 2 && !GameCanvas.confirmFlag) ? 10 : 8, 0, 30);
          break;
      }
    }
    else {
      // At drawnCount 15, effect 1 is used for discardCount 0 or 1 and effect 5 otherwise. At 14,
      // discardCount 0 gives 2, 1 gives 4 and anything else gives 6.
      if (drawnCount <= 15) {
        if (drawnCount == 15) {
          int menuX = 90 + x;
          int menuY = 160 + y;
          int effectType = (discardCount == 0 || discardCount == 1) ? 1 : 5;
          int effectFrame = 0;
          addEffect(menuX, menuY, effectType, effectFrame, 30 + 2);

        } else if (drawnCount == 14) {
          int menuX = 102 + x;
          int menuY = 160 + y;
          int effectType = (discardCount == 0) ? 2 : (discardCount == 1 ? 4 : 6);
          int effectFrame = 0;
          addEffect(menuX, menuY, effectType, effectFrame, 30 + 2);
        }
        int[] row = null;
        if (discardCount == 0) {
          row = new int[] { idx - 1, idx, idx + 1 };
        }
        // This branch picks the side-image source with alternateValue == 1 instead of scanIndex.
        if (this.alternateValue == 1) {
          switch (Hand.screenState) {
            case 0:
              SpriteManager.addImage(33, 2, (320 - SpriteManager.getImage(33).getHeight()) / 2, 20, ((byte)0), 101);
              break;
            case 1:
              SpriteManager.addImage(35, 2, (320 - SpriteManager.getImage(35).getHeight()) / 2, 20, ((byte)0), 101);
              break;
            case 2:
              SpriteManager.addImage(37, 2, (320 - SpriteManager.getImage(37).getHeight()) / 2, 20, ((byte)0), 101);
              break;
            case 3:
              SpriteManager.addImage(39, 2, (320 - SpriteManager.getImage(39).getHeight()) / 2, 20, ((byte)0), 101);
              break;
          }
        } else {
          switch (codes[colorIndex]) {
            case 0:
              SpriteManager.addImage(33, 2, (320 - SpriteManager.getImage(33).getHeight()) / 2, 20, ((byte)0), 101);
              break;
            case 1:
              SpriteManager.addImage(35, 2, (320 - SpriteManager.getImage(35).getHeight()) / 2, 20, ((byte)0), 101);
              break;
            case 2:
              SpriteManager.addImage(37, 2, (320 - SpriteManager.getImage(37).getHeight()) / 2, 20, ((byte)0), 101);
              break;
            case 3:
              SpriteManager.addImage(39, 2, (320 - SpriteManager.getImage(39).getHeight()) / 2, 20, ((byte)0), 101);
              break;
          }
        }
      }
      // frameTicks advances on every call that reaches this branch, whatever the value of
      // drawnCount.
      frameTicks++;
    }
  }

  /**
   * Starts drawMenu's sequence: it stores the kind in discardCount, sets drawnCount back to 20 and
   * records the seat to show.
   */
  private void enterState(int stateValue, int playerIdx) {
    discardCount = stateValue;
    drawnCount = 20;
    selectedSeat = playerIdx;
  }

  /**
   * The first switch updates one seat's state, and only seats already above state 0 change for
   * actions 3–6. With dialogue enabled, the action is turned into an enterState call and no
   * animation fields are set. Otherwise the animation timer is chosen after that state update.
   */
  private void handleAction(int action, int tile, int playerIdx) {
    animValue = action;
    switch (action) {
      case 2:
        this.players[playerIdx].setState( ((byte)10));
        break;
      case 3:
        if (this.players[this.activeSeat].state > 0) {
          this.players[this.activeSeat].setState( ((byte)2));
        }  break;
      case 4:
        randomUpTo(1);
        if (this.players[this.alternateValue].state > 0) {
          this.players[this.alternateValue].setState( ((byte)2));
        }  break;
      case 5:
      case 12:
        randomUpTo(1);
        if (this.players[this.dealerIndex].state > 0) {
          this.players[this.dealerIndex].setState( ((byte)8));
        }  break;
      case 6:
        randomUpTo(1);
        if (this.players[this.currentSeat].state > 0) {
          this.players[this.currentSeat].setState( ((byte)1));
        }  break;
      case 10:
        this.players[playerIdx].setState( ((byte)10));
        break;
      case 8:
        if (this.animStep < 4) {
          this.players[this.animStep].setState( ((byte)9));
        }  break;
      case 0:
        randomUpTo(1);
        break;
      case 1:
        randomUpTo(2);
        break;
    }
    if (GameCanvas.dialogueEnabled == 1) {
      switch (action) {
        case 3:
          enterState(0, this.activeSeat);
          break;
        case 4:
          enterState(1, this.alternateValue);
          break;
        case 12:
          enterState(5, this.dealerIndex);
          break;
        case 5:
          enterState(4, this.dealerIndex);
          break;
        case 11:
          enterState(2, 0);
          break;
      }
      return;
    }
    // The short timer of 1 is used for action 11, or when the seat ended in state 0; otherwise the
    // timer is 10.
    this.animTimer = (byte)((action == 11 || this.players[playerIdx].state == 0) ? 1 : 10);
    this.animIndex = playerIdx;
    this.actionValue = tile;
  }

  /**
   * Uses the same action-to-state mapping as the dialogue branch of handleAction. For actions 5
   * and 12 it also sets animStep to a seat that depends on dealerIndex.
   */
  private void selectAction(int action) {
    switch (action) {
      case 0:
        return;
      case 1:
        return;
      case 2:
        return;
      case 3:
        enterState(0, this.activeSeat);
        return;
      case 4:
        enterState(1, this.alternateValue);
        return;
      case 5:
      case 12:
        enterState((action == 12) ? 5 : 4, this.dealerIndex);
        switch (this.dealerIndex) {
          case 0:
            this.animStep = 1;
            return;
          case 1:
            // In mode 2, when player 0 is in state 0, the timer is cleared and animStep keeps its
            // old value.
            if (this.mode == 2 && this.players[0].state == 0) {
              this.animTimer =  ((byte)0);
              return;
            }
            this.animStep = 2;
            return;
          case 2:
            // 3 % mode gives 3 in mode 4, 0 in mode 3 and 1 in mode 2.
            this.animStep = (byte)(3 % this.mode);
            return;
          case 3:
            this.animStep = 1;
            return;
        }
        return;
      case 11:
        enterState(2, 0);
        return;
    }
  }

  /**
   * Acts only when player 0 is in stage 0 and its turnCount has reached 30. turnCount is then
   * always reset to 0, and one other seat gets a new state and, with dialogue off, an action.
   */
  private void handleTurn() {
    switch (this.players[0].stage) {
      case 0:
        byte seat = -1;
        byte pick = -1;
        if (this.players[0].turnCount >= 30) {
          // Mode 4 picks seat 1 plus randomUpTo(2), mode 3 picks seat 1 plus randomUpTo(1), and
          // mode 2 always picks seat 1.
          switch (this.mode) {
            case 4:
              seat = (byte)(randomUpTo(2) + 1);
              break;
            case 3:
              seat = (byte)(randomUpTo(1) + 1);
              break;
            case 2:
              seat = 1;
              break;
          }
          this.animIndex = seat;
          // On this roll the seat gets state 3 with action 0, and the ready check below is
          // skipped.
          if (randomUpTo(10) == 1) {
            this.players[0].turnCount = 0;
            this.players[seat].setState( ((byte)3));
            if (GameCanvas.dialogueEnabled == 0) {
              handleAction(0, -1, seat);
            }
            return;
          }
          this.players[0].turnCount = 0;
          boolean found = false;
          // Setting index to players.length stops the scan at the first ready seat, so pick is
          // drawn at most once.
          for (int index = 0; index < this.players.length; index++) {
            if (this.players[index].ready) {
              found = true;
              pick = (byte)randomUpTo(1);
              index = this.players.length;
            }
          }
          // State 4 with action 7 only when some seat is ready and pick is 0; every other case
          // gives state 3 with action 1.
          this.players[seat].setState( ((byte)(
              found ? ((pick == 0) ? 4 : 3) :
              3)));
          if (GameCanvas.dialogueEnabled == 0)
            handleAction(found ? ((pick == 0) ? 7 : 1) :
                1, -1, seat);
        }
        break;
    }
  }
}
