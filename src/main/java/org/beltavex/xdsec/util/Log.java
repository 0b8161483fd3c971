package org.beltavex.xdsec.util;

import java.util.HashMap;
import java.util.Map;

import org.beltavex.soap.util.logging.LogFactory;

/**
 * Tracing of the XML security library: entered functions, messages and the time spent
 * between setStartTime and setEndTime with the same key all go to the debug log.
 */
public class Log {
	private static org.beltavex.soap.util.logging.Log log = LogFactory.getLog(Log.class.getName());

	private static final ThreadLocal<Map<String, Long>> startTimes = ThreadLocal.withInitial(HashMap::new);

	public static void enterFunc(String func) {
		log.debug("enter " + func);
	}

	public static void enterFunc(String cls, String method) {
		log.debug("enter " + cls + "." + method);
	}

	public static void exitFunc() {
		log.debug("exit");
	}

	public static void setMsg(String msg) {
		log.debug(msg);
	}

	public static void setStartTime(String key) {
		startTimes.get().put(key, System.nanoTime());
	}

	public static void setEndTime(String key) {
		Long start = startTimes.get().remove(key);
		if (start != null)
			log.debug(key + ": " + (System.nanoTime() - start) / 1000 + " us");
	}
}
