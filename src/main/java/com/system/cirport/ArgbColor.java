/*
 * Mutable holder for one colour as four integer channels (alpha, red, green, blue), with no range
 * check. Each factory returns a new, fully opaque instance with alpha 0xFF, and the no-argument
 * constructor leaves every channel at 0.
 */
package com.system.cirport;

public class ArgbColor
{
    public static final ArgbColor createBlue() {
        return new ArgbColor(0xFF, 0x33, 0xB5, 0xE5);
    }
    public static final ArgbColor createOrange() {
        return new ArgbColor(0xFF, 0xFF, 0xBB, 0x33);
    }
    public static final ArgbColor createRed() {
        return new ArgbColor(0xFF, 0xFF, 0x44, 0x44);
    }
    public static final ArgbColor createLime() {
        return new ArgbColor(0xFF, 0x99, 0xCC, 0x00);
    }
    public static final ArgbColor createPurple() {
        return new ArgbColor(0xFF, 0xAA, 0x66, 0xCC);
    }

    public ArgbColor()
    {
    }

    /**
     * Parameters run alpha, red, green, blue, the order used by every factory above.
     */
    public ArgbColor(int alpha, int red, int green, int blue)
    {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    public int alpha;
    public int red;
    public int green;
    public int blue;
}
