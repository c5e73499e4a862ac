/*
 * Holds one list position set by the constructor and read through getPosition.
 */
package com.symedex.bildkontakte.data.events;

public class ListPositionEvent
{
    private int position = 0;

    public ListPositionEvent(int position)
    {
        this.position = position;
    }

    public int getPosition()
    {
        return this.position;
    }
}
