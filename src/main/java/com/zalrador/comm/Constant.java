/*
 * Holds app-wide constants: server base addresses for three environments, request codes for
 * activity results, message attribute keys and special account ids. The mutable THE_CURRENT_STATE
 * picks the environment. getUrl, getPayUrl and getHXKey read it on every call, so changing it at
 * runtime changes what they return from then on. isDebug is likewise a plain mutable flag, read
 * through getIsDebug.
 */
package com.zalrador.comm;

public class Constant {
    
    /**
     * Environment codes. The getters compare THE_CURRENT_STATE against the literals 0, 1 and 2,
     * which match TEST, PRE_PRODUCTION and PRODUCTION.
     */
    public static final int PRE_PRODUCTION = 1;
    
    public static final int PRODUCTION = 2;
    
    public static final int TEST = 0;
    
    public static String URL_TEST = "http://192.168.1.10/openapi2";

    public static String URL_PRE_PRODUCTION = "http://a.staging-host.example/qdbdev";
    
    public static String NEW_URL = "http://a.checkin-service.example:8070/api";

    public static String URL_PRODUCTION = "http://a.freight-app.example/openapi2";

    public static String URL_PAY_TEST = "http://192.168.1.10" +
            "/openapi2";

    public static String URL_PAY_PRE_PRODUCTION = "https://dev.freight-app.example:8077/openapi2";

    public static String URL_PAY_PRODUCTION = "https://a.freight-app.example/openapi2";

    // 切换环境  0:开发  1:预发布  2:生产
    public static int THE_CURRENT_STATE = 1;

    /**
     * Maps THE_CURRENT_STATE to the API base address: 0 gives URL_TEST, 1 gives URL_PRE_PRODUCTION
     * and 2 gives URL_PRODUCTION; any other value gives the empty string. With the current state
     * of 1 this returns URL_PRE_PRODUCTION.
     */
    public static String getUrl() {
        String url = "";
        if(THE_CURRENT_STATE == 0){
            url = URL_TEST;
        } else if (THE_CURRENT_STATE == 1) {
            url = URL_PRE_PRODUCTION;
        } else if(THE_CURRENT_STATE == 2){
            url = URL_PRODUCTION;
        }
        return url;
    }

    /**
     * Makes the same selection as getUrl, but for the payment base addresses. The test address is
     * built by concatenation and equals URL_TEST, while the other two use HTTPS.
     */
    public static String getPayUrl() {
        String url = "";
        if(THE_CURRENT_STATE == 0){
            url = URL_PAY_TEST;
        } else if (THE_CURRENT_STATE == 1) {
            url = URL_PAY_PRE_PRODUCTION;
        } else if(THE_CURRENT_STATE == 2){
            url = URL_PAY_PRODUCTION;
        }
        return url;
    }
    
    /**
     * Returns isDebug, which is declared further down. That order does not matter here, because
     * the field is read only when the method runs, after class initialisation.
     */
    public static boolean getIsDebug(){
        return isDebug;
    }

    /**
     * Each of the three known states yields the same key string, so the key does not change with
     * the environment. An unknown state yields the empty string.
     */
    public static String getHXKey() {
        String huanxin_key = "";
        if(THE_CURRENT_STATE == 0){
            huanxin_key = "YOUR_ORG#YOUR_APP";
        } else if (THE_CURRENT_STATE == 1) {
            huanxin_key = "YOUR_ORG#YOUR_APP";
        } else if(THE_CURRENT_STATE == 2){
            huanxin_key = "YOUR_ORG#YOUR_APP";
        }
        return huanxin_key;
    }

    /**
     * 日志按钮输出
     */
    public static boolean isDebug = true;
    
    /**选择图片返回键 */
    public static int CHOOSE_PICTURE = 2;

