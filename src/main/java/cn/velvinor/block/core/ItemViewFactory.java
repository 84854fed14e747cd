package cn.velvinor.block.core;

import android.view.View;

import com.belderix.iydtools.app.IydBaseActivity;

/**
 * Builds one row view per entry; a null result means the style is not handled and the row is
 * skipped.
 */
public interface ItemViewFactory {

    View createView(IydBaseActivity activity, Object obj, String str, boolean z);
}
