/*
 * Holds the state of a tile game screen and does two separate jobs. The static half keeps a queue
 * of animated effects: addEffect appends a record, and updateEffects advances and draws each
 * record one frame per call through SpriteManager, using the drawSymbols and drawCenterIcon
 * helpers. The instance half analyses a hand given as per-suit count arrays: man, pin and sou have
 * 9 ranks each and honor has 7, mapped to one index space 0–33 as man 0–8, pin 9–17, sou 18–26,
 * honor 27–33. findBestTile and findWaitingTiles pick discards and waits, and the recursive
 * decomposers report through the shared fields hintB, bestIndex and canRon, which callers must
 * reset before each search.
 */
import java.util.Random;
import java.util.Vector;

public final class GameScreen {

    public Random random;

    public byte mode = 4;
    public Hand[] players;
    public boolean[] flags;
    public int[] cardCounts;
    public byte phase;
    public byte cursor;

    /**
     * Per-frame tables rebuilt by updateEffects for each record it steps. They are static and
     * shared, so a record whose case does not assign one reads whatever the last assigning record
     * left there.
     */
    public static byte[] cacheA = null;
    public static byte[] cacheB = null;
    public static byte[] altXOffsets = null;
    /**
     * Active effect records, each an int[7] laid out as addEffect builds it; updateEffects removes
     * a record once its frame counter runs past its frame table.
     */
    public static Vector cacheList = new Vector();
    public static byte[][] cacheD = null;
    /**
     * Incremented once per record on every updateEffects pass; taken mod 4 it chooses which of
     * four symbol images drawSymbols uses, so the image cycles as frames pass.
     */
    public static int cacheIndexA;
    public static int cacheIndexB;

    public int hintA;
    /**
     * Smallest leftover tile count calcShanten has reached in the current search; callers start it
     * at 14 so that any leftover below 14 counts as an improvement.
     */
    public int hintB;
    /**
     * Index, within the array last searched, of the highest-ranked tile left over by the best
     * decomposition so far; -1 means no leftover was recorded.
     */
    public int bestIndex;

    /**
     * Filled by findWaitingTiles with int[]{discarded tile, completing tile} pairs in the 0–33
     * index space.
     */
    public Vector candidates;
    /**
     * Carries the tile removed by findWaitingTiles into collectWinningTiles, which stores it as
     * the first element of each candidate pair.
     */
    private int currentTile;
    private int lastSeatB;
    /**
     * During calcShanten and countRemaining this is true once a pair has been taken out, which
     * limits each decomposition to one pair.
     */
    public boolean canRon;

