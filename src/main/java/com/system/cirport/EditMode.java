/*
 * Three modes, Create, Edit and Read, with no data or behaviour attached.
 */
package com.system.cirport;

public enum EditMode
{
    Create,
    Edit,
    Read
}
