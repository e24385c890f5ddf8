package com.beltetor.sdk.comm;

/**
 * Internal class.
 * 
 * 
 * Reports the "used" event for a newly created context on its own thread.
 * 
 * 
 */
class SendUsedEventThread implements Runnable {
    CommContext newContext;

    public SendUsedEventThread(CommContext inNewContext) {
        newContext = inNewContext;
    }

    /**
     * Catches everything so a failure stays on this thread and is only printed.
     */
    public void run() {
        try {
            CommManager.sendUsedEvent(newContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
