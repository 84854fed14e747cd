/*
 * Decides whether the bookshelf entry is shown, and reads or writes the stored entry mode. The
 * preference key, its default and whether network is needed are picked from the product name first
 * and the install channel second. isBookshelfEnabled, getBookshelfEntryMode and
 * setBookshelfEntryMode share the BOOKSHELF_ENTRY and BOOKSHELF_START keys through PrefUtils, so a
 * mode written by the setter is the value the other two read back.
 */
package com.belderix.iyd.device;

import android.app.Application;
import android.content.Context;

import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.net.NetworkUtils;
import com.belderix.iydtools.utils.ChannelUtils;
import com.belderix.iydtools.utils.IydLog;

public class BookshelfEntryHelper {

    /**
     * Two rule styles appear below. Opt-in uses default 0, needs a stored 1 and ignores the
     * network. Opt-out uses default 1, accepts any nonzero value and needs the network. Product
     * checks run before the channel whitelist, except readingjoyklmmbd, which is reached only for
     * channels that are not whitelisted. Both paths give that product the same opt-out result
     * anyway.
     */
    public static boolean isBookshelfEnabled(Application application, boolean hideMode) {

        if("AiXiaoShuo".equals(IydLog.getProductName())){
            // Opt-in: with nothing stored, the default 0 gives false. Only a stored 1 enables the
            // entry, and network state is not consulted.
            return PrefUtils.getInt(SPKey.BOOKSHELF_ENTRY, 0) == 1;
        }else if (isWhitelistedChannel(application)) {
            IydLog.e("ChannelEntry 进入原创 ");
            // Opt-out: with nothing stored, the default 1 counts as enabled, so no stored value
            // plus a connection gives true. Only a stored 0 disables the entry.
            return PrefUtils.getInt(SPKey.BOOKSHELF_ENTRY, 1) != 0 && NetworkUtils.isNetworkAvailable(application);

        }else if ("readingjoyklSerializemfxsdq".equals(IydLog.getProductName())) {
            return PrefUtils.getInt(SPKey.BOOKSHELF_ENTRY, 0) == 1;
        }else if ("readingjoykltghf".equals(IydLog.getProductName())) {
            return PrefUtils.getInt(SPKey.BOOKSHELF_ENTRY, 0) == 1;
        }else if ("readingjoyklhls".equals(IydLog.getProductName())) {
            return PrefUtils.getInt(SPKey.BOOKSHELF_ENTRY, 0) == 1;
        }else if ("readingjoyklqzgs".equals(IydLog.getProductName())) {
            return PrefUtils.getInt(SPKey.BOOKSHELF_ENTRY, 0) == 1;
        } else if ("readingjoyklmmbd".equals(IydLog.getProductName())) {
            IydLog.e("ChannelEntry 进入原创 ");
            return PrefUtils.getInt(SPKey.BOOKSHELF_ENTRY, 1) != 0 && NetworkUtils.isNetworkAvailable(application);
        } else {
            if (isDefaultChannel(application)) {
                int entryMode = PrefUtils.getInt(SPKey.BOOKSHELF_ENTRY, 0);
                // Network is required here. hideMode forces the entry on whatever the stored mode
                // is; otherwise the stored mode must be exactly 1, and the default 0 means off.
                return NetworkUtils.isNetworkAvailable(application) && (hideMode || entryMode == 1);
            } else {
                int entryMode = PrefUtils.getInt(SPKey.BOOKSHELF_START, 1);
                return entryMode != 0 && NetworkUtils.isNetworkAvailable(application);
            }
        }
    }

