/*
 * Runs queued discovery commands one at a time on a background thread, passing each one to the
 * ServiceRegistry singleton. restart replaces the current thread: the old one gets its own stop
 * flag set and is interrupted, which wakes it from the blocking take so it exits. A fresh thread
 * then starts on the same static queue.
 */
package tv.belsario.discovery.manager;

import tv.belsario.utils.Logger;

public class WorkerThread extends Thread {

    private static final String TAG = "d";

    public static WorkerThread instance;

    /**
     * Held per instance, so stopping the old thread does not clear or set the flag of the new one.
     */
    private volatile boolean stopRequested = false;

    /**
     * An old thread that is busy finishes its current command, then exits at the loop check.
     */
    public static void restart() {

        if (instance != null) {
            instance.requestStop();
            instance.interrupt();
            instance = null;
        }

        instance = new WorkerThread();
        instance.start();
    }

    public static boolean isRunning() {

        // Also true for a thread that has been created but not yet started.
        return instance != null && instance.getState() != State.TERMINATED;

    }

    public void requestStop() {
        stopRequested = true;
    }

    @Override
    public void run() {
        ServiceRegistry serviceRegistry = ServiceRegistry.getInstance();
        while (!stopRequested) {
            CommandQueue.Command2 command = CommandQueue.take();
            // A null comes from an interrupted take; looping back checks the stop flag.
            if (command == null) {
                continue;
            }

            switch (command.type) {

                case UPDATE_SERVICE:
                    serviceRegistry.updateService(command.service, false);
                    break;
                case PUSH_EARLY_DETECTED_DEVICES:
                    serviceRegistry.pushEarlyDetectedDevices();
                    break;
                case INIT:
                    serviceRegistry.init();
                    break;
                case UNINIT:
                    serviceRegistry.uninit();
                    break;
                case STORE_SERVICES:
                    serviceRegistry.storeServices();
                    break;
                // Each of the five CommandType values has a case, so this branch only logs.
                default:
                    Logger.w(TAG, "Shouldn't be here! " + command.type.name());
                    break;
            }
        }
    }
}
