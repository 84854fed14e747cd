package com.belderix.iyd.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.belderix.iyd.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bookshelf entry mode the settings store, and whether the entry shows. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfEntryHelperTest {

    private final AppHost host = new AppHost();

    @Test
    public void storedModeTurnsTheEntryOnWhileOnline() {
        Application app = host.app();
        // Mode 0 keeps the entry off even with a network.
        BookshelfEntryHelper.setBookshelfEntryMode(app, 0);
        assertEquals(0, BookshelfEntryHelper.getBookshelfEntryMode(app));
        assertFalse(BookshelfEntryHelper.isBookshelfEnabled(app, false));

        BookshelfEntryHelper.setBookshelfEntryMode(app, 1);
        assertEquals(1, BookshelfEntryHelper.getBookshelfEntryMode(app));
        // The second argument stays false throughout, so only the stored mode and connectivity
        // change the outcome.
        assertTrue(BookshelfEntryHelper.isBookshelfEnabled(app, false));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the entry is off again, though mode 1 is still stored.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(BookshelfEntryHelper.isBookshelfEnabled(app, false));
    }
}
