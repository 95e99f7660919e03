/*
 * Runs on its own thread, consuming a frame queue that other code fills under queueLock. Each
 * frame is checked for sequence gaps and skipped until a key frame arrives after any gap. It is
 * then decoded with the native decoder, copied into a YUV buffer and handed to the active cell's
 * renderer, and the manager's handler is signalled. A sleep sized from the previous frame interval
 * and the queue backlog paces playback. Clearing running and then notifying queueLock ends the
 * loop, after which the queue is emptied and the decoder released if it was started.
 */
package com.garretro.marubox.DisplayManager;

import android.util.Log;

import java.util.LinkedList;

import mykj.ppcstool.com.LuMediaDecoder;

public final class VideoDecodeTask implements Runnable {
    public final LuDisplayManager manager;

    /**
     * Decremented for each frame taken and reset to 0 when the loop ends.
     */
    public int queueSize;
    public final LinkedList frameQueue;
    public final Object queueLock;

    /**
     * The latest decoded picture. It is reallocated only when the decoded size changes, and the
     * same array is passed by reference to the renderer.
     */
    public byte[] yuvBuffer;
    public final Object bufferLock;
    public final String decoderName;

    public long lastFrameTime;
    /**
     * True at start and after any sequence gap. Frames are dropped until one with frameType 1
     * arrives.
     */
    public boolean waitingKeyFrame;
    /**
     * The sequence number of the last frame taken.
     */
    public long lastSequence;

    public boolean stopRequested;
    public boolean running;

    public final DisplayManagerView displayView;
    public final int stateError;
    public final int stateDecoding;
    /**
     * Starts at 0 (decoder not yet started) and moves to stateDecoding on the first frame that can
     * be decoded.
     */
    public int state;

    public VideoDecodeTask(LuDisplayManager manager, DisplayManagerView displayView) {
        super();

        this.manager = manager;
        this.queueSize = 0;
        this.frameQueue = new LinkedList();
        this.queueLock = new Object();
        this.yuvBuffer = null;
        this.bufferLock = new Object();

        this.displayView = displayView;
        this.decoderName = "jieli";
        this.state = 0;
        this.stateError = 1;
        this.stateDecoding = 2;
        this.lastFrameTime = -1L;
        this.waitingKeyFrame = true;
        this.lastSequence = -1L;
        this.stopRequested = false;
        this.running = true;
    }

