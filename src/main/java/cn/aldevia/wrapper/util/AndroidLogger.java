/*
 * Routes SDK log calls to android.util.Log by numeric level and returns the level it was given.
 */
package cn.aldevia.wrapper.util;

import android.util.Log;

import cn.aldevia.sdk.common.Loggable;

public class AndroidLogger implements Loggable{
	
	public AndroidLogger() {
	}
	/*
	 * @see cn.aldevia.sdk.common.Loggable#log(int, java.lang.String, java.lang.String, java.lang.Throwable)
	 */
	@Override
	public int log(int level, String tag, String msg, Throwable tr){
		// levels match android.util.Log priorities (2 = VERBOSE .. 6 = ERROR)
		switch (level) {
		case 3:
			Log.d(tag, msg, tr);
			break;
		case 4:
			Log.i(tag, msg, tr);
			break;
		case 2:
			Log.v(tag, msg, tr);
			break;
		case 5:
			Log.w(tag, msg, tr);
			break;
		case 6:
			Log.e(tag, msg, tr);
			break;

		// Any level outside 2 to 6, such as 7, is logged at info.
		default:
			Log.i(tag, msg, tr);
			break;
		}
		return level;
	}
}
