/*
 * Holds the state of one detector link, and sends frames on the Netty channel or queues them until
 * one opens.
 */
package camera.link;

import java.util.List;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;

import transport.ChannelHolder;

/**
 * The link to one radar detector: the client the handler reports to, the connector that holds the
 * Netty channel, and the address MultiTaskRunnable type 3 connects to.
 */
public final class ConnectionState {
	public Object client;
	// Frames sent while no channel is open. channelConnected and disconnect clear it.
	public List messageQueue;
	/**
	 * Typed as Object but always a ChannelHolder, the type send casts it to.
	 */
	public final Object connector = new ChannelHolder();
	public String host;
	public int port;

	/**
	 * Writes straight to an open channel, otherwise adds the frame to messageQueue; messageQueue
	 * is not created here, so it must be set before a send with no channel.
	 */
	public final void send(byte[] frame) {
		Channel channel = ((ChannelHolder) this.connector).channel;
		// Both the null check and isConnected are needed, since a channel that was closed can
		// still be held.
		if (channel != null && channel.isConnected()) {
			channel.write(ChannelBuffers.wrappedBuffer(frame));
		} else {
			this.messageQueue.add(frame);
		}
	}
}
