/*
 * Holds the state of a four-seat tile game table in one final class: seat order and activity,
 * scores, turn and claim bookkeeping, timers for speech and animation, and the text tables shown
 * on screen. Many counters are static, so every instance shares them and they keep their values
 * when a new GameScreen is built. Per-round values are instance fields that the constructor
 * resets. A static initializer fills the unlock flags and the digit cell table once, when the
 * class loads. The constructor then fills the instance tables and reads image 16 from SpriteManager,
 * so SpriteManager must be able to supply that image first. recordDiscard writes into each seat's
 * discard array on players, so that array and its Hand entries must be assigned before it runs.
 */
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class GameScreen {
    public GameCanvas canvas;
    public Random random;
    /**
     * Defaults to four seats, which matches the length-4 arrays the constructor builds for
     * handIds, flags and dealBatch.
     */
  /**
   * The seat mode takes the values 2, 3 or 4, and resetBoard picks the layout, flags and grid rows
   * from it.
   */
	/**
	 * Compared against 2 and 3 by drawCard and showMessage, and those comparisons pick the tile
	 * cell size and the bubble status.
	 */
    /**
     * Number of seats in play.
     */
	/**
	 * Value 4 selects the four-seat layout, as GameCanvas.fourSeatLayout does; value 2 selects the
	 * two-seat view in drawDiscards and hides the other players' frames in drawPlayerRows.
	 */
	/**
	 * Compared with 4 when the dealing counter wraps: 4 restarts roundType at 3, any other
	 * value at 2.
	 */
    /**
     * Number of seats whose points are copied into the score table when a hand's result is
     * confirmed in phase 7.
     */
	/**
	 * Seat count: stage 5 makes this many Hands, and stage 0 maps 3 to roundType 2 and 4 to
	 * roundType 3.
	 */
    public byte mode = 4;
	public byte step;
	public byte selection;
    /**
     * One hand per seat.
     */
    public Hand[] players; // 玩家手牌
	public int[] scores;
	public int[][] cardStock;
	public boolean[] suspended;
	public int[] drawPile;
	public int[] otherPlayers;
	public int[] opponentCard;
	public int[] seatValues;
	public int[] roundValues;
    public int[][] handTable;
    public boolean[] statusFlags;
    public int[] primaryCounts;
    public int[] secondaryCounts;
    /**
     * Always allocated with two empty slots, separate from players, so its entries are null until
     * something assigns them.
     */
    /**
     * Extra hands, updated and cleared while GameCanvas.fourSeatLayout is set.
     */
    public Hand[] extraHands = new Hand[2];
    /**
     * Starts as {0, -1, -1, -1}, so only the first position holds a seat index; -1 marks a
     * position with no seat yet.
     */
    /**
     * drawCharacterPick writes entries 1 to pickIndex from characterPicks, so the array needs at least pickIndex +
     * 1 slots.
     */
    public int[] handIds;
	/**
	 * Per-seat values passed to each Hand in stage 5, indexed by seat; grid is indexed by seat
	 * minus one, so seat 0 needs no row.
	 */
    public int[] seatKinds;
    public int[][] grid;
    /**
     * Starts as {true, true, false, false}, so only seats 0 and 1 are active after construction.
     */
    public boolean[] flags;
	public int[] intTable;
	public int[] indexTable;
	public int[] countTable;
	public int[] valueTable;
	public int counter;
    /**
     * Remaining wall copies per tile for the first suit, indexed 0–8; takeRandomTile decrements
     * them.
     */
	/**
	 * Remaining copies per tile code: wallFirstSuit covers codes 0-8, wallSecondSuit 9-17, wallThirdSuit 18-26 and
	 * wallHonors 27-33, each starting at 4.
	 */
    public int[] wallFirstSuit;
  /**
   * wallFirstSuit, wallSecondSuit and wallThirdSuit each hold nine entries, for tile indexes 0–8, 9–17 and 18–26.
   * wallHonors holds seven entries, for indexes 27–33. Each entry starts at 4 copies, as the
   * presetHands loop in resetBoard shows.
   */
    /**
     * Remaining wall copies for tiles 9–17, indexed by tile mod 9.
     */
    public int[] wallSecondSuit;
    /**
     * Remaining wall copies for tiles 18–26, indexed by tile mod 9.
     */
    public int[] wallThirdSuit;
    /**
     * Remaining wall copies for honor tiles 27–33, indexed by tile mod 9, so only positions 0–6
     * are used.
     */
    public int[] wallHonors;
    /**
     * Allocated with five zeroed entries by the constructor.
     */
    public int[] offerTiles;
    public int presetTimer;
    public int autoDiscardTicks;
    public byte phase;
    /**
     * Index of the selected tile in drawSeat; a value equal to the seat's cardCount points at the
     * drawn tile instead.
     */
    public byte cursor;
	public boolean allEvenFlag;
    public byte actionCursor;
    /**
     * Seat that keeps the banker role; phase 7 moves it with nextIndex only when another seat won
     * the hand.
     */
    public byte bankerSeat; // 庄家
    public byte dealSeat; // 正在发牌的玩家
    public byte previousPlayer;
    public byte currentPlayer;
    public byte claimSeat;
    public int ronSeat;
    public byte drawAmount;
    public byte dealRound;
    /**
     * Tile most recently chosen in the key handler: the tile discarded in phases 2 and 6, or the
     * tile the melds in phases 3 and 33 are built around.
     */
    public byte lastDiscard;
    /**
     * drawSeat shows this seat's tiles when pendingPhase is 7 and winnerSeat matches the seat.
     */
    /**
     * Winning seat for the hand; the win action sets it to 0, and phase 7 compares it with
     * bankerSeat.
     */
    public byte winnerSeat; // 胜利玩家座位
    public byte loserSeat;
	/**
	 * Scratch buffer for one dealing batch; state 0x0f fills up to drawAmount entries, at most 4,
	 * before copying them into meldTiles.
	 */
    public int[] dealBatch;
    public boolean ronPassed;
    public boolean meldPassed;
    public boolean dirty;
    public byte declareCursor;
    public byte roundType;
    public byte dealtToPlayer;
    public byte dealtToOthers;
    public boolean dealingDone;
    /**
     * Static, like the other totals below, so these counts are shared by all GameScreen instances
     * and are not reset when a new screen is constructed.
     */
  /**
   * announceTimer and announceKind are static, so every instance shares them. startAnnounce sets them
   * and drawAnnounce picks its effects from them.
   */
    /**
     * Static fields such as this one are shared by every instance, so counters like playerStars and
     * computerStars keep their values until phase 0 clears them.
     */
    public static int announceTimer = 0;
    public static int announceKind = 0;
    /**
     * -1 means no selection; the constructor sets it to -1.
     */
    public int effectPosition;
    public static int frameTicks;
    /**
     * -1 means no tile is under claim; animTimer starts at 0 alongside it.
     */
    public int announceSeat;
    public byte animTimer;
    /**
     * -1 means no winner yet; speechTile and replySeat use the same -1 convention.
     */
    public int speakerSeat;
    public int discardSeat;
    public int lastAction;
    public int speechTile;
    public byte replySeat;
    public String label;
    /**
     * Holds 34 names, so a tile index runs from 0 to 33; the preset hands in the constructor use
     * values in this same range.
     */
    public String[] tileNames;
    public String[] boastPhrases;
	/**
	 * The boastIndex–winIndex fields are static, so each phrase list's rotation position is shared
	 * by every GameScreen instance.
	 */
    public static int boastIndex;
    public String[] worryPhrases;
    public static int worryIndex;
    public String[] hurryPhrases;
    public static int hurryIndex;
    public String[] complainPhrases;
    public static int complainIndex;
    public String[] unluckyPhrases;
    public static int unluckyIndex;
    public String[] chowPhrases;
    public static int chowIndex;
    public String[] pongPhrases;
    public static int pongIndex;
    public String[] winPhrases;
    public static int winIndex;
    public int pendingScore;
    public String[] gloatPhrases;
    public String[] losePhrases;
    public String resultLine;
    /**
     * Six is the same value the constructor gives lineLength, so a new screen starts its speech
     * timer at the full duration.
     */
	// 名称每行最大字符数
    public static int maxLabelLength = 6;
    public static int resultLineColor;
    public static int resultLineTick;
    public static int yakuScroll;
    public static int diceFrame;
    public static int firstDie;
    public static int secondDie;
    public static int diceParity;
    public static int playerStars;
    public static int computerStars;
    public static int guessMissed;
    /**
     * A one-space string rather than an empty one.
     */
    public static String hintText = " ";
    public static int hintTick;
    public int lineLength;
    /**
     * Two-way choice in phase 24, kept at 0 or 1 by wrapping; phase 25 compares it with diceParity.
     */
    public static int choiceState;
    public static int choiceTick;
    /**
     * drawCharacterPick uses this as a frame counter while characterChosen is set, and resets it to 0 when
     * the countdown ends.
     */
    public byte pickDelay;
    /**
     * Four rows of five entries each; every row has the same layout, so a row index from 0 to 3
     * and an entry index from 0 to 4 stay in range.
     */
    public static final String[][] bodyInfo = {{"\u8eab\u9ad8: 179cm", "\u4f53\u91cd: 45kg", "\u80f8\u56f4: 83",
            "\u8170\u56f4: 61", "\u81c0\u56f4: 90"},
            {"\u8eab\u9ad8: 178cm", "\u4f53\u91cd: 44kg", "\u80f8\u56f4: 86", "\u8170\u56f4: 60", "\u81c0\u56f4: 89"},
            {"\u8eab\u9ad8: 180cm", "\u4f53\u91cd: 50kg", "\u80f8\u56f4: 84", "\u8170\u56f4: 62", "\u81c0\u56f4: 90"},
            {"\u8eab\u9ad8: 176cm", "\u4f53\u91cd: 42kg", "\u80f8\u56f4: 87", "\u8170\u56f4: 63", "\u81c0\u56f4: 92"}};
    /**
     * X position of the selection marker.
     */
    public int markerX;
    /**
     * Y position of the selection marker.
     */
    public int markerY;
    /**
     * X position of the second selection marker.
     */
    public int secondMarkerX;
    /**
     * Y position of the second selection marker.
     */
    public int secondMarkerY;
    /**
     * Horizontal shift added to the face-down row in drawSeat's mode-2 layout.
     */
    private int opponentRowX;
    /**
     * Horizontal shift, despite its name, added to x positions in the mode-2 layouts of both draw
     * methods.
     */
    private int ownRowX;
    /**
     * Static, so the frame count is shared by every instance and keeps counting across calls.
     */
    public static int animFrame;
	// scroll offset of drawScrollingText
    public int textScroll;
	/**
	 * Set by swapWithDiscard to the index of the last filled tile of the own hand; if the hand
	 * holds no -1 it keeps its previous value.
	 */
    public static int lastFilledDiscard;
    public static int bottomFilled;
	// loop counter shared by buildCardIndex
    public int copyIndex;
    public byte extraB;
    public static int backgroundIndex;
	/**
	 * Receives int[2] entries of {pattern id, value} from collectYaku, which adds to it directly
	 * through the local alias collected.
	 */
    public Vector yakuList;
	/**
	 * Scratch counter: collectYaku zeroes it before each countRemainingTiles call and reads the
	 * total back afterwards.
	 */
    public int tripletCount;
    public boolean terminalInEveryGroup;
    /**
     * Shared by every recursion level: while true no further pair is tried, so it must be false on
     * entry for a split that needs a pair to be found.
     */
	/**
	 * Set just before each countRemainingTiles call to whether that suit's tile total is a
	 * multiple of three.
	 */
    public boolean isMentsu;
    /**
     * Eighteen names held in a static array, so every instance shares the same table.
     */
    public static String[] yakumanNames = {"\u767e\u4e07\u77f3", "\u5927\u8f66\u8f6e", "\u5927\u4e09\u5143", "\u5927\u56db\u559c",
            "\u5730\u548c", "\u4e1c\u5317\u65b0\u5e72\u7ebf", "\u56fd\u58eb\u65e0\u53cc", "\u7ea2\u5b54\u96c0",
            "\u4e5d\u83b2\u5b9d\u706f", "\u7eff\u4e00\u8272", "\u6e05\u8001\u5934", "\u4eba\u548c",
            "\u5341\u516b\u7f57\u6c49", "\u56db\u6697\u523b", "\u56db\u8fde\u523b", "\u5929\u548c",
            "\u5c0f\u56db\u559c", "\u5b57\u4e00\u8272"};
    public static String[] yakuNames = {"\u7acb\u76f4", "\u81ea\u6478", "\u5e73\u548c", "\u56fd\u58eb\u65e0\u53cc",
            "\u4e5d\u83b2\u5b9d\u706f", "\u7ea2\u5b54\u96c0", "\u7eff\u4e00\u8272", "\u6e05\u8001\u5934",
            "\u5b57\u4e00\u8272", "\u767e\u4e07\u77f3", "\u5341\u516b\u7f57\u6c49", "\u56db\u8fde\u523b",
            "\u56db\u6697\u523b", "\u5927\u8f66\u8f6e", "\u5927\u4e09\u5143", "\u5927\u56db\u559c",
            "\u5c0f\u56db\u559c", "\u4eba\u548c", "\u5730\u548c", "\u5929\u548c", "\u6d77\u5e95\u635e\u9c7c",
            "\u6d77\u5e95\u635e\u6708", "\u6760\u4e0a\u5f00\u82b1", "\u4e00\u6761\u9f99", "\u5c0f\u4e09\u5143",
            "\u6e05\u4e00\u8272", "\u6df7\u4e00\u8272", "\u6df7\u8001\u5934", "\u7eaf\u5168\u5e26\u5e7a",
            "\u6df7\u5168\u5e26\u5e7a", "\u4e09\u8272\u540c\u523b", "\u4e09\u8fde\u523b", "\u4e09\u6697\u523b",
            "\u4e09\u8272\u540c\u987a", "\u5bf9\u5bf9\u548c", "\u4e03\u5bf9\u5b50", "\u4e00\u76c3\u53e3",
            "\u4e8c\u76c3\u53e3", "\u5f79\u724c", "\u65ad\u5e7a\u4e5d", "\u4e1c\u5317\u65b0\u5e72\u7ebf",
            "\u53cc\u7acb\u76f4", "\u4e00\u53d1", "\u6760\u4e0a\u5f00\u82b1", "\u5f79\u724c", "\u63a8\u5012\u80e1",
            "\u5b9d\u724c"};
    // Scoring entries as {id, value} pairs
    public int[][] handValues;
    public int handMultiplier;
    /**
     * Per-frame tables rebuilt by updateEffects for each record it steps. They are static and
     * shared, so a record whose case does not assign one reads whatever the last assigning record
     * left there.
     */
    public static byte[] xOffsets = null;
    public static byte[] yOffsets = null;
    public static byte[] altXOffsets = null;
    /**
     * Static and created at class load, so it is never null; the byte arrays next to it start as
     * null until they are assigned.
     */
    /**
     * Active effect records, each an int[7] laid out as addEffect builds it; updateEffects removes
     * a record once its frame counter runs past its frame table.
     */
    public static Vector effectList = new Vector();
    public static byte[][] frameRegions = null;
    /**
     * Incremented once per record on every updateEffects pass; taken mod 4 it chooses which of
     * four symbol images drawSymbols uses, so the image cycles as frames pass.
     */
    public static int effectTick;
    public static int symbolDrawCount;
    public int startTurnTimer;
    /**
     * Smallest leftover tile count calcShanten has reached in the current search; callers start it
     * at 14 so that any leftover below 14 counts as an improvement.
     */
    public int minLeftover;
    /**
     * Index, within the array last searched, of the highest-ranked tile left over by the best
     * decomposition so far; -1 means no leftover was recorded.
     */
    public int bestIndex;
    /**
     * Created empty by the constructor.
     */
    /**
     * Filled by findWaitingTiles with int[]{discarded tile, completing tile} pairs in the 0–33
     * index space.
     */
	/**
	 * Holds int[] entries whose first two ints are copied into bestSets; after a chow, entry 0's
	 * first value is used as the tile to discard.
	 */
    public Vector candidates;
    /**
     * Carries the tile removed by findWaitingTiles into collectWinningTiles, which stores it as
     * the first element of each candidate pair.
     */
    private int currentTile;
    private int completingTile;
    /**
     * During calcShanten and countRemaining this is true once a pair has been taken out, which
     * limits each decomposition to one pair.
     */
    public boolean pairTaken;
    public boolean isSevenPairs;
    /**
     * Fourteen rows of two ints, one row for each of the 14 hand positions.
     */
	/**
	 * Written by findTingDiscards, including through checkTing and canCallTile; bestSets[0][0] is
	 * read afterwards as the tile to discard.
	 */
    public int[][] bestSets;
	/**
	 * Result of findRunPartners via canChiTile: three global tile indices of the run, or all -1.
	 */
    public int[] optionTiles;
    public boolean computerSkillUsed;
    public static boolean tableHasTiles;
    public static boolean playerReady;
    public static boolean computerReady;
    /**
     * Only entries 0 and 1 are read, in phase 3: both tiles are lifted, and the second marker is
     * placed at entry 1.
     */
    public int[] choiceSlots;
    public int[] kongChoice;
    public int presetIndex;
    public int presetDealt;
    /**
     * Twelve hands of eleven tile indices each; every value lies in 0..33, the index range of
     * tileNames.
     */
	/**
	 * Rows of 11 tile codes; stage 8 picks row presetIndex and removes its tiles from the counts.
	 */
    public int[][] presetHands;
    public byte bannerTimer;
    /**
     * Toggled between 5 and 10 by almost every key; it must be 0 for a discard or for the -6 menu
     * key to act in phase 2.
     */
    public byte discardPage;
    /**
     * Set when a code is confirmed in phase 0.
     */
    public static boolean characterChosen = false;
    public static boolean skipDeal = false;
    public int turnTimer;
    public byte pendingPhase;
    /**
     * One mark per hand position in phase 1; marked positions are swapped for wall tiles on
     * confirm.
     */
    public boolean[] exchangeMarks;
    public byte exchangeCursor;
    public byte skillCursor;
    /**
     * Only element 0 is read here; a negative value means no choice has been stored yet.
     */
    public byte[] skillPicks;
    public byte offerCursor;
    public byte withheldDragons;
    public int countA;
    /**
     * The draw code resets both cell sizes to 20 and 30 before placing tiles, and the position
     * arithmetic then reads them back.
     */
	/**
	 * Reset to 20 by 30 before almost every drawCard call, so any other values set elsewhere do
	 * not last through a draw.
	 */
	// Layout
    public byte cellWidth;
    public byte cellHeight;
    public byte cellGap;
    /**
     * Four entries, one per seat, all starting at -1 for no tile.
     */
	/**
	 * Each value is matched against a declared meld's tile index plus one, and is also used as an
	 * index into the combined suit counts.
	 */
    /**
     * Entries 1 to 3 use -1 for empty; each kong fills the first empty one with a random value.
     */
    public int[] bonusCards;
	// Drawing
    public static int playerDiscardCount;
    public static int computerDiscardCount;
    public static int tilesLeft;
    /**
     * Nineteen slots each, filled with -1 by the constructor so that -1 marks an unused slot.
     */
    public int[] playerDiscards;
    public int[] computerDiscards;
	/**
	 * Frame counter bumped on every paintBoard call; its parity makes the tile slots blink.
	 */
    public static int starBlinkTick;
    public int characterCursor;
    /**
     * Number of leading entries of characterPicks that drawCharacterPick copies into handIds; drawCharacterPick sets it back
     * to 0 after copying.
     */
    public static byte pickIndex = 0;
    /**
     * Three slots starting at -1.
     */
  /**
   * While an entry of characterPicks stays -1, drawAnnounce's side-image switch matches no case and draws
   * nothing.
   */
	/**
	 * drawResult uses characterPicks[pickIndex] as an array index, so that entry must hold a valid
	 * index before the result screen is drawn; the initial -1 would throw
	 * ArrayIndexOutOfBoundsException.
	 */
    /**
     * Entries default to -1, so an entry copied without being set becomes 0 in handIds.
     */
    /**
     * Filled in order by phase 0 confirms; pickIndex gives the next position to write.
     */
	/**
	 * Stage 0 overwrites entry 1 with GameCanvas.opponentIndex; entry pickIndex becomes seat 0's hand id.
	 */
    public static byte[] characterPicks = {-1, -1, -1};
    public static byte[] unlockFlags;
    /**
     * Ten entries, one per digit. Entry i holds {6*i, 0, 6, 8}; for example, digit 7 has a first
     * value of 42.
     */
    public static byte[][] digitRects;
    public static byte storePage;
    public byte codeMode;

    static {
        // Runs once when the class loads. Only unlockFlags, digitRects and storePage are stored in
        // static fields; the other arrays built here are locals of this block.
        byte[] flags = new byte[10];
        // Entries 0 and 1 become 1 and the other eight stay 0, so only the first two flags are set
        // at startup.
        flags[0] = 1;
        flags[1] = 1;
        unlockFlags = flags;
        int[] prices = {10000, 10000, 10000, 30000, 20000, 60000, 20000, 100000, 30000, 150000, 30000, 210000, 40000,
                280000, 40000, 360000, 50000, 450000, 50000, 600000};
        byte[][] rects = new byte[10][];
        // The entries for digits 0 to 9 differ only in their first byte, which grows by 6 each
        // time (0, 6, 12 … 54); the other three bytes are always 0, 6 and 8.
        byte[] rect0 = new byte[4];
        rect0[2] = 6;
        rect0[3] = 8;
        rects[0] = rect0;
        byte[] rect1 = new byte[4];
        rect1[0] = 6;
        rect1[2] = 6;
        rect1[3] = 8;
        rects[1] = rect1;
        byte[] rect2 = new byte[4];
        rect2[0] = 12;
        rect2[2] = 6;
        rect2[3] = 8;
        rects[2] = rect2;
        byte[] rect3 = new byte[4];
        rect3[0] = 18;
        rect3[2] = 6;
        rect3[3] = 8;
        rects[3] = rect3;
        byte[] rect4 = new byte[4];
        rect4[0] = 24;
        rect4[2] = 6;
        rect4[3] = 8;
        rects[4] = rect4;
        byte[] rect5 = new byte[4];
        rect5[0] = 30;
        rect5[2] = 6;
        rect5[3] = 8;
        rects[5] = rect5;
        byte[] rect6 = new byte[4];
        rect6[0] = 36;
        rect6[2] = 6;
        rect6[3] = 8;
        rects[6] = rect6;
        byte[] rect7 = new byte[4];
        rect7[0] = 42;
        rect7[2] = 6;
        rect7[3] = 8;
        rects[7] = rect7;
        byte[] rect8 = new byte[4];
        rect8[0] = 48;
        rect8[2] = 6;
        rect8[3] = 8;
        rects[8] = rect8;
        byte[] rect9 = new byte[4];
        rect9[0] = 54;
        rect9[2] = 6;
        rect9[3] = 8;
        rects[9] = rect9;
        digitRects = rects;
        short[] sizes = {49, 139};
        storePage = 0;
        // sine table for 0..90 degrees, scaled to 65536
        int[] sineTable = new int[91];
        sineTable[1] = 1143;
        sineTable[2] = 2287;
        sineTable[3] = 3429;
        sineTable[4] = 4571;
        sineTable[5] = 5711;
        sineTable[6] = 6850;
        sineTable[7] = 7986;
        sineTable[8] = 9120;
        sineTable[9] = 10252;
        sineTable[10] = 11380;
        sineTable[11] = 12504;
        sineTable[12] = 13625;
        sineTable[13] = 14742;
        sineTable[14] = 15854;
        sineTable[15] = 16961;
        sineTable[16] = 18064;
        sineTable[17] = 19160;
        sineTable[18] = 20251;
        sineTable[19] = 21336;
        sineTable[20] = 22414;
        sineTable[21] = 23486;
        sineTable[22] = 24550;
        sineTable[23] = 25606;
        sineTable[24] = 26655;
        sineTable[25] = 27696;
        sineTable[26] = 28729;
        sineTable[27] = 29752;
        sineTable[28] = 30767;
        sineTable[29] = 31772;
        // Index 30 stores 32767, about half of 65536, so sin 30° comes out as 0.5 at this scale;
        // index 0 stays 0 from array initialization.
        sineTable[30] = 32767;
        sineTable[31] = 33753;
        sineTable[32] = 34728;
        sineTable[33] = 35693;
        sineTable[34] = 36647;
        sineTable[35] = 37589;
        sineTable[36] = 38521;
        sineTable[37] = 39440;
        sineTable[38] = 40347;
        sineTable[39] = 41243;
        sineTable[40] = 42125;
        sineTable[41] = 42995;
        sineTable[42] = 43852;
        sineTable[43] = 44695;
        sineTable[44] = 45525;
        sineTable[45] = 46340;
        sineTable[46] = 47142;
        sineTable[47] = 47929;
        sineTable[48] = 48702;
        sineTable[49] = 49460;
        sineTable[50] = 50203;
        sineTable[51] = 50931;
        sineTable[52] = 51643;
        sineTable[53] = 52339;
        sineTable[54] = 53019;
        sineTable[55] = 53683;
        sineTable[56] = 54331;
        sineTable[57] = 54963;
        sineTable[58] = 55577;
        sineTable[59] = 56175;
        sineTable[60] = 56755;
        sineTable[61] = 57319;
        sineTable[62] = 57864;
        sineTable[63] = 58393;
        sineTable[64] = 58903;
        sineTable[65] = 59395;
        sineTable[66] = 59870;
        sineTable[67] = 60326;
        sineTable[68] = 60763;
        sineTable[69] = 61183;
        sineTable[70] = 61583;
        sineTable[71] = 61965;
        sineTable[72] = 62328;
        sineTable[73] = 62672;
        sineTable[74] = 62997;
        sineTable[75] = 63302;
        sineTable[76] = 63589;
        sineTable[77] = 63856;
        sineTable[78] = 64103;
        sineTable[79] = 64331;
        sineTable[80] = 64540;
        sineTable[81] = 64729;
        sineTable[82] = 64898;
        sineTable[83] = 65047;
        sineTable[84] = 65176;
        sineTable[85] = 65286;
        sineTable[86] = 65376;
        sineTable[87] = 65446;
        sineTable[88] = 65496;
        sineTable[89] = 65526;
        // Index 90 is exactly 65536, the full scale value, so a product with an entry can be
        // divided by 65536, or shifted right by 16, to return to the original scale.
        sineTable[90] = 65536;
    }

    /**
     * Resets every per-round instance field to its starting value. Static fields are left alone,
     * so totals and settings carry over across new screens.
     */
    public GameScreen() {
        int[] order = new int[4];
        // Only position 0 keeps its default of 0; the other three are marked -1 for no seat.
        order[1] = -1;
        order[2] = -1;
        order[3] = -1;
        handIds = order;
        seatKinds = null;
        grid = null;
        boolean[] active = new boolean[4];
        // Seats 2 and 3 keep the default false and stay inactive until something sets them.
        active[0] = true;
        active[1] = true;
        flags = active;
        offerTiles = new int[5];
        presetTimer = 0;
        autoDiscardTicks = 0;
        dealBatch = new int[4];
        ronPassed = false;
        meldPassed = false;
        dirty = false;
        roundType = 3;
        dealtToPlayer = 0;
        dealtToOthers = 0;
        dealingDone = false;
        effectPosition = -1;
        announceSeat = -1;
        animTimer = 0;
        speakerSeat = -1;
        discardSeat = 0;
        lastAction = 0;
        speechTile = -1;
        replySeat = -1;
        label = "";
        tileNames = new String[]{"\u4e00\u4e07", "\u4e8c\u4e07", "\u4e09\u4e07", "\u56db\u4e07", "\u4e94\u4e07", "\u516d\u4e07",
                "\u4e03\u4e07", "\u516b\u4e07", "\u4e5d\u4e07", "\u4e00\u997c", "\u4e8c\u997c", "\u4e09\u997c",
                "\u56db\u997c", "\u4e94\u997c", "\u516d\u997c", "\u4e03\u997c", "\u516b\u997c", "\u4e5d\u997c",
                "\u4e00\u6761", "\u4e8c\u6761", "\u4e09\u6761", "\u56db\u6761", "\u4e94\u6761", "\u516d\u6761",
                "\u4e03\u6761", "\u516b\u6761", "\u4e5d\u6761", "\u4e1c\u98ce", "\u897f\u98ce", "\u5357\u98ce",
                "\u5317\u98ce", "\u7ea2\u4e2d", "\u53d1\u8d22", "\u767d\u677f"};
        boastPhrases = new String[]{"\u6211\u53ef\u662f\u8d85\u7ea7\u5c0f\u7f8e\u5973", "\u4eca\u5929\u6211\u8d62\u5b9a\u4e86",
                "\u4f60\u7684\u94b1\u90fd\u5230\u6211\u8fd9", "\u6211\u662f\u9ebb\u5c06\u5973\u7687",
                "\u4ffa\u4ece\u6ca1\u8f93\u8fc7"};
        worryPhrases = new String[]{"\u76f8\u714e\u4f55\u592a\u6025", "\u60c5\u51b5\u4e0d\u5999",
                "\u4fdd\u4f51\u4fdd\u4f51\u6211", "\u53c8\u88ab\u5ffd\u60a0\u4e86", "\u73b0\u5728\u5f88\u5173\u952e",
                "\u4eca\u5929\u4e0d\u987a\u554a", "\u53ef\u771f\u8981\u547d"};
        hurryPhrases = new String[]{"\u600e\u4e48\u6253\u5f97\u90a3\u4e48\u6162", "\u4f60\u7761\u7740\u4e86",
                "\u751f\u5b69\u5b50\u90fd\u6bd4\u4f60\u8981\u5feb", "\u5feb\u70b9\u561b", "\u7b49\u6b7b\u4eba\u4e86",
                "\u901f\u5ea6\u5feb\u70b9\u554a", "\u4f60\u7761\u7740\u4e86\u5427", "\u8d76\u7d27\u51fa\u724c",
                "\u4f60\u60f3\u592a\u591a\u4e86\u5427", "\u5c31\u4f60\u51fa\u724c\u662f\u6700\u6162",
                "\u771f\u50cf\u8001\u592a\u5a46"};
        complainPhrases = new String[]{"\u8fd9\u4e48\u5389\u5bb3", "\u7d20\u8d28\u7d20\u8d28", "\u53c8\u88ab\u5ffd\u60a0\u4e86",
                "\u5c0f\u610f\u601d\u5566", "\u6709\u6ca1\u6709\u641e\u9519", "\u4e0d\u6015\u6491\u6b7b\u554a",
                "\u5931\u8d25\u5931\u8d25", "\u4f60\u5f88\u8ba8\u538c"};
        unluckyPhrases = new String[]{"\u771f\u662f\u4e0d\u5e78", "\u5c0f\u610f\u601d", "\u4f60\u51fa\u8001\u5343",
                "\u771f\u662f\u725b\u5e74\u4e0d\u5229", "\u6ca1\u94b1\u4e86", "\u522b\u80e1\u6211\u554a",
                "\u4e00\u70b9\u5c0f\u94b1"};
        chowPhrases = new String[]{"\u6211\u8981\u5403\u724c", "\u5148\u5403\u4e00\u5f20\u724c", "\u6211\u5403\u4e86",
                "\u6211\u5403", "\u6211\u8981\u5403", "\u8be5\u6211\u5403\u4e86\u5427"};
        pongPhrases = new String[]{"\u6211\u5148\u78b0\u8d77\u6765", "\u78b0\u4e00\u4e0b", "\u5bf9\u4e00\u53cc",
                "\u6211\u7684\u78b0", "\u6211\u78b0\u4e86", "\u80fd\u78b0\u5c31\u8981\u78b0", "\u78b0!",
                "\u54c8\u54c8\u78b0"};
        winPhrases = new String[]{"\u4f60\u4e0d\u60f3\u6d3b\u4e86", "\u6211\u8d62\u4e86", "\u4e0d\u597d\u610f\u601d",
                "\u606d\u559c\u53d1\u8d22", "\u592a\u611f\u8c22\u4f60\u4e86"};
        pendingScore = 0;
        gloatPhrases = new String[]{"\u54c8\u54c8\u8f93\u7684\u4f60\u8981\u8df3\u697c\u4e86\u5427",
                "\u6536\u4f60\u7684\u94b1\u771f\u662f\u4e0d\u597d\u610f\u601d",
                "\u4eca\u5929\u7684\u98ce\u6c34\u53ef\u662f\u771f\u597d\u554a",
                "\u54c8\u54c8\u9ebb\u5c06\u5973\u738b\u53c8\u8d62\u94b1\u4e86"};
        losePhrases = new String[]{"\u5c0f\u6837\u7684\u6211\u6000\u7591\u4f60\u51fa\u8001\u5343",
                "\u771f\u662f\u6ca1\u5929\u7406\u4e86\u5979\u4e5f\u80fd\u8d62",
                "\u4f60\u7684\u94b1\u8fdf\u65e9\u90fd\u5f97\u662f\u6211\u7684",
                "\u7ed9\u4f60\u70b9\u5c0f\u94b1\u6253\u53d1\u8981\u996d\u7684"};
        resultLine = "";
        lineLength = 6;
        pickDelay = 0;
        markerX = 0;
        markerY = 0;
        secondMarkerX = 0;
        secondMarkerY = 0;
        // Places the info panel relative to a 240-wide area: for example, if image 16 is 40 pixels
        // wide, opponentRowX = 240 - 40 - 140 = 60.
        opponentRowX = 240 - SpriteManager.getImage(16).getWidth() - 140;
        // One pixel wider than image 16, so with a 40-pixel image the offset is 41, which leaves a
        // one-pixel gap between repeated copies.
        ownRowX = SpriteManager.getImage(16).getWidth() + 1;
        textScroll = 0;
        copyIndex = 0;
        extraB = 0;
        yakuList = new Vector();
        tripletCount = 0;
        terminalInEveryGroup = true;
        isMentsu = false;
        handMultiplier = 0;
        startTurnTimer = 0;
        // Fourteen matches the row count of bestSets, created a few lines below.
        minLeftover = 14;
        bestIndex = 0;
        candidates = new Vector();
        currentTile = -1;
        completingTile = -1;
        this.bestSets = new int[14][2];
        optionTiles = new int[3];
        computerSkillUsed = false;
        choiceSlots = new int[2];
        kongChoice = new int[2];
        presetIndex = 0;
        presetDealt = 0;
        int[][] presets = new int[12][];
        // Starts at all zeros, so preset0[0] stays 0 and the other ten slots are set explicitly,
        // giving {0, 8, 9, 17, 18, 26, 27, 28, 29, 30, 31}.
        int[] preset0 = new int[11];
        preset0[1] = 8;
        preset0[2] = 9;
        preset0[3] = 17;
        preset0[4] = 18;
        preset0[5] = 26;
        preset0[6] = 27;
        preset0[7] = 28;
        preset0[8] = 29;
        preset0[9] = 30;
        preset0[10] = 31;
        presets[0] = preset0;
        // Slots 0, 2 and 4 keep the default 0, giving {0, 8, 0, 8, 0, 8, 1, 2, 3, 4, 5}.
        int[] preset1 = new int[11];
        preset1[1] = 8;
        preset1[3] = 8;
        preset1[5] = 8;
        preset1[6] = 1;
        preset1[7] = 2;
        preset1[8] = 3;
        preset1[9] = 4;
        preset1[10] = 5;
        presets[1] = preset1;
        presets[2] = new int[]{22, 22, 22, 24, 24, 24, 26, 26, 18, 18, 31};
        presets[3] = new int[]{19, 20, 21, 23, 23, 25, 25, 21, 21, 32, 32};
        // Slots 0 to 2 keep the default 0, giving {0, 0, 0, 8, 8, 8, 9, 9, 9, 17, 17}.
        int[] preset4 = new int[11];
        preset4[3] = 8;
        preset4[4] = 8;
        preset4[5] = 8;
        preset4[6] = 9;
        preset4[7] = 9;
        preset4[8] = 9;
        preset4[9] = 17;
        preset4[10] = 17;
        presets[4] = preset4;
        presets[5] = new int[]{27, 27, 28, 28, 28, 29, 29, 31, 31, 32, 33};
        presets[6] = new int[]{8, 8, 8, 7, 7, 7, 6, 6, 6, 5, 5};
        presets[7] = new int[]{2, 2, 2, 6, 6, 6, 9, 9, 9, 7, 7};
        presets[8] = new int[]{10, 10, 12, 12, 11, 11, 13, 13, 14, 15, 16};
        presets[9] = new int[]{31, 31, 31, 32, 32, 32, 33, 33, 5, 7, 23};
        presets[10] = new int[]{27, 27, 27, 28, 28, 28, 29, 30, 16, 15, 17};
        // Slot 4 keeps the default 0, giving {27, 27, 30, 30, 0, 1, 2, 3, 5, 7, 8}.
        int[] preset11 = new int[11];
        preset11[0] = 27;
        preset11[1] = 27;
        preset11[2] = 30;
        preset11[3] = 30;
        preset11[5] = 1;
        preset11[6] = 2;
        preset11[7] = 3;
        preset11[8] = 5;
        preset11[9] = 7;
        preset11[10] = 8;
        presets[11] = preset11;
        presetHands = presets;
        bannerTimer = 0;
        discardPage = 0;
        turnTimer = 0;
        pendingPhase = 0;
        byte[][] boxes = new byte[3][];
        byte[] box0 = new byte[4];
        box0[1] = 14;
        box0[2] = 55;
        box0[3] = 13;
        boxes[0] = box0;
        byte[] box1 = new byte[4];
        box1[2] = 55;
        box1[3] = 13;
        boxes[1] = box1;
        byte[] box2 = new byte[4];
        box2[1] = 29;
        box2[2] = 65;
        box2[3] = 11;
        boxes[2] = box2;
        exchangeCursor = 0;
        offerCursor = 0;
        withheldDragons = 0;
        countA = 0;
        cellWidth = 12;
        cellHeight = 18;
        cellGap = 5;
        bonusCards = new int[]{-1, -1, -1, -1};
        // Nineteen -1 entries, so no slot starts filled; characterCursor starts at 0 alongside
        // computerDiscards.
        playerDiscards = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        computerDiscards = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        characterCursor = 0;
        // A new unseeded Random each time, so two screens built one after the other draw different
        // sequences.
        random = new Random();
        // Takes the shared GameCanvas instance at the end of construction; if GameCanvas.instance has not been
        // set yet, this field stays null.
        canvas = GameCanvas.instance;
    }

    // Stores the seat's current tile in the first free (-1) slot of its list.
    private void recordDiscard(int seat) {
        // Set before the search, so the seat is recorded as the last actor even when its discard
        // list has no free slot.
        discardSeat = seat;
        // Needs players[seat] and its discards array to exist, and free slots to hold -1. If the
        // seat has no -1 entry, nothing is written.
        for (int slot = 0; slot < players[seat].tiles.length; slot++) {
            if (players[seat].tiles[slot] == -1) {
                // Copies drawnTile as it is, so a later change to drawnTile does not affect the
                // stored entry.
                players[seat].tiles[slot] = players[seat].drawnTile;
                // Pushes the counter to the array length so the loop stops after the first write.
                // Without this, every later -1 slot would also get the same tile; for example,
                // with discards {5, -1, -1} and drawnTile 9, the result is {5, 9, -1}, not {5, 9,
                // 9}.
                slot = players[seat].tiles.length;
            }
        }
    }

/*
 * Holds the whole round state for a table of two to four seats, chosen by mode, and drives the
 * board screen from that state. resetBoard must run before a round: it sets the layout cells, the
 * pools of remaining copies per tile index and every seat's state. The count helpers and
 * buildPatterns update per-seat tile data in players. handleAction, selectAction and handleTurn
 * change seat states and, through startAnnounce, set the static announceKind, announceTimer and
 * announceSeat that drawAnnounce later reads. Drawing only queues sprites with SpriteManager from
 * these fields. The static fields are shared by every instance.
 */

  /**
   * Rebuilds the round from scratch, with the given banker seat. The players array must
   * already hold one Hand per seat, since every seat is reset and set to state 0. In a two-seat
   * game it can also reserve a chosen table's tiles and three copies of each of wallHonors[4..6]
   * out of the pools.
   */
  public final void resetBoard(int banker) {
    this.textScroll = 0;
    // Casting 255 to byte stores -1.
    this.lastDiscard =  ((byte)255);
    this.bonusCards = new int[] { -1, -1, -1, -1 };
    // A first bonus card that is a multiple of 9 is pushed up by one, so 0 becomes 1, 9 becomes 10
    // and 18 becomes 19.
    this.bonusCards[0] = randomUpTo(26);
    if (this.bonusCards[0] % 9 == 0)this.bonusCards[0]++;
    this.extraB = 0;
    this.speakerSeat = -1;
    this.discardSeat = -1;
    this.effectPosition = -1;
    this.animTimer = 0;
    this.dealtToPlayer = 0;
    this.dealtToOthers = 0;
    this.dealingDone = false;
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
      this.cellWidth = 12;
      this.cellHeight = 18;
      this.cellGap = 5;
      this.flags = new boolean[] { true, false };
      this.seatKinds = new int[] { 0, 1 };
      this.grid = new int[1][2];
      this.grid[0] = new int[] { 111,120 };
    }
    else {
      // Mode 4 needs three grid rows and mode 3 needs two. The row written after the branch is
      // always the last one: index 2 for mode 4 and index 1 for mode 3.
      this.cellWidth = 20; this.cellHeight = 30; this.cellGap = 6;
      if (this.mode == 4) {
        this.flags = new boolean[] { true, false, true, true };
        this.seatKinds = new int[] { 0, 1, 2, 3 };
        this.grid = new int[3][2];
        this.grid[0] = new int[] { 128, 147 };
        this.grid[1] = new int[] { 61, 124 };
      } else {
        this.flags = new boolean[] { true, false, true };
        this.seatKinds = new int[] { 0, 1, 3 };
        this.grid = new int[2][2];
        this.grid[0] = new int[] { 128, 147 };
      }  this.grid[((this.mode == 4) ? 2 : 1)] = new int[] { -6, 147 };
    }
    this.wallFirstSuit = new int[] { 4, 4, 4, 4, 4, 4, 4, 4, 4 };
    this.wallSecondSuit = new int[] { 4, 4, 4, 4, 4, 4, 4, 4, 4 };
    this.wallThirdSuit = new int[] { 4, 4, 4, 4, 4, 4, 4, 4, 4 };
    this.wallHonors = new int[] { 4, 4, 4, 4, 4, 4, 4 };
    // dealSeat and currentPlayer both start at the banker seat.
    this.bankerSeat = (byte)banker;
    this.dealSeat = this.bankerSeat;
    this.previousPlayer =  ((byte)255);
    this.currentPlayer = this.bankerSeat;
    this.drawAmount = 4;
    this.dealRound = 0;
    for (int i = 0; i < this.players.length; i++)
      this.players[i].reset();
    if (this.players.length == 2) {
      this.exchangeCursor = 0;
      this.exchangeMarks = new boolean[14];
    }
    if (this.players.length == 2) {
      // A bonus score that is already set is kept. Only a zero score can be raised to 1000, and a
      // zero score is also the only case where withheldDragons can become 3.
      if (this.presetTimer == 0 && randomUpTo(100) < 5)this.presetTimer = 1000;
      this.withheldDragons = 0;
      if (this.presetTimer == 0 && randomUpTo(100) < 10)this.withheldDragons = 3;
      this.skillCursor = 0;
      this.skillPicks = new byte[] { -1, -1, -1 };
      // Example: if presetIndex is 2 and presetHands[2][i] is 20, wallThirdSuit[2] drops by one.
      // Entries of 34 or more match no branch and leave the pools untouched.
      this.presetIndex = randomUpTo(11);
      this.presetDealt = 0;
      // take the tiles of the chosen table out of the remaining counts
      if (this.presetTimer > 0)
        for (int i = 0; i < 11; i++) {
          if (this.presetHands[this.presetIndex][i] < 9) {
            this.wallFirstSuit[this.presetHands[this.presetIndex][i]]--;
          } else if (this.presetHands[this.presetIndex][i] < 18) {
            this.wallSecondSuit[this.presetHands[this.presetIndex][i] - 9]--;
          } else if (this.presetHands[this.presetIndex][i] < 27) {
            this.wallThirdSuit[this.presetHands[this.presetIndex][i] - 18]--;
          } else if (this.presetHands[this.presetIndex][i] < 34) {
            this.wallHonors[this.presetHands[this.presetIndex][i] - 27]--;
          }
        }
      if (this.withheldDragons > 0) {
        this.wallHonors[4] -= 3;
        this.wallHonors[5] -= 3;
        this.wallHonors[6] -= 3;
      }
    }
    for (int i = 0; i < this.players.length; i++)
      this.players[i].setState( ((byte)0));
    // skipDeal suppresses the pending call for exactly one reset, because it is cleared right after
    // the check.
    if (!skipDeal && GameCanvas.exitFlag && this.mode != 2)
      setPending(15, 20);
    skipDeal = false;
  }

  /**
   * Maps a tile index to its seat's counter, for example 12 to secondSuit[3] and 30 to
   * honors[3]. Any index of 27 or more goes to honors. decrementCount is the exact
   * inverse.
   */
  private void incrementCount(int tile, int seat) {
    if (tile < 9) {
      this.players[seat].firstSuit[tile]++;
    } else if (tile < 18) {
      this.players[seat].secondSuit[tile - 9]++;
    } else if (tile < 27) {
      this.players[seat].thirdSuit[tile - 18]++;
    } else {
      this.players[seat].honors[tile - 27]++;
    }
  }

  /**
   * The parameter names a seat, not a slot. The method fills patternTiles for each used pattern
   * slot of that seat and records the tile of the last used slot in effectPosition.
   */
  private void buildPatterns(int seat) {
    // patternCount ends one past the last used slot
    for (int slot = 0; slot < this.players[seat].melds.length; slot++) {
      if (this.players[seat].melds[slot][0] != 0)
        this.players[seat].patternCount = slot + 1;
    }
    // Type 2 is a run centred on the stored tile, so tile 4 gives {3, 4, 5}. Types 3 and 4 repeat
    // the stored tile three times. Type 1 uses three 35 entries. Any other nonzero type leaves the
    // old patternTiles entry in place.
    for (int slot = 0; slot < this.players[seat].patternCount; slot++) {
      int tile = this.players[seat].melds[slot][1];
      if (this.players[seat].melds[slot][0] == 0) {
        continue;
      }
      switch (this.players[seat].melds[slot][0]) {
        case 1:
          this.players[seat].patternTiles[slot] = new int[] { 35, 35, 35 };
          break;
        case 2:
          this.players[seat].patternTiles[slot] = new int[] { tile - 1, tile, tile + 1 };
          break;
        case 3:
        case 4:
          this.players[seat].patternTiles[slot] = new int[] { tile, tile, tile };
          break;
      }
    }
    // patternCount is only ever raised above, never cleared, so if no slot has a nonzero type this
    // line reads the index left over from earlier.
    this.effectPosition = this.players[seat].melds[this.players[seat].patternCount - 1][1];
  }

  private void decrementCount(int tile, int seat) {
    if (tile < 9) {
      this.players[seat].firstSuit[tile]--;
    } else if (tile < 18) {
      this.players[seat].secondSuit[tile - 9]--;
    } else if (tile < 27) {
      this.players[seat].thirdSuit[tile - 18]--;
    } else {
      this.players[seat].honors[tile - 27]--;
    }
  }

  /**
   * The mode 2 layout, drawn while fourSeatLayout is off, is handled first and returns early. Every
   * other case draws the seat marker and player 0's hand, spaced by cellWidth.
   */
  private void drawBoard(int x, int y) {
    short seatMarkX = 0;
    short seatMarkY = 0;
    if (this.mode == 2 && !GameCanvas.fourSeatLayout) {
      for (int slot = 0; slot < this.dealtToOthers; slot++) {
        // dealtToOthers face-down 35 cards fill rows of seven at opponentRowX. Slots 0–6 sit at y 31 and slot 7
        // onward wraps to y 61.
        if (slot > 6) {
          this.cellWidth = 20;
          this.cellHeight = 30;
          drawCard(35, this.opponentRowX + (slot - 7) * this.cellWidth, this.cellHeight * 2 + 1, false, 10, true, false);
        } else {
          this.cellWidth = 20;
          this.cellHeight = 30;
          drawCard(35, this.opponentRowX + slot * this.cellWidth, this.cellHeight + 1, false, 10, true, false);
        }
      }
      // Hand 0's first seven tiles fill the bottom row, right-aligned. For example, with dealtToPlayer
      // 4 the tiles land in columns 3–6. Tiles past the seventh go to the row above, also
      // right-aligned: with dealtToPlayer 10, slots 7–9 land in columns 4–6.
      for (int slot = 0; slot < this.dealtToPlayer; slot++) {
        if (slot > 6) {
          drawCard(this.players[0].tiles[slot], x + this.ownRowX + (7 + slot - this.dealtToPlayer) * 20, y + 320 - 31, false, 10, true, false);
        } else {
          drawCard(this.players[0].tiles[slot], x + this.ownRowX + (((this.dealtToPlayer < 7) ? (7 - this.dealtToPlayer) : 0) + slot) * 20, y + 320 - 1, false, 10, true, false);
        }
      }
      return;
    }
    // The marker offset depends on dealSeat. When dealSeat is 0 the offsets stay 0 and the
    // marker below is skipped anyway.
    switch (this.dealSeat) {
      case 1:
        seatMarkX = 121;seatMarkY = 125;
        break;
      case 2:
        seatMarkX = (short)((this.mode == 4) ? 74 : 24);
        seatMarkY = (short)((this.mode == 4) ? 111 : 125);
        break;
      case 3:
        seatMarkX = 24; seatMarkY = 125;
        break;
    }
    // The region is 12 wide instead of 24 when dealRound is at least 3, except when dealRound
    // is exactly 3 and dealSeat is the banker seat.
    if (this.dealSeat != 0 && !this.dealingDone && (this.phase == 12 || this.phase == 15)) {
      SpriteManager.addImageRegion(29, x + seatMarkX, y + seatMarkY, 0, 23, (
          this.dealRound >= 3 && (this.dealRound != 3 || this.dealSeat != this.bankerSeat)) ? 12 : 24, 23, 36, ((byte)0), 11);
    }
    for (int slot = 0; slot < this.dealtToPlayer; slot++) {
      if (slot > 6) {
        drawCard(this.players[0].tiles[slot], x + (7 + slot - this.dealtToPlayer) * this.cellWidth, y + 320 - 31, false, 10, (
            this.mode == 4 || this.mode == 3 || GameCanvas.fourSeatLayout), false);
      } else {
        drawCard(this.players[0].tiles[slot], x + (((this.dealtToPlayer < 7) ? (7 - this.dealtToPlayer) : 0) + slot) * this.cellWidth, y + 320 - 1, false, 10, (
            this.mode == 4 || this.mode == 3 || GameCanvas.fourSeatLayout), false);
      }
    }
  }

  /**
   * The number of random values written is the current length of offerTiles; resetBoard does not
   * allocate this array.
   */
  private void fillOfferTiles() {
    for (int i = 0; i < this.offerTiles.length; i++)
      this.offerTiles[i] = randomUpTo(33);
  }

  /**
   * Chooses the overlay from the shared announceKind and queues effects only when announceTimer
   * equals certain values. startAnnounce starts announceTimer at 20.
   */
  private void drawAnnounce(int x, int y, int tile) {
    // For announceKind 5, effect 12 is shifted 20 pixels left. With announceTimer at 12 or less,
    // images 69 and 30 are centred as a pair across the 240-wide area: for widths 100 and 60 they
    // start at x+40 and x+140.
    if (announceKind == 4 || announceKind == 5) {
      if (announceTimer == 18) {
        addEffect(x + 120, y + 160, 0, 0, 30);
      } else if (announceTimer == 16) {
        addEffect(x - (announceKind == 5 ? 20 : 0) + 120, y + 160, (announceKind == 4) ? 7 : 12, 0, 30);
      } else if (announceTimer != 13 && announceTimer <= 12 && announceKind != 4) {
        SpriteManager.addImage(69, (240 - (SpriteManager.getImage(69).getWidth() + SpriteManager.getImage(30).getWidth())) / 2 + x, y + (320 - SpriteManager.getImage(69).getHeight()) / 2, 36, ((byte)0), 200);
        SpriteManager.addImage(30, (240 - (SpriteManager.getImage(69).getWidth() + SpriteManager.getImage(30).getWidth())) / 2 + SpriteManager.getImage(69).getWidth() + x, y + (320 - SpriteManager.getImage(30).getHeight()) / 2, 36, ((byte)0), 200);
      }
      // The side image comes from Hand.screenState when ronSeat is 1, and from characterPicks otherwise.
      // It is drawn on layer 110 here and on layer 101 in the last branch.
      if (this.ronSeat == 1) {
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
        switch (characterPicks[pickIndex]) {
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
    else if (announceKind == 3) {
      // announceKind 3 adds an effect only at announceTimer 15, and only while the selected seat is
      // in state 0.
      switch (this.players[this.announceSeat].state) {
        case 0:
          if (announceTimer == 15)
            addEffect(x + 120, y + 160, (mode == 2 && !GameCanvas.fourSeatLayout) ? 10 : 8, 0, 30);
          break;
      }
    }
    else {
      // At announceTimer 15, effect 1 is used for announceKind 0 or 1 and effect 5 otherwise. At 14,
      // announceKind 0 gives 2, 1 gives 4 and anything else gives 6.
      if (announceTimer <= 15) {
        if (announceTimer == 15) {
          addEffect(90 + x, 160 + y, (announceKind == 0 || announceKind == 1) ? 1 : 5, 0, 30 + 2);

        } else if (announceTimer == 14) {
          addEffect(102 + x, 160 + y, (announceKind == 0) ? 2 : (announceKind == 1 ? 4 : 6), 0, 30 + 2);
        }
        int[] row = null;
        if (announceKind == 0) {
          row = new int[] { tile - 1, tile, tile + 1 };
        }
        // This branch picks the side-image source with claimSeat == 1 instead of ronSeat.
        if (this.claimSeat == 1) {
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
          switch (characterPicks[pickIndex]) {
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
      // announceTimer.
      frameTicks++;
    }
  }

  /**
   * Starts drawAnnounce's sequence: it stores the kind in announceKind, sets announceTimer back to 20 and
   * records the seat to show.
   */
  private void startAnnounce(int kind, int seat) {
    announceKind = kind;
    announceTimer = 20;
    announceSeat = seat;
  }

  /**
   * The first switch updates one seat's state, and only seats already above state 0 change for
   * actions 3–6. With dialogue enabled, the action is turned into a startAnnounce call and no
   * animation fields are set. Otherwise the animation timer is chosen after that state update.
   */
  private void handleAction(int action, int tile, int playerIdx) {
    lastAction = action;
    switch (action) {
      case 2:
        this.players[playerIdx].setState( ((byte)10));
        break;
      case 3:
        if (this.players[this.currentPlayer].state > 0) {
          this.players[this.currentPlayer].setState( ((byte)2));
        }  break;
      case 4:
        randomUpTo(1);
        if (this.players[this.claimSeat].state > 0) {
          this.players[this.claimSeat].setState( ((byte)2));
        }  break;
      case 5:
      case 12:
        randomUpTo(1);
        if (this.players[this.winnerSeat].state > 0) {
          this.players[this.winnerSeat].setState( ((byte)8));
        }  break;
      case 6:
        randomUpTo(1);
        if (this.players[this.discardSeat].state > 0) {
          this.players[this.discardSeat].setState( ((byte)1));
        }  break;
      case 10:
        this.players[playerIdx].setState( ((byte)10));
        break;
      case 8:
        if (this.replySeat < 4) {
          this.players[this.replySeat].setState( ((byte)9));
        }  break;
      case 0:
        randomUpTo(1);
        break;
      case 1:
        randomUpTo(2);
        break;
    }
    if (GameCanvas.option == 1) {
      switch (action) {
        case 3:
          startAnnounce(0, this.currentPlayer);
          break;
        case 4:
          startAnnounce(1, this.claimSeat);
          break;
        case 12:
          startAnnounce(5, this.winnerSeat);
          break;
        case 5:
          startAnnounce(4, this.winnerSeat);
          break;
        case 11:
          startAnnounce(2, 0);
          break;
      }
      return;
    }
    // The short timer of 1 is used for action 11, or when the seat ended in state 0; otherwise the
    // timer is 10.
    this.animTimer = (byte)((action == 11 || this.players[playerIdx].state == 0) ? 1 : 10);
    this.speakerSeat = playerIdx;
    this.speechTile = tile;
  }

  /**
   * Uses the same action-to-state mapping as the dialogue branch of handleAction. For actions 5
   * and 12 it also sets replySeat to a seat that depends on winnerSeat.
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
        startAnnounce(0, this.currentPlayer);
        return;
      case 4:
        startAnnounce(1, this.claimSeat);
        return;
      case 5:
      case 12:
        startAnnounce((action == 12) ? 5 : 4, this.winnerSeat);
        switch (this.winnerSeat) {
          case 0:
            this.replySeat = 1;
            return;
          case 1:
            // In mode 2, when player 0 is in state 0, the timer is cleared and replySeat keeps its
            // old value.
            if (this.mode == 2 && this.players[0].state == 0) {
              this.animTimer = 0;
              return;
            }
            this.replySeat = 2;
            return;
          case 2:
            // 3 % mode gives 3 in mode 4, 0 in mode 3 and 1 in mode 2.
            this.replySeat = (byte)(3 % this.mode);
            return;
          case 3:
            this.replySeat = 1;
            return;
        }
        return;
      case 11:
        startAnnounce(2, 0);
        return;
    }
  }

  /**
   * Acts only when player 0 is in stage 0 and its turnCount has reached 30. turnCount is then
   * always reset to 0, and one other seat gets a new state and, with dialogue off, an action.
   */
  private void handleTurn() {
    switch (this.players[0].state) {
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
          this.speakerSeat = seat;
          // On this roll the seat gets state 3 with action 0, and the ready check below is
          // skipped.
          if (randomUpTo(10) == 1) {
            this.players[0].turnCount = 0;
            this.players[seat].setState( ((byte)3));
            if (GameCanvas.option == 0) {
              handleAction(0, -1, seat);
            }
            return;
          }
          this.players[0].turnCount = 0;
          boolean found = false;
          // Setting index to players.length stops the scan at the first ready seat, so pick is
          // drawn at most once.
          for (int index = 0; index < this.players.length; index++) {
            if (this.players[index].isOpen) {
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
          if (GameCanvas.option == 0)
            handleAction(found ? ((pick == 0) ? 7 : 1) :
                1, -1, seat);
        }
        break;
    }
  }

/*
 * Builds the draw requests for one screen of a tile game and passes images, clipped image regions,
 * shapes and text to SpriteManager, each with a final ordering argument. Most draw methods advance
 * a counter on every call, so calling them once per frame animates blinking colours, scrolling
 * lines, a dice roll or a pointer wobble. drawCard is the shared tile primitive that hands, melds
 * and rows all go through. It also rewrites cellWidth, cellHeight and cellGap on every call.
 * Phrase arrays are cycled by static counters. The result screen reads players, handValues and
 * characterPicks, which must be filled before it is drawn.
 */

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
				label = boastPhrases[boastIndex];
				if (++boastIndex > boastPhrases.length - 1)
					boastIndex = 0;
				break;

			case 1:
				label = hurryPhrases[hurryIndex];
				if (++hurryIndex > hurryPhrases.length - 1)
					hurryIndex = 0;
				break;
			case 3:
				label = chowPhrases[chowIndex];
				if (++chowIndex > chowPhrases.length - 1)
					chowIndex = 0;
				break;
			case 4:
				label = pongPhrases[pongIndex];
				if (++pongIndex > pongPhrases.length - 1)
					pongIndex = 0;
				break;
			case 12:
			case 5:
				label = winPhrases[winIndex];
				if (++winIndex > winPhrases.length - 1)
					winIndex = 0;
				break;
			case 6:
				label = complainPhrases[complainIndex];
				if (++complainIndex > complainPhrases.length - 1)
					complainIndex = 0;
				break;

			case 7:
				label = worryPhrases[worryIndex];
				if (++worryIndex > worryPhrases.length - 1)
					worryIndex = 0;
				break;
			case 8:
				label = unluckyPhrases[unluckyIndex];
				if (++unluckyIndex > unluckyPhrases.length - 1)
					unluckyIndex = 0;
				break;
			// Kind 10 does not rotate; it shows the tile name at speechTile. Kinds without a case
			// keep the old label.
			case 10:
				label = tileNames[speechTile];
				break;

			}
		label.length();

		int seat = players[speakerSeat].seat;
		// In mode 3, while GameCanvas.fourSeatLayout is false, status 2 is treated as 3. Statuses 1–3
		// all draw the same bubble.
		if (seat == 2 && mode == 3 && !GameCanvas.fourSeatLayout)
			seat = 3;
		// 只有状态 1 到 3 才显示对话气泡
		switch (seat) {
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

	private void drawResult() {
		// The name colour switches every two frames: resultLineTick % 4 gives 0 and 1 for the first
		// colour and 2 and 3 for the second.
		resultLineColor = (resultLineTick % 4) < 2 ? 0x00f6ff00 : 0x00ff0000;
		SpriteManager.addImage(4, 0, 0, Graphics.TOP | Graphics.LEFT, (byte) 0, 0);

		SpriteManager.addImageRegion(4, 0, 160, 0, 160, 240, 160, Graphics.TOP | Graphics.LEFT, (byte) 0, 2);
		SpriteManager.addImage(15, (240 - SpriteManager.getImage(15).getWidth()) / 2, 0, Graphics.TOP | Graphics.LEFT,
				(byte) 0, 5);

		// The winnerSeat 0 case takes the name from gloatPhrases; any other case takes it from
		// losePhrases. Both are indexed by characterPicks[pickIndex].
		resultLine = winnerSeat == 0 ? gloatPhrases[characterPicks[pickIndex]] : losePhrases[characterPicks[pickIndex]];

		// With maxLabelLength 6, an 8-character name is drawn as 6 characters at y 6 and 2 at y
		// 31; a shorter name is drawn as one line at y 7.
		if (resultLine.length() > maxLabelLength) {
			SpriteManager.addText((byte) 4, resultLine.substring(0, maxLabelLength), 120, 6,
					Graphics.TOP | Graphics.HCENTER, resultLineColor, 5);
			SpriteManager.addText((byte) 4, resultLine.substring(maxLabelLength), 120, 31,
					Graphics.TOP | Graphics.HCENTER, resultLineColor, 5);
		} else {
			SpriteManager.addText((byte) 4, resultLine, 120, 7, Graphics.TOP | Graphics.HCENTER, resultLineColor, 5);
		}

		resultLineTick++;
		// Codes 0–3 choose portrait image 33, 35, 37 or 39. Any other code draws no portrait.
		switch (characterPicks[pickIndex]) {
		case 0:
			SpriteManager.addImage(33, 2, SpriteManager.getImage(15).getHeight() + 10,
					Graphics.TOP | Graphics.LEFT, (byte) 0, 5);

			break;
		case 1:
			SpriteManager.addImage(35, 2, SpriteManager.getImage(15).getHeight() + 10,
					Graphics.TOP | Graphics.LEFT, (byte) 0, 5);

			break;
		case 2:
			SpriteManager.addImage(37, 2, SpriteManager.getImage(15).getHeight() + 10,
					Graphics.TOP | Graphics.LEFT, (byte) 0, 5);

			break;
		case 3:
			SpriteManager.addImage(39, 2, SpriteManager.getImage(15).getHeight() + 10,
					Graphics.TOP | Graphics.LEFT, (byte) 0, 5);

			break;
		default:
			break;
		}

		// 番型列表向上滚动
		String[] yakuLines = new String[handValues.length + players.length];
		for (int i = 0; i < handValues.length; i++) {
			yakuLines[i] = new StringBuffer(String.valueOf(yakuNames[handValues[i][0]] + "…… ")).append(handValues[i][1])
					.append("番").toString();
			// Each line sits 25 pixels below the previous one, and the whole list rises 2 pixels
			// per frame through yakuScroll.
			SpriteManager.addText((byte) 4, yakuLines[i], 120, i * 25 + 160 - yakuScroll * 2,
					Graphics.LEFT | Graphics.TOP, 0, 1);
		}
		// The scroll resets once the list's bottom edge passes y 0. With three lines, yakuScroll 118
		// gives 160 + 75 - 236 = -1, so yakuScroll returns to 0 and is then incremented to 1.
		if (160 + handValues.length * 25 - yakuScroll * 2 < 0)
			yakuScroll = 0;
		yakuScroll++;
		// Both lines show players[winnerSeat].score; only the signs swap. The first line shows +
		// and the second - when winnerSeat is 0.
		if (winnerSeat == 0) {
			SpriteManager.addText((byte) 4, new StringBuffer(String.valueOf(Hand.titles[characterPicks[pickIndex]]) + " :+ ")
					.append(players[winnerSeat].score).toString(), 0,
					SpriteManager.getImage(15).getHeight() + SpriteManager.getImage(33).getHeight() + 10,
					Graphics.TOP | Graphics.LEFT, 0xff0000, 11);
			SpriteManager.addText((byte) 4, new StringBuffer(String.valueOf(players[codeMode].name) + " :- ")
					.append(players[winnerSeat].score).toString(), 0,
					SpriteManager.getImage(15).getHeight() + SpriteManager.getImage(33).getHeight() + 10 + 25,
					Graphics.TOP | Graphics.LEFT, 0x2373f4, 11);

		} else {
			SpriteManager.addText((byte) 4, new StringBuffer(String.valueOf(Hand.titles[characterPicks[pickIndex]]) + " :- ")
					.append(players[winnerSeat].score).toString(), 0,
					SpriteManager.getImage(15).getHeight() + SpriteManager.getImage(33).getHeight() + 10,
					Graphics.TOP | Graphics.LEFT, 0xff0000, 11);
			SpriteManager.addText((byte) 4, new StringBuffer(String.valueOf(players[codeMode].name) + " :+ ")
					.append(players[winnerSeat].score).toString(), 0,
					SpriteManager.getImage(15).getHeight() + SpriteManager.getImage(33).getHeight() + 10 + 25,
					Graphics.TOP | Graphics.LEFT, 0x2373f4, 11);

		}

		// The tiles are right-aligned so the last tile always lands in slot 13. For example, 5
		// tiles fill slots 9–13, which is x 143 to 191.
		for (int i = 0, j = 14; i < players[winnerSeat].cardCount; i++)
			drawCard(players[winnerSeat].cards[i], 35 + ((j - players[winnerSeat].cardCount) + i) * 12, 290, true,
					10, false, false);
		drawHand(winnerSeat, 35, 290, 12);

		// 金钱变化以每次 500 逐步显示
		if (pendingScore > 0) {
			// pendingScore holds the money change still to be shown and moves 500 per frame into
			// players[0].money. A pending 1500 finishes after three frames.
			pendingScore -= 500;
			players[0].score += 500;
		} else if (pendingScore < 0) {
			pendingScore += 500;
			players[0].score -= 500;
		}
		SpriteManager.addText((byte) 4, "金钱", 120, 260, Graphics.BOTTOM | Graphics.LEFT, 0xff0000, 11);
		drawNumber(players[0].score, 230, 260, digitRects, 52, 1, 30);
	}

	/**
	 * Each of the four meld slots is 3*tileWidth pixels wide. melds[i][0] is the meld type (0 means
	 * empty) and melds[i][1] is its tile. For example, with x 35 and tileWidth 12, slot 2 starts at x
	 * 107.
	 */
	private void drawHand(int seat, int x, int y, int tileWidth) {
		for (int i = 0; i < 4; i++)
			if (players[seat].melds[i][0] > 0)
				switch (players[seat].melds[i][0]) {
				case 1:
					// Type 1 draws three tile backs (id 34 falls in drawCard's back branch), then
					// one face tile 5 pixels higher over the middle position on a higher layer.
					for (int k = 0; k < 3; k++)
						drawCard(34, x + i * 3 * tileWidth + k * tileWidth, y, true, 12, false, true);
					drawCard(players[seat].melds[i][1], x + i * 3 * tileWidth + tileWidth, y - 5, true, 14, false, true);
					break;
				case 2:
					// Type 2 draws a run of tile-1, tile and tile+1, so melds[i][1] holds the
					// middle tile.
					for (int k = 0; k < 3; k++)
						drawCard(players[seat].melds[i][1] - 1 + k, x + i * 3 * tileWidth + k * tileWidth, y, true, 12, false,
								true);
					break;
				case 3:
					for (int k = 0; k < 3; k++)
						drawCard(players[seat].melds[i][1], x + i * 3 * tileWidth + k * tileWidth, y, true, 12, false, true);
					break;
				case 4:
					for (int k = 0; k < 3; k++)
						drawCard(players[seat].melds[i][1], x + i * 3 * tileWidth + k * tileWidth, y, true, 12, false, true);

					// Type 4 adds a fourth copy raised 5 pixels over the middle tile of the three.
					drawCard(players[seat].melds[i][1], x + i * 3 * tileWidth + tileWidth, y - 5, true, 14, false, true);
					break;
				default:
					break;
				}
	}

	private void drawSelector(int x, int y) {
		// Draws the 86-pixel base bar behind the selectable items, which are spaced 17 pixels
		// apart.
		SpriteManager.addFilledShape((byte) 1, x + 3, y + 15 - 2, 86, 15 + 2, true, Graphics.TOP | Graphics.LEFT,
				0x575757, 300);// 底格

		// Every entry of players[0].selected that is true gets a white square under its slot.
		for (int s = 0; s < players[0].flags.length; s++)
			if (players[0].flags[s])
				SpriteManager.addFilledShape((byte) 1, 5 + x + s * 17 - 1, 15 + y, 15, 15, true,
						Graphics.TOP | Graphics.LEFT, 0xffffff, 300);
		// Two nested outlines of 15 and 17 pixels mark the actionCursor slot. They alternate colour
		// every two ticks.
		SpriteManager.addFilledShape((byte) 1, 5 + x + actionCursor * 17 - 4, 15 + y - 3, 15, 15, false,
				Graphics.TOP | Graphics.LEFT, GameCanvas.tick % 4 > 1 ? 0x65ad3a : 0xffff00, 301);
		SpriteManager.addFilledShape((byte) 1, 4 + x + actionCursor * 17 - 4, 15 + y - 3 - 1, 17, 17, false,
				Graphics.TOP | Graphics.LEFT, GameCanvas.tick % 4 > 1 ? 0x65ad3a : 0xffff00, 301);
		SpriteManager.addImage(7, x - 3, y + 5 - 2, Graphics.TOP | Graphics.LEFT, (byte) 0, 300);
		// The cancel button at the lower right is drawn only on ticks where tick % 4 is 2 or 3, so
		// it blinks.
		if (GameCanvas.tick % 4 > 1) {
			SpriteManager.addFilledShape((byte) 1, 198, 298, 40, 20, true, Graphics.TOP | Graphics.LEFT, 0xfa5f4b, 13);
			SpriteManager.addFilledShape((byte) 1, 198, 298, 40, 20, false, Graphics.TOP | Graphics.LEFT, 0xf6e348, 13);
			SpriteManager.addTextLines((byte) 4, "取消", 228 - 10, 306 + 10, Graphics.BOTTOM | Graphics.HCENTER, 0x453f00,
					0xfcf700, 301);

		}

	}

	private void drawOfferRow() {
		// The offerTiles entries are treated as tile ids and drawn 12 pixels apart from x 63.
		// The cursor sits above the offerCursor entry at y 152.
		for (int i = 0; i < offerTiles.length; i++)
			drawCard(offerTiles[i], i * 12 + 35 + 28, 170, true, 101, false, false);
		drawCursor(offerCursor * 12 + 35 + 28, 152);
	}

	private static void drawDiceThrow() {
		SpriteManager.addShape((byte) 0, 4 + 4, 78, 240 - 16, 44, 30, 30, true, Graphics.TOP | Graphics.LEFT,
				0xffffff, 100);
		SpriteManager.addShape((byte) 0, 4 + 6, 78 + 2, 240 - 20, 44 - 4, 30, 30, true, Graphics.TOP | Graphics.LEFT,
				0xffedcd, 101);

		SpriteManager.addText((byte) 4, "按中心键继续", 120, 78 + 12, Graphics.TOP | Graphics.HCENTER,
				diceFrame % 2 == 0 ? 0x000000 : 0xff0000, 102);

		// 骰子各点数在图片中的区域：x, y, 宽, 高
		int[][] dieFaces = { { 0, 0, 18, 22 }, { 18, 0, 18, 22 }, { 36, 0, 18, 22 }, { 54, 0, 18, 22 },
				{ 72, 0, 18, 22 }, { 90, 0, 18, 22 } };
		// The thrown image travels diagonally in three steps from the right edge toward the
		// centre. For example, if image 47 were 60×40, startX would be 180, endX 90, stepX 30,
		// endY 200 and stepY 40.
		final int startX = 240 - SpriteManager.getImage(47).getWidth();
		final int endX = (240 - SpriteManager.getImage(47).getWidth()) / 2;
		final int endY = 240 - SpriteManager.getImage(47).getHeight();
		final int stepX = (startX - endX) / 3;
		final int stepY = (endY - 80) / 3;
		// diceFrame counts frames, and each image lasts two frames.
		if (diceFrame < 2)
			SpriteManager.addImage(47, startX, 80, Graphics.TOP | Graphics.LEFT, (byte) 0, 102);
		else if (diceFrame >= 2 && diceFrame < 4)
			SpriteManager.addImage(48, startX - stepX, 80 + stepY, Graphics.TOP | Graphics.LEFT, (byte) 0, 102);
		else if (diceFrame >= 4 && diceFrame < 6)
			SpriteManager.addImage(49, startX - stepX * 2, 80 + stepY * 2, Graphics.TOP | Graphics.LEFT, (byte) 0, 102);
		else {
			// firstDie and secondDie pick rows 0–5 of dieFaces. The second die is drawn 18 pixels right and
			// 22 pixels lower than the first.
			SpriteManager.addImageRegion(50, endX, endY, dieFaces[firstDie][0], dieFaces[firstDie][1], dieFaces[firstDie][2], dieFaces[firstDie][3],
					Graphics.TOP | Graphics.LEFT, (byte) 0, 102);
			SpriteManager.addImageRegion(50, 18 + endX, endY + 22, dieFaces[secondDie][0], dieFaces[secondDie][1], dieFaces[secondDie][2],
					dieFaces[secondDie][3], Graphics.TOP | Graphics.LEFT, (byte) 0, 102);
		}
		final int diceTotal = firstDie + secondDie;
		// diceParity records the parity of the dice total from the first frame on, so that a guess
		// confirmed during the throw is judged on these dice. For example, faces 2 and 3 give 5,
		// which is odd, so diceParity is 1.
		diceParity = diceTotal % 2 == 0 ? 0 : 1;
		diceFrame++;
	}

	private void drawGuessResult() {
		SpriteManager.addShape((byte) 0, 8, 78, 224, 164, 30, 30, true, Graphics.TOP | Graphics.LEFT, 0xffffff,
				100);
		SpriteManager.addShape((byte) 0, 10, 78 + 2, 224 - 4, 164 - 4, 30, 30, true, Graphics.TOP | Graphics.LEFT,
				0xffedcd, 101);

		int textColor = hintTick % 2 == 0 ? 0x000000 : 0xff0000;
		// guessMissed 0 shows the success text and steps drawCenterIcon through 0–3 by hintTick. Any
		// other value shows the loss text without an icon.
		if (guessMissed == 0) {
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

		// A long hint is split into three lines of lineLength characters. The middle substring
		// needs at least 2*lineLength characters, or substring throws. If lineLength were 6, the
		// 16-character success text would split as 6, 6 and 4.
		if (hintText.length() > lineLength) {
			SpriteManager.addText((byte) 4, hintText.substring(0, lineLength), 120, 90,
					Graphics.TOP | Graphics.HCENTER, textColor, 102);
			SpriteManager.addText((byte) 4, hintText.substring(lineLength, lineLength * 2), 120, 115,
					Graphics.TOP | Graphics.HCENTER, textColor, 102);
			SpriteManager.addText((byte) 4, hintText.substring(lineLength * 2), 120, 140,
					Graphics.TOP | Graphics.HCENTER, textColor, 102);
		} else
			SpriteManager.addText((byte) 4, hintText, 120, 90, Graphics.TOP | Graphics.HCENTER, textColor, 5);
		hintTick++;
	}

	private void drawChoice() {
		SpriteManager.addShape((byte) 0, 8, 78, 224, 164, 30, 30, true, Graphics.TOP | Graphics.LEFT, 0xffffff,
				100);
		SpriteManager.addShape((byte) 0, 10, 78 + 2, 224 - 4, 164 - 4, 30, 30, true, Graphics.TOP | Graphics.LEFT,
				0xffedcd, 101);

		// Image 9 holds four 23-pixel frames at x 0, 23, 46 and 69; one quarter of its width is
		// one icon. For example, with a width of 92, iconGap is (240 - 23) / 3 = 72, and the second
		// icon starts at 144 + 23 = 167.
		int iconGap = (240 - SpriteManager.getImage(9).getWidth() / 4) / 3;
		switch (choiceState) {
		// choiceState 0 draws frames 0 and 69 with the pointer left of the first icon; state 1
		// draws frames 23 and 46 with the pointer left of the second. The pointer moves back and
		// forth by choiceTick % 4 pixels.
		case 0:
			SpriteManager.addImage(8, iconGap - SpriteManager.getImage(8).getWidth() - 5 - (choiceTick % 4),
					240, 36, (byte) 0, 102);
			SpriteManager.addImageRegion(9, iconGap, 240, 0, 0, 23,
					25, 36, (byte) 0, 102);
			SpriteManager.addImageRegion(9, 2 * iconGap + SpriteManager.getImage(9).getWidth() / 4, 240, 69, 0, 23,
					25, 36, (byte) 0, 102);
			break;
		case 1:
			SpriteManager.addImage(8, iconGap * 2 + SpriteManager.getImage(9).getWidth() / 4
					- SpriteManager.getImage(8).getWidth() - 5 - (choiceTick % 4), 240, 36, (byte) 0,
					102);
			SpriteManager.addImageRegion(9, iconGap, 240, 23, 0, 23,
					25, 36, (byte) 0, 102);
			SpriteManager.addImageRegion(9, 2 * iconGap + SpriteManager.getImage(9).getWidth() / 4, 240, 46, 0, 23,
					25, 36, (byte) 0, 102);
			break;
		default:
			break;
		}
		int textColor = choiceTick % 2 == 0 ? 0x000000 : 0xff0000;
		String hintText = "选择单双有机会赢取幸运星";
		// The 12-character prompt splits at lineLength into two lines at y 90 and y 115.
		if (hintText.length() > lineLength) {
			SpriteManager.addText((byte) 4, hintText.substring(0, lineLength), 120,
					90, Graphics.TOP | Graphics.HCENTER, textColor, 102);
			SpriteManager.addText((byte) 4, hintText.substring(lineLength), 120, 115,
					Graphics.TOP | Graphics.HCENTER, textColor, 102);
		} else
			SpriteManager.addText((byte) 4, hintText, 120, 7,
					Graphics.TOP | Graphics.HCENTER, textColor, 5);
		choiceTick++;
	}

	private static void drawCursor(int x, int y) {
		// Frame x alternates between 0 and 15 on odd and even ticks, so the cursor flickers.
		SpriteManager.addImageRegion(5, x, y, (GameCanvas.tick % 2) * 15, 0, 15,
				16, 36, (byte) 0, 102);
	}

	public final void drawCard(int tile, int x, int y, boolean laidDown, int layer, boolean large, boolean highlighted) {
		// large selects large cells (20×30, gap 6) instead of small ones (12×18, gap 5). The size is
		// written to the fields so the source rectangles below use it.
		if (!large) {
			cellWidth = 12;
			cellHeight = 12 + 6;
			cellGap = 5;
		} else {
			cellWidth = 12 + 8;
			cellHeight = 12 * 2 + 6;
			cellGap = 6;
		}
		// Ids below 34 are face tiles laid out nine per row. For example, a small tile with id 20
		// takes column 2 and row 2 at (24, 46), moved down by the gap to 51 when laidDown or highlighted is set.
		if (tile < 34) {

			SpriteManager.addImageRegion(large ? 28 : 27, GameCanvas.textOffsetX + x,
					GameCanvas.textOffsetY + y, (tile % 9) * cellWidth,
					(tile / 9) * (cellHeight + cellGap)
							+ ((highlighted || laidDown) ? cellGap : 0),
					cellWidth, cellHeight, 36, (byte) 0, layer);
			// The tile background is drawn one layer below the face (layer - 1). Its frame is column
			// 4 when highlighted is set, column 1 when only laidDown is set, and column 0 otherwise.
			SpriteManager.addImageRegion(large ? 2 : 0, GameCanvas.textOffsetX + x,
					GameCanvas.textOffsetY + y, highlighted ? 4 * cellWidth : laidDown ? cellWidth : 0, 0,
					cellWidth, cellHeight, 36, (byte) 0, layer - 1);
		} else
			SpriteManager.addImageRegion(large ? 2 : 0, (GameCanvas.textOffsetX + x),
					(GameCanvas.textOffsetY + y), (laidDown ? 3 : 2) * cellWidth, 0, cellWidth,
					cellHeight, 36, (byte) 0, (layer));
		// 恢复当前模式下的格子尺寸
		if (mode == 2 && !GameCanvas.fourSeatLayout) {
			// Small cells stay in effect only in mode 2 while GameCanvas.fourSeatLayout is false.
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

/*
 * Draws the play screen and the menu screen of a tile game inside a 240 by 320 pixel area, and
 * steps and clears the seats' hands. Drawing methods queue tiles, markers and text through
 * SpriteManager; they do not paint directly. Hand layout right-aligns up to seven tiles on a lower
 * row and puts any tiles from index 7 up on a row 30 pixels higher. Marker positions are written
 * into the shared markerX, markerY, secondMarkerX and secondMarkerY fields before they are queued. drawCharacterPick also runs a
 * short countdown that copies the picked characterPicks into handIds and switches GameCanvas to state 1.
 */

    /**
     * Draws a seat's hand with the selection marker at selectedIndex (a second marker in
     * phase 3) and the drawn tile at the right edge.
     */
    private void drawHandWithPick(int selectedIndex, int offsetX, int offsetY, int player) {
        // Every tile cell is 20 pixels wide, so slot k of a row starts at offsetX + 20k.
        this.cellWidth = 20;
        this.cellHeight = 30;
        if (this.mode == 2 && !GameCanvas.fourSeatLayout) {
            // drawn from right to left
            for (int i = this.players[player].cardCount - 1; i > -1; --i) {
                // Indices above 6 go to the upper row, which is 30 pixels higher (319 - 30 = 289
                // before any lift).
                if (i > 6) {
                    this.cellWidth = 20;
                    this.cellHeight = 30;
                    // The upper row is right-aligned to end at slot 6: with cardCount 10, tiles 7,
                    // 8 and 9 land in slots 4, 5 and 6, at x offsets 80, 100 and 120.
                    this.drawCard(this.players[player].cards[i], offsetX + (7 + i - this.players[player].cardCount) * this.cellWidth + this.ownRowX, offsetY + 320 - 31 - (this.phase == 3 ? (this.choiceSlots[0] == i || this.choiceSlots[1] == i ? 5 : 0) : ((this.phase == 1 ? this.exchangeMarks[i] : selectedIndex == i) ? 5 : 0)), false, 10, true, false);
                    continue;
                }
                this.cellWidth = 20;
                this.cellHeight = 30;
                // The lower row is right-aligned: with cardCount 4 the shift is 3, so tiles 0 to 3
                // use slots 3 to 6. The selected tile, both choice tiles in phase 3, or the marked
                // tiles of the exchange in phase 1, are raised by 5 pixels.
                this.drawCard(this.players[player].cards[i], offsetX + (i + (this.players[player].cardCount < 7 ? 7 - this.players[player].cardCount : 0)) * this.cellWidth + this.ownRowX, offsetY + 320 - 1 - (this.phase == 3 ? (this.choiceSlots[0] == i || this.choiceSlots[1] == i ? 5 : 0) : ((this.phase == 1 ? this.exchangeMarks[i] : selectedIndex == i) ? 5 : 0)), false, 10, true, false);
            }
            if (this.phase == 6) {
                this.cellWidth = 20;
                this.cellHeight = 30;
                // The marker follows the selected tile unless the index is past the hand and a
                // drawn tile exists; in that case it sits over the drawn tile.
                if (selectedIndex < this.players[player].cardCount || this.players[player].slot < 0) {
                    if (selectedIndex > 6) {
                        // Adds 4 pixels to centre the marker over its 20 pixel cell.
                        this.markerX = offsetX + (7 + selectedIndex - this.players[player].cardCount) * 20 + 4 + this.ownRowX;
                        this.markerY = 254 + offsetY;
                    } else {
                        this.markerX = offsetX + (selectedIndex + (this.players[player].cardCount < 7 ? 7 - this.players[player].cardCount : 0)) * 20 + 4 + this.ownRowX;
                        this.markerY = offsetY + 320 - 8 - 25 - 2;
                    }
                } else {
                    this.markerX = 224;
                    this.markerY = 287;
                }
                // Phase 6 queues the marker with its position shifted again by offsetX and
                // offsetY, and with 30 as the final argument.
                SpriteManager.addImageRegion(5, this.markerX + offsetX, this.markerY + offsetY, GameCanvas.tick % 2 * 15, 0, 15, 16, 36, (byte) 0, 30);
            } else {
                if (selectedIndex < this.players[player].cardCount || this.players[player].slot < 0) {
                    if (selectedIndex > 6) {
                        this.markerX = offsetX + (7 + selectedIndex - this.players[player].cardCount) * 20 + 4 + this.ownRowX;
                        this.markerY = 254 + offsetY;
                    } else {
                        this.markerX = offsetX + (selectedIndex + (this.players[player].cardCount < 7 ? 7 - this.players[player].cardCount : 0)) * 20 + 4 + this.ownRowX;
                        this.markerY = offsetY + 320 - 8 - 25 - 2;
                    }
                } else {
                    this.markerX = 224;
                    this.markerY = 287;
                }
                // In phase 3 a second marker marks choiceSlots[1]; the first marker still follows
                // selectedIndex.
                if (this.phase == 3) {
                    if (this.choiceSlots[1] > 6) {
                        this.secondMarkerX = offsetX + (7 + this.choiceSlots[1] - this.players[player].cardCount) * 20 + 4 + this.ownRowX;
                        this.secondMarkerY = offsetY + 320 - 34 - 30 - 2;
                    } else {
                        this.secondMarkerX = offsetX + (this.choiceSlots[1] + (this.players[player].cardCount < 7 ? 7 - this.players[player].cardCount : 0)) * 20 + 4 + this.ownRowX;
                        this.secondMarkerY = offsetY + 320 - 8 - 25 - 2;
                    }
                    // The fourth argument alternates between 0 and 15 on even and odd ticks, so
                    // the marker switches between two 15 pixel frames each tick.
                    SpriteManager.addImageRegion(5, this.secondMarkerX, this.secondMarkerY, GameCanvas.tick % 2 * 15, 0, 15, 16, 36, (byte) 0, 80);
                }
                SpriteManager.addImageRegion(5, this.markerX, this.markerY, GameCanvas.tick % 2 * 15, 0, 15, 16, 36, (byte) 0, 80);
            }
        } else {
            // Other modes draw left to right and do not add ownRowX.
            for (int i = 0; i < this.players[player].cardCount; ++i) {
                if (i > 6) {
                    this.cellWidth = 20;
                    this.cellHeight = 30;
                    // The sixth argument is the same as mode 4 or mode 3 or
                    // GameCanvas.fourSeatLayout, written with negations.
                    this.drawCard(this.players[player].cards[i], offsetX + (7 + i - this.players[player].cardCount) * this.cellWidth, offsetY + 320 - 31 - (this.phase == 3 ? (this.choiceSlots[0] == i || this.choiceSlots[1] == i ? 5 : 0) : ((this.phase == 1 ? this.exchangeMarks[i] : selectedIndex == i) ? 5 : 0)), false, 10, !(this.mode != 4 && this.mode != 3 && !GameCanvas.fourSeatLayout), false);
                    continue;
                }
                this.cellWidth = 20;
                this.cellHeight = 30;
                this.drawCard(this.players[player].cards[i], offsetX + (i + (this.players[player].cardCount < 7 ? 7 - this.players[player].cardCount : 0)) * this.cellWidth, offsetY + 320 - 1 - (this.phase == 3 ? (this.choiceSlots[0] == i || this.choiceSlots[1] == i ? 5 : 0) : ((this.phase == 1 ? this.exchangeMarks[i] : selectedIndex == i) ? 5 : 0)), false, 10, !(this.mode != 4 && this.mode != 3 && !GameCanvas.fourSeatLayout), false);
            }
            if (selectedIndex < this.players[player].cardCount || this.players[player].slot < 0) {
                if (selectedIndex > 6) {
                    this.markerX = offsetX + (7 + selectedIndex - this.players[player].cardCount) * this.cellWidth + 4;
                    this.markerY = 286 - this.cellHeight - 2 + offsetY;
                } else {
                    this.markerX = offsetX + (selectedIndex + (this.players[player].cardCount < 7 ? 7 - this.players[player].cardCount : 0)) * this.cellWidth + 4;
                    this.markerY = offsetY + 320 - 8 - 25 - 2;
                }
            } else {
                // With cellWidth 20 and cellHeight 30, this places the marker at 224, 287, which
                // matches the fixed drawn-tile position used in the mode-2 branch.
                this.markerX = 240 - this.cellWidth + 4;
                this.markerY = 319 - this.cellHeight - 2;
            }
            // The upper-row y for the second marker uses a 34 pixel base offset, which differs
            // from the first marker's fixed 254.
            if (this.phase == 3) {
                if (this.choiceSlots[1] > 6) {
                    this.secondMarkerX = offsetX + (7 + this.choiceSlots[1] - this.players[player].cardCount) * this.cellWidth + 4;
                    this.secondMarkerY = offsetY + 320 - 34 - this.cellHeight - 2;
                } else {
                    this.secondMarkerX = offsetX + (this.choiceSlots[1] + (this.players[player].cardCount < 7 ? 7 - this.players[player].cardCount : 0)) * this.cellWidth + 4;
                    this.secondMarkerY = offsetY + 320 - 8 - 25 - 2;
                }
                SpriteManager.addImageRegion(5, this.secondMarkerX, this.secondMarkerY, GameCanvas.tick % 2 * 15, 0, 15, 16, 36, (byte) 0, 30);
            }
            SpriteManager.addImageRegion(5, this.markerX, this.markerY, GameCanvas.tick % 2 * 15, 0, 15, 16, 36, (byte) 0, 30);
        }
        // A negative slot means the seat has no drawn tile; otherwise that tile sits alone
        // at offsetX + 220.
        if (this.players[player].slot >= 0) {
            this.cellWidth = 20;
            this.cellHeight = 30;
            // The drawn tile is raised by 5 only when selectedIndex equals cardCount, which is the
            // position one past the last hand tile.
            this.drawCard(this.players[player].slot, offsetX + 240 - this.cellWidth, offsetY + 320 - 1 - (selectedIndex == this.players[player].cardCount ? 5 : 0), false, 10, true, false);
        }
    }

    /**
     * Steps every seat's hand. While GameCanvas.fourSeatLayout is set, the non-null extra hands
     * are stepped too and get state 2 every 40 ticks.
     */
    private void updateHands() {
        // The extra hands are stepped after the seats, and only while fourSeatLayout holds. Before
        // the first loading stage 5 (the character pick of the first game) there are no seats.
        if (this.players == null) {
            return;
        }
        for (int i = 0; i < this.mode; ++i) {
            this.players[i].update();
        }
        if (GameCanvas.fourSeatLayout) {
            // Null slots in extraHands are skipped, so either extra hand may be absent.
            for (int i = 0; i < this.extraHands.length; ++i) {
                if (this.extraHands[i] != null) {
                    this.extraHands[i].update();
                    if (GameCanvas.tick % 40 == 0) {
                        this.extraHands[i].setState((byte) 2);
                    }
                }
            }
            return;
        }
    }

    /**
     * Clears every seat's hand, and the non-null extra hands while GameCanvas.fourSeatLayout is
     * set, then calls handleTurn.
     */
    private void clearHands() {
        // All hands are cleared before handleTurn runs, so the turn logic starts from cleared
        // hands.
        for (int i = 0; i < this.mode; ++i) {
            this.players[i].clear();
        }
        if (GameCanvas.fourSeatLayout) {
            for (int i = 0; i < this.extraHands.length; ++i) {
                if (this.extraHands[i] != null) {
                    this.extraHands[i].clear();
                }
            }
        }
        // handleTurn runs on every call, whether or not fourSeatLayout is set.
        this.handleTurn();
    }

    /**
     * Draws the menu screen: background, four option tiles, and for the option picked by
     * characterCursor its marker, soft-key labels and text lines. While characterChosen is set,
     * pickDelay counts frames; past 5 the characterPicks are copied into handIds, the selection is reset
     * and GameCanvas switches to state 1.
     */
    private void drawCharacterPick() {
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
        // A characterCursor outside 0 to 3 draws the four tiles without any marker, labels or text.
        switch (this.characterCursor) {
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
        // Counts one per drawCharacterPick call while the flag is set; starting from 0, the switch happens
        // on the sixth call.
        if (GameScreen.characterChosen) {
            ++this.pickDelay;
        }
        // This test runs even when characterChosen is clear, so any pickDelay above 5 also triggers
        // the copy and the state change.
        if (this.pickDelay > 5) {
            this.pickDelay = 0;
            GameScreen.characterChosen = false;
            // Copies characterPicks[0..pickIndex-1] into handIds[1..pickIndex], each plus one; for
            // example, pickIndex 2 and characterPicks {3, 0, -1} give handIds[1] = 4 and handIds[2] = 1.
            // pickIndex may not exceed 3, the length of characterPicks.
            for (int i = 1; i < GameScreen.pickIndex + 1; ++i) {
                this.handIds[i] = GameScreen.characterPicks[i - 1] + 1;
            }
            this.textScroll = 0;
            // Resetting pickIndex means a later countdown copies nothing unless it is raised
            // again.
            GameScreen.pickIndex = 0;
            GameCanvas.setState((byte) 1);
        }
    }

    /**
     * Looks up one entry from index in slot 0 and one from randomUpTo(3) in slot 1, then
     * moves each of them over to the other slot.
     */
    private void swapCards(int index) {
        int opponentPosition = this.randomUpTo(3);
        // Both lookups finish before any count changes, so the second lookup sees slot 1 unchanged
        // by this swap.
        byte handTile = (byte) this.findTileByCount(index, 0);
        byte opponentTile = (byte) this.findTileByCount(opponentPosition, 1);
        // Each entry is removed from its own slot and added to the other, so neither slot's total
        // count changes.
        this.decrementCount(handTile, 0);
        this.incrementCount(opponentTile, 0);
        this.decrementCount(opponentTile, 1);
        this.incrementCount(handTile, 1);
    }

    /**
     * Draws one seat's hand. Kind 0 is drawn face up with the cursor marker and the drawn
     * tile, or through drawHandWithPick with the pick of a phase that picks by its own index; kind 1 is drawn face down (tile 35) unless pendingPhase 7 reveals this seat, and
     * only in mode 2 without GameCanvas.fourSeatLayout. Both then draw the seat's rows with
     * drawPlayerRows; other kinds draw nothing.
     */
    private void drawSeat(int player, int offsetX, int offsetY) {
        // Builds the seat's index before any drawing, since the drawing below reads the seat's
        // cards, groups and counts.
        this.buildCardIndex(player);
        switch (this.players[player].kind) {
            case 0: {
                // The tile exchange (1), the chi, kong and ting choices (3, 5, 6) and the skills'
                // tile pick (19, 20, 22) each mark their own pick, not the cursor.
                if (this.phase == 1 || this.phase == 3 || this.phase == 5 || this.phase == 6 || this.phase == 19 || this.phase == 20 || this.phase == 22) {
                    this.drawHandWithPick(this.phase == 1 ? this.exchangeCursor : this.phase == 3 ? this.choiceSlots[0] : this.phase == 5 ? this.kongChoice[0] : this.phase == 6 ? this.declareCursor : this.skillCursor, offsetX, offsetY, player);
                    break;
                }
                // Only in phases 2, 3, 5 and 6 is the selected tile raised and the marker drawn.
                boolean showCursor = this.phase == 3 || this.phase == 5 || this.phase == 6 || this.phase == 2;
                if (this.mode == 2 && !GameCanvas.fourSeatLayout) {
                    for (int i = 0; i < this.players[player].cardCount; ++i) {
                        if (i > 6) {
                            this.cellWidth = 20;
                            this.cellHeight = 30;
                            // Upper-row tiles are raised by 5 (36 instead of 31) when the cursor
                            // is on them in a confirmed phase.
                            this.drawCard(this.players[player].cards[i], offsetX + this.ownRowX + (7 + i - this.players[player].cardCount) * this.cellWidth, offsetY + 320 - ((this.cursor == i && showCursor) ? 36 : 31), this.pendingPhase == 7 && this.winnerSeat == player, 10, true, false);
                            continue;
                        }
                        this.cellWidth = 20;
                        this.cellHeight = 30;
                        // The lower row shifts right by one cell when groups[0][0] is non-zero, no
                        // tile is drawn and the tile count is below 7 with remainder 2 mod 3. For
                        // example, 5 tiles gives a 20 pixel shift, while 8 tiles gives none.
                        this.drawCard(this.players[player].cards[i], ((this.players[player].melds[0][0] != 0 && this.players[player].slot < 0 && this.countTiles(player) < 7 && this.countTiles(player) % 3 == 2) ? this.cellWidth : 0) + offsetX + this.ownRowX + (i + (this.players[player].cardCount < 7 ? 7 - this.players[player].cardCount : 0)) * this.cellWidth, offsetY + 320 - ((this.cursor == i && showCursor) ? 6 : 1), this.pendingPhase == 7 && this.winnerSeat == player, 10, true, false);
                    }
                    if (showCursor) {
                        this.cellWidth = 20;
                        this.cellHeight = 30;
                        // The marker position repeats the lower-row shift so it stays over the
                        // raised tile.
                        if (this.cursor < this.players[player].cardCount || this.players[player].slot < 0) {
                            if (this.cursor > 6) {
                                this.markerX = (7 + this.cursor - this.players[player].cardCount) * this.cellWidth + 4 + this.ownRowX;
                                this.markerY = 254;
                            } else {
                                this.markerX = ((this.players[player].melds[0][0] != 0 && this.players[player].slot < 0 && this.countTiles(player) < 7 && this.countTiles(player) % 3 == 2) ? this.cellWidth : 0) + (this.cursor + (this.players[player].cardCount < 7 ? 7 - this.players[player].cardCount : 0)) * this.cellWidth + 4 + this.ownRowX;
                                this.markerY = 285;
                            }
                        } else {
                            // The drawn tile here sits 6 pixels left, at offsetX + 214, so the
                            // marker over it moves to 218.
                            this.markerX = 218;
                            this.markerY = 287;
                        }
                        SpriteManager.addImageRegion(5, offsetX + this.markerX, offsetY + this.markerY, GameCanvas.tick % 2 * 15, 0, 15, 16, 36, (byte) 0, 30);
                    }
                } else {
                    for (int i = 0; i < this.players[player].cardCount; ++i) {
                        if (i > 6) {
                            this.drawCard(this.players[player].cards[i], offsetX + (7 + i - this.players[player].cardCount) * this.cellWidth, offsetY + 320 - ((this.cursor == i && showCursor) ? 36 : 31), this.pendingPhase == 7 && this.winnerSeat == player, 10, this.mode == 4 || this.mode == 3 || GameCanvas.fourSeatLayout, false);
                            continue;
                        }
                        // Unlike the mode-2 branch, this layout does not reset cellWidth and
                        // cellHeight and reads the values they already hold.
                        this.drawCard(this.players[player].cards[i], ((this.players[player].melds[0][0] != 0 && this.players[player].slot < 0 && this.countTiles(player) < 7 && this.countTiles(player) % 3 == 2) ? this.cellWidth : 0) + offsetX + (i + (this.players[player].cardCount < 7 ? 7 - this.players[player].cardCount : 0)) * this.cellWidth, offsetY + 320 - ((this.cursor == i && showCursor) ? 6 : 1), this.pendingPhase == 7 && this.winnerSeat == player, 10, this.mode == 4 || this.mode == 3 || GameCanvas.fourSeatLayout, false);
                    }
                    if (this.cursor < this.players[player].cardCount || this.players[player].slot < 0) {
                        if (this.cursor > 6) {
                            this.markerX = (7 + this.cursor - this.players[player].cardCount) * this.cellWidth + 4;
                            this.markerY = 254;
                        } else {
                            this.markerX = ((this.players[player].melds[0][0] != 0 && this.players[player].slot < 0 && this.countTiles(player) < 7 && this.countTiles(player) % 3 == 2) ? this.cellWidth : 0) + (this.cursor + (this.players[player].cardCount < 7 ? 7 - this.players[player].cardCount : 0)) * this.cellWidth + 4;
                            this.markerY = 285;
                        }
                    } else {
                        this.markerX = 224;
                        this.markerY = 287;
                    }
                    if (showCursor) {
                        SpriteManager.addImageRegion(5, offsetX + this.markerX, offsetY + this.markerY, GameCanvas.tick % 2 * 15, 0, 15, 16, 36, (byte) 0, 30);
                    }
                }
                // The animation below appears only while the cursor is past the hand tiles, but
                // animFrame advances on every call that has a drawn tile.
                if (this.players[player].slot >= 0) {
                    if (this.cursor >= this.players[player].cardCount && this.players[player].slot >= 0) {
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
                    this.drawCard(this.players[player].slot, offsetX - 6 + 240 - this.cellWidth, offsetY + 320 - (this.cursor == this.players[player].cardCount && showCursor ? 6 : 1), false, 10, true, false);
                }
                break;
            }
            case 1: {
                if (this.mode == 2 && !GameCanvas.fourSeatLayout) {
                    for (int i = 0; i < this.players[player].cardCount; ++i) {
                        if (i > 6) {
                            this.cellWidth = 20;
                            this.cellHeight = 30;
                            // Tile 35 is drawn in place of each real tile unless this seat is
                            // revealed; this layout adds opponentRowX instead of ownRowX.
                            this.drawCard(((this.pendingPhase != 7 || this.winnerSeat != player) ? 35 : this.players[player].cards[i]), offsetX + this.opponentRowX + (7 + i - this.players[player].cardCount) * this.cellWidth, offsetY + this.cellHeight + 1, this.pendingPhase == 7 && this.winnerSeat == player, 10, true, false);
                            continue;
                        }
                        this.cellWidth = 20;
                        this.cellHeight = 30;
                        // The lower row is drawn at offsetY + 61, near the top of the area rather
                        // than at its bottom edge.
                        this.drawCard(((this.pendingPhase != 7 || this.winnerSeat != player) ? 35 : this.players[player].cards[i]), ((this.players[player].melds[0][0] != 0 && this.players[player].slot < 0 && this.countTiles(player) < 7 && this.countTiles(player) % 3 == 2) ? this.cellWidth : 0) + offsetX + this.opponentRowX + (i + (this.players[player].cardCount < 7 ? 7 - this.players[player].cardCount : 0)) * this.cellWidth, offsetY + this.cellHeight * 2 + 1, this.pendingPhase == 7 && this.winnerSeat == player, 10, true, false);
                    }
                    break;
                }
                // Returning here skips drawPlayerRows, which the break above reaches only in mode
                // 2 without fourSeatLayout.
                return;
            }
            default:
                return;
        }
        // Row text is placed at GameCanvas's text offsets rather than at this hand's offsetX and
        // offsetY.
        this.drawPlayerRows(player, GameCanvas.textOffsetX, GameCanvas.textOffsetY);
    }

/**
 * Holds the table state of a tile game and draws it: each player's hand, melds, drawn tile and
 * bonus tiles, with positions set by the seat number and by whether the four-seat layout (mode 4
 * or GameCanvas.fourSeatLayout) or the two-seat view (mode 2) is active. drawDiscardView shows every hand
 * face up, drawPlayerRows lays out melds, and drawDiscards draws the hands or the drawn tiles.
 * The cycle methods swap one tile for a tile from findTileByCount and keep the counters balanced
 * through decrementCount and incrementCount. buildCardIndex flattens the per-player count arrays
 * into cards, and drawScrollingText keeps its scroll position in textScroll across calls.
 */

	/** Draws the tiles of every seat face up, then the frames and the page / back labels. */
	private void drawDiscardView(int x, int y)
	{
		int j;
		int marked;
		paintBoard();
		// own tiles
		for (int slotCount = players[0].tiles.length, i = 0; i < slotCount; i++)
		{
			// -1 marks the end of the filled tiles; setting i to slotCount ends the loop after this
			// pass.
			if (players[0].tiles[i] == -1)
			{
				i = slotCount;
				continue;
			}

			// discardPage 5 shows only the later rows, 10 only the first two
			if (discardPage == 5)
			if (i / 6 < 2)
			{
				continue;
			}

			if (discardPage == 10)
			if (i / 6 >= 2)
			{
				continue;
			}

			// marked becomes 1 when this index is listed in highlighted, and it is passed to
			// drawCard as the final flag.
			marked = 0;
			for (j = 0; j < players[0].highlighted.length; j++)
			{
				if (i == players[0].highlighted[j])
				{
					marked = 1;
				}
			}
			// Rows hold six tiles 12 px apart and 18 px high; with discardPage 5 the index is
			// shifted by 12, so tile 13 lands in the first row at x+65, y+190.
			drawCard(players[0].tiles[i], x+53 + (i % 6 == 0 ? 0 : i % 6 * 12), y+ 172+18+ (discardPage == 5 ? i - 12 : i)/ 6 * 18, true, 10, false, marked == 1);
		}

		if (mode == 4 || GameCanvas.fourSeatLayout)
		{
			int player = 0;
			// seat 2 is drawn at the top
			int slotCount = 0; for (j = 0; j < players.length; j++)
			{
				if (players[j].seat == 2)
				{
					slotCount = players[j].tiles.length;
					player = j;
				}
			}
			for (j = 0; j < slotCount; j++)
			{
				if (players[player].tiles[j] == -1)
				{
					j = slotCount;
					continue;
				}

				if (discardPage == 5)
				if (j / 6 < 2)
				{
					continue;
				}

				if (discardPage == 10)
				if (j / 6 >= 2)
				{
					continue;
				}

				marked = 0;
				for (int k = 0; k < players[player].highlighted.length; k++)
				{
					if (j == players[player].highlighted[k])
					{
						marked = 1;
					}
				}
				drawCard(players[player].tiles[j], x+53 + (j % 6 == 0 ? 0 : j % 6 * 12), y+18+ (discardPage == 5 ? j - 12 : j)/ 6 * 18, true, 10, false, marked == 1);
			}
		}

		int player = 0;
		// seat 1 is drawn on the right
		int slotCount = 0; for (j = 0; j < players.length; j++)
		{
			if (players[j].seat == 1)
			{
				slotCount = players[j].tiles.length;
				player = j;
			}
		}
		for (j = 0; j < slotCount; j++)
		{
			if (players[player].tiles[j] == -1)
			{
				j = slotCount;
				continue;
			}

			// Side seats use four tiles per row, so the first three rows are the first 12 tiles;
			// in mode 5 tile 13 goes to row (13-12)/4 = 0, column 1, at x+140.
			if (discardPage == 5)
			if (j / 4 < 3)
			{
				continue;
			}

			if (discardPage == 10)
			if (j / 4 >= 3)
			{
				continue;
			}

			marked = 0;
			for (int k = 0; k < players[player].highlighted.length; k++)
			{
				if (j == players[player].highlighted[k])
				{
					marked = 1;
				}
			}
			drawCard(players[player].tiles[j], x+128+ (j % 4 == 0 ? 0 : j % 4 * 12), y+ 72+18+ (discardPage == 5 ? j - 12 : j)/ 4 * 18, true, 10, false, marked == 1);
		}

		// the side seat drawn on the left: 3 with four seats, otherwise 2
		slotCount = 0;
		player = 0;
		for (j = 0; j < players.length; j++)
		{
			if (players[j].seat == (mode == 4 || GameCanvas.fourSeatLayout ? 3 : 2))
			{
				slotCount = players[j].tiles.length;
				player = j;
			}
		}
		for (j = 0; j < slotCount; j++)
		{
			if (players[player].tiles[j] == -1)
			{
				j = slotCount;
				continue;
			}

			if (discardPage == 5)
			if (j / 4 < 3)
			{
				continue;
			}

			if (discardPage == 10)
			if (j / 4 >= 3)
			{
				continue;
			}

			marked = 0;
			for (int k = 0; k < players[player].highlighted.length; k++)
			{
				if (j == players[player].highlighted[k])
				{
					marked = 1;
				}
			}
			drawCard(players[player].tiles[j], x+ (j % 4 == 0 ? 0 : j % 4 * 12), y+ 72+18+ (discardPage == 5 ? j - 12 : j)/ 4 * 18, true, 10, false, marked == 1);
		}

		// Frames are drawn after the tiles so they sit on top; the top frame appears only when
		// mode is 4.
		SpriteManager.addFilledShape((byte)1, x+ 53, y+ 172, 72, 36, false, 20, 0xffffff, 3);
		SpriteManager.addFilledShape((byte)1, x+ 0, y+ 72, 48, 54, false, 20, 0xffffff, 3);
		SpriteManager.addFilledShape((byte)1, x+ 128, y+ 72, 48, 54, false, 20, 0xffffff, 3);
		if (mode == 4)
		{
			SpriteManager.addFilledShape((byte)1, x+ 53, y+ 0, 72, 36, false, 20, 0xffffff, 3);
		}

		SpriteManager.addText((byte)4, "翻页", x+ 0, y+ 320, 36, 0xffff00, 10);
		SpriteManager.addText((byte)4, "返回", x+ 240-30, y+ 320, 36, 0xffff00, 10);
	}

	/** Draws the melds of one player; for other players also the frames and the bonus tiles. */
	private void drawPlayerRows(int player, int x, int y)
	{
		int i;

		int[] tiles = null;

		// melds[i][0] gives the meld kind and melds[i][1] its tile; for seat 0 the tiles are built
		// from these, while the other seats draw meldTiles as stored.
		for (i = 0; i < players[player].patternCount; i++)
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
					tiles = new int[] { 35, 35, 35 };
					cellWidth = 20;
					cellHeight = 30;
					drawCard(tile, x+ ownRowX + ((
							i % 2 == 0 ? 0 : cellWidth * 3) + cellWidth), y+ 320 - (i < 2 ? 30 + 1 : 1) - 5, true,
							12, true, true);
					break;
				case 2:
					// Kind 2 is a run, tile-1, tile, tile+1; for example tile 5 draws 4, 5, 6.
					tiles = new int[] { tile - 1, tile, tile + 1 };
					break;
				case 3:
				case 4:
					tiles = new int[] { tile, tile, tile };
					if (players[player].melds[i][0] == 4)
					{
						cellWidth = 20;
						cellHeight = 30;
						drawCard(tile, x+ ownRowX + ((
								i % 2 == 0 ? 0 : cellWidth * 3) + cellWidth), y+ 320 - (i < 2 ? 30 + 1 : 1) - 5, true,
								12, true, true);
					}
					break;
				}

				cellWidth = 20;
				cellHeight = 30;
				// Two melds share a row: odd melds shift right by three cells (60 px), and the
				// first two sit 30 px above later ones, so meld 3 starts at x+ownRowX+60, y+319.
				for (byte j = 0; j < tiles.length; j++)
				{
					drawCard(tiles[j], x+ ownRowX + ((
							i % 2 == 0 ? 0 : cellWidth * 3) + cellWidth * j), y+ 320 - (i < 2 ? 30 + 1 : 1), true,
							10, true, true);
				}

				break;
			case 1:
				for (byte j = 0; j < players[player].patternTiles[i].length; j++)
				{
					cellWidth = 20;
					cellHeight = 30;

					drawCard(players[player].patternTiles[i][j], x+ opponentRowX + 0 + (cellWidth * j), y+ (0 + i * cellHeight) + cellHeight, true, 12, true, false);
				}

				break;
			case 2:
				for (byte j = 0; j < players[player].patternTiles[i].length; j++)
				{
					cellWidth = 20;
					cellHeight = 30;

					// Placement depends on the layout: top middle (x+67) with four seats,
					// otherwise the left column starting at y+72.
					drawCard(players[player].patternTiles[i][j], x+(mode == 4 || GameCanvas.fourSeatLayout ? 67 : 0) +(cellWidth * j), y+(mode == 4 || GameCanvas.fourSeatLayout ? 0 : 72)+ i * cellHeight + cellHeight, true, 10, true, false);

					System.out.println("eeeeeeeeeeeeeeeeeee");
				}
				break;
			case 3:
				for (byte j = 0; j < players[player].patternTiles[i].length; j++)
				{
					cellWidth = 20;
					cellHeight = 30;

					drawCard(players[player].patternTiles[i][j], x +(cellWidth * j), y   + 72+ i * cellHeight + cellHeight, true, 10, true, false);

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
			SpriteManager.addFilledShape((byte)1, x+ 67, y+ 0, 36, 72, true, 20, 0xffffff, 3);
			SpriteManager.addFilledShape((byte)1, x+ 0, y+ 72, 36, 72, true, 20, 0xffffff, 3);
			SpriteManager.addFilledShape((byte)1, x+ 140, y+ 72, 36, 72, true, 20, 0xffffff, 3);
			for (i = 0; i < bonusCards.length; i++)
			{
				if (bonusCards[i] >= 0)
				{
					cellWidth = 20;
					cellHeight = 30;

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
		textScroll -= step;
		for (int i = 0; i < lines; i++)
		{
			if (y + i * lineHeight + textScroll >= y - height)
			{
				if ((i * lineHeight + textScroll + lineHeight) > 0)
				{
					continue;
				}

				SpriteManager.addText((byte)4, text.substring(i * charsPerLine,
						(length < (i + 1) * charsPerLine ? length
								: (i + 1) * charsPerLine)), x, y + i
						* lineHeight + textScroll, 20,
						color, anchor);
				// restart once the last line has left the area
				if (i == lines - 1)
				{
					// Once the last line is within 5 px of the top edge, the offset returns to 0
					// and the text starts again.
					if ((y + i * lineHeight + textScroll) < y - height + 5)
					{
						textScroll = 0;
					}
				}
			}
		}
	}

	/** Replaces the value in the given slot of offerTiles with a tile from findTileByCount, updating the counters. */
	private void swapWithOffered(int position, int slot)
	{
		int offeredTile = offerTiles[slot];

		// The new tile is taken out of the kind-0 counters and the replaced value is put back, so
		// the totals stay balanced.
		byte handTile = (byte)(findTileByCount(position, 0));

		decrementCount(handTile, 0);
		incrementCount(offeredTile, 0);

		offerTiles[slot] = handTile;
	}

	/** Replaces a random tile of the own hand with a tile from findTileByCount, updating the counters. */
	private void swapWithDiscard(int position)
	{

		// The last filled index bounds the random choice below; a hand that starts with -1 gives
		// -1.
		for (int i2 = 0; i2 < players[0].tiles.length; i2++)
		{
			if (players[0].tiles[i2] == -1)
			{
				lastFilledDiscard = i2 - 1;
				break;
			}
		}

		int discardIndex = randomUpTo(lastFilledDiscard);
		int discardTile = players[0].tiles[discardIndex];

		byte handTile = (byte)(findTileByCount(position, 0));

		decrementCount(handTile, 0);
		incrementCount(discardTile, 0);

		players[0].tiles[discardIndex] = handTile;
	}

	/** Like swapWithDiscard, but with a randomly chosen tile and the counters of kind 1. */
	private void swapOpponentWithDiscard()
	{
		// The random selector passed to findTileByCount comes from randomUpTo(2), and the kind-1
		// counters are used instead of kind 0.
		int opponentPosition = randomUpTo(2);

		for (int i2 = 0; i2 < players[0].tiles.length; i2++)
		{
			if (players[0].tiles[i2] == -1)
			{
				bottomFilled = i2 - 1;
				break;
			}
		}

		int discardIndex = randomUpTo(bottomFilled);
		int discardTile = players[0].tiles[discardIndex];

		byte opponentTile = (byte)(findTileByCount(opponentPosition, 1));

		decrementCount(opponentTile, 1);
		incrementCount(discardTile, 1);

		players[0].tiles[discardIndex] = opponentTile;
	}

	/** Draws the tiles of both hands in the two-seat view, otherwise the drawn tile of each seat. */
	private void drawDiscards(int x, int y)
	{
		// Two-seat view: nine tiles per row, and indexes above 8 wrap to a second row; own tile 10
		// goes to x+40, y+248. Hand 1 is mirrored from the right edge and wraps upward.
		if (mode == 2 && !GameCanvas.fourSeatLayout)
		{
			int marked;

			for (int i = 0; i < players[0].tiles.length; i++)
			{
				marked = 0;

				int j;
				for (j = 0; j < players[0].highlighted.length; j++)
				{
					if (i == players[0].highlighted[j])
					{
						marked = 1;
					}
				}
				if (players[0].tiles[i] == -1)
				{
					i = players[0].tiles.length;
					continue;
				}
				cellWidth = 20;
				cellHeight = 30;
				drawCard(players[0].tiles[i], x + cellWidth + ((i > 8) ? i - 9 : i) * cellWidth, y + 168 + 50 + ((i > 8) ? cellHeight : 0), true, 10, true, marked == 1);
			}

			for (int i = 0; i < players[1].tiles.length; i++)
			{
				marked = 0;

				int j;
				for (j = 0; j < players[1].highlighted.length; j++)
				{
					if (i == players[1].highlighted[j])
					{
						marked = 1;
					}
				}
				if (players[1].tiles[i] == -1)
				{
					i = players[1].tiles.length;
					continue;
				}
				cellWidth = 20;
				cellHeight = 30;
				drawCard(players[1].tiles[i], x + 240 - cellWidth * 2 - ((i > 8) ? i - 9 : i) * cellWidth, y + 68 + 60 - ((i > 8) ? cellHeight : 0), true, 10, true, marked == 1);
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
					// otherwise, as in drawDiscardView.
					if (mode != 4 && !GameCanvas.fourSeatLayout)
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

	/** Lists the tiles of a player in cards, in order of the four count arrays (offsets 0, 9, 18, 27). */
	private void buildCardIndex(int player)
	{
		// cardCount restarts at 0 and cards is filled from the front, so cards must hold
		// at least the sum of all four count arrays.
		players[player].cardCount = 0;

		int i;
		for (i = 0; i < players[player].firstSuit.length; i++)
		{
			// Each index is written once per count, so secondSuit[3] = 2 appends 12 twice;
			// copyIndex is a field, and after the last loop it holds the final honors entry.
			for (copyIndex = 0; copyIndex < players[player].firstSuit[i]; copyIndex++)
			{
				players[player].cards[players[player].cardCount] = i + 0;
				players[player].cardCount++;
			}
		}

		for (i = 0; i < players[player].secondSuit.length; i++)
		{
			for (copyIndex = 0; copyIndex < players[player].secondSuit[i]; copyIndex++)
			{
				players[player].cards[players[player].cardCount] = i + 9;
				players[player].cardCount++;
			}
		}
		for (i = 0; i < players[player].thirdSuit.length; i++)
		{
			for (copyIndex = 0; copyIndex < players[player].thirdSuit[i]; copyIndex++)
			{
				players[player].cards[players[player].cardCount] = i + 18;
				players[player].cardCount++;
			}
		}
		for (i = 0; i < players[player].honors.length; i++)
		{
			for (copyIndex = 0; copyIndex < players[player].honors[i]; copyIndex++)
			{
				players[player].cards[players[player].cardCount] = i + 27;
				players[player].cardCount++;
			}
		}
	}

	/**
	 * Calls drawSeat for every player index, all at the same GameCanvas origin.
	 */
	private void drawSeats()
	{
		for (int i = 0; i < players.length; i++)
		{
			drawSeat(i, GameCanvas.textOffsetX, GameCanvas.textOffsetY);
		}
	}

/*
 * Scores a finished hand. countRemainingTiles tests whether per-kind tile counts split into one
 * pair plus triplets and runs, recording flags in shared fields, and settleScores turns the
 * collected {id, value} entries into a capped total, a multiplier and per-player point changes.
 * Both methods work through public fields rather than parameters, so players, winnerSeat,
 * bankerSeat and yakuList must be set before settleScores runs.
 */

    // Recursively removes a pair, triplets and runs from the tile counts; returns how many tiles are left over
    private int countRemainingTiles(int[] counts) {
        // A removal after which the rest reduces to zero is kept, leaving counts changed; a failed
        // removal is undone. Runs read up to index rank + 2, so counts needs at least
        // nine entries.
        for (int rank = 0; rank < counts.length; rank++) {
            if (!isMentsu && counts[rank] >= 2) {
                counts[rank] -= 2;
                isMentsu = true;
                if (countRemainingTiles(counts) == 0) {
                    // Only groups lying within indices 1 to 7 clear terminalInEveryGroup.
                    if (rank > 0 && rank < 8) {
                        terminalInEveryGroup = false;
                    }
                } else {
                    counts[rank] += 2;
                    isMentsu = false;
                }
            }

            if (counts[rank] == 3) {
                int originalCount = counts[rank];
                counts[rank] = 0;
                if (countRemainingTiles(counts) == 0) {
                    // tripletCount counts only triplets that are kept by a complete split.
                    tripletCount++;
                    if (rank > 0 && rank < 8) {
                        terminalInEveryGroup = false;
                    }
                } else {
                    counts[rank] += 3;
                    counts[rank] = originalCount;
                }
            }

            if (counts[rank] != 0 && rank < 7
                    && counts[rank + 1] != 0 && counts[rank + 2] != 0) {
                counts[rank]--;
                counts[rank + 1]--;
                counts[rank + 2]--;
                if (countRemainingTiles(counts) == 0) {
                    // A run starting at 1 to 5 keeps all three of its tiles within indices 1 to 7,
                    // matching the pair and triplet checks.
                    if (rank > 0 && rank < 6) {
                        terminalInEveryGroup = false;
                    }
                } else {
                    counts[rank]++;
                    counts[rank + 1]++;
                    counts[rank + 2]++;
                }
            }
        }

        int unresolvedTiles = 0;
        for (int j = 0; j < counts.length; j++) {
            unresolvedTiles += counts[j];
        }
        return unresolvedTiles;
    }

    private void settleScores(int winner) {
        // Copies each collected entry and sums their values. An entry worth 32 or more replaces
        // the whole list with that single entry, fixes the total at 32, and j = 100 ends the loop.
        collectYaku(winner);
        handValues = null;
        handValues = new int[yakuList.size()][];
        int totalScore = 0;
        for (int j = 0; j < yakuList.size(); j++) {
            handValues[j] = (int[]) yakuList.elementAt(j);
            totalScore += handValues[j][1];
            if (handValues[j][1] >= 32) {
                int singleYaku = handValues[j][0];
                totalScore = 32;
                handValues = null;
                handValues = new int[][]{{singleYaku, 32}};
                j = 100;
            }
        }
        // Example: a total of 5 falls to the < 6 branch, giving multiplier 8. A total of 0 gets a
        // single fallback entry worth 1.
        if (totalScore == 0) {
            handValues = null;
            handValues = new int[][]{{45, 1}};
            handMultiplier = 1;
        } else if (totalScore == 1) {
            handMultiplier = 1;
        } else if (totalScore == 2) {
            handMultiplier = 2;
        } else if (totalScore == 3) {
            handMultiplier = 4;
        } else if (totalScore < 6) {
            handMultiplier = 8;
        } else if (totalScore < 8) {
            handMultiplier = 12;
        } else if (totalScore < 12) {
            handMultiplier = 16;
        } else if (totalScore < 32) {
            handMultiplier = 24;
        } else {
            handMultiplier = 32;
        }

        // Changes balance. With four players and a non-dealer winner at multiplier 8, the winner
        // gains 8 * 500 * 4 = 16000, while the dealer pays 8000 and the other two pay 4000 each.
        // Hand 0's score is never updated here; only its scoreChange is set.
        for (int k = 0; k < players.length; k++) {
            if (k == winnerSeat) {
                if (players[winnerSeat].isDealer) {
                    players[k].scoreChange = handMultiplier * 1000 * (players.length - 1);
                } else {
                    players[k].scoreChange = handMultiplier * 500 * players.length;
                }
                if (k != 0) {
                    players[k].score = players[k].score + players[k].scoreChange;
                }
            } else if (players[winnerSeat].isDealer) {
                players[k].scoreChange = -handMultiplier * 1000;
                if (k != 0) {
                    players[k].score = players[k].score + players[k].scoreChange;
                }
            } else {
                if (k == bankerSeat) {
                    players[k].scoreChange = -handMultiplier * 1000;
                } else {
                    players[k].scoreChange = -handMultiplier * 500;
                }
                if (k != 0) {
                    players[k].score = players[k].score + players[k].scoreChange;
                }
            }
        }
        pendingScore = players[0].scoreChange;
        // Emptying the collector means a later collectYaku call starts from no entries.
        yakuList.removeAllElements();
    }

/*
 * Scores one player's winning hand in a tile game, assuming tile indexes 0 to 8, 9 to 17, 18 to 26
 * and 27 to 33 for the three suits and the honors. collectYaku merges the player's concealed count
 * arrays with up to four declared melds into combined per-suit counts, then tests each scoring
 * pattern in turn and appends an {id, value} int pair to yakuList for every match. It depends on
 * countRemainingTiles, which reads isMentsu and adds into tripletCount, and on isWinningHand for
 * decomposition checks. Callers must set bonusCards, isSevenPairs, allEvenFlag and bankerSeat
 * first, and yakuList is never cleared here, so entries pile up across calls.
 */

	private void collectYaku(int playerIdx)
	{
		// Concealed tile totals per suit; each declared meld later adds exactly 3 to its suit,
		// even a type-4 meld.
		int man = sum(players[playerIdx].firstSuit);
		int pin = sum(players[playerIdx].secondSuit);
		int sou = sum(players[playerIdx].thirdSuit);
		int honors = sum(players[playerIdx].honors);

		int numConcealedKongs = 0;
		int numPungs = 0;
		int numOpenKongs = 0;
		int numMentsu = 0;
		// Cleared by any meld whose type is above 1, so a type-2 meld also clears it.
		boolean isConcealed = true;
		boolean noChows = true;

		// Combined counts: concealed tiles plus declared meld tiles, indexed by rank 0 to 8
		// (honors 0 to 6).
		int[] countsMan = new int[9];
		int[] countsPin = new int[9];
		int[] countsSou = new int[9];
		int[] countsHonors = new int[7];
		copyArray(countsMan, players[playerIdx].firstSuit);
		copyArray(countsPin, players[playerIdx].secondSuit);
		copyArray(countsSou, players[playerIdx].thirdSuit);
		copyArray(countsHonors, players[playerIdx].honors);

		for (int m = 0; m < 4; ++m) {
			// melds[m][0] is the meld type (0 counts as empty here) and melds[m][1] its tile
			// index.
			if (players[playerIdx].melds[m][0] > 1)
				isConcealed = false;
			if (players[playerIdx].melds[m][0] == 1)
				++numConcealedKongs;
			if (players[playerIdx].melds[m][0] == 4)
				++numOpenKongs;
			if (players[playerIdx].melds[m][0] == 3)
				++numPungs;
			if (players[playerIdx].melds[m][0] == 2)
				noChows = false;
			if (players[playerIdx].melds[m][0] > 0) {
				// Type 2 adds one tile at each of the rank below, the rank itself and the rank
				// above; other types add three of the rank. Example: type 2 on tile 13 adds to
				// countsPin[3], [4] and [5], and type 3 on tile 13 adds 3 to countsPin[4].
				if (players[playerIdx].melds[m][1] < 9) // Man meld
				{
					man += 3;
					if (players[playerIdx].melds[m][0] == 2) { // Sequence around the given tile
						countsMan[players[playerIdx].melds[m][1]-1]++;
						countsMan[players[playerIdx].melds[m][1]]++;
						countsMan[players[playerIdx].melds[m][1]+1]++;
					} else // Three of the given tile
						countsMan[players[playerIdx].melds[m][1]] += 3;
				}
				else if (players[playerIdx].melds[m][1] < 18) // Pin meld
				{
					pin += 3;
					if (players[playerIdx].melds[m][0] == 2) { // Sequence around the given tile
						countsPin[players[playerIdx].melds[m][1]-10]++;
						countsPin[players[playerIdx].melds[m][1]-9]++;
						countsPin[players[playerIdx].melds[m][1]-8]++;
					} else // Three of the given tile
						countsPin[players[playerIdx].melds[m][1]-9] += 3;
				}
				else if (players[playerIdx].melds[m][1] < 27) // Sou meld
				{
					sou += 3;
					if (players[playerIdx].melds[m][0] == 2) { // Sequence around the given tile
						countsSou[players[playerIdx].melds[m][1]-19]++;
						countsSou[players[playerIdx].melds[m][1]-18]++;
						countsSou[players[playerIdx].melds[m][1]-17]++;
					} else // Three of the given tile
						countsSou[players[playerIdx].melds[m][1]-18] += 3;
				}
				else // Honor meld
				{
					honors += 3;
					countsHonors[players[playerIdx].melds[m][1] - 27] += 3;
				}

				// Count every declared meld
				numMentsu++;
			}
		}

		// Must be zero before the first countRemainingTiles call, because that method accumulates
		// into it.
		tripletCount = 0;

		// Cleared when a declared suit meld holds no terminal tile.
		terminalInEveryGroup = true;

		// Copies of the concealed tile counts, without the declared melds.
		int[] cpMan = new int[9];
		int[] cpPin = new int[9];
		int[] cpSou = new int[9];
		int[] cpHonors = new int[7];

		copyArray(cpMan, players[playerIdx].firstSuit);
		copyArray(cpPin, players[playerIdx].secondSuit);
		copyArray(cpSou, players[playerIdx].thirdSuit);
		copyArray(cpHonors, players[playerIdx].honors);

		// Number of tiles 2 to 8 in each suit, declared melds included.
		int manSimples = countsMan[1]+countsMan[2]+countsMan[3]+countsMan[4]+countsMan[5]+countsMan[6]+countsMan[7];
		int pinSimples = countsPin[1]+countsPin[2]+countsPin[3]+countsPin[4]+countsPin[5]+countsPin[6]+countsPin[7];
		int souSimples = countsSou[1]+countsSou[2]+countsSou[3]+countsSou[4]+countsSou[5]+countsSou[6]+countsSou[7];
		// Example: a type-2 meld on tile 1 gives (1-1)%9 == 0, and one on tile 7 gives (7+1)%9 ==
		// 8, so both keep the flag, as the concealed groups in countRemainingTiles do; other runs
		// clear it. Non-sequence suit melds clear it unless their own index is rank 1 or rank 9 of
		// a suit.
		for (int m = 0; m < 4; ++m) {
			// Sequence
			if (players[playerIdx].melds[m][0] == 2) {
				if (!((players[playerIdx].melds[m][1]-1) % 9 == 0 || (players[playerIdx].melds[m][1]+1) % 9 == 8))
					terminalInEveryGroup = false;
				continue;
			}
			if (players[playerIdx].melds[m][0] > 0) {
				if (players[playerIdx].melds[m][1] > 0) {
					if (players[playerIdx].melds[m][1] < 27) {
						if (players[playerIdx].melds[m][1] % 9 != 0 && players[playerIdx].melds[m][1] % 9 != 8) {
							terminalInEveryGroup = false;
						}
					}
				}
			}
		}

		// Count the concealed triplets suit by suit.
		if (man % 3 == 0) {
			isMentsu = true;
		}
		else {
			isMentsu = false;
		}
		countRemainingTiles(cpMan);
		int concealedTriplets = tripletCount;
		tripletCount = 0;
		if (pin % 3 == 0) {
			isMentsu = true;
		}
		else {
			isMentsu = false;
		}
		countRemainingTiles(cpPin);
		concealedTriplets = concealedTriplets+tripletCount;
		tripletCount = 0;
		if (sou % 3 == 0) {
			isMentsu = true;
		}
		else {
			isMentsu = false;
		}
		countRemainingTiles(cpSou);
		concealedTriplets = concealedTriplets+tripletCount;

		// Concealed honors with three or more copies count as one set each.
		for (int i = 0; i < cpHonors.length; i++) {
			if (cpHonors[i] > 2) {
				concealedTriplets++;
			}
		}
		concealedTriplets = numConcealedKongs+concealedTriplets;
		// Adds type-3 and type-4 melds to the tally; type-1 melds are already in concealedTriplets
		// from the line above.
		int numSets = concealedTriplets + (numOpenKongs + numPungs);

		Vector collected = this.yakuList;
		byte dora = 0;

		// Add dora

		for (int i = 0; i < players[playerIdx].melds.length; ++i) {
			// Only melds of type 1 and 4
			if (players[playerIdx].melds[i][0] != 1 && players[playerIdx].melds[i][0] != 4)
				continue;

			for (int j = 0; j < bonusCards.length; j++) {
				if (players[playerIdx].melds[i][1] == bonusCards[j]-1) {
					++dora;
				}
			}
		}
		// Picks the suit by the value's range and counts the tile one below the value, as the
		// melds above do: for example 12 reads countsPin[2] and 20 reads countsSou[1], adding every
		// copy the player holds.
		for (int j = 0; j < bonusCards.length; j++) {
			if (bonusCards[j] > 18) {
				dora += countsSou[bonusCards[j]-19];

			} else if (bonusCards[j] > 9) {
				dora += countsPin[bonusCards[j]-10];

			} else if (bonusCards[j] >= 0) {
				dora += countsMan[bonusCards[j]-1];
			}
		}
		if (dora > 0) {
			collected.addElement(new int[] {46, dora});
		}

		// Uses countsHonors, so triplets of honor indexes 4 to 6 count here whether concealed or
		// declared.
		byte yakuhai = 0;
		if (countsHonors[4] > 2)
			++yakuhai;
		if (countsHonors[5] > 2)
			++yakuhai;
		if (countsHonors[6] > 2)
			++yakuhai;
		if (yakuhai > 0)
			collected.addElement(new int[] { 44, yakuhai });
		if (players[playerIdx].bonusFlag) {
			collected.addElement(new int[] { 43, 1 });
		}
		if (players[playerIdx].doubleRiichi)
			collected.addElement(new int[] { 41, 2 });
		else if (players[playerIdx].isOpen)
			collected.addElement(new int[] { 0, 1 });
		// The discard slot just after the player's position still holding -1 is the condition.
		if (players[playerIdx].isOpen && players[playerIdx].tiles[players[playerIdx].position + 1] == -1)
			collected.addElement(new int[] { 42, 1 });
		if (players[playerIdx].selfDrawn && isConcealed)
			collected.addElement(new int[] { 1, 1 });
		// Needs no sets, no seven pairs, only-sequence melds, and no honor index with exactly two
		// copies.
		if (numSets == 0 && !isSevenPairs && isConcealed) {
			boolean noHonorPair = true;
			for (int i = 0; i < 7; ++i) // No pair of honor tiles
			{
				if (countsHonors[i] == 2)
					noHonorPair = false;
			}
			if (noHonorPair)
				collected.addElement(new int[] { 2, 1 });
		}

		// Needs at least one of each suit's rank 1 and rank 9 and of all seven honors. It also
		// clears terminalInEveryGroup, which the checks at the 28 and 29 entries read later, so it
		// must stay above them.
		if (countsMan[0] > 0 && countsMan[8] > 0 && countsPin[0] > 0 && countsPin[8] > 0 && countsSou[0] > 0 && countsSou[8] > 0 && countsHonors[0] > 0 && countsHonors[1] > 0 && countsHonors[2] > 0 && countsHonors[3] > 0 && countsHonors[4] > 0 && countsHonors[5] > 0 && countsHonors[6] > 0) {
			terminalInEveryGroup = false;
			collected.addElement(new int[] { 3, 32 });
		}
		// Needs no declared melds, and one suit with three or more of ranks 1 and 9 and at least
		// one of each rank 2 to 8.
		if (numMentsu == 0 && ((countsMan[0] > 2 && countsMan[8] > 2 && countsMan[1] > 0 && countsMan[2] > 0 && countsMan[3] > 0 && countsMan[4] > 0 && countsMan[5] > 0 && countsMan[6] > 0 && countsMan[7] > 0) || (countsPin[0] > 2 && countsPin[8] > 2 && countsPin[1] > 0 && countsPin[2] > 0 && countsPin[3] > 0 && countsPin[4] > 0 && countsPin[5] > 0 && countsPin[6] > 0 && countsPin[7] > 0) || (countsSou[0] > 2 && countsSou[8] > 2 && countsSou[1] > 0 && countsSou[2] > 0 && countsSou[3] > 0 && countsSou[4] > 0 && countsSou[5] > 0 && countsSou[6] > 0 && countsSou[7] > 0)))
			collected.addElement(new int[] { 4, 32 });
		// Five named counts, each at least two, that together make up all 14 tiles.
		if (countsHonors[4] > 1 && countsSou[0] > 1 && countsSou[4] > 1 && countsSou[6] > 1 && countsSou[8] > 1 && countsHonors[4]+countsSou[0]+countsSou[4]+countsSou[6]+countsSou[8] == 14)
			collected.addElement(new int[] { 5, 32 });
		// Only sou ranks 2, 3, 4, 6 and 8, plus honor index 5, may be present.
		if (man == 0 && pin == 0 && countsSou[0] == 0 && countsSou[4] == 0 && countsSou[6] == 0 && countsSou[8] == 0 && countsHonors[1] == 0 && countsHonors[2] == 0 && countsHonors[3] == 0 && countsHonors[4] == 0 && countsHonors[0] == 0 && countsHonors[6] == 0)
			collected.addElement(new int[] { 6, 32 });
		// No rank 2 to 8 tile in any suit and no honors.
		if (manSimples == 0 && pinSimples == 0 && souSimples == 0 && honors == 0)
			collected.addElement(new int[] { 7, 32 });
		if (man + pin + sou == 0)
			collected.addElement(new int[] { 8, 32 });
		// Adds tile index plus one for each type-1 or type-4 meld, then each man tile's face
		// value, 1 for index 0 up to 9 for index 8. For example, four 9s give 36.
		int manFaceTotal = (((players[playerIdx].melds[0][0] == 1 || players[playerIdx].melds[0][0] == 4) ? players[playerIdx].melds[0][1] + 1 : 0) + ((players[playerIdx].melds[1][0] == 1 || players[playerIdx].melds[1][0] == 4) ? players[playerIdx].melds[1][1] + 1 : 0) + ((players[playerIdx].melds[2][0] == 1 || players[playerIdx].melds[2][0] == 4) ? players[playerIdx].melds[2][1] + 1 : 0) + ((players[playerIdx].melds[3][0] == 1 || players[playerIdx].melds[3][0] == 4) ? players[playerIdx].melds[3][1] + 1 : 0));
		manFaceTotal += countsMan[0] + countsMan[1] * 2 + countsMan[2] * 3 + countsMan[3] * 4 + countsMan[4] * 5 + countsMan[5] * 6 + countsMan[6] * 7 + countsMan[7] * 8 + countsMan[8] * 9;
		if (pin + sou + honors == 0 && manFaceTotal >= 100)
			collected.addElement(new int[] { 9, 32 });
		if (numConcealedKongs + numOpenKongs == 4)
			collected.addElement(new int[] { 10, 32 });
		boolean fourSequentialTriplets = false;
		// A suit needs at least 12 tiles to hold four triplets, so smaller suits are not scanned.
		if (numSets == 4) { // Yaku 11
			if (man > 11) {
				for (int i = 0; i < countsMan.length - 3; i++) {
					if (countsMan[i] > 2 && countsMan[i+1] > 2 && countsMan[i+2] > 2 && countsMan[i+3] > 2) {
						fourSequentialTriplets = true;
					}
				}
			}
			if (pin > 11) {
				for (int i = 0; i < countsPin.length - 3; i++) {
					if (countsPin[i] > 2 && countsPin[i+1] > 2 && countsPin[i+2] > 2 && countsPin[i+3] > 2) {
						fourSequentialTriplets = true;
					}
				}
			}
			if (sou > 11) {
				for (int i = 0; i < countsSou.length - 3; i++) {
					if (countsSou[i] > 2 && countsSou[i+1] > 2 && countsSou[i+2] > 2 && countsSou[i+3] > 2) {
						fourSequentialTriplets = true;
					}
				}
			}
		}
		if (fourSequentialTriplets)
			collected.addElement(new int[] { 11, 32 });
		if (concealedTriplets == 4)
			collected.addElement(new int[] { 12, 32 });
		if (isSevenPairs && countsPin[1] == 2 && countsPin[2] == 2 && countsPin[3] == 2 && countsPin[4] == 2 && countsPin[5] == 2 && countsPin[6] == 2 && countsPin[7] == 2)
			collected.addElement(new int[] { 13, 32 });
		if (countsHonors[4] > 2 && countsHonors[5] > 2 && countsHonors[6] > 2 && !isSevenPairs)
			collected.addElement(new int[] { 14, 32 });
		if (countsHonors[0] > 2 && countsHonors[1] > 2 && countsHonors[2] > 2 && countsHonors[3] > 2 && !isSevenPairs)
			collected.addElement(new int[] { 15, 48 });
		// All four of honor indexes 0 to 3 need at least two copies, and at least one of them
		// exactly two.
		if (countsHonors[0] > 1 && countsHonors[1] > 1 && countsHonors[2] > 1 && countsHonors[3] > 1 && (countsHonors[0] == 2 || countsHonors[1] == 2 || countsHonors[2] == 2 || countsHonors[3] == 2) && !isSevenPairs)
			collected.addElement(new int[] { 16, 32 });
		// Only the player in bankerSeat gets id 19 when discards[0] is negative. Others get 17 or
		// 18 by selfDrawn.
		if (bankerSeat == playerIdx) {
			if (players[playerIdx].tiles[0] < 0)
				collected.addElement(new int[] { 19, 32 });
		} else if (players[playerIdx].tiles[0] < 0) {
			if (players[playerIdx].selfDrawn)
				collected.addElement(new int[] { 17, 32 });
			else
				collected.addElement(new int[] { 18, 32 });
		}
		if (allEvenFlag)
			collected.addElement(new int[] { 21, 1 });
		if (players[playerIdx].bonusFlag)
			collected.addElement(new int[] { 22, 1 });
		boolean hasFullStraight = false;
		// For each suit holding every rank, one of each is removed and the rest is tested with
		// isWinningHand. All four copies are refilled from the combined counts first, so an
		// earlier suit's removal does not carry over.
		if (man > 8 || pin > 8 || sou > 8) {
			if (man > 8) {
				boolean manHasAllNine = true;
				for (int i = 0; i < countsMan.length; i++) {
					if (countsMan[i] == 0) {
						manHasAllNine = false;
					}
				}
				if (manHasAllNine) {
					copyArray(cpMan, countsMan);
					copyArray(cpPin, countsPin);
					copyArray(cpSou, countsSou);
					copyArray(cpHonors, countsHonors);
					for (int i = 0; i < cpMan.length; i++) {
						cpMan[i] = cpMan[i]-1;
					}
					if (isWinningHand(cpMan, cpPin, cpSou, cpHonors)) {
						hasFullStraight = true;
					}
				}
			}
			if (pin > 8) {
				boolean pinHasAllNine = true;
				for (int i = 0; i < countsPin.length; i++) {
					if (countsPin[i] == 0) {
						pinHasAllNine = false;
					}
				}
				if (pinHasAllNine) {
					copyArray(cpMan, countsMan);
					copyArray(cpPin, countsPin);
					copyArray(cpSou, countsSou);
					copyArray(cpHonors, countsHonors);
					for (int i = 0; i < cpPin.length; i++) {
						cpPin[i] = cpPin[i]-1;
					}
					if (isWinningHand(cpMan, cpPin, cpSou, cpHonors)) {
						hasFullStraight = true;
					}
				}
			}
			if (sou > 8) {
				boolean souHasAllNine = true;
				for (int i = 0; i < countsSou.length; i++) {
					if (countsSou[i] == 0) {
						souHasAllNine = false;
					}
				}
				if (souHasAllNine) {
					copyArray(cpMan, countsMan);
					copyArray(cpPin, countsPin);
					copyArray(cpSou, countsSou);
					copyArray(cpHonors, countsHonors);
					for (int i = 0; i < cpSou.length; i++) {
						cpSou[i] = cpSou[i]-1;
					}
					if (isWinningHand(cpMan, cpPin, cpSou, cpHonors)) {
						hasFullStraight = true;
					}
				}
			}
			if (hasFullStraight)
				collected.addElement(new int[] { 23, isConcealed ? 2 : 1 });
		}
		if (countsHonors[4] > 1 && countsHonors[5] > 1 && countsHonors[6] > 1 && (countsHonors[4] == 2 || countsHonors[5] == 2 || countsHonors[6] == 2) && !isSevenPairs)
			collected.addElement(new int[] { 24, 2 });
		// Only one suit and no honors; worth one more when isConcealed holds.
		if (honors == 0 && ((man == 0 && pin == 0) || (man == 0 && sou == 0) || (pin == 0 && sou == 0)))
			collected.addElement(new int[] { 25, isConcealed ? 6 : 5 });
		// One suit plus honors; the last term rules out an all-honor hand.
		if (honors > 0 && ((man == 0 && pin == 0) || (man == 0 && sou == 0) || (pin == 0 && sou == 0)) && man + pin + sou > 0)
			collected.addElement(new int[] { 26, isConcealed ? 3 : 2 });
		// Four sets, honors present, and every suit tile a rank 1 or rank 9.
		if (numSets == 4 && honors > 0 && man + pin + sou > 0 && (manSimples + pinSimples + souSimples) == 0)
			collected.addElement(new int[] { 27, 2 });
		if (honors == 0 && man + pin + sou > 0 && terminalInEveryGroup && !isSevenPairs)
			collected.addElement(new int[] { 28, isConcealed ? 3 : 2 });
		if (honors > 0 && man + pin + sou > 0 && terminalInEveryGroup && !isSevenPairs)
			collected.addElement(new int[] { 29, isConcealed ? 2 : 1 });
		// One entry is added for every rank that has triplets in all three suits.
		if (numSets > 2) { // Yaku 30
			for (int i = 0; i < 9; i++) {
				if (countsMan[i] > 2 && countsPin[i] > 2 && countsSou[i] > 2) {
					collected.addElement(new int[] {30, 2});
				}
			}
		}
		boolean threeSequentialTriplets = false;
		// Skipped when four consecutive triplets were found, so the two patterns are never both
		// reported.
		if (numSets > 2 && !fourSequentialTriplets) {
			if (man > 8) {
				for (int i = 0; i < countsMan.length - 2; i++) {
					if (countsMan[i] > 2 && countsMan[i+1] > 2 && countsMan[i+2] > 2) {
						threeSequentialTriplets = true;
					}
				}
			}
			if (pin > 8) {
				for (int i = 0; i < countsPin.length - 2; i++) {
					if (countsPin[i] > 2 && countsPin[i+1] > 2 && countsPin[i+2] > 2) {
						threeSequentialTriplets = true;
					}
				}
			}
			if (sou > 8) {
				for (int i = 0; i < countsSou.length - 2; i++) {
					if (countsSou[i] > 2 && countsSou[i+1] > 2 && countsSou[i+2] > 2) {
						threeSequentialTriplets = true;
					}
				}
			}
			if (threeSequentialTriplets) {
				collected.addElement(new int[] { 31, 2 });
			}
		}
		if (concealedTriplets == 3)
			collected.addElement(new int[] { 32, 2 });
		// Starts 0 to 6 cover runs beginning at ranks 1 to 7. Each start where all three suits
		// hold the run, and the full copied hand passes isWinningHand, adds its own entry.
		if (man > 2 && pin > 2 && sou > 2) { // Yaku 33
			copyArray(cpMan, countsMan);
			copyArray(cpPin, countsPin);
			copyArray(cpSou, countsSou);
			copyArray(cpHonors, countsHonors);
			for (int i = 0; i < 1+6; i++) {
				if (cpMan[i] > 0 && cpMan[i+1] > 0 && cpMan[i+2] > 0 && cpPin[i] > 0 && cpPin[i+1] > 0 && cpPin[i+2] > 0 && cpSou[i] > 0 && cpSou[i+1] > 0 && cpSou[i+2] > 0) {
					if (isWinningHand(cpMan, cpPin, cpSou, cpHonors)) {
						collected.addElement(new int[] {33, 2});
					}
				}
			}
		}
		if (numSets == 4 && noChows)
			collected.addElement(new int[] { 34, isConcealed ? 3 : 2 });
		if (isSevenPairs)
			collected.addElement(new int[] { 35, 2 });
		// Needs more than five tiles in some suit to hold two copies of one run.
		if (man > 5 || pin > 5 || sou > 5) {
			// Count the doubled sequences that still leave a winning hand
			int pairCount = 0;
			copyArray(cpMan, countsMan);
			copyArray(cpPin, countsPin);
			copyArray(cpSou, countsSou);
			copyArray(cpHonors, countsHonors);
			// For each start and suit, two copies of the run are removed and the hand is retested.
			// The copies are then refilled from the combined counts, and the removal is applied
			// again only if the hand still won.
			for (int j = 0; j < 7; j++) {
				if (cpMan[j] > 1 && cpMan[j+1] > 1 && cpMan[j+2] > 1) {
					cpMan[j] -= 2; cpMan[j+1] -= 2; cpMan[j+2] -= 2;
					boolean stillWins = false;
					if (isWinningHand(cpMan, cpPin, cpSou, cpHonors)) {
						pairCount++; stillWins = true;
					}
					copyArray(cpMan, countsMan);
					copyArray(cpPin, countsPin);
					copyArray(cpSou, countsSou);
					copyArray(cpHonors, countsHonors);
					if (stillWins) {
						cpMan[j] -= 2; cpMan[j+1] -= 2; cpMan[j+2] -= 2;
					}
				}
				if (cpPin[j] > 1 && cpPin[j+1] > 1 && cpPin[j+2] > 1) {
					cpPin[j] -= 2; cpPin[j+1] -= 2; cpPin[j+2] -= 2;
					boolean stillWins = false;
					if (isWinningHand(cpMan, cpPin, cpSou, cpHonors)) {
						pairCount++; stillWins = true;
					}
					copyArray(cpMan, countsMan);
					copyArray(cpPin, countsPin);
					copyArray(cpSou, countsSou);
					copyArray(cpHonors, countsHonors);
					if (stillWins) {
						cpPin[j] -= 2; cpPin[j+1] -= 2; cpPin[j+2] -= 2;
					}
				}
				if (cpSou[j] > 1 && cpSou[j+1] > 1 && cpSou[j+2] > 1) {
					cpSou[j] -= 2; cpSou[j+1] -= 2; cpSou[j+2] -= 2;
					boolean stillWins = false;
					if (isWinningHand(cpMan, cpPin, cpSou, cpHonors)) {
						pairCount++; stillWins = true;
					}
					copyArray(cpMan, countsMan);
					copyArray(cpPin, countsPin);
					copyArray(cpSou, countsSou);
					copyArray(cpHonors, countsHonors);
					if (stillWins) {
						cpSou[j] -= 2; cpSou[j+1] -= 2; cpSou[j+2] -= 2;
					}
				}
			}
			// One doubled run counts only with isConcealed; two count either way at a lower
			// value.
			if (pairCount == 1 && !fourSequentialTriplets && !threeSequentialTriplets && isConcealed)
				collected.addElement(new int[] { 36, 1 });
			if (pairCount == 2 && !fourSequentialTriplets && !threeSequentialTriplets)
				collected.addElement(new int[] { 37, isConcealed ? 2 : 1 });
		}
		// All 14 tiles are ranks 2 to 8.
		if ((manSimples + souSimples + pinSimples) == 14) {
			collected.addElement(new int[] { 39, 1 });
		}
		if (hasFullStraight) {
			// Needs a full straight plus exactly five tiles between honor indexes 0 and 3.
			if (countsHonors[0] + countsHonors[3] == 5) {
				collected.addElement(new int[] { 40, 32 });
			}
		}
	}

	/**
	 * Adds every element, so an empty array gives 0.
	 */
	private static int sum(int values[])
	{
		int result = 0;

		for (int i = 0; i < values.length; ++i)
			result += values[i];

		return result;
	}

	// Insertion sort of the melds by type, up to the first empty slot.
	private static void sortByType(int meld[][])
	{
		// Rows are moved as array references, so each meld's type and tile stay together.
		for (int i = 1; i < meld.length; ++i) {
			if (meld[i][0] == -1)
				break;
			if (meld[i][0] < meld[i - 1][0]) {
				int[] moved = meld[i];
				int j = i - 1;
				// Runs at least once, since meld[i-1] is known to be larger; j >= 0 is tested
				// before meld[j] is read. Example: types [3, 1] gives moved = [1,…], shifts row 0
				// up, ends with j = -1 and puts moved at index 0.
				do
					meld[j + 1] = meld[j];
				while (--j >= 0 && moved[0] < meld[j][0]);
				meld[j + 1] = moved;
			}
		}
	}

/*
 * Holds the state of a tile game screen and does two separate jobs. The static half keeps a queue
 * of animated effects: addEffect appends a record, and updateEffects advances and draws each
 * record one frame per call through SpriteManager, using the drawSymbols and drawCenterIcon
 * helpers. The instance half analyses a hand given as per-suit count arrays: man, pin and sou have
 * 9 ranks each and honor has 7, mapped to one index space 0–33 as man 0–8, pin 9–17, sou 18–26,
 * honor 27–33. findBestTile and findWaitingTiles pick discards and waits, and the recursive
 * decomposers report through the shared fields minLeftover, bestIndex and pairTaken, which callers must
 * reset before each search.
 */

    /**
     * Picks a tile to discard: first an honor held once, then an isolated suit tile, then the
     * highest leftover found by calcShanten, trying honors, man, pin and sou in that order.
     */
    private int findBestTile(int[] man, int[] pin, int[] sou, int[] honor) {
        int i;
        // The first honor held exactly once is returned at once as 27 plus its position.
        for (i = 0; i < honor.length; i++) {
            if (honor[i] == 1) {
                return i + 9 * 3;
            }
        }
        for (i = 0; i < man.length; i++) {
            // A suit tile is isolated when it is held once and no tile of the same suit lies
            // within two ranks on either side; the i<1, i<2, i>7 and i>6 guards keep neighbour
            // reads inside 0–8. For example, man {0,0,1,0,0,1,1,0,0} returns 2, because ranks 0,
            // 1, 3 and 4 are all empty. Ranks are scanned across all three suits together, so the
            // lower rank wins, and at the same rank man beats pin, which beats sou.
            if (man[i] == 1 && (i < 1 || man[i - 1] == 0) && (i < 2 || man[i - 2] == 0) && (i > 7 || man[i + 1] == 0) && (i > 6 || man[i + 2] == 0)) {
                return i;
            }
            if (pin[i] == 1 && (i < 1 || pin[i - 1] == 0) && (i < 2 || pin[i - 2] == 0) && (i > 7 || pin[i + 1] == 0) && (i > 6 || pin[i + 2] == 0)) {
                return i + 9;
            }
            if (sou[i] == 1 && (i < 1 || sou[i - 1] == 0) && (i < 2 || sou[i - 2] == 0) && (i > 7 || sou[i + 1] == 0) && (i > 6 || sou[i + 2] == 0)) {
                return i + 9 * 2;
            }
        }
        // The copies exist because calcShanten changes the arrays it is given and does not always
        // restore them.
        int[] newMans = new int[man.length];
        int[] newPins = new int[pin.length];
        int[] newSous = new int[sou.length];
        int[] newHonors = new int[honor.length];
        for (i = 0; i < newHonors.length; i++) {
            newHonors[i] = honor[i];
        }
        for (i = 0; i < man.length; i++) {
            newMans[i] = man[i];
            newPins[i] = pin[i];
            newSous[i] = sou[i];
        }
        // pairTaken is cleared only here, so a pair taken during the honor search still counts as
        // taken during the suit searches that follow.
        pairTaken = false;
        // Each array is searched with a fresh minLeftover and bestIndex, so the first array that leaves
        // any tile over decides the result.
        minLeftover = 14;
        bestIndex = -1;
        calcShanten(newHonors);
        if (bestIndex >= 0) {
            return bestIndex + 9 * 3;
        }
        minLeftover = 14;
        bestIndex = -1;
        calcShanten(newMans);
        if (bestIndex >= 0) {
            return bestIndex + 0;
        }
        minLeftover = 14;
        bestIndex = -1;
        calcShanten(newPins);
        if (bestIndex >= 0) {
            return bestIndex + 9;
        }
        minLeftover = 14;
        bestIndex = -1;
        calcShanten(newSous);
        if (bestIndex >= 0) {
            return bestIndex + 9 * 2;
        }
        // If every array decomposes with nothing left over, 0 is returned, which is the same value
        // as the first man tile.
        return 0;
    }

    /**
     * Steps every queued effect by one frame: it builds that effect type's frame tables, draws,
     * moves the record, and drops it when its frames are used up.
     */
    private static void updateEffects() {
        int i = 0;
        while (i < effectList.size()) {
            byte[] xTable;
            int[] record = (int[]) effectList.elementAt(i);
            int imageId = -1;
            byte[] frameTable = null;
            switch (record[3]) {
                // Types 0, 1, 5 and 8 use a 12-frame table that maps frames 0–2, 3–5, 6–8 and 9–11
                // to icons 0–3 through drawCenterIcon; they never move the record.
                case 0:
                    byte[] type0Frames = new byte[12];
                    type0Frames[3] = 1;
                    type0Frames[4] = 1;
                    type0Frames[5] = 1;
                    type0Frames[6] = 2;
                    type0Frames[7] = 2;
                    type0Frames[8] = 2;
                    type0Frames[9] = 3;
                    type0Frames[10] = 3;
                    type0Frames[11] = 3;
                    frameTable = type0Frames;
                    GameScreen.drawCenterIcon(frameTable[record[2]]);
                    break;

                case 1:
                    byte[] type1Frames = new byte[12];
                    type1Frames[3] = 1;
                    type1Frames[4] = 1;
                    type1Frames[5] = 1;
                    type1Frames[6] = 2;
                    type1Frames[7] = 2;
                    type1Frames[8] = 2;
                    type1Frames[9] = 3;
                    type1Frames[10] = 3;
                    type1Frames[11] = 3;
                    frameTable = type1Frames;
                    GameScreen.drawCenterIcon(frameTable[record[2]]);
                    break;

                // Types 2, 4, 6, 7 and 10 share one layout. frameRegions rows are passed to
                // addImageFromBytes. frameTable sends frame 0 to row 0, frame 1 to row 1 and frames
                // 2–9 to row 2. yOffsets is the upward step for each frame. xOffsets and altXOffsets
                // point to the same array of zeros, so x does not change. Only the row bytes and
                // imageId differ between these types.
                case 2:
                    byte[][] type2Regions = new byte[3][];
                    byte[] type2Region0 = new byte[4];
                    type2Region0[2] = 50;
                    type2Region0[3] = 53;
                    type2Regions[0] = type2Region0;
                    byte[] type2Region1 = new byte[4];
                    type2Region1[2] = 50;
                    type2Region1[3] = 53;
                    type2Regions[1] = type2Region1;
                    byte[] type2Region2 = new byte[4];
                    type2Region2[2] = 50;
                    type2Region2[3] = 53;
                    type2Regions[2] = type2Region2;
                    frameRegions = type2Regions;
                    byte[] type2Frames = new byte[10];
                    type2Frames[1] = 1;
                    type2Frames[2] = 2;
                    type2Frames[3] = 2;
                    type2Frames[4] = 2;
                    type2Frames[5] = 2;
                    type2Frames[6] = 2;
                    type2Frames[7] = 2;
                    type2Frames[8] = 2;
                    type2Frames[9] = 2;
                    frameTable = type2Frames;
                    byte[] type2YOffsets = new byte[10];
                    type2YOffsets[1] = 8;
                    type2YOffsets[2] = 8;
                    type2YOffsets[3] = 8;
                    type2YOffsets[4] = 16;
                    type2YOffsets[5] = 16;
                    type2YOffsets[6] = 16;
                    type2YOffsets[7] = 32;
                    type2YOffsets[8] = 32;
                    type2YOffsets[9] = 32;
                    yOffsets = type2YOffsets;
                    byte[] type2XOffsets = new byte[10];
                    xOffsets = type2XOffsets;
                    altXOffsets = type2XOffsets;
                    imageId = 3;
                    break;

                // Same layout as type 2, with its own row bytes and image.
                case 4:
                    byte[][] type4Regions = new byte[3][];
                    byte[] type4Region0 = new byte[4];
                    type4Region0[2] = 54;
                    type4Region0[3] = 48;
                    type4Regions[0] = type4Region0;
                    byte[] type4Region1 = new byte[4];
                    type4Region1[2] = 54;
                    type4Region1[3] = 48;
                    type4Regions[1] = type4Region1;
                    byte[] type4Region2 = new byte[4];
                    type4Region2[2] = 54;
                    type4Region2[3] = 48;
                    type4Regions[2] = type4Region2;
                    frameRegions = type4Regions;
                    byte[] type4Frames = new byte[10];
                    type4Frames[1] = 1;
                    type4Frames[2] = 2;
                    type4Frames[3] = 2;
                    type4Frames[4] = 2;
                    type4Frames[5] = 2;
                    type4Frames[6] = 2;
                    type4Frames[7] = 2;
                    type4Frames[8] = 2;
                    type4Frames[9] = 2;
                    frameTable = type4Frames;
                    byte[] type4YOffsets = new byte[10];
                    type4YOffsets[1] = 8;
                    type4YOffsets[2] = 8;
                    type4YOffsets[3] = 8;
                    type4YOffsets[4] = 16;
                    type4YOffsets[5] = 16;
                    type4YOffsets[6] = 16;
                    type4YOffsets[7] = 32;
                    type4YOffsets[8] = 32;
                    type4YOffsets[9] = 32;
                    yOffsets = type4YOffsets;
                    byte[] type4XOffsets = new byte[10];
                    xOffsets = type4XOffsets;
                    altXOffsets = type4XOffsets;
                    imageId = 41;
                    break;

                case 5:
                    byte[] type5Frames = new byte[12];
                    type5Frames[3] = 1;
                    type5Frames[4] = 1;
                    type5Frames[5] = 1;
                    type5Frames[6] = 2;
                    type5Frames[7] = 2;
                    type5Frames[8] = 2;
                    type5Frames[9] = 3;
                    type5Frames[10] = 3;
                    type5Frames[11] = 3;
                    frameTable = type5Frames;
                    GameScreen.drawCenterIcon(frameTable[record[2]]);
                    break;

                // Same layout as type 2, with its own row bytes and image.
                case 6:
                    byte[][] type6Regions = new byte[3][];
                    byte[] type6Region0 = new byte[4];
                    type6Region0[2] = 50;
                    type6Region0[3] = 52;
                    type6Regions[0] = type6Region0;
                    byte[] type6Region1 = new byte[4];
                    type6Region1[2] = 50;
                    type6Region1[3] = 52;
                    type6Regions[1] = type6Region1;
                    byte[] type6Region2 = new byte[4];
                    type6Region2[2] = 50;
                    type6Region2[3] = 52;
                    type6Regions[2] = type6Region2;
                    frameRegions = type6Regions;
                    byte[] type6Frames = new byte[10];
                    type6Frames[1] = 1;
                    type6Frames[2] = 2;
                    type6Frames[3] = 2;
                    type6Frames[4] = 2;
                    type6Frames[5] = 2;
                    type6Frames[6] = 2;
                    type6Frames[7] = 2;
                    type6Frames[8] = 2;
                    type6Frames[9] = 2;
                    frameTable = type6Frames;
                    byte[] type6YOffsets = new byte[10];
                    type6YOffsets[1] = 8;
                    type6YOffsets[2] = 8;
                    type6YOffsets[3] = 8;
                    type6YOffsets[4] = 16;
                    type6YOffsets[5] = 16;
                    type6YOffsets[6] = 16;
                    type6YOffsets[7] = 32;
                    type6YOffsets[8] = 32;
                    type6YOffsets[9] = 32;
                    yOffsets = type6YOffsets;
                    byte[] type6XOffsets = new byte[10];
                    xOffsets = type6XOffsets;
                    altXOffsets = type6XOffsets;
                    imageId = 17;
                    break;

                // Same ten-frame layout as type 2, with a four-row frameRegions and its own image.
                case 7:
                    byte[][] type7Regions = new byte[4][];
                    byte[] type7Region0 = new byte[4];
                    type7Region0[2] = 46;
                    type7Region0[3] = 53;
                    type7Regions[0] = type7Region0;
                    byte[] type7Region1 = new byte[4];
                    type7Region1[2] = 46;
                    type7Region1[3] = 53;
                    type7Regions[1] = type7Region1;
                    byte[] type7Region2 = new byte[4];
                    type7Region2[2] = 46;
                    type7Region2[3] = 53;
                    type7Regions[2] = type7Region2;
                    byte[] type7Region3 = new byte[4];
                    type7Region3[2] = 46;
                    type7Region3[3] = 53;
                    type7Regions[3] = type7Region3;
                    frameRegions = type7Regions;
                    byte[] type7Frames = new byte[10];
                    type7Frames[1] = 1;
                    type7Frames[2] = 2;
                    type7Frames[3] = 2;
                    type7Frames[4] = 2;
                    type7Frames[5] = 2;
                    type7Frames[6] = 2;
                    type7Frames[7] = 2;
                    type7Frames[8] = 2;
                    type7Frames[9] = 2;
                    frameTable = type7Frames;
                    byte[] type7YOffsets = new byte[10];
                    type7YOffsets[1] = 8;
                    type7YOffsets[2] = 8;
                    type7YOffsets[3] = 8;
                    type7YOffsets[4] = 16;
                    type7YOffsets[5] = 16;
                    type7YOffsets[6] = 16;
                    type7YOffsets[7] = 32;
                    type7YOffsets[8] = 32;
                    type7YOffsets[9] = 32;
                    yOffsets = type7YOffsets;
                    byte[] type7XOffsets = new byte[10];
                    xOffsets = type7XOffsets;
                    altXOffsets = type7XOffsets;
                    imageId = 20;
                    break;

                case 8:
                    byte[] type8Frames = new byte[12];
                    type8Frames[3] = 1;
                    type8Frames[4] = 1;
                    type8Frames[5] = 1;
                    type8Frames[6] = 2;
                    type8Frames[7] = 2;
                    type8Frames[8] = 2;
                    type8Frames[9] = 3;
                    type8Frames[10] = 3;
                    type8Frames[11] = 3;
                    frameTable = type8Frames;
                    GameScreen.drawCenterIcon(frameTable[record[2]]);
                    break;

                // Type 9 sets only frameRegions and a 4-frame table stepping through rows 0–3. imageId
                // stays -1, and the x and y steps come from the tables the last layout-building
                // record assigned.
                case 9:
                    byte[][] type9Regions = new byte[4][];
                    byte[] type9Region0 = new byte[4];
                    type9Region0[1] = 13;
                    type9Region0[2] = 17;
                    type9Region0[3] = 18;
                    type9Regions[0] = type9Region0;
                    byte[] type9Region1 = new byte[4];
                    type9Region1[0] = 17;
                    type9Region1[1] = 9;
                    type9Region1[2] = 28;
                    type9Region1[3] = 26;
                    type9Regions[1] = type9Region1;
                    byte[] type9Region2 = new byte[4];
                    type9Region2[0] = 45;
                    type9Region2[1] = 2;
                    type9Region2[2] = 40;
                    type9Region2[3] = 40;
                    type9Regions[2] = type9Region2;
                    byte[] type9Region3 = new byte[4];
                    type9Region3[0] = 86;
                    type9Region3[2] = 42;
                    type9Region3[3] = 44;
                    type9Regions[3] = type9Region3;
                    frameRegions = type9Regions;
                    byte[] type9Frames = new byte[4];
                    type9Frames[1] = 1;
                    type9Frames[2] = 2;
                    type9Frames[3] = 3;
                    frameTable = type9Frames;
                    break;

                case 10:
                    byte[][] type10Regions = new byte[3][];
                    byte[] type10Region0 = new byte[4];
                    type10Region0[2] = 49;
                    type10Region0[3] = 55;
                    type10Regions[0] = type10Region0;
                    byte[] type10Region1 = new byte[4];
                    type10Region1[2] = 49;
                    type10Region1[3] = 55;
                    type10Regions[1] = type10Region1;
                    byte[] type10Region2 = new byte[4];
                    type10Region2[2] = 49;
                    type10Region2[3] = 55;
                    type10Regions[2] = type10Region2;
                    frameRegions = type10Regions;
                    byte[] type10Frames = new byte[10];
                    type10Frames[1] = 1;
                    type10Frames[2] = 2;
                    type10Frames[3] = 2;
                    type10Frames[4] = 2;
                    type10Frames[5] = 2;
                    type10Frames[6] = 2;
                    type10Frames[7] = 2;
                    type10Frames[8] = 2;
                    type10Frames[9] = 2;
                    frameTable = type10Frames;
                    byte[] type10YOffsets = new byte[10];
                    type10YOffsets[1] = 8;
                    type10YOffsets[2] = 8;
                    type10YOffsets[3] = 8;
                    type10YOffsets[4] = 16;
                    type10YOffsets[5] = 16;
                    type10YOffsets[6] = 16;
                    type10YOffsets[7] = 32;
                    type10YOffsets[8] = 32;
                    type10YOffsets[9] = 32;
                    yOffsets = type10YOffsets;
                    byte[] type10XOffsets = new byte[10];
                    xOffsets = type10XOffsets;
                    altXOffsets = type10XOffsets;
                    imageId = 54;
                    break;

                // Type 11 is kept out of the drawing branch below, so only the length of its
                // 12-frame table affects it: the record lasts 12 calls.
                case 11:
                    byte[][] type11Regions = new byte[6][];
                    byte[] type11Region0 = new byte[4];
                    type11Region0[2] = 53;
                    type11Region0[3] = 44;
                    type11Regions[0] = type11Region0;
                    byte[] type11Region1 = new byte[4];
                    type11Region1[0] = 54;
                    type11Region1[2] = 53;
                    type11Region1[3] = 46;
                    type11Regions[1] = type11Region1;
                    byte[] type11Region2 = new byte[4];
                    type11Region2[1] = 44;
                    type11Region2[2] = 36;
                    type11Region2[3] = 26;
                    type11Regions[2] = type11Region2;
                    byte[] type11Region3 = new byte[4];
                    type11Region3[0] = 41;
                    type11Region3[1] = 46;
                    type11Region3[2] = 39;
                    type11Region3[3] = 26;
                    type11Regions[3] = type11Region3;
                    byte[] type11Region4 = new byte[4];
                    type11Region4[1] = 73;
                    type11Region4[2] = 41;
                    type11Region4[3] = 26;
                    type11Regions[4] = type11Region4;
                    byte[] type11Region5 = new byte[4];
                    type11Region5[0] = 41;
                    type11Region5[1] = 73;
                    type11Region5[2] = 39;
                    type11Region5[3] = 26;
                    type11Regions[5] = type11Region5;
                    frameRegions = type11Regions;
                    byte[] type11Frames = new byte[12];
                    type11Frames[3] = 1;
                    type11Frames[4] = 1;
                    type11Frames[5] = 1;
                    type11Frames[6] = 2;
                    type11Frames[7] = 2;
                    type11Frames[8] = 2;
                    type11Frames[9] = 3;
                    type11Frames[10] = 3;
                    type11Frames[11] = 3;
                    frameTable = type11Frames;
                    break;

                // Type 12 lasts six frames. frameTable counts 0–5 and is used as the slide
                // multiplier, and yOffsets gives a vertical offset that shrinks from 5 to 1.
                case 12:
                    byte[] type12Frames = new byte[6];
                    type12Frames[1] = 1;
                    type12Frames[2] = 2;
                    type12Frames[3] = 3;
                    type12Frames[4] = 4;
                    type12Frames[5] = 5;
                    frameTable = type12Frames;
                    byte[] type12YOffsets = new byte[6];
                    type12YOffsets[0] = 5;
                    type12YOffsets[1] = 4;
                    type12YOffsets[2] = 3;
                    type12YOffsets[3] = 2;
                    type12YOffsets[4] = 1;
                    yOffsets = type12YOffsets;
            }
            if (record[3] == 12) {
                // leftStep is one twelfth of the horizontal space left beside images 69 and 30. rightStep
                // is a sixth of half that space plus the width of image 69. With widths 100 and
                // 80, the free space is 60, so leftStep = 5 and rightStep = (30+100)/6 = 21.
                int leftStep = (240 - (SpriteManager.getImage(69).getWidth() + SpriteManager.getImage(30).getWidth())) / 12;
                int rightStep = ((240 - (SpriteManager.getImage(69).getWidth() + SpriteManager.getImage(30).getWidth())) / 2
                        + SpriteManager.getImage(69).getWidth()) / 6;
                // Image 69 slides right from x = 0 while image 30 slides left from the right edge
                // of the 240-wide area, both centred vertically in 320 plus the shrinking offset.
                SpriteManager.addImage(69,
                        leftStep * frameTable[record[2]],
                        ((320 - SpriteManager.getImage(69).getHeight()) / 2) + yOffsets[record[2]], 36, (byte) 0, 200);
                SpriteManager.addImage(30,
                        240 - SpriteManager.getImage(30).getWidth() - rightStep * frameTable[record[2]],
                        ((320 - SpriteManager.getImage(30).getHeight()) / 2) + yOffsets[record[2]], 36, (byte) 0, 200);
            }
            // Drawing branch, taken only by types whose position tables are used; types 0, 1, 5,
            // 8, 11 and 12 were handled above or only count frames.
            if (record[3] != 11 && record[3] != 1 && record[3] != 12 && record[3] != 0 && record[3] != 5 && record[3] != 8) {
                // The speed slot record[4] chooses the x-step table: 0 selects xOffsets, anything
                // else altXOffsets.
                xTable = (record[4] == 0
                        ? xOffsets
                        : altXOffsets);
                // The position is stored back into the record, so movement carries over between
                // calls, and subtracting yOffsets moves the effect up. Over ten frames of type 2 the
                // record rises 2×(0+3×8+3×16+3×32) = 336 pixels.
                record[0] += xTable[record[2]];
                record[1] -= yOffsets[record[2]];
                SpriteManager.addImageFromBytes(imageId, record[0], record[1], frameRegions[frameTable[record[2]]], 36, (byte) 0, 200);
                // The position is advanced a second time before the symbols are drawn
                record[0] += xTable[record[2]];
                record[1] -= yOffsets[record[2]];
                // The symbol cluster is drawn at the position after the second step, with its
                // image chosen by the running effectTick.
                GameScreen.drawSymbols(effectTick % 4, record[0], record[1]);
            }
            // When the frame counter reaches the table length, the record is removed, and the i--
            // offsets the shift of later records into slot i so that none is skipped.
            if (++record[2] == frameTable.length) {
                effectList.removeElementAt(i);
                i--;
            }
            effectTick++;
            i++;
        }
    }

    /**
     * Draws twelve copies of one of images 61–64, chosen by n, at fixed offsets from (x, y). Each
     * copy is shifted 5 pixels left and up and lifted by the height of image 3, so the cluster
     * sits above the given point.
     */
    private static void drawSymbols(int n, int x, int y) {
        int[][] symbolOffsets = new int[][]{
            {5, 2}, {20, 0}, {45, 3}, {65, 7}, {5, 26},
            {13, 31}, {35, 25}, {52, 29}, {6, 49}, {20, 53},
            {45, 48}, {55, 60}
        };
        int[] symbolImages = new int[]{61, 62, 63, 64};
        for (int si = 0; si < 12; si++) {
            SpriteManager.addImage(symbolImages[n], x + symbolOffsets[si][0] - 5, y + symbolOffsets[si][1] - 5 - SpriteManager.getImage(3).getHeight(), 3, (byte) 0, 300);
        }
        symbolDrawCount++;
    }

    /**
     * Maps icon index 0–3 to images 11–14 and draws it at (120, 160), the middle of the 240 by 320
     * area used elsewhere; any other index throws ArrayIndexOutOfBoundsException.
     */
    private static void drawCenterIcon(int index) {
        int[] iconImages = new int[]{11, 12, 13, 14};
        SpriteManager.addImage(iconImages[index], 120, 160, 3, (byte) 0, 300);
    }

    private void delayNextTurn() {
        startTurnTimer = 3;
    }

    /**
     * Queues an effect record {x, y, frame 0, effect type, speed selector, constant, index};
     * updateEffects reads slots 0 to 4.
     */
    private static void addEffect(int x, int y, int effect, int speed, int index) {
        effectList.addElement(new int[]{x, y, 0, effect, speed, 16777215, index});
    }

    /**
     * Recursively strips pairs, runs and triplets from one count array and returns the number of
     * tiles left. Whenever a leftover total is lower than minLeftover, it records that total in minLeftover
     * and the highest leftover index in bestIndex. For example, with {2,1,0,0,0,0,0,0,0}, minLeftover 14
     * and pairTaken false, taking the pair leaves {0,1,...}, which sums to 1, so minLeftover becomes 1 and
     * bestIndex becomes 1. The pair is then put back, and the later total of 3 does not improve on
     * 1.
     */
    private int calcShanten(int[] tiles) {
        int i;
        // A 7-long array is treated as honors. It has no runs, and its removals are never undone,
        // so the array stays changed after the call.
        if (tiles.length == 7) {
            for (i = 0; i < tiles.length; i++) {
                if (tiles[i] == 3 || tiles[i] == 4) {
                    tiles[i] = 0;
                    calcShanten(tiles);
                }
                if (tiles[i] == 2 && !pairTaken) {
                    tiles[i] = 0;
                    pairTaken = true;
                    calcShanten(tiles);
                }
            }
        } else {
            // Suit branch: each removal (pair, run, triplet) is undone when the recursion leaves
            // tiles behind, and kept when it returns 0.
            for (i = 0; i < tiles.length; i++) {
                if (!pairTaken && tiles[i] >= 2) {
                    tiles[i] -= 2;
                    pairTaken = true;
                    if (calcShanten(tiles) != 0) {
                        tiles[i] += 2;
                        pairTaken = false;
                    }
                }

                // The i < 7 bound keeps i+2 inside ranks 0–8, so a run never reaches past the last
                // rank.
                if (tiles[i] != 0 && i < 7 && tiles[i + 1] != 0 && tiles[i + 2] != 0) {
                    tiles[i]--;
                    tiles[i + 1]--;
                    tiles[i + 2]--;

                    if (calcShanten(tiles) != 0) {
                        tiles[i]++;
                        tiles[i + 1]++;
                        tiles[i + 2]++;
                    }
                }
                // Three or four copies are removed together, and n restores the original count
                // when the rest of the array does not clear.
                if (tiles[i] == 3 || tiles[i] == 4) {
                    int n = tiles[i];
                    tiles[i] = 0;
                    if (calcShanten(tiles) != 0) {
                        tiles[i]++;
                        tiles[i] = n;
                    }
                }
            }
        }
        int j = 0;
        for (i = 0; i < tiles.length; i++) {
            j += tiles[i];
        }
        // A total of 0 means the array was fully grouped. A total not below minLeftover is no better
        // than one already seen, so neither case updates the search state.
        if (j == 0 || j >= minLeftover) {
            return j;
        }
        minLeftover = j;
        // Because the loop runs upward, bestIndex ends on the highest index that still has tiles.
        for (i = 0; i < tiles.length; i++) {
            if (tiles[i] > 0) {
                bestIndex = i;
            }
        }
        return j;
    }

    /**
     * Removes one copy of each tile held, collects the tiles that would then complete the hand,
     * and puts the copy back. It returns true when at least one (discard, completing tile) pair
     * was found.
     */
    private boolean findWaitingTiles(int[] man, int[] pin, int[] sou, int[] honor) {
        candidates.removeAllElements();

        // i walks the 0–33 index space, and the subtraction turns it back into a position inside
        // the matching suit array.
        for (int i = 0; i < 34; i++) {
            if (i < 9) {
                if (man[i] > 0) {
                    man[i]--;

                    currentTile = i;
                    collectWinningTiles(man, pin, sou, honor);

                    man[i]++;
                } else {
                    continue;
                }
            } else if (i < 9 * 2) {
                if (pin[i - 9] > 0) {
                    pin[i - 9]--;

                    currentTile = i;
                    collectWinningTiles(man, pin, sou, honor);

                    pin[i - 9]++;
                } else {
                    continue;
                }
            } else if (i < 9 * 3) {
                if (sou[i - 9 * 2] > 0) {
                    sou[i - 9 * 2]--;

                    currentTile = i;
                    collectWinningTiles(man, pin, sou, honor);

                    sou[i - 9 * 2]++;
                } else {
                    continue;
                }
            } else {
                if (honor[i - 9 * 3] > 0) {
                    honor[i - 9 * 3]--;

                    currentTile = i;
                    collectWinningTiles(man, pin, sou, honor);

                    honor[i - 9 * 3]++;
                } else {
                    continue;
                }
            }
        }
        return !candidates.isEmpty();
    }

    /**
     * Tries adding each of the 34 tiles to a copy of the hand and records {currentTile, added
     * tile} for every result that isWinningHand accepts.
     */
    private void collectWinningTiles(int[] man, int[] pin, int[] sou, int[] honor) {
        int[] newMans = new int[man.length];
        int[] newPins = new int[pin.length];
        int[] newSous = new int[sou.length];
        int[] newHonors = new int[honor.length];
        // The copy loop uses sou.length for all three suits, so the suit arrays must have equal
        // lengths.
        for (int i = 0; i < newHonors.length; i++) {
            newHonors[i] = honor[i];
        }
        for (int i = 0; i < sou.length; i++) {
            newMans[i] = man[i];
            newPins[i] = pin[i];
            newSous[i] = sou[i];
        }

        for (int i = 0; i < 34; i++) {
            if (i < 9) {
                // A tile type already held four times is skipped, so no hand ever holds a fifth
                // copy.
                if (newMans[i] == 4) {
                    continue;
                }
                newMans[i]++;
            } else if (i < 9 * 2) {
                if (newPins[i - 9] == 4) {
                    continue;
                }
                newPins[i - 9]++;
            } else if (i < 9 * 3) {
                if (newSous[i - 9 * 2] == 4) {
                    continue;
                }
                newSous[i - 9 * 2]++;
            } else {
                if (newHonors[i - 9 * 3] == 4) {
                    continue;
                }
                newHonors[i - 9 * 3]++;
            }
            if (isWinningHand(newMans, newPins, newSous, newHonors)) {
                // completingTile keeps the most recent completing tile that was found.
                completingTile = i;
                candidates.addElement(new int[]{currentTile, completingTile});
            }
            // The copies are reset from the originals after every try, so each tile is tested
            // against the same starting hand.
            for (int j = 0; j < newHonors.length; j++) {
                newHonors[j] = honor[j];
            }
            for (int j = 0; j < sou.length; j++) {
                newMans[j] = man[j];
                newPins[j] = pin[j];
                newSous[j] = sou[j];
            }
        }
    }

    /**
     * Decomposes an array like calcShanten, but only returns the leftover count and leaves minLeftover
     * and bestIndex alone. The honor branch clears only counts of exactly 3. The suit branch
     * subtracts 3 from a count of 3 or more, so four copies leave one. It shares pairTaken as its
     * pair flag, so callers clear it first.
     */
    private int countRemaining(int[] tiles) {
        int i;
        if (tiles.length == 7) {
            for (i = 0; i < tiles.length; i++) {
                if (tiles[i] == 3) {
                    tiles[i] = 0;
                    countRemaining(tiles);
                }
                if (tiles[i] == 2 && !pairTaken) {
                    tiles[i] = 0;
                    pairTaken = true;
                    countRemaining(tiles);
                }
            }
        } else {
            for (i = 0; i < tiles.length; i++) {
                if (!pairTaken && tiles[i] >= 2) {
                    tiles[i] -= 2;
                    pairTaken = true;
                    if (countRemaining(tiles) != 0) {
                        tiles[i] += 2;
                        pairTaken = false;
                    }
                }

                if (tiles[i] > 0 && i < 7 && tiles[i + 1] > 0 && tiles[i + 2] > 0) {
                    tiles[i]--;
                    tiles[i + 1]--;
                    tiles[i + 2]--;
                    if (countRemaining(tiles) != 0) {
                        tiles[i]++;
                        tiles[i + 1]++;
                        tiles[i + 2]++;
                    }
                }
                if (tiles[i] >= 3) {
                    tiles[i] -= 3;
                    if (countRemaining(tiles) != 0) {
                        tiles[i] += 3;
                    }
                }
            }
        }
        int j = 0;
        for (i = 0; i < tiles.length; i++) {
            j += tiles[i];
        }
        return j;
    }

/*
 * Runs the table logic of a mahjong round: dealing, per-tick state dispatch, automatic turns,
 * claim checks and win detection. Each hand is kept as counts per tile index: 0–8, 9–17 and 18–26
 * for the three suits and 27–33 for honors. Most checks temporarily add or remove a tile,
 * evaluate, and restore the counts. advanceState is driven once per tick; timers count down first,
 * then phase picks the work. playTurn makes one seat's decision and passes results
 * on through player flags, bestSets, optionTiles and setPending.
 */
/**
 * Fields are public and shared across the state machine; many are scratch results that one method
 * writes and a later call reads, so call order matters.
 */

	/**
	 * Checks three shapes in order: thirteen orphans, seven pairs, then a standard hand. For
	 * thirteen orphans every terminal and honor must be present and those thirteen counts must
	 * total 14, so exactly one is doubled. Example: one of each of the 13 tiles plus a second
	 * honor 0 gives 13 non-zero counts summing to 14, so it returns true.
	 */
	private boolean isWinningHand(int suit1[], int suit2[], int suit3[], int honor[]) {
		// 国士无双
		if (suit1[0] > 0 && suit1[8] > 0 && suit2[0] > 0 && suit2[8] > 0 && suit3[0] > 0 && suit3[8] > 0 && honor[0] > 0
				&& honor[1] > 0 && honor[2] > 0 && honor[3] > 0 && honor[4] > 0 && honor[5] > 0 && honor[6] > 0
				&& suit1[0] + suit1[8] + suit2[0] + suit2[8] + suit3[0] + suit3[8] + honor[0] + honor[1] + honor[2]
						+ honor[3] + honor[4] + honor[5] + honor[6] == 14) {
			return true;
		}

		// 判断是否七对子
		pairTaken = false;
		isSevenPairs = false;
		int total = sum(suit1) + sum(suit2) + sum(suit3) + sum(honor);
		// Seven pairs needs more than 12 tiles and every count even, so the total is then at least
		// 14; a count of 4 passes as two pairs.
		if (total > 12) {
			isSevenPairs = true; // 假设七对子
			// 检查万子花色
			for (int i = 0; i < 9; i++) {
				if (suit1[i] % 2 != 0) {
					isSevenPairs = false;
				}
			}
			// 检查筒子花色
			for (int i = 0; i < 9; i++) {
				if (suit2[i] % 2 != 0) {
					isSevenPairs = false;
				}
			}
			// 检查索子花色
			for (int i = 0; i < 9; i++) {
				if (suit3[i] % 2 != 0) {
					isSevenPairs = false;
				}
			}
			// 检查字牌花色
			for (int i = 0; i < 7; i++) {
				if (honor[i] % 2 != 0) {
					isSevenPairs = false;
				}
			}
			if (isSevenPairs) {
				return true;
			}
		}

		// 普通胡牌分析
		if (countRemaining(honor) == 0) { // 字牌分析
			if (countRemaining(suit1) == 0 && countRemaining(suit2) == 0 && countRemaining(suit3) == 0) { // 万筒索子分析
				if (pairTaken) {
					return true;
				}
			}
		}
		return false;
	}

	// 是否碰或明槓
	private void markMeldFlags(int tile, int seat) {
		// tile is a global tile index; globalTile keeps it for addKongOption while tile is reduced to a position
		// inside the copied suit. Example: tile = 14 copies secondSuit and reads suit[5].
		int globalTile = tile;
		int[] suit = new int[9];
		if (tile < 9) { // 万子
			copyArray(suit, players[seat].firstSuit);
		} else if (tile < 18) { // 筒子
			copyArray(suit, players[seat].secondSuit);
			tile -= 9;
		} else if (tile < 27) { // 索子
			copyArray(suit, players[seat].thirdSuit);
			tile -= 18;
		} else { // 字牌
			// Honor counts are read straight from the hand, under the same two- and three-copy
			// rules as the suits below.
			if (players[seat].honors[tile - 27] > 1) {
				if (!players[seat].isOpen)
					players[seat].flags[1] = true;
			}
			if (players[seat].honors[tile - 27] == 3) {
				players[seat].flags[2] = true; // 明槓
				addKongOption(globalTile, seat, 1);
			}
			return;
		}
		// Two copies allow a pung of a matching discard and three allow a kong; the pung flag is
		// raised only on a closed hand, the kong flag regardless.
		if (suit[tile] > 1) {
			if (!players[seat].isOpen)
				players[seat].flags[1] = true; // 碰
		}
		if (suit[tile] == 3) {
			players[seat].flags[2] = true; // 明槓
			addKongOption(globalTile, seat, 1);
		}
	}

	/**
	 * Adds tile, evaluates a win into flags[4], then removes it again, so the hand ends unchanged
	 * and only the flag records whether that tile completes it.
	 */
	private void checkWinWith(int tile, int seat) {
		incrementCount(tile, seat);
		updateWinFlag(seat);
		decrementCount(tile, seat);
	}

	/**
	 * Works on copies of the four count arrays, so nothing the analysis does to them reaches the
	 * hand; flags[4] is always overwritten, including false on a miss.
	 */
	private void updateWinFlag(int seat) { // 是否胡牌
		boolean can = false;
		int[] suit1 = new int[9];
		int[] suit2 = new int[9];
		int[] suit3 = new int[9];
		int[] honor = new int[7];

		copyArray(suit1, players[seat].firstSuit);
		copyArray(suit2, players[seat].secondSuit);
		copyArray(suit3, players[seat].thirdSuit);
		copyArray(honor, players[seat].honors);
		if (isWinningHand(suit1, suit2, suit3, honor)) { // Win
			can = true;
		}
		players[seat].flags[4] = can; // rong
	}

	// 判断手牌中顺子成员
	private int[] findRunPartners(int tile, int waitTile, int discard, int playerIdx) {
		// Returns all -1 when no run through tile fits, including for every honor. tile and waitTile are
		// shifted into the suit and base shifts results back. Example: tile = 12 becomes 3 with base
		// 9; window i = 1 removes tiles 1, 2, 3 and, if the rest clears, returns {10, 11, 12}.
		int[] result = { -1, -1, -1 };
		int base = 0;
		int[] suit = new int[9];

		if (tile < 9) { // 万子
			copyArray(suit, players[playerIdx].firstSuit);
		} else if (tile < 18) { // 筒子
			copyArray(suit, players[playerIdx].secondSuit);
			tile -= 9;
			waitTile -= 9;
			base = 9;
		} else if (tile < 27) { // 索子
			copyArray(suit, players[playerIdx].thirdSuit);
			tile -= 18;
			waitTile -= 18;
			base = 18;
		} else {
			return result;
		}

		// 临时手牌用于分析
		int[] temp = new int[9];
		copyArray(temp, suit);

		// Only windows i..i+2 that contain tile are tried; a removed window is undone by restoring
		// temp from suit unless it is returned.
		for (int i = 0; i < temp.length - 2; i++) {
			boolean inWindow = (
					(i == tile) ||
					(i + 1 == tile) ||
					(i + 2 == tile)
					);
			if (inWindow) {
				if (temp[i] > 0 && temp[i + 1] > 0 && temp[i + 2] > 0) {
					temp[i]--;
					temp[i + 1]--;
					temp[i + 2]--;
					// pairTaken is computed from the untouched suit: true when its tile total is a
					// multiple of 3.
					pairTaken = sum(suit) % 3 == 0;
					// When tile equals waitTile a window is never returned and temp is reset each time, so
					// the -1 result follows.
					if (tile == waitTile) {
						copyArray(temp, suit);
					} else {
						if (countRemaining(temp) == 0) {
							return new int[] { i + base, i + 1 + base,
									i + 2 + base };
						} else {
							copyArray(temp, suit);
						}
					}
				}
			}
		}
		return result;
	}

	// 四组副露都不超过一张时才检查
	private boolean checkTing(int playerIdx) {
		// Returns false and leaves flags[3] as it was when any of the four melds rows has a
		// first value above 1; otherwise stores findTingDiscards's result in flags[3].
		int flag = 1;
		for (int i = 0; i < 4; i++) {
			if (players[playerIdx].melds[i][0] > 1)
				flag = 0;
		}

		if (flag == 0)
			return false;
		boolean can = findTingDiscards(playerIdx);
		players[playerIdx].flags[3] = can;
		return can;
	}

	// 判断是否胡牌
	private boolean findTingDiscards(int seat) {
		// Uses the live count arrays, unlike updateWinFlag. On a win it copies at most 14
		// candidate entries into a fresh bestSets and sorts it; on a miss bestSets keeps its old
		// contents, so callers read it only after a true result.
		boolean can = false;
		if (findWaitingTiles(players[seat].firstSuit, players[seat].secondSuit,
				players[seat].thirdSuit, players[seat].honors)) {
			bestSets = new int[Math.min(14, candidates.size())][2];
			for (int j = 0; j < bestSets.length; j++) {
				bestSets[j][0] = ((int[]) candidates.elementAt(j))[0];
				bestSets[j][1] = ((int[]) candidates.elementAt(j))[1];
			}
			can = true;
			sortByType(bestSets);
		}
		return can;
	}

	/**
	 * One tick of the table. A positive startTurnTimer blocks everything else. While announceTimer
	 * or animTimer is positive, only the announceTimer countdown runs, so a positive animTimer with
	 * announceTimer at zero holds the table still. Otherwise a running turnTimer delays the move to
	 * pendingPhase, and with no timer the phase is handled.
	 */
	private void advanceState() {
		if (startTurnTimer > 0) {
			startTurnTimer--;
		} else if (announceTimer <= 0 && animTimer <= 0) {
			if (presetTimer > 0) {
				presetTimer--;
			}
			if (turnTimer > 0) {
				turnTimer--;
				// When the delay expires, follow-up work for the pending state runs, then phase
				// takes pendingPhase so the dispatch below handles it on a later tick.
				if (turnTimer == 0) {
					switch (pendingPhase) {
					case 0x07: // 查分
						settleScores(winnerSeat);
						break;
					case 0x0a:
						if (phase == 19) {
							swapCards(skillCursor);
						}
						if (phase == 20) {
							swapWithDiscard(skillCursor);
						}
						if (phase == 0x15) { // 21
							swapOpponentWithDiscard();
							computerSkillUsed = false;
						}
						if (phase == 0x17) { // 23
							swapWithOffered(skillCursor, offerCursor);
						}
						if (phase == 0x1b) { // 27
							if (computerSkillUsed) {
								playerStars--;
								computerSkillUsed = false;
							} else {
								computerStars--;
							}
							// Both counters are clamped so repeated decrements never leave them
							// negative.
							if (playerStars < 0) {
								playerStars = 0;
							}
							if (computerStars < 0)
								computerStars = 0;
						}
						break;
					default:
						break;
					}
					phase = pendingPhase;
				}
			} else {
				// 根据状态分发处理
				switch (phase) {
				case 0x1:
					break;
				// 等待出牌
				case 0x2:
					players[0].turnCount++;
					if (players[0].isOpen) {
						// While player 0's hand is open, the counter climbs from 0 to 5 on
						// successive ticks; on the sixth it resets and fires event 0x35 with
						// cursor at the last hand position.
						if (autoDiscardTicks >= 5) {
							autoDiscardTicks = 0;
							cursor = (byte)(countTiles(0) - 1);
							handlePhaseKey(0x35);// 53
						} else
							autoDiscardTicks++;
					}
					break;
				case 0x3:
				case 0x4:
				case 0x5:
				case 0x6:
				case 0x7:
					break;
				case 0x9:
					playTurn();
					break;
				case 0x0a:
					// 清空所有手牌标志
					for (int i = 0; i < players[0].flags.length; i++) {
						// Hint flags and the sets table are rebuilt; entries 0–2 start as {-1,0}
						// and sets[3] as {0,0}, whose first value seekNextTile uses as the entry
						// count.
						players[0].flags[i] = false;
						players[0].sets = new int[4][];
						players[0].sets[0] = new int[]{-1,0};
						players[0].sets[1] = new int[]{-1,0};
						players[0].sets[2] = new int[]{-1,0};
						players[0].sets[3] = new int[2];
					}
					// With no pending draw and a count not of the form 3k+2, seat 0 holds no tile
					// to discard, so the last discard is tested for a claim; e.g. 13 tiles gives
					// 13 % 3 = 1.
					if (players[0].slot < 0 && countTiles(0) % 3 != 2) {
						checkWinWith(lastDiscard, 0);
						if (players[0].flags[4]) {
							if (!players[0].isOpen)
								updateHintFlags(lastDiscard, 0); // 提示
							setPending(0x21, 0); // 33
						} else if (players[0].isOpen) {
							setPending(0x0b, 0);
						} else {
							updateHintFlags(lastDiscard, 0); // 提示
							if (!players[0].flags[0] && !players[0].flags[1]
									&& !players[0].flags[2]) {
								setPending(0x0b, 0);
							} else {
								setPending(0x21, 0); // 33
							}
						}
					} else {
						// Otherwise the drawn tile is counted only while these checks run and is
						// removed after, staying in slot.
						if (players[0].slot >= 0)
							incrementCount(players[0].slot, 0);
						updateWinFlag(0);
						buildKongOptions(0);
						if (!players[0].isOpen)
							checkTing(0);
						if (!players[0].flags[2] && !players[0].flags[3]
								&& !players[0].flags[4]) {
							setPending(0x02, 0); // 等待出牌
							cursor = (byte)(countTiles(0) - 1);
						} else {
							setPending(0x21, 0); // 33
						}
						if (players[0].slot >= 0)
							decrementCount(players[0].slot, 0);
					}
					break;
				case 0x0b: // 玩家摸牌
					setDrawnTile(0);
					setPending(0x0a, 0);
					addEffect(0, 0, 0x0b, 0, 3);
					break;
				case 0x0c: // 轮流发牌
					// Moves dealing to the next seat; reaching the dealer again closes a round,
					// and once round 3 finishes dealRound becomes 4 and dealing stops.
					dealSeat = nextIndex(dealSeat);
					roundType--;
					if (roundType < 0) {
						roundType = (byte) (mode == 4 ? 3 : 2);
					}
					// 发完四轮后结束发牌
					if (dealSeat == bankerSeat) {
						dealRound++;
						if (dealRound > 3) {
							dealingDone = true;
							setPending(0x0d, 5);
							break;
						}
					}
					setPending(0x0f, 0);
					break;
				case 0x0d:
					tableHasTiles = false;
					computerReady = false;
					playerReady = false;
					if (players.length == 2) {
						if (GameCanvas.luckyMode) {
							if (playerStars + computerStars < 8) {
								setPending(0x18, 0x04 | 0x01);
							} else {
								setPending(0x01, 0x04 | 0x01);
							}
						} else {
							setPending(0x01, 0x04 | 0x01);
						}
					} else {
						if ((bankerSeat != 0)
								|| (players[bankerSeat].kind != 0))
							setPending(0x09, 0x00);
						else
							setPending(0x0a, 0);//10
					}
					// 庄家先行
					currentPlayer = bankerSeat;
					previousPlayer = prevIndex(currentPlayer);
					drawDiscards(GameCanvas.textOffsetX, GameCanvas.textOffsetY);
					// 牌信息
					for (int i = 0; i < players.length; i++) {
						// Loads the dealt tiles into the counts: the dealer's 14 from batches of
						// 4, 4, 4, 2 and the others' 13 from 4, 4, 4, 1.
						for (int j = 0; j < (i == bankerSeat ? 0x0e : 0x0d); j++) { // 14 : 13
							incrementCount(players[i].meldTiles[j], i);
						}
					}
					buildCardIndex(0x00);
					break;
				case 0x0e:
					if (bankerSeat == 0)
						setPending(0x0a, 0);
					else
						setPending(0x09, 0);
					break;
				case 0x0f: // 发牌：前三轮每人四张，之后庄家两张，其他人一张
					if (dealRound < 0x03)
						drawAmount = 4;
					else if (dealSeat == bankerSeat)
						drawAmount = 2;
					else
						drawAmount = 1;
					if (dealSeat == 0)
						dealtToPlayer += drawAmount;
					else
						dealtToOthers += drawAmount;
					// Each batch is buffered in dealBatch and stored at meldTiles[dealRound*4+i];
					// e.g. round 3 puts the dealer's two tiles at 12 and 13. With two players and
					// a positive presetTimer, seat 0's tiles come from nextDrawTile.
					for (int i = 0; i < drawAmount; i++) {
						dealBatch[i] = takeRandomTile();
						if (players.length == 2 && dealSeat == 0) {
							if (presetTimer > 0) {
								dealBatch[i] = nextDrawTile();
							}
						}
						players[dealSeat].meldTiles[dealRound * 4 + i] = dealBatch[i];
					}
					setPending(0x0c, 0x03);
					break;
				case 0x11:
					break;
				default:
					break;
				}
			}
		} else { // 计时
			if (announceTimer > 0) {
				announceTimer--;
				if (announceTimer <= 0) {
					// When the display countdown ends, the action in lastAction is finished:
					// discard views clear their tile and a non-zero seat gets follow-up 0x06,
					// while types 5 and 0x0c send 0x08 to replySeat unless it is -1.
					switch (lastAction) {
					case 0x03:
					case 0x04:
					case 0x0b:
						players[discardSeat].drawnTile = -1;
						if (discardSeat != 0) {
							handleAction(0x06, -1, discardSeat);
						}
						break;
					case 0x05:
					case 0x0c:
						if(replySeat!= -1)
							handleAction(0x08, -1, replySeat);
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Seat after v, wrapping; with four players 3 gives 0.
	 */
	private byte nextIndex(byte v) {
		if (++v >= players.length)
			v = 0;
		return v;
	}

	/**
	 * Seat before v, wrapping; with four players 0 gives 3.
	 */
	private byte prevIndex(byte v) {
		if (--v < 0)
			v = (byte) (players.length - 1);
		return v;
	}

	/**
	 * Copies src.length entries, so dest must be at least as long as src.
	 */
	private static void copyArray(int[] dest, int[] src) {
		for (int i = 0; i < src.length; i++)
			dest[i] = src[i];
	}

	/**
	 * True only when every seat's tiles[0x11] is non-negative; the first negative entry
	 * returns false, and an empty players array gives true.
	 */
	private boolean allPlayersFinished() {
		for (int i = 0; i < players.length; i++)
			if (players[i].tiles[0x11] < 0)
				return false;
		return true;
	}

	// 检查碰牌后是否可以听牌
	private boolean canCallTile(int tile, int playerIdx) {
		// Needs two copies of tile; removes both, tests with checkTing and puts them back. The
		// counts end unchanged, but flags[3] and bestSets keep what the test wrote, and the pung
		// path in playTurn discards bestSets[0][0] from that.
		boolean can = false;
		if (tileCountAt(tile, playerIdx) > 1) {
			decrementCount(tile, playerIdx);
			decrementCount(tile, playerIdx);// 减2
			if (checkTing(playerIdx)) {
				can = true;
			}
			incrementCount(tile, playerIdx);
			incrementCount(tile, playerIdx);
		}
		return can;
	}

	// 检查是否可以吃牌
	private boolean canChiTile(int tile, int playerIdx) {
		// Adds the discard and, on a checkTing success, asks findRunPartners for a run through
		// it using the first candidate's second value. The result stays in optionTiles for the
		// caller, and the tile is removed again either way.
		boolean can = false;
		incrementCount(tile, playerIdx);
		if (checkTing(playerIdx)) {
			int[] pair = (int[]) candidates.elementAt(0);
			optionTiles = findRunPartners(tile, pair[1], pair[0], playerIdx);
			if (optionTiles[0] >= 0)
				can = true;
		}
		decrementCount(tile, playerIdx);
		return can;
	}

	/**
	 * Removes the two copies held in hand and records a three-tile meld; the third copy is the
	 * discard, which was never counted in this hand.
	 */
	private void commitMeld(int tile, int seat) {
		decrementCount(tile, seat);
		decrementCount(tile, seat);
		addMeld(tile, seat, 3, 0);
	}

	private void advanceTurn() {
		// Passes play to the next seat and clears both pass flags so a fresh discard can prompt
		// seat 0 again.
		previousPlayer = currentPlayer;
		currentPlayer = nextIndex(currentPlayer);
		ronPassed = false;
		meldPassed = false;
	}

	private void playTurn() {

		// Decides one seat's step in a fixed order: optional GameCanvas.luckyMode triggers, a discard
		// without a draw when the previous seat's tiles[0] is -1, then ron on the discard,
		// exhaustion, pung or kong, chow, and finally a normal draw. Every branch that acts
		// returns, so an earlier match wins over a later one.
		if (players[0].tiles[0] != -1) {
			tableHasTiles = true;
		}
		//清除手牌标识
		for (int i = 0; i < players.length; i++) {
			// All seats' flags and sets are reset so flags from earlier checks do not carry into
			// this turn.
			players[i].flags[3] = 
			players[i].flags[2] = 
			players[i].flags[1] = 
			players[i].flags[0] = 
			players[i].flags[4] = false;
			players[i].sets = null;
			players[i].sets = new int[4][2];
		}

		// With GameCanvas.luckyMode on, a positive computerStars and player 0's tiles[3] set,
		// randomUpTo(100) below 10, or above 90 when playerStars is also positive, spends one computerStars
		// and schedules state 0x15 or 0x1b with computerSkillUsed set.
		if (computerStars > 0 && players[0].tiles[3] != -1 && randomUpTo(100)<10 
				&& GameCanvas.luckyMode) {
			computerSkillUsed = true;
			computerStars--;
			if (computerStars < 0)
				computerStars = 0;
			setPending(0x15, 0);
		}
		if (computerStars > 0 && players[0].tiles[3] != -1 && playerStars > 0 && randomUpTo(100)>90
				&& GameCanvas.luckyMode) {
			computerSkillUsed = true;
			computerStars--;
			if (computerStars < 0)
				computerStars = 0;
			setPending(0x1b, 0);
		}
		int i;
		// This path discards without drawing: a win ends the round, a checkTing hit discards
		// bestSets[0][0] and opens and declares the hand, otherwise findBestTile picks the
		// discard.
		if (players[previousPlayer].tiles[0] == -1) {
			updateWinFlag(currentPlayer);
			if (players[currentPlayer].flags[4]) {
				setPending(0x07, 0x14);// 结束一局处理
				winnerSeat = currentPlayer;
				handleAction(0x0c, lastDiscard, winnerSeat);
				return;
			}
			checkTing(currentPlayer);
			if (players[currentPlayer].flags[3]) {
				lastDiscard = (byte) bestSets[0][0];

				decrementCount(lastDiscard, currentPlayer);
				addDiscard(lastDiscard, currentPlayer);
				players[currentPlayer].setState((byte) 2);

				startAnnounce(0x03, currentPlayer);
				players[currentPlayer].isOpen = true;
				computerReady = true;
				players[currentPlayer].isOpen = true;
				advanceTurn();
				return;
			}
			lastDiscard = (byte) findBestTile(players[currentPlayer].firstSuit,
					players[currentPlayer].secondSuit, players[currentPlayer].thirdSuit,
					players[currentPlayer].honors);
			addDiscard(lastDiscard, currentPlayer);
			decrementCount(lastDiscard, currentPlayer);
			delayNextTurn();
			handleAction(0x0a, lastDiscard, currentPlayer);
			advanceTurn();
			return;
		}

		// 其他玩家是否可以胡打出的牌
		if (lastDiscard >= 0) {

			// Visits every seat except the discarder in turn order; e.g. with four players and
			// previousPlayer 2 the seats are 3, 0, 1.
			for (i = previousPlayer; i < previousPlayer + players.length - 1; i++) {
				ronSeat = (i + 1) % players.length;
				checkWinWith(lastDiscard, ronSeat);
				if (players[ronSeat].flags[4]) {
					if (players[ronSeat].kind == 0) { // 玩家
						// Seat 0 is prompted once per discard; after it passes, ronPassed is
						// cleared and the walk continues to later seats.
						if (!ronPassed) {
							if (currentPlayer == 0) {
								setPending(0x0a, 0);
							} else {
								markMeldFlags(lastDiscard, 0);
								setPending(0x21, 0); // 33
							}
							return;
						}
						ronPassed = false;
					} else { // 其他玩家
						// The winning discard is added to the winner's counts before the round
						// ends.
						incrementCount(lastDiscard, ronSeat);
						players[ronSeat].selfDrawn = false;
						setPending(0x07, 0x14); // 结束一局处理
						winnerSeat = (byte) ronSeat;
						loserSeat = previousPlayer;
						handleAction(0x05, lastDiscard, winnerSeat);
						return;
					}
				}
			}
		}

		if (allPlayersFinished()) {
			if (players.length == 2 && !GameCanvas.extendedRules) {}
			setPending(0x22, 0); // 流局
			return;
		}

		// 碰牌或杠牌
		if (lastDiscard >= 0) {
			for (i = previousPlayer; i < previousPlayer + players.length - 1; i++) {
				int next = i + 1;
				// Same turn-order walk as the ron loop, here to find the first seat able to pung
				// or kong.
				claimSeat = (byte) (next >= players.length ? next % players.length
						: next);
				markMeldFlags(lastDiscard, claimSeat);
				if ((players[claimSeat].flags[1] || players[claimSeat].flags[2])
						&& !players[claimSeat].isOpen) {
					if (players[claimSeat].isOpen){
						players[claimSeat].flags[1] = false;
					}
					if (players[claimSeat].kind == 0) {
						// Seat 0 is prompted unless it already passed; after a pass on its own
						// turn it goes straight to its draw state.
						if (!meldPassed) {
							if (currentPlayer == 0) {
								setPending(0x0a, 0);
							} else {
								setPending(0x21, 0); // 33
							}
							return;
						}
						meldPassed = false;
						if (currentPlayer == 0) {
							setPending(0x0b, 0);
							return;
						}
					} else if (!players[claimSeat].isOpen && canCallTile(lastDiscard, claimSeat)) {
						// An automatic pung takes the discard from the discarder, melds it,
						// discards the tile canCallTile left in bestSets[0][0], and makes the
						// claimer current so advanceTurn hands play to the seat after it.
						takeBackDiscard(previousPlayer);
						commitMeld(lastDiscard, claimSeat);
						lastDiscard = (byte) bestSets[0][0];
						decrementCount(lastDiscard, claimSeat);
						addDiscard(lastDiscard, claimSeat);
						handleAction(0x04, lastDiscard, claimSeat);
						currentPlayer = claimSeat;
						advanceTurn();
						return;
					}
				}
			}
			// Chow is open only to the seat whose turn it is, and not in a three-player game
			// unless extendedRules is set.
			if ((players.length != 3 || GameCanvas.extendedRules)
					&& !players[currentPlayer].isOpen) {
				if (players[currentPlayer].kind == 0) { // 玩家
					setPending(0x0a, 0);
					return;
				} else {
					if (canChiTile(lastDiscard, currentPlayer)) {
						// The middle run tile names the meld; only the two run tiles other than
						// the discard leave the hand, because the discard was never counted there.
						addMeld(optionTiles[1], currentPlayer, 2, lastDiscard);
						for (i = 0; i < 3; i++) {
							if (optionTiles[i] != lastDiscard)
								decrementCount(optionTiles[i], currentPlayer);
						}

						lastDiscard = (byte) ((int[]) candidates.elementAt(0))[0];

						decrementCount(lastDiscard, currentPlayer);
						addDiscard(lastDiscard, currentPlayer);

						takeBackDiscard(previousPlayer);
						handleAction(0x03, lastDiscard, currentPlayer);
						advanceTurn();
						return;
					}
				}
			}
		}

		if (players[currentPlayer].kind == 0) {
			setPending(0x0b, 0);
			return;
		}
		// 常规摸牌
		setDrawnTile(currentPlayer);
		// The drawn tile sits in slot; checkWinWith tests a self-drawn win without keeping
		// it in the counts.
		checkWinWith(players[currentPlayer].slot, currentPlayer);
		if (players[currentPlayer].flags[4]) {// 自摸
			incrementCount(players[currentPlayer].slot, currentPlayer);
			players[currentPlayer].selfDrawn = true;
			setPending(0x07, 0x14); // 结束一局处理
			winnerSeat = currentPlayer;
			handleAction(0x0c, lastDiscard, winnerSeat);
			return;
		}
		// 已开门时直接打出摸到的牌
		if (players[currentPlayer].isOpen) {
			// The drawn tile was never added to the counts, so it is discarded without a
			// decrement.
			lastDiscard = (byte) players[currentPlayer].slot;
			addDiscard(players[currentPlayer].slot, currentPlayer);
			delayNextTurn();
			handleAction(0x0a, lastDiscard, currentPlayer);
			advanceTurn();
			return;
		}
		// A closed hand keeps the draw, then takes its discard from checkTing, findTingDiscards or
		// findBestTile in that order; only the first also opens the hand and sets computerReady.
		incrementCount(players[currentPlayer].slot, currentPlayer);
		if (checkTing(currentPlayer)) {
			lastDiscard = (byte) bestSets[0][0];
			decrementCount(lastDiscard, currentPlayer);
			addDiscard(lastDiscard, currentPlayer);
			players[currentPlayer].setState((byte) 2);
			startAnnounce(0x03, currentPlayer);
			players[currentPlayer].isOpen = true;
			computerReady = true;
			advanceTurn();
			return;
		} else if (findTingDiscards(currentPlayer)) {
			lastDiscard = (byte) bestSets[0][0];
			decrementCount(lastDiscard, currentPlayer);
			addDiscard(lastDiscard, currentPlayer);
			delayNextTurn();
			handleAction(0x0a, lastDiscard, currentPlayer);
			advanceTurn();
			return;
		} else {
			lastDiscard = (byte) findBestTile(players[currentPlayer].firstSuit,
					players[currentPlayer].secondSuit,
					players[currentPlayer].thirdSuit, players[currentPlayer].honors);
			decrementCount(lastDiscard, currentPlayer);
			addDiscard(lastDiscard, currentPlayer);
			delayNextTurn();
			handleAction(0x0a, lastDiscard, currentPlayer);
			advanceTurn();
			return;
		}
	}

	private void scanRunCandidates(int ctr, int target) {
		// Walks seat 0's hand positions cyclically from ctr + 1 for a tile that forms a run with
		// target, storing the positions of the two partners in choiceSlots[0] and [1]. Example:
		// target 5 with tiles 3 and 4 held: c = 3 gives c - target = -2, 3 % 9 < 7 and tile 4 is present,
		// so both positions are stored.
		boolean searching;
		searching = true;
		do {
			if ((++ctr) >= countTiles(0))
				ctr = 0;
			int c;
			c = findTileByCount(ctr, 0);
			switch (c - target) {
			case -2:
				// c % 9 < 7 keeps c + 1 and c + 2 in the same suit as c.
				if (c % 9 < 7 && tileCountAt(c + 1, 0) > 0) {
					searching = false;
					choiceSlots[0] = ctr;
					// Advances ctr past the first position holding the partner; the decrement
					// leaves it on that position.
					do {
					} while (findTileByCount(ctr++, 0) != (c + 1));
					ctr--;
				} else
					continue;
				break;
			case -1:
				if (c % 9 < 7 && tileCountAt(c + 2, 0) > 0) {
					searching = false;
					choiceSlots[0] = ctr;
					do {
					} while (findTileByCount(ctr++, 0) != (c + 2));
					ctr--;
				} else
					continue;
				break;
			case 1:
				// Here c is target+1 and the partner target+2; c % 9 above 0 and below 8 keeps
				// both in target's suit.
				if (c % 9 < 8 && c % 9 > 0 && tileCountAt(c + 1, 0) > 0) {
					searching = false;
					choiceSlots[0] = ctr;
					do {
					} while (findTileByCount(ctr++, 0) != (c + 1));
					ctr--;
				} else
					continue;
				break;
			default:
				continue;
			}
			choiceSlots[1] = ctr;
		} while (searching);
	}

	private void seekNextTile(int ctr, boolean goUp) {
		// Steps cyclically, up or down, through positions 0..countTiles(0), where the extra last
		// position stands for the pending tile. It stops at a tile equal to one of the first
		// sets[3][0] entries, recording the position in kongChoice[0] and the entry in
		// kongChoice[1]; with nothing drawn, only lastDiscard is accepted.
		boolean searching = true;
		do {
			if (goUp) {
				ctr--;
				if (ctr < 0)
					ctr = countTiles(0);
			} else {
				ctr++;
				if (ctr > countTiles(0))
					ctr = 0;
			}
			int c;
			if (ctr == countTiles(0))
				c = players[0].slot;
			else
				c = findTileByCount(ctr, 0);
			for (int i = 0; i < players[0].sets[3][0]; i++) {
				if (c == players[0].sets[i][0]) {
					kongChoice[1] = i; // sets
					kongChoice[0] = ctr;
					searching = false;
					// players[0].slot标志着摸了牌
					if (players[0].slot < 0 && c != lastDiscard)
						searching = true;
				}
			}
		} while (searching);
	}

	// 手牌中第tile张牌总数
	private int tileCountAt(int tile, int playerIdx) {
		// Maps a global index to its suit array: 0–8, 9–17, 18–26, then 27–33 for honors; e.g. 20
		// reads thirdSuit[2].
		if (tile < 9)
			return players[playerIdx].firstSuit[tile];
		if (tile < 18)
			return players[playerIdx].secondSuit[tile - 9];
		if (tile < 27)
			return players[playerIdx].thirdSuit[tile - 18];
		return players[playerIdx].honors[tile - 27];
	}

	// 按序号查找手牌中的牌
	private int findTileByCount(int target, int playerIdx) {
		// Treats the hand as sorted tiles and returns the tile at zero-based position target; the
		// running count starts at -1 so it reaches target at the tile covering that position.
		// Example: one tile 0 and two tile 5 give 0, 5, 5 for positions 0–2 and -1 for position 3.
		int n = -1;
		for (int i = 0; i < 34; i++) {
			if (i < 9)
				n += players[playerIdx].firstSuit[i];
			else if (i < 18)
				n += players[playerIdx].secondSuit[i - 9];
			else if (i < 27)
				n += players[playerIdx].thirdSuit[i - 18];
			else
				n += players[playerIdx].honors[i - 27];
			if (n >= target)
				return i;
		}
		return -1;
	}

	// 玩家手牌数量
	private int countTiles(int playerIdx) {
		// Counted tiles only; a pending draw is not included.
		int n = 0;
		for (int i = 0; i < 34; i++) {
			if (i < 9)
				n += players[playerIdx].firstSuit[i];
			else if (i < 18)
				n += players[playerIdx].secondSuit[i - 9];
			else if (i < 27)
				n += players[playerIdx].thirdSuit[i - 18];
			else
				n += players[playerIdx].honors[i - 27];
		}
		return n;
	}

	// 前十一张取预设牌，之后随机
	private int nextDrawTile() {
		// presetDealt counts preset tiles already served: calls 1 to 11 return
		// presetHands[presetIndex][0..10], later calls draw at random.
		if(presetDealt>10){
			return takeRandomTile();
		}else {
			presetDealt++;
			return presetHands[presetIndex][presetDealt - 1];
		}
	}

	private void setDrawnTile(int playerIdx) {
		// The draw is only remembered, not counted; callers add it with incrementCount when the
		// tile is kept.
		players[playerIdx].slot = takeRandomTile();
	}

/*
 * Handles the human seat's key presses for a mahjong table. handlePhaseKey routes each key by the
 * current phase and edits seat 0's per-suit tile counts, drawn-tile slot, pending melds and action
 * flags, then moves to the next phase through setPending. Tiles are indexed 0 to 33: 0–8, 9–17 and
 * 18–26 map to the three suit count arrays by index mod 9, and 27–33 map to the honor counts.
 * updateHintFlags and buildKongOptions read a seat's counts to fill its flags and its melds
 * candidate table. The action menu (phase 33) and the kong choice (phase 5) then use those
 * results, and takeRandomTile draws replacement tiles from the wall counts.
 */

    // takes one tile from the wall, scanning from a random start index
    private int takeRandomTile() {
        boolean loop = true;
        // tile is always overwritten before return, because the loop only exits after a tile has been
        // found. The scan starts one past the random index and wraps from 33 back to 0. It
        // therefore depends on at least one tile being left in the wall counts.
        int tile=1, c=randomUpTo(33);
        do {
            if(++c > 33){
                c = 0;
            }
            // Each range of 9 indices selects a suit array by c mod 9. For example, c = 30 reads
            // wallHonors[3].
            if((c < 9 && wallFirstSuit[c] > 0) || (c > 8 && c < 18 && wallSecondSuit[c % 9] > 0) || (c > 17 && c < 27 && wallThirdSuit[c % 9] > 0) || (c > 26 && c < 34 && wallHonors[c % 9] > 0)){
                if(c < 9) {
                    wallFirstSuit[c]--;
                } else if(c < 18){
                    wallSecondSuit[c % 9]--;
                }else if(c<27){
                    wallThirdSuit[c % 9]--;
                }else{
                    wallHonors[c % 9]--;
                }
                loop = false;
                tile=c;
            }
        } while(loop);
        return tile;
    }

    /**
     * Sets a seat's pung, kong and chow flags for an offered tile, using only that seat's counts.
     * A kong option is also appended to the sets table as type 1 (three in hand plus this tile).
     */
    private void updateHintFlags(int tile, int seat) {
        // The original 0–33 index is kept for addKongOption, because tile is then reduced to a 0–8
        // position within its suit.
        int globalTile = tile;
        int[] suit = new int[9];

        // The suit counts are copied into a local array so the chow test below can index
        // neighbours without touching the seat's own arrays.
        if(tile < 9) {
            copyArray(suit, players[seat].firstSuit);
        } else if(tile < 18){
            copyArray(suit, players[seat].secondSuit);
            tile -= 9;
        } else if(tile < 27){
            copyArray(suit, players[seat].thirdSuit);
            tile -= 18;
        } else {
            // Honors never form runs, so they only get the pung and kong checks and then return
            // before the chow test.
            if(players[seat].honors[tile-27] > 1){
                players[seat].flags[1] = true;
            }
            if(players[seat].honors[tile-27] == 3){
                players[seat].flags[2] = true;
                addKongOption(globalTile, seat, 1);
            }
            return;
        }

        // Holding two copies plus the offered tile makes three.
        if(suit[tile] > 1){//碰
            players[seat].flags[1] = true;
        }
        if(suit[tile] == 3) {//暗槓
            players[seat].flags[2] = true;
            addKongOption(globalTile, seat, 1);
        }

        // The chow needs two of the three neighbour pairs around the tile's suit position, each
        // side bounded so it stays within 0–8. Example: tile 13 becomes position 4, which checks
        // 2+3, 3+5 and 5+6. The flag is only set when the seat has not declared, and when there
        // are not exactly three seats unless GameCanvas.extendedRules is set.
        if((players.length != 3 || GameCanvas.extendedRules) && !players[seat].isOpen && (tile % 9 > 1 && suit[tile-2] > 0 && suit[tile-1] > 0 || tile % 9 > 0 && tile % 9 < 8 && suit[tile - 1] > 0 && suit[tile+1] > 0 || tile % 9 < 7 && suit[tile + 2] > 0 && suit[tile + 1] > 0)) {//吃
            players[seat].flags[0] = true;
        }
    }

    /**
     * Appends a kong candidate to the sets table. Rows 0–2 hold tile and type, and sets[3][0]
     * counts how many rows are filled, so entries are added in call order.
     */
    private void addKongOption(int tile, int seat, int type) {
        players[seat].sets[players[seat].sets[3][0]][0] = tile;
        players[seat].sets[players[seat].sets[3][0]][1] = type;
        players[seat].sets[3][0]++;
    }

    /**
     * Writes the meld into the first empty melds row, where kind 0 means empty, then stops
     * by jumping the index to the end. buildPatterns runs even when no row was free.
     */
    private void addMeld(int tile, int seat, int kind, int value) {
        for(int i = 0; i < players[seat].melds.length; i++) {
            if(players[seat].melds[i][0] == 0) {
                players[seat].melds[i][0] = kind;
                players[seat].melds[i][1] = tile;
                players[seat].melds[i][2] = value;
                i = players[seat].melds.length;
            }
        }
        buildPatterns(seat);
    }

    /**
     * Rebuilds the seat's kong candidates from scratch: three empty rows with tile -1 and a zeroed
     * counter row. Type 0 marks four concealed copies. Type 2 marks a pung already in melds
     * (kind 3) with one more copy in hand.
     */
    private void buildKongOptions(int seat) {
        players[seat].sets = new int[][]{
                {-1, 0},
                {-1, 0},
                {-1, 0},
                new int[2] };
        for(int i = 0; i < 34; i++) {
            // Every tile is tested, so several concealed kongs can be listed and phase 33 then
            // offers a choice between them.
            if((i < 9? players[seat].firstSuit[i] == 4 : (i < 18?players[seat].secondSuit[i-9] == 4:(i < 27 ? players[seat].thirdSuit[i-18] == 4 : players[seat].honors[i-27]==4)))) {
                addKongOption(i, seat, 0);
                players[seat].flags[2] = true;
            }
        }
        for(int i = 0; i < 4; i++) {
            int tile;
            if(players[seat].melds[i][0] == 3 && ((tile=players[seat].melds[i][1])<9?					    players[seat].firstSuit[tile] == 1:	    (tile<18?players[seat].secondSuit[tile-9] == 1:(tile < 27?players[seat].thirdSuit[tile-18] == 1:players[seat].honors[tile-27] == 1)))) {
                addKongOption(tile, seat, 2);
                players[seat].flags[2] = true;
            }
        }
    }

    /**
     * Phase-based key handler for seat 0. Key values 35, 42 and 50–56 are the MIDP codes for #, *
     * and the number keys 2, 4, 5, 6 and 8. Each branch edits the hand and then calls setPending
     * to pick the phase that handles the next key.
     */
    private void handlePhaseKey(int key)
    {
        // While a banner, animation counter or timed action is running, input is dropped entirely,
        // except that * can still leave phase 2 once the banner is gone.
        if(bannerTimer > 0) {
            return;
        }
        if(key == 42 && phase == 2) {
            if(GameCanvas.luckyMode) {
                GameCanvas.setState((byte) 11);
            }
            return;
        }
        if(announceTimer > 0) {
            return;
        }
        if(turnTimer > 0 || countA > 0) {
            return;
        }
        // This branch does not return, so the phase switch below still runs for the same key. Any
        // other key flips discardPage between 5 and 10 and leaves other values unchanged.
        if(key == -6 && discardPage == 0 && phase == 2){
            GameMIDlet.timer = 100;
            textScroll = 0;
            pickIndex = (byte) textScroll;
            GameCanvas.setState((byte) 3);
        } else {
            switch(discardPage) {
                case 5:
                    discardPage = 10;
                    break;
                case 10:
                    discardPage = 5;
                    break;
            }
        }
        switch(phase) {
            // Phase 0 enters a sequence of codes: the cursor moves over characterCursor and each confirm
            // stores it at the next position.
            case 0:
                switch(key) {
                    case -7:
                        GameCanvas.setState((byte) 17);
                        return;
                    case -6:
                    case -5:
                    case 53:
                        // Confirming also clears the playerStars and computerStars counters that phase 25
                        // raises.
                        characterPicks[pickIndex] = (byte) characterCursor;
                        pickIndex++;
                        playerStars = 0;
                        computerStars = 0;
                        characterChosen = true;
                        return;
                    case -4:
                    case 54:
                        if(characterCursor > 2) {
                            return;
                        }
                        if(characterCursor < 4) {
                            characterCursor++;
                            return;
                        }
                        extraB--;
                        textScroll = 0;
                        if(extraB <= -5) {
                            extraB = -5;
                        }
                        return;
                    case -3:
                    case 52:
                        if(characterCursor > 0) {
                            characterCursor--;
                            return;
                        }
                        extraB++;
                        textScroll = 0;
                        if(extraB >= 0) {
                            extraB = 0;
                        }
                        return;
                }
                return;
            case 2:
                if(discardPage == 0 && (key == -5 || key == 53)) {
                    // The discard is the drawn tile when the seat has declared, since only that
                    // tile may go, or when the cursor sits one past the concealed tiles. Otherwise
                    // it is the tile at that hand position.
                    lastDiscard = (byte) (players[0].isOpen || cursor >= countTiles(0) ? players[0].slot : findTileByCount(cursor, 0));
                    // The drawn tile is merged into the counts before the discard is removed. This
                    // way the discard can be either it or a concealed tile with the same
                    // bookkeeping.
                    if(players[0].slot >= 0) {
                        incrementCount(players[0].slot, 0);
                    }
                    decrementCount(lastDiscard, 0);
                    addDiscard(lastDiscard, 0);
                    setPending(9, 0);
                    players[0].slot =-1;
                    delayNextTurn();
                    advanceTurn();
                }
                // A declared hand cannot move the cursor, so after the discard check nothing else
                // in this phase applies.
                if(players[0].isOpen) return;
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
                        discardPage =10;
                }
                if(key == -7)
                    discardPage = 0;
                break;
            case 3:
                if(key == -3 || key == 52) {
                    // Both directions call the same scan, starting from the current first choice.
                    scanRunCandidates(choiceSlots[0], lastDiscard);
                }
                if(key == -4 || key == 54) {
                    scanRunCandidates(choiceSlots[0], lastDiscard);
                }
                if(key == -2 || key == 56) {
                    setPending(33, 0);
                }
                if(key == -5 || key == 53) {
                    for(int row = 0; row < 4; row++) {
                        if(players[0].melds[row][0] == 0) {
                            int firstTile = findTileByCount(choiceSlots[0], 0);
                            int secondTile = findTileByCount(choiceSlots[1], 0);
                            players[0].melds[row][0] = 2;
                            // The first value stored is one above the smaller of the claimed tile
                            // and the first chosen hand tile. For example, claimed 4 with hand
                            // tile 5 stores 5, and the second value keeps the claimed tile.
                            players[0].melds[row][1] = Math.min(lastDiscard, firstTile)+1;
                            players[0].melds[row][2] = lastDiscard;
                            // Two tiles leave the hand for the run. The claimed tile comes from
                            // the other seat, so it is never removed here.
                            decrementCount(firstTile, 0);
                            decrementCount(secondTile, 0);
                            takeBackDiscard(previousPlayer);
                            buildPatterns(0);
                            handleAction(3, lastDiscard, 0);
                            row = 4;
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
                    seekNextTile(kongChoice[0], true);
                }
                if(key == -4 || key == 54) {
                    seekNextTile(kongChoice[0], false);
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
                    // Type 2 upgrades an existing pung: the matching melds row becomes kind
                    // 4. When the drawn tile differs from the chosen entry's tile, the drawn tile
                    // goes into the counts and one copy of the chosen entry's tile is removed.
                    if(players[0].sets[kongChoice[1]][1] == 2) {
                        if (players[0].slot >= 0) {
                            if (players[0].slot != players[0].sets[kongChoice[1]][0]) {
                                decrementCount(players[0].sets[kongChoice[1]][0], 0);
                                incrementCount(players[0].slot, 0);
                            }
                        }
                        for(int row = 0; row < 4; row++) {
                            if(players[0].melds[row][1] == players[0].sets[kongChoice[1]][0]) {
                                players[0].melds[row][0] = 4;
                                buildPatterns(0);
                            }
                        }
                        handleAction(11, lastDiscard, 0);
                    } else {
                        // Three copies are removed by default. A concealed kong whose tile is not
                        // the drawn tile merges the drawn tile into the counts and removes all
                        // four copies. When the drawn tile is the fourth copy, it was never in the
                        // counts, so only three are removed.
                        int copies = 3;
                        if(players[0].sets[kongChoice[1]][1] == 0 && players[0].sets[kongChoice[1]][0] != players[0].slot) {
                            if(players[0].slot >= 0) {
                                incrementCount(players[0].slot, 0);
                            }
                            copies = 4;
                        }
                        currentPlayer = 0;
                        for(int row = 0; row < 4; row++) {
                            if (players[0].melds[row][0] == 0) {
                                // A concealed kong (type 0) is stored as kind 1; a kong with the
                                // claimed tile (type 1) is stored as kind 4.
                                players[0].melds[row][0] = (players[0].sets[kongChoice[1]][1] == 0?1:4);
                                players[0].melds[row][1] = players[0].sets[kongChoice[1]][0];
                                buildPatterns(0);
                                row = 4;
                            }
                        }
                        if(players[0].sets[kongChoice[1]][1] == 1) {
                            takeBackDiscard(previousPlayer);
                            handleAction(11, lastDiscard, 0);
                        }
                        for(int i = 0; i < copies; i++) {
                            decrementCount(players[0].sets[kongChoice[1]][0], 0);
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
                    declareCursor =(byte) findNextReadyDiscard(declareCursor, true);
                }
                if(key == -4 || key == 54) {
                    declareCursor = (byte)findNextReadyDiscard(declareCursor, false);
                }
                if(key == -2 || key == 56) {
                    setPending(33, 0);
                }
                if(key == -5 || key == 53) {
                    // Position countTiles(0) selects the drawn tile, as in phase 2. The discard is
                    // made exactly as a normal discard before the declaration is recorded.
                    lastDiscard = (byte) (declareCursor == countTiles(0) ? players[0].slot : findTileByCount(declareCursor, 0));
                    if (players[0].slot >= 0) {
                        incrementCount(players[0].slot, 0);
                        players[0].slot = -1;
                    }
                    decrementCount(lastDiscard, 0);
                    addDiscard(lastDiscard, 0);
                    players[0].isOpen = true;
                    playerReady=true;
                    if (players[0].seat == 0) {
                        players[0].doubleRiichi = true;
                    }
                    // The declaration also sets position to the seat's own value, and doubleRiichi
                    // only when that value is 0.
                    players[0].position = players[0].seat;
                    startAnnounce(3, 0);
                    setPending(9, 0);
                    advanceTurn();
                }
                break;
            case 7:
                if(key == 53 || key == -5 || key == -6 || key == -7) {
                    // The confirm keys are ignored while pendingScore is still counting.
                    if(pendingScore > 0) {
                        return;
                    }
                    if(pendingScore == 0) {
                        // Every seat's points and the static Hand.round are copied into the
                        // score table before the banker and board are reset.
                        for(int j=0; j < mode; j++) {
                            canvas.scores[j][0] = players[j].score;
                            canvas.scores[j][1] = Hand.round;
                        }
                        if(winnerSeat != bankerSeat) {
                            bankerSeat = nextIndex(bankerSeat);
                        }
                        // Checked once per opponent. A non-positive score for seat 0 always wins,
                        // sending state 8. Otherwise each busted opponent sends state 1 and raises
                        // GameCanvas.opponentIndex, or sends state 14 once GameCanvas.opponentIndex exceeds 2.
                        for(int j=1; j < players.length; j++) {
                            if(players[0].score <=0) {
                                GameCanvas.setState((byte) 8);
                                characterCursor = 0;
                            } else {
                                if(players[j].score <=0) {
                                    byte scene;
                                    if(GameCanvas.opponentIndex > 2) {
                                        scene = 14;
                                    } else {
                                        GameCanvas.opponentIndex++;
                                        scene = 1;
                                    }
                                    GameCanvas.setState(scene);
                                }
                            }
                        }
                        // The next hand at the same table needs the full game: until it is
                        // activated, the activation prompt comes instead, and its result screen
                        // deals the next hand once the game is unlocked.
                        if(!GameCanvas.unlocked && GameCanvas.screenState == 7) {
                            GameCanvas.setState((byte) 21);
                            return;
                        }
                        // The board is reset for the next hand even after a state change above,
                        // and the phase moves to 15.
                        resetBoard(bankerSeat);
                        setPending(15, 0);
                    }
                }
                return;
            case 9:
                return;
            // The wall ran out (流局): confirming deals the next hand, the banker keeps the seat;
            // until the game is activated, the activation prompt comes instead, as after a win.
            case 0x22:
                if(key == 53 || key == -5 || key == -6 || key == -7) {
                    if(!GameCanvas.unlocked) {
                        GameCanvas.setState((byte) 21);
                        return;
                    }
                    resetBoard(bankerSeat);
                    setPending(15, 0);
                }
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
                    // skillCursor wraps over 0–12 in both directions.
                    if(--skillCursor < 0) {
                        skillCursor = 12;
                    }
                }
                if(key == -4 || key == 54) {
                    skillCursor++;
                    skillCursor %= 13;
                }
                if(key == -5 || key == 53) {
                    // The one-step loop stores skillCursor only when slot 0 is still negative. A
                    // slot already holding another value is left as it is, yet the phase still
                    // advances because the slot is non-negative.
                    for(int i = 0; i < 1; i++) {
                        if(skillPicks[i] != skillCursor) {
                            if(skillPicks[i] >= 0) {
                                continue;
                            }
                            skillPicks[i] = skillCursor;
                        }
                        i = 1;
                    }
                    if(skillPicks[0] >= 0) {
                        setPending(10, 10);
                    }
                }
                return;
            case 20:
                if(key == -3 || key == 52) {
                    if(--skillCursor < 0) {
                        skillCursor = 12;
                    }
                }
                if(key == -4 || key == 54) {
                    skillCursor++;
                    skillCursor %= 13;
                }
                if(key == -5 || key == 53) {
                    for(int i = 0; i < 1; i++) {
                        if(skillPicks[i] != skillCursor) {
                            if(skillPicks[i] >= 0) {
                                continue;
                            }
                            skillPicks[i] = skillCursor;
                        }
                        i = 1;
                    }

                    if(skillPicks[0] >= 0) {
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
                    if(--skillCursor < 0) {
                        skillCursor = 12;
                    }
                }
                if(key == -4 || key == 54) {
                    skillCursor++;
                    skillCursor %= 13;
                }
                if(key == -5 || key == 53) {
                    for(int i = 0; i < 1; i++) {
                        if(skillPicks[i] != skillCursor) {
                            if(skillPicks[i] >= 0) {
                                continue;
                            }
                            skillPicks[i] = skillCursor;
                        }
                        i = 1;
                    }

                    if(skillPicks[0] >= 0) {
                        // Unlike phases 19 and 20, this choice fills the random slots and moves on
                        // to phase 23 instead of 10.
                        fillOfferTiles();
                        setPending(23, 10);
                    }
                }
                return;
            case 23:
                if(key == -3 || key == 52) {
                    // offerCursor wraps over 0–4.
                    if(--offerCursor < 0) {
                        offerCursor = 4;
                    }
                }
                if(key == -4 || key == 54) {
                    offerCursor++;
                    offerCursor %= 5;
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
                    // The confirm resets diceFrame and draws new firstDie and secondDie before phase 25
                    // shows the result.
                    diceFrame = 0;
                    firstDie = randomUpTo(5);
                    secondDie = randomUpTo(5);
                    setPending(25, 5);
                    return;
                }
                break;
            case 25:
                if(key == -5 || key == 53) {
                    buildCardIndex(0);
                    // A match counts toward playerStars, otherwise computerStars. Both are capped at 4, and
                    // guessMissed records which case happened.
                    if(diceParity ==choiceState) {
                        hintTick = 0;
                        guessMissed = 0;
                        playerStars++;
                        if(playerStars > 4) {
                            playerStars = 4;
                        }
                    } else {
                        guessMissed = 1;
                        computerStars++;
                        if(computerStars > 4) {
                            computerStars = 4;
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
                        if(--actionCursor < 0) {
                            actionCursor = 4;
                        }
                    } while(!players[0].flags[actionCursor]);
                }
                if(key == -4 || key == 54) {
                    do {
                        if(++actionCursor > 4) {
                            actionCursor = 0;
                        }
                    } while(!players[0].flags[actionCursor]);
                }
                if(key == -5 || key == 53) {
                    switch(actionCursor) {
                        // Option 0 is the chow, option 1 the pung, option 2 the kong, option 3 the
                        // declaration and option 4 the win.
                        case 0:
                            setPending(3, 0);
                            scanRunCandidates(0, lastDiscard);
                            break;
                        case 1:
                            // A pung removes two copies from the hand. With the claimed tile it
                            // becomes a kind 3 meld, which buildKongOptions can later offer as an
                            // added kong.
                            decrementCount(lastDiscard, 0);
                            decrementCount(lastDiscard, 0);
                            for(int row = 0; row < 4; row++) {
                                if(players[0].melds[row][0] == 0) {
                                    players[0].melds[row][0] = 3;
                                    players[0].melds[row][1] = lastDiscard;
                                    row = 4;
                                }
                            }
                            takeBackDiscard(previousPlayer);
                            buildPatterns(0);
                            setPending(2, 0);
                            cursor = (byte)(countTiles(0) - 1);
                            currentPlayer = 0;
                            handleAction(4, lastDiscard, 0);
                            break;
                        case 2:
                            // With more than one kong candidate, phase 5 lets the player pick one.
                            // With exactly one, row 0 is applied here using the same steps as the
                            // phase 5 confirm.
                            if(players[0].sets[3][0] > 1) {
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
                                if(players[0].sets[0][1] == 2) {
                                    if(players[0].slot != players[0].sets[0][0]) {
                                        decrementCount(players[0].sets[0][0], 0);
                                        incrementCount(players[0].slot, 0);
                                    }
                                    for(int row = 0; row < 4; row++) {
                                        if(players[0].melds[row][1] == players[0].sets[0][0]) {
                                            players[0].melds[row][0] = 4;
                                            buildPatterns(0);
                                        }
                                    }
                                    handleAction(11, lastDiscard, 0);
                                } else {
                                    int copies = 3;
                                    if(players[0].sets[0][1] == 0 && players[0].sets[0][0] != players[0].slot) {
                                        if(players[0].slot >= 0) {
                                            incrementCount(players[0].slot, 0);
                                        }
                                        copies = 4;
                                    }
                                    currentPlayer = 0;
                                    for(int row = 0; row < 4; row++) {
                                        if(players[0].melds[row][0] == 0) {
                                            players[0].melds[row][0] = (players[0].sets[0][1] == 0?1:4);
                                            players[0].melds[row][1] = players[0].sets[0][0];
                                            row = 4;
                                            buildPatterns(0);
                                        }
                                    }
                                    if(players[0].sets[0][1] == 1) {
                                        takeBackDiscard(previousPlayer);
                                        handleAction(11, lastDiscard, 0);
                                    }
                                    for(int i = 0; i < copies; i++) {
                                        decrementCount(players[0].sets[0][0], 0);
                                    }
                                }
                                players[0].slot = -1;
                                setPending(11, 0);
                            }
                            cursor = 0;
                            break;
                        case 3:
                            setPending(6, 0);
                            declareCursor = (byte) findNextReadyDiscard(declareCursor, true);
                            break;
                        case 4:
                            players[0].selfDrawn = true;
                            // With no drawn tile the win is on a claimed tile. That tile is added
                            // to the counts unless the hand already holds 14, and selfDrawn is
                            // cleared. With a drawn tile, the tile is merged and the win stays
                            // self-drawn.
                            if(players[0].slot < 0) {
                                if(countTiles(0) != 14) {
                                    incrementCount(lastDiscard, 0);
                                }
                                players[0].selfDrawn = false;
                            } else {
                                incrementCount(players[0].slot, 0);
                                players[0].slot = -1;
                            }
                            winnerSeat = 0;
                            // A self-drawn win has no claimed tile, so loserSeat is -1.
                            // handleAction gets 12 for a self-drawn win and 5 for a claimed one.
                            loserSeat = players[0].selfDrawn ? -1 : previousPlayer;
                            handleAction(players[0].selfDrawn ? 12 : 5, lastDiscard, winnerSeat);
                            setPending(7, 20);
                            cursor = 0;
                            break;
                    }
                    actionCursor = 0;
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
                    if(players[currentPlayer].state == 0) {
                        setPending(11, 0);
                        return;
                    }
                    setPending(9, 0);
                    if(players[0].flags[4]) {
                        ronPassed = true;
                    }
                    if(players[0].flags[1]) {
                        meldPassed = true;
                    }
                    return;
                }
                setPending(2, 0);
                cursor = (byte) Math.min(countTiles(0), 13);
                return;
            case 1:
                if(key == -3 || key == 52) {
                    // The position range covers 14 tiles when seat 0 is banker, otherwise 13.
                    if(--exchangeCursor < 0) {
                        exchangeCursor = (byte) (bankerSeat == 0 ? 13 : 12);
                    }
                }
                if(key == -4 || key == 54) {
                    exchangeCursor++;
                    exchangeCursor %= (byte) (bankerSeat == 0 ? 14 : 13);
                }
                if(key == -1 || key == 50) {
                    exchangeMarks[exchangeCursor] = !exchangeMarks[exchangeCursor];
                }
                if(key == -2 || key == 56) {
                    exchangeMarks[exchangeCursor] = !exchangeMarks[exchangeCursor];
                }
                if(key != -5 && key != 53) {
                    break;
                }
                // All marked tiles are looked up before any count changes. findTileByCount reads
                // positions from the current counts, so removing a tile first would shift the
                // positions of the later marks.
                int[] markedTiles = new int[bankerSeat == 0 ? 14 : 13];
                for(int pos = 0; pos < (bankerSeat == 0 ? 14 : 13); pos++) {
                    if(exchangeMarks[pos]) {
                        markedTiles[pos] = findTileByCount(pos, 0);
                    }
                }
                for(int pos = 0; pos < (bankerSeat == 0 ? 14 : 13); pos++) {
                    if(exchangeMarks[pos]) {
                        decrementCount(markedTiles[pos], 0);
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

/*
 * Runs one table screen of a tile game: a Hand per seat, per-suit counts of tiles still unseen,
 * phase and cursor bytes, and sprite-queue drawing. The GameCanvas forwards paint, tick and key
 * input here, and each is handled only while its savedCursor is 0. loadStage runs numbered setup
 * steps: 0 resets scores and picks a bonus card, 5 builds the Hand array and full counts, 8
 * applies two-seat random bonuses, and 10 may schedule phase 15. In mode 2, step 5 reads the
 * flags, counts and grid that step 0 fills, so 0 must run first.
 */

	// Stores the value on the seat and puts the last tile into its first empty slot.
	private void addDiscard(final int tile, final int seat) {
		// The value is recorded even when every slot is full and the tile is not stored.
		this.players[seat].drawnTile = tile;
		this.discardSeat = seat;
		for (int slot = 0; slot < this.players[seat].tiles.length; ++slot) {
			if (this.players[seat].tiles[slot] == -1) {
				this.players[seat].tiles[slot] = this.lastDiscard;
				this.players[seat].lastSlot = slot;
				// Setting slot to the length ends the loop, so only the first empty slot (-1) is
				// filled.
				slot = this.players[seat].tiles.length;
			}
		}
	}

	// After a claim, takes the claimed discard back out of the discarder's row: the slot that
	// addDiscard filled last.
	private void takeBackDiscard(final int seat) {
		if (this.players[seat].lastSlot >= 0) {
			this.players[seat].tiles[this.players[seat].lastSlot] = -1;
			this.players[seat].lastSlot = -1;
		}
		this.players[seat].drawnTile = -1;
	}

	// Steps through the hand (wrapping around) until it reaches a tile found in bestSets.
	private int findNextReadyDiscard(int index, final boolean dir) {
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
				tile = this.players[0].slot;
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
			pendingPhase = (byte) kind;
			turnTimer = delay;
		} else {
			this.phase = (byte) kind;
			switch (this.phase) {
				case 33: {
					// Phase 33 moves actionCursor back through 4..0, wrapping from -1 to 4, until
					// players[0].flags[actionCursor] is true; one of the five entries must be enabled or this never
					// ends.
					do {
						--this.actionCursor;
						if (this.actionCursor < 0) {
							this.actionCursor = 4;
						}
					} while (!this.players[0].flags[this.actionCursor]);
					break;
				}
			}
		}
	}

	/**
	 * The screen step paint runs every frame before the playfield: the screens of the phases that
	 * the playfield does not cover, the discard view, a seat's speech while animTimer counts down
	 * (then the claim or win effect it leads to), those effects while announceTimer runs, and the
	 * effect queue.
	 */
	private void update() {
		switch (this.phase) {
			case 0: {
				this.drawCharacterPick();
				break;
			}
			case 7: {
				this.drawResult();
				break;
			}
			case 0x0c:
			case 0x0f: {
				this.drawBoard(GameCanvas.textOffsetX, GameCanvas.textOffsetY);
				break;
			}
			case 0x17: {
				this.drawOfferRow();
				break;
			}
			case 0x18: {
				this.drawChoice();
				break;
			}
			case 0x19: {
				drawDiceThrow();
				break;
			}
			case 0x1a: {
				this.drawGuessResult();
				break;
			}
			case 0x21: {
				this.drawSelector(148, 200);
				break;
			}
			case 0x22: {
				SpriteManager.addImage(21, 120, 160, Graphics.HCENTER | Graphics.VCENTER, (byte) 0, 100);
				break;
			}
		}
		if (this.discardPage != 0) {
			this.drawDiscardView(GameCanvas.textOffsetX, GameCanvas.textOffsetY);
		}
		if (this.animTimer > 0) {
			--this.animTimer;
			if (this.animTimer > 0) {
				this.showMessage(this.lastAction, GameCanvas.textOffsetX, GameCanvas.textOffsetY);
			} else {
				this.selectAction(this.lastAction);
			}
		}
		if (GameScreen.announceTimer > 0) {
			this.drawAnnounce(GameCanvas.textOffsetX, GameCanvas.textOffsetY, this.lastDiscard);
		}
		updateEffects();
	}

	public final void paint(final Graphics graphics){
		switch (this.canvas.savedCursor) {
			case 0: {
				// GameCanvas logic runs before drawing, and the playfield is skipped in phases 0 and 7
				// or while a deal or banner is active; animations update every frame.
				this.update();
				if (this.phase != 7 && this.discardPage == 0 && this.bannerTimer == 0 && this.phase != 0) {
					this.drawSeats();
					this.clearHands();
				}
				updateHands();
				break;
			}
		}
	}

	public final void tick(){
		switch (this.canvas.savedCursor) {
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
		switch (this.canvas.savedCursor) {
			case 0: {
				this.handlePhaseKey(key);
			break; }
		}
	}

	public final int randomUpTo(final int val) {
		// Gives 0 to val inclusive, so randomUpTo(100) has 101 outcomes and "< 5" hits 5 of them.
		return Math.abs(this.random.nextInt()) % (val + 1);
	}

	private static void drawSprite(final int imgId, final int x, final int y, final byte[] rect, final int life) {
		SpriteManager.addImageFromBytes(imgId, x, y, rect, 36, (byte) 0, life);
	}

	/**
	 * Draws the last digit at x, then recurses on n / 10 moved left by that digit's width (byte 2
	 * of its header) plus gap. For 123 it draws 3, then 2, then 1, right to left; 0 still
	 * draws one digit.
	 */
	private static void drawNumber(final int n, final int x, final int y, final byte[][] rects, final int imageId, final int gap, final int life) {
		drawSprite(imageId, x, y, rects[n % 10], life);
		if (n / 10 > 0) {
			drawNumber(n / 10, x - rects[n % 10][2] - gap, y, rects, imageId, gap, life);
		}
	}

	/**
	 * Only stage 10 returns true; other stages are followed by a garbage-collection request and
	 * return false.
	 */
	public final boolean loadStage(int stage){
		// banker 0 makes seat 0 the banker, current and active seat in stage 5.
		if (runStage((byte)0, stage)) {
			return true;
		}
		System.gc();
		return false;
	}

	private boolean runStage(byte banker, int stage) {
		switch (stage) {
			case 0: {
				this.resetState();
				
				this.presetTimer = 0;
				this.handIds[0] = characterPicks[pickIndex];
				// When GameCanvas.opponentIndex equals pickIndex it is bumped by one before seat 1 uses it.
				if(this.canvas.opponentIndex == pickIndex){
					++this.canvas.opponentIndex;
				}
				this.handIds[1] = this.canvas.opponentIndex;
				characterPicks[1] = this.canvas.opponentIndex;
				
				this.canvas.scores[0][0] = 10000;
				this.canvas.scores[0][1] = pickIndex;
				// Seat 0 starts at 10000 and seat 1 at 10000 times (GameCanvas.opponentIndex + 1), e.g. 20000
				// for GameCanvas.opponentIndex 1.
				this.canvas.scores[1][0] = 10000 * (this.canvas.opponentIndex + 1);
				this.canvas.scores[1][1] = this.canvas.opponentIndex;
				
				this.lastDiscard = -1;
				this.speakerSeat = -1;
				this.bonusCards = new int[] {-1,-1,-1,-1};
				this.bonusCards[0] = this.randomUpTo(26);
				// The draw is 0..26, so 0, 9 and 18 become 1, 10 and 19; the bonus card is never a
				// multiple of 9.
				if(this.bonusCards[0] % 9 == 0){
					++this.bonusCards[0];
				}
				this.discardSeat = -1;
				this.effectPosition = -1;
				this.animTimer = 0;
				
				this.dealingDone = false;
				if(this.mode == 3){
					this.roundType = 2;
				}else if(this.mode == 4){
					this.roundType = 3;	
				}
				
				if(this.mode == 2){
					this.cellWidth = 12;
					this.cellHeight = 18;
					this.cellGap = 5;	
					this.canvas.assignRandomUsers(this.canvas.slots);
					this.flags = new boolean[] {true,false};
					this.seatKinds = new int[] {0,1};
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
									this.seatKinds[seat], 
									seat == 0 ? 0 : this.grid[seat - 1][0], 
									seat == 0 ? 0 : this.grid[seat - 1][1], this.mode, seat);
					// Each seat starts with the points stage 0 put in the score table.
					this.players[seat].score = this.canvas.scores[seat][0];
				}
				// With exitFlag every seat starts with 200000 points.
				if (this.canvas.exitFlag) {
					for (int seat = 0; seat < this.players.length; ++seat) {
						this.players[seat].score = 200000;
					}
				}
				this.wallFirstSuit = new int[] { 4, 4, 4, 4, 4, 4, 4, 4, 4 };
				this.wallSecondSuit = new int[] { 4, 4, 4, 4, 4, 4, 4, 4, 4 };
				this.wallThirdSuit = new int[] { 4, 4, 4, 4, 4, 4, 4, 4, 4 };
				this.wallHonors = new int[] { 4, 4, 4, 4, 4, 4, 4 };
				
				this.bankerSeat = banker;
				this.dealSeat = this.bankerSeat;
				this.currentPlayer = this.bankerSeat;
				this.drawAmount = 4;
				this.dealRound = 0;		
				
				for (int seat = 0; seat < this.players.length; ++seat) {
					this.players[seat].init();
				}
				this.exchangeCursor = 0;
				this.exchangeMarks = new boolean[14];

				break;
			}

			case 8: {
				if(this.players.length == 2){
					
					// presetTimer 1000 has a 5-in-101 chance; withheldDragons 3 is tried only when no
					// presetTimer was won, at 10 in 101.
					if(this.presetTimer == 0){
						if(this.randomUpTo(100) < 5){
							this.presetTimer = 1000;	
						}
					}
					this.withheldDragons = 0;
					if(this.presetTimer == 0){
						if(this.randomUpTo(100) < 10){
							this.withheldDragons = 3;		
						}
					}
					this.skillCursor = 0;
					this.skillPicks = new byte[] {-1,-1,-1};
					this.presetIndex = this.randomUpTo(11);
					this.presetDealt = 0;
					if(this.presetTimer > 0){
						// Each of the row's 11 codes comes off its range's counter; code 20, for
						// example, lowers wallThirdSuit[2], and codes of 34 or more are ignored.
						for (int k = 0; k < 11; ++k) {
							if (this.presetHands[this.presetIndex][k] < 9) {
								--this.wallFirstSuit[this.presetHands[this.presetIndex][k]];
							} else if (this.presetHands[this.presetIndex][k] < 18) {
								--this.wallSecondSuit[this.presetHands[this.presetIndex][k] - 9];
							} else if (this.presetHands[this.presetIndex][k] < 27) {
								--this.wallThirdSuit[this.presetHands[this.presetIndex][k] - 18];
							} else if (this.presetHands[this.presetIndex][k] < 34) {
								--this.wallHonors[this.presetHands[this.presetIndex][k] - 27];
							}
						}
					}
					if(this.withheldDragons > 0){
						// withheldDragons removes three copies each of codes 31, 32 and 33 from the unseen
						// counts.
						this.wallHonors[4] -= 3;
						this.wallHonors[5] -= 3;
						this.wallHonors[6] -= 3;
					}
				}	
			break; }
			case 10: {
				// Phase 15 is queued with a 20-tick delay rather than entered at once.
				if (this.canvas.exitFlag && this.mode != 2) {
					this.setPending(15, 20);
				}
			return true; 
		}
		}

		return false;
	}

	public final void resetState(){
		this.dealtToPlayer = 0;
		this.dealtToOthers = 0;
		SpriteManager.reset();
	}

	private void drawTilesLeft(){
		// The inner loop only matches k == slot, so this copies tiles[slot] into playerDiscards[slot] for
		// every slot the hand has; longer index arrays keep their old tail values.
		for (int slot = 0; slot < this.playerDiscards.length; ++slot) {
			for (int k = 0; k < this.players[0].tiles.length; ++k) {
				if (k == slot) {
					this.playerDiscards[slot] = this.players[0].tiles[k];
					break;
				}
			}
		}

		for (int slot = 0; slot < this.computerDiscards.length; ++slot) {
			for (int k = 0; k < this.players[1].tiles.length; ++k) {
				if (k == slot) {
					this.computerDiscards[slot] = this.players[1].tiles[k];
					break;
				}
			}
		}

		// The cursor becomes the first empty slot; when none is empty, the previous static value
		// stays.
		for (int slot = 0; slot < this.playerDiscards.length; ++slot) {
			if (this.playerDiscards[slot] == -1) {
				GameScreen.playerDiscardCount = slot;
				break;
			}
		}

		for (int slot = 0; slot < this.computerDiscards.length; ++slot) {
			if (this.computerDiscards[slot] == -1) {
				GameScreen.computerDiscardCount = slot;
				break;
			}
		}

		// Unseen count is 36 minus both hands' filled slots; playerDiscardCount 13 and computerDiscardCount 14 give 9.
		GameScreen.tilesLeft = 36 - GameScreen.playerDiscardCount - GameScreen.computerDiscardCount;
		// x and y place the number inside image 32's panel, which sits 96 pixels right of the
		// bonus-card strip centered on the 240x320 screen.
		int x = (240 - SpriteManager.getImage(32).getWidth() - 96) / 2 + 96 + (SpriteManager.getImage(32).getWidth() - 12) / 2 + 6;
		int y = (320 - SpriteManager.getImage(32).getHeight()) / 2 + (SpriteManager.getImage(32).getHeight() - 8) / 2
				+ 8;
		GameScreen.drawNumber(GameScreen.tilesLeft, x, y, GameScreen.digitRects, 52, 1, 8);
	}

	private static void drawStar(final int x, final int y) {
		SpriteManager.addImage(60, x, y, 20, (byte) 0, 50);
	}

	private void paintBoard(){
		// Background at the origin, panel 68 centered on the 240x320 screen, and image 24 at the
		// top right and bottom left beside image 16.
		SpriteManager.addImage(1, 0, 0, 20, (byte) 0, 0);
		SpriteManager.addImage(68, (240 - SpriteManager.getImage(68).getWidth()) / 2, (320 - SpriteManager.getImage(68).getHeight()) / 2, 20, (byte) 0, 1);
		SpriteManager.addImage(24, 240 - SpriteManager.getImage(16).getWidth() - SpriteManager.getImage(24).getWidth(), 0, 20, (byte) 0, 2);
		SpriteManager.addImage(24, SpriteManager.getImage(16).getWidth(), 320 - SpriteManager.getImage(24).getHeight(), 20, (byte) 0, 2);
		
		// lucky stars
		if (GameCanvas.luckyMode) {
			// Slots are drawn only on even starBlinkTick counts, so they show on every other frame;
			// playerStars picks how many bottom-left slots show.
			if (GameScreen.starBlinkTick % 2 == 0) {
				switch (GameScreen.playerStars) {
					case 1:
						GameScreen.drawStar(0, 320 - SpriteManager.getImage(16).getHeight());
						break;
					case 2:
						GameScreen.drawStar(0, 320 - SpriteManager.getImage(16).getHeight());
						GameScreen.drawStar(SpriteManager.getImage(16).getWidth() - SpriteManager.getImage(60).getWidth(), 320 - SpriteManager.getImage(16).getHeight());
						break;
					case 3:
						GameScreen.drawStar(0, 320 - SpriteManager.getImage(16).getHeight());
						GameScreen.drawStar(SpriteManager.getImage(16).getWidth() - SpriteManager.getImage(60).getWidth(), 320 - SpriteManager.getImage(16).getHeight());
						GameScreen.drawStar(0, 320 - SpriteManager.getImage(60).getHeight());
						break;
					case 4:
						GameScreen.drawStar(0, 320 - SpriteManager.getImage(16).getHeight());
						GameScreen.drawStar(SpriteManager.getImage(16).getWidth() - SpriteManager.getImage(60).getWidth(), 320 - SpriteManager.getImage(16).getHeight());
						GameScreen.drawStar(0, 320 - SpriteManager.getImage(60).getHeight());
						GameScreen.drawStar(SpriteManager.getImage(16).getWidth() - SpriteManager.getImage(60).getWidth(), 320 - SpriteManager.getImage(60).getHeight());
						break;
				}
			}
			if (GameScreen.starBlinkTick % 2 == 0) {
				// computerStars picks the top-right slots the same way.
				switch (GameScreen.computerStars) {
					case 1:
						GameScreen.drawStar(240 - SpriteManager.getImage(16).getWidth(), 0);
						break;
					case 2:
						GameScreen.drawStar(240 - SpriteManager.getImage(16).getWidth(), 0);
						GameScreen.drawStar(240 - SpriteManager.getImage(60).getWidth(), 0);
						break;
					case 3:
						GameScreen.drawStar(240 - SpriteManager.getImage(16).getWidth(), 0);
						GameScreen.drawStar(240 - SpriteManager.getImage(60).getWidth(), 0);
						GameScreen.drawStar(240 - SpriteManager.getImage(16).getWidth(), SpriteManager.getImage(16).getHeight() - SpriteManager.getImage(60).getHeight());
						break;
					case 4:
						GameScreen.drawStar(240 - SpriteManager.getImage(16).getWidth(), 0);
						GameScreen.drawStar(240 - SpriteManager.getImage(60).getWidth(), 0);
						GameScreen.drawStar(240 - SpriteManager.getImage(16).getWidth(), SpriteManager.getImage(16).getHeight() - SpriteManager.getImage(60).getHeight());
						GameScreen.drawStar(240 - SpriteManager.getImage(60).getWidth(), SpriteManager.getImage(16).getHeight() - SpriteManager.getImage(60).getHeight());
						break;
				}
			}
		}
		GameScreen.starBlinkTick++;
		
		// The mode 2 board continues only until fourSeatLayout is set.
		if (this.mode == 2 && !this.canvas.fourSeatLayout) {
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
			if (this.players[0].isOpen) {
				final int x = (240 - SpriteManager.getImage(55).getWidth()) / 2;
				// cellHeight is reset to 30 here, so badge positions are 62 pixels from the bottom
				// for seat 0 and from the top for seat 1.
				this.cellHeight = 30;
				SpriteManager.addImage(55, x, 320 - this.cellHeight * 2 - 2, 36, (byte) 0, 100);
			}
			// Seat 1's badge appears only while announceTimer is zero.
			if (GameScreen.announceTimer == 0 && this.players[1].isOpen) {
				final int x = (240 - SpriteManager.getImage(55).getWidth()) / 2;
				this.cellHeight = 30;
				SpriteManager.addImage(55, x, this.cellHeight * 2 + 2, 20, (byte) 0, 100);
			}
			SpriteManager.addImage(32, (240 - SpriteManager.getImage(32).getWidth() - 96) / 2 + 96, (320 - SpriteManager.getImage(32).getHeight()) / 2, 20, (byte) 0, 6);
			// Panel 32 is queued first so the unseen-tile number drawn by drawTilesLeft lands on top
			// of it.
			this.drawTilesLeft();
			return;
		}
	}
}
