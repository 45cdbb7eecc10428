/*
 * Drives a full-screen 240 by 320 MIDP canvas through screens chosen by the static screenState
 * byte: menus, help, credits, settings, skill panels, activation and exit prompts, loading and
 * gameplay. Each paint advances tick and lets the current screen's draw method queue images,
 * regions, shapes and text through SpriteManager. It then sorts the entries in
 * SpriteManager.writeHistory by their lifetime values and draws them in that order. keyPressed
 * switches on the same screenState, edits the shared static counters and flags, and changes
 * screens through setState, which also resets those counters. Game progress is kept as one
 * fixed-order record in a record store named save, and gameplay itself is handed to a GameScreen.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Nearly all screen state lives in static fields shared by every instance. The constructor stores
 * the newest instance in instance, so a second GameCanvas would share and overwrite the first
 * one's screen, cursor and counters.
 */
public final class GameCanvas extends Canvas {
    /**
     * saveGame sets this to true before writing, and a successful loadGame replaces it with the
     * stored flag. The main menu's continue entry opens the loading screen only when this is true
     * after loadGame returns.
     */
    public static boolean hasSaveData = false;

    /**
     * Pixel shifts added to the help text positions in drawHelp. The screen-18 key handler moves
     * them in steps of 10, keeps X within 0..185 and Y within -95..0, and resets both to 0 on
     * confirm.
     */
    public static int textOffsetX = 0;
    public static int textOffsetY = 0;

    public static final Font FONT_SMALL = Font.getFont(0, 0, Font.SIZE_SMALL);

    /**
     * Passed to a new Thread when activation is confirmed on screen 21, so ActivationState must be
     * a Runnable. drawActivationResult reads its static resultCode and detailCode.
     */
    public ActivationState state = new ActivationState();

    /**
     * Starts at SCREEN_INTRO, so the first paint runs drawIntroScreen. Change it only through
     * setState, so that previousScreen and the shared counters stay in step with it.
     */
    public static byte screenState = -1;
    public static byte previousScreen = -1;

    public static int cursor = 0;
    /**
     * Each screen gives this its own meaning. It is the frame counter on the main menu and loading
     * screens, the highlighted row on the pause, choice and screen-16 handlers, and the help page
     * set (0 or 4) on the help screen. setState zeroes it on every screen change.
     */
    public static int screenCounter = 0;
    public static int savedCursor = 0;
    /**
     * Incremented once at the start of every paint. tick % 4 drives the arrow frames in the pause
     * and settings screens and the bobbing on the choice screen.
     */
    public static int tick = 0;
    public static int option = 0;
    /**
     * While true, key presses on the game screen are dropped before they reach
     * GameScreen.handleKey.
     */
    public static boolean paused = false;

    public GameScreen game;

    public static boolean fourSeatLayout = false;
    public static boolean exitFlag = false;

    public static GameCanvas instance;
    public GameMIDlet midlet;

    /**
     * Main menu entry index. keyPressed wraps it within 0..6 and setState zeroes it, which matches
     * the seven rows of menuRows that drawMainMenu indexes with it.
     */
    public static int selection;

    public static int titleStartX = 240;
    /**
     * Splits the height not used by images 0x38 and 0x19 into three equal gaps. Example: heights
     * 100 and 40 give (320 - 140) / 3 = 60, so drawMainMenu puts 0x38 at y 60 and 0x19 at 60 * 2 +
     * 100 = 220, ending at 260 and leaving 60 below. SpriteManager must be able to return both
     * images when this class is initialised.
     */
    public static int titleY = (320 - SpriteManager.getImage(0x38).getHeight() - SpriteManager.getImage(0x19).getHeight()) / 3;
    /**
     * Counts main menu frames for the title slide-in. Each frame moves the title 12 pixels further
     * left of titleStartX until drawMainMenu clamps it at the centred position.
     */
    public static int titleScroll;

    /**
     * Four values per main menu entry, passed to addImageRegion for image 0x48. Only the second
     * value changes, stepping by 15 per row, and drawMainMenu picks the row at index selection.
     */
    public int[][] menuRows;

    /**
     * Frame counters whose parity switches the warning text between 0 and 0xFF0000 on every frame.
     * skillTextBlink is shared by drawNoLuckyStar and drawSkillDescription.
     */
    public static int cardWarningBlink;
    public static int tableEmptyBlink;
    public static int skillTextBlink;

    /**
     * drawSkillDescription replaces this on every frame according to subSelection. A subSelection
     * outside 0..4 leaves the previous array in place.
     */
    public static String[] skillDescription;

    public int itemGap;
    public int halfLineHeight;
    /**
     * Vertical space added after each half line between skill rows. Row k of drawSkillList sits at
     * halfLineHeight + k * (rowStep + halfLineHeight).
     */
    public int rowStep;

    /**
     * The highlighted skill, wrapped within 0..4 by the skill list keys. It picks both the pointer
     * row in drawSkillList and the text and pending action on the skill panel. setState does not
     * reset it, so the skill list reopens on the last skill chosen.
     */
    public static int subSelection;
    public static int arrowTick;
    /**
     * Row height used by the pause menu layout. Five rows of 30 leave 170 pixels, which
     * drawPauseMenu splits into six gaps of 28.
     */
    public static int itemHeight = 30;

    /**
     * Saved and loaded with the rest of the game state. On the activation result screen, the -7
     * key resumes play only when this is true, and otherwise returns to the main menu.
     */
    public static boolean unlocked = false;

    /**
     * Line groups chosen by drawActivationResult. Groups 0 and 1 go with the two accepted detail
     * codes when resultCode is "0", and group 2 goes with resultCode "1".
     */
    public static final String[][] s_aactivation_info = {{"雀神MM麻将天开眼", "激活成功，本游戏", "激活扣费8元。"}, {"激活成功，本次", "激活不扣费。"}, {"激活失败，请重试。"}};

    /**
     * drawConnecting polls this every frame. When it is set, drawConnecting clears it and switches
     * to the result screen 22, so each setting causes exactly one switch.
     */
    public static boolean connectPending = false;

    public String[] exit_info;

    /**
     * drawLoading advances loading only while this is 0. Both choice confirmations and the
     * screen-18 confirm set it back to 0.
     */
    public static byte pendingAction = 0;

    // 关于选项文字数组
    private static final String[] CREDIT_TEXT = {"示例互动娱乐", "游戏工作室", "客服电话：", "000-00000000", "邮箱：support",
                                                   "@mail.example", "示例互动娱乐", "游戏工作室", "为“极品MM麻", "将2011珍藏版”",
                                                   "的软件著作权人"};

    /**
     * Two pixels of upward scroll per unit, advanced by drawCredits on every frame and wrapped to
     * 0 once the last line has left the top.
     */
    public static int creditsOffset;

    /**
     * One inner array per help page set, shown seven lines to a page. Only set 0 is defined. The
     * help keys toggle screenCounter between 0 and 4, and set 4 is drawn from the special-hand
     * tables in drawHelp instead.
     */
    public static final String[][] all_help_info = {{"\u6e38\u620f\u64cd\u4f5c\uff1a", "\u65b9\u5411\u952e\u5de6/4\uff1a",
                "\u5149\u6807\u5de6\u79fb\u52a8", "\u65b9\u5411\u952e\u53f3/6\uff1a", "\u5149\u6807\u53f3\u79fb\u52a8",
                "\u4e2d\u5fc3\u952e/5\uff1a ", "\u786e\u8ba4\u51fa\u724c", "\u5de6\u952e\uff1a\u6682\u505c\u83dc\u5355",
                "\u53f3\u952e\uff1a\u83dc\u5355\u8fd4\u56de", "\u5e78\u8fd0\u6a21\u5f0f\u4e0b\uff0c*",
                "\u952e\u547c\u51fa\u6280\u80fd\u83dc\u5355", "", "", "\u4f11\u95f2\u6a21\u5f0f\u4ecb\u7ecd\uff1a",
                "\u4f11\u95f2\u6a21\u5f0f\u4e0d\u80fd\u4f7f", "\u7528\u4efb\u4f55\u6280\u80fd\uff0c\u73a9",
                "\u5bb6\u53ef\u4ee5\u4f53\u9a8c\u539f\u6c41", "\u539f\u5473\u7684\u9ebb\u5c06\u5bf9\u6218", "", "",
                "\u5e78\u8fd0\u6a21\u5f0f\u4ecb\u7ecd\uff1a", "\u6e38\u620f\u8fc7\u7a0b\u4e2d\uff0c\u6bcf",
                "\u4e00\u5c40\u5f00\u59cb\uff0c\u53ef\u4ee5", "\u8ba9\u73a9\u5bb6\u731c\u4e00\u6b21\u9ab0",
                "\u5b50\u7684\u5355\u53cc\uff0c\u82e5\u731c", "\u4e2d\u5219\u5956\u52b1\u7ed9\u73a9\u5bb6",
                "\u4e00\u9897\u5e78\u8fd0\u661f\uff0c\u5934", "\u50cf\u5468\u56f4\u7684\u661f\u661f\u5c31",
                "\u4f1a\u88ab\u70b9\u4eae\uff0c\u5728\u6709", "\u5e78\u8fd0\u661f\u7684\u60c5\u51b5\u4e0b",
                "\u53ef\u4ee5\u53d1\u52a8\u6280\u80fd\u3002", "\u5728\u8fd9\u4e2a\u72b6\u6001\u4e0b*",
                "\u952e\u8c03\u51fa\u6280\u80fd\u5217\u8868", "\uff0c5\u53f7\u952e\u53ef\u4ee5\u67e5",
                "\u770b\u5404\u4e2a\u6280\u80fd\u7684\u6548", "\u679c\u3002         ", "", "",
                "\u6280\u80fd\u4ecb\u7ecd\uff1a", "\u7792\u5929\u8fc7\u6d77\uff0c\u5c06\u81ea",
                "\u5df1\u9009\u4e2d\u7684\u4e00\u5f20\u724c", "\u548c\u5bf9\u624b\u7684\u4e00\u5f20\u968f",
                "\u673a\u7684\u724c\u4e92\u76f8\u8c03\u6362", "", "\u67f3\u6697\u82b1\u660e\uff0c\u5c06\u81ea",
                "\u5df1\u7684\u6478\u5230\u7684\u724c\u548c", "\u684c\u9762\u4e0a\u7684\u4e00\u5f20\u724c",
                "\u4e92\u6362", "\u6597\u8f6c\u661f\u79fb\uff0c\u8ba9\u5bf9",
                "\u624b\u5931\u53bb\u4e00\u9897\u5e78\u8fd0", "\u661f", "",
                "\u8896\u91cc\u4e7e\u5764\uff0c\u5c06\u81ea", "\u5df1\u7684\u4e00\u5f20\u724c\u8ddf\u968f",
                "\u673a\u4ea7\u751f\u7684\u724c\u4e2d\u7684", "\u4e00\u5f20\u4e92\u6362", "",
                "\u79fb\u82b1\u63a5\u6728\uff0c\u5c06\u684c", "\u9762\u4e0a\u7684\u968f\u673a\u4e00\u5f20",
                "\u724c\u548c\u5bf9\u624b\u7684\u968f\u673a", "\u4e00\u5f20\u724c\u4e92\u6362"}};

