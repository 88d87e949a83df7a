/*
 * Keeps one ThreadPoolExecutor, built during class initialization, that runs submitted Runnables
 * on one thread per available processor. Tasks beyond that wait in an unbounded queue, so execute
 * does not reject them while the pool runs.
 */
package app.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// Executor実行用のSingleton
public class TaskExecutor {

    private static int coreCount = Runtime.getRuntime().availableProcessors();
    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;
    // 唯一のインスタンス
    private static TaskExecutor instance = null;
    // スレッドプールへの処理の依頼を管理するキュー
    private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
    // 処理の実行を非同期でするオブジェクト
    private final ThreadPoolExecutor executor;

    // 本クラスを呼び出すと静的初期化子でインスタンスを作成する
    static {
        // インスタンスを生成する

        instance = new TaskExecutor();
    }

    // インスタンスを唯一にするためプライベートコンストラクター
    private TaskExecutor() {



        // Core and maximum sizes are equal, so the pool never grows past coreCount and does not
        // drop idle threads after the 5-second keep-alive.
        executor = new ThreadPoolExecutor(coreCount, coreCount, 5, keepAliveUnit,queue);


    }

    // インスタンスを取得する
    public static TaskExecutor getInstance() {

        return instance;
    }

    // インスタンスの処理ー
    public void execute(Runnable task) {
        instance.executor.execute(task);
    }

    // インスタンスの状態確認
    public boolean isBusy() {
        // getActiveCount is approximate and ignores queued tasks, so this can be false while work
        // is still waiting.
        if (instance.executor.getActiveCount() != 0)
            return true;
        return false;
    }
}
