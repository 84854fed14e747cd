package com.belderix.iydcore.event.open;

import com.belderix.iydtools.app.LoadingCallback;

/**
 * Asks to open the QR code scanner.
 */
public class OpenQRCodeEvent extends LoadingCallback {
}
