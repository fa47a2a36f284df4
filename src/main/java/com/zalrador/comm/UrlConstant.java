/*
 * Gathers web addresses in two forms: full URLs for web pages, a chat page and notice icons, and
 * relative API paths that begin and end with a slash. ADDLOG ends with a question mark, so query
 * parameters can be appended straight after it.
 */
package com.zalrador.comm;

public class UrlConstant {
  /**
   * 标签
   */
  public static final String weiApply = "http://www.freight-app.example/webApp/wyy.html";

  /**
   * Toolbox web page, given as a full URL on the www host rather than as a relative path.
   */
  public static final String TOOLBOX = "http://www.freight-app.example/webApp/gjx.html";
    /**
     * 修改用户资料
     */
    public static final String UPDATEUSERINFO = "/updateuserinfo/";
    /**
     * 日志记录
     */
    public static final String LOGSAVE = "/logsave/";
    /**
     * 添加日志记录
     */
    public static final String ADDLOG = "/addLog/?";

    /**
     * 审批的
     */
    public static final String REPEAT_BILL = "/repeat_bill/";
    
    /**
     * 上传地址
     */
    public static final String UPLOAD_ADDRESS = "/upload_address/";

    /**
     * 上传地址数
     */
    public static final String GET_UPLOAD_ADDRESS_NUM = "/get_upload_address_num/";

    /**
     * online客服聊天
     */
    public static final String CHAT_LOOYUOMS = "http://chat.looyuoms.com/chat/chat/p.do?c=YOUR_COMPANY_ID&f=YOUR_FORM_ID&g=YOUR_GROUP_ID&refer=";

    /**
     * 检查上传地址返回的key
     */
    public static final String ADDRESS_REGISTER_CHECK = "/address_register_check/";
    /**
     * 获取用户当前位置信息
     */
    public static final String GET_USER_LNG_LAT = "/get_user_lng_lat/";
    /**
     * 上传按钮操作记录
     */
    public static final String BUTTON_LOG = "/button_log/";
    /**
     * 获取实轨车辆定位信息
     */
    public static final String REALTIMETRACK = "/realtimetrack/";
    /**
     * 管理员头像
     */
    public static final String ICON_BROADMSG = "http://a.freight-app.example/APP/upload/notice_logo_url/admin_broadcast.png";
    
    /**
     * Full image URLs for notice icons, alongside ICON_BROADMSG; unlike the paths above, they
     * carry their own host.
     */
    public static final String ICON_SYSTERM_MESSAGE = "http://a.freight-app.example/APP/upload/notice_logo_url/dywl.png";
    
    public static final String ICON_KEFU = "http://a.freight-app.example/APP/upload/notice_logo_url/kefu.png";
    /**
     * 活动朋友返回的好友postion
     */
    public static final String SET_FRIENDS_POS_GET = "/set_friends_postsiton_get/";

}
