package com.belderix.iydcore.event.file;

/** Asks the screen that shows the loading dialog to close it. */
public class DismissLoadingEvent {
}
