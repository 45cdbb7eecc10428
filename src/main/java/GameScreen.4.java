/*
 * Draws the play screen and the menu screen of a tile game inside a 240 by 320 pixel area, and
 * steps and clears the seats' hands. Drawing methods queue tiles, markers and text through
 * SpriteManager; they do not paint directly. Hand layout right-aligns up to seven tiles on a lower
 * row and puts any tiles from index 7 up on a row 30 pixels higher. Marker positions are written
 * into the shared cardX, cardY, fanC and fanD fields before they are queued. drawMenu also runs a
 * short countdown that copies the picked codes into handIds and switches GameCanvas to state 1.
 */
import java.util.Random;

public final class GameScreen {

    public Random random;
    /**
     * Number of seats in play.
     */
    public byte mode = 4;
    /**
     * One hand per seat.
     */
    public Hand[] players;
    /**
     * Extra hands, updated and cleared while GameCanvas.confirmFlag is set.
     */
    public Hand[] players2 = new Hand[2];
    /**
     * drawMenu writes entries 1 to colorIndex from codes, so the array needs at least colorIndex +
     * 1 slots.
     */
    public int[] handIds;
    public int[][] grid;
    public boolean[] flags;
    public int[] counts2;
    public int[] counts3;
    public int[] counts4;
    public int[] cardCounts;
    public int bonusScore;
    public byte phase;
    /**
     * Index of the selected tile in drawPile; a value equal to the seat's cardCount points at the
     * drawn tile instead.
     */
    public byte cursor;
    public byte cursor2;
    public byte callType;
    /**
     * drawPile shows this seat's tiles when pendingKind is 7 and dealerIndex matches the seat.
     */
    public byte dealerIndex;
    /**
     * drawMenu uses this as a frame counter while discardRequested is set, and resets it to 0 when
     * the countdown ends.
     */
    public byte aiLevel;
    /**
     * X position of the selection marker.
     */
    public int cardX;
    /**
     * Y position of the selection marker.
     */
    public int cardY;
    /**
     * X position of the second selection marker.
     */
    public int fanC;
    /**
     * Y position of the second selection marker.
     */
    public int fanD;
    /**
     * Horizontal shift added to the face-down row in drawPile's mode-2 layout.
     */
    private int baseX;
    /**
     * Horizontal shift, despite its name, added to x positions in the mode-2 layouts of both draw
     * methods.
     */
    private int baseY;
    /**
     * Static, so the frame count is shared by every instance and keeps counting across calls.
     */
    public static int animFrame;
    public int menuSelection;
    /**
     * Only entries 0 and 1 are read, in phase 3: both tiles are lifted, and the second marker is
     * placed at entry 1.
     */
    public int[] choiceSlots;
    public static boolean discardRequested = false;
    public byte pendingKind;
    /**
     * The draw code resets both cell sizes to 20 and 30 before placing tiles, and the position
     * arithmetic then reads them back.
     */
    public byte cellWidth;
    public byte cellHeight;
    public int cursorE;
    /**
     * Number of leading entries of codes that drawMenu copies into handIds; drawMenu sets it back
     * to 0 after copying.
     */
    public static byte colorIndex = 0;
    /**
     * Entries default to -1, so an entry copied without being set becomes 0 in handIds.
     */
    public static byte[] codes = {-1, -1, -1};

