/*
 * Parses a style music definition from JSON with Gson, then checks its counts, ranges and
 * cross-references before returning it. read parses and validates. load then opens each declared
 * OGG source, checks its exact byte length and SHA-256 digest, and decodes it to two 16-bit
 * samples per frame. It wraps the results, with the definition, in a Library. Validation caps
 * sizes, counts and playlist depth, and every failure surfaces as an IOException with a short
 * message.
 */
package com.welrelio.invincible_dmc.client.sound.style;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

public record StyleMusicDefinition(int format,
		@SerializedName("sample_rate") int sampleRate,
		@SerializedName("low_playlist") String lowPlaylist,
		@SerializedName("high_playlist") String highPlaylist,
		@SerializedName("entry_segment") String entrySegment,
		double tempo,
		@SerializedName("beats_per_bar") int beatsPerBar,
		Map<String, Source> sources,
		Map<String, Segment> segments,
		Map<String, Playlist> playlists,
		Transition[] transitions,
		@SerializedName("end_fade") EndFade endFade,
		@SerializedName("rank_response") RankResponse rankResponse) {

	/**
	 * Builds a definition without a rank response; validate skips the rank checks when that field
	 * is null.
	 */
	public StyleMusicDefinition(int format, int sampleRate, String lowPlaylist, String highPlaylist, String entrySegment,
			double tempo, int beatsPerBar, Map<String, Source> sources, Map<String, Segment> segments,
			Map<String, Playlist> playlists, Transition[] transitions, EndFade endFade) {
		this(format, sampleRate, lowPlaylist, highPlaylist, entrySegment, tempo, beatsPerBar, sources, segments, playlists, transitions, endFade, null);
	}

	/**
	 * Gson yields null for empty input, which is rejected here. Otherwise validation runs before
	 * the value is returned, so a definition from read has passed every check in validate.
	 */
	public static StyleMusicDefinition read(Reader reader) throws IOException {
		StyleMusicDefinition value = new Gson().fromJson(reader, StyleMusicDefinition.class);
		if (value == null) {
			throw new IOException("Empty style music definition");
		} else {
			value.validate();
			return value;
		}
	}

	/**
	 * Expects a validated definition, with non-null sources, positive sizes and lowercase hex
	 * digests. Each source is read, verified, decoded and stored under its key; the first bad
	 * source aborts the whole load.
	 */
	public Library load(ResourceOpener opener, AudioDecoder decoder) throws IOException {
		Map<String, short[]> audio = new HashMap<>();
		for (Map.Entry<String, Source> entry : sources.entrySet()) {
			Source source = entry.getValue();
			byte[] encoded;
			// One byte past the declared size so oversized files are detected.
			try (InputStream input = opener.open(source.resource())) {
				encoded = input.readNBytes(source.bytes() + 1);
			}
			// A shorter result means a truncated file and a longer one means more data than
			// declared; both fail before hashing.
			if (encoded.length != source.bytes()) {
				throw new IOException("Invalid OGG length: " + entry.getKey());
			}
			try {
				// HexFormat.of() prints lowercase, matching the lowercase-only digests that
				// validate accepts.
				String digest = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(encoded));
				if (!digest.equals(source.sha256())) {
					throw new IOException("Invalid OGG hash: " + entry.getKey());
				}
			} catch (NoSuchAlgorithmException e) {
				throw new IOException(e);
			}
			short[] samples = decoder.decode(encoded, source.frames(), sampleRate);
			// Two shorts per frame, so 48,000 frames must decode to 96,000 samples.
			require(samples != null && samples.length == source.frames() * 2, "Invalid decoded audio length");
			audio.put(entry.getKey(), samples);
		}
		// Map.copyOf makes the key map unmodifiable; the sample arrays inside stay shared and
		// writable.
		return new Library(this, Map.copyOf(audio));
	}

	private void validate() throws IOException {
		// Checked first because later bounds use sampleRate: sampleRate * 600 is 28,800,000
		// frames, ten minutes at 48 kHz.
		require(format == 2 && sampleRate == 48000, "Unsupported music format");
		if (rankResponse != null) {
			require(Double.isFinite(rankResponse.quantizeBeats()) && rankResponse.quantizeBeats() >= 0.125 && rankResponse.quantizeBeats() <= 1.0
					&& Double.isFinite(rankResponse.crossfadeSeconds()) && rankResponse.crossfadeSeconds() >= 0.02 && rankResponse.crossfadeSeconds() <= 1.0
					&& Double.isFinite(rankResponse.smoothingSeconds()) && rankResponse.smoothingSeconds() >= 0.01 && rankResponse.smoothingSeconds() <= 1.0
					&& rankResponse.highSkipSegments() >= 0 && rankResponse.highSkipSegments() <= 16, "Invalid rank response");
		}
		require(Double.isFinite(tempo) && tempo >= 30 && tempo <= 300 && beatsPerBar >= 1 && beatsPerBar <= 12, "Invalid music meter");
		if (endFade != null) {
			require(Double.isFinite(endFade.seconds()) && endFade.seconds() >= 0.1 && endFade.seconds() <= 10 && endFade.curve() >= 0 && endFade.curve() <= 8, "Invalid music end fade");
		}
		require(sources != null && !sources.isEmpty() && sources.size() <= 128, "Invalid sources");
		require(segments != null && !segments.isEmpty() && segments.size() <= 256, "Invalid segments");
		// The low and high playlist names and the entry segment must all resolve to keys in their
		// maps.
		require(playlists != null && playlists.size() <= 64 && playlists.containsKey(lowPlaylist) && playlists.containsKey(highPlaylist) && segments.containsKey(entrySegment), "Missing music route");
		long decoded = 0;
		long encoded = 0;
		for (Source source : sources.values()) {
			require(source != null && source.frames() > 0 && source.frames() <= sampleRate * 600
					&& source.resource() != null && source.resource().endsWith(".ogg")
					&& source.bytes() > 0 && source.bytes() <= 32 * 1024 * 1024
					&& source.sha256() != null && source.sha256().matches("[0-9a-f]{64}"), "Invalid OGG source");
			// Four bytes per decoded frame, two 16-bit samples. For example, a ten-minute source
			// is 28,800,000 frames, about 115 MB of PCM, so two such sources fit the 256 MiB total
			// but three do not.
			decoded += source.frames() * 4L;
			encoded += source.bytes();
		}
		require(decoded <= 256 * 1024 * 1024L, "Music exceeds 256 MiB PCM budget");
		require(encoded <= 128 * 1024 * 1024L, "Music exceeds 128 MiB encoded budget");
		// Positions are in frames: entry must precede exit, and exit and every marker must lie
		// within duration.
		for (Segment segment : segments.values()) {
			require(segment != null && segment.entry() >= 0 && segment.exit() > segment.entry()
					&& segment.duration() >= segment.exit() && segment.duration() <= sampleRate * 600
					&& segment.markers() != null && segment.tracks() != null && segment.tracks().length <= 16, "Invalid music segment");
			for (int marker : segment.markers()) require(marker >= 0 && marker <= segment.duration(), "Invalid marker");
			for (Track track : segment.tracks()) {
				require(track != null && (track.type() == 0 || track.type() == 1)
						&& Double.isFinite(track.gain()) && track.gain() >= 0 && track.gain() <= 8
						&& track.clips() != null && track.clips().length <= 512, "Invalid track");
				validateCurve(track.rtpc());
				for (Clip clip : track.clips()) {
					require(clip != null && sources.containsKey(clip.source()) && clip.subtrack() >= 0 && clip.subtrack() < 16
							&& clip.length() > 0 && clip.length() <= sampleRate * 600
							&& Math.abs((long) clip.start()) <= sampleRate * 600L && Math.abs((long) clip.offset()) <= sampleRate * 600L
							&& clip.automation() != null && clip.automation().length <= 8, "Invalid clip");
					for (Automation automation : clip.automation()) {
						// Only automation types 0, 3 and 4 are accepted, and each carries a curve
						// checked like the track curve.
						require(automation != null && (automation.type() == 0 || automation.type() == 3 || automation.type() == 4), "Unsupported automation");
						validateCurve(automation.points());
					}
				}
			}
		}
		// Each top-level playlist gets a fresh one-element counter shared through its recursion,
		// so the 2048-node cap applies per top-level tree rather than across all playlists.
		for (Playlist playlist : playlists.values()) validatePlaylist(playlist, 0, new int[1]);
		require(transitions != null && transitions.length <= 128, "Invalid transition rules");
		for (Transition transition : transitions) {
			// An empty bridge means no bridge; otherwise it must name a segment. fade is capped at
			// sampleRate * 30, which is 1,440,000, thirty seconds of frames at 48 kHz.
			require(transition != null && transition.from() != null && transition.to() != null && transition.from().length > 0 && transition.to().length > 0
					&& transition.fade() >= 0 && transition.fade() <= sampleRate * 30
					&& Math.abs((long) transition.fadeOffset()) <= sampleRate * 30L && transition.bridge() != null
					&& (transition.bridge().isEmpty() || segments.containsKey(transition.bridge())), "Invalid transition");
			require(transition.sync() == 0 || transition.sync() == 2 || transition.sync() == 3
							|| transition.sync() == 5 || transition.sync() == 7,
					"Unsupported transition sync");
			require(transition.curve() >= 0 && transition.curve() <= 8, "Unsupported transition fade curve");
		}
	}

	/**
	 * Walks a playlist tree depth-first. depth is 0 at the root, so 17 levels pass. count[0] is
	 * incremented for every node before the check, so the 2049th node fails.
	 */
	private void validatePlaylist(Playlist playlist, int depth, int[] count) throws IOException {
		require(playlist != null && depth <= 16 && ++count[0] <= 2048 && playlist.children() != null
				&& playlist.loops() >= 0 && playlist.loops() <= 16 && playlist.weight() >= 0
				&& playlist.weight() <= 1_000_000 && playlist.avoidRepeat() >= 0, "Invalid playlist");
		// A node with no children is a leaf and must name an existing segment; only nodes with
		// children are checked for mode and child count.
		if (playlist.children().length == 0) require(segments.containsKey(playlist.segment()), "Missing playlist segment");
		else {
			require(playlist.children().length <= 64 && (playlist.mode() == 0 || playlist.mode() == 3), "Unsupported playlist mode");
			for (Playlist child : playlist.children()) validatePlaylist(child, depth + 1, count);
		}
	}

	/**
	 * Points are rows of three: x values must not decrease, y must lie within -1 to 1, and the
	 * third must be an integer from 0 to 9. Starting last at -Double.MAX_VALUE lets any finite
	 * first x pass.
	 */
	private static void validateCurve(double[][] points) throws IOException {
		require(points != null && points.length <= 128, "Invalid curve");
		double last = -Double.MAX_VALUE;
		for (double[] point : points) {
			require(point != null && point.length == 3 && Double.isFinite(point[0]) && Double.isFinite(point[1])
					&& point[0] >= last && point[1] >= -1 && point[1] <= 1 && point[2] >= 0 && point[2] <= 9 && point[2] == Math.rint(point[2]), "Invalid curve point");
			last = point[0];
		}
	}

	/**
	 * Validation errors share the exception type of I/O failures, so callers of read and load
	 * handle one kind.
	 */
	private static void require(boolean condition, String message) throws IOException {
		if (!condition) throw new IOException(message);
	}

	@SerializedName("sample_rate") public int sampleRate() { return sampleRate; }
	@SerializedName("low_playlist") public String lowPlaylist() { return lowPlaylist; }
	@SerializedName("high_playlist") public String highPlaylist() { return highPlaylist; }
	@SerializedName("entry_segment") public String entrySegment() { return entrySegment; }
	@SerializedName("beats_per_bar") public int beatsPerBar() { return beatsPerBar; }
	@SerializedName("end_fade") public EndFade endFade() { return endFade; }
	@SerializedName("rank_response") public RankResponse rankResponse() { return rankResponse; }

	/**
	 * Supplied by the caller. ResourceOpener maps a source resource path to a stream, and
	 * AudioDecoder turns verified bytes into samples for the given frame count and rate.
	 */
	public interface ResourceOpener { InputStream open(String resource) throws IOException; }
	public interface AudioDecoder { short[] decode(byte[] encoded, int frames, int sampleRate) throws IOException; }
	public record Library(StyleMusicDefinition definition, Map<String, short[]> audio) {}
	public record EndFade(double seconds, int curve) {}
	public record RankResponse(@SerializedName("quantize_beats") double quantizeBeats,
			@SerializedName("crossfade_seconds") double crossfadeSeconds,
			@SerializedName("smoothing_seconds") double smoothingSeconds,
			@SerializedName("high_skip_segments") int highSkipSegments) {
		@SerializedName("quantize_beats") public double quantizeBeats() { return quantizeBeats; }
		@SerializedName("crossfade_seconds") public double crossfadeSeconds() { return crossfadeSeconds; }
		@SerializedName("smoothing_seconds") public double smoothingSeconds() { return smoothingSeconds; }
		@SerializedName("high_skip_segments") public int highSkipSegments() { return highSkipSegments; }
	}
	/**
	 * frames and bytes are the decoded length and the exact file size; sha256 is the lowercase hex
	 * digest of the file bytes.
	 */
	public record Source(String resource, int frames, int bytes, String sha256) {}
	public record Segment(int duration, int entry, int exit, int[] markers, Track[] tracks) {}
	public record Track(int type, double gain, double[][] rtpc, Clip[] clips) {}
	public record Clip(String source, int subtrack, boolean loop, int start, int offset, int length, Automation[] automation) {}
	public record Automation(int type, double[][] points) {}
	public record Playlist(String segment, int mode, int loops, int weight,
			@SerializedName("avoid_repeat") int avoidRepeat, Playlist[] children) {
		@SerializedName("avoid_repeat") public int avoidRepeat() { return avoidRepeat; }
	}
	public record Transition(String[] from, String[] to, int sync, int fade,
			@SerializedName("fade_offset") int fadeOffset, int curve,
			@SerializedName("post_exit") boolean postExit,
			@SerializedName("pre_entry") boolean preEntry,
			@SerializedName("bridge_pre_entry") boolean bridgePreEntry,
			String bridge) {
		@SerializedName("fade_offset") public int fadeOffset() { return fadeOffset; }
		@SerializedName("post_exit") public boolean postExit() { return postExit; }
		@SerializedName("pre_entry") public boolean preEntry() { return preEntry; }
		@SerializedName("bridge_pre_entry") public boolean bridgePreEntry() { return bridgePreEntry; }
	}
}
