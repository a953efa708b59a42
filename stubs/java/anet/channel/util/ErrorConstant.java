// Stand-in for the Alibaba network SDK (anet.channel): plain local versions of the helpers the vendored network code calls; nothing is monitored or reported.
package anet.channel.util;

public class ErrorConstant {
    public static String getErrMsg(int code) {
        switch (code) {
            case -202:
                return "请求超时";
            case -204:
                return "请求被取消";
            default:
                return "未知错误";
        }
    }
}
