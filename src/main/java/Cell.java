/*
 * Models one letter tile. The constructor draws a random letter with its point value, and paint
 * draws it either as a tile or as one frame of a shrinking explosion. contains hit-tests a point,
 * and destruct plays the explosion by stepping state and forcing repaints on the calling thread.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Cell {
    /**
     * ALPHABET and POINTS are read at the same index, so entry i of POINTS is the value of entry i
     * of ALPHABET, and POINTS must be at least as long. Letters repeated in ALPHABET are drawn
     * more often.
     */
    private static final char ALPHABET[] = new char[]{'A', 'A', 'E', 'E', 'N', 'G', 'E', 'L', 'D', 'R', 'X', 'I', 'E', 'E', 'U', 'S', 'I', 'N', 'S', 'E', 'I', 'T', 'S', 'O', 'A', 'C', 'S', 'O', 'P', 'H', 'H', 'T', 'U', 'R', 'W', 'E', 'W', 'O', 'O', 'T', 'A', 'T', 'N', 'E', 'E', 'H', 'W', 'G', 'N', 'H', 'N', 'L', 'R', 'Z', 'C', 'O', 'U', 'M', 'T', 'I', 'T', 'R', 'E', 'T', 'Y', 'L', 'Y', 'E', 'D', 'L', 'R', 'V', 'B', 'B', 'A', 'O', 'J', 'O', 'S', 'Y', 'I', 'D', 'T', 'T', 'F', 'A', 'K', 'P', 'F', 'S', 'Q', 'U', 'M', 'H', 'N', 'I'};
    private static final int POINTS[] = new int[]{1, 1, 1, 1, 1, 2, 1, 1, 2, 1, 8, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 1, 1, 3, 4, 4, 1, 1, 1, 4, 1, 4, 1, 1, 1, 1, 1, 1, 1, 1, 4, 4, 2, 1, 4, 1, 1, 1, 10, 3, 1, 1, 3, 1, 1, 1, 1, 1, 1, 4, 1, 4, 1, 2, 1, 1, 4, 3, 3, 1, 1, 8, 1, 1, 4, 1, 2, 1, 1, 1, 1, 5, 3, 1, 1, 10, 1, 3, 4, 1, 1};
    protected char letter;
    protected int points;
    
    protected int x, y, w, h;
    protected int state = 0; // 0 - normal, 1-4 - various destruct states
    private boolean isColor = false;
    /**
     * When set, paint adds a double black border around the tile.
     */
    protected boolean active = false;

    public Cell(int x, int y, int w, int h, boolean isColor) {
        this.isColor = isColor;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        // The remainder is taken before Math.abs, as Math.abs of Integer.MIN_VALUE stays negative.
        int i = Math.abs(AlphaBlasterBoard.random.nextInt()%ALPHABET.length);
        letter = ALPHABET[i];
        points = POINTS[i];
    }
    
    public void paint(Graphics g) {
        if (state == 0) {
            if (isColor) {
                g.setColor(255, 128, 192);
            } else {
                g.setColor(255, 255, 255);
            }
            g.fillRect(x, y, w, h);
            g.setColor(0, 0, 0);
            // In mono the fill is white, so a black outline marks the tile edge; color tiles rely
            // on their fill for the edge.
            if (!isColor) {
                g.drawRect(x, y, w, h);
            }
            
            g.drawChar(letter, x + w/2, y +h/2 - g.getFont().getHeight()/2, Graphics.TOP|Graphics.HCENTER);
            
            if (active) {
                g.setColor(0, 0, 0);
                g.drawRect(x, y, w, h);
                g.drawRect(x-1, y-1, w+2, h+2);
            }
        } else {
            // destruct
            if (isColor) {
                g.setColor(255, 0, 0);
            } else {
                g.setColor(255, 255, 255);
            }
            // Each frame is centred in the tile and shrinks. For w = 16: state 1 is a 12-pixel
            // disc at x + 3, state 2 an 8-pixel disc at x + 5, state 3 a 4-pixel disc at x + 7,
            // and state 4 an 8-pixel ring at x + 5.
            if (state == 1) {
                g.fillArc(x + w/8 + 1, y + h/8 + 1, w - w/4, h - h/4, 0, 360);
            } else if (state == 2) {
                g.fillArc(x + w/4 + 1, y + h/4 + 1, w/2, h/2, 0, 360);
            } else if (state == 3) {
                g.fillArc(x + 3*w/8 + 1, y + 3*h/8 + 1, w/4, h/4, 0, 360);
            } else if (state == 4) {
                g.drawArc(x + w/4 + 1, y + h/4 + 1, w/2, h/2, 0, 360);
            }
        }
    }
    
    public boolean contains(int px, int py) {
        // Bounds are half-open, so a point at x + w or y + h is outside and two touching tiles
        // never both claim it.
        return px >= x && px - x < w && py >= y && py - y < h;
    }
    
    public void destruct(Canvas c) {
        // serviceRepaints makes each frame paint before the 50 ms sleep, so the four frames block
        // the caller for at least 200 ms. The cell is left in state 4.
        for (int i = 1; i < 5; i++) {
            state = i;
            c.repaint();
            c.serviceRepaints();
            try {
                Thread.currentThread().sleep(50);
            } catch (Throwable t) {}
        }
    }
}
