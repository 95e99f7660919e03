/*
 * Each holder owns its own bootstrap and channel, both null until assigned; only the factory is
 * static and shared.
 */
package transport;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

/**
 * Holds the open channel of a camera link and the bootstrap that connects it. Every link shares one
 * channel factory, so reconnecting starts no new thread pools.
 */
public final class ChannelHolder {
	private static NioClientSocketChannelFactory sharedFactory;

	public ClientBootstrap bootstrap;
	public Channel channel;

	/**
	 * Synchronized so that two links asking at the same moment still get one factory. The factory
	 * is created on first use and never replaced.
	 */
	public static synchronized NioClientSocketChannelFactory factory() {
		if (sharedFactory == null) {
			sharedFactory = new NioClientSocketChannelFactory();
		}
		return sharedFactory;
	}
}
