/*
 * Empty marker type passed to AdLoader load calls; it declares no callbacks.
 */
package com.belderix.ad;

public abstract interface AdListener
{
}
