/*
 * Queues 2D draw commands into a 1600-slot ring of parallel arrays and renders them one at a time
 * on an MIDP Graphics context, alongside a lazily loaded PNG cache. Each add method fills the
 * fields its entry kind needs at writeIndex, then advanceWriteIndex logs that slot in writeHistory
 * and moves on, wrapping to 0. drawEntry reads one slot by index and dispatches on kind: 0 rounded
 * rectangle, 1 rectangle, 2 arc, 3 line, 4 text, 5 image region. Image entries resolve their
 * picture through getImage, which loads from /images/<name>.png on first use and keeps it until
 * clearImage or reset.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteManager {

   static {
      new Random();
   }

   /**
    * Position in this array is the image id passed to getImage and addImage, so reordering names
    * changes which picture every existing id shows.
    */
   public static final String[] imageNames = new String[] {
      "2ren",
      "4bg1",
      "4ren",
      "chi",
      "choicenum",
      "chosspoint",
      "cp",
      "cpgth",
      "cursor",
      "danshuang",
      "dialog",
      "dong0",
      "dong1",
      "dong2",
      "dong3",
      "duihua",
      "frameN",
      "gang",
      "headIcon",
      "huanhun",
      "hueff",
      "lj",
      "load1",
      "logo1",
      "majiangban",
      "menuFrame",
      "miaoshou",
      "mjp",
      "mjp4",
      "mjui1",
      "mo",
      "nizhuan",
      "numFrame",
      "p0",
      "p01",
      "p1",
      "p11",
      "p2",
      "p21",
      "p3",
      "p31",
      "peng",
      "pName0",
      "pName1",
      "pName2",
      "pName3",
      "pointer",
      "shaizi01",
      "shaizi02",
      "shaizi03",
      "shaizi05",
      "shou",
      "smallmoney",
      "sp",
      "ting",
      "ting1",
      "title",
      "titleBG1",
      "touliang",
      "winfair",
      "xingxing",
      "xing0",
      "xing1",
      "xing2",
      "xing3",
      "xingguang",
      "xingyun",
      "xiuxian",
      "zhuomian",
      "zm",
      "shengli",
      "ch",
      "dapinzi",
      "last",
      "payView"
   };
   /**
    * One slot per name, filled on first request; null means not loaded yet, released, or a failed
    * load.
    */
   private static Image[] imageCache = new Image[imageNames.length];
   /**
    * Two tables of images reached through ids 150 and above via getGridImage; reset empties both.
    */
   private static Image[][] imageGrid = new Image[2][];
   public static int writeIndex = 0;
   /**
    * Slot numbers in the order they were written, appended by advanceWriteIndex; historyCount is
    * the next free position.
    */
   public static int[] writeHistory = new int[1600];
   public static short historyCount = 0;
   /**
    * The arrays from here down are parallel, so index i of each describes the same queued entry;
    * each add method overwrites only the fields its kind reads, and the other fields keep values
    * from whatever entry used that slot before.
    */
   public static short[] srcX = new short[1600];
   public static short[] srcY = new short[1600];
   public static short[] srcWidth = new short[1600];
   public static short[] srcHeight = new short[1600];
   public static short[] posX = new short[1600];
   public static short[] posY = new short[1600];
   public static short[] sizeW = new short[1600];
   public static short[] sizeH = new short[1600];
   public static short[] arcW = new short[1600];
   public static short[] arcH = new short[1600];
   public static short[] lifetime = new short[1600];
   public static short[] imageId = new short[1600];
   public static int[] anchor = new int[1600];
   public static byte[] frameType = new byte[1600];
   public static boolean[] filled = new boolean[1600];
   public static int[] colorValue = new int[1600];
   public static String[] text = new String[1600];
   public static byte[] kind = new byte[1600];


   public static Image getImage(int id) {
      Image img;
      // A failed load leaves the slot null, so the next call tries the file again.
      if(imageCache[id]==null){
    	  imageCache[id] = loadImage(imageNames[id]);
    	  img=imageCache[id];
      } else {
    	  img=imageCache[id];
      }

      return img;
   }

   // Grid images are addressed as table * 150 + offset.
   private static Image getGridImage(int index) {
      int tabIndex;
      int tabOffset;
      // For example, index 160 gives table 1, offset 10.
      tabIndex = index / 150;
      tabOffset = index % 150;
      return imageGrid[tabIndex][tabOffset];
   }

   private static Image loadImage(String path) {
      try {
         // A missing or unreadable resource throws; the handler logs the name and the method
         // returns null.
         return Image.createImage("/images/" + path + ".png");
      } catch (Exception e) {
         System.out.println("imgName:" + path);
         e.printStackTrace();
      }

      return null;
   }

   public static void clearImage(int id) {
      imageCache[id] = null;
   }

   public static void fillScreen(Graphics grc, int color) {
      grc.setColor(color);
      // Covers the 240x320 screen, the same area drawEntry uses as its clip for shapes.
      grc.fillRect(0, 0, 240, 320);
   }

   public static void reset() {
      // Replacing both caches with empty arrays makes every image reload on next use; System.gc
      // asks the VM to reclaim the old ones.
      imageCache = null;
      imageGrid = null;
      imageCache = new Image[imageNames.length];
      imageGrid = new Image[2][];
      System.gc();
   }

   /**
    * The kind is chosen by the caller, but drawEntry only draws strings for kind 4; coordinates
    * are cast to short, so values outside -32768..32767 wrap.
    */
   public static void addText(byte knd, String msg, int x, int y, int anc, int col, int life) {
      text[writeIndex] = msg;
      kind[writeIndex] = knd;
      posX[writeIndex] = (short)x;
      posY[writeIndex] = (short)y;
      anchor[writeIndex] = anc;
      colorValue[writeIndex] = col;
      lifetime[writeIndex] = (short)life;
      advanceWriteIndex();
   }

   /**
    * Suits kinds 0 and 2: for rounded rectangles arcW and arcH are corner diameters, while for
    * arcs drawEntry passes them as start angle and arc angle. For kind 3, w and h hold the line's
    * end point.
    */
   public static void addShape(byte knd, int x, int y, int w, int h, int arcW, int arcH, boolean fill, int anc, int col, int life) {
      kind[writeIndex] = knd;
      posX[writeIndex] = (short)x;
      posY[writeIndex] = (short)y;
      sizeW[writeIndex] = (short)w;
      sizeH[writeIndex] = (short)h;
      SpriteManager.arcW[writeIndex] = (short)arcW;
      SpriteManager.arcH[writeIndex] = (short)arcH;
      filled[writeIndex] = fill;
      anchor[writeIndex] = anc;
      colorValue[writeIndex] = col;
      lifetime[writeIndex] = (short)life;
      advanceWriteIndex();
   }

   /**
    * Leaves arcW and arcH untouched, which fits kind 1 rectangles since they never read those
    * fields.
    */
   public static void addFilledShape(byte knd, int x, int y, int w, int h, boolean fill, int anc, int col, int life) {
      kind[writeIndex] = knd;
      posX[writeIndex] = (short)x;
      posY[writeIndex] = (short)y;
      sizeW[writeIndex] = (short)w;
      sizeH[writeIndex] = (short)h;
      filled[writeIndex] = fill;
      anchor[writeIndex] = anc;
      colorValue[writeIndex] = col;
      lifetime[writeIndex] = (short)life;
      advanceWriteIndex();
   }

   /**
    * Uses the whole image as source region. A negative id is measured through image -1 - id, so id
    * -3 takes its size from image 2, while the negative id itself is stored and resolved again
    * when drawn; the call loads the image right away.
    */
   public static void addImage(int id, int x, int y, int anc, byte frame, int life) {
      imageId[writeIndex] = (short)id;
      posX[writeIndex] = (short)x;
      posY[writeIndex] = (short)y;
      srcX[writeIndex] = 0;
      srcY[writeIndex] = 0;
      srcWidth[writeIndex] = (short)getImage(id < 0 ? -1 - id : id).getWidth();
      srcHeight[writeIndex] = (short)getImage(id < 0 ? -1 - id : id).getHeight();
      anchor[writeIndex] = anc;
      frameType[writeIndex] = frame;
      lifetime[writeIndex] = (short)life;
      kind[writeIndex] = 5;
      advanceWriteIndex();
   }

   public static void addImageRegion(int id, int x, int y, int srcX, int srcY, int srcW, int srcH, int anc, byte frame, int life) {
      imageId[writeIndex] = (short)id;
      posX[writeIndex] = (short)x;
      posY[writeIndex] = (short)y;
      SpriteManager.srcX[writeIndex] = (short)srcX;
      SpriteManager.srcY[writeIndex] = (short)srcY;
      srcWidth[writeIndex] = (short)srcW;
      srcHeight[writeIndex] = (short)srcH;
      anchor[writeIndex] = anc;
      frameType[writeIndex] = frame;
      lifetime[writeIndex] = (short)life;
      kind[writeIndex] = 5;
      advanceWriteIndex();
   }

   /**
    * Each byte widens with its sign, so offsets and sizes given here are limited to -128..127;
    * larger regions need addImageFromInts.
    */
   public static void addImageFromBytes(int id, int x, int y, byte[] region, int anc, byte frame, int life) {
      imageId[writeIndex] = (short)id;
      posX[writeIndex] = (short)x;
      posY[writeIndex] = (short)y;
      srcX[writeIndex] = region[0];
      srcY[writeIndex] = region[1];
      srcWidth[writeIndex] = region[2];
      srcHeight[writeIndex] = region[3];
      anchor[writeIndex] = anc;
      frameType[writeIndex] = frame;
      lifetime[writeIndex] = (short)life;
      kind[writeIndex] = 5;
      advanceWriteIndex();
   }

   public static void addImageFromInts(int id, int x, int y, int[] region, int anc, byte frame, int life) {
      imageId[writeIndex] = (short)id;
      posX[writeIndex] = (short)x;
      posY[writeIndex] = (short)y;
      srcX[writeIndex] = (short)region[0];
      srcY[writeIndex] = (short)region[1];
      srcWidth[writeIndex] = (short)region[2];
      srcHeight[writeIndex] = (short)region[3];
      anchor[writeIndex] = anc;
      frameType[writeIndex] = frame;
      lifetime[writeIndex] = (short)life;
      kind[writeIndex] = 5;
      advanceWriteIndex();
   }

   // Queues two shadow copies in col1 followed by the text itself in col2.
   public static void addTextLines(byte knd, String msg, int x, int y, int anc, int shadowCol, int textCol, int life) {
      text[writeIndex] = msg;
      kind[writeIndex] = knd;
      // The shadows sit one pixel right, and one pixel right and down; the text goes last, so when
      // slots are drawn in write order it lands on top. Three consecutive slots are used.
      posX[writeIndex] = (short)(x + 1);
      posY[writeIndex] = (short)y;
      anchor[writeIndex] = anc;
      colorValue[writeIndex] = shadowCol;
      lifetime[writeIndex] = (short)life;
      advanceWriteIndex();
      text[writeIndex] = msg;
      kind[writeIndex] = knd;
      posX[writeIndex] = (short)(x + 1);
      posY[writeIndex] = (short)(y + 1);
      anchor[writeIndex] = anc;
      colorValue[writeIndex] = shadowCol;
      lifetime[writeIndex] = (short)life;
      advanceWriteIndex();
      text[writeIndex] = msg;
      kind[writeIndex] = knd;
      posX[writeIndex] = (short)x;
      posY[writeIndex] = (short)y;
      anchor[writeIndex] = anc;
      colorValue[writeIndex] = textCol;
      lifetime[writeIndex] = (short)life;
      advanceWriteIndex();
   }

   private static void drawImageRegion(Graphics grc, int imgIndex, int x, int y, int srcX, int srcY, int srcW, int srcH, int anc, int ft) {
      int transform = 0;
      // Indices of 150 and above are looked up in the grid tables, anything below in the named
      // image cache; a negative id reads image -1 - id, as addImage does.
      Image img = imgIndex >= 150 ? getGridImage(imgIndex) : getImage(imgIndex < 0 ? -1 - imgIndex : imgIndex);
      // Frame types map to MIDP Sprite transform constants: 1 mirror, 2 mirror rotated 180 (a
      // vertical flip), 3 and 5 rotate 180, 4 rotate 90, 6 rotate 270; any other value draws
      // untransformed.
      switch(ft) {
      case 1:
         transform = 2;
         break;
      case 2:
         transform = 1;
         break;
      case 3:
         transform = 3;
         break;
      case 4:
         transform = 5;
         break;
      case 5:
         transform = 3;
         break;
      case 6:
         transform = 6;
      }

      // Regions with a non-positive size or a negative origin are skipped; a size running past the
      // image edge is trimmed, e.g. image width 100, srcX 80, srcW 40 gives srcW 20.
      if(srcW > 0 && srcH > 0 && srcX >= 0 && srcY >= 0) {
         if(srcX + srcW > img.getWidth()) {
            srcW = img.getWidth() - srcX;
         }

         if(srcY + srcH > img.getHeight()) {
            srcH = img.getHeight() - srcY;
         }

         grc.drawRegion(img, srcX, srcY, srcW, srcH, transform, x, y, anc);
      }

   }

   private static void drawText(Graphics grc, String msg, int x, int y, int anc, int col) {
      // Every text entry uses the small font; only the colour varies per entry.
      grc.setFont(GameCanvas.FONT_SMALL);
      grc.setColor(col);
      grc.drawString(msg, x, y, anc);
   }

   // Records the slot just written and moves to the next one, wrapping around the 1600-entry buffer.
   private static void advanceWriteIndex() {
      writeHistory[historyCount++] = writeIndex;
      // After slot 1599 the next write reuses slot 0, overwriting the oldest entry.
      if(++writeIndex == 1600) {
         writeIndex = 0;
      }

   }

   public static void drawEntry(Graphics grc, int index) {
      // Stored positions are shifted by GameCanvas.textOffsetX and textOffsetY before drawing, for
      // every kind.
      int x = posX[index] - GameCanvas.textOffsetX;
      int y = posY[index] - GameCanvas.textOffsetY;
      switch(kind[index]) {
      case 0:
         // Shape kinds reset the clip to the full screen; lines, text and images draw within
         // whatever clip is already set.
         grc.setClip(0, 0, 240, 320);
         // Anchor 20 is TOP|LEFT; any other value treats y as the bottom edge, so y 100 with
         // height 30 draws from y 70.
         if(anchor[index] != 20) {
            y -= sizeH[index];
         }

         grc.setColor(colorValue[index]);
         if(filled[index]) {
            grc.fillRoundRect(x, y, sizeW[index], sizeH[index], arcW[index], arcH[index]);
         } else {
            grc.drawRoundRect(x, y, sizeW[index], sizeH[index], arcW[index], arcH[index]);
         }

         return;
      case 1:
         grc.setClip(0, 0, 240, 320);
         if(anchor[index] != 20) {
            y -= sizeH[index];
         }

         grc.setColor(colorValue[index]);
         if(filled[index]) {
            grc.fillRect(x, y, sizeW[index], sizeH[index]);
         } else {
            grc.drawRect(x, y, sizeW[index], sizeH[index]);
         }

         return;
      case 2:
         grc.setClip(0, 0, 240, 320);
         if(anchor[index] != 20) {
            y -= sizeH[index];
         }

         grc.setColor(colorValue[index]);
         if(filled[index]) {
            grc.fillArc(x, y, sizeW[index], sizeH[index], arcW[index], arcH[index]);
         } else {
            grc.drawArc(x, y, sizeW[index], sizeH[index], arcW[index], arcH[index]);
         }

         return;
      case 3:
         grc.setColor(colorValue[index]);
         // Line entries read sizeW and sizeH as the end point, shifted by the same offsets as the
         // start.
         grc.drawLine(posX[index] - GameCanvas.textOffsetX, posY[index] - GameCanvas.textOffsetY, sizeW[index] - GameCanvas.textOffsetX, sizeH[index] - GameCanvas.textOffsetY);
         return;
      case 4:
         drawText(grc, text[index], x, y, anchor[index], colorValue[index]);
         // Releases the string once drawn; shape and image slots keep their data until
         // overwritten.
         text[index] = null;
         return;
      case 5:
         // Negative and grid image ids are resolved inside drawImageRegion, not here.
         drawImageRegion(grc, imageId[index], x, y, srcX[index], srcY[index], srcWidth[index], srcHeight[index], anchor[index], frameType[index]);
         return;
      default:
         return;
      }
   }
}