    public int[][] bestSets;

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
        // canRon is cleared only here, so a pair taken during the honor search still counts as
        // taken during the suit searches that follow.
        canRon = false;
        // Each array is searched with a fresh hintB and bestIndex, so the first array that leaves
        // any tile over decides the result.
        hintB = 14;
        bestIndex = -1;
        calcShanten(newHonors);
        if (bestIndex >= 0) {
            return bestIndex + 9 * 3;
        }
        hintB = 14;
        bestIndex = -1;
        calcShanten(newMans);
        if (bestIndex >= 0) {
            return bestIndex + 0;
        }
        hintB = 14;
        bestIndex = -1;
        calcShanten(newPins);
        if (bestIndex >= 0) {
            return bestIndex + 9;
        }
        hintB = 14;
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
        while (i < cacheList.size()) {
            byte[] rotationU;
            int[] local = (int[]) cacheList.elementAt(i);
            int imageId = -1;
            byte[] rotationY = (byte[]) null;
            switch (local[3]) {
                // Types 0, 1, 5 and 8 use a 12-frame table that maps frames 0–2, 3–5, 6–8 and 9–11
                // to icons 0–3 through drawCenterIcon; they never move the record.
                case 0:
                    byte[] ky1 = new byte[12];
                    ky1[3] = 1;
                    ky1[4] = 1;
                    ky1[5] = 1;
                    ky1[6] = 2;
                    ky1[7] = 2;
                    ky1[8] = 2;
                    ky1[9] = 3;
                    ky1[10] = 3;
                    ky1[11] = 3;
                    rotationY = ky1;
                    GameScreen.drawCenterIcon(rotationY[local[2]]);
                    break;

                case 1:
                    byte[] ky2 = new byte[12];
                    ky2[3] = 1;
                    ky2[4] = 1;
                    ky2[5] = 1;
                    ky2[6] = 2;
                    ky2[7] = 2;
                    ky2[8] = 2;
                    ky2[9] = 3;
                    ky2[10] = 3;
                    ky2[11] = 3;
                    rotationY = ky2;
                    GameScreen.drawCenterIcon(rotationY[local[2]]);
                    break;

                // Types 2, 4, 6, 7 and 10 share one layout. cacheD rows are passed to
                // addImageFromBytes. rotationY sends frame 0 to row 0, frame 1 to row 1 and frames
                // 2–9 to row 2. cacheB is the upward step for each frame. cacheA and altXOffsets
                // point to the same array of zeros, so x does not change. Only the row bytes and
                // imageId differ between these types.
                case 2:
                    byte[][] ky1R = new byte[3][];
                    byte[] ky2R = new byte[4];
                    ky2R[2] = 50;
                    ky2R[3] = 53;
                    ky1R[0] = ky2R;
                    byte[] kyR1 = new byte[4];
                    kyR1[2] = 50;
                    kyR1[3] = 53;
                    ky1R[1] = kyR1;
                    byte[] kyR2 = new byte[4];
                    kyR2[2] = 50;
                    kyR2[3] = 53;
                    ky1R[2] = kyR2;
                    cacheD = ky1R;
                    byte[] square = new byte[10];
                    square[1] = 1;
                    square[2] = 2;
                    square[3] = 2;
                    square[4] = 2;
                    square[5] = 2;
                    square[6] = 2;
                    square[7] = 2;
                    square[8] = 2;
                    square[9] = 2;
                    rotationY = square;
                    byte[] ch = new byte[10];
                    ch[1] = 8;
                    ch[2] = 8;
                    ch[3] = 8;
                    ch[4] = 16;
                    ch[5] = 16;
                    ch[6] = 16;
                    ch[7] = 32;
                    ch[8] = 32;
                    ch[9] = 32;
                    cacheB = ch;
                    byte[] kw = new byte[10];
                    cacheA = kw;
                    altXOffsets = kw;
                    imageId = 3;
                    break;

                // Same layout as type 2, with its own row bytes and image.
                case 4:
                    byte[][] ky1a = new byte[3][];
                    byte[] ky2a = new byte[4];
                    ky2a[2] = 54;
                    ky2a[3] = 48;
                    ky1a[0] = ky2a;
                    byte[] kya = new byte[4];
                    kya[2] = 54;
                    kya[3] = 48;
                    ky1a[1] = kya;
                    byte[] kua = new byte[4];
                    kua[2] = 54;
                    kua[3] = 48;
                    ky1a[2] = kua;
                    cacheD = ky1a;
                    byte[] ta = new byte[10];
                    ta[1] = 1;
                    ta[2] = 2;
                    ta[3] = 2;
                    ta[4] = 2;
                    ta[5] = 2;
                    ta[6] = 2;
                    ta[7] = 2;
                    ta[8] = 2;
                    ta[9] = 2;
                    rotationY = ta;
                    byte[] _byte = new byte[10];
                    _byte[1] = 8;
                    _byte[2] = 8;
                    _byte[3] = 8;
                    _byte[4] = 16;
                    _byte[5] = 16;
                    _byte[6] = 16;
                    _byte[7] = 32;
                    _byte[8] = 32;
                    _byte[9] = 32;
                    cacheB = _byte;
                    byte[] byte0 = new byte[10];
                    cacheA = byte0;
                    altXOffsets = byte0;
                    imageId = 41;
                    break;

                case 5:
                    byte[] ky1b = new byte[12];
                    ky1b[3] = 1;
                    ky1b[4] = 1;
                    ky1b[5] = 1;
                    ky1b[6] = 2;
                    ky1b[7] = 2;
                    ky1b[8] = 2;
                    ky1b[9] = 3;
                    ky1b[10] = 3;
                    ky1b[11] = 3;
                    rotationY = ky1b;
                    GameScreen.drawCenterIcon(rotationY[local[2]]);
                    break;

                // Same layout as type 2, with its own row bytes and image.
                case 6:
                    byte[][] ky1c = new byte[3][];
                    byte[] ky2c = new byte[4];
                    ky2c[2] = 50;
                    ky2c[3] = 52;
                    ky1c[0] = ky2c;
                    byte[] kyc = new byte[4];
                    kyc[2] = 50;
                    kyc[3] = 52;
                    ky1c[1] = kyc;
                    byte[] kuc = new byte[4];
                    kuc[2] = 50;
                    kuc[3] = 52;
                    ky1c[2] = kuc;
                    cacheD = ky1c;
                    byte[] squarec = new byte[10];
                    squarec[1] = 1;
                    squarec[2] = 2;
                    squarec[3] = 2;
                    squarec[4] = 2;
                    squarec[5] = 2;
                    squarec[6] = 2;
                    squarec[7] = 2;
                    squarec[8] = 2;
                    squarec[9] = 2;
                    rotationY = squarec;
                    byte[] chc = new byte[10];
                    chc[1] = 8;
                    chc[2] = 8;
                    chc[3] = 8;
                    chc[4] = 16;
                    chc[5] = 16;
                    chc[6] = 16;
                    chc[7] = 32;
                    chc[8] = 32;
                    chc[9] = 32;
                    cacheB = chc;
                    byte[] byte0c = new byte[10];
                    cacheA = byte0c;
                    altXOffsets = byte0c;
                    imageId = 17;
                    break;

                // Same ten-frame layout as type 2, with a four-row cacheD and its own image.
                case 7:
                    byte[][] ky1d = new byte[4][];
                    byte[] ky2d = new byte[4];
                    ky2d[2] = 46;
                    ky2d[3] = 53;
                    ky1d[0] = ky2d;
                    byte[] kyd = new byte[4];
                    kyd[2] = 46;
                    kyd[3] = 53;
                    ky1d[1] = kyd;
                    byte[] kud = new byte[4];
                    kud[2] = 46;
                    kud[3] = 53;
                    ky1d[2] = kud;
                    byte[] uyd = new byte[4];
                    uyd[2] = 46;
                    uyd[3] = 53;
                    ky1d[3] = uyd;
                    cacheD = ky1d;
                    byte[] squared = new byte[10];
                    squared[1] = 1;
                    squared[2] = 2;
                    squared[3] = 2;
                    squared[4] = 2;
                    squared[5] = 2;
                    squared[6] = 2;
                    squared[7] = 2;
                    squared[8] = 2;
                    squared[9] = 2;
                    rotationY = squared;
                    byte[] chd = new byte[10];
                    chd[1] = 8;
                    chd[2] = 8;
                    chd[3] = 8;
                    chd[4] = 16;
                    chd[5] = 16;
                    chd[6] = 16;
                    chd[7] = 32;
                    chd[8] = 32;
                    chd[9] = 32;
                    cacheB = chd;
                    byte[] byte0d = new byte[10];
                    cacheA = byte0d;
                    altXOffsets = byte0d;
                    imageId = 20;
                    break;

                case 8:
                    byte[] ky1e = new byte[12];
                    ky1e[3] = 1;
                    ky1e[4] = 1;
                    ky1e[5] = 1;
                    ky1e[6] = 2;
                    ky1e[7] = 2;
                    ky1e[8] = 2;
                    ky1e[9] = 3;
                    ky1e[10] = 3;
                    ky1e[11] = 3;
                    rotationY = ky1e;
                    GameScreen.drawCenterIcon(rotationY[local[2]]);
                    break;

                // Type 9 sets only cacheD and a 4-frame table stepping through rows 0–3. imageId
                // stays -1, and the x and y steps come from the tables the last layout-building
                // record assigned.
                case 9:
                    byte[][] ky1f = new byte[4][];
                    byte[] ky2f = new byte[4];
                    ky2f[1] = 13;
                    ky2f[2] = 17;
                    ky2f[3] = 18;
                    ky1f[0] = ky2f;
                    byte[] kyf = new byte[4];
                    kyf[0] = (byte) 17;
                    kyf[1] = (byte) 9;
                    kyf[2] = (byte) 28;
                    kyf[3] = (byte) 26;
                    ky1f[1] = kyf;
                    byte[] kuf = new byte[4];
                    kuf[0] = (byte) 45;
                    kuf[1] = (byte) 2;
                    kuf[2] = (byte) 40;
                    kuf[3] = (byte) 40;
                    ky1f[2] = kuf;
                    byte[] uyf = new byte[4];
                    uyf[0] = (byte) 86;
                    uyf[2] = (byte) 42;
                    uyf[3] = (byte) 44;
                    ky1f[3] = uyf;
                    cacheD = ky1f;
                    byte[] squaref = new byte[4];
                    squaref[1] = 1;
                    squaref[2] = 2;
                    squaref[3] = 3;
                    rotationY = squaref;
                    break;

                case 10:
                    byte[][] ky1g = new byte[3][];
                    byte[] ky2g = new byte[4];
                    ky2g[2] = 49;
                    ky2g[3] = 55;
                    ky1g[0] = ky2g;
                    byte[] kyg = new byte[4];
                    kyg[2] = 49;
                    kyg[3] = 55;
                    ky1g[1] = kyg;
                    byte[] kug = new byte[4];
                    kug[2] = 49;
                    kug[3] = 55;
                    ky1g[2] = kug;
                    cacheD = ky1g;
                    byte[] squareg = new byte[10];
                    squareg[1] = 1;
                    squareg[2] = 2;
                    squareg[3] = 2;
                    squareg[4] = 2;
                    squareg[5] = 2;
                    squareg[6] = 2;
                    squareg[7] = 2;
                    squareg[8] = 2;
                    squareg[9] = 2;
                    rotationY = squareg;
                    byte[] chg = new byte[10];
                    chg[1] = 8;
                    chg[2] = 8;
                    chg[3] = 8;
                    chg[4] = 16;
                    chg[5] = 16;
                    chg[6] = 16;
                    chg[7] = 32;
                    chg[8] = 32;
                    chg[9] = 32;
                    cacheB = chg;
                    byte[] byte0g = new byte[10];
                    cacheA = byte0g;
                    altXOffsets = byte0g;
                    imageId = 54;
                    break;

                // Type 11 is kept out of the drawing branch below, so only the length of its
                // 12-frame table affects it: the record lasts 12 calls.
                case 11:
                    byte[][] ky1h = new byte[6][];
                    byte[] ky2h = new byte[4];
                    ky2h[2] = 53;
                    ky2h[3] = 44;
                    ky1h[0] = ky2h;
                    byte[] kyh = new byte[4];
                    kyh[0] = (byte) 54;
                    kyh[2] = (byte) 53;
                    kyh[3] = (byte) 46;
                    ky1h[1] = kyh;
                    byte[] kuh = new byte[4];
                    kuh[1] = (byte) 44;
                    kuh[2] = (byte) 36;
                    kuh[3] = (byte) 26;
                    ky1h[2] = kuh;
                    byte[] signh = new byte[4];
                    signh[0] = (byte) 41;
                    signh[1] = (byte) 46;
                    signh[2] = (byte) 39;
                    signh[3] = (byte) 26;
                    ky1h[3] = signh;
                    byte[] sig2h = new byte[4];
                    sig2h[1] = (byte) 73;
                    sig2h[2] = (byte) 41;
                    sig2h[3] = (byte) 26;
                    ky1h[4] = sig2h;
                    byte[] sig3h = new byte[4];
                    sig3h[0] = (byte) 41;
                    sig3h[1] = (byte) 73;
                    sig3h[2] = (byte) 39;
                    sig3h[3] = (byte) 26;
                    ky1h[5] = sig3h;
                    cacheD = ky1h;
                    byte[] squareh = new byte[12];
                    squareh[3] = (byte) 1;
                    squareh[4] = (byte) 1;
                    squareh[5] = (byte) 1;
                    squareh[6] = (byte) 2;
                    squareh[7] = (byte) 2;
                    squareh[8] = (byte) 2;
                    squareh[9] = (byte) 3;
                    squareh[10] = (byte) 3;
                    squareh[11] = (byte) 3;
                    rotationY = squareh;
                    break;

                // Type 12 lasts six frames. rotationY counts 0–5 and is used as the slide
                // multiplier, and cacheB gives a vertical offset that shrinks from 5 to 1.
                case 12:
                    byte[] ky2i = new byte[6];
                    ky2i[1] = 1;
                    ky2i[2] = 2;
                    ky2i[3] = 3;
                    ky2i[4] = 4;
                    ky2i[5] = 5;
                    rotationY = ky2i;
                    byte[] kyi = new byte[6];
                    kyi[0] = 5;
                    kyi[1] = 4;
                    kyi[2] = 3;
                    kyi[3] = 2;
                    kyi[4] = 1;
                    cacheB = kyi;
            }
            if (local[3] == 12) {
                // kyi1 is one twelfth of the horizontal space left beside images 69 and 30. kyi2
                // is a sixth of half that space plus the width of image 69. With widths 100 and
                // 80, the free space is 60, so kyi1 = 5 and kyi2 = (30+100)/6 = 21.
                int kyi1 = (240 - (SpriteManager.getImage(69).getWidth() + SpriteManager.getImage(30).getWidth())) / 12;
                int kyi2 = ((240 - (SpriteManager.getImage(69).getWidth() + SpriteManager.getImage(30).getWidth())) / 2
                        + SpriteManager.getImage(69).getWidth()) / 6;
                // Image 69 slides right from x = 0 while image 30 slides left from the right edge
                // of the 240-wide area, both centred vertically in 320 plus the shrinking offset.
                SpriteManager.addImage(69,
                        kyi1 * rotationY[local[2]],
                        ((320 - SpriteManager.getImage(69).getHeight()) / 2) + cacheB[local[2]], 36, (byte) 0, 200);
                SpriteManager.addImage(30,
                        240 - SpriteManager.getImage(30).getWidth() - kyi2 * rotationY[local[2]],
                        ((320 - SpriteManager.getImage(30).getHeight()) / 2) + cacheB[local[2]], 36, (byte) 0, 200);
            }
            // Drawing branch, taken only by types whose position tables are used; types 0, 1, 5,
            // 11 and 12 were handled above or only count frames.
            if (local[3] != 11 && local[3] != 1 && local[3] != 12 && local[3] != 0 && local[3] != 5) {
                // The speed slot local[4] chooses the x-step table: 0 selects cacheA, anything
                // else altXOffsets.
                rotationU = (local[4] == 0
                        ? cacheA
                        : altXOffsets);
                // The position is stored back into the record, so movement carries over between
                // calls, and subtracting cacheB moves the effect up. Over ten frames of type 2 the
                // record rises 2×(0+3×8+3×16+3×32) = 336 pixels.
                local[0] += rotationU[local[2]];
                local[1] -= cacheB[local[2]];
                SpriteManager.addImageFromBytes(imageId, local[0], local[1], cacheD[rotationY[local[2]]], 36, (byte) 0, 200);
                // The position is advanced a second time before the symbols are drawn
                local[0] += rotationU[local[2]];
                local[1] -= cacheB[local[2]];
                // The symbol cluster is drawn at the position after the second step, with its
                // image chosen by the running cacheIndexA.
                GameScreen.drawSymbols(cacheIndexA % 4, local[0], local[1]);
            }
            // When the frame counter reaches the table length, the record is removed, and the i--
            // offsets the shift of later records into slot i so that none is skipped.
            if (++local[2] == rotationY.length) {
                cacheList.removeElementAt(i);
                i--;
            }
            cacheIndexA++;
            i++;
        }
    }

    /**
     * Draws twelve copies of one of images 61–64, chosen by n, at fixed offsets from (x, y). Each
     * copy is shifted 5 pixels left and up and lifted by the height of image 3, so the cluster
     * sits above the given point.
     */
    private static void drawSymbols(int n, int x, int y) {
        int[][] kx = new int[][]{
            {5, 2}, {20, 0}, {45, 3}, {65, 7}, {5, 26},
            {13, 31}, {35, 25}, {52, 29}, {6, 49}, {20, 53},
            {45, 48}, {55, 60}
        };
        int[] ides = new int[]{61, 62, 63, 64};
        for (int si = 0; si < 12; si++) {
            SpriteManager.addImage(ides[n], x + kx[si][0] - 5, y + kx[si][1] - 5 - SpriteManager.getImage(3).getHeight(), 3, (byte) 0, 300);
        }
        cacheIndexB++;
    }

    /**
     * Maps icon index 0–3 to images 11–14 and draws it at (120, 160), the middle of the 240 by 320
     * area used elsewhere; any other index throws ArrayIndexOutOfBoundsException.
     */
    private static void drawCenterIcon(int index) {
        int[] ides = new int[]{11, 12, 13, 14};
        SpriteManager.addImage(ides[index], 120, 160, 3, (byte) 0, 300);
    }

    private void resetState2() {
        hintA = 3;
    }

    /**
     * Queues an effect record {x, y, frame 0, effect type, speed selector, constant, index};
     * updateEffects reads slots 0 to 4.
     */
    private static void addEffect(int x, int y, int effect, int speed, int index) {
        cacheList.addElement(new int[]{x, y, 0, effect, speed, 16777215, index});
    }

    /**
     * Recursively strips pairs, runs and triplets from one count array and returns the number of
     * tiles left. Whenever a leftover total is lower than hintB, it records that total in hintB
     * and the highest leftover index in bestIndex. For example, with {2,1,0,0,0,0,0,0,0}, hintB 14
     * and canRon false, taking the pair leaves {0,1,...}, which sums to 1, so hintB becomes 1 and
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
                if (tiles[i] == 2 && !canRon) {
                    tiles[i] = 0;
                    canRon = true;
                    calcShanten(tiles);
                }
            }
        } else {
            // Suit branch: each removal (pair, run, triplet) is undone when the recursion leaves
            // tiles behind, and kept when it returns 0.
            for (i = 0; i < tiles.length; i++) {
                if (!canRon && tiles[i] >= 2) {
                    tiles[i] -= 2;
                    canRon = true;
                    int result = calcShanten(tiles);
                    if (result != 0) {
                        tiles[i] += 2;
                        canRon = false;
                    }
                }

                // The i < 7 bound keeps i+2 inside ranks 0–8, so a run never reaches past the last
                // rank.
                if (tiles[i] != 0 && i < 7 && tiles[i + 1] != 0 && tiles[i + 2] != 0) {
                    tiles[i]--;
                    tiles[i + 1]--;
                    tiles[i + 2]--;

                    int result = calcShanten(tiles);
                    if (result != 0) {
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
                    int result = calcShanten(tiles);
                    if (result != 0) {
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
        // A total of 0 means the array was fully grouped. A total not below hintB is no better
        // than one already seen, so neither case updates the search state.
        if (j == 0 || j >= hintB) {
            return j;
        }
        hintB = j;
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
                // lastSeatB keeps the most recent completing tile that was found.
                lastSeatB = i;
                candidates.addElement(new int[]{currentTile, lastSeatB});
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
     * Decomposes an array like calcShanten, but only returns the leftover count and leaves hintB
     * and bestIndex alone. The honor branch clears only counts of exactly 3. The suit branch
     * subtracts 3 from a count of 3 or more, so four copies leave one. It shares canRon as its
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
                if (tiles[i] == 2 && !canRon) {
                    tiles[i] = 0;
                    canRon = true;
                    countRemaining(tiles);
                }
            }
        } else {
            for (i = 0; i < tiles.length; i++) {
                if (!canRon && tiles[i] >= 2) {
                    tiles[i] -= 2;
                    canRon = true;
                    int result = countRemaining(tiles);
                    if (result != 0) {
                        tiles[i] += 2;
                        canRon = false;
                    }
                }

                if (tiles[i] > 0 && i < 7 && tiles[i + 1] > 0 && tiles[i + 2] > 0) {
                    tiles[i]--;
                    tiles[i + 1]--;
                    tiles[i + 2]--;
                    int result = countRemaining(tiles);
                    if (result != 0) {
                        tiles[i]++;
                        tiles[i + 1]++;
                        tiles[i + 2]++;
                    }
                }
                if (tiles[i] >= 3) {
                    tiles[i] -= 3;
                    int result = countRemaining(tiles);
                    if (result != 0) {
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
}
