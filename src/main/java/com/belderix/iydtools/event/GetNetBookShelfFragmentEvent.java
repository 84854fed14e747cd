package com.belderix.iydtools.event;

/** Asks for the bookshelf of books from the net to be shown. */
public class GetNetBookShelfFragmentEvent {
}
