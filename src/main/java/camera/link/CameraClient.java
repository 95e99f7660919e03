/*
 * Talks to the device over a Netty channel using a blocking send-and-wait pattern. Each send
 * method builds a framed packet with buildFrame and hands it to the shared ConnectionState while
 * holding lock. It then waits on lock until ResponseHandler stores the reply in result, param or
 * deviceInfo and calls notifyAll, or until a timeout passes. createState must run before connect
 * or any send, since every one of them uses state; getInstance supplies the one shared client.
 */
package camera.link;

import app.dispatch.MultiTaskRunnable;
import transport.ChannelHolder;

import java.util.ArrayList;

import org.jboss.netty.channel.Channel;

public final class CameraClient {
	public static CameraClient instance;
	// The radar detector's address; runs and tests point it at a stand-in.
	public static String deviceHost = "192.168.253.99";
	/**
	 * Read only when createState copies host and port into a new ConnectionState, so changes after
	 * that call have no effect on the existing state.
	 */
	public static int devicePort = 8080;

	// Netty state
	public ConnectionState state;

	// synchronization
	public Object lock;
	/**
	 * Set to -1 before each command and left at -1 on timeout; ResponseHandler sets 0 for a status
	 * byte of 0 and -2 for a status byte of 1.
	 */
	public int result; // last command's result
	public short param; // some commands return a parameter value
	/**
	 * Set true by ResponseHandler.channelConnected and false by exceptionCaught; connect() reads
	 * it after its wait.
	 */
	public boolean responded;

	public String deviceName;
	public String deviceInfo;
	public StatusListener listener;

