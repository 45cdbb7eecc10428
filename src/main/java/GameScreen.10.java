/*
 * Handles the human seat's key presses for a mahjong table. handleKey2 routes each key by the
 * current phase and edits seat 0's per-suit tile counts, drawn-tile slot, pending melds and action
 * flags, then moves to the next phase through setPending. Tiles are indexed 0 to 33: 0–8, 9–17 and
 * 18–26 map to the three suit count arrays by index mod 9, and 27–33 map to the honor counts.
 * updateHintFlags and buildMeldOptions read a seat's counts to fill its flags and its melds
 * candidate table. The action menu (phase 33) and the kong choice (phase 5) then use those
 * results, and takeRandomTile draws replacement tiles from the wall counts.
 */
import java.util.Random;

public final class GameScreen {
    public GameCanvas gameState;
    /**
     * Number of seats whose points are copied into the score table when a hand's result is
     * confirmed in phase 7.
     */
    public byte mode = 4;

    public Random random;
    public Hand[] players;

    public int[] handIds;
    public int[] counts;
    public int[][] grid;

    /**
     * Remaining wall copies per tile for the first suit, indexed 0–8; takeRandomTile decrements
     * them.
     */
    public int[] counts2;
    /**
     * Remaining wall copies for tiles 9–17, indexed by tile mod 9.
     */
    public int[] counts3;
    /**
     * Remaining wall copies for tiles 18–26, indexed by tile mod 9.
     */
    public int[] counts4;
    /**
     * Remaining wall copies for honor tiles 27–33, indexed by tile mod 9, so only positions 0–6
     * are used.
     */
    public int[] cardCounts;
    public int[] dragonCounts;


    public int bonusScore;
    public int mode2;
    public byte phase;
    public byte cursor;
    public byte cursor2;
    /**
     * Seat that keeps the banker role; phase 7 moves it with nextIndex only when another seat won
     * the hand.
     */
    public byte bankerSeat;
    public byte currentValue;
    public byte lastTile2;
    public byte activeSeat;
    public byte alternateValue;
    public int scanIndex;
    public byte callType;
    public byte chankanFlag;

    /**
     * Tile most recently chosen in the key handler: the tile discarded in phases 2 and 6, or the
     * tile the melds in phases 3 and 33 are built around.
     */
    public byte lastTile;
    /**
     * Winning seat for the hand; the win action sets it to 0, and phase 7 compares it with
     * bankerSeat.
     */
    public byte dealerIndex;
    public byte callTile;
    public boolean pendingRon;
    public boolean pendingClaim;
    public byte handState;



    /**
     * Static fields such as this one are shared by every instance, so counters like bonusH and
     * bonusI keep their values until phase 0 clears them.
     */
    public static int drawnCount = 0;
    public static int discardCount = 0;
    public byte animTimer;
    public int currentSeat;
    public int chatIndex;
    public static int bonusD;
    public static int bonusE;
    public static int bonusF;
    public static int bonusG;
    public static int bonusH;
    public static int bonusI;
    public static int bonusJ;
    public static int hintTick;
    /**
     * Two-way choice in phase 24, kept at 0 or 1 by wrapping; phase 25 compares it with bonusG.
     */
    public static int choiceState;
    public int menuSelection;
    public byte extraB;
    public static boolean debugB;

    public int[] choiceSlots;
    public int[] altSprites;
    public byte bannerTimer;
    /**
     * Toggled between 5 and 10 by almost every key; it must be 0 for a discard or for the -6 menu
     * key to act in phase 2.
     */
    public byte dealModeB;

    /**
     * Set when a code is confirmed in phase 0.
     */
    public static boolean discardRequested = false;
    public int actionTimer;
    /**
     * One mark per hand position in phase 1; marked positions are swapped for wall tiles on
     * confirm.
     */
    public boolean[] seenFlags;
    public byte bonusMode;


    public byte actionTile;
    /**
     * Only element 0 is read here; a negative value means no choice has been stored yet.
     */
    public byte[] bonusIndexes;
    public byte actionTile2;
    public int countA;
    /**
     * Entries 1 to 3 use -1 for empty; each kong fills the first empty one with a random value.
     */
    public int[] bonusCards;
    public int cursorE;
    public static byte colorIndex = 0;
    /**
     * Filled in order by phase 0 confirms; colorIndex gives the next position to write.
     */
    public static byte[] codes = new byte[] { -1, -1, -1};


