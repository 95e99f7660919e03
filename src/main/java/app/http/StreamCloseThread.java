/*
 * Closes an input stream on a separate thread so the caller does not wait for the close. A null
 * stream is skipped and a close failure is only logged, and both taskType values run identical
 * code.
 */
package app.http;

import java.io.IOException;
import java.io.InputStream;

public final class StreamCloseThread extends Thread {
    /** 输入流  */
    public InputStream stream;
    public final int taskType;
    /**
     * 构造函数
     * @param type 依靠多个任务形式，单独定义标志
     */
    public StreamCloseThread(int type) {
        super();
        this.taskType = type;
    }
    @Override
    public void run() {
        switch (taskType) {
            case 0:
                // super.run has no target here and does nothing. stream must be set before the
                // thread starts.
                super.run();
                try {
                    if(stream != null)
                    {
                        stream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            default:
                super.run();
                try {
                    if(stream != null)
                    {
                        stream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
