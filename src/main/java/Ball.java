/*
 * Moves a small round projectile on its own thread after fire. It tracks position in MathFP fixed
 * point and reports each step to the board through ballMoved. setPaused blocks and releases that
 * thread, and the loop ends only when stopped becomes true.
 */
import javax.microedition.lcdui.Graphics;

import net.jscience.math.kvm.MathFP;

public class Ball implements Runnable {
    public static final int WIDTH = 4;
    public static final int HEIGHT = 4;
    protected static final int DELAY = 1;
    /**
     * x and y are the drawn pixel position; xF and yF keep the fixed-point position so that
     * fractional motion accumulates across steps.
     */
    protected int x, y, xF, yF, xMotion, yMotion;
    protected AlphaBlasterBoard board;
    protected boolean stopped = false;
    protected boolean paused = false;

    public Ball(int x, int y, AlphaBlasterBoard board) {
        this.x = x;
        this.y = y;
        xF = MathFP.toFP(x);
        yF = MathFP.toFP(y);
        this.board = board;
    }
    
    public void fire(int xVelocity, int yVelocity) {
        // Velocities arrive in fixed point and are scaled by 1.5, so each step moves 1.5 times the
        // given amount.
        xMotion = MathFP.mul(xVelocity, MathFP.toFP("1.5"));
        yMotion = MathFP.mul(yVelocity, MathFP.toFP("1.5"));
        Thread t = new Thread(this);
        t.start();
    }
    
    public void setPaused(boolean paused) {
        // Wakes a run loop waiting on this ball; the flag is set under the lock that the loop
        // checks it under, so a resume cannot fall between the check and the wait.
        synchronized (this) {
            this.paused = paused;
            try {
                notifyAll();
            } catch (Throwable t) {}
        }
    }

    public void paint(Graphics g) {
        if (board.isColor) {
            g.setColor(0, 0, 0);
        } else {
            g.setColor(255, 255, 255);
        }
        g.fillArc(x, y, WIDTH, HEIGHT, 0, 360);
    }
    
    public void run() {
        while (!stopped) {
            try {
                Thread.currentThread().sleep(DELAY);
            } catch (Throwable t) {}
            xF = MathFP.add(xF, xMotion);
            x = MathFP.toInt(xF);
            // yMotion is subtracted because screen y grows downward, so a positive yMotion moves
            // the ball up.
            yF = MathFP.sub(yF, yMotion);
            y = MathFP.toInt(yF);
            board.ballMoved();
            // Checked after each move, so a pause takes effect at most one step late and blocks
            // until setPaused wakes the thread.
            synchronized (this) {
                if (paused) {
                    try {
                        wait();
                    } catch (Throwable t) {}
                }
            }
        }
    }
}
