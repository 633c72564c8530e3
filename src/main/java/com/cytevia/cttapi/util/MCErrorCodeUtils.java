/*
 * Translates numeric return codes into Chinese error messages for display, through one static
 * lookup. Codes run from 1001 to 1086, plus 500. Any other value, including 0 or a negative
 * number, gets a fallback message instead of null, so callers can show the result directly.
 */
package com.cytevia.cttapi.util;

public class MCErrorCodeUtils {

    /**
     * 获取返回码对应的错误信息
     */
    public static String getErrorMsg(int iErrorCode) {
        // The empty initial value is never returned, because every path through the switch,
        // including default, assigns a message before the return.
        String strErrorMsg = "";
        // Matching is by exact value only. For example, getErrorMsg(1022) returns the text meaning
        // the verification code is wrong.
        switch (iErrorCode) {

            // Codes 1001 to 1003 cover rejected requests: empty data, a failed Sign check and a
            // failed token check.
            case 1001:
                strErrorMsg = "数据不能为空";
                break;
            case 1002:
                strErrorMsg = "Sign验证失败";
                break;
            case 1003:
                strErrorMsg = "token验证失败";
                break;
            // Codes 1004 to 1007 are account and password failures: user missing or disabled,
            // wrong password, wrong old password, and unknown username.
            case 1004:
                strErrorMsg = "用户不存在或被禁用";
                break;
            case 1005:
                strErrorMsg = "密码错误";
                break;
            case 1006:
                strErrorMsg = "旧密码输入不正确";
                break;
            case 1007:
                strErrorMsg = "用户名不存在";
                break;
            // Codes 1008 and 1009 report features that have not been configured: SMS sending and
            // payment channels.
            case 1008:
                strErrorMsg = "没有配置短信发送";
                break;
            case 1009:
                strErrorMsg = "没有配置支付(支付宝微信等)";
                break;
            case 1010:
                strErrorMsg = "验证码发送失败，请重新获取";
                break;
            case 1011:
                strErrorMsg = "充值金额有误";
                break;
            case 1012:
                strErrorMsg = "修改失败";
                break;
            case 1013:
                strErrorMsg = "解绑失败";
                break;
            case 1014:
                strErrorMsg = "您已经领取过该礼包";
                break;
            case 1015:
                strErrorMsg = "暂无礼包(激活码)";
                break;
            case 1016:
                strErrorMsg = "邮箱不能为空";
                break;
            case 1017:
                strErrorMsg = "用户已存在";
                break;
            case 1018:
                strErrorMsg = "发送失败";
                break;
            // Codes 1019 to 1024, together with 1010 and 1084, concern verification codes: empty,
            // not yet requested, expired, wrong, sent too often, or failed to send.
            case 1019:
                strErrorMsg = "验证码不能为空";
                break;
            case 1020:
                strErrorMsg = "请先获取验证码";
                break;
            case 1021:
                strErrorMsg = "验证码超时";
                break;
            case 1022:
                strErrorMsg = "验证码错误";
                break;
            case 1023:
                strErrorMsg = "注册失败";
                break;
            case 1024:
                strErrorMsg = "验证码发送过于频繁";
                break;
            case 1026:
                strErrorMsg = "包含敏感字符";
                break;
            // Code 1027 returns the same registration-failed text as 1023, so a message alone
            // cannot identify the code that produced it. Other shared texts are 1034/1057,
            // 1035/1045, 1051/1054, 1061/1064, 1033/1082 and 1078/1086.
            case 1027:
                strErrorMsg = "注册失败";
                break;
            // Code 1025 sits out of numeric order, but a switch matches by value, so its position
            // changes nothing.
            case 1025:
                strErrorMsg = "用户名不合法";
                break;
            // Code 1028 is an explicit unknown-error code, distinct from the default text, which
            // says no message matches the code.
            case 1028:
                strErrorMsg = "未知错误";
                break;
            case 1029:
                strErrorMsg = "手机号不能为空";
                break;
            // Codes 1030, 1038, 1073, 1075 and 1080 are the ones specific to UC users.
            case 1030:
                strErrorMsg = "UC用户无法更改";
                break;
            case 1031:
                strErrorMsg = "更新失败";
                break;
            case 1032:
                strErrorMsg = "信息过期，请重新登录";
                break;
            case 1033:
                strErrorMsg = "暂无数据";
                break;
            // Codes 1034 to 1048 mostly relate to games, their server lists, comments, favourites,
            // articles and gift records.
            case 1034:
                strErrorMsg = "游戏不存在";
                break;
            case 1035:
                strErrorMsg = "开服列表为空";
                break;
            case 1036:
                strErrorMsg = "评论太长";
                break;
            case 1037:
                strErrorMsg = "暂无评论";
                break;
            case 1038:
                strErrorMsg = "UC用户不支持";
                break;
            case 1039:
                strErrorMsg = "该用户未绑定手机号";
                break;
            case 1040:
                strErrorMsg = "游戏类型为空";
                break;
            case 1041:
                strErrorMsg = "没有游戏";
                break;
            case 1042:
                strErrorMsg = "游戏名称不能为空";
                break;
            case 1043:
                strErrorMsg = "操作失败";
                break;
            case 1044:
                strErrorMsg = "未收藏游戏";
                break;
            case 1045:
                strErrorMsg = "开服列表为空";
                break;
            case 1046:
                strErrorMsg = "暂无文章";
                break;
            case 1047:
                strErrorMsg = "暂无礼包记录";
                break;
            case 1048:
                strErrorMsg = "游戏版本错误";
                break;
            case 1049:
                strErrorMsg = "地址错误";
                break;
            case 1050:
                strErrorMsg = "未上传原包";
                break;
            case 1051:
                strErrorMsg = "删除失败";
                break;
            case 1052:
                strErrorMsg = "添加失败";
                break;
            case 1053:
                strErrorMsg = "编辑失败";
                break;
            case 1054:
                strErrorMsg = "删除失败";
                break;
            // Codes 1055 to 1060 and 1076 to 1081 mostly relate to goods, payment, rewards and
            // daily sign-in.
            case 1055:
                strErrorMsg = "商品信息错误";
                break;
            case 1056:
                strErrorMsg = "暂无该支付选项";
                break;
            case 1057:
                strErrorMsg = "游戏不存在";
                break;
            case 1058:
                strErrorMsg = "此奖励不存在或被禁用";
                break;
            case 1059:
                strErrorMsg = "今日已签过";
                break;
            case 1060:
                strErrorMsg = "购买失败";
                break;
            case 1061:
                strErrorMsg = "暂无记录";
                break;
            // Codes 1062 to 1070 cover missing data, exchange and upload failures, user data
            // problems, an exhausted SMS quota and a failed interface connection.
            case 1062:
                strErrorMsg = "数据不存在";
                break;
            case 1063:
                strErrorMsg = "兑换失败";
                break;
            case 1064:
                strErrorMsg = "暂无记录";
                break;
            case 1065:
                strErrorMsg = "上传失败";
                break;
            case 1066:
                strErrorMsg = "用户数据异常";
                break;
            case 1067:
                strErrorMsg = "短信数量已经使用完";
                break;
            case 1068:
                strErrorMsg = "连接接口失败";
                break;
            case 1069:
                strErrorMsg = "用户数据不匹配";
                break;
            case 1070:
                strErrorMsg = "用户数据更新失败";
                break;
            // Codes 1071 and 1083 point to missing WeChat account binding or login credentials.
            case 1071:
                strErrorMsg = "请到微信开放平台（open.weixin.qq.com）绑定公众号";
                break;
            case 1072:
                strErrorMsg = "数据获取失败！";
                break;
            case 1073:
                strErrorMsg = "已存在该uc用户名";
                break;
            case 1074:
                strErrorMsg = "修改信息不明确";
                break;
            case 1075:
                strErrorMsg = "UC用户数据异常";
                break;
            case 1076:
                strErrorMsg = "余额不足";
                break;
            case 1077:
                strErrorMsg = "支付状态修改失败";
                break;
            case 1078:
                strErrorMsg = "支付失败";
                break;
            case 1079:
                strErrorMsg = "未设置支付账号";
                break;
            case 1080:
                strErrorMsg = "UC用户暂不支持";
                break;
            case 1081:
                strErrorMsg = "支付方式不明确";
                break;
            case 1082:
                strErrorMsg = "暂无数据";
                break;
            case 1083:
                strErrorMsg = "微信登录appid/appsecret为空";
                break;
            case 1084:
                strErrorMsg = "请先获取短信验证码";
                break;
            case 1085:
                strErrorMsg = "实名认证暂未开启";
                break;
            case 1086:
                strErrorMsg = "支付失败";
                break;
            // Code 500 is the only code outside the 1001 to 1086 range, and it reports a wrong
            // configuration for the official WeChat wap payment.
            case 500:
                strErrorMsg = "官方微信wap支付配置错误";
                break;
            // Any unlisted code, for example 1087, 0 or -1, lands here and yields a message saying
            // no text matches the return code.
            default:
                strErrorMsg = "未找到与返回码对应的错误信息";
                break;
        }
        return strErrorMsg;
    }
}
