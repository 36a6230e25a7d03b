package net.jscience.math.kvm;

/**
 * Stand-in for the third-party fixed-point maths library net.jscience.math.kvm.MathFP, which no
 * registry serves. It holds only the members the game calls, written from those callers: numbers
 * are ints in 16.16 fixed point (the low 16 bits are the fraction), so it runs on CLDC 1.0, which
 * has no floating point. Angles are in fixed-point radians.
 */
public class MathFP {
    private static final int FRACTION_BITS = 16;
    private static final int ONE = 1 << FRACTION_BITS;

    /** Pi in fixed point. */
    public static final int PI = 205887;

    private static final int HALF_PI = PI / 2;
    private static final int TWO_PI = PI * 2;

    public static int toFP(int i) {
        return i << FRACTION_BITS;
    }

    /**
     * Parses a positive decimal number such as "1.5".
     */
    public static int toFP(String s) {
        int dot = s.indexOf('.');
        if (dot < 0) {
            return toFP(Integer.parseInt(s));
        }
        String fraction = s.substring(dot + 1);
        long scale = 1;
        for (int i = 0; i < fraction.length(); i++) {
            scale *= 10;
        }
        return toFP(Integer.parseInt(s.substring(0, dot)))
                + (int) ((Long.parseLong(fraction) * ONE + scale / 2) / scale);
    }

    /**
     * Rounds to the nearest whole number.
     */
    public static int toInt(int fp) {
        return (fp + ONE / 2) >> FRACTION_BITS;
    }

    public static int add(int a, int b) {
        return a + b;
    }

    public static int sub(int a, int b) {
        return a - b;
    }

    public static int mul(int a, int b) {
        return (int) (((long) a * b) >> FRACTION_BITS);
    }

    public static int div(int a, int b) {
        return (int) (((long) a << FRACTION_BITS) / b);
    }

    /**
     * Sine by its Taylor series, after folding the angle into -PI/2 to PI/2.
     */
    public static int sin(int angle) {
        angle %= TWO_PI;
        if (angle > PI) {
            angle -= TWO_PI;
        } else if (angle < -PI) {
            angle += TWO_PI;
        }
        // sin(x) = sin(PI - x) brings the outer quarters into -PI/2 to PI/2.
        if (angle > HALF_PI) {
            angle = PI - angle;
        } else if (angle < -HALF_PI) {
            angle = -PI - angle;
        }
        int square = mul(angle, angle);
        int term = angle;
        int sum = angle;
        for (int n = 2; n <= 12; n += 2) {
            term = -mul(term, square) / (n * (n + 1));
            sum += term;
        }
        return sum;
    }

    public static int cos(int angle) {
        return sin(angle + HALF_PI);
    }
}
