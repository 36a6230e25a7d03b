/*
 * Draws the player's cannon as a half disc with a three-pixel-wide barrel. It keeps the barrel's
 * tip in step with an angle in degrees, where 90 points straight up.
 */
import javax.microedition.lcdui.Graphics;

import net.jscience.math.kvm.MathFP;

public class Cannon {
    public static final int WIDTH = 12;
    public static final int HEIGHT = 12;

    protected int x;
    protected int y;

    private boolean isColor;
    
    protected int endX;
    protected int endY;

    protected int angle = 90;
    protected int radianAngle;
    
    public Cannon(int x, int y, boolean isColor) {
        this.x = x;
        this.y = y;
        this.isColor = isColor;
        setAngle(angle);
    }

    /**
     * Steps of 10 from the starting 90 stop at 170: 160 still goes to 170, and at 170 the guard
     * returns. decrementAngle likewise stops at 10.
     */
    public void incrementAngle() {
        if (angle > 160) {
            return;
        }
        setAngle(angle + 10);
    }
    
    public void decrementAngle() {
        if (angle < 20) {
            return;
        }
        setAngle(angle - 10);
    }
    
    public void setAngle(int angle) {
        this.angle = angle;
        // Converts degrees to radians in fixed point, then places the tip 4 pixels from the barrel
        // base at x + 6, the centre of the 12-pixel body. At 90 degrees cos is 0 and sin is 1,
        // giving endX = x + 6 and endY = y - 4.
        radianAngle = MathFP.div(MathFP.mul(MathFP.toFP(this.angle), MathFP.PI), MathFP.toFP(180));
        endX = x + 6 + MathFP.toInt(MathFP.mul(MathFP.toFP(4), MathFP.cos(radianAngle)));
        endY = y - MathFP.toInt(MathFP.mul(MathFP.toFP(4), MathFP.sin(radianAngle)));
    }
    
    public void paint(Graphics g) {
        if (isColor) {
            g.setColor(255, 0, 0);
        } else {
            g.setColor(255, 255, 255);
        }
        g.drawLine(x + 6 - 1, y, endX, endY);
        g.drawLine(x + 6, y, endX, endY);
        g.drawLine(x + 6 + 1, y, endX, endY);
        // A start of 0 and an arc of 180 fill the upper half of the disc.
        g.fillArc(x, y, WIDTH, HEIGHT, 0, 180);
    }
}
