package ifd.dod.dod.thread;

public interface RunnablePoster {

    /**
     * Returns whether r was accepted for later execution.
     */
    boolean post(Runnable r);

    /**
     * 如果有能力的话，执行`r`
     * 执行前，至少等待`delayMillis`毫秒
     * @param r 要执行
     * @param delayMillis 至少等待这么多毫秒
     * @return 是否能成功执行
     */
    boolean postDelayed(Runnable r, long delayMillis);

}
