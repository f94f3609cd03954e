/*
 * Handles uncaught exceptions and crash reports through one lazily created instance. report()
 * clears the reported flag, starts e and polls until the flag is set again; in this class only
 * submit sets it, once before each return. reportAsync starts f without waiting. uncaughtException
 * reports unless a report has already finished, then hands the crash to testinHandler or else to
 * the earlier default handler.
 */
package com.testin.agent.a;

import android.content.Context;
import android.text.TextUtils;

import com.testin.agent.TestinUncaughtExceptionHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于捕获Crash信息
 * 
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public static TestinUncaughtExceptionHandler testinHandler;

	/** 系统默认的UncaughtException处理类 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	/** CrashHandler实例 */
	private static CrashHandler instance;

	/** Context对象 */
	Context mContext;

	/**
	 * Set after a submit attempt ends, whatever the outcome. report() clears it and waits on it, and
	 * uncaughtException kills the process if it is already set.
	 */
	boolean reported = false;

	/**
	 * Checked only by reportAsync, which does nothing while it is true; report() ignores it.
	 */
	boolean stopped = false;

	/**
	 * 保证只有一个CrashHandler实例
	 */
	private CrashHandler(Context context) {
		mContext = context;
		// Captured when the first getInstance call runs, so it holds whatever default handler was
		// installed at that moment.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * 获取CrashHandler实例
	 * 
	 * @return CrashHandler
	 */
	public static CrashHandler getInstance(Context context) {
		// There is no locking. Only the first caller's Context is stored, and later arguments are
		// ignored.
		if (instance == null) {
			instance = new CrashHandler(context);
		}
		return instance;
	}

	/** 供上报线程调用 */
	static void submit(CrashHandler handler, com.testin.agent.b.a application) {
		handler.submit(application);
	}

	private void submit(com.testin.agent.b.a application) {
		com.testin.agent.c.m submitMsg = new com.testin.agent.c.m();
		com.testin.agent.b.c efw = new com.testin.agent.b.c(mContext);
		com.testin.agent.c.m efMsg = efw.b();

		// When com.testin.agent.e.c.a(mContext) is false, or e.g.h() is false while
		// isReportOnlyWifi is on, k.a is never called. The record is passed to e.a.a instead, and
		// reported is set so that a waiting report() returns.
		if (!com.testin.agent.e.c.a(mContext)
				|| (!com.testin.agent.e.g.h() && h.a
						.isReportOnlyWifi())) {
			com.testin.agent.e.a.a(mContext, application);
			reported = true;
			return;
		}

		// Type 10 labels the message "submit" and type 11 labels it "exception", each with its own
		// body; any other type leaves submitMsg as it was constructed.
		switch (Integer.valueOf(application.c())) {
		case 10:
			submitMsg.a("submit");
			submitMsg.b(com.testin.agent.e.a.a(application));
			break;
		case 11:
			submitMsg.a("exception");
			submitMsg.b(com.testin.agent.e.a.b(application));
			break;
		}

		JSONArray postArray = new JSONArray();
		postArray.put(submitMsg.a());
		if (efMsg != null) {
			postArray.put(efMsg.a());
		}
		String key = "submore";
		String url = "/cpi/crash";
		try {
			int timeout = 0;
			com.testin.agent.e.g.a((Long) null);

			timeout = com.testin.agent.e.d.j(mContext);
			String result = k.a(com.testin.agent.e.c.a(url),
					postArray.toString(), key, timeout);

			if (TextUtils.isEmpty(result)) {
				com.testin.agent.e.a.a(mContext, application);
				return;
			}

			JSONObject obj = new JSONObject(result);
			// An en of 0 calls efw.a(-1) when efMsg exists. Any other number passes the record to
			// e.a.a and calls efw.b(-1). A body that is not JSON, or that lacks en, throws and
			// lands in the catch below.
			switch (obj.getInt("en")) {
			case 0:
				if (efMsg != null) {
					efw.a(-1);
				}

				break;
			default:
				com.testin.agent.e.a.a(mContext, application);
				if (efMsg != null) {
					efw.b(-1);
				}

				break;
			}
		} catch (Exception e) {
			com.testin.agent.e.a.a(mContext, application);
			reportException(e);
		} finally {
			reported = true;
		}
	}

	/**
	 * SDK异常统计
	 * 
	 */
	public static void reportException(Exception ex) {
		try {
			// Returns early under the same Wi-Fi-only condition that submit checks. Every
			// exception is caught and dropped, so this method never throws back to its caller.
			if (!com.testin.agent.e.g
					.h() && h.a
					.isReportOnlyWifi()) {
				return;
			}

			JSONObject data = new JSONObject();

			data.put("et", com.testin.agent.e.g.a(ex));

			String postData = data.toString();
			if (com.testin.agent.e.c.a(h.b)) {
				k
						.a(com.testin.agent.e.c
								.a("/cpi/crash"), postData, "sdkcatch", 30000);
			}
		} catch (Exception r) {
		}
	}

	/**
	 * 发送crash给服务器，并等待发送结束.
	 * 
	 * @param crashType
	 *            crash类型
	 * @param crashMessage
	 *            et字段
	 * @param operation
	 *            附加信息
	 */
	public void report(int crashType, String crashMessage, String operation) {
		if (mContext == null) {
			reportException(new Exception("mContext is null"));
		} else {
			com.testin.agent.e.g.a((Long) null);
			// The flag must be cleared before e starts; otherwise the wait below could see the
			// flag left by an earlier submit and return at once.
			reported = false;
			new e(this, crashType, crashMessage, operation).start();
			// Polls every millisecond with no time limit, so report() blocks until submit sets the
			// flag. An interrupted sleep is reported, and the loop goes on.
			while (!reported) {
				try {
					Thread.sleep(1);
				} catch (Exception e) {
					reportException(e);
				}
			}
		}
	}

	/**
	 * 异步发送crash给服务器.
	 * 
	 * @param crashType
	 *            crash类型
	 * @param crashMessage
	 *            et字段
	 * @param operation
	 *            附加信息
	 */
	public void reportAsync(int crashType, String crashMessage, String operation) {
		if (mContext == null || stopped)
			return;

		com.testin.agent.e.g.a((Long) null);
		new f(this, crashType, crashMessage, operation).start();
	}

	/**
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// When a submit has already finished, the process is killed instead of being reported
		// again.
		if (reported == true) {
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			report(0, com.testin.agent.e.g
					.a(ex), "");
		}

		if (testinHandler != null) {
			try {
				Thread.sleep(2000);
			} catch (Exception e) {
				reportException(e);
			}
			testinHandler.testinUncaughtException();
		} else if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}

	}
}