    @Override
    public final void run() {
        while(this.running) {
            VideoFrame frame;

            long timeDelta;
            synchronized(this.queueLock) {
                // The thread waits only when the queue is empty. The second check covers a wake-up
                // with nothing queued, such as a stop notify; continue releases the lock and the
                // while condition rechecks running.
                if(this.frameQueue.size() == 0) {
                    try {
                        this.queueLock.wait();
                    }
                    catch(InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if(this.frameQueue.size() == 0) {
                    continue;
                }

                if(!this.running)
                    continue;

                // Handle frame
                frame = (VideoFrame)this.frameQueue.poll();

                --this.queueSize;
            }

            if(frame.size != 0) {
                // For example, a last sequence of 41 and a frame numbered 43 give 2, so one frame
                // was lost and decoding pauses until the next key frame. A repeated or older
                // sequence gives 1 or less and is not treated as a gap.
                timeDelta = frame.sequence - this.lastSequence;
			    /* 丢包处理 */
                if (timeDelta > 1) {
                    waitingKeyFrame = true;
                }
                this.lastSequence = frame.sequence;

                if (waitingKeyFrame) {
                    if (frame.frameType == 1) {
                        waitingKeyFrame = false;
                    }
                }

                if (!waitingKeyFrame) {
                    // The backlog is sampled before decoding and used below to size the sleep.
                    int queueSize = this.frameQueue.size();

                    if(this.state == 0) {
                        LuDisplayManager manager;

                        manager = this.manager;

                        // The decoder is initialised once, on the first frame after a key frame,
                        // and the manager is told that decoding has started.
                        this.state = this.stateDecoding;
                        manager.handler.sendEmptyMessage(manager.decodeStartedMessage);
                        LuMediaDecoder.initDecoder(this.decoderName, 10);
                    }

                    if(this.state == this.stateError) {
                        throw new NullPointerException();
                    }
                    else if(this.state == this.stateDecoding) {
                        if (LuMediaDecoder.decodeVideo(this.decoderName,
                                frame.data, frame.length, frame.timestamp) >= 0) {
                            int[] widthOut = new int[1];
                            int[] heightOut = new int[1];

                            int yuvSize = LuMediaDecoder.getYUBBufferSize(this.decoderName);
                            // The picture is decoded into a temporary array first, then copied
                            // into yuvBuffer under bufferLock, so code holding that lock never
                            // sees a half-written frame.
                            byte[] tempBuffer = new byte[yuvSize];
                            LuMediaDecoder.getYUVBuffer(this.decoderName, widthOut,
                                    heightOut, tempBuffer);

                            if (this.yuvBuffer == null
                                    || this.yuvBuffer.length != yuvSize) {
                                this.yuvBuffer = new byte[yuvSize];
                            }

                            synchronized(this.bufferLock) {
                                System.arraycopy(tempBuffer, 0, this.yuvBuffer,
                                        0, yuvSize);
                            }

                        /* 和渲染同步
                         */
                            int width = (widthOut[0]);
                            int height = (heightOut[0]);

                            try {
                                DisplayCell cell = this.displayView.activeCell;
                                byte[] frameData = this.yuvBuffer;
                                // Holds the same lock that draw takes, so the frame and the dirty
                                // flag change only between draws.
                                synchronized (cell) {
                                    YuvRenderer renderer = cell.renderer;
                                    if (renderer != null) {
                                        renderer.setFrame(frameData, width, height);
                                        cell.dirty = true;
                                    }
                                }

                                // Message 0 is sent only while the manager's view is shown;
                                // otherwise the frame is stored without signalling.
                                if (this.manager.view.isShown())
                                    this.manager.handler.sendEmptyMessage(0);
                            } catch (Exception ex) {
                                String logTag = this.manager.tag;
                                Log.e(logTag, ex.toString());
                            }

                      /* 帧延迟
                       */
                            if (lastFrameTime != -1) {
                                long frameInterval = 0;
                                long sleep_time = 0;
                                frameInterval += (System.currentTimeMillis() - lastFrameTime);
                                // With the previous frame 40 ms ago: 2 queued frames give a 28 ms
                                // sleep, 4 give 24 ms, 8 give 12 ms, and 10 or more give none. An
                                // interval of 0, or of 150 ms or more, never sleeps.
                                if (frameInterval > 0 && frameInterval < 150) {
                                    if (queueSize < 3) {
                                        sleep_time = (long) (frameInterval * 0.7);
                                    } else if (queueSize < 6) {
                                        sleep_time = (long) (frameInterval * 0.6);
                                    } else if (queueSize < 10) {
                                        sleep_time = (long) (frameInterval * 0.3);
                                    } else {
                                        sleep_time = 0;
                                    }

                                    if (sleep_time > 0) {
                                        try {
                                            Thread.sleep(sleep_time);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Updated after every frame taken, including dropped and zero-size ones. Iterations
            // that end with continue skip this update.
            lastFrameTime = System.currentTimeMillis();
        }

        // stop ended
        this.frameQueue.clear();
        this.queueSize = 0;

        if(this.state == this.stateError) {
            throw new NullPointerException();
        }
        else if(this.state == this.stateDecoding) {
            // The native decoder is released only if it was initialised.
            LuMediaDecoder.deinitDecoder(this.decoderName);
        }

        // Resetting to 0 means the decoder would be initialised again on the next decodable frame.
        this.state = 0;
    }
}
