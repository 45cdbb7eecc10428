/*
 * One seat at the table: the concealed tiles as counts per suit (0-8, 9-17, 18-26 and the honors
 * 27-33), the drawn tile, the discard row, the declared melds, the action flags (chi, pon, kan,
 * ting, hu), the score, and the character's reaction state that the table shows beside the seat.
 */
public final class Hand {
    /**
     * Copied into GameCanvas.scores[i][1] when a hand's result is confirmed.
     */
    public static int round;
    /**
     * The portrait the result screen shows for a winning opponent, 0 to 3.
     */
    public static int screenState;
    /**
     * One name per character, indexed by the character id in handIds and characterPicks. The code names no
     * characters, so these are plain placeholders: "角色1" to "角色4".
     */
    public static String[] titles = {"\u89d2\u82721", "\u89d2\u82722", "\u89d2\u82723", "\u89d2\u82724"};

    public int[] firstSuit = new int[9];
    public int[] secondSuit = new int[9];
    public int[] thirdSuit = new int[9];
    public int[] honors = new int[7];
    /**
     * The concealed tiles as tile indexes, written by buildCardIndex.
     */
    public int[] cards = new int[14];
    public int cardCount;
    /**
     * The tile drawn from the wall this turn, -1 for none.
     */
    public int slot = -1;
    /**
     * The discard row, -1 for an empty place.
     */
    public int[] tiles = new int[18];
    /**
     * The discard shown in the centre of the table, -1 for none.
     */
    public int drawnTile = -1;
    /**
     * Declared melds {kind, tile, claimed}: kind 0 empty, 1 concealed kong, 2 chow, 3 pung, 4
     * open kong.
     */
    public int[][] melds = new int[4][3];
    public int[][] patternTiles = new int[4][];
    public int patternCount;
    /**
     * Kong candidates {tile, type}; sets[3][0] holds how many there are.
     */
    public int[][] sets;
    public boolean[] flags = new boolean[5];
    public boolean isOpen;
    public boolean doubleRiichi;
    /**
     * The place in the discard row of the discard that declared ting.
     */
    public int position;
    public boolean selfDrawn;
    public int score;
    public int scoreChange;
    public boolean isDealer;
    public boolean bonusFlag;
    public int turnCount;
    public int seat;
    /**
     * 0 for the player's own seat, another value for a computer seat.
     */
    public int kind;
    public String name;
    /**
     * Tile indexes marked in the discard row; none by default.
     */
    public int[] highlighted = new int[0];
    public byte state;
    /**
     * The tiles of one dealing batch, copied from the wall before they are counted into the hand.
     */
    public int[] meldTiles = new int[14];
    /**
     * The place in tiles that addDiscard filled last.
     */
    public int lastSlot = -1;
    private int stateTimer;

    public Hand(int id, boolean active, int kind, int x, int y, int mode, int seat) {
        this.kind = kind;
        this.seat = seat;
        this.name = titles[id % titles.length];
    }

    public void init() {
        reset();
    }

    /**
     * Empties the seat for a new hand; the score and the character stay.
     */
    public void reset() {
        firstSuit = new int[9];
        secondSuit = new int[9];
        thirdSuit = new int[9];
        honors = new int[7];
        cards = new int[14];
        cardCount = 0;
        slot = -1;
        drawnTile = -1;
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = -1;
        }
        melds = new int[4][3];
        patternTiles = new int[4][];
        patternCount = 0;
        sets = new int[][] {{-1, 0}, {-1, 0}, {-1, 0}, {0, 0}};
        flags = new boolean[5];
        isOpen = false;
        doubleRiichi = false;
        selfDrawn = false;
        position = 0;
        scoreChange = 0;
        turnCount = 0;
        lastSlot = -1;
        state = 0;
        stateTimer = 0;
    }

    /**
     * Sets the character's reaction; it lasts 20 frames and then returns to 0.
     */
    public void setState(byte state) {
        this.state = state;
        stateTimer = 20;
    }

    public void update() {
        if (stateTimer > 0) {
            stateTimer--;
        }
    }

    public void clear() {
        if (stateTimer == 0) {
            state = 0;
        }
    }
}
