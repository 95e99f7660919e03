/*
 * An immutable snapshot. When the length is known, done rises with each block and equals total
 * after the last block.
 */
package upload;

/**
 * Bytes written so far and the total size of the body being uploaded.
 */
public final class ProgressEvent {
	public final long done;
	public final long total;

	public ProgressEvent(long done, long total) {
		this.done = done;
		this.total = total;
	}
}
