/*
 * Turns Netty channel events and received frames into updates on the CameraClient reached through
 * ConnectionState, waking threads that block on the client's lock. A connect sets responded to
 * true, an exception sets it to false and closes the channel, and a disconnect calls
 * client.disconnect. messageReceived checks each frame, chooses a case by type and subtype to fill
 * deviceName, deviceInfo, result or param, or passes a settings map to the listener, then
 * notifies.
 */
package camera.link;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.WriteCompletionEvent;

public final class ResponseHandler extends SimpleChannelUpstreamHandler {

	public static final Logger LOG = Logger.getLogger(ResponseHandler.class.getName());
	public ConnectionState state;

	public  ResponseHandler() {
		super();
	}

	@Override
	public final void channelConnected(final ChannelHandlerContext ctx, final ChannelStateEvent event) {
		ConnectionState state = this.state;
		// Queued messages are dropped on each new connection before the waiting connect() is
		// woken.
		state.messageQueue.clear();
		CameraClient client = (CameraClient) state.client;
		if (client != null) {
			synchronized (client.lock) {
				// Set while holding the lock, so connect() sees true as soon as its wait returns.
				client.responded = true;
				client.lock.notifyAll();
			}
		}
	}

	@Override
	public final void channelDisconnected(final ChannelHandlerContext ctx, final ChannelStateEvent event) {
		ConnectionState state = this.state;
		CameraClient client = (CameraClient) state.client;
		if (client != null) {
			client.disconnect();
		}
	}

	@Override
	public final void exceptionCaught(final ChannelHandlerContext ctx, final ExceptionEvent event) {
		final Throwable cause = event.getCause();
		LOG.log(Level.WARNING, "Unexpected exception from downstream.", cause);
		event.getChannel().close();
		ConnectionState state = this.state;
		ctx.getChannel().close();
		CameraClient client = (CameraClient) state.client;
		if (client != null) {
			synchronized (client.lock) {
				// Wakes connect() early, which then returns false without its 5-second pause.
				client.responded = false;
				client.lock.notifyAll();
			}
		}
	}

	@Override
	public final void messageReceived(final ChannelHandlerContext ctx, final MessageEvent event) {
		ConnectionState state = this.state;
		ChannelBuffer message = (ChannelBuffer) event.getMessage();
		// Each buffer is treated as one complete frame; no bytes are kept between calls.
		int readableBytes = message.readableBytes();
		byte[] data = new byte[readableBytes];
		message.readBytes(data);
		CameraClient client = (CameraClient) state.client;
		if (client != null) {
			Object lock = client.lock;
			synchronized (lock) {
				// frame: "@@", total length, type, subtype, payload, checksum, CR LF
				if (readableBytes >= 6 && (data[0] == 64 && data[1] == 64 && data[readableBytes - 2] == 13)
						&& hasValidLength(data, readableBytes)) {
					ByteOrder order = ByteOrder.BIG_ENDIAN;
					short length = ByteBuffer.wrap(data, 2, 2).order(order).getShort();
					byte type = data[4];
					short subtype = ByteBuffer.wrap(data, 5, 2).order(order).getShort();
					// Example: a declared length of 11 gives a 1-byte payload at index 7, and
					// hasValidLength keeps the copy inside data.
					int payloadLength = length - 10;
					byte[] payload = new byte[payloadLength];
					System.arraycopy(data, 7, payload, 0, payloadLength);
					// Bytes are signed in Java, so -120 is 0x88; 8193 is 0x2001.
					if (type == -120 && subtype == 8193) {
						try {
							client.deviceName = new String(payload, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							client.deviceName = null;
						}
					} else if (type == -103 && subtype == 12289) {
						try {
							client.deviceInfo = new String(payload, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							client.deviceInfo = "";
						}
					} else if (type == 2 && subtype == 4110 && payloadLength >= 13) {
						HashMap settings = new HashMap();
						settings.put("g_wifi_icon_level", (int) payload[0]);
						settings.put("g_wifi_auto_highway", (int) payload[1]);
						settings.put("g_wifi_kban_in_city", (int) payload[2]);
						settings.put("g_wifi_radar_speed_limit", (int) payload[3]);
						settings.put("g_wifi_gps_speed_limit", (int) payload[4]);
						settings.put("g_wifi_osl", (int) payload[5]);
						settings.put("g_wifi_over_speed", (int) payload[6]);
						settings.put("g_wifi_over_speed_tip", (int) payload[7]);
						settings.put("g_wifi_cat_but_line", (int) payload[8]);
						settings.put("g_wifi_cat_red_light", (int) payload[9]);
						settings.put("g_wifi_cat_camera10", (int) payload[10]);
						settings.put("g_wifi_cat_mobile_camera", (int) payload[11]);
						settings.put("g_wifi_auto_mute", (int) payload[12]);
						StatusListener listener = client.listener;
						if (listener != null) {
							listener.onSettingsReceived(settings);
						}
					} else if (subtype == 20737 && payloadLength >= 3) {
						byte status = payload[2];
						if (status == 0) {
							client.result = 0;
						} else if (status == 1) {
							client.result = -2;
						}
					} else if (subtype == 20738 && payloadLength >= 3) {
						short value = ByteBuffer.wrap(payload, 0, 2).order(order).getShort();
						byte status = payload[2];
						if (status == 0) {
							client.result = 0;
						} else if (status == 1) {
							client.result = -2;
							client.param = value;
						}
					} else if (subtype == 20739 && payloadLength >= 1) {
						byte status = payload[0];
						if (status == 0) {
							client.result = 0;
						} else if (status == 1) {
							client.result = -2;
						}
					}
					// Runs for every well-formed frame, whichever case matched.
					client.lock.notifyAll();
				}
			}
		}
	}

	private static boolean hasValidLength(byte[] data, int size) {
		int length = ByteBuffer.wrap(data, 2, 2).order(ByteOrder.BIG_ENDIAN).getShort();
		// The length is read as a signed short, so values of 0x8000 and above are negative and
		// rejected; example: length 11 in an 11-byte buffer passes.
		return length >= 10 && length <= size;
	}

	/**
	 * The empty override keeps write completions from travelling further upstream.
	 */
	@Override
	public final void writeComplete(final ChannelHandlerContext ctx, final WriteCompletionEvent event) {
		// write completions are not passed further upstream
	}
}
