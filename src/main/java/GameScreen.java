/*
 * Holds the state of a four-seat tile game table in one final class: seat order and activity,
 * scores, turn and claim bookkeeping, timers for speech and animation, and the text tables shown
 * on screen. Many counters are static, so every instance shares them and they keep their values
 * when a new GameScreen is built. Per-round values are instance fields that the constructor
 * resets. A static initializer fills the unlock flags and the digit cell table once, when the
 * class loads. The constructor then fills the instance tables and reads image 16 from Resources,
 * so Resources must be able to supply that image first. recordDiscard writes into each seat's
 * discard array on players, so that array and its Player entries must be assigned before it runs.
 */
import java.util.Random;
import java.util.Vector;

public final class GameScreen {
    public Game game;
    public Random random;
    /**
     * Defaults to four seats, which matches the length-4 arrays the constructor builds for
     * seatOrder, seatActive and seatScores.
     */
    public byte seatCount = 4;
    public Player[] players;
    /**
     * Always allocated with two empty slots, separate from players, so its entries are null until
     * something assigns them.
     */
    public Player[] extraPlayers = new Player[2];
    /**
     * Starts as {0, -1, -1, -1}, so only the first position holds a seat index; -1 marks a
     * position with no seat yet.
     */
    public int[] seatOrder;
    public int[] tileBuffer;
    public int[][] tileTable;
    /**
     * Starts as {true, true, false, false}, so only seats 0 and 1 are active after construction.
     */
    public boolean[] seatActive;
    public int[] handCounts;
    public int[] meldCounts;
    public int[] scoreList;
    public int[] fanList;
    /**
     * Allocated with five zeroed entries by the constructor.
     */
    public int[] resultValues;
    public int stepCount;
    public int waitCount;
    public byte gameState;
    public byte subState;
    public byte turnSeat;
    public byte dealerSeat;
    public byte roundWind;
    public byte seatWind;
    public byte selectIndex;
    public byte menuIndex;
    public int timer;
    public byte drawSeat;
    public byte claimSeat;
    public byte claimType;
    public byte pendingAction;
    public byte actionIndex;
    public int[] seatScores;
    public boolean isRiichi;
    public boolean isPaused;
    public boolean isGameOver;
    public byte selectedTile;
    public byte difficulty;
    public byte hintMode;
    public byte speedLevel;
    public boolean autoPlay;
    /**
     * Static, like the other totals below, so these counts are shared by all GameScreen instances
     * and are not reset when a new screen is constructed.
     */
    public static int totalWins = 0;
    public static int totalLosses = 0;
    /**
     * -1 means no selection; the constructor sets it to -1.
     */
    public int selectedIndex;
    public static int stage;
    /**
     * -1 means no tile is under claim; claimCount starts at 0 alongside it.
     */
    public int claimTile;
    public byte claimCount;
    /**
     * -1 means no winner yet; loserSeat and winType use the same -1 convention.
     */
    public int winnerSeat;
    public int lastActionSeat;
    public int discardCount;
    public int loserSeat;
    public byte winType;
    public String message;
    /**
     * Holds 34 names, so a tile index runs from 0 to 33; the preset hands in the constructor use
     * values in this same range.
     */
    public String[] tileNamesA;
    public String[] introLines;
    public static int introIndex;
    public String[] worryLines;
    public static int worryIndex;
    public String[] hurryLines;
    public static int hurryIndex;
    public String[] surpriseLines;
    public static int surpriseIndex;
    public String[] loseLines;
    public static int loseIndex;
    public String[] chowLines;
    public static int chowIndex;
    public String[] pongLines;
    public static int pongIndex;
    public String[] winLines;
    public static int winIndex;
    public int speechIndex;
    public String[] victoryLines;
    public String[] defeatLines;
    public String speechText;
    /**
     * Six is the same value the constructor gives speechTimer, so a new screen starts its speech
     * timer at the full duration.
     */
    public static int speechDuration = 6;
    public static int baseScore;
    public static int fanCount;
    public static int fuCount;
    public static int totalScore;
    public static int roundCount;
    public static int honbaCount;
    public static int riichiSticks;
    public static int handCount;
    public static int gameCount;
    public static int winCount;
    /**
     * A one-space string rather than an empty one.
     */
    public static String blankText = " ";
    public static int messageTimer;
    public int speechTimer;
    public static int scrollX;
    public static int scrollY;
    public byte infoPage;
    /**
     * Four rows of five entries each; every row has the same layout, so a row index from 0 to 3
     * and an entry index from 0 to 4 stay in range.
     */
    public static final String[][] bodyInfo = {{"\u8eab\u9ad8: 179cm", "\u4f53\u91cd: 45kg", "\u80f8\u56f4: 83",
            "\u8170\u56f4: 61", "\u81c0\u56f4: 90"},
            {"\u8eab\u9ad8: 178cm", "\u4f53\u91cd: 44kg", "\u80f8\u56f4: 86", "\u8170\u56f4: 60", "\u81c0\u56f4: 89"},
            {"\u8eab\u9ad8: 180cm", "\u4f53\u91cd: 50kg", "\u80f8\u56f4: 84", "\u8170\u56f4: 62", "\u81c0\u56f4: 90"},
            {"\u8eab\u9ad8: 176cm", "\u4f53\u91cd: 42kg", "\u80f8\u56f4: 87", "\u8170\u56f4: 63", "\u81c0\u56f4: 92"}};
    public int animX;
    public int animY;
    public int animFrame;
    public int animStep;
    private int infoX;
    private int infoOffset;
    public static int characterIndex;
    public int textScroll;
    public static int currentCharacter;
    public static int opponentCharacter;
    public int flashCount;
    public byte flashState;
    public static int backgroundIndex;
    public Vector messageQueue;
    public int queueIndex;
    public boolean showHand;
    public boolean showAll;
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
    public int[][] yakuTable;
    public int yakuCount;
    public static byte[] saveData = null;
    public static byte[] recordData = null;
    public static byte[] settingsData = null;
    /**
     * Static and created at class load, so it is never null; the byte arrays next to it start as
     * null until they are assigned.
     */
    public static Vector recordList = new Vector<>();
    public static byte[][] recordBlocks = null;
    public static int recordCount;
    public static int recordIndex;
    public int handStart;
    public int handSize;
    public int handCursor;
    /**
     * Created empty by the constructor.
     */
    public Vector winningYaku;
    private int lastTile;
    private int lastSeat;
    public boolean canChow;
    public boolean canPong;
    /**
     * Fourteen rows of two ints, one row for each of the handSize = 14 positions set in the
     * constructor.
     */
    public int[][] handSlots;
    public int[] chowOptions;
    public boolean canKong;
    public static boolean soundEnabled;
    public static boolean vibrateEnabled;
    public static boolean musicEnabled;
    public int[] diceValues;
    public int[] diceOffsets;
    public int diceFrame;
    public int diceTimer;
    /**
     * Twelve hands of eleven tile indices each; every value lies in 0..33, the index range of
     * tileNamesA.
     */
    public int[][] presetHands;
    public byte presetIndex;
    public byte presetType;
    public static boolean cheatEnabled = false;
    public static boolean demoMode = false;
    public int menuTimer;
    public byte menuPage;
    public boolean[] optionFlags;
    public byte optionIndex;
    public byte optionCount;
    public byte[] optionValues;
    public byte popupType;
    public byte popupIndex;
    public int popupTimer;
    public byte tileWidth;
    public byte tileHeight;
    public byte tileGap;
    /**
     * Four entries, one per seat, all starting at -1 for no tile.
     */
    public int[] seatTiles;
    public static int lastKeyCode;
    public static int keyRepeat;
    public static int keyTimer;
    /**
     * Nineteen slots each, filled with -1 by the constructor so that -1 marks an unused slot.
     */
    public int[] tenpaiTiles;
    public int[] discardHints;
    public static int hintIndex;
    public int hintCount;
    public static byte storeState = 0;
    /**
     * Three slots starting at -1.
     */
    public static byte[] storeItems = {-1, -1, -1};
    public static byte[] unlockFlags;
    /**
     * Ten entries, one per digit. Entry i holds {6*i, 0, 6, 8}; for example, digit 7 has a first
     * value of 42.
     */
    public static byte[][] digitRects;
    public static byte storePage;
    public byte storeCursor;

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
        seatOrder = order;
        tileBuffer = null;
        tileTable = null;
        boolean[] active = new boolean[4];
        // Seats 2 and 3 keep the default false and stay inactive until something sets them.
        active[0] = true;
        active[1] = true;
        seatActive = active;
        resultValues = new int[5];
        stepCount = 0;
        waitCount = 0;
        seatScores = new int[4];
        isRiichi = false;
        isPaused = false;
        isGameOver = false;
        difficulty = 3;
        hintMode = 0;
        speedLevel = 0;
        autoPlay = false;
        selectedIndex = -1;
        claimTile = -1;
        claimCount = 0;
        winnerSeat = -1;
        lastActionSeat = 0;
        discardCount = 0;
        loserSeat = -1;
        winType = -1;
        message = "";
        tileNamesA = new String[]{"\u4e00\u4e07", "\u4e8c\u4e07", "\u4e09\u4e07", "\u56db\u4e07", "\u4e94\u4e07", "\u516d\u4e07",
                "\u4e03\u4e07", "\u516b\u4e07", "\u4e5d\u4e07", "\u4e00\u997c", "\u4e8c\u997c", "\u4e09\u997c",
                "\u56db\u997c", "\u4e94\u997c", "\u516d\u997c", "\u4e03\u997c", "\u516b\u997c", "\u4e5d\u997c",
                "\u4e00\u6761", "\u4e8c\u6761", "\u4e09\u6761", "\u56db\u6761", "\u4e94\u6761", "\u516d\u6761",
                "\u4e03\u6761", "\u516b\u6761", "\u4e5d\u6761", "\u4e1c\u98ce", "\u897f\u98ce", "\u5357\u98ce",
                "\u5317\u98ce", "\u7ea2\u4e2d", "\u53d1\u8d22", "\u767d\u677f"};
        introLines = new String[]{"\u6211\u53ef\u662f\u8d85\u7ea7\u5c0f\u7f8e\u5973", "\u4eca\u5929\u6211\u8d62\u5b9a\u4e86",
                "\u4f60\u7684\u94b1\u90fd\u5230\u6211\u8fd9", "\u6211\u662f\u9ebb\u5c06\u5973\u7687",
                "\u4ffa\u4ece\u6ca1\u8f93\u8fc7"};
        worryLines = new String[]{"\u76f8\u714e\u4f55\u592a\u6025", "\u60c5\u51b5\u4e0d\u5999",
                "\u4fdd\u4f51\u4fdd\u4f51\u6211", "\u53c8\u88ab\u5ffd\u60a0\u4e86", "\u73b0\u5728\u5f88\u5173\u952e",
                "\u4eca\u5929\u4e0d\u987a\u554a", "\u53ef\u771f\u8981\u547d"};
        hurryLines = new String[]{"\u600e\u4e48\u6253\u5f97\u90a3\u4e48\u6162", "\u4f60\u7761\u7740\u4e86",
                "\u751f\u5b69\u5b50\u90fd\u6bd4\u4f60\u8981\u5feb", "\u5feb\u70b9\u561b", "\u7b49\u6b7b\u4eba\u4e86",
                "\u901f\u5ea6\u5feb\u70b9\u554a", "\u4f60\u7761\u7740\u4e86\u5427", "\u8d76\u7d27\u51fa\u724c",
                "\u4f60\u60f3\u592a\u591a\u4e86\u5427", "\u5c31\u4f60\u51fa\u724c\u662f\u6700\u6162",
                "\u771f\u50cf\u8001\u592a\u5a46"};
        surpriseLines = new String[]{"\u8fd9\u4e48\u5389\u5bb3", "\u7d20\u8d28\u7d20\u8d28", "\u53c8\u88ab\u5ffd\u60a0\u4e86",
                "\u5c0f\u610f\u601d\u5566", "\u6709\u6ca1\u6709\u641e\u9519", "\u4e0d\u6015\u6491\u6b7b\u554a",
                "\u5931\u8d25\u5931\u8d25", "\u4f60\u5f88\u8ba8\u538c"};
        loseLines = new String[]{"\u771f\u662f\u4e0d\u5e78", "\u5c0f\u610f\u601d", "\u4f60\u51fa\u8001\u5343",
                "\u771f\u662f\u725b\u5e74\u4e0d\u5229", "\u6ca1\u94b1\u4e86", "\u522b\u80e1\u6211\u554a",
                "\u4e00\u70b9\u5c0f\u94b1"};
        chowLines = new String[]{"\u6211\u8981\u5403\u724c", "\u5148\u5403\u4e00\u5f20\u724c", "\u6211\u5403\u4e86",
                "\u6211\u5403", "\u6211\u8981\u5403", "\u8be5\u6211\u5403\u4e86\u5427"};
        pongLines = new String[]{"\u6211\u5148\u78b0\u8d77\u6765", "\u78b0\u4e00\u4e0b", "\u5bf9\u4e00\u53cc",
                "\u6211\u7684\u78b0", "\u6211\u78b0\u4e86", "\u80fd\u78b0\u5c31\u8981\u78b0", "\u78b0!",
                "\u54c8\u54c8\u78b0"};
        winLines = new String[]{"\u4f60\u4e0d\u60f3\u6d3b\u4e86", "\u6211\u8d62\u4e86", "\u4e0d\u597d\u610f\u601d",
                "\u606d\u559c\u53d1\u8d22", "\u592a\u611f\u8c22\u4f60\u4e86"};
        speechIndex = 0;
        victoryLines = new String[]{"\u54c8\u54c8\u8f93\u7684\u4f60\u8981\u8df3\u697c\u4e86\u5427",
                "\u6536\u4f60\u7684\u94b1\u771f\u662f\u4e0d\u597d\u610f\u601d",
                "\u4eca\u5929\u7684\u98ce\u6c34\u53ef\u662f\u771f\u597d\u554a",
                "\u54c8\u54c8\u9ebb\u5c06\u5973\u738b\u53c8\u8d62\u94b1\u4e86"};
        defeatLines = new String[]{"\u5c0f\u6837\u7684\u6211\u6000\u7591\u4f60\u51fa\u8001\u5343",
                "\u771f\u662f\u6ca1\u5929\u7406\u4e86\u5979\u4e5f\u80fd\u8d62",
                "\u4f60\u7684\u94b1\u8fdf\u65e9\u90fd\u5f97\u662f\u6211\u7684",
                "\u7ed9\u4f60\u70b9\u5c0f\u94b1\u6253\u53d1\u8981\u996d\u7684"};
        speechText = "";
        speechTimer = 6;
        infoPage = 0;
        animX = 0;
        animY = 0;
        animFrame = 0;
        animStep = 0;
        // Places the info panel relative to a 240-wide area: for example, if image 16 is 40 pixels
        // wide, infoX = 240 - 40 - 140 = 60.
        infoX = 240 - Resources.getImage(16).getWidth() - 140;
        // One pixel wider than image 16, so with a 40-pixel image the offset is 41, which leaves a
        // one-pixel gap between repeated copies.
        infoOffset = Resources.getImage(16).getWidth() + 1;
        textScroll = 0;
        flashCount = 0;
        flashState = 0;
        messageQueue = new Vector<>();
        queueIndex = 0;
        showHand = true;
        showAll = false;
        yakuCount = 0;
        handStart = 0;
        // Fourteen matches the row count of handSlots, created a few lines below.
        handSize = 14;
        handCursor = 0;
        winningYaku = new Vector<>();
        lastTile = -1;
        lastSeat = -1;
        this.handSlots = new int[14][2];
        chowOptions = new int[3];
        canKong = false;
        diceValues = new int[2];
        diceOffsets = new int[2];
        diceFrame = 0;
        diceTimer = 0;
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
        presetIndex = 0;
        presetType = 0;
        menuTimer = 0;
        menuPage = 0;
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
        optionIndex = 0;
        popupType = 0;
        popupIndex = 0;
        popupTimer = 0;
        tileWidth = 12;
        tileHeight = 18;
        tileGap = 5;
        seatTiles = new int[]{-1, -1, -1, -1};
        // Nineteen -1 entries, so no slot starts filled; hintCount starts at 0 alongside
        // discardHints.
        tenpaiTiles = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        discardHints = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        hintCount = 0;
        // A new unseeded Random each time, so two screens built one after the other draw different
        // sequences.
        random = new Random();
        // Takes the shared Game instance at the end of construction; if Game.instance has not been
        // set yet, this field stays null.
        game = Game.instance;
    }

    // Stores the seat's current tile in the first free (-1) slot of its list.
    private void recordDiscard(int seat) {
        // Set before the search, so the seat is recorded as the last actor even when its discard
        // list has no free slot.
        lastActionSeat = seat;
        // Needs players[seat] and its discards array to exist, and free slots to hold -1. If the
        // seat has no -1 entry, nothing is written.
        for (int slot = 0; slot < players[seat].discards.length; slot++) {
            if (players[seat].discards[slot] == -1) {
                // Copies drawnTile as it is, so a later change to drawnTile does not affect the
                // stored entry.
                players[seat].discards[slot] = players[seat].drawnTile;
                // Pushes the counter to the array length so the loop stops after the first write.
                // Without this, every later -1 slot would also get the same tile; for example,
                // with discards {5, -1, -1} and drawnTile 9, the result is {5, 9, -1}, not {5, 9,
                // 9}.
                slot = players[seat].discards.length;
            }
        }
    }
}
