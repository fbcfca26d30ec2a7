/*
 * Splits the "name" field of a JSON object on ';' and gives each piece a numeric type by matching
 * it against fixed prefixes. For a recognised piece, it pulls the arguments between the
 * parentheses into a WebPayAction. handleTidAction takes one such action; when it is a
 * three-argument "tid" call, it passes the last two arguments to b on an a_2 instance built from
 * b_2.
 */
package app.webpay;

import I0.b_2;

import W2.a_2;

import android.text.TextUtils;

import e0.i_2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 解析JSON中以';'分隔的js/loc指令调用
 */
public final class WebPayAction {

    /**
     * Stays null when the call has no "(" followed later by ")", so callers must check it before
     * use.
     */
    public String[] args; //用于存放action对应的参数
    public int type; //用于标识action类型

    /** 无法识别或无需处理的指令类型 */
    private static final int TYPE_NONE = 1;

    /**
     * 供指定jsApi类型匹配WebAction的URL前缀
     * @param type jsApi类型
     * @return URL前缀字符串
     */
    private static String jsApi_prefix(int type){
        switch (type){
            case TYPE_NONE: return "none";
            case 2: return "js://wappay";
            case 3: return "js://update";
            case 4: return "loc:openweb";
            case 5: return "loc:setResult";
            case 6: return "loc:exit";
            case 7: return "js://localWebPay";
        }

        // Any type outside 1 to 7 throws a NullPointerException.
        throw new NullPointerException();
    }

    /**
     * 从JSON对象的name字段中提取指令列表
     * @param jsApi 含有name字段的JSON对象
     * @return 指令列表
     */
    public static ArrayList<WebPayAction> parseActions(JSONObject jsApi){
        ArrayList<WebPayAction> actions = new ArrayList<WebPayAction>();
        if(jsApi!=null) {
            String api = jsApi.optString("name", "");
            //json字符串中以';'连接
            String[] calls = api.split(";");
            //匹配命令调用，提取函数参数，并封装在WebPayAction对象中
            if(!TextUtils.isEmpty(api))
            for(int i = 0; i < calls.length; i++){
                //获得api函数类型
                int type = TYPE_NONE;
                String call = calls[i];
                // Prefixes are tried in the order i_2.c(7) gives them, and the first match wins;
                // an empty piece stays TYPE_NONE and is skipped.
                if(!TextUtils.isEmpty(call)) for(int t: i_2.c(7)){
                    //当前字符串是否是指定的api调用字符串
                    if(call.startsWith(jsApi_prefix(t))){
                        type = t;
                        break;
                    }
                }
                //跳过无法识别的命令
                if(type != TYPE_NONE){
                    WebPayAction action = new WebPayAction();
                    action.type = type;
                    List<String> args = new ArrayList<String>();
                    int s = calls[i].indexOf('(');
                    int e = calls[i].lastIndexOf(')');
                    //提取并记录参数
                    if(s!=-1 && e!=-1 && e>s){
                        String as = calls[i].substring(s+1, e);
                        String[] as_s = as.split("' *, *'", -1);
                        for(String arg: as_s) {
                            String a = arg.trim().replaceAll("'", "");
                            // Double quotes are removed as well as single ones, so an argument can
                            // never contain either quote character.
                            args.add(a.replaceAll("\"", ""));
                        }
                        action.args = args.toArray(new String[0]);
                    }
                    actions.add(action);
                }
            }
        }
        return actions;
    }

    /**
     * 处理tid指令：参数为三个且第一个为"tid"时，传递后两个非空参数
     * @param action 本地指令
     */
    public static void handleTidAction(WebPayAction action){
        if(action.args.length==3 && TextUtils.equals("tid", action.args[0])){
            a_2 tid = a_2.a(b_2.b().a);
            // The pair is passed on only when both values are non-empty.
            if(!TextUtils.isEmpty(action.args[1]) && !TextUtils.isEmpty(action.args[2]))
                tid.b(action.args[1], action.args[2]);
        }
    }
}
