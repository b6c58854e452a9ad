/*
 * Renders a timed metadata track: render repeatedly reads one sample, decodes it, flattens nested
 * wrapped entries and holds the result as one pending Metadata until the position reaches its
 * time, or at once with outputImmediately. Delivery to the MetadataOutput goes through a Handler
 * on the given looper, or directly when no looper was given. Times are kept relative to
 * streamOffsetUs, which onStreamChanged sets and onDisabled clears. Ending is reported only after
 * end of stream with nothing pending.
 */
package media.metadata;

import util.ContentStore;
import util.Assertions;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.Metadata;
import androidx.media3.exoplayer.BaseRenderer;
import androidx.media3.exoplayer.RendererCapabilities;
import androidx.media3.exoplayer.source.MediaSource;

import player.FormatHolder;

import decoder.DecoderInputBuffer;
import decoder.MetadataDecoder;

import java.util.ArrayList;
import java.util.List;

import playback.BlackoutState;

public final class MetadataRenderer extends BaseRenderer implements Handler.Callback {
	private final MetadataOutput output;
	private final Handler handler;
	private final MetadataDecoderFactory decoderFactory;
	private final boolean outputImmediately;
	private final DecoderInputBuffer inputBuffer;
	private boolean inputEnded;
	private boolean outputEnded;
	private long subsampleOffsetUs;
	/**
	 * At most one decoded item waits here; while it is non-null no further sample is read.
	 */
	private Metadata pendingMetadata;
	/**
	 * C.TIME_UNSET while disabled, a value toRelativeTimeUs refuses.
	 */
	private long streamOffsetUs;
	private MetadataDecoder decoder;

	public MetadataRenderer(MetadataOutput output, Looper looper) {
		this(output, looper, MetadataDecoderFactory.DEFAULT);
	}

	public MetadataRenderer(MetadataOutput output, Looper looper, MetadataDecoderFactory decoderFactory) {
		this(output, looper, decoderFactory, false);
	}

	public MetadataRenderer(MetadataOutput output, Looper looper, MetadataDecoderFactory decoderFactory, boolean outputImmediately) {
		super(C.TRACK_TYPE_METADATA);
		this.output = Assertions.checkNotNull(output);
		// A null looper leaves no handler, so dispatchMetadata calls the output directly on the
		// calling thread.
		this.handler = looper == null ? null : ContentStore.createHandler(looper, this);
		this.decoderFactory = Assertions.checkNotNull(decoderFactory);
		this.outputImmediately = outputImmediately;
		this.inputBuffer = new DecoderInputBuffer();
		this.streamOffsetUs = C.TIME_UNSET;
	}

	@Override
	public int supportsFormat(Format format) {
		if (decoderFactory.canDecode(format)) {
			return RendererCapabilities.create(format.cryptoType == C.CRYPTO_TYPE_NONE ? C.FORMAT_HANDLED : C.FORMAT_UNSUPPORTED_DRM);
		} else {
			return RendererCapabilities.create(C.FORMAT_UNSUPPORTED_TYPE);
		}
	}

	@Override
	protected void onStreamChanged(Format[] formats, long startPositionUs, long offsetUs, MediaSource.MediaPeriodId mediaPeriodId) {
		this.decoder = this.decoderFactory.createDecoder(formats[0]);
		if (this.pendingMetadata != null) {
			// Rebases the pending time onto the new offset so its absolute time is kept: pending
			// 1_000 with old offset 5_000 and new offset 3_000 becomes 1_000 + 5_000 - 3_000 =
			// 3_000.
			this.pendingMetadata = this.pendingMetadata.copyWithPresentationTimeUs((long)this.pendingMetadata.presentationTimeUs + this.streamOffsetUs - offsetUs);
		}

		this.streamOffsetUs = offsetUs;
	}

	@Override
	protected void onPositionReset(long positionUs, boolean joining) {
		// Clearing both end flags lets reading resume after the reset.
		this.pendingMetadata = null;
		this.inputEnded = false;
		this.outputEnded = false;
	}

