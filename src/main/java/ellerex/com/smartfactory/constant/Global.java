/*
 * Holds app-wide constants and the server endpoint strings the rest of the app reads. The static
 * block calls reloadUrls once when the class loads. reloadUrls picks the test or production hosts
 * from isCurrentInTestMode, then builds every endpoint field from baseUrl. Code that flips
 * isCurrentInTestMode must call reloadUrls again, or the endpoint fields keep the hosts chosen
 * earlier. The getter methods build paths that carry an id or username, and they read baseUrl at
 * call time.
 */
package ellerex.com.smartfactory.constant;

import android.util.Log;

public class Global {
	public static final int QRCODE_TYPE_ADD_CONTACT = 1;

	/***********性能指标相关***********/
	public static final int IMAGE_COMPRESS_QUALITY = 100;

	/**************TEXT**************/
	public static final String TEST_PHONE_NUM = "13888888888";

	public static final boolean IS_IN_TEST_MODE = false;
	/**
	 * Unlike the final IS_IN_TEST_MODE, this flag is mutable and is the one reloadUrls reads.
	 * Changing it alone changes no URL until reloadUrls runs again.
	 */
	public static boolean isCurrentInTestMode = false;
	/**************Server******************************************
	 * 
	 * 修改所有地址都在这里，切忌把baseUrl的值以直接写的形式暴露出来
	 * 
	 * ****************************************************************************/
	private static final String apiVersion = "v1";
	
	/**
	 * Ends with the apiVersion segment, so every path appended below sits under it, e.g.
	 * AUTHORIZATION_URL becomes the host followed by "/v1/users/authorization".
	 */
	public static String baseUrl;
	public static String imgBaseUrl;
	public static String officeBaseUrl;
	
	public static String userAgreementUrl = "http://api.app-server.example/app/userAgreement.html";
	
	public static int minRssi = -60;
	public static final int MIN_BRIGHT = 80;

	/**
	 * These endpoint fields are non-final, stay null until the static block runs, and are
	 * overwritten on every reloadUrls call.
	 */
	public static String AUTHORIZATION_URL;	
	public static String REFRESH_ACCESS_TOKEN_URL;
	
	public static String CHECKIN_SERVER_URL;	
	/**
	 * These two are relative paths that are not prefixed with baseUrl, and reloadUrls never
	 * touches them.
	 */
	public static final String CHECKIN_BASE_URL = "/cgi-bin/luci/vendor/up";
	public static final String VERIFY_WIFI_URL = "/cgi-bin/luci/vendor/con";
	public static String ENTRANCE_GUARD_URL;
	
	public static String GET_LEAVE_TYPE_URL;	
	public static String GET_LEAVE_HISTORY_URL;
	public static String GET_EXTRA_WORK_HISTORY_URL;
	public static String GET_DEPART_URL;
	public static String GET_USER_INFO;
	public static String UPLOAD_AVATAR_URL;
	public static String MODIFY_USER_INFO;
	public static String GET_CHECKIN_RECORD_URL;
	public static String GET_MONTH_CHECKIN_RECORD_URL;
	public static String SEARCH_CONTACTS_URL;
	public static String SEARCH_USER_URL;
	
	public static String FEED_BACK_URL;
	public static String UPGRADE_URL;
	public static String GET_NOTICE_LIST_URL;
	
	public static String UPLOAD_FACE_IMAGES_URL; 
	public static String ADD_FACE_SAMPLE_URL;
	public static String MODIFY_PWD_URL;
	public static String GET_SHITFS_URL;
	
	public static String SEND_SMS_CODE_URL;
	public static String GET_BACK_PWD_URL;

	static {
		// Runs once, on first use of the class, so the endpoint fields are filled before any
		// caller can read them.
		reloadUrls();
	}
	
