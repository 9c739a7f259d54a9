/*
 * Carries commands from the scanners and the discovery manager to the single worker thread, which
 * runs them in arrival order. Each enqueue first restarts the worker if it is not running, then
 * offers the command to a shared queue that holds up to 256 commands; take blocks until a command
 * arrives.
 */
package tv.belsario.discovery.manager;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import tv.belsario.discovery.device.DeviceInstance;

/**
 * Queue of commands processed one after another by the worker thread.
 */
public class CommandQueue {

    /**
     * Holds at most 256 commands; offer returns false instead of blocking when the queue is full,
     * and that command is then not queued.
     */
    static BlockingQueue<Command2> queue = new ArrayBlockingQueue<Command2>(256);

    public static void queueInit() {
        enqueue(new Command2(CommandType.INIT));
    }

    /**
     * Synchronized on the class so two callers cannot both see the worker stopped and both restart
     * it.
     */
    private synchronized static void enqueue(Command2 command){
        if (!WorkerThread.isRunning()) {
            WorkerThread.restart();
        }

        queue.offer(command);
    }

    public static void queueUpdateService(DeviceInstance service){
        enqueue(new Command2(CommandType.UPDATE_SERVICE, service));
    }

    public static void queueUninit(){
        enqueue(new Command2(CommandType.UNINIT));
    }

    public static void queuePushEarlyDevices() {
        enqueue(new Command2(CommandType.PUSH_EARLY_DETECTED_DEVICES));
    }

    public static void queueStoreServices() {
        enqueue(new Command2(CommandType.STORE_SERVICES));
    }

    public static Command2 take(){
        try {
            // An interrupt, which WorkerThread.restart sends to the old thread, yields null here;
            // the worker loop skips the null and rechecks its stop flag.
            return queue.take();
        } catch (InterruptedException ignored) {
            return null;
        }
    }

    public static class Command2 {

        CommandType type;
        DeviceInstance service;

        public Command2(CommandType type) {
            this.type = type;
            service = null;
        }

        public Command2(CommandType type, DeviceInstance service) {
            this.type = type;
            this.service = service;
        }
    }

    public enum CommandType {

        UPDATE_SERVICE,

        PUSH_EARLY_DETECTED_DEVICES,

        STORE_SERVICES,

        UNINIT,

        INIT
    }

}