    // takes one tile from the wall, scanning from a random start index
    private int takeRandomTile() {
        boolean loop = true;
        // b is always overwritten before return, because the loop only exits after a tile has been
        // found. The scan starts one past the random index and wraps from 33 back to 0. It
        // therefore depends on at least one tile being left in the wall counts.
        int b=1, c=randomUpTo(33);
        do {
            if(++c > 33){
                c = 0;
            }
            // Each range of 9 indices selects a suit array by c mod 9. For example, c = 30 reads
            // cardCounts[3].
            if((c < 9 && counts2[c] > 0) || (c > 8 && c < 18 && counts3[c % 9] > 0) || (c > 17 && c < 27 && counts4[c % 9] > 0) || (c > 26 && c < 34 && cardCounts[c % 9] > 0)){
                if(c < 9) {
                    counts2[c]--;
                } else if(c < 18){
                    counts3[c % 9]--;
                }else if(c<27){
                    counts4[c % 9]--;
                }else{
                    cardCounts[c % 9]--;
                }
                loop = false;
                b=c;
            }
        } while(loop);
        return b;
    }

    /**
     * Sets a seat's pung, kong and chow flags for an offered tile, using only that seat's counts.
     * A kong option is also appended to the melds table as type 1 (three in hand plus this tile).
     */
    private void updateHintFlags(int tile, int seat) {
        // The original 0–33 index is kept for addWaitEntry, because tile is then reduced to a 0–8
        // position within its suit.
        int i3 = tile;
        int[] array = new int[9];

        // The suit counts are copied into a local array so the chow test below can index
        // neighbours without touching the seat's own arrays.
        if(tile < 9) {
            copyArray(array, players[seat].manCounts);
        } else if(tile < 18){
            copyArray(array, players[seat].pinCounts);
            tile -= 9;
        } else if(tile < 27){
            copyArray(array, players[seat].souCounts);
            tile -= 18;
        } else {
            // Honors never form runs, so they only get the pung and kong checks and then return
            // before the chow test.
            if(players[seat].honorCounts[tile-27] > 1){
                players[seat].flags[1] = true;
            }
            if(players[seat].honorCounts[tile-27] == 3){
                players[seat].flags[2] = true;
                addWaitEntry(i3, seat, 1);
            }
            return;
        }

        // Holding two copies plus the offered tile makes three.
        if(array[tile] > 1){//碰
            players[seat].flags[1] = true;
        }
        if(array[tile] == 3) {//暗槓
            players[seat].flags[2] = true;
            addWaitEntry(i3, seat, 1);
        }

        // The chow needs two of the three neighbour pairs around the tile's suit position, each
        // side bounded so it stays within 0–8. Example: tile 13 becomes position 4, which checks
        // 2+3, 3+5 and 5+6. The flag is only set when the seat has not declared, and when there
        // are not exactly three seats unless GameCanvas.toileA is set.
        if((players.length != 3 || GameCanvas.toileA) && !players[seat].declared && (tile % 9 > 1 && array[tile-2] > 0 && array[tile-1] > 0 || tile % 9 > 0 && tile % 9 < 8 && array[tile - 1] > 0 && array[tile+1] > 0 || tile % 9 < 7 && array[tile + 2] > 0 && array[tile + 1] > 0)) {//吃
            players[seat].flags[0] = true;
        }
    }

    /**
     * Appends a kong candidate to the melds table. Rows 0–2 hold tile and type, and melds[3][0]
     * counts how many rows are filled, so entries are added in call order.
     */
    private void addWaitEntry(int tile, int seat, int type) {
        players[seat].melds[players[seat].melds[3][0]][0] = tile;
        players[seat].melds[players[seat].melds[3][0]][1] = type;
        players[seat].melds[3][0]++;
    }

    /**
     * Writes the meld into the first empty pendingMelds row, where kind 0 means empty, then stops
     * by jumping the index to the end. buildPatterns runs even when no row was free.
     */
    private void addMeld(int tile, int seat, int kind, int value) {
        for(int i3 = 0; i3 < players[seat].pendingMelds.length; i3++) {
            if(players[seat].pendingMelds[i3][0] == 0) {
                players[seat].pendingMelds[i3][0] = kind;
                players[seat].pendingMelds[i3][1] = tile;
                players[seat].pendingMelds[i3][2] = value;
                i3 = players[seat].pendingMelds.length;
            }
        }
        buildPatterns(seat);
    }

