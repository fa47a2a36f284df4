/*
 * Holds the request paths and fixed strings the app uses to reach its server, as public static
 * constants that other classes read directly, with one writable flag as the only state. Nearly
 * every path starts and ends with a slash. Longer paths nest under shorter ones, as
 * /meeting/participant/qrcode/ sits under /meeting/participant/, which sits under /meeting/. Two
 * constants differ in form: one is a bare word rather than a path, and one is a complete web
 * address.
 */
package com.zalrador.http;

public class UrlConstantQdb {
	/**
	 * The only member that is not final: being public, static and writable, any class can change
	 * it at runtime, and every reader in the process sees the same value.
	 */
	public static boolean bqdb = true;
	
	
	public static final String LOGIN = "/login/";// 登录
	public static final String LOGOUT = "/logout/";// 登出
	public static final String DISCOVER = "/discover/";// 发现
	public static final String FEEDBACK = "/feedback/";// 意见反馈
	public static final String EXPERIENCE = "/experience/";// 体验操作
	public static final String EXPERIENCE_VERICODE = "/experience/vericode/";// 获取体验验证码的服务接口
	public static final String PASSWORD_RESET = "/password/reset/";// 重置密码
	public static final String PASSWORD_RESET_VERICODE = "/password/reset/vericode/";// 获取密码重置短信验证码
	public static final String PASSWORD_CHANGE = "/password/change/";// 修改密码的操作
	public static final String MOBILENO_CHANGE_VERICODE = "/mobileno/change/vericode/";// 更改用户手机号的步骤一(/新手机号发送短信验证码)
	public static final String MOBILENO_CHANGE = "/mobileno/change/";// 更改手机号
	public static final String COMPANY_VERICODE = "/company/vericode/";// 获取入驻公司的验证码
	public static final String COMPANY = "/company/";// 获取企业的基本信息
	public static final String USER = "/user/";// 单个用户的信息
	
	public static final String SIGN = "/sign/";// 返回服务端时间的服务接口,给app的签到提供防止造假的时间和签到时间
	public static final String UPDATE_CHECK = "/update/check/";
	public static final String REPORT = "/report/";
	public static final String DEPARTMENT = "/department/";// 单个部门的信息
	public static final String PUBLISHER = "/publisher/";// 群的基本信息
	public static final String MODULES_VISIBLE = "/modules/visible/";// 某部门啊可见的模块
	public static final String MODULES_ALL = "/modules/all/"; // 所有的模块列表
	public static final String ADVERTISING = "/advertising/";// 广告接口
	public static final String USER_ROLE_CHANGE = "/user/role/change/";// 更改用户角色
	public static final String USER_LEADER_CHANGE = "/user/leader/change/";// 更改用户领导
	public static final String USER_FACE_CHANGE = "/user/face/change/";// 更改用户头像
	public static final String USER_FRIENDS = "/user/friends/";// 搜索联系人
	public static final String MODULES = "/modules/";// 修改模块隐藏显示
	public static final String CUSTOMER = "/customer/";// 新增或查询客户信息
	public static final String CUSTOMER_VISIT = "/customer/visit/";// 客户会面
	public static final String CUSTOMER_VISIT_PRAISE = "/customer/visit/praise/";// 会面点赞
	public static final String CUSTOMER_VISIT_COMMENT = "/customer/visit/comment/";// 会面评论
	public static final String CUSTOMER_TYPE = "/customer/type/";// 查询客户类型
	/**
	 * Shares its prefix with the praise and comment paths below, which act on the same kind of
	 * item.
	 */
	public static final String WORKTEAM = "/workteam/";
	public static final String WORKTEAM_PRAISE = "/workteam/praise/";// 工作圈点赞
	public static final String WORKTEAM_COMMENT = "/workteam/comment/";// 工作圈评论
	public static final String REPORT_PRAISE = "/report/praise/";// 点赞汇报
	public static final String REPORT_COMMENT = "/report/comment/";// 评论汇报
	/**
	 * Unlike the surrounding constants this has no slashes, so it reads as a plain value rather
	 * than a path segment.
	 */
	public static final String APP_TYPE = "mobsaas";// 应用类型
	public static final String UPLOAD = "/upload/";

	public static final String GROUP = "/group/";
	public static final String USER_DEPARTMENT_CHANGE = "/user/department/change/";
	public static final String GROUP_USERS = "/group/users/";
	public static final String GROUP_QUERY = "/group/query/";

	public static final String CRON = "/cron/";// 定时任务
	public static final String CRON_MARK = "/cron/mark/";// 定时任务检测用户是否运行标志

	/**
	 * The one absolute address in the class; every other path here is relative and needs a host
	 * before it forms a full address.
	 */
	public static final String companypage = "http://www.company.example/index.html";// 公司主页地址

	public static final String SIGNPOINT = "/signpoint/";// 签到要素信息接口
	
	/**
	 * Meeting paths form a tree: sign, status and staff hang off /meeting/, and participant has
	 * its own qrcode and staff children, so renaming a prefix means renaming every path beneath
	 * it.
	 */
	public static final String MEETING="/meeting/";// 会议
	public static final String MEETING_SIGN="/meeting/sign/";
	public static final String MEETING_PARTICIPANT="/meeting/participant/";
	public static final String MEETING_STATUS = "/meeting/status/";
	public static final String MEETING_PARTICIPANT_QRCODE = "/meeting/participant/qrcode/";
    public static final String MEETING_STAFF = "/meeting/staff/";
    public static final String MEETING_PARTICIPANT_STAFF = "/meeting/participant/staff/";

}
