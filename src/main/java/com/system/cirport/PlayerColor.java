/*
 * Two player colours, red and white, with no attached data.
 */
package com.system.cirport;

public enum PlayerColor
{
    red,
    white;
}