    /**
     * Rebuilds the seat's kong candidates from scratch: three empty rows with tile -1 and a zeroed
     * counter row. Type 0 marks four concealed copies. Type 2 marks a pung already in pendingMelds
     * (kind 3) with one more copy in hand.
     */
    private void buildMeldOptions(int seat) {
        players[seat].melds = new int[][]{
                {-1, 0},
                {-1, 0},
                {-1, 0},
                new int[2] };
        for(int i2 = 0; i2 < 34; i2++) {
            // Every tile is tested, so several concealed kongs can be listed and phase 33 then
            // offers a choice between them.
            if((i2 < 9? players[seat].manCounts[i2] == 4 : (i2 < 18?players[seat].pinCounts[i2-9] == 4:(i2 < 27 ? players[seat].souCounts[i2-18] == 4 : players[seat].honorCounts[i2-27]==4)))) {
                addWaitEntry(i2, seat, 0);
                players[seat].flags[2] = true;
            }
        }
        for(int i2 = 0; i2 < 4; i2++) {
            int i3;
            if(players[seat].pendingMelds[i2][0] == 3 && ((i3=players[seat].pendingMelds[i2][1])<9?					    players[seat].manCounts[i3] == 1:	    (i3<18?players[seat].pinCounts[i3-9] == 1:(i3 < 27?players[seat].souCounts[i3-18] == 1:players[seat].honorCounts[i3-27] == 1)))) {
                addWaitEntry(i3, seat, 2);
                players[seat].flags[2] = true;
            }
        }
    }

