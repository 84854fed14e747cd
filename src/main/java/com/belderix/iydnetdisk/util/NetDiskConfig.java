package com.belderix.iydnetdisk.util;

import com.belderix.iydtools.utils.PathUtils;

/** Where net-disk downloads go: ROOT_PATH plus the disk's name ("baidu/", ...). */
public class NetDiskConfig {

    /**
     * Must end with "/", since the disk's name is appended directly.
     */
    public static String ROOT_PATH = PathUtils.getRootPath() + "netdisk/";
}
