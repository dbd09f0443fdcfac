/*
 * Routes debug, warn and error calls from the static methods through a private broadcaster LogTree
 * to every planted LogTree. plant appends a tree to treeList under its lock and publishes a fresh
 * array in the volatile trees field. Broadcasting therefore iterates a snapshot without locking,
 * and a tree planted mid-call is seen only by later calls. Each LogTree builds one string from the
 * message, format arguments and throwable in prepareAndLog, then hands it to its own logMessage.
 */
package com.draderio.alarmflexcore.d;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public final class LogDispatcher {
	/**
	 * Shared empty array, so trees is non-null before the first plant and a broadcast over it does
	 * nothing.
	 */
	private static final LogTree[] noTrees = new LogTree[0];
	
	/**
	 * Mutable master list guarded by its own monitor; within this class only plant touches it.
	 */
	private static final List<LogTree> treeList = new ArrayList<LogTree>();
	
	/**
	 * Volatile so a new array assigned in plant is seen by logging threads; plant replaces the
	 * array rather than changing the one being iterated.
	 */
	static volatile LogTree[] trees = noTrees;

    private static final LogTree broadcaster = new LogTree() {
		@Override
		public final void debug(String message, Object... args) {
			for (LogTree tree : trees) {
				tree.debug(message, args);
			}
		}

		@Override
		public final void warn(String message, Object... args) {
			for (LogTree tree : trees) {
				tree.warn(message, args);
			}
		}

		@Override
		public final void warnThrowable(Throwable t, String message, Object... args) {
			for (LogTree tree : trees) {
				tree.warnThrowable(t, message, args);
			}
		}

		@Override
		public final void error(String message, Object... args) {
			for (LogTree tree : trees) {
				tree.error(message, args);
			}
		}

		@Override
		public final void errorThrowable(Throwable t, String message, Object... args) {
			for (LogTree tree : trees) {
				tree.errorThrowable(t, message, args);
			}
		}

        // Every level method above is overridden to fan out, so prepareAndLog never runs on the
        // broadcaster and this method is not expected to be reached.
        @Override
        public final void logMessage(int priority, String tag, String message, Throwable t) {
            throw new AssertionError("Missing override for log method.");
        }
    };

    public static void debug(String message, Object... args) {
        broadcaster.debug(message, args);
	}

    public static void warn(String message, Object... args) {
        broadcaster.warn(message, args);
	}

    public static void warnThrowable(Throwable t, String message, Object... args) {
        broadcaster.warnThrowable(t, message, args);
	}

    public static void error(String message, Object... args) {
        broadcaster.error(message, args);
	}

    public static void errorThrowable(Throwable t, String message, Object... args) {
        broadcaster.errorThrowable(t, message, args);
	}

    /**
     * Rejects the broadcaster itself, which would make every broadcast recurse into itself.
     * Duplicates are not checked, so planting the same tree twice sends each message through it
     * twice.
     */
    public static void plant(LogTree tree) {
	    if(tree == broadcaster) {
	    	throw new IllegalArgumentException("Cannot plant Timber into itself.");
	    }
	    
        synchronized(treeList) {
        	treeList.add(tree);
            trees = treeList.toArray(new LogTree[treeList.size()]);
        }
    }
    
    public static abstract class LogTree {
    	/**
    	 * Per-thread tag, consumed by the next prepareAndLog call on that thread.
    	 */
    	final ThreadLocal<String> tag = new ThreadLocal<String>();
        
        public abstract void logMessage(int priority, String tag, String msg, Throwable t);
    	
        public void debug(String message, Object... args) {
			prepareAndLog(Log.DEBUG, null, message, args);
		}

        public void warn(String message, Object... args) {
			prepareAndLog(Log.WARN, null, message, args);
		}

        public void warnThrowable(Throwable t, String message, Object... args) {
			prepareAndLog(Log.WARN, t, message, args);
		}
        
        public void error(String message, Object... args) {
			prepareAndLog(Log.ERROR, null, message, args);
		}

        public void errorThrowable(Throwable t, String message, Object... args) {
			prepareAndLog(Log.ERROR, t, message, args);
		}
        
        private void prepareAndLog(int priority, Throwable t, String message, Object... args) {
			// An empty message is treated like null, so with no throwable nothing is logged at
			// all.
			if (message != null && message.length() == 0) {
				message = null;
			}
			if (message == null) {
				if (t == null) {
					return;
				}
				message = stackTraceToString(t);
			} else {
				// Formatting runs only when arguments are given, so a message such as "100%" with
				// no args passes through unchanged; debug("x=%d", 5) yields "x=5".
				if (args.length > 0) {
					message = String.format(message, args);
				}
				if (t != null) {
					message += "\n" + stackTraceToString(t);
				}
			}
			
			// Reading and then removing the tag makes it label only this one call on this thread;
			// a null tag is passed to logMessage as is.
			String tag = this.tag.get();
			if (tag != null) {
				this.tag.remove();
			}
			
			logMessage(priority, tag, message, t);
		}

        private static String stackTraceToString(Throwable t) {
			// Prints the full stack trace, including causes, into an in-memory buffer; the flush
			// ensures nothing is left inside the PrintWriter.
			final StringWriter sw = new StringWriter(256);
			final PrintWriter pw = new PrintWriter(sw, false);
			t.printStackTrace(pw);
			pw.flush();
			return sw.toString();
		}

    }
}
