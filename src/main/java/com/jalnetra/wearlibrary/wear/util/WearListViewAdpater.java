package com.jalnetra.wearlibrary.wear.util;

/**
 * How a watch list shows its items: a text after a round bullet with an icon on a colour.
 */
public abstract class WearListViewAdpater<T> {

    public abstract int getBulletColor(T item);

    public abstract int getBulletIcon(T item);

    public abstract CharSequence getText(T item);
}
