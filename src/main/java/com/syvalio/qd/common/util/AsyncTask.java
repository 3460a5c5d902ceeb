/*
 * Runs commands one at a time on a single worker thread fed by a FIFO queue. start() launches the
 * worker on first use, and addTask appends under the queue lock and wakes it. The queue object is
 * both the lock for all shared state and the wait/notify monitor.
 */
package com.syvalio.qd.common.util;

import java.util.LinkedList;

public class AsyncTask {
    private LinkedList<Command> mCmdQueue = new LinkedList<>();
    private Thread mThread;
    public final static int START = 1;
    public final static int STOP = 2;
    /**
     * Starts as STOP, so stop() before any start() does nothing.
     */
    private int mState = STOP;
    private String mTag;

    public AsyncTask(String tag) {
        if (tag != null) {
            mTag = tag;
        } else {
            mTag = "AsyncTask";
        }
    }

    private final class Thread extends java.lang.Thread {
        Thread() {
            super("AsyncPlayer-" + mTag);
        }

        public void run() {
            // Each pass either waits or takes one command under the lock, then runs it outside the
            // lock so addTask is not blocked during execution.
            while (true) {
                System.out.println("...");
                Command cmd = null;
                synchronized (mCmdQueue) {
                    if (mCmdQueue.size() == 0) {
                        try {
                            System.out.println("Wait for new cmd...");
                            // wait() releases the lock; after any wake-up the loop re-checks the
                            // queue, and cmd stays null for that pass.
                            mCmdQueue.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        cmd = mCmdQueue.removeFirst();
                    }
                }
                if(cmd == null) {
                    continue;
                }
                switch (cmd.code) {
                    // Any code other than STOP, including the default 0 of a new Command, goes to
                    // execCommand.
                    default:
                    case START:
                        execCommand(cmd);
                        break;
                    case STOP:
                        stopCommand(cmd);
                        break;
                }
            }
        }
    }

    private void execCommand(Command cmd) {
        try {
            // Each executed command holds the worker for about one second, delaying every command
            // queued behind it.
            java.lang.Thread.sleep(1000);
            System.out.println("Exec cmd: " + cmd.toString());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void stopCommand(Command cmd) {

    }

    public void start() {
        synchronized (mCmdQueue){
            enqueueLocked();
            mState = START;
        }
    }

    public void stop() {
        synchronized (mCmdQueue){
            if(mState != STOP){
                enqueueLocked();
                mState = STOP;
            }
        }
    }

    private void enqueueLocked()
    {
        // Called with the lock held, so only one worker is ever created per instance.
        if(mThread == null)
        {
            mThread = new Thread();
            mThread.start();
        }
    }

    public void addTask(Command cmd) {
        synchronized (mCmdQueue){
            mCmdQueue.add(cmd);
            // Commands added before start() stay queued and are taken when the worker first runs.
            if(mCmdQueue.size() > 0 && mThread != null)
                mCmdQueue.notify();
        }
    }

    public static final class Command {
        /**
         * The constructor never sets this, so it stays 0 unless other code assigns it.
         */
        int code;
        String id;

        public Command(String id){
            this.id = id;
        }

        @Override
        public String toString() {
            return " id_" + id;
        }
    }

}
