/*
 * Holds the number of coins spent, fixed when the event is built.
 */
package com.symedex.bildkontakte.data.events;

public class CoinsSpentEvent
{
    private int coins = 0;

    public CoinsSpentEvent(int coinsSpent)
    {
        this.coins = coinsSpent;
    }

    public int getCoins()
    {
        return coins;
    }
}