	// build a message to send to the camera:
	// prefix, length, command, subcommand, data, checksum, end
	// Checksum is the XOR of all of this packet's bytes before the checksum
	public static byte[] buildFrame(byte command, short subcommand, byte[] data) {
		// Null data still reserves one payload byte, so the smallest frame is 11 bytes: 2 header,
		// 2 length, 1 command, 2 subcommand, 1 payload, 1 checksum, CR and LF.
		int length = (data != null) ? data.length : 1;

		byte[] packet = new byte[(short)(length + 10)];
		packet[0] = (byte)0x40; packet[1] = (byte)0x40; // header
		packet[2] = (byte)(packet.length >> 8); packet[3] = (byte)packet.length; // total packet length
		packet[4] = command;
		packet[5] = (byte)(subcommand >> 8); packet[6] = (byte)subcommand;
		if (data != null) {
			System.arraycopy(data, 0, packet, 7, data.length);
		} else {
			packet[7] = 0;
		}

		// set checksum
		byte checksum = 0;
		// Example: with null data the packet is 11 bytes, so the XOR runs over indices 0 to 7 and
		// the result is stored at index 8.
		for (int i = 0; i < packet.length - 3; i++) {
			checksum ^= packet[i];
		}
		packet[packet.length - 3] = checksum;
		packet[packet.length - 2] = 0x0d; packet[packet.length - 1] = 0x0a; // terminator

		return packet;
	}
	/**
	 * Created lazily on first call; state stays null until createState is called on the returned
	 * instance.
	 */
	public static CameraClient getInstance() {
		if (instance == null) {
			instance = new CameraClient();
			instance.state = null;
			instance.lock = new Object();
			instance.result = -1;
			instance.param = (short)0;
			instance.responded = false;
			instance.deviceName = null;
			instance.deviceInfo = null;
			instance.listener = null;
		}
		return instance;
	}
	public final boolean connect() {
		this.responded = false;
		synchronized (this.lock) {
			// The lock is held across start and wait, so channelConnected or exceptionCaught can
			// only notify once wait has released it; the wait ends after at most 3 seconds either
			// way.
			new Thread(new MultiTaskRunnable(3, this.state)).start();
			try {
				this.lock.wait(3000);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The 5-second pause happens only after a successful connect; a failed or timed-out
		// attempt returns false at once.
		if (this.responded) {
			try {
				Thread.sleep(5000);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		}
		return this.responded;
	}
	public final void disconnect() {
		if (this.state == null)
			return;
		synchronized (this.lock) {
			ConnectionState state = this.state;
			state.messageQueue.clear();
			// Assumes the connector stored in state is a ChannelHolder; a channel that was never
			// opened is skipped.
			Channel channel = ((ChannelHolder) state.connector).channel;
			if (channel != null) {
				channel.close();
			}
		}
		// Clears cached replies so that a later request cannot return values from the previous
		// connection.
		this.deviceName = null;
		this.deviceInfo = null;
		this.result = -1;
		this.responded = false;
	}
	// for cases where it's just a command with no parameter, or possibly a parameter with a predefined setting
	public final int sendByteCommand(byte item) {
		// Reset before taking the lock, so a timeout with no reply returns -1.
		this.result = -1;
		synchronized (this.lock) {
			byte[] msg = buildFrame((byte)0x66, (short)0x5103, new byte[] { item }); // 1 command, 2 subcommand, 1 param
			this.state.send(msg);
			try {
				// Wakes early on any well-formed incoming frame, not only the 0x5103 status reply,
				// and otherwise gives up after 30 seconds.
				this.lock.wait(30000);
			} catch (final InterruptedException e) {
				e.printStackTrace();
				this.result = -1;
			}
		}
		return this.result;
	}
	public final String requestDeviceInfo() {
		synchronized (this.lock) {
			byte[] msg = buildFrame((byte)0x99, (short)0x3001, null);
			this.state.send(msg);
			try {
				// On timeout, the method returns whatever deviceInfo already held: null after
				// construction or disconnect, or an earlier reply.
				this.lock.wait(1500);
			} catch (final InterruptedException e) {
				e.printStackTrace();
				this.deviceInfo = "";
			}
		}
		return this.deviceInfo;
	}
	public final void requestSettings() {
		synchronized (this.lock) {
			byte[] msg = buildFrame((byte)0x02, (short)0x100e, null);
			// Does not wait; the reply reaches listener.onSettingsReceived through
			// ResponseHandler.
			this.state.send(msg);
		}
	}
	public final void createState() {
		this.state = new ConnectionState();
		this.state.client = null;
		this.state.messageQueue = new ArrayList();
		this.state.client = this;
		this.state.host = deviceHost;
		this.state.port = devicePort;
	}
	public final int sendExtended(byte command, short item, byte[] data, byte goodVal) {
		// Fixed 11-byte payload: item in bytes 0 and 1, data from byte 2, goodVal in byte 10. Data
		// longer than 8 bytes makes arraycopy throw, and shorter data leaves zero padding.
		byte[] packet = new byte[11];

		packet[0] = (byte)(item >> 8); packet[1] = (byte)item;
		System.arraycopy(data, 0, packet, 2, data.length);
		packet[packet.length - 1] = goodVal;

		this.result = -1;
		synchronized (this.lock) {
			byte[] msg = buildFrame(command, (short)0x5101, packet);
			this.state.send(msg);
			try {
				this.lock.wait(30000);
			} catch (final InterruptedException e) {
				e.printStackTrace();
				this.result = -1;
			}
		}
		return this.result;
	}
	// sends a command carrying two 16-bit values followed by the data bytes
	public final int sendWithSubcommand(byte command, short subcommand, short m_selectedIndex, byte[] data) {
		// Example: 3 data bytes give a 7-byte payload and a 17-byte frame.
		byte[] packet = new byte[4 + data.length]; // 2 bytes for subcommand + 2 for m_selectedIndex

		packet[0] = (byte)(subcommand >> 8); packet[1] = (byte)subcommand;
		packet[2] = (byte)(m_selectedIndex >> 8); packet[3] = (byte)m_selectedIndex;
		System.arraycopy(data, 0, packet, 4, data.length);

		this.result = -1;
		synchronized (this.lock) {
			byte[] msg = buildFrame(command, (short)0x5102, packet);
			this.state.send(msg);
			try {
				this.lock.wait(30000);
			} catch (final InterruptedException e) {
				e.printStackTrace();
				// Only a status of 1 in the 0x5102 reply also stores the reply's leading 16-bit
				// value in param.
				this.result = -1;
			}
		}
		return this.result;
	}
}
