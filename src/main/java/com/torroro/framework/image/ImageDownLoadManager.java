package com.torroro.framework.image;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Description: 이미지 다운로드 작업(ImageDownLoader)을 아이디로 관리하는 싱글톤.
 * 작업은 정해진 수의 스레드에서 순서대로 실행되며, 아이디로 취소할 수 있다.
 */
public class ImageDownLoadManager {

    private static final int THREAD_COUNT = 4;

    private static ImageDownLoadManager instance;

    /**
     * At most 4 downloads run at once. Further tasks wait in the executor queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(THREAD_COUNT);
    /**
     * The first id is 1.
     */
    private final AtomicInteger lastId = new AtomicInteger(0);
    private final Map<Integer, Future<?>> works = new HashMap<>();
    private final Map<Integer, ImageDownLoader> workers = new HashMap<>();

    private ImageDownLoadManager() {}

    /**
     * Synchronized, so concurrent first calls create only one instance. The two maps are touched
     * only inside synchronized methods.
     */
    public static synchronized ImageDownLoadManager getInstance() {
        if (instance == null) {
            instance = new ImageDownLoadManager();
        }
        return instance;
    }

    /**
     * 새 작업 아이디를 만든다.
     */
    public int getNewID() {
        return lastId.incrementAndGet();
    }

    /**
     * 작업을 등록하고 실행한다.
     */
    public synchronized void add(int id, ImageDownLoader worker) {
        if (worker == null)
            return;
        // The manager is set before submit, so run() can report back in its finally block.
        worker.setManager(this);
        workers.put(id, worker);
        // finished() locks the same object. A worker that ends at once waits until both entries
        // are stored, then removes them.
        works.put(id, executor.submit(worker));
    }

    /**
     * 아직 끝나지 않은 작업을 취소한다. 취소된 작업은 리스너를 부르지 않는다.
     */
    public synchronized void cancel(int id) {
        ImageDownLoader worker = workers.remove(id);
        if (worker != null)
            worker.cancel();
        Future<?> work = works.remove(id);
        if (work != null)
            work.cancel(true);
    }

    /**
     * 작업이 끝나면 작업 스스로 부른다.
     */
    synchronized void finished(int id) {
        workers.remove(id);
        works.remove(id);
    }
}
