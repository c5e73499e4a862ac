/*
 * Holds a coin count set by the constructor and read through getCoins.
 */
package com.symedex.bildkontakte.data.events;

public class CoinsRefreshEvent
{
    private int coins = 0;

    public CoinsRefreshEvent(int newCoins)
    {
        this.coins = newCoins;
    }

    public int getCoins()
    {
        return coins;
    }
}
