package com.belderix.iydbookshelf.fragment;

import com.belderix.iydtools.app.IydBaseFragment;

/**
 * The bookshelf page. Its top ad area is run by BookShelfTopAdManager, which tags the header ad
 * slots on it for click statistics.
 */
public class BookShelfFragment extends IydBaseFragment {
}
