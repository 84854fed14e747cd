package com.baidu.pcs;

import java.util.List;

/**
 * Stands in for the Baidu PCS (personal cloud storage) SDK's reply types, which no registry
 * serves. Only the members the app reads.
 */
public class BaiduPCSActionInfo {

    /** Outcome of a call: errorCode 0 is success. */
    public static class PCSSimplefiedResponse {
        public int errorCode;
        public String message;
    }

    /** One entry of a folder listing; mTime is in seconds. */
    public static class PCSCommonFileInfo {
        public String path;
        public boolean isDir;
        public long mTime;
        public long size;
    }

    public static class PCSListInfoResponse {
        public PCSSimplefiedResponse status = new PCSSimplefiedResponse();
        public List<PCSCommonFileInfo> list;
    }
}
