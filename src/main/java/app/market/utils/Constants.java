package app.market.utils;

/**
 * 应用信息键名
 */
public class Constants {
	
    /** 应用名 */
	public static final String KEY_APP_NAME = "key_app_name";
	
	/** 应用包名 */
	public static final String KEY_APP_PKG = "key_app_pkg";
	
	/** 应用图标 */
	public static final String KEY_APP_ICON = "key_app_icon";
	
	/** 应用下载地址 */
	public static final String KEY_APP_URL = "key_app_url";
	
	/** 应用大小 */
	public static final String KEY_APP_SIZE = "key_app_size";
	
	/** 应用下载状态 */
	public static final String KEY_APP_T_STATUS = "key_app_t_status";
	
	/** 应用所属分类 */
	public static final String KEY_APP_TYPE = "key_app_fl";
	
	/** 应用简介 */
	public static final String KEY_APP_DESCRIPTION = "key_app_description";
	
	/** 开发者 */
	public static final String KEY_APP_AUTHOR = "key_app_bb";
	
	/** 应用评分 */
	public static final String KEY_APP_RATING = "key_app_rating";
}
