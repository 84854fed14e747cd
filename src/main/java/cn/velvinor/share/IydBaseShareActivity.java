package cn.velvinor.share;

import com.belderix.iydtools.app.IydBaseActivity;

/**
 * Base of the share screens: the app's base activity (its app, bus, loading dialog and item tags).
 */
public abstract class IydBaseShareActivity extends IydBaseActivity {
}
