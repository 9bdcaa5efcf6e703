/*
 * Writes to android.util.Log under one fixed tag, with a static level that silences debug output.
 * setLevel changes shared static state that every debug path reads; at RELEASE, debug lines are
 * dropped, while the error methods have no level check and always write. The overloads that take a
 * Thread read one fixed frame of that thread's stack and append its class and method name to the
 * message.
 */
package net.calretor.framework.io;

import android.util.Log;

import java.util.ArrayList;

public class LogWriter {
	public final static String TAG = "CalreTor";
	public final static int DEBUG = 0;
	public final static int RELEASE = 1;
	
	/**
	 * Any value other than RELEASE (1) counts as debug mode.
	 */
	static int _level = DEBUG; //出力レベル

	public static void setLevel(int lv){
		_level = lv;
	}
	
	private static void outDebug(String log){
		// The level is checked here as well as in the public debug methods, so this writer also
		// stays silent at RELEASE.
		if(_level != RELEASE){
			Log.d(TAG, log + System.getProperty("line.separator"));
		}
	}

	public static void error(Thread t, String log){
		StringBuilder strLog = new StringBuilder();

		// A fixed index is read, so the frame printed depends on how deep the call sits, and a
		// stack shorter than four frames throws ArrayIndexOutOfBoundsException.
		StackTraceElement stack = t.getStackTrace()[3];
		strLog.append(getTrace(stack));
		strLog.append("").append(log);
		strLog.append(System.getProperty("line.separator"));
		
		outError(strLog.toString());
	}
	
	public static void error(String log){
		outError(log);
	}
	

	private static void outError(String error){
		Log.e(TAG, error);
	}
	
	public static void error(Exception ex){
		String resultLog ="";
		// A null exception logs an empty string rather than throwing.
		if(ex!=null){
			StringBuilder strLog = new StringBuilder();
			strLog.append("Exception:").append(ex.getClass().getName());
	        strLog.append(System.getProperty("line.separator"));
	        strLog.append("-ExceptionMsg:").append(ex.getMessage());
	        strLog.append(System.getProperty("line.separator"));
	        StackTraceElement[] stacktraceElements;
	        stacktraceElements = ex.getStackTrace();
	        // Each frame goes on its own line as "-Stack<i>:", where frame 0 is where the
	        // exception was thrown.
	        for(int i=0;i<stacktraceElements.length;i++){
	        	strLog.append("-Stack").append(i).append(":").append(stacktraceElements[i]);
		        strLog.append(System.getProperty("line.separator"));
	        }
	        resultLog =strLog.toString();
		}
		outError(resultLog);
	}	
	
	public static void debug(Integer msg){
		debug(String.valueOf(msg));
	}
	
	public static void debug(String log) {
		if(_level != RELEASE){
			//リリースモードでない場合 ログを出力
			StringBuilder strLog = new StringBuilder();
			strLog.append("").append(log);
			strLog.append(System.getProperty("line.separator"));
			StackTraceElement stack = Thread.currentThread().getStackTrace()[3];	
			outDebug(strLog.toString());
		}
	}
	
	public static void debug(Thread t, String log){
		if(_level != RELEASE){
			StringBuilder strLog = new StringBuilder();
			strLog.append("").append(log);
			
			StackTraceElement stack = t.getStackTrace()[3];
			strLog.append(getTrace(stack));
			
			outDebug(strLog.toString());
		}
	}
	
	public static void debug(Thread t, String log, int cnt){		
		// For example, log "count" with cnt 5 gives "count:5", which is then prefixed with "Msg:"
		// and followed by a line break and the caller trace.
		String strLog = log + ":" + String.valueOf(cnt);
		if(_level != RELEASE){
			StringBuilder strLogs = new StringBuilder();
			strLogs.append("Msg:").append(strLog);
			strLogs.append(System.getProperty("line.separator"));
			
			StackTraceElement stack = t.getStackTrace()[3];
			strLogs.append(getTrace(stack));
			
			outDebug(strLogs.toString());
		}
	}
	
	public static void debug(Thread t, String log, String cnt){
		// Delegates to debug(Thread, String), so unlike the int overload there is no "Msg:"
		// prefix; a double 2.5 likewise becomes "label:2.5".
		debug(t, log + ":" + cnt);
	}
	
	public static void debug(Thread t, String log, double cnt){		
		debug(t,log + ":" + String.valueOf(cnt));
	}
	
	private static String getTrace(StackTraceElement stack){
		StringBuilder strLog = new StringBuilder();
		// The class and method names are joined with no separator, so class pkg.Main and method
		// run print as "(pkg.Mainrun)".
		strLog.append("(").append(stack.getClassName());
		strLog.append(stack.getMethodName()).append(")");
		strLog.append(System.getProperty("line.separator"));
		strLog.append(System.getProperty("line.separator"));
		return strLog.toString();
	}	
	
	public static void debug(ArrayList<String> logs){
		// All the lines are joined with separators into one string and sent as a single debug
		// entry.
		StringBuffer sb = new StringBuffer();
		for (String string : logs) {
			sb.append(string);
			sb.append(System.getProperty("line.separator"));
		}
		debug(sb.toString());
	}

	public static void debug(String messages, String vals) {
		debug(messages +":"+vals);
		
	}
}