	/**
	 * Order matters: the three host fields are set first, because every endpoint below is
	 * concatenated from the new baseUrl.
	 */
	public static void reloadUrls() {
		if (isCurrentInTestMode) {
			baseUrl = "http://api.app-server-test.example/" + apiVersion;
			imgBaseUrl = "http://img.app-server-test.example/";
			officeBaseUrl = "http://api.app-server-test.example/app/";
		} else {
			baseUrl = "http://api.app-server.example/" + apiVersion;
			imgBaseUrl = "http://img.app-server.example/";
			officeBaseUrl = "http://api.app-server.example/app/";
		}
		
		AUTHORIZATION_URL = baseUrl + "/users/authorization";
		REFRESH_ACCESS_TOKEN_URL = baseUrl + "/users/refresh_token";
		CHECKIN_SERVER_URL = baseUrl + "/companies/users/checkin_records";
		
		ENTRANCE_GUARD_URL = baseUrl + "/companies/access_control/user";
		
		GET_LEAVE_TYPE_URL = baseUrl + "/companies/leave/types";
		GET_LEAVE_HISTORY_URL = baseUrl + "/companies/users/leave";
		GET_EXTRA_WORK_HISTORY_URL = baseUrl + "/companies/users/overtime";
		GET_DEPART_URL = baseUrl + "/companies/departments";
		// GET_USER_INFO and MODIFY_USER_INFO end up with the identical path.
		GET_USER_INFO = baseUrl + "/users/profile";
		UPLOAD_AVATAR_URL = baseUrl + "/base/upload/headpic";
		MODIFY_USER_INFO = baseUrl + "/users/profile";
		// Same string as CHECKIN_SERVER_URL. The monthly variant below keeps a trailing slash so
		// callers can append a segment directly.
		GET_CHECKIN_RECORD_URL = baseUrl + "/companies/users/checkin_records";
		GET_MONTH_CHECKIN_RECORD_URL = baseUrl + "/companies/users/checkin_records/";
		
		SEARCH_CONTACTS_URL = baseUrl + "/users/search";
		SEARCH_USER_URL = baseUrl + "/companies/users/search";
		
		FEED_BACK_URL = baseUrl + "/users/feedbacks";
		UPGRADE_URL = baseUrl + "/app/upgrade";
		GET_NOTICE_LIST_URL = baseUrl + "/companies/notices";
		
		UPLOAD_FACE_IMAGES_URL = baseUrl + "/base/upload/sample";
		ADD_FACE_SAMPLE_URL = baseUrl + "/users/face_samples";
		
		MODIFY_PWD_URL = baseUrl + "/users/password";
		GET_SHITFS_URL = baseUrl + "/companies/users/work_shifts";
		
		SEND_SMS_CODE_URL = baseUrl + "/sms";
		GET_BACK_PWD_URL = baseUrl + "/find_password";
		
		Log.e("devlog", "baseUrl = " + baseUrl);
		Log.e("devlog", "imgBaseUrl = " + imgBaseUrl);
		Log.e("devlog", "officeBaseUrl = " + officeBaseUrl);
	}
	

	
	public static int titleViewHeight = 0;
	/**
	 * 获取公司联系人的url
	 * 
	 * @param departId
	 */
	public static String getEnterpriseContactUrl(int departId) {
		// For departId 5 this gives baseUrl + "/im/companies/departments/5/contacts". Because
		// baseUrl is read here, the result follows the latest reloadUrls.
		return baseUrl + "/im/companies/departments/" + departId + "/contacts";
	}

	/**
	 * 根据环信账号获取用户基本信息
	 * 
	 * @param username
	 */
	public static String getNameUsernameUrl(String username) {
		// The username is concatenated as given, with no URL encoding.
		return baseUrl + "/users/easemob/" + username;
	}
	/**
	 * 根据环信帐号获取详细信息
	 * @param username
	 */
	public static String getUserInfoByUsername(String username) {
		return baseUrl + "/users/easemob/profile/" + username;
	}
	
	public static String getAddFaceSampleForEmployeeUrl(int userId) {
		return baseUrl + "/companies/users/" + userId + "/face_samples";
	}
}
