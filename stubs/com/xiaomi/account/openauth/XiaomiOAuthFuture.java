// Stand-in for the Xiaomi OAuth SDK (not served): the result of an OAuth call, got by a blocking getResult.
package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;

import java.io.IOException;
import java.util.concurrent.Callable;

public class XiaomiOAuthFuture<V> {

    private final Callable<V> call;

    XiaomiOAuthFuture(Callable<V> call) {
        this.call = call;
    }

    public V getResult() throws IOException, OperationCanceledException, XMAuthericationException {
        try {
            return call.call();
        } catch (IOException | OperationCanceledException | XMAuthericationException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
