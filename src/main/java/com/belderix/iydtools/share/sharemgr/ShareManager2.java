package com.belderix.iydtools.share.sharemgr;

/**
 * 分享结果码对应的提示
 * 0 成功, 1 失败, 2 取消, 12 无网络, 13 分享内容为空, 15 授权失败, 16 未安装客户端
 */
public class ShareManager2
{

    public static String getMessage(int code)
    {
        switch (code)
        {
            case 0:
                return "分享成功";
            case 1:
                return "分享失败";
            case 2:
                return "分享已取消";
            case 12:
                return "网络不可用，请检查网络设置";
            case 13:
                return "分享内容为空";
            case 15:
                return "授权失败";
            case 16:
                return "未安装客户端";
            default:
                return "未知错误";
        }
    }

}