    /**
     * Draws a seat's hand with the selection marker at selectedIndex (a second marker in
     * phase 3) and the drawn tile at the right edge.
     */
    private void drawPileCards(int selectedIndex, int offsetX, int offsetY, int player) {
        // Every tile cell is 20 pixels wide, so slot k of a row starts at offsetX + 20k.
        this.cellWidth = 20;
        this.cellHeight = 30;
        if (this.mode == 2 && !GameCanvas.confirmFlag) {
            // drawn from right to left
            for (int i = this.players[player].cardCount - 1; i > -1; --i) {
                // Indices above 6 go to the upper row, which is 30 pixels higher (319 - 30 = 289
                // before any lift).
                if (i > 6) {
                    this.cellWidth = 20;
                    this.cellHeight = 30;
                    // The upper row is right-aligned to end at slot 6: with cardCount 10, tiles 7,
                    // 8 and 9 land in slots 4, 5 and 6, at x offsets 80, 100 and 120.
                    this.drawCard(this.players[player].cards[i], offsetX + (7 + i - this.players[player].cardCount) * this.cellWidth + this.baseY, offsetY + 320 - 31 - (this.phase == 3 ? (this.choiceSlots[0] == i || this.choiceSlots[1] == i ? 5 : 0) : (selectedIndex == i ? 5 : 0)), false, 10, true, false);
                    continue;
                }
                this.cellWidth = 20;
                this.cellHeight = 30;
                // The lower row is right-aligned: with cardCount 4 the shift is 3, so tiles 0 to 3
                // use slots 3 to 6. The selected tile, or both choice tiles in phase 3, is raised
                // by 5 pixels.
                this.drawCard(this.players[player].cards[i], offsetX + (i + (this.players[player].cardCount < 7 ? 7 - this.players[player].cardCount : 0)) * this.cellWidth + this.baseY, offsetY + 320 - 1 - (this.phase == 3 ? (this.choiceSlots[0] == i || this.choiceSlots[1] == i ? 5 : 0) : (selectedIndex == i ? 5 : 0)), false, 10, true, false);
            }
            if (this.phase == 6) {
                this.cellWidth = 20;
                this.cellHeight = 30;
                // The marker follows the selected tile unless the index is past the hand and a
                // drawn tile exists; in that case it sits over the drawn tile.
                if (selectedIndex < this.players[player].cardCount || this.players[player].drawnIndex < 0) {
                    if (selectedIndex > 6) {
                        // Adds 4 pixels to centre the marker over its 20 pixel cell.
                        this.cardX = offsetX + (7 + selectedIndex - this.players[player].cardCount) * 20 + 4 + this.baseY;
                        this.cardY = 254 + offsetY;
                    } else {
                        this.cardX = offsetX + (selectedIndex + (this.players[player].cardCount < 7 ? 7 - this.players[player].cardCount : 0)) * 20 + 4 + this.baseY;
                        this.cardY = offsetY + 320 - 8 - 25 - 2;
                    }
                } else {
                    this.cardX = 224;
                    this.cardY = 287;
                }
                // Phase 6 queues the marker with its position shifted again by offsetX and
                // offsetY, and with 30 as the final argument.
                SpriteManager.addImageRegion(5, this.cardX + offsetX, this.cardY + offsetY, GameCanvas.tick % 2 * 15, 0, 15, 16, 36, (byte) 0, 30);
            } else {
                if (selectedIndex < this.players[player].cardCount || this.players[player].drawnIndex < 0) {
                    if (selectedIndex > 6) {
                        this.cardX = offsetX + (7 + selectedIndex - this.players[player].cardCount) * 20 + 4 + this.baseY;
                        this.cardY = 254 + offsetY;
                    } else {
                        this.cardX = offsetX + (selectedIndex + (this.players[player].cardCount < 7 ? 7 - this.players[player].cardCount : 0)) * 20 + 4 + this.baseY;
                        this.cardY = offsetY + 320 - 8 - 25 - 2;
                    }
                } else {
                    this.cardX = 224;
                    this.cardY = 287;
                }
                // In phase 3 a second marker marks choiceSlots[1]; the first marker still follows
                // selectedIndex.
                if (this.phase == 3) {
                    if (this.choiceSlots[1] > 6) {
                        this.fanC = offsetX + (7 + this.choiceSlots[1] - this.players[player].cardCount) * 20 + 4 + this.baseY;
                        this.fanD = offsetY + 320 - 34 - 30 - 2;
                    } else {
                        this.fanC = offsetX + (this.choiceSlots[1] + (this.players[player].cardCount < 7 ? 7 - this.players[player].cardCount : 0)) * 20 + 4 + this.baseY;
                        this.fanD = offsetY + 320 - 8 - 25 - 2;
                    }
                    // The fourth argument alternates between 0 and 15 on even and odd ticks, so
                    // the marker switches between two 15 pixel frames each tick.
                    SpriteManager.addImageRegion(5, this.fanC, this.fanD, GameCanvas.tick % 2 * 15, 0, 15, 16, 36, (byte) 0, 80);
                }
                SpriteManager.addImageRegion(5, this.cardX, this.cardY, GameCanvas.tick % 2 * 15, 0, 15, 16, 36, (byte) 0, 80);
            }
        } else {
            // Other modes draw left to right and do not add baseY.
            for (int i = 0; i < this.players[player].cardCount; ++i) {
                if (i > 6) {
                    this.cellWidth = 20;
                    this.cellHeight = 30;
                    // The sixth argument is the same as mode 4 or mode 3 or
                    // GameCanvas.confirmFlag, written with negations.
                    this.drawCard(this.players[player].cards[i], offsetX + (7 + i - this.players[player].cardCount) * this.cellWidth, offsetY + 320 - 31 - (this.phase == 3 ? (this.choiceSlots[0] == i || this.choiceSlots[1] == i ? 5 : 0) : (selectedIndex == i ? 5 : 0)), false, 10, !(this.mode != 4 && this.mode != 3 && !GameCanvas.confirmFlag), false);
                    continue;
                }
                this.cellWidth = 20;
                this.cellHeight = 30;
                this.drawCard(this.players[player].cards[i], offsetX + (i + (this.players[player].cardCount < 7 ? 7 - this.players[player].cardCount : 0)) * this.cellWidth, offsetY + 320 - 1 - (this.phase == 3 ? (this.choiceSlots[0] == i || this.choiceSlots[1] == i ? 5 : 0) : (selectedIndex == i ? 5 : 0)), false, 10, !(this.mode != 4 && this.mode != 3 && !GameCanvas.confirmFlag), false);
            }
            if (selectedIndex < this.players[player].cardCount || this.players[player].drawnIndex < 0) {
                if (selectedIndex > 6) {
                    this.cardX = offsetX + (7 + selectedIndex - this.players[player].cardCount) * this.cellWidth + 4;
                    this.cardY = 286 - this.cellHeight - 2 + offsetY;
                } else {
                    this.cardX = offsetX + (selectedIndex + (this.players[player].cardCount < 7 ? 7 - this.players[player].cardCount : 0)) * this.cellWidth + 4;
                    this.cardY = offsetY + 320 - 8 - 25 - 2;
                }
            } else {
                // With cellWidth 20 and cellHeight 30, this places the marker at 224, 287, which
                // matches the fixed drawn-tile position used in the mode-2 branch.
                this.cardX = 240 - this.cellWidth + 4;
                this.cardY = 319 - this.cellHeight - 2;
            }
            // The upper-row y for the second marker uses a 34 pixel base offset, which differs
            // from the first marker's fixed 254.
            if (this.phase == 3) {
                if (this.choiceSlots[1] > 6) {
                    this.fanC = offsetX + (7 + this.choiceSlots[1] - this.players[player].cardCount) * this.cellWidth + 4;
                    this.fanD = offsetY + 320 - 34 - this.cellHeight - 2;
                } else {
                    this.fanC = offsetX + (this.choiceSlots[1] + (this.players[player].cardCount < 7 ? 7 - this.players[player].cardCount : 0)) * this.cellWidth + 4;
                    this.fanD = offsetY + 320 - 8 - 25 - 2;
                }
                SpriteManager.addImageRegion(5, this.fanC, this.fanD, GameCanvas.tick % 2 * 15, 0, 15, 16, 36, (byte) 0, 30);
            }
            SpriteManager.addImageRegion(5, this.cardX, this.cardY, GameCanvas.tick % 2 * 15, 0, 15, 16, 36, (byte) 0, 30);
        }
        // A negative drawnIndex means the seat has no drawn tile; otherwise that tile sits alone
        // at offsetX + 220.
        if (this.players[player].drawnIndex >= 0) {
            this.cellWidth = 20;
            this.cellHeight = 30;
            // The drawn tile is raised by 5 only when selectedIndex equals cardCount, which is the
            // position one past the last hand tile.
            this.drawCard(this.players[player].drawnIndex, offsetX + 240 - this.cellWidth, offsetY + 320 - 1 - (selectedIndex == this.players[player].cardCount ? 5 : 0), false, 10, true, false);
        }
    }

