package com.belderix.iydcartoonreader;

import com.belderix.iydtools.app.IydBaseActivity;

/**
 * The comic reader. Its screens are not in this tree; the book share takes requests from it by
 * its class.
 */
public class IydCartoonReaderActivity extends IydBaseActivity {
}