    /**
     * Returns the raw stored mode, using the same key and default as the enabled check for that
     * product or channel. An unset preference therefore reads as 0 for AiXiaoShuo and default
     * channels, and as 1 for readingjoyklmmbd and whitelisted channels.
     */
    public static int getBookshelfEntryMode(Application application) {
        if ("AiXiaoShuo".equals(IydLog.getProductName())) {
            return PrefUtils.getInt(SPKey.BOOKSHELF_ENTRY, 0);
        } else if ("readingjoyklmmbd".equals(IydLog.getProductName())) {
            return PrefUtils.getInt(SPKey.BOOKSHELF_ENTRY, 1);
        } else if (isWhitelistedChannel(application)) {
            return PrefUtils.getInt(SPKey.BOOKSHELF_ENTRY, 1);
        } else if (isDefaultChannel(application)) {
            return PrefUtils.getInt(SPKey.BOOKSHELF_ENTRY, 0);
        } else {
            return PrefUtils.getInt(SPKey.BOOKSHELF_START, 1);
        }
    }

    /**
     * Because isDefaultChannel returns true, every product and channel ends up writing
     * BOOKSHELF_ENTRY, the key both readers use for them.
     */
    public static void setBookshelfEntryMode(Application application, int mode) {
        if ("AiXiaoShuo".equals(IydLog.getProductName())) {
            PrefUtils.putInt(SPKey.BOOKSHELF_ENTRY, mode);
        }  else if (isDefaultChannel(application)) {
            PrefUtils.putInt(SPKey.BOOKSHELF_ENTRY, mode);
        } else {
            PrefUtils.putInt(SPKey.BOOKSHELF_START, mode);
        }
    }

    /**
     * Channels that get the opt-out rule. Each is compared with the whole channel string, exactly
     * and case-sensitively, so a prefix or a near-spelling does not match.
     */
    private static String[] channelIds = {"yidongMM#cmiap#3000009488", "oppo", "yidongMM#cmiap#3003997881",
                                          "duoweistore1", "yidongMM#cmiap#3000029008","xiaomistore",
                                          "xiaoshuodq", "hw-xsdq", "jl-xsdq", "vivo-xsdq", "shys-vivoxsdq",
                                          "oppo-xsdq", "hwcpa-xsdq", "sx-66xs", "xm-66xs", "360cps-66xs",
                                          "yyb-xsdq", "quanbenxs", "hw-qbxs", "jl-qbxs", "vivo-qbxs", "shys-vivoqbxs",
                                          "oppo-qbxs", "sx-qbxs", "360cps-qbxs", "xiaoshuolz", "hw-mfxsdq", "jl-mfxsdq",
                                          "vivo-mfxsdq", "shys-vivomfxsdq", "oppo-mfxsdq", "sx-mfxsdq", "360cps-mfxsdq",
                                          "taoxiaoshuo", "hw-txs", "vivo-txs", "oppo-txs", "shys-oppotxs", "sx-txs",
                                          "yyb-txs", "xm-txs", "xsmhkd", "jl-xskd", "vivo-xskd", "oppo-xskd",
                                          "sx-xskd", "yyb-xskd", "mz-xskd", "xm-xskd", "360cps-xskd", "xiaoshuoph",
                                          "xiaoshuoph", "yyb-xsydq", "sx-xsydq", "yybcps-xsydq", "xm-xsydq", "360cps-xsydq",
                                          "xuanhuanxs", "chuanyuexs", "dushixs", "aiyuedushu", "yyb-ayds", "yybcps-ayds",
                                          "yyb-swsw", "xsly", "vivo-xsly", "vivo-xsyyd", "jl-xsyyd", "sg-xskd", "sg-xsyyd",
                                          "sg-txs", "bd-xsydq", "bd-mfxsdq", "bd-ayds" };
    /**
     * Scans channelIds in order and returns true at the first exact match, or false when none
     * match.
     */
    private static boolean isWhitelistedChannel(Context context) {
        String channel = ChannelUtils.getChannel(context);
        for (int i = 0; i < channelIds.length; i++) {
            if (channel.equals(channelIds[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for every application, so each caller takes its BOOKSHELF_ENTRY branch once the
     * product and whitelist checks before it fail.
     */
    private static boolean isDefaultChannel(Application application) {
        return true;
    }
}
