/*
 * Holds two fixed public integer constants in a final class.
 */
package androidx.browser;

public final class R$dimen
{
    public final static int a = 2131165270;
    public final static int b = 2131165271;
}
