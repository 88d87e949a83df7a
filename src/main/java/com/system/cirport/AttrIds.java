/*
 * Holds two custom attribute resource ids in one shared, mutable int array.
 */
package com.system.cirport;

public final class AttrIds
{
    public static final int[] attrIds = new int[] {
            R.attr.game_status,
            R.attr.bline_color,
    };
}