    /**
     * Steps every seat's hand. While GameCanvas.confirmFlag is set, the non-null extra hands
     * are stepped too and get state 2 every 40 ticks.
     */
    private void updateAnimations() {
        // The extra hands are stepped after the seats, and only while confirmFlag holds.
        for (int i = 0; i < this.mode; ++i) {
            this.players[i].update();
        }
        if (GameCanvas.confirmFlag) {
            // Null slots in players2 are skipped, so either extra hand may be absent.
            for (int i = 0; i < this.players2.length; ++i) {
                if (this.players2[i] != null) {
                    this.players2[i].update();
                    if (GameCanvas.tick % 40 == 0) {
                        this.players2[i].setState((byte) 2);
                    }
                }
            }
            return;
        }
    }

    /**
     * Clears every seat's hand, and the non-null extra hands while GameCanvas.confirmFlag is
     * set, then calls handleTurn.
     */
    private void renderPiles() {
        // All hands are cleared before handleTurn runs, so the turn logic starts from cleared
        // hands.
        for (int i = 0; i < this.mode; ++i) {
            this.players[i].clear();
        }
        if (GameCanvas.confirmFlag) {
            for (int i = 0; i < this.players2.length; ++i) {
                if (this.players2[i] != null) {
                    this.players2[i].clear();
                }
            }
        }
        // handleTurn runs on every call, whether or not confirmFlag is set.
        this.handleTurn();
    }