	@Override
	protected void onDisabled() {
		this.pendingMetadata = null;
		this.decoder = null;
		this.streamOffsetUs = C.TIME_UNSET;
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public boolean isEnded() {
		return this.outputEnded;
	}

	@Override
	public String getName() {
		return "MetadataRenderer";
	}

	@Override
	public void render(long positionUs, long elapsedRealtimeUs) {
		boolean metadataIsPending = true;

		// Loops only while the last check dispatched something, so several samples already due at
		// positionUs all go out in one call.
		while(true) {
			if (metadataIsPending) {
				this.readSourceMetadata();
				metadataIsPending = this.outputPendingMetadata(positionUs);
				continue;
			}

			return;
		}
	}

	/**
	 * Keeps entry order; an entry whose wrapped format the factory can decode is replaced by its
	 * decoded entries, recursively, while other entries are added as they are.
	 */
	private void decodeMetadataEntries(Metadata metadata, List<Metadata.Entry> decodedEntries) {
		for(int i = 0; i < metadata.length(); ++i) {
			Format entryFormat = metadata.get(i).getWrappedMetadataFormat();
			if (entryFormat != null && this.decoderFactory.canDecode(entryFormat)) {
				MetadataDecoder entryDecoder = this.decoderFactory.createDecoder(entryFormat);
				byte[] rawEntryMetadata = Assertions.checkNotNull(metadata.get(i).getWrappedMetadataBytes());
				this.inputBuffer.clear();
				this.inputBuffer.ensureSpaceForWrite(rawEntryMetadata.length);
				ContentStore.castNonNull(this.inputBuffer.data).put(rawEntryMetadata);
				this.inputBuffer.flip();
				Metadata inMetadata = entryDecoder.decode(this.inputBuffer);
				if (inMetadata != null) {
					this.decodeMetadataEntries(inMetadata, decodedEntries);
				}
			} else {
				decodedEntries.add(metadata.get(i));
			}
		}
	}

	/**
	 * Example: timeUs 12_000_000 with streamOffsetUs 2_000_000 gives 10_000_000; either value
	 * being C.TIME_UNSET fails the argument check.
	 */
	private long toRelativeTimeUs(long timeUs) {
		Assertions.checkArgument(timeUs != C.TIME_UNSET);
		Assertions.checkArgument(this.streamOffsetUs != C.TIME_UNSET);
		return timeUs - this.streamOffsetUs;
	}

	private void dispatchMetadata(Metadata metadata) {
		if (this.handler != null) {
			this.handler.obtainMessage(0, metadata).sendToTarget();
		} else {
			this.deliverMetadata(metadata);
		}

	}

	private void deliverMetadata(Metadata metadata) {
		this.output.onMetadata(metadata);
	}

	private boolean outputPendingMetadata(long positionUs) {
		boolean didOutput = false;
		// With outputImmediately the position is never converted; otherwise an item at 10_000_000
		// with offset 2_000_000 goes out once positionUs reaches 12_000_000.
		if (this.pendingMetadata != null && (this.outputImmediately || this.pendingMetadata.presentationTimeUs <= this.toRelativeTimeUs(positionUs))) {
			this.dispatchMetadata(this.pendingMetadata);
			this.pendingMetadata = null;
			didOutput = true;
		}

		if (this.inputEnded && this.pendingMetadata == null) {
			this.outputEnded = true;
		}

		return didOutput;
	}

	private void readSourceMetadata() {
		if (!this.inputEnded && this.pendingMetadata == null) {
			this.inputBuffer.clear();
			FormatHolder formatHolder = this.getFormatHolder();
			int result = this.readSource(formatHolder, this.inputBuffer, 0);
			// On -4 the buffer holds either end of stream or a sample; on -5 the holder carries a
			// format; other results change nothing.
			if (result == -4) {
				if (this.inputBuffer.isEndOfStream()) {
					this.inputEnded = true;
				} else if (this.inputBuffer.timeUs >= this.getLastResetPositionUs() || BlackoutState.active) {
					this.inputBuffer.subsampleOffsetUs = this.subsampleOffsetUs;
					this.inputBuffer.flip();
					Metadata metadata = ContentStore.castNonNull(this.decoder).decode(this.inputBuffer);
					if (metadata != null) {
						List<Metadata.Entry> entries = new ArrayList<>(metadata.length());
						this.decodeMetadataEntries(metadata, entries);
						// If nothing remains after flattening, no pending item is created and the
						// sample is dropped.
						if (!entries.isEmpty()) {
							this.pendingMetadata = new Metadata(this.toRelativeTimeUs(this.inputBuffer.timeUs), entries);
						}
					}
				}
			} else if (result == -5) {
				Format inputFormat = Assertions.checkNotNull(formatHolder.format);
				this.subsampleOffsetUs = inputFormat.subsampleOffsetUs;
			}
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 0) {
			this.deliverMetadata((Metadata)msg.obj);
			return true;
		} else {
			throw new IllegalStateException();
		}
	}

}