    /**
     * Page count of the help set drawn by the most recent drawHelp call. keyPressed reads it to
     * stop the cursor at the last page, so it always reflects the previous frame.
     */
    private int pages;

    /**
     * Set by the choice screen: false for the first choice and true for the second. It is the only
     * value in which the two start paths differ.
     */
    public static boolean luckyMode = false;
    /**
     * Lets a three-seat game chi; nothing sets it.
     */
    public static boolean extendedRules = false;
    /**
     * Second stage of the exit prompt. While true, drawExitPrompt shows the alternate text, and
     * keyPressed either exits directly or opens the web page and then exits.
     */
    public static boolean webPromptShown = false;
    /**
     * Pause-menu sub-state shown as an overlay bar. While set, keys only confirm or cancel the
     * return to the main menu.
     */
    public static boolean confirmReturn = false;

    public static RecordStore recordStore;

    /**
     * Two rows of {score, round}, one per player. They are copied from the first two game.players
     * and Hand.round when leaving to the main menu in mode 2, and saved and loaded as pairs of
     * ints.
     */
    public int[][] scores;

    public static int scrollOffset = 0;

    /**
     * Reset to 0 when a new game starts, and saved and loaded with the record. The screen-18
     * confirm sends play back to the choice screen only when it is 2 and the mode is 2.
     */
    public static byte opponentIndex = 0;

    public int[] slots;

    /**
     * Values of screenState. keyPressed also handles the unnamed values 0, 16 and 18, and switches
     * on 21 to 25 as plain numbers that equal the named activation, exit and network constants.
     */
    private static final byte SCREEN_INTRO = -1;
    private static final byte SCREEN_LOADING = 1;
    private static final byte SCREEN_MAIN_MENU = 2;
    private static final byte SCREEN_PAUSE = 3;
    private static final byte SCREEN_SETTINGS = 4;
    private static final byte SCREEN_HELP = 5;
    private static final byte SCREEN_CREDITS = 6;
    private static final byte SCREEN_GAME = 7;
    private static final byte SCREEN_GAME_OVER = 8;
    private static final byte SCREEN_RESUME_PROMPT = 9;
    private static final byte SCREEN_SKILL_INFO = 11;
    private static final byte SCREEN_SKILL_PANEL = 12;
    private static final byte SCREEN_NO_LUCKY_STAR = 13;
    private static final byte SCREEN_VICTORY = 14;
    private static final byte SCREEN_EXIT_PROMPT = 15;
    private static final byte SCREEN_CHOICE = 17;
    private static final byte SCREEN_TABLE_EMPTY = 19;
    private static final byte SCREEN_CARD_ALERT = 20;
    private static final byte SCREEN_ACTIVATION_PROMPT = 21;
    private static final byte SCREEN_ACTIVATION_RESULT = 22;
    private static final byte SCREEN_ACTIVATION_CONNECT = 23;
    private static final byte SCREEN_EXIT = 24;
    private static final byte SCREEN_NETWORK_ERROR = 25;

    static {
        Font.getFont(0, 0, 0);
        Font.getFont(0, 0, Font.SIZE_LARGE);
    }

    /**
     * Fills each slot of userIds with a different id taken from 4..9. Because each chosen slot of
     * ids is set to -1, the ids handed out never repeat. For a three-slot argument the result is
     * three distinct ids, for example {7, 4, 5}.
     */
    public void assignRandomUsers(int[] userIds) {
        int[] ids = new int[]{4, 5, 6, 7, 8, 9};

        for(int i = 0; i < userIds.length; ++i) {
            int index;
            // Draws indexes from game.randomUpTo(5) until it finds one not yet used, then marks that
            // slot -1 so it is never handed out twice. If the argument has more entries than there
            // are distinct reachable indexes, this loop never ends, so the array must stay short.
            // If game.randomUpTo(5) can only return 0..4, the id 9 in slot 5 is never chosen.
            for(index = game.randomUpTo(5); ids[index] == -1; index = game.randomUpTo(5)) {
                ;
            }

            userIds[i] = ids[index];
            ids[index] = -1;
        }

    }

    /**
     * Builds the fixed layout tables, so the skill-row images must already be available from
     * SpriteManager. It publishes this canvas through the static instance field, switches to
     * full-screen mode and creates the GameScreen that the game screen delegates to.
     */
    public GameCanvas(GameMIDlet midlet) {
        menuRows = new int[][]{{0, 0, 61, 15}, {0, 15, 61, 15}, {0, 30, 61, 15}, {0, 45, 61, 15}, {0, 60, 61, 15}, {0, 75, 61, 15}, {0, 90, 61, 15}};
        // Splits the 290 pixels not taken by five image-0x1a rows into five equal gaps.
        // drawSkillList positions its five rows from these values.
        itemGap = (290 - SpriteManager.getImage(0x1a).getHeight() * 5) / 5;
        // Half the height of image 0x1a, used both as the top margin and as half of each row's
        // spacing. Example: a 30-pixel image gives itemGap (290 - 150) / 5 = 28, halfLineHeight 15
        // and rowStep 43, so rows land at y 15, 73, 131, 189 and 247.
        halfLineHeight = SpriteManager.getImage(0x1a).getHeight() / 2;
        rowStep = itemGap + halfLineHeight;
        exit_info = new String[]{"你确定要访问更多", "游戏并退出游戏么？"};
        scores = new int[][]{new int[2], new int[2]};
        slots = new int[4];
        this.midlet = midlet;
        instance = this;
        // Full-screen mode gives the canvas the whole display. Every draw method here uses fixed
        // coordinates within 240 by 320.
        this.setFullScreenMode(true);
        game = new GameScreen();
    }

    /**
     * Frees image 0x3b through SpriteManager, the image drawGameOver draws. setState calls this
     * whenever gameplay starts.
     */
    private static void releaseGameOverImage() {
        SpriteManager.clearImage(0x3b);
    }

    /**
     * Every screen change resets cursor, selection and screenCounter to 0. Many screens reuse
     * screenCounter as their highlighted row or frame counter, so each new screen starts at row 0
     * or frame 0. previousScreen holds only one step back.
     */
    public static void setState(byte newState) {
        // Entering the game screen releases image 0x3b, which drawGameOver uses, before gameplay
        // starts.
        if(newState == SCREEN_GAME) {
            releaseGameOverImage();
        }

        cursor = 0;
        selection = 0;
        // Records the screen being left. Settings, help and credits return with
        // setState(previousScreen) to whichever of the main menu or pause opened them. That return
        // resets screenCounter, so the pause highlight goes back to its first row.
        previousScreen = screenState;
        screenState = newState;
        screenCounter = 0;
    }

    /**
     * Clears the screen to black directly on g, then queues the following: a drifting tiled
     * background, the sliding title image 0x38, image 0x19 below it, the current menu band from
     * image 0x48, a pointer that shifts 5 pixels on alternate frames, and two corner labels.
     */
    private void drawMainMenu(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);

        int i;
        int j;

        for(i = 0; i < 3; ++i) {
            for(j = 0; j < 3; ++j) {
                // Nine copies of image 0x39 on a 128-pixel grid, shifted left and down by
                // screenCounter % 32. The pattern slides diagonally and jumps back every 32
                // frames.
                SpriteManager.addImage(0x39, 0 + i * 128 - screenCounter % 32, 0 + j * 128 + screenCounter % 32, 6, (byte)0, 0);
            }
        }

        // The title slides in from x 240. Example: with a 200-pixel-wide title, the centred x is
        // 20. Frame 18 gives 240 - 216 = 24 and is drawn there, while frame 19 gives 12 and is
        // clamped to 20, where the title stays.
        if((i = titleStartX - titleScroll * 12) < (240 - SpriteManager.getImage(0x38).getWidth()) / 2) {
            i = (240 - SpriteManager.getImage(0x38).getWidth()) / 2;
        }

