import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * @(#)AnimatedSprite.java
 *
 * Shift.midlet
 *
 * The role's sprite: its position, collision box, animations and frames read from a .sprite file,
 * and the probes that sample the board around it.
 *
 * The .sprite file holds decimal integers separated by white space, '#' starting a comment to the
 * end of the line: the box (x y w h relative to posX, posY), the rectangle count and x y w h of
 * each rectangle on the sheet, the frame count and each frame as duration, part count and
 * {rect dx dy transform} per part, then the animation count and each animation as frame count and
 * frame indices.
 */
public final class AnimatedSprite {
    // horizontal centre and feet of the role
    int posX;
    int posY;
    boolean visible = true;
    boolean flipped = false;
    Image sheet;
    Image[] frameImages;
    /**
     * Rows {x, y, w, h} on the sheet.
     */
    short[][] frameRects;
    /**
     * Rows {duration, part count, 0, 0, 0, 0, 0, 0, then rect, dx, dy, transform per part}.
     */
    short[][] frameData;
    /**
     * Element 3 of the current row is the pose mode that paint applies.
     */
    short[][] poses = new short[1][4];
    int currentPose = 0;
    /**
     * Rows {code, col, row}: 0 foot, 1 head, 2 ground, 3 and 4 upper side, 5 and 7 lower side, 6
     * and 8 middle side. The Right probes sample the -x side and the Left probes the +x side.
     */
    int[][] probes = new int[9][3];

    private short[][] animations;
    private int animation = 0;
    private int cursor = 0;
    private int tick = 0;
    private int boxX, boxY, boxWidth, boxHeight;

    public AnimatedSprite(String spritePath, String imagePath) {
        try {
            Tokenizer tk = new Tokenizer(readText(spritePath), " \t\r\n");
            boxX = Integer.parseInt(tk.nextToken());
            boxY = Integer.parseInt(tk.nextToken());
            boxWidth = Integer.parseInt(tk.nextToken());
            boxHeight = Integer.parseInt(tk.nextToken());

            frameRects = new short[Integer.parseInt(tk.nextToken())][4];
            for (int i = 0; i < frameRects.length; i++) {
                for (int k = 0; k < 4; k++) {
                    frameRects[i][k] = Short.parseShort(tk.nextToken());
                }
            }

            frameData = new short[Integer.parseInt(tk.nextToken())][];
            for (int i = 0; i < frameData.length; i++) {
                short duration = Short.parseShort(tk.nextToken());
                short parts = Short.parseShort(tk.nextToken());
                frameData[i] = new short[8 + 4 * parts];
                frameData[i][0] = duration;
                frameData[i][1] = parts;
                for (int k = 8; k < frameData[i].length; k++) {
                    frameData[i][k] = Short.parseShort(tk.nextToken());
                }
            }

            animations = new short[Integer.parseInt(tk.nextToken())][];
            for (int i = 0; i < animations.length; i++) {
                animations[i] = new short[Integer.parseInt(tk.nextToken())];
                for (int k = 0; k < animations[i].length; k++) {
                    animations[i][k] = Short.parseShort(tk.nextToken());
                }
            }

            sheet = Image.createImage(imagePath);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads a resource as text with its '#' comments dropped.
     */
    private String readText(String path) throws IOException {
        InputStream in = getClass().getResourceAsStream(path);
        if (in == null) {
            throw new IOException(path);
        }
        StringBuffer text = new StringBuffer();
        boolean comment = false;
        int ch;
        while ((ch = in.read()) != -1) {
            if (ch == '#') {
                comment = true;
            } else if (ch == '\n') {
                comment = false;
            }
            if (!comment) {
                text.append((char) ch);
            }
        }
        in.close();
        return text.toString();
    }

    /**
     * Sets posX and posY as given, without clamping.
     */
    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    public final int getLeft() {
        return posX + boxX;
    }

    /**
     * One past the box's rightmost pixel.
     */
    public final int getRight() {
        return posX + boxX + boxWidth;
    }

    public final int getWidth() {
        return boxWidth;
    }

    /**
     * Selecting the running animation again keeps its frame; another one starts at its first
     * frame. The pose is left as it was.
     */
    public final void setAnimation(byte a) {
        if (a != animation) {
            animation = a;
            cursor = 0;
            tick = 0;
        }
    }

    /**
     * Advances one update; after its duration a frame gives way to the next, looping.
     */
    public final void step() {
        tick++;
        if (tick >= frameData[currentFrame()][0]) {
            tick = 0;
            cursor = (cursor + 1) % animations[animation].length;
        }
    }

    public final int currentFrame() {
        return animations[animation][cursor];
    }

    /**
     * Samples the board at pixel (x, y) into probes[i]. A pixel off the board gives code 0 and
     * false; true means a non-zero cell.
     */
    private boolean probe(TileLayer layer, int i, int x, int y) {
        int col = x < 0 ? -1 : x / GameWorld.tileWidth;
        int row = y < 0 ? -1 : y / GameWorld.tileHeight;
        probes[i][0] = 0;
        probes[i][1] = col;
        probes[i][2] = row;
        if (col < 0 || row < 0 || col >= GameWorld.cols || row >= GameWorld.rows) {
            return false;
        }
        probes[i][0] = layer.getCell(col, row);
        return probes[i][0] != 0;
    }

    // the cell of the lower body
    public final boolean probeFoot(TileLayer layer) {
        return probe(layer, 0, posX, posY - 1);
    }

    // the cell at the top of the head
    public final boolean probeHead(TileLayer layer) {
        return probe(layer, 1, posX, posY + boxY);
    }

    /**
     * The cell under the feet. Below the last row the code is -1.
     */
    public final boolean probeStep(TileLayer layer, byte mode) {
        boolean hit = probe(layer, 2, posX, posY);
        if (probes[2][2] >= GameWorld.rows) {
            probes[2][0] = -1;
        }
        return hit;
    }

    public final boolean probeRightA(TileLayer layer, byte state, int dist) {
        return probe(layer, 3, getLeft() - dist, posY + boxY);
    }

    public final boolean probeRightB(TileLayer layer, int dist) {
        return probe(layer, 6, getLeft() - dist, posY + boxY + boxHeight / 2);
    }

    public final boolean probeRightC(TileLayer layer, int dist) {
        return probe(layer, 5, getLeft() - dist, posY - 1);
    }

    public final boolean probeLeftA(TileLayer layer, byte state, int dist) {
        return probe(layer, 4, getRight() - 1 + dist, posY + boxY);
    }

    public final boolean probeLeftB(TileLayer layer, int dist) {
        return probe(layer, 8, getRight() - 1 + dist, posY + boxY + boxHeight / 2);
    }

    public final boolean probeLeftC(TileLayer layer, int dist) {
        return probe(layer, 7, getRight() - 1 + dist, posY - 1);
    }

    public final boolean probeRightEdge(TileLayer layer, byte state) {
        return probeRightA(layer, state, 0);
    }

    public final boolean probeLeftEdge(TileLayer layer, byte state) {
        return probeLeftA(layer, state, 0);
    }

    /**
     * Whether rectangle (x, y, w, h) meets the clip (cx, cy, cw, ch).
     */
    public static boolean overlaps(int x, int y, int w, int h, int cx, int cy, int cw, int ch) {
        return x < cx + cw && cx < x + w && y < cy + ch && cy < y + h;
    }

    /**
     * Draws a region of img; trans is a Sprite.TRANS_* code.
     */
    public static void drawFrame(Graphics g, Image img, int srcX, int srcY, int w, int h,
            int trans, int x, int y, int anchor) {
        g.drawRegion(img, srcX, srcY, w, h, trans, x, y, anchor);
    }
}
