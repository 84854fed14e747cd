package com.belderix.iydcore.event.shelf;

/**
 * The bookshelf should reload its books.
 */
public class RefreshBookshelfEvent {
}