        SpriteManager.addImage(0x38, i, titleY, 20, (byte)0, 2);
        ++titleScroll;
        // Placed one titleY gap below the title image, which keeps the three vertical gaps around
        // the two images equal.
        SpriteManager.addImage(0x19, (240 - SpriteManager.getImage(0x19).getWidth()) / 2, titleY * 2 + SpriteManager.getImage(0x38).getHeight(), 20, (byte)0, 2);
        SpriteManager.addImageRegion(0x48, 120, titleY * 2 + SpriteManager.getImage(0x38).getHeight() + SpriteManager.getImage(0x19).getHeight() / 2, menuRows[selection][0], menuRows[selection][1], menuRows[selection][2], menuRows[selection][3], 3, (byte)0, 2);
        // The pointer left of the panel moves 5 pixels further left on odd frames, because
        // screenCounter counts frames here.
        switch(screenCounter % 2) {
        case 0:
            SpriteManager.addImage(8, (240 - SpriteManager.getImage(0x19).getWidth()) / 2 - SpriteManager.getImage(8).getWidth(), titleY * 2 + SpriteManager.getImage(0x38).getHeight() + 20, 20, (byte)0, 2);
            break;
        case 1:
            SpriteManager.addImage(8, (240 - SpriteManager.getImage(0x19).getWidth()) / 2 - SpriteManager.getImage(8).getWidth() - 5, titleY * 2 + SpriteManager.getImage(0x38).getHeight() + 20, 20, (byte)0, 2);
        }