    //定位 客户端发给服务器的
    public static final String FOCUS_REFRESH_UI_BROADCAST_ACTION = "focus_refresh_ui_broadcast_action";
    /**
     * 客户端开始获取好友定位
     */
    public static final String GET_FRIEND_LOCATION_ACTION = "get_friend_location_action";

    public static final int TAKE_PICTURE = 1;// 相册图片回调

    /**
     * Request codes 1 to 8 for the city pickers and top-up. The values 1 and 2 are also held by
     * TAKE_PICTURE and CHOOSE_PICTURE.
     */
    public static final int REQUESTCODE_DELIVERGOODS_CITY = 1;// 选择默认发货城市回调

    public static final int REQUESTCODE_CUSTOMPLACE_DEPARTURE = 2;// 选择自定义出发城市回调

    public static final int REQUESTCODE_CUSTOMPLACE_CITY = 3;// 选择自定义目的城市回调    
    
    public static final int REQUESTCODE_DELIVERGOODS_BEGINCITY = 4;// 选择发货的始发城市回调 

    public static final int REQUESTCODE_DELIVERGOODS_ENDCITY = 5;// 发货的目的城市回调   
    
    public static final int REQUESTCODE_CUSTOMLINE_BEGINCITY = 6;// 选择定制线路始发城市回调

    public static final int REQUESTCODE_CUSTOMLINE_ENDCITY = 7;// 定制线路目的城市回调   
    
    public static final int TRANSPORT_BEANS_TOPUP_UPAY = 8;//运输豆充值
    
    public static final String CHAT_ROOM = "item_chatroom";
    
    public static final String GROUP_USERNAME = "item_groups";
    
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    
    public static final String feedback_uid = "admin_feedback";
    
    public static final String broadmsg_uid = "admin_broadcast_send";
    
    public static final String admin_group = "admin_group";
    
    public static final String admin_broadcast = "admin_broadcast";
    
    public static final String admin = "admin";
    
    public static final String QIJIANDIAN = "旗舰店"; //好友列表显示
    
    public static final String JINGXIAOSHANG = "经销商";  //好友列表显示
    
    public static final String SALESTERMINAL = "终端网点";//好友列表显示
    
    public final static String SELECTMODE_SINGLE = "single"; //单选

    public final static String SELECTMODE_MULTI = "multi"; //多选
    
    /**
     * Second series of request codes, 10 to 17, for friend selection and for photo, video and
     * audio capture.
     */
    public static final int REQUESTCODE_FRIENDLIST = 10;  //选择好友回调    
    
    public static final String ACCOUNT_REMOVED = "account_removed";
    
    public static final int REQUESTCODE_TAKE_PHOTO = 11;
    
    public static final int REQUESTCODE_CHOOSE_PHOTO = 12; //选择照片
    
    public static final int REQUESTCODE_CHOOSE_VIDEO = 13; //选择录制视频
    
    public static final int REQUESTCODE_RECORD_VIDEO = 14; //录制视频
    
    public static final int REQUESTCODE_RECORD_AUDIO = 15; //录制音频
    
    public static final int REQUESTCODE_CROP_PHOTO = 16; //剪切照片
    
    public static final int RRELEASE_COMMONLY_USED_CAR = 17; //发布常用车
   

    public static final String MESSAGE_TYPE = "msgtype";
    
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
    
    /**
     * 判断是否支持透传
     */
    public static final String MESSAGE_ATTR_SYSTEM_MESSAGE = "msg_ext";
    /**
     * 工具箱get
     */
    public static final int TYPE_SIGN0 = 0;
    /**
     * 工具箱post
     */
    public static final int TYPE_SIGN1 = 1;
    /**
     * 电话列表名
     */
    public static String PhoneListName = "phoneList";
    
    public static final String QRCODE_MAKEFRENDS = "qrcode_makefrends";
    
    public static final String QRCODE_SIGN = "qrcode_sign";
    
    public static final String SPLIT = "66split88";
    
    public static int SENDTYPE = 100;
}
