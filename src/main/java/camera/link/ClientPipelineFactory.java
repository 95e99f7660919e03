/*
 * Builds each channel's Netty pipeline: an INFO-level logging handler first, then a fresh
 * ResponseHandler bound to the ConnectionState this factory was given.
 */
package camera.link;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.logging.LoggingHandler;
import org.jboss.netty.logging.InternalLogLevel;

public final class ClientPipelineFactory implements ChannelPipelineFactory {
	public final ConnectionState state;

	public ClientPipelineFactory(ConnectionState state) {
		super();
		this.state = state;
	}

	@Override
	public final ChannelPipeline getPipeline() {
		ChannelPipeline pipeline = Channels.pipeline();
		pipeline.addLast("logging", new LoggingHandler(InternalLogLevel.INFO));
		ResponseHandler handler = new ResponseHandler();
		// Without this assignment the handler's callbacks would fail on a null state.
		handler.state = this.state;
		pipeline.addLast("handler", handler);
		return pipeline;
	}
}