        SpriteManager.addText((byte)4, "\u786e\u5b9a", 2, 315, 36, 0, 5);
        SpriteManager.addText((byte)4, "\u9000\u51fa", 238, 315, 40, 0, 5);
        ++screenCounter;
    }

    /**
     * Draws a full white rectangle and then an inner one inset by 2 pixels as a border, with two
     * blinking lines of text centred from y 160.
     */
    private static void drawNoLuckyStar() {
        SpriteManager.addFilledShape((byte)1, 0, 0, 240, 320, true, 20, 0xFFFFFF, 0);
        SpriteManager.addFilledShape((byte)1, 2, 2, 236, 316, true, 20, 16772557, 1);
        SpriteManager.getImage(9).getWidth();
        int color;
        if(skillTextBlink % 2 == 0) {
            color = 0;
        } else {
            color = 16711680;
        }

        String[] topText = new String[]{"对不起,你", "没有幸运星"};

        for(int i = 0; i < topText.length; ++i) {
            SpriteManager.addText((byte)4, topText[i], 120, 160 + i * 25, 17, color, 5);
        }

        ++skillTextBlink;
    }

    private static void drawCardWarning() {
        SpriteManager.addImage(4, 0, 0, 20, (byte)0, 0);
        int color;

        if(cardWarningBlink % 2 == 0) {
            color = 0;
        } else {
            color = 16711680;
        }

        String[] warnings = new String[]{"玩家或电脑听", "牌之后不可以", "使用技能"};

        for(int i = 0; i < warnings.length; ++i) {
            SpriteManager.addText((byte)4, warnings[i], 120, 10 + i * 25, 17, color, 5);
        }

        ++cardWarningBlink;
    }

    /**
     * Same layout as the card warning. keyPressed shows it for the first two skills when
     * GameScreen.tableHasTiles is false.
     */
    private static void drawTableEmptyWarning() {
        SpriteManager.addImage(4, 0, 0, 20, (byte)0, 0);
        int color;

        if(tableEmptyBlink % 2 == 0) {
            color = 0;
        } else {
            color = 16711680;
        }

        String[] tips = new String[]{"桌面上还没有牌", "还不能使用此项", "技能"};

        for(int i = 0; i < tips.length; ++i) {
            SpriteManager.addText((byte)4, tips[i], 120, 10 + i * 25, 17, color, 5);
        }

        ++tableEmptyBlink;
    }

    private static void drawSkillDescription() {
        SpriteManager.addImage(4, 0, 0, 20, (byte)0, 0);
        SpriteManager.getImage(9).getWidth();
        int color;

        if(skillTextBlink % 2 == 0) {
            color = 0;
        } else {
            color = 0xFF0000;
        }

        // Each index matches the action that keyPressed starts from the skill panel for the same
        // subSelection: 0 starts pending 21, 1 starts 20, 2 starts 22, 3 starts 19 and 4 starts
        // 27.
        switch(subSelection) {
        case 0:
            skillDescription = new String[]{"将桌面上随", "机一张牌和", "电脑的一张", "牌互换", "左键使用技", "能", "右键返回"};
            break;
        case 1:
            skillDescription = new String[]{"将桌面上随", "机一张牌和", "自己的一张", "牌互换", "左键使用技", "能", "右键返回"};
            break;
        case 2:
            skillDescription = new String[]{"将自己的一", "张牌跟随机", "产生的牌中", "的一张互换", "左键使用技", "能", "右键返回"};
            break;
        case 3:
            skillDescription = new String[]{"将自己的一", "张牌跟对手", "随机产生的", "一张牌互换", "左键使用技", "能", "右键返回"};
            break;
        case 4:
            skillDescription = new String[]{"让对手失去", "一颗幸运星", "左键使用技", "能", "右键返回"};
            break;
        default:
            break;
        }

        // The lines are 25 pixels apart from y 10, so the seven-line texts reach y 160 and the
        // five-line one reaches y 110.
        for(int i = 0; i < skillDescription.length; ++i) {
            SpriteManager.addText((byte)4, skillDescription[i], 120, 10 + i * 25, 17, color, 5);
        }

        ++skillTextBlink;
    }

    /**
     * Draws five skill images at 120 on a fixed vertical rhythm set up by the constructor. The
     * pointer row comes from subSelection, and the pointer shakes horizontally with arrowTick.
     */
    private void drawSkillList() {
        SpriteManager.addImage(4, 0, 0, 20, (byte)0, 0);
        SpriteManager.addImage(19, 120, halfLineHeight, 17, (byte)0, 0);
        SpriteManager.addImage(26, 120, rowStep + halfLineHeight * 2, 17, (byte)0, 0);
        SpriteManager.addImage(31, 120, rowStep * 2 + halfLineHeight * 3, 17, (byte)0, 0);
        SpriteManager.addImage(58, 120, rowStep * 3 + halfLineHeight * 4, 17, (byte)0, 0);
        SpriteManager.addImage(65, 120, rowStep * 4 + halfLineHeight * 5, 17, (byte)0, 0);
        // The pointer is left of image 26's centred width and shifts 0 to 3 pixels with arrowTick
        // % 4. Its y is halfLineHeight below the matching row's y. With the constructor example,
        // subSelection 2 puts it at 30 + 2 * 58 = 146.
        SpriteManager.addImage(8, 120 - SpriteManager.getImage(8).getWidth() - arrowTick % 4 - SpriteManager.getImage(26).getWidth() / 2, halfLineHeight * 2 + subSelection * (rowStep + halfLineHeight), 17, (byte)0, 2);
        ++arrowTick;
    }

    private static void drawPauseMenu() {
        SpriteManager.addImage(4, 0, 0, 20, (byte)0, 0);
        int color = 0;
        String[] menuItems = new String[]{"回到游戏", "游戏设置", "游戏帮助", "游戏关于", "回主菜单"};

        for(int i = 0; i < 5; ++i) {
            if(i == screenCounter) {
                color = 0xFF0000;
            } else {
                color = 0;
            }

            // Rows are spaced by one gap plus itemHeight. With itemHeight 30 the gap is (320 -
            // 150) / 6 = 28, so rows sit at 28, 86, 144, 202 and 260, and screenCounter's row is
            // drawn in 0xFF0000.
            SpriteManager.addText((byte)4, menuItems[i], 120, (320 - itemHeight * 5) / 6 + i * (itemHeight + (320 - itemHeight * 5) / 6), 17, color, 10);
        }

        int arrowFrame;

        // Picks the arrow frame from image 0x2e. The region at x 0 is used on every fourth tick
        // and the one at x 11 otherwise, which gives the flicker.
        if(tick % 4 == 0) {
            arrowFrame = 0;
        } else {
            arrowFrame = 11;
        }

        // Two 11 by 16 arrow regions frame the highlighted row at x 80 and x 160, with the same y
        // formula as the row text. They differ only in the byte passed before the last argument.
        SpriteManager.addImageRegion(0x2e, 80, (320 - itemHeight * 5) / 6 + screenCounter * (itemHeight + (320 - itemHeight * 5) / 6), arrowFrame, 0, 11, 16, 24, (byte)1, 1);
        SpriteManager.addImageRegion(0x2e, 160, (320 - itemHeight * 5) / 6 + screenCounter * (itemHeight + (320 - itemHeight * 5) / 6), arrowFrame, 0, 11, 16, 20, (byte)0, 1);

        // 绘制确认返回主菜单界面
        if(confirmReturn) {
            SpriteManager.addFilledShape((byte)1, 0, 160, 240, 30, true, 36, 0, 99);
            SpriteManager.addText((byte)4, "\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355", 115, 160, 33, 16777215, 100);
        }
    }

    /**
     * Runs on the first paint while screenState is still SCREEN_INTRO. It paints white, builds an
     * IntroScreen with the midlet and this canvas, and moves straight to the main menu, so the
     * intro is built only once.
     */
    private void drawIntroScreen(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, 240, 320);
        new IntroScreen(GameMIDlet.instance, this);
        setState(SCREEN_MAIN_MENU);
    }

    /**
     * Clamps scrollOffset at 0, clears the screen and lets the current screen either queue entries
     * or, for gameplay, tick and paint GameScreen. Finally it draws the queue. An unknown
     * screenState draws only the cleared screen.
     */
    public final void paint(Graphics g) {
        ++tick;
        scrollOffset = Math.max(0, scrollOffset);
        SpriteManager.fillScreen(g, 0);
        switch(screenState) {
        case SCREEN_INTRO:
            drawIntroScreen(g);
            break;
        case SCREEN_LOADING:
            drawLoading();
            break;
        case SCREEN_MAIN_MENU:
            drawMainMenu(g);
            break;
        case SCREEN_PAUSE:
            drawPauseMenu();
            break;
        case SCREEN_SETTINGS:
            drawSettings();
            break;
        case SCREEN_HELP:
            drawHelp();
            break;
        case SCREEN_CREDITS:
            drawCredits();
            break;
        case SCREEN_GAME:
            // Game logic advances once per paint, and always before the frame is drawn.
            this.game.tick();
            this.game.paint(g);
            break;
        case SCREEN_GAME_OVER:
            drawGameOver();
            break;
        case SCREEN_RESUME_PROMPT:
            g.translate(0, 0);
            SpriteManager.addText((byte)4, "按任意键继续", 120, 160, 17, 16777215, 100);
            break;
        case SCREEN_SKILL_INFO:
            drawSkillList();
            break;
        case SCREEN_SKILL_PANEL:
            drawSkillDescription();
            break;
        case SCREEN_NO_LUCKY_STAR:
            drawNoLuckyStar();
            break;
        case SCREEN_VICTORY:
            drawVictory();
            break;
        case SCREEN_EXIT_PROMPT:
            drawExitPrompt();
            break;
        case SCREEN_CHOICE:
            drawChoice(0, 0);
            break;
        case SCREEN_TABLE_EMPTY:
            drawTableEmptyWarning();
            break;
        case SCREEN_CARD_ALERT:
            drawCardWarning();
            break;
        case SCREEN_ACTIVATION_PROMPT:
            drawConfirmScreen();
            break;
        case SCREEN_ACTIVATION_RESULT:
            drawActivationResult();
            break;
        case SCREEN_ACTIVATION_CONNECT:
            drawConnecting();
            break;
        case SCREEN_EXIT:
            drawExitConfirm();
            break;
        case SCREEN_NETWORK_ERROR:
            drawNetworkError();
            break;
        default:
            break;
        }

        // Draws everything the screen queued this frame in sorted order and empties the queue for
        // the next frame.
        this.flushDrawQueue(g);
        if(screenState == SCREEN_GAME) {
            this.game.getClass();
        }

    }

    /**
     * Activation prompt with two bottom corner labels. On screen 21, key -6 starts activation and
     * key -7 returns to the main menu.
     */
    private static void drawConfirmScreen() {
        SpriteManager.addImage(0x4a, 0, 0, 20, (byte)0, 0);
        SpriteManager.addText((byte)4, "\u786e\u8ba4", 0, 320, 36, 16777215, 2);
        SpriteManager.addText((byte)4, "\u8fd4\u56de", 240, 320, 40, 16777215, 2);
    }

    private static void drawNetworkError() {
        SpriteManager.addText((byte)4, "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff01", 120, 10, 17, 16777215, 2);
        SpriteManager.addText((byte)4, "\u8fd4\u56de", 240, 320, 40, 16777215, 2);
    }

    /**
     * Picks what to show from the activation strings. resultCode is compared with the literal text
     * "null", so the waiting message depends on that text, and a null reference would throw here.
     */
    private static void drawActivationResult() {
        if(ActivationState.resultCode.equals("null")) {
            SpriteManager.addText((byte)4, "\u6fc0\u6d3b\u4e2d...", 120, 160, 33, 16777215, 20);
        } else if(ActivationState.resultCode.equals("0")) {
            if(ActivationState.detailCode.equals("1300")) {
                SpriteManager.addText((byte)4, s_aactivation_info[0][0], 120, 120, 33, 16777215, 20);
                SpriteManager.addText((byte)4, s_aactivation_info[0][1], 120, 140, 33, 16777215, 20);
                SpriteManager.addText((byte)4, s_aactivation_info[0][2], 120, 160, 33, 16777215, 20);
            } else if(ActivationState.detailCode.equals("1301")) {
                SpriteManager.addText((byte)4, s_aactivation_info[1][0], 120, 140, 33, 16777215, 20);
                SpriteManager.addText((byte)4, s_aactivation_info[1][1], 120, 160, 33, 16777215, 20);
            } else {
                // For any other detail code nothing is queued, not even the return label. Key -7
                // still leaves screen 22.
                return;
            }

            SpriteManager.addText((byte)4, "\u8fd4\u56de", 240, 320, 40, 16777215, 2);
        } else if(ActivationState.resultCode.equals("1")) {
            SpriteManager.addText((byte)4, s_aactivation_info[2][0], 120, 160, 33, 16777215, 20);
            SpriteManager.addText((byte)4, "\u8fd4\u56de", 240, 320, 40, 16777215, 2);
        }

    }

    /**
     * Shows the connecting text every frame until another thread sets connectPending, then goes to
     * the result screen.
     */
    private static void drawConnecting() {
        SpriteManager.addText((byte)4, "\u8fde\u63a5\u4e2d...", 120, 160, 17, 16777215, 3);
        if(connectPending) {
            connectPending = false;
            setState((byte)22);
        }

    }

    /**
     * Screen 24, reached only through the numeric case in keyPressed. Key -6 opens the web page
     * and exits, and key -7 returns to the main menu.
     */
    private void drawExitConfirm() {
        SpriteManager.addFilledShape((byte)1, 0, 0, 240, 320, true, 20, 0, 0);
        SpriteManager.addImage(73, 0, 0, 20, (byte)0, 1);

        int i;

        for(i = 0; i < this.exit_info.length; ++i) {
            SpriteManager.addText((byte)4, this.exit_info[i], 120, 135 + i * 25, 17, 16777215, 2);
        }

        SpriteManager.addText((byte)4, "\u786e\u5b9a", 2, 310, 36, 16777215, 2);
        SpriteManager.addText((byte)4, "\u8fd4\u56de", 238, 310, 40, 16777215, 2);
    }

    /**
     * Queues the loading frame and a bar whose width argument is 15 * (screenCounter + 1). Frame 0
     * gives 15 pixels and frame 9 gives 150, inside the frame that is 160 wide. It calls
     * game.loadStage with the current stage number until that reports completion.
     */
    private void drawLoading() {
        SpriteManager.addImage(4, 0, 0, 20, (byte)0, 0);
        SpriteManager.addImageRegion(22, 48, 176, 0, 0, 160, 15, 20, (byte)0, 2);

        // loading bar grows with each frame
        SpriteManager.addImageRegion(22, 53, 181, 0, 15, 15 * (screenCounter + 1), 5, 20, (byte)0, 1);
        switch(pendingAction) {
        case 0:
            // When the load stage reports done, the screen switches to gameplay. setState then
            // resets screenCounter, but the ++ at the end of this method still runs afterwards, so
            // it starts at 1.
            if(game.loadStage(screenCounter)) {
                setState(SCREEN_GAME);
                // Starts the game with pending action 15 after the state change, because setState
                // itself does not touch the game's pending action.
                game.setPending(15, 0);
            }
            break;
        default:
            break;
        }

        ++screenCounter;
    }

    private static void drawChoice(int offsetX, int offsetY) {
        SpriteManager.addImage(4, offsetX, offsetY, 20, (byte)0, 0);
        // Centre of the first choice image, so that the two images of height h have equal gaps.
        // The second centre is choiceY0 * 2 + h / 2. Example: h 60 gives a gap of 66, choiceY0 96
        // and a second centre at 222.
        int choiceY0 = (320 - SpriteManager.getImage(25).getHeight() * 2) / 3 + SpriteManager.getImage(25).getHeight() / 2;

        // screenCounter is the highlighted choice, 0 or 1. Only the highlighted choice bobs with
        // tick % 4, and the pointer follows it. Any other value draws nothing but the background.
        switch(screenCounter) {
        case 0:
            SpriteManager.addImage(25, 120, choiceY0, 3, (byte)0, 2);
            SpriteManager.addImage(67, 120, choiceY0 - tick % 4, 3, (byte)0, 3);
            SpriteManager.addImage(25, 120, choiceY0 * 2 + SpriteManager.getImage(25).getHeight() / 2, 3, (byte)0, 2);
            SpriteManager.addImage(66, 120, choiceY0 * 2 + SpriteManager.getImage(25).getHeight() / 2, 3, (byte)0, 3);
            SpriteManager.addImage(8, (240 - SpriteManager.getImage(25).getWidth()) / 2 - SpriteManager.getImage(8).getWidth() - tick % 4, choiceY0, 3, (byte)0, 2);
            break;
        case 1:
            SpriteManager.addImage(25, 120, choiceY0, 3, (byte)0, 2);
            SpriteManager.addImage(67, 120, choiceY0, 3, (byte)0, 3);
            SpriteManager.addImage(25, 120, choiceY0 * 2 + SpriteManager.getImage(25).getHeight() / 2, 3, (byte)0, 2);
            SpriteManager.addImage(66, 120, choiceY0 * 2 + SpriteManager.getImage(25).getHeight() / 2 - tick % 4, 3, (byte)0, 3);
            SpriteManager.addImage(8, (240 - SpriteManager.getImage(25).getWidth()) / 2 - SpriteManager.getImage(8).getWidth() - tick % 4, choiceY0 * 2 + SpriteManager.getImage(25).getHeight() / 2, 3, (byte)0, 2);
            break;
        default:
            return;
        }

    }

    private static void drawCredits() {
        SpriteManager.addFilledShape((byte)1, 0, 0, 240, 320, true, 20, 0, 0);
        SpriteManager.addFilledShape((byte)1, 0, 0, 240, 30, true, 20, 0, 2);
        SpriteManager.addFilledShape((byte)1, 0, 290, 240, 30, true, 20, 0, 2);
        SpriteManager.addText((byte)4, "关于", 120, 2, 17, 16777215, 3);
        SpriteManager.addText((byte)4, "确定", 0, 320, 36, 16777215, 3);
        SpriteManager.addText((byte)4, "返回", 240, 320, 40, 16777215, 3);

        for(int i = 0; i < CREDIT_TEXT.length; ++i) {
            SpriteManager.addText((byte)4, CREDIT_TEXT[i], 120, 320 + i * 20 - creditsOffset * 2, 17, 16777215, 1);
        }

        ++creditsOffset;
        // Wraps once the last line has scrolled fully past the top. With 11 lines the limit is 320
        // + 220 = 540, so the offset returns to 0 when it reaches 271.
        if(320 + CREDIT_TEXT.length * 20 - creditsOffset * 2 < 0) {
            creditsOffset = 0;
        }

    }

    /**
     * Background image 4 plus a title centred at x 120 near the top in 0xFF0000.
     */
    private static void drawHeader(String title) {
        SpriteManager.addImage(4, 0, 0, 20, (byte)0, 0);
        SpriteManager.addText((byte)4, title, 120, 20, 33, 16711680, 10);
    }

    /**
     * Draws one help page. For set 4 it shows a special hand's name, its 14 tiles and a scrolling
     * description. For other sets it shows up to seven text lines. Page arrows appear on each side
     * unless the cursor is at that end.
     */
    private void drawHelp() {

        // Help page set 4 is the special-hands list. That list has 15 entries, paged one per
        // cursor step, so it has 15 pages.
        if(screenCounter == 4) {
            pages = 15;
        } else {
            // Rounds up to whole seven-line pages. Example: 15 lines give 14 / 7 + 1 = 3 pages,
            // and 14 lines give 2.
            pages = (all_help_info[screenCounter].length - 1) / 7 + 1;
            if(cursor >= pages || cursor < 0) {
                // Brings back into range a cursor carried over from set 4, whose 15 pages can
                // exceed this set's count. Example: cursor 14 with 9 pages becomes 23 % 9 = 5.
                cursor = (cursor + pages) % pages;
            }
        }

        int firstLine = cursor * 7;
        if(screenCounter != 4) {
            drawHeader("\u6e38\u620f\u5e2e\u52a9");
        } else {
            SpriteManager.addImage(4, 0, 0, 20, (byte)0, 0);
        }

        // page set 4 lists the special winning hands with sample tiles
        if(screenCounter == 4) {
            String[] specialCardNames = new String[]{"国士无双", "九莲宝灯", "红孔雀", "绿一色", "清老头", "字一色", "百万石", "十八罗汉", "四连刻", "四暗刻", "大车轮", "大三元", "大四喜", "小四喜", "东北新干线"};
            String[] specialCardDesc = new String[]{"\u7531\u201c\u4e1c\u3001\u5357\u3001\u897f\u3001\u5317\u3001\u4e2d\u3001\u53d1\u3001\u767d\u3001\u4e00\u4e07\u3001\u4e5d\u4e07\u3001\u4e00\u997c\u3001\u4e5d\u997c\u3001\u4e48\u9e21\u3001\u4e5d\u6761\u201d\u7ec4\u6210\u3002\u9664\u4e86\u7528\u4f5c\u505a\u5c06\u7684\u4e00\u5bf9\u5916\uff0c\u5176\u5b83\u5404\u79cd\u724c\u53ea\u80fd\u67091\u4e2a\u3002",
                    "\u201c\u6e05\u4e00\u8272\u201d\u4e2d\u5206\u522b\u67093\u4e2a\u70b9\u6570\u4e3a\u201c\u4e00\u201d\u201c\u4e5d\u201d\u7684\u724c\uff0c\u70b9\u6570\u201c\u4e8c\u3001\u4e09\u3001\u56db\u3001\u4e94\u3001\u516d\u3001\u4e03\u3001\u516b\u201d\u54041\u5f20\u3002",
                    "\u4e0e\u201c\u7eff\u4e00\u8272\u201d\u76f8\u53cd\uff0c\u7531\u201c\u7ea2\u4e2d\u3001\u4e48\u9e21\u3001\u4e94\u6761\u3001\u4e03\u6761\u3001\u4e5d\u6761\u201d\u6784\u6210\u7684\u201c\u5bf9\u5bf9\u548c\u201d\u80e1\u724c\u5f62\u5f0f\u3002\uff08\u96be\u5ea6\u6bd4\u201c\u7eff\u4e00\u8272\u201d\u8fd8\u8981\u5927\uff09",
                    "\u7531\u201c\u7eff\u53d1\u3001\u4e8c\u6761\u3001\u4e09\u6761\u3001\u56db\u6761\u3001\u516d\u6761\u3001\u516b\u6761\u201d\u7ec4\u6210\u7684\u80e1\u724c\u5f62\u5f0f\u3002\uff08\u56e0\u4e3a\u8fd9\u51e0\u5f20\u724c\u7684\u989c\u8272\u4e3a\u4e0d\u63ba\u6742\u5176\u5b83\u989c\u8272\u7684\u7eaf\u7eff\u8272\u6545\u540d\u201c\u7eff\u4e00\u8272\u201d\uff09",
                    "\u5168\u90e8\u7531\u201c\u4e00\u4e07\u3001\u4e5d\u4e07\u3001\u4e00\u7b52\u3001\u4e5d\u7b52\u3001\u4e48\u9e21\u3001\u4e5d\u6761\u201d\u7684\u523b\u5b50\u7ec4\u6210\u7684\u201c\u5bf9\u5bf9\u548c\u201d\u5f62\u5f0f\u3002",
                    "\u987e\u540d\u601d\u4e49\uff0c\u6784\u6210\u80e1\u724c\u7684\u5168\u90e8\u724c\u5747\u4e3a\u201c\u5b57\u724c\u201d\uff0c\u5f62\u5f0f\u5fc5\u4e3a\u201c\u5bf9\u5bf9\u548c\u201d\u3002",
                    "\u6307\u6e05\u4e00\u8272\u7684\u4e07\u724c\u7684\u6570\u503c\u4e4b\u548c\u8fbe\u5230\u6216\u8005\u8d85\u8fc7100\uff0c\u6700\u9ad8\u53ef\u8fbe130.",
                    "\u6240\u80e1\u724c\u4e2d\u542b\u67094\u7ec4\u6760\u5b50\u7684\u724c\u5f62\uff0c\u56e0\u5176\u80e1\u724c\u540e\u5171\u6709\u724c18\u5f20\uff0c\u6545\u53c8\u79f0\u201c\u5341\u516b\u7f57\u6c49\u201d\u3002",
                    "\u6240\u80e1\u7684\u724c\u4e2d\u542b\u6709\u540c\u82b1\u8272\u4e14\u724c\u70b9\u6570\u76f8\u8fde\u76844\u7ec4\u523b\u5b50\u6216\u6760\u5b50\u7684\u724c\u5f62\u3002",
                    "\u6240\u80e1\u7684\u724c\u4e2d\u542b\u6709\uff0c4\u7ec4\u6697\u523b\u6216\u6697\u6760\u7684\u724c\u5f62\u3002",
                    "\u201c\u4e8c\u7b52\u5230\u516b\u7b52\u201d\u7684\u201c\u4e03\u5bf9\u5b50\u201d",
                    "\u6240\u80e1\u724c\u4e2d\u542b\u6709\uff0c\u7531\u201c\u4e2d\u3001\u53d1\u3001\u767d\u201d\u4e09\u5143\u724c\u7ec4\u62103\u7ec4\u523b\u5b50\u6216\u6760\u5b50\u7684\u724c\u5f62\u3002",
                    "\u6240\u80e1\u724c\u4e2d\u542b\u6709\uff0c\u7531\u201c\u4e1c\u3001\u5357\u3001\u897f\u3001\u5317\u201d\u56db\u98ce\u724c\u7ec4\u62104\u7ec4\u523b\u5b50\u6216\u6760\u5b50\u7684\u724c\u5f62\u3002",
                    "\u6240\u80e1\u724c\u4e2d\u542b\u6709\uff0c\u7531\u201c\u4e1c\u3001\u5357\u3001\u897f\u3001\u5317\u201d\u56db\u98ce\u724c\u7ec4\u62103\u7ec4\u523b\u5b50\u6216\u6760\u5b50\u53ca1\u7ec4\u5c06\u724c\u7684\u724c\u5f62\u3002",
                    "\u4e1c\u5317\u65b0\u5e72\u7ebf\u6709\u201c\u4e1c\u3001\u5317\u201d\u7684\u523b\u5b50\u3001\u6760\u3001\u5c06\u724c\u52a0\u201c\u4e00\u6761\u9f99\u201d\u3002"};
            // Fourteen tile codes per hand, in the same order as the names and descriptions. They
            // are drawn left to right with drawCard at 12-pixel steps from x 4, so the last tile
            // sits at x 160.
            byte[][] specialCardCodes = new byte[][]{
                    {0, 8, 9, 17, 18, 26, 27, 28, 29, 30, 31, 32, 33, 0},
                    {0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 8, 8, 2},
                    {18, 18, 18, 22, 22, 22, 24, 24, 24, 26, 26, 26, 31, 31},
                    {19, 19, 19, 20, 21, 23, 23, 23, 25, 25, 25, 32, 32, 32},
                    {0, 0, 0, 8, 8, 8, 9, 9, 9, 17, 17, 17, 18, 18},
                    {27, 27, 27, 29, 29, 29, 30, 30, 31, 31, 31, 32, 32, 32},
                    {4, 4, 5, 5, 5, 6, 6, 6, 7, 7, 7, 8, 8, 8},
                    {0, 0, 0, 5, 5, 5, 11, 11, 11, 21, 21, 21, 30, 30},
                    {10, 10, 10, 11, 11, 11, 12, 12, 12, 13, 13, 13, 32, 32},
                    {4, 4, 4, 7, 7, 7, 16, 16, 16, 26, 26, 26, 28, 28},
                    {10, 10, 11, 11, 12, 12, 13, 13, 14, 14, 15, 15, 16, 16},
                    {0, 1, 2, 9, 9, 31, 31, 31, 32, 32, 32, 33, 33, 33},
                    {27, 27, 27, 28, 28, 28, 29, 29, 29, 30, 30, 30, 5, 5},
                    {27, 27, 28, 28, 28, 29, 29, 29, 30, 30, 30, 5, 5, 5},
                    {27, 27, 27, 30, 30, 9, 10, 11, 12, 13, 14, 15, 16, 17}};

            SpriteManager.addText((byte)4, specialCardNames[cursor], textOffsetX + 120, 30, 33, 16711680, 111);

            for(int i = 0; i < 14; ++i) {
                game.drawCard(specialCardCodes[cursor][i], i * 12 + 4, 64, false, 101, false, false);
            }
            // Scrolls the hand's description using the game's text scroll state. keyPressed zeroes
            // game.textScroll on every page or set change so each description starts from its
            // beginning.
            game.drawScrollingText(specialCardDesc[cursor], 49, 194, 100, 8, 20, 101, 2, 0);
        } else {
            SpriteManager.addText((byte)4, "中心键切换帮助", textOffsetX + 120, 25 + textOffsetY, 17, 0, 111);

            for(int i = 0; i < 7 && firstLine + i < all_help_info[screenCounter].length; ++i) {
                SpriteManager.addText((byte)4, all_help_info[screenCounter][firstLine + i], textOffsetX + 120, 50 + i * 20 + textOffsetY, 17, 0, 111);
            }
        }

        if(cursor != 0) {
            SpriteManager.addText((byte)4, "<<", textOffsetX + 120 - 1, textOffsetY + 320 - 30, 40, 0, 111);
        }

        if(cursor != pages - 1) {
            SpriteManager.addText((byte)4, ">>", textOffsetX + 120 + 1, textOffsetY + 320 - 30, 36, 0, 111);
        }

    }

    private static void drawSettings() {
        SpriteManager.addText((byte)4, "游戏设置", 120, 57, 17, 16711680, 10);
        SpriteManager.addImage(4, 0, 0, 20, (byte)0, 2);
        SpriteManager.addText((byte)4, "对话", 52, 144, 20, 0, 10);
        SpriteManager.addText((byte)4, option == 0?"开":"关", 156, 144, 20, 0, 10);
        // Arrows frame the single option row. The y term screenCounter * 87 would move them if
        // screenCounter were non-zero, but the settings keys never change it.
        SpriteManager.addImageRegion(0x2e, 144, 144 + screenCounter * 87, tick % 4 == 0?0:11, 0, 11, 16, 20, (byte)1, 20);
        SpriteManager.addImageRegion(0x2e, 176, 144 + screenCounter * 87, tick % 4 == 0?0:11, 0, 11, 16, 20, (byte)0, 20);
    }

    /**
     * Dispatches each key on screenState. Codes 50, 52, 53, 54 and 56 are the MIDP KEY_NUM2,
     * KEY_NUM4, KEY_NUM5, KEY_NUM6 and KEY_NUM8 values, and each shares its action with one
     * negative code. Most branches end in setState, which resets cursor, selection and
     * screenCounter for the next screen.
     */
    public final void keyPressed(int keyCode) {
        switch(screenState) {
        case 0:
            if(keyCode == 53) {
                cursor = 0x82;
            }
            return;
        case SCREEN_MAIN_MENU:
            switch(keyCode) {
            case -7:
                setState(SCREEN_EXIT_PROMPT);
                break;
            case -6:
            case -5:
            case 53:
                // Entries follow menuRows order. 0 starts a new game through the choice screen, 1
                // continues a saved game, 2 to 4 open settings, help and credits, 5 opens the web
                // page and exits, and 6 shows the exit prompt.
                switch(selection) {
                case 0:
                    opponentIndex = 0;
                    game.mode = 2;
                    setState(SCREEN_CHOICE);
                    return;
                case 1:
                    // loadGame's return value is not used here. The branch depends on hasSaveData,
                    // which only a successful load overwrites with the stored flag; otherwise the
                    // previous value is kept.
                    loadGame();
                    if(hasSaveData) {
                        setState(SCREEN_LOADING);
                        return;
                    }
                    opponentIndex = 0;
                    game.mode = 2;
                    setState(SCREEN_CHOICE);
                    return;
                case 2:
                    setState(SCREEN_SETTINGS);
                    return;
                case 3:
                    setState(SCREEN_HELP);
                    return;
                case 4:
                    setState(SCREEN_CREDITS);
                    return;
                case 5:
                    try {
                        // Waits 200 ms after the platform request and then exits. If the request
                        // throws ConnectionNotFoundException the exit is skipped and the menu
                        // stays up.
                        midlet.platformRequest("http://games.example");
                        try {
                            Thread.sleep(200L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        GameMIDlet.exitGame();
                    } catch (ConnectionNotFoundException e) {
                        e.printStackTrace();
                    }
                    return;
                case 6:
                    setState(SCREEN_EXIT_PROMPT);
                    break;
                default:
                    break;
                }
                return;
            case -4:
            case 54:
                ++selection;
                if(selection > 6) {
                    selection = 0;
                }
                return;
            case -3:
            case 52:
                --selection;
                if(selection < 0) {
                    selection = 6;
                }
                return;
            default:
                break;
            }
            return;
        case SCREEN_PAUSE:
            if(confirmReturn) {
                switch(keyCode) {
                case -7:
                    confirmReturn = false;
                    setState(SCREEN_PAUSE);
                    break;
                case -6:
                    confirmReturn = false;
                    // Scores are copied only in mode 2. The copy needs game.players to hold at
                    // least as many players as scores has rows, which is two.
                    switch(game.mode) {
                    case 2:
                        for(int i = 0; i < this.scores.length; ++i) {
                            this.scores[i][0] = game.players[i].score;
                            this.scores[i][1] = Hand.round;
                        }
                        break;
                    default:
                        break;
                    }

                    // Any exception from saveGame is swallowed, so the return to the main menu and
                    // game.resetState happen even when the save fails.
                    try {
                        saveGame();
                    } catch (Exception e) {
                    }

                    setState(SCREEN_MAIN_MENU);
                    game.resetState();
                    return;
                default:
                    break;
                }
                return;
            }
            switch(keyCode) {
            case -7:
                setState(SCREEN_GAME);
                return;
            case -6:
            case -5:
            case 53:
                switch(screenCounter) {
                case 0:
                    setState(SCREEN_GAME);
                    return;
                case 1:
                    setState(SCREEN_SETTINGS);
                    return;
                case 2:
                    setState(SCREEN_HELP);
                    return;
                case 3:
                    setState(SCREEN_CREDITS);
                    return;
                case 4:
                    confirmReturn = true;
                    return;
                default:
                    return;
                }
            case -2:
            case 56:
                // Wraps within 0..4, matching the five rows drawPauseMenu draws. Entry 4 opens the
                // confirmation overlay instead of changing screen.
                screenCounter = screenCounter == 4?0:screenCounter + 1;
                return;
            case -1:
            case 50:
                screenCounter = screenCounter == 0?4:screenCounter - 1;
                return;
            default:
                break;
            }
            return;
        case SCREEN_SETTINGS:
            switch(keyCode) {
            case -11:
            case -7:
            case -6:
            case -5:
                // Goes back to whichever screen opened settings. The option value is kept, because
                // setState does not touch option.
                setState(previousScreen);
                break;
            case -4:
            case -3:
            case 52:
            case 54:
                switch(screenCounter) {
                case 0:
                    // Flips the single setting between 0 and 1, shown by drawSettings. Both left
                    // and right keys toggle it, since there are only two values.
                    option = option == 0?1:0;
                    return;
                default:
                    return;
                }
            default:
                break;
            }
            return;
        case SCREEN_HELP:
            switch(keyCode) {
            case -7:
            case -6:
                cursor = 0;
                setState(previousScreen);
                break;
            case -5:
            case 53:
                // Switches between help set 0 and the special-hand set 4. The cursor is not reset
                // here, which drawHelp corrects when the new set has fewer pages.
                screenCounter = screenCounter == 0?4:0;
                game.textScroll = 0;
                return;
            case -4:
            case 54:
                // Set 4 wraps over its 15 hands, 0..14. Other sets stop at both ends, using the
                // page count from the last drawHelp call.
                if(screenCounter == 4) {
                    if(++cursor > 14) {
                        cursor = 0;
                    }
                    game.textScroll = 0;
                    return;
                }
                if(cursor < pages - 1) {
                    ++cursor;
                }
                return;
            case -3:
            case 52:
                if(screenCounter == 4) {
                    if(--cursor < 0) {
                        cursor = 14;
                    }
                    game.textScroll = 0;
                    return;
                }
                if(cursor > 0) {
                    --cursor;
                }
                return;
            default:
                break;
            }
            return;
        case SCREEN_CREDITS:
            switch(keyCode) {
            case -11:
            case -7:
            case -6:
                setState(previousScreen);
                return;
            default:
                return;
            }
        case SCREEN_GAME:
            if(paused) {
                return;
            }

            game.handleKey(keyCode);
            return;
        case SCREEN_GAME_OVER:
            // Any key leaves the game-over screen. scrollOffset is zeroed first so the next screen
            // starts unscrolled.
            scrollOffset = 0;
            setState(SCREEN_MAIN_MENU);
            return;
        case SCREEN_RESUME_PROMPT:
            setState(SCREEN_GAME);
            return;
        case SCREEN_SKILL_INFO:
            switch(keyCode) {
            case -7:
                setState(SCREEN_GAME);
                return;
            case -6:
            case -5:
            case 53:
                setState(SCREEN_SKILL_PANEL);
                break;
            case -2:
            case 56:
                ++subSelection;
                if(subSelection > 4) {
                    subSelection = 0;
                }
                return;
            case -1:
            case 50:
                --subSelection;
                if(subSelection < 0) {
                    subSelection = 4;
                }
                return;
            default:
                break;
            }
            return;
        case SCREEN_SKILL_PANEL:
            switch(keyCode) {
            case -7:
                setState(SCREEN_SKILL_INFO);
                return;
            case -6:
            case -5:
            case 53:
                // Every skill needs at least one lucky star and costs one, floored at 0. Without a
                // star the no-lucky-star screen is shown. Skills 0 and 1 also require tiles on the
                // table, and all five are refused while either seat is ready.
                if(GameScreen.playerStars > 0) {
                    switch(subSelection) {
                    case 0:
                        // A seat that is ting gets the warning screen, and the skill is not used.
                        if(GameScreen.playerReady || GameScreen.computerReady) {
                            setState(SCREEN_CARD_ALERT);
                            return;
                        }

                        if(!GameScreen.tableHasTiles) {
                            setState(SCREEN_TABLE_EMPTY);
                            return;
                        }

                        setState(SCREEN_GAME);
                        game.setPending(21, 0);
                        --GameScreen.playerStars;
                        if(GameScreen.playerStars < 0) {
                            GameScreen.playerStars = 0;
                        }

                        return;
                    case 1:
                        if(GameScreen.playerReady || GameScreen.computerReady) {
                            setState(SCREEN_CARD_ALERT);
                            return;
                        }

                        if(!GameScreen.tableHasTiles) {
                            setState(SCREEN_TABLE_EMPTY);
                            return;
                        }

                        setState(SCREEN_GAME);
                        game.setPending(20, 0);
                        --GameScreen.playerStars;
                        if(GameScreen.playerStars < 0) {
                            GameScreen.playerStars = 0;
                        }

                        return;
                    case 2:
                        if(!GameScreen.playerReady && !GameScreen.computerReady) {
                            setState(SCREEN_GAME);
                            game.setPending(22, 0);
                            --GameScreen.playerStars;
                            if(GameScreen.playerStars < 0) {
                                GameScreen.playerStars = 0;
                            }

                            return;
                        }

                        setState(SCREEN_CARD_ALERT);
                        return;
                    case 3:
                        if(!GameScreen.playerReady && !GameScreen.computerReady) {
                            setState(SCREEN_GAME);
                            game.setPending(19, 0);
                            --GameScreen.playerStars;
                            if(GameScreen.playerStars < 0) {
                                GameScreen.playerStars = 0;
                            }

                            return;
                        }

                        setState(SCREEN_CARD_ALERT);
                        return;
                    case 4:
                        if(!GameScreen.playerReady && !GameScreen.computerReady) {
                            setState(SCREEN_GAME);
                            game.setPending(27, 0);
                            --GameScreen.playerStars;
                            if(GameScreen.playerStars < 0) {
                                GameScreen.playerStars = 0;
                            }

                            return;
                        }

                        setState(SCREEN_CARD_ALERT);
                        return;
                    default:
                        return;
                    }
                }

                setState(SCREEN_NO_LUCKY_STAR);
                break;
            default:
                break;
            }
            return;
        case SCREEN_NO_LUCKY_STAR:
            switch(keyCode) {
            case -7:
            case -6:
            case -5:
            case 53:
                setState(SCREEN_SKILL_INFO);
                break;
            default:
                break;
            }
            return;
        case SCREEN_VICTORY:
            switch(keyCode) {
            case -7:
            case -6:
            case -5:
            case 53:
                setState(SCREEN_MAIN_MENU);
                break;
            default:
                break;
            }
            return;
        case SCREEN_EXIT_PROMPT:
            // First confirm only switches the prompt to its second stage. In that stage -7 exits
            // at once and -6 opens the web page before exiting.
            if(webPromptShown) {
                switch(keyCode) {
                case -7:
                    webPromptShown = false;
                    GameMIDlet.exitGame();
                    break;
                case -6:
                    webPromptShown = false;
                    try {
                        midlet.platformRequest("http://games.example");
                        try {
                            Thread.sleep(200L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        GameMIDlet.exitGame();
                    } catch (ConnectionNotFoundException e) {
                        e.printStackTrace();
                    }
                    return;
                default:
                    break;
                }
                return;
            }
            switch(keyCode) {
            case -7:
                setState(SCREEN_MAIN_MENU);
                break;
            case -6:
            case -5:
            case 53:
                webPromptShown = true;
                return;
            default:
                break;
            }
            return;
        case 16:
            switch(keyCode) {
            case -6:
            case -5:
            case 53:
                // Stores the highlighted row, which wraps within 0..2, in savedCursor before
                // returning to the main menu.
                savedCursor = screenCounter;
                setState(SCREEN_MAIN_MENU);
                break;
            case -4:
            case 54:
                screenCounter = screenCounter == 2?0:screenCounter + 1;
                return;
            case -3:
            case 52:
                screenCounter = screenCounter == 0?2:screenCounter - 1;
                return;
            default:
                break;
            }
            return;
        case SCREEN_CHOICE:
            switch(keyCode) {
            case -7:
                setState(SCREEN_MAIN_MENU);
                break;
            case -6:
            case -5:
            case 53:
                // Both choices clear the layout and exit flags, reset the pick index and the
                // character picks to -1, zero effectPosition and pendingAction, and enter the game
                // with pending action 0.
                fourSeatLayout = false;
                exitFlag = false;
                switch(screenCounter) {
                case 0:
                    luckyMode = false;
                    GameScreen.pickIndex = 0;
                    // Both choices reset the round index and codes and start the game. Only
                    // luckyMode differs between them.
                    game.setPending(0, 0);
                    GameScreen.characterPicks = new byte[]{-1, -1, -1};
                    setState(SCREEN_GAME);
                    pendingAction = 0;
                    game.effectPosition = 0;
                    return;
                case 1:
                    luckyMode = true;
                    GameScreen.pickIndex = 0;
                    game.setPending(0, 0);
                    GameScreen.characterPicks = new byte[]{-1, -1, -1};
                    setState(SCREEN_GAME);
                    pendingAction = 0;
                    game.effectPosition = 0;
                    break;
                default:
                    break;
                }
                return;
            case -2:
            case 56:
                // Up and down both wrap within 0..1, matching the two choices drawChoice can draw.
                --screenCounter;
                if(screenCounter < 0) {
                    screenCounter = 1;
                }
                return;
            case -1:
            case 50:
                ++screenCounter;
                if(screenCounter > 1) {
                    screenCounter = 0;
                }
                return;
            default:
                break;
            }
            return;
        case 18:
            switch(keyCode) {
            case -5:
            case 53:
                textOffsetX = 0;
                textOffsetY = 0;
                // With opponentIndex 2 in mode 2 the player goes back to the choice screen.
                // Otherwise the game is queued with pending action 15 and the loading screen takes
                // over.
                if(opponentIndex == 2 && game.mode == 2) {
                    setState(SCREEN_CHOICE);
                    return;
                }
                game.setPending(15, 0);
                pendingAction = 0;
                setState(SCREEN_LOADING);
                break;
            case -4:
            case 54:
                // Steps of 10 clamped at 185. Example: 180 plus 10 is 190, which is clamped back
                // to 185.
                if(textOffsetX < 185) {
                    textOffsetX += 10;
                    if(textOffsetX >= 185) {
                        textOffsetX = 185;
                    }
                }
                return;
            case -3:
            case 52:
                if(textOffsetX > 0) {
                    textOffsetX -= 10;
                    if(textOffsetX <= 0) {
                        textOffsetX = 0;
                    }
                }
                return;
            case -2:
            case 56:
                if(textOffsetY < 0) {
                    textOffsetY += 10;
                    if(textOffsetY >= 0) {
                        textOffsetY = 0;
                    }
                }
                return;
            case -1:
            case 50:
                // Scrolls the text up by 10 down to -95. Example: -90 minus 10 is -100, which is
                // clamped to -95. The opposite key moves back toward 0.
                if(textOffsetY > -95) {
                    textOffsetY -= 10;
                    if(textOffsetY <= -95) {
                        textOffsetY = -95;
                    }
                }
                return;
            default:
                break;
            }
            return;
        case SCREEN_TABLE_EMPTY:
            switch(keyCode) {
            case -7:
            case -6:
            case -5:
            case 53:
                setState(SCREEN_SKILL_INFO);
                break;
            default:
                break;
            }
            return;
        case SCREEN_CARD_ALERT:
            switch(keyCode) {
            case -7:
            case -6:
            case -5:
            case 53:
                setState(SCREEN_SKILL_INFO);
                break;
            default:
                break;
            }
            return;
        case 21:
            switch(keyCode) {
            case -7:
                setState((byte)2);
                break;
            case -6:
                // Runs the activation state on its own thread so paint keeps drawing the
                // connecting screen. drawConnecting moves on once that thread sets connectPending.
                new Thread(state).start();
                setState((byte)23);
                return;
            default:
                break;
            }
            return;
        case 22:
            switch(keyCode) {
            case -7:
                if(unlocked) {
                    // When activation leaves unlocked set, the board is reset around the current
                    // banker seat and play resumes with pending action 15. The new state is saved,
                    // and any save failure is only printed.
                    setState((byte)7);
                    game.resetBoard(game.bankerSeat);
                    game.setPending(15, 0);

                    try {
                        saveGame();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                setState((byte)2);
                break;
            default:
                break;
            }
            return;
        case 24:
            switch(keyCode) {
            case -7:
                setState((byte)2);
                break;
            case -6:
                try {
                    midlet.platformRequest("http://games.example");
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    GameMIDlet.exitGame();
                } catch (ConnectionNotFoundException e) {
                    e.printStackTrace();
                }
                return;
            default:
                break;
            }
            return;
        case 25:
            if(keyCode == -7) {
                setState((byte)2);
            }
            return;
        default:
            return;
        }

    }

    /**
     * Releasing any key during gameplay clears the game's pending input.
     */
    public final void keyReleased(int keyCode) {
        if(screenState == SCREEN_GAME) {
            game.clearPending();
        }

    }

    /**
     * Sorts the queue, draws each entry through SpriteManager.drawEntry, then sets historyCount to
     * 0 so the next frame starts with an empty queue.
     */
    private void flushDrawQueue(Graphics g) {
        sortDrawQueue();

        for(int i = 0; i < SpriteManager.historyCount; ++i) {
            SpriteManager.drawEntry(g, SpriteManager.writeHistory[i]);
        }

        SpriteManager.historyCount = 0;
    }

    // insertion sort of the queued entries by layer
    private static void sortDrawQueue() {
        // Sorts the indexes in writeHistory by ascending lifetime value, so entries with higher
        // values are drawn later. The strict comparison keeps equal values in queue order.
        // Example: values 3, 1, 3, 2 sort to 1, 2, 3, 3, with the two 3s in their original order.
        for(int i = 1; i < SpriteManager.historyCount; ++i) {
            if(SpriteManager.lifetime[SpriteManager.writeHistory[i]] < SpriteManager.lifetime[SpriteManager.writeHistory[i - 1]]) {
                int entry = SpriteManager.writeHistory[i];
                int j = i - 1;

                do {
                    SpriteManager.writeHistory[j + 1] = SpriteManager.writeHistory[j];
                } while(--j >= 0 && SpriteManager.lifetime[entry] < SpriteManager.lifetime[SpriteManager.writeHistory[j]]);

                SpriteManager.writeHistory[j + 1] = entry;
            }
        }

    }

    private static void openSaveStore() {
        try {
            // The true flag creates the store when it does not yet exist. Any exception is
            // ignored, so recordStore keeps whatever value it had before.
            recordStore = RecordStore.openRecordStore("save", true);
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Write order here is the record layout, and loadGame reads the same fields in the same order:
     * flag, mode, each handIds byte, pickIndex, opponentIndex, unlocked, each characterPicks byte, then
     * two ints per scores row. Adding, removing or reordering a field on only one side makes every
     * later field load wrong. The array lengths are not stored, so handIds and characterPicks must have the
     * same length when loading as when saving.
     */
    private void saveGame() throws Exception {
        openSaveStore();
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(byteStream);
        // Set before writing, so the stored flag is always true.
        hasSaveData = true;
        dataStream.writeBoolean(hasSaveData);
        dataStream.writeByte(this.game.mode);

        int i;
        for(i = 0; i < game.handIds.length; ++i) {
            dataStream.writeByte(this.game.handIds[i]);
        }

        dataStream.writeByte(GameScreen.pickIndex);
        dataStream.writeByte(opponentIndex);
        dataStream.writeBoolean(unlocked);

        for(i = 0; i < GameScreen.characterPicks.length; ++i) {
            dataStream.writeByte(GameScreen.characterPicks[i]);
        }

        for(i = 0; i < this.scores.length; ++i) {
            dataStream.writeInt(this.scores[i][0]);
            dataStream.writeInt(this.scores[i][1]);
        }

        // Record size is 24 + handIds.length bytes when characterPicks holds three entries: 1 + 1
        // + 3 single-byte fields, three pick bytes and 16 bytes of scores.
        byte[] bytes = byteStream.toByteArray();
        // loadGame reads record 1, so overwrite it once it exists
        if(recordStore.getNumRecords() > 0) {
            recordStore.setRecord(1, bytes, 0, bytes.length);
        } else {
            recordStore.addRecord(bytes, 0, bytes.length);
        }
        byteStream.close();
        dataStream.close();
        recordStore.closeRecordStore();
    }

    /**
     * Reads record 1 back field by field in the order saveGame writes it. If the record is missing
     * or too short, the exception closes the store and returns false. Fields read before the
     * failure keep their new values.
     */
    private boolean loadGame() {
        openSaveStore();

        try {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(recordStore.getRecord(1));
            DataInputStream dataStream = new DataInputStream(byteStream);
            hasSaveData = dataStream.readBoolean();
            game.mode = dataStream.readByte();

            int i;
            for(i = 0; i < game.handIds.length; ++i) {
                game.handIds[i] = dataStream.readByte();
            }

            GameScreen.pickIndex = dataStream.readByte();
            opponentIndex = dataStream.readByte();
            unlocked = dataStream.readBoolean();

            for(i = 0; i < GameScreen.characterPicks.length; ++i) {
                GameScreen.characterPicks[i] = dataStream.readByte();
            }

            for(i = 0; i < this.scores.length; ++i) {
                this.scores[i][0] = dataStream.readInt();
                this.scores[i][1] = dataStream.readInt();
            }

            byteStream.close();
            dataStream.close();
            recordStore.closeRecordStore();
            return true;
        } catch (Exception ex) {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException ex2) {
            }

            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Repaints as soon as the canvas becomes visible again.
     */
    public final void showNotify() {
        this.repaint();
    }

    /**
     * Hiding the canvas during gameplay switches to the resume prompt, where any key returns to
     * the game.
     */
    public final void hideNotify() {
        if(screenState == SCREEN_GAME) {
            setState(SCREEN_RESUME_PROMPT);
        }

    }

    /**
     * Centres image 0x3b on the screen. setState frees that image again when play starts.
     */
    private static void drawGameOver() {
        SpriteManager.addImage(0x3b, (240 - SpriteManager.getImage(0x3b).getWidth()) / 2, (320 - SpriteManager.getImage(0x3b).getHeight()) / 2, 20, (byte)0, 200);
    }

    /**
     * Draws image 70 against the right edge and, for character codes 0..3, the matching image 33,
     * 35, 37 or 39 at the left, each centred vertically.
     */
    private static void drawVictory() {
        SpriteManager.addFilledShape((byte)1, 0, 0, 240, 320, true, 20, 0, 0);
        SpriteManager.addImage(4, 0, 0, 20, (byte)0, 0);
        SpriteManager.addImage(70, 240 - SpriteManager.getImage(70).getWidth(), (320 - SpriteManager.getImage(70).getHeight()) / 2, 20, (byte)0, 2);

        // pickIndex must be a valid index into characterPicks. Codes outside 0..3, such as the -1 used to
        // reset them, draw only the background.
        switch(GameScreen.characterPicks[GameScreen.pickIndex]) {
        case 0:
            SpriteManager.addImage(33, 2, (320 - SpriteManager.getImage(33).getHeight()) / 2, 20, (byte)0, 99);
            break;
        case 1:
            SpriteManager.addImage(35, 2, (320 - SpriteManager.getImage(35).getHeight()) / 2, 20, (byte)0, 99);
            break;
        case 2:
            SpriteManager.addImage(37, 2, (320 - SpriteManager.getImage(37).getHeight()) / 2, 20, (byte)0, 99);
            break;
        case 3:
            SpriteManager.addImage(39, 2, (320 - SpriteManager.getImage(39).getHeight()) / 2, 20, (byte)0, 99);
            break;
        default:
            return;
        }

    }

    /**
     * Before the first confirm this shows the exit question. After it, the three-line alternate
     * text is shown, with the same two corner labels in both stages.
     */
    private static void drawExitPrompt() {
        SpriteManager.addFilledShape((byte)1, 0, 0, 240, 320, true, 20, 0, 0);
        SpriteManager.addImage(0x49, 0, 0, 20, (byte)0, 1);
        if(webPromptShown) {
            SpriteManager.addText((byte)4, "更多精彩游戏", 120, 120, 33, 16777215, 20);
            SpriteManager.addText((byte)4, "尽在游戏频道", 120, 140, 33, 16777215, 20);
            SpriteManager.addText((byte)4, "wap.games.example", 120, 160, 33, 16777215, 20);
        } else {
            SpriteManager.addText((byte)4, "确认退出", 120, 160, 17, 16777215, 2);
        }
        SpriteManager.addText((byte)4, "是", 2, 310, 36, 16777215, 2);
        SpriteManager.addText((byte)4, "否", 238, 310, 40, 16777215, 2);
    }
}