    /**
     * Draws the menu screen: background, four option tiles, and for the option picked by
     * cursorE its marker, soft-key labels and text lines. While discardRequested is set,
     * aiLevel counts frames; past 5 the codes are copied into handIds, the selection is reset
     * and GameCanvas switches to state 1.
     */
    private void drawMenu() {
        SpriteManager.addFilledShape((byte) 1, 0, 0, 240, 320, true, 20, 0, 0);
        SpriteManager.addImage(4, 0, 0, 20, (byte) 0, 0);
        // The four option tiles overlap by 20 pixels each, so together they span 4w - 60 pixels,
        // where w is image 16's width; this centres that span. For example, w = 70 gives a 220
        // pixel span and menuX = (240 - 280 + 60) / 2 = 10.
        int menuX = (240 - SpriteManager.getImage(16).getWidth() * 4 + 60) / 2;
        SpriteManager.addImage(16, menuX, 20, 20, (byte) 0, 5);
        // Each tile gets a 53 by 51 icon from image 18, inset by 7 pixels; the source x steps 0,
        // 53, 106, 159 select one icon per tile.
        SpriteManager.addImageRegion(18, menuX + 7, 27, 0, 0, 53, 51, 20, (byte) 0, 5);
        // Odd-numbered tiles sit lower, at y = 20 + h - 20 = h, where h is image 16's height,
        // which gives a zigzag.
        SpriteManager.addImage(16, menuX + SpriteManager.getImage(16).getWidth() - 20, 20 + SpriteManager.getImage(16).getHeight() - 20, 20, (byte) 0, 5);
        SpriteManager.addImageRegion(18, menuX + SpriteManager.getImage(16).getWidth() - 20 + 7, 20 + SpriteManager.getImage(16).getHeight() - 20 + 7, 53, 0, 53, 51, 20, (byte) 0, 5);
        SpriteManager.addImage(16, menuX + SpriteManager.getImage(16).getWidth() * 2 - 40, 20, 20, (byte) 0, 5);
        SpriteManager.addImageRegion(18, menuX + SpriteManager.getImage(16).getWidth() * 2 - 40 + 7, 27, 106, 0, 53, 51, 20, (byte) 0, 5);
        SpriteManager.addImage(16, menuX + SpriteManager.getImage(16).getWidth() * 3 - 60, 20 + SpriteManager.getImage(16).getHeight() - 20, 20, (byte) 0, 5);
        SpriteManager.addImageRegion(18, menuX + SpriteManager.getImage(16).getWidth() * 3 - 60 + 7, 20 + SpriteManager.getImage(16).getHeight() - 20 + 7, 159, 0, 53, 51, 20, (byte) 0, 5);
        // A cursorE outside 0 to 3 draws the four tiles without any marker, labels or text.
        switch (this.cursorE) {
            case 0: {
                SpriteManager.addImage(8, menuX + 3, 20 + SpriteManager.getImage(16).getHeight() / 2, 24, (byte) 0, 5);
                SpriteManager.addImage(33, 240 - SpriteManager.getImage(33).getWidth(), 290, 36, (byte) 0, 5);
                SpriteManager.addImage(42, 240 - SpriteManager.getImage(42).getWidth(), 300, 36, (byte) 0, 5);
                // Text lines start at y = 2h + 5, below the lower tiles, and are spaced 30 pixels
                // apart.
                for (int i = 0; i < GameScreen.bodyInfo[0].length; ++i) {
                    SpriteManager.addText((byte) 4, GameScreen.bodyInfo[0][i], 20, 20 + SpriteManager.getImage(16).getHeight() * 2 - 20 + 5 + 30 * i, 20, 0, 5);
                }
                break;
            }
            case 1: {
                SpriteManager.addImage(8, menuX + SpriteManager.getImage(16).getWidth() - 20 + 3, 20 + SpriteManager.getImage(16).getHeight() / 2 + SpriteManager.getImage(16).getHeight() - 20, 24, (byte) 0, 5);
                SpriteManager.addImage(35, 240 - SpriteManager.getImage(35).getWidth(), 290, 36, (byte) 0, 5);
                SpriteManager.addImage(43, 240 - SpriteManager.getImage(43).getWidth(), 300, 36, (byte) 0, 5);
                for (int i = 0; i < GameScreen.bodyInfo[1].length; ++i) {
                    SpriteManager.addText((byte) 4, GameScreen.bodyInfo[1][i], 20, 20 + SpriteManager.getImage(16).getHeight() * 2 - 20 + 5 + 30 * i, 20, 0, 5);
                }
                break;
            }
            case 2: {
                SpriteManager.addImage(8, menuX + SpriteManager.getImage(16).getWidth() * 2 - 40 + 3, 20 + SpriteManager.getImage(16).getHeight() / 2, 24, (byte) 0, 5);
                SpriteManager.addImage(37, 240 - SpriteManager.getImage(37).getWidth(), 290, 36, (byte) 0, 5);
                SpriteManager.addImage(44, 240 - SpriteManager.getImage(44).getWidth(), 300, 36, (byte) 0, 5);
                for (int i = 0; i < GameScreen.bodyInfo[2].length; ++i) {
                    SpriteManager.addText((byte) 4, GameScreen.bodyInfo[2][i], 20, 20 + SpriteManager.getImage(16).getHeight() * 2 - 20 + 5 + 30 * i, 20, 0, 5);
                }
                break;
            }
            case 3: {
                SpriteManager.addImage(8, menuX + SpriteManager.getImage(16).getWidth() * 3 - 60 + 3, 20 + SpriteManager.getImage(16).getHeight() / 2 + SpriteManager.getImage(16).getHeight() - 20, 24, (byte) 0, 5);
                SpriteManager.addImage(39, 240 - SpriteManager.getImage(39).getWidth(), 290, 36, (byte) 0, 5);
                SpriteManager.addImage(45, 240 - SpriteManager.getImage(45).getWidth(), 300, 36, (byte) 0, 5);
                for (int i = 0; i < GameScreen.bodyInfo[3].length; ++i) {
                    SpriteManager.addText((byte) 4, GameScreen.bodyInfo[3][i], 20, 20 + SpriteManager.getImage(16).getHeight() * 2 - 20 + 5 + 30 * i, 20, 0, 5);
                }
                break;
            }
        }
        // Counts one per drawMenu call while the flag is set; starting from 0, the switch happens
        // on the sixth call.
        if (GameScreen.discardRequested) {
            ++this.aiLevel;
        }
        // This test runs even when discardRequested is clear, so any aiLevel above 5 also triggers
        // the copy and the state change.
        if (this.aiLevel > 5) {
            this.aiLevel = 0;
            GameScreen.discardRequested = false;
            // Copies codes[0..colorIndex-1] into handIds[1..colorIndex], each plus one; for
            // example, colorIndex 2 and codes {3, 0, -1} give handIds[1] = 4 and handIds[2] = 1.
            // colorIndex may not exceed 3, the length of codes.
            for (int i = 1; i < GameScreen.colorIndex + 1; ++i) {
                this.handIds[i] = GameScreen.codes[i - 1] + 1;
            }
            this.menuSelection = 0;
            // Resetting colorIndex means a later countdown copies nothing unless it is raised
            // again.
            GameScreen.colorIndex = 0;
            GameCanvas.setState((byte) 1);
        }
    }