    /**
     * Phase-based key handler for seat 0. Key values 35, 42 and 50–56 are the MIDP codes for #, *
     * and the number keys 2, 4, 5, 6 and 8. Each branch edits the hand and then calls setPending
     * to pick the phase that handles the next key.
     */
    private void handleKey2(int key)
    {
        // While a banner, animation counter or timed action is running, input is dropped entirely,
        // except that * can still leave phase 2 once the banner is gone.
        if(bannerTimer > 0) {
            return;
        }
        if(key == 42 && phase == 2) {
            if(GameCanvas.advancedMode) {
                GameCanvas.setState((byte) 11);
            }
            return;
        }
        if(drawnCount > 0) {
            return;
        }
        if(actionTimer > 0 || countA > 0) {
            return;
        }
        // This branch does not return, so the phase switch below still runs for the same key. Any
        // other key flips dealModeB between 5 and 10 and leaves other values unchanged.
        if(key == -6 && dealModeB == 0 && phase == 2){
            GameMIDlet.timer = 100;
            menuSelection = 0;
            colorIndex = (byte) menuSelection;
            GameCanvas.setState((byte) 3);
        } else {
            switch(dealModeB) {
                case 5:
                    dealModeB = 10;
                    break;
                case 10:
                    dealModeB = 5;
                    break;
            }
        }
        switch(phase) {
            // Phase 0 enters a sequence of codes: the cursor moves over cursorE and each confirm
            // stores it at the next position.
            case 0:
                switch(key) {
                    case -7:
                        GameCanvas.setState((byte) 17);
                        return;
                    case -6:
                    case -5:
                    case 53:
                        // Confirming also clears the bonusH and bonusI counters that phase 25
                        // raises.
                        codes[colorIndex] = (byte) cursorE;
                        colorIndex++;
                        bonusH = 0;
                        bonusI = 0;
                        discardRequested = true;
                        return;
                    case -4:
                    case 54:
                        if(cursorE > 2) {
                            return;
                        }
                        if(cursorE < 4) {
                            cursorE++;
                            return;
                        }
                        extraB--;
                        menuSelection = 0;
                        if(extraB <= -5) {
                            extraB = -5;
                        }
                        return;
                    case -3:
                    case 52:
                        if(cursorE > 0) {
                            cursorE--;
                            return;
                        }
                        extraB++;
                        menuSelection = 0;
                        if(extraB >= 0) {
                            extraB = 0;
                        }
                        return;
                }
                return;
            case 2:
                if(dealModeB == 0 && (key == -5 || key == 53)) {
                    // The discard is the drawn tile when the seat has declared, since only that
                    // tile may go, or when the cursor sits one past the concealed tiles. Otherwise
                    // it is the tile at that hand position.
                    lastTile = (byte) (players[0].declared || cursor >= countTiles(0) ? players[0].slot : findTileByCount(cursor, 0));
                    // The drawn tile is merged into the counts before the discard is removed. This
                    // way the discard can be either it or a concealed tile with the same
                    // bookkeeping.
                    if(players[0].slot >= 0) {
                        incrementCount(players[0].slot, 0);
                    }
                    decrementCount(lastTile, 0);
                    assignSlot(lastTile, 0);
                    setPending(9, 0);
                    players[0].slot =-1;
                    resetState2();
                    advanceTurn();
                }
                // A declared hand cannot move the cursor, so after the discard check nothing else
                // in this phase applies.
                if(players[0].declared) return;
                if(key == -3 || key == 52) {
                    cursor--;
                    if(cursor < 0) {
                        // Left from position 0 wraps to the last position: countTiles(0) when a
                        // drawn tile is held, otherwise one less. Example: 13 concealed tiles plus
                        // a drawn tile gives positions 0–13, where 13 is the drawn tile.
                        cursor = (byte) countTiles(0);
                        if(players[0].slot < 0) {
                            cursor--;
                        }
                    }
                }
                if(key == -4 || key == 54) {
                    cursor++;
                    // The modulus adds one slot for the drawn tile, so right-wrapping covers the
                    // same range as left-wrapping.
                    cursor %= (byte)(countTiles(0) + (players[0].slot < 0?0: 1));
                }
                if(mode != 2) {
                    if(key == 35)
                        dealModeB =10;
                }
                if(key == -7)
                    dealModeB = 0;
                break;
            case 3:
                if(key == -3 || key == 52) {
                    // Both directions call the same scan, starting from the current first choice.
                    scanRunCandidates(choiceSlots[0], lastTile);
                }
                if(key == -4 || key == 54) {
                    scanRunCandidates(choiceSlots[0], lastTile);
                }
                if(key == -2 || key == 56) {
                    setPending(33, 0);
                }
                if(key == -5 || key == 53) {
                    for(int i2 = 0; i2 < 4; i2++) {
                        if(players[0].pendingMelds[i2][0] == 0) {
                            int i1 = findTileByCount(choiceSlots[0], 0);
                            int i3 = findTileByCount(choiceSlots[1], 0);
                            players[0].pendingMelds[i2][0] = 2;
                            // The first value stored is one above the smaller of the claimed tile
                            // and the first chosen hand tile. For example, claimed 4 with hand
                            // tile 5 stores 5, and the second value keeps the claimed tile.
                            players[0].pendingMelds[i2][1] = Math.min(lastTile, i1)+1;
                            players[0].pendingMelds[i2][2] = lastTile;
                            // Two tiles leave the hand for the run. The claimed tile comes from
                            // the other seat, so it is never removed here.
                            decrementCount(i1, 0);
                            decrementCount(i3, 0);
                            fillSlot(lastTile2);
                            buildPatterns(0);
                            handleAction(3, lastTile, 0);
                            i2 = 4;
                        }
                    }
                    // After a chow the seat must discard, so control returns to phase 2 with the
                    // cursor on the last concealed tile.
                    cursor = (byte)( countTiles(0) - 1);
                    setPending(2, 0);
                }
                break;
            case 4:
                break;
            case 5:
                if(key == -3 || key == 52) {
                    seekNextTile(altSprites[0], true);
                }
                if(key == -4 || key == 54) {
                    seekNextTile(altSprites[0], false);
                }
                if(key == -2 || key == 56) {
                    setPending(33, 0);
                }
                if(key == -5 || key == 53) {
                    // Each kong fills the next empty bonusCards entry. A random value that is a
                    // multiple of 9 is moved up by one, so 9 becomes 10.
                    if(bonusCards[1] == -1) {
                        bonusCards[1] = randomUpTo(26);
                        if(bonusCards[1] % 9 == 0) {
                            bonusCards[1]++;
                        }
                    } else if(bonusCards[2] == -1) {
                        bonusCards[2] = randomUpTo(26);
                        if(bonusCards[2] % 9 == 0) {
                            bonusCards[2]++;
                        }
                    } else if(bonusCards[3] == -1) {
                        bonusCards[3] = randomUpTo(26);
                        if(bonusCards[3] % 9 == 0) {
                            bonusCards[3]++;
                        }
                    }
                    // Type 2 upgrades an existing pung: the matching pendingMelds row becomes kind
                    // 4. When the drawn tile differs from entry 0's tile, the drawn tile goes into
                    // the counts and one copy of entry 0's tile is removed.
                    if(players[0].melds[altSprites[1]][1] == 2) {
                        if (players[0].slot >= 0) {
                            if (players[0].slot != players[0].melds[0][0]) {
                                decrementCount(players[0].melds[0][0], 0);
                                incrementCount(players[0].slot, 0);
                            }
                        }
                        for(int i2 = 0; i2 < 4; i2++) {
                            if(players[0].pendingMelds[i2][1] == players[0].melds[altSprites[1]][0]) {
                                players[0].pendingMelds[i2][0] = 4;
                                buildPatterns(0);
                            }
                        }
                        handleAction(11, lastTile, 0);
                    } else {
                        // Three copies are removed by default. A concealed kong whose tile is not
                        // the drawn tile merges the drawn tile into the counts and removes all
                        // four copies. When the drawn tile is the fourth copy, it was never in the
                        // counts, so only three are removed.
                        int i2 = 3;
                        if(players[0].melds[altSprites[1]][1] == 0 && players[0].melds[altSprites[1]][0] != players[0].slot) {
                            if(players[0].slot >= 0) {
                                incrementCount(players[0].slot, 0);
                            }
                            i2 = 4;
                        }
                        activeSeat = 0;
                        for(int i3 = 0; i3 < 4; i3++) {
                            if (players[0].pendingMelds[i3][0] == 0) {
                                // A concealed kong (type 0) is stored as kind 1; a kong with the
                                // claimed tile (type 1) is stored as kind 4.
                                players[0].pendingMelds[i3][0] = (byte) (players[0].melds[altSprites[1]][1] == 0?1:4);
                                players[0].pendingMelds[i3][1] = players[0].melds[altSprites[1]][0];
                                buildPatterns(0);
                                i3 = 4;
                            }
                        }
                        if(players[0].melds[altSprites[1]][1] == 1) {
                            fillSlot(lastTile2);
                            handleAction(11, lastTile, 0);
                        }
                        for(int i3 = 0; i3 < i2; i3++) {
                            decrementCount(players[0].melds[altSprites[1]][0], 0);
                        }
                    }
                    // The drawn tile has been consumed or merged in every path above, so the slot
                    // is emptied before phase 11.
                    players[0].slot = -1;
                    setPending(11, 0);
                }
                break;
            case 6:
                if(key == -3 || key == 52) {
                    handState =(byte) findNextSlot(handState, true);
                }
                if(key == -4 || key == 54) {
                    handState = (byte)findNextSlot(handState, false);
                }
                if(key == -2 || key == 56) {
                    setPending(33, 0);
                }
                if(key == -5 || key == 53) {
                    // Position countTiles(0) selects the drawn tile, as in phase 2. The discard is
                    // made exactly as a normal discard before the declaration is recorded.
                    lastTile = (byte) (handState == countTiles(0) ? players[0].slot : findTileByCount(handState, 0));
                    if (players[0].slot >= 0) {
                        incrementCount(players[0].slot, 0);
                        players[0].slot = -1;
                    }
                    decrementCount(lastTile, 0);
                    assignSlot(lastTile, 0);
                    players[0].declared = true;
                    debugB=true;
                    if (players[0].seat == 0) {
                        players[0].firstTurn = true;
                    }
                    // The declaration also sets turnSeat to the seat's own value, and firstTurn
                    // only when that value is 0.
                    players[0].turnSeat = players[0].seat;
                    enterState(3, 0);
                    setPending(9, 0);
                    advanceTurn();
                }
                break;
            case 7:
                if(key == 53 || key == -5 || key == -6 || key == -7) {
                    // The confirm keys are ignored while chatIndex is still counting.
                    if(chatIndex > 0) {
                        return;
                    }
                    if(chatIndex == 0) {
                        // Every seat's points and the static Hand.handIds are copied into the
                        // score table before the banker and board are reset.
                        for(int j=0; j < mode; j++) {
                            gameState.scores[j][0] = players[j].points;
                            gameState.scores[j][1] = Hand.handIds;
                        }
                        if(dealerIndex != bankerSeat) {
                            bankerSeat = nextIndex(bankerSeat);
                        }
                        // Checked once per opponent. A non-positive score for seat 0 always wins,
                        // sending state 8. Otherwise each busted opponent sends state 1 and raises
                        // resumeState, or sends state 14 once resumeState exceeds 2.
                        for(int j=1; j < players.length; j++) {
                            if(players[0].points <=0) {
                                GameCanvas.setState((byte) 8);
                                cursorE = 0;
                            } else {
                                if(players[j].points <=0) {
                                    byte scene;
                                    if(GameCanvas.resumeState > 2) {
                                        scene = 14;
                                    } else {
                                        GameCanvas.resumeState++;
                                        scene = 1;
                                    }
                                    GameCanvas.setState(scene);
                                }
                            }
                        }
                        // The board is reset for the next hand even after a state change above,
                        // and the phase moves to 15.
                        resetBoard((int) bankerSeat);
                        setPending(15, 0);
                    }
                }
                return;
            case 9:
                return;
            case 10:
                return;
            case 15:
                return;
            case 17:
                setPending(15, 0);
                return;
            case 19:
                if(key == -3 || key == 52) {
                    // actionTile wraps over 0–12 in both directions.
                    if(--actionTile < 0) {
                        actionTile = 12;
                    }
                }
                if(key == -4 || key == 54) {
                    actionTile++;
                    actionTile %= (byte)13;
                }
                if(key == -5 || key == 53) {
                    // The one-step loop stores actionTile only when slot 0 is still negative. A
                    // slot already holding another value is left as it is, yet the phase still
                    // advances because the slot is non-negative.
                    for(int i2 = 0; i2 < 1; i2++) {
                        if(bonusIndexes[i2] != actionTile) {
                            if(bonusIndexes[i2] >= 0) {
                                continue;
                            }
                            bonusIndexes[i2] = actionTile;
                        }
                        i2 = 1;
                    }
                    if(bonusIndexes[0] >= 0) {
                        setPending(10, 10);
                    }
                }
                return;
            case 20:
                if(key == -3 || key == 52) {
                    if(--actionTile < 0) {
                        actionTile = 12;
                    }
                }
                if(key == -4 || key == 54) {
                    actionTile++;
                    actionTile %= (byte)13;
                }
                if(key == -5 || key == 53) {
                    for(int i2 = 0; i2 < 1; i2++) {
                        if(bonusIndexes[i2] != actionTile) {
                            if(bonusIndexes[i2] >= 0) {
                                continue;
                            }
                            bonusIndexes[i2] = actionTile;
                        }
                        i2 = 1;
                    }

                    if(bonusIndexes[0] >= 0) {
                        setPending(10, 10);
                    }
                }
                return;
            case 21:
                if(key == -5 || key == 53) {
                    setPending(10, 10);
                }
                return;
            case 22:
                if(key == -3 || key == 52) {
                    if(--actionTile < 0) {
                        actionTile = 12;
                    }
                }
                if(key == -4 || key == 54) {
                    actionTile++;
                    actionTile %= 13;
                }
                if(key == -5 || key == 53) {
                    for(int i2 = 0; i2 < 1; i2++) {
                        if(bonusIndexes[i2] != actionTile) {
                            if(bonusIndexes[i2] >= 0) {
                                continue;
                            }
                            bonusIndexes[i2] = actionTile;
                        }
                        i2 = 1;
                    }

                    if(bonusIndexes[0] >= 0) {
                        // Unlike phases 19 and 20, this choice fills the random slots and moves on
                        // to phase 23 instead of 10.
                        fillRandomSlots();
                        setPending(23, 10);
                    }
                }
                return;
            case 23:
                if(key == -3 || key == 52) {
                    // actionTile2 wraps over 0–4.
                    if(--actionTile2 < 0) {
                        actionTile2 = 4;
                    }
                }
                if(key == -4 || key == 54) {
                    actionTile2++;
                    actionTile2 %= 5;
                }
                if(key == -5 || key == 53) {
                    setPending(10, 10);
                }
                return;
            case 24:
                if(key == -3 || key == 52) {
                    // Left and right both just flip choiceState between 0 and 1.
                    choiceState--;
                    if(choiceState < 0) {
                        choiceState = 1;
                    }
                }
                if(key == -4 || key == 54) {
                    choiceState++;
                    if(choiceState >1) {
                        choiceState = 0;
                    }
                }
                if(key == -5 || key == 53) {
                    // The confirm resets bonusD and draws new bonusE and bonusF before phase 25
                    // shows the result.
                    bonusD = 0;
                    bonusE = randomUpTo(5);
                    bonusF = randomUpTo(5);
                    setPending(25, 5);
                    return;
                }
                break;
            case 25:
                if(key == -5 || key == 53) {
                    buildCardIndex(0);
                    // A match counts toward bonusH, otherwise bonusI. Both are capped at 4, and
                    // bonusJ records which case happened.
                    if(bonusG ==choiceState) {
                        hintTick = 0;
                        bonusJ = 0;
                        bonusH++;
                        if(bonusH > 4) {
                            bonusH = 4;
                        }
                    } else {
                        bonusJ = 1;
                        bonusI++;
                        if(bonusI > 4) {
                            bonusI = 4;
                        }
                    }
                    setPending(26, 5);
                }
                return;
            case 26:
                if(key == -5 || key == 53) {
                    buildCardIndex(0);
                    setPending(14, 5);
                }
                return;
            case 27:
                if(key == -5 || key == 53) {
                    setPending(10, 10);
                }
                return;
            case 33:
                if(key == -3 || key == 52) {
                    // The cursor skips options whose flag is off. The loop only stops on a set
                    // flag, so the menu relies on at least one of flags 0–4 being set.
                    do {
                        if(--cursor2 < 0) {
                            cursor2 = 4;
                        }
                    } while(!players[0].flags[cursor2]);
                }
                if(key == -4 || key == 54) {
                    do {
                        if(++cursor2 > 4) {
                            cursor2 = 0;
                        }
                    } while(!players[0].flags[cursor2]);
                }
                if(key == -5 || key == 53) {
                    switch(cursor2) {
                        // Option 0 is the chow, option 1 the pung, option 2 the kong, option 3 the
                        // declaration and option 4 the win.
                        case 0:
                            setPending(3, 0);
                            scanRunCandidates(0, lastTile);
                            break;
                        case 1:
                            // A pung removes two copies from the hand. With the claimed tile it
                            // becomes a kind 3 meld, which buildMeldOptions can later offer as an
                            // added kong.
                            decrementCount(lastTile, 0);
                            decrementCount(lastTile, 0);
                            for(int i2 = 0; i2 < 4; i2++) {
                                if(players[0].pendingMelds[i2][0] == 0) {
                                    players[0].pendingMelds[i2][0] = 3;
                                    players[0].pendingMelds[i2][1] = lastTile;
                                    i2 = 4;
                                }
                            }
                            fillSlot(lastTile2);
                            buildPatterns(0);
                            setPending(2, 0);
                            cursor = (byte)(countTiles(0) - 1);
                            activeSeat = 0;
                            handleAction(4, lastTile, 0);
                            break;
                        case 2:
                            // With more than one kong candidate, phase 5 lets the player pick one.
                            // With exactly one, row 0 is applied here using the same steps as the
                            // phase 5 confirm.
                            if(players[0].melds[3][0] > 1) {
                                seekNextTile(0, true);
                                setPending(5, 0);
                            } else {
                                if(bonusCards[1] == -1) {
                                    bonusCards[1] = randomUpTo(26);
                                    if(bonusCards[1] % 9 == 0) {
                                        bonusCards[1]++;
                                    }
                                } else if(bonusCards[2] == -1) {
                                    bonusCards[2] = randomUpTo(26);
                                    if(bonusCards[2] % 9 == 0) {
                                        bonusCards[2]++;
                                    }
                                } else if(bonusCards[3] == -1) {
                                    bonusCards[3] = randomUpTo(26);
                                    if(bonusCards[3] % 9 == 0) {
                                        bonusCards[3]++;
                                    }
                                }
                                if(players[0].melds[0][1] == 2) {
                                    if(players[0].slot != players[0].melds[0][0]) {
                                        decrementCount(players[0].melds[0][0], 0);
                                        incrementCount(players[0].slot, 0);
                                    }
                                    for(int i3 = 0; i3 < 4; i3++) {
                                        if(players[0].pendingMelds[i3][1] == players[0].melds[0][0]) {
                                            players[0].pendingMelds[i3][0] = 4;
                                            buildPatterns(0);
                                        }
                                    }
                                    handleAction(11, lastTile, 0);
                                } else {
                                    int i3 = 3;
                                    if(players[0].melds[0][1] == 0 && players[0].melds[0][0] != players[0].slot) {
                                        if(players[0].slot >= 0) {
                                            incrementCount(players[0].slot, 0);
                                        }
                                        i3 = 4;
                                    }
                                    activeSeat = 0;
                                    for(int i4 = 0; i4 < 4; i4++) {
                                        if(players[0].pendingMelds[i4][0] == 0) {
                                            players[0].pendingMelds[i4][0] = (byte) (players[0].melds[0][1] == 0?1:4);
                                            players[0].pendingMelds[i4][1] = players[0].melds[0][0];
                                            i4 = 4;
                                            buildPatterns(0);
                                        }
                                    }
                                    if(players[0].melds[0][1] == 1) {
                                        fillSlot(lastTile2);
                                        handleAction(11, lastTile, 0);
                                    }
                                    for(int i4 = 0; i4 < i3; i4++) {
                                        decrementCount(players[0].melds[0][0], 0);
                                    }
                                }
                                players[0].slot = -1;
                                setPending(11, 0);
                            }
                            cursor = 0;
                            break;
                        case 3:
                            setPending(6, 0);
                            handState = (byte) findNextSlot(handState, true);
                            break;
                        case 4:
                            players[0].selfDrawn = true;
                            // With no drawn tile the win is on a claimed tile. That tile is added
                            // to the counts unless the hand already holds 14, and selfDrawn is
                            // cleared. With a drawn tile, the tile is merged and the win stays
                            // self-drawn.
                            if(players[0].slot < 0) {
                                if(countTiles(0) != 14) {
                                    incrementCount(lastTile, 0);
                                }
                                players[0].selfDrawn = false;
                            } else {
                                incrementCount(players[0].slot, 0);
                                players[0].slot = -1;
                            }
                            dealerIndex = 0;
                            // A self-drawn win has no claimed tile, so callTile is -1.
                            // handleAction gets 12 for a self-drawn win and 5 for a claimed one.
                            callTile = players[0].selfDrawn ? (byte) -1 : lastTile2;
                            handleAction(players[0].selfDrawn ? 12 : 5, lastTile, dealerIndex);
                            setPending(7, 20);
                            cursor = 0;
                            break;
                    }
                    cursor2 = 0;
                }
                // Only the cancel keys continue past this point. A confirm has already chosen the
                // next phase above.
                if(key != -7 && key != -2 && key != 56) {
                    break;
                }
                // A concealed count not of the form 3n+2, together with no drawn tile, means the
                // seat owes no discard. Control then goes to phase 11 or 9, and phase 9 carries
                // the ron and claim flags forward. Otherwise the seat returns to discarding.
                // Example: 13 tiles plus a drawn tile lands on phase 2 with the cursor at 13, the
                // drawn tile.
                if(countTiles(0) % 3 != 2 && players[0].slot < 0) {
                    if(players[activeSeat].state == 0) {
                        setPending(11, 0);
                        return;
                    }
                    setPending(9, 0);
                    if(players[0].flags[4]) {
                        pendingRon = true;
                    }
                    if(players[0].flags[1]) {
                        pendingClaim = true;
                    }
                    return;
                }
                setPending(2, 0);
                cursor = (byte) Math.min(countTiles(0), 13);
                return;
            case 1:
                if(key == -3 || key == 52) {
                    // The position range covers 14 tiles when seat 0 is banker, otherwise 13.
                    if(--bonusMode < 0) {
                        bonusMode = (byte) (bankerSeat == 0 ? 13 : 12);
                    }
                }
                if(key == -4 || key == 54) {
                    bonusMode++;
                    bonusMode %= (byte) (bankerSeat == 0 ? 14 : 13);
                }
                if(key == -1 || key == 50) {
                    seenFlags[bonusMode] = !seenFlags[bonusMode];
                }
                if(key == -2 || key == 56) {
                    seenFlags[bonusMode] = !seenFlags[bonusMode];
                }
                if(key != -5 && key != 53) {
                    break;
                }
                // All marked tiles are looked up before any count changes. findTileByCount reads
                // positions from the current counts, so removing a tile first would shift the
                // positions of the later marks.
                int[] array = new int[bankerSeat == 0 ? 14 : 13];
                for(int i3 = 0; i3 < (bankerSeat == 0 ? 14 : 13); i3++) {
                    if(seenFlags[i3]) {
                        array[i3] = findTileByCount(i3, 0);
                    }
                }
                for(int i3 = 0; i3 < (bankerSeat == 0 ? 14 : 13); i3++) {
                    if(seenFlags[i3]) {
                        decrementCount((int) array[i3], 0);
                        // Each marked tile is removed and replaced by a tile drawn from the wall
                        // counts. This keeps the hand size the same before buildCardIndex rebuilds
                        // it.
                        incrementCount(takeRandomTile(), 0);
                    }
                }
                buildCardIndex(0);
                setPending(14, 5);
                return;
        }
    }

}
