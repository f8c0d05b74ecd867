/*
 * Passes each of the five log levels straight to CoralLog. Two static checks read the current
 * session's debugLog value: a value of 1 turns debug logging on, and 2 turns file logging off.
 */
package com.tencent.grobot.log;

import com.tencent.coral.log.CoralLog;
import com.tencent.grobot.biz.Session;
import com.tencent.grobot.biz.Sessions;
import com.tencent.grobot.biz.xy.XYBaseSession;
import com.tencent.grobot.common.Debug;
import com.tencent.up.nb.core.utils.LogInterface;

public class LogImpl implements LogInterface {

    /**
     * Process-wide switch that turns debug logging on whatever the session says.
     */
    public static boolean debugSwitch = false;

    @Override
    public void d(String tag, String msg) {
        CoralLog.d(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        CoralLog.e(tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        CoralLog.i(tag, msg);
    }

    @Override
    public void v(String tag, String msg) {
        CoralLog.v(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        CoralLog.w(tag, msg);
    }

    /**
     * True when an XYBaseSession reports debugLog 1, or when either global switch is set. For a
     * null session or another session type, only the two switches count.
     */
    public static boolean isDebug(){
        Session session = Sessions.get(Sessions.CURRENT_SESSION);
        if (session instanceof XYBaseSession){
            return ((XYBaseSession) session).debugLog() == 1 || debugSwitch || Debug.isLog();
        }
        return debugSwitch || Debug.isLog();
    }

    /**
     * Only debugLog 2 disables file logging, so debug mode 1 still logs to file. A null session or
     * another session type gives false.
     */
    public static boolean isDisableLogToFile(){
        Session session = Sessions.get(Sessions.CURRENT_SESSION);
        if (session instanceof XYBaseSession){
            return ((XYBaseSession) session).debugLog() == 2;
        }
        return false;
    }

}