    /**
     * Looks up one entry from index in slot 0 and one from randomUpTo(3) in slot 1, then
     * moves each of them over to the other slot.
     */
    private void swapCards(int index) {
        int first = index;
        int other = this.randomUpTo(3);
        // Both lookups finish before any count changes, so the second lookup sees slot 1 unchanged
        // by this swap.
        byte b2 = (byte) this.findTileByCount(first, 0);
        byte b3 = (byte) this.findTileByCount(other, 1);
        // Each entry is removed from its own slot and added to the other, so neither slot's total
        // count changes.
        this.decrementCount(b2, 0);
        this.incrementCount(b3, 0);
        this.decrementCount(b3, 1);
        this.incrementCount(b2, 1);
    }

    /**
     * Draws one seat's hand. Kind 0 is drawn face up with the cursor marker and the drawn
     * tile; kind 1 is drawn face down (tile 35) unless pendingKind 7 reveals this seat, and
     * only in mode 2 without GameCanvas.confirmFlag. Both then draw the seat's rows with
     * drawPlayerRows; other kinds draw nothing.
     */
    private void drawPile(int player, int offsetX, int offsetY) {
        // Builds the seat's index before any drawing, since the drawing below reads the seat's
        // cards, groups and counts.
        this.buildCardIndex(player);
        switch (this.players[player].kind) {
            case 0: {
                // Only in phases 2, 3, 5 and 6 is the selected tile raised and the marker drawn.
                boolean confirmed = this.phase == 3 || this.phase == 5 || this.phase == 6 || this.phase == 2;
                if (this.mode == 2 && !GameCanvas.confirmFlag) {
                    for (int i = 0; i < this.players[player].cardCount; ++i) {
                        if (i > 6) {
                            this.cellWidth = 20;
                            this.cellHeight = 30;
                            // Upper-row tiles are raised by 5 (36 instead of 31) when the cursor
                            // is on them in a confirmed phase.
                            this.drawCard(this.players[player].cards[i], offsetX + this.baseY + (7 + i - this.players[player].cardCount) * this.cellWidth, offsetY + 320 - ((this.cursor == i && confirmed) ? 36 : 31), this.pendingKind == 7 && this.dealerIndex == player, 10, true, false);
                            continue;
                        }
                        this.cellWidth = 20;
                        this.cellHeight = 30;
                        // The lower row shifts right by one cell when groups[0][0] is non-zero, no
                        // tile is drawn and the tile count is below 7 with remainder 2 mod 3. For
                        // example, 5 tiles gives a 20 pixel shift, while 8 tiles gives none.
                        this.drawCard(this.players[player].cards[i], (byte) ((this.players[player].groups[0][0] != 0 && this.players[player].drawnIndex < 0 && this.countTiles(player) < 7 && this.countTiles(player) % 3 == 2) ? this.cellWidth : 0) + offsetX + this.baseY + (i + (this.players[player].cardCount < 7 ? 7 - this.players[player].cardCount : 0)) * this.cellWidth, offsetY + 320 - ((this.cursor == i && confirmed) ? 6 : 1), this.pendingKind == 7 && this.dealerIndex == player, 10, true, false);
                    }
                    if (confirmed) {
                        this.cellWidth = 20;
                        this.cellHeight = 30;
                        // The marker position repeats the lower-row shift so it stays over the
                        // raised tile.
                        if (this.cursor < this.players[player].cardCount || this.players[player].drawnIndex < 0) {
                            if (this.cursor > 6) {
                                this.cardX = (7 + this.cursor - this.players[player].cardCount) * this.cellWidth + 4 + this.baseY;
                                this.cardY = 254;
                            } else {
                                this.cardX = (byte) ((this.players[player].groups[0][0] != 0 && this.players[player].drawnIndex < 0 && this.countTiles(player) < 7 && this.countTiles(player) % 3 == 2) ? this.cellWidth : 0) + (this.cursor + (this.players[player].cardCount < 7 ? 7 - this.players[player].cardCount : 0)) * this.cellWidth + 4 + this.baseY;
                                this.cardY = 285;
                            }
                        } else {
                            // The drawn tile here sits 6 pixels left, at offsetX + 214, so the
                            // marker over it moves to 218.
                            this.cardX = 218;
                            this.cardY = 287;
                        }
                        SpriteManager.addImageRegion(5, offsetX + this.cardX, offsetY + this.cardY, GameCanvas.tick % 2 * 15, 0, 15, 16, 36, (byte) 0, 30);
                    }
                } else {
                    for (int i = 0; i < this.players[player].cardCount; ++i) {
                        if (i > 6) {
                            this.drawCard(this.players[player].cards[i], offsetX + (7 + i - this.players[player].cardCount) * this.cellWidth, offsetY + 320 - ((this.cursor == i && confirmed) ? 36 : 31), this.pendingKind == 7 && this.dealerIndex == player, 10, this.mode == 4 || this.mode == 3 || GameCanvas.confirmFlag, false);
                            continue;
                        }
                        // Unlike the mode-2 branch, this layout does not reset cellWidth and
                        // cellHeight and reads the values they already hold.
                        this.drawCard(this.players[player].cards[i], (byte) ((this.players[player].groups[0][0] != 0 && this.players[player].drawnIndex < 0 && this.countTiles(player) < 7 && this.countTiles(player) % 3 == 2) ? this.cellWidth : 0) + offsetX + (i + (this.players[player].cardCount < 7 ? 7 - this.players[player].cardCount : 0)) * this.cellWidth, offsetY + 320 - ((this.cursor == i && confirmed) ? 6 : 1), this.pendingKind == 7 && this.dealerIndex == player, 10, this.mode == 4 || this.mode == 3 || GameCanvas.confirmFlag, false);
                    }
                    if (this.cursor < this.players[player].cardCount || this.players[player].drawnIndex < 0) {
                        if (this.cursor > 6) {
                            this.cardX = (7 + this.cursor - this.players[player].cardCount) * this.cellWidth + 4;
                            this.cardY = 254;
                        } else {
                            this.cardX = (byte) ((this.players[player].groups[0][0] != 0 && this.players[player].drawnIndex < 0 && this.countTiles(player) < 7 && this.countTiles(player) % 3 == 2) ? this.cellWidth : 0) + (this.cursor + (this.players[player].cardCount < 7 ? 7 - this.players[player].cardCount : 0)) * this.cellWidth + 4;
                            this.cardY = 285;
                        }
                    } else {
                        this.cardX = 224;
                        this.cardY = 287;
                    }
                    if (confirmed) {
                        SpriteManager.addImageRegion(5, offsetX + this.cardX, offsetY + this.cardY, GameCanvas.tick % 2 * 15, 0, 15, 16, 36, (byte) 0, 30);
                    }
                }
                // The animation below appears only while the cursor is past the hand tiles, but
                // animFrame advances on every call that has a drawn tile.
                if (this.players[player].drawnIndex >= 0) {
                    if (this.cursor >= this.players[player].cardCount && this.players[player].drawnIndex >= 0) {
                        // When animFrame % 4 is 0, the first frame pair is drawn at source x 0 and
                        // y 293; the other three steps use the second pair, lowered to y 298, at
                        // source x 21, 42 and 63.
                        if (GameScreen.animFrame % 4 == 0) {
                            SpriteManager.addImageRegion(51, 208, 293, 0, 0, 32, 27, 20, (byte) 0, 5);
                            SpriteManager.addImageRegion(51, 219, 293, 21 * (GameScreen.animFrame % 4), 27, 21, 17, 20, (byte) 0, 20);
                        } else {
                            SpriteManager.addImageRegion(51, 208, 293, 32, 0, 32, 27, 20, (byte) 0, 5);
                            SpriteManager.addImageRegion(51, 219, 298, 21 * (GameScreen.animFrame % 4), 27, 21, 17, 20, (byte) 0, 20);
                        }
                    }
                    ++GameScreen.animFrame;
                    this.cellWidth = 20;
                    this.cellHeight = 30;
                    // Raised by 5 only when the cursor equals cardCount in a confirmed phase.
                    this.drawCard(this.players[player].drawnIndex, offsetX - 6 + 240 - this.cellWidth, offsetY + 320 - (this.cursor == this.players[player].cardCount && confirmed ? 6 : 1), false, 10, true, false);
                }
                break;
            }
            case 1: {
                boolean confirmed = false;
                if (this.mode == 2 && !GameCanvas.confirmFlag) {
                    for (int i = 0; i < this.players[player].cardCount; ++i) {
                        if (i > 6) {
                            this.cellWidth = 20;
                            this.cellHeight = 30;
                            // Tile 35 is drawn in place of each real tile unless this seat is
                            // revealed; this layout adds baseX instead of baseY.
                            this.drawCard(((this.pendingKind != 7 || this.dealerIndex != player) ? 35 : this.players[player].cards[i]), offsetX + this.baseX + (7 + i - this.players[player].cardCount) * this.cellWidth, offsetY + offsetY + this.cellHeight + 1, this.pendingKind == 7 && this.dealerIndex == player, 10, true, false);
                            continue;
                        }
                        this.cellWidth = 20;
                        this.cellHeight = 30;
                        // The lower row is drawn at offsetY + 61, near the top of the area rather
                        // than at its bottom edge.
                        this.drawCard(((this.pendingKind != 7 || this.dealerIndex != player) ? 35 : this.players[player].cards[i]), (byte) ((this.players[player].groups[0][0] != 0 && this.players[player].drawnIndex < 0 && this.countTiles(player) < 7 && this.countTiles(player) % 3 == 2) ? this.cellWidth : 0) + offsetX + this.baseX + (i + (this.players[player].cardCount < 7 ? 7 - this.players[player].cardCount : 0)) * this.cellWidth, offsetY + this.cellHeight * 2 + 1, this.pendingKind == 7 && this.dealerIndex == player, 10, true, false);
                    }
                    break;
                }
                // Returning here skips drawPlayerRows, which the break above reaches only in mode
                // 2 without confirmFlag.
                return;
            }
            default:
                return;
        }
        // Row text is placed at GameCanvas's text offsets rather than at this hand's offsetX and
        // offsetY.
        this.drawPlayerRows(player, GameCanvas.textOffsetX, GameCanvas.textOffsetY);
    }

}
