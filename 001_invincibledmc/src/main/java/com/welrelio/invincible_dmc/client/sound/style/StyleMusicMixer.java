/*
 * Renders adaptive stereo music that follows a style rank. setStyle, setGainDb and close write
 * volatile fields that read picks up on the thread that calls it. Each read takes a snapshot of
 * the requested style. prepare then schedules the next segment launch: either a normal
 * continuation in the current playlist, or a transition to the playlist of the other rank band.
 * launch starts that segment as a new Voice on its exact frame. Voices overlap and fade, and are
 * summed into a float buffer that StyleMusicOutput scales and limits. Cursor walks the playlist
 * trees to pick segments. One seeded Random drives both subtrack picks and weighted child picks.
 */
package com.welrelio.invincible_dmc.client.sound.style;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class StyleMusicMixer {
    private final StyleMusicDefinition.Library library;
    private final StyleMusicDefinition definition;
    private final Random random;
    private final List<Voice> voices = new ArrayList<>();
    /**
     * Scratch float mix for up to 2048 stereo frames, which is why each read renders at most 2048
     * frames.
     */
    private final float[] mixed = new float[2048 * 2];
    private final StyleMusicOutput outputStage;

    /**
     * Written by setStyle and read once per loop pass in read. rank is 0..7 and parameter is rank
     * plus progress, so parameter lies in 0..8.
     */
    private volatile Target requestedStyle;
    private volatile boolean closed;
    /**
     * Smoothed style parameter that the track RTPC curves see; read moves it toward the requested
     * parameter.
     */
    private double parameter;
    /**
     * Mixer time in frames since construction. Voice starts, fades, launches and boundaries are
     * all frames on this clock.
     */
    private long clock;
    private String currentPlaylist;
    /**
     * Segment source for currentPlaylist. Normal launches take from it; transition launches
     * replace it with the target cursor.
     */
    private Cursor cursor;
    /**
     * Newest voice; boundaries and transition rules are computed from its segment.
     */
    private Voice main;
    /**
     * Next scheduled launch. It is non-null after every prepare call and is cleared by launch.
     */
    private Pending pending;
    private int transitionCount;

    /**
     * Below rank 5, with distinct low and high playlists, music opens with the definition's entry
     * segment; otherwise the first playlist segment is consumed. With a rank response at rank 5 or
     * more, the voice starts at minus its entry frames. Its entry point then falls on clock 0 and
     * its pre-entry part, lying before frame 0, is never rendered.
     */
    public StyleMusicMixer(StyleMusicDefinition.Library library, int initialRank, double initialProgress, long seed) {
        this.library = library;
        definition = library.definition();
        random = new Random(seed);
        outputStage = new StyleMusicOutput(definition.sampleRate());
        setStyle(initialRank, initialProgress);
        parameter = requestedStyle.parameter();
        currentPlaylist = requestedPlaylist(requestedStyle);
        cursor = entryCursor(currentPlaylist);
        boolean samePlaylist = definition.lowPlaylist().equals(definition.highPlaylist());
        String firstSegment = requestedStyle.rank() < 5 && !samePlaylist
                ? definition.entrySegment()
                : cursor.take();
        long firstEntry = definition.rankResponse() != null && requestedStyle.rank() >= 5
                ? -definition.segments().get(firstSegment).entry()
                : 0L;
        main = new Voice(firstSegment, firstEntry);
        voices.add(main);
    }

    /**
     * Rank is clamped to 0..7 and progress to 0..1, and NaN or infinite progress counts as 0. For
     * example, rank 9 with progress 1.4 gives Target(7, 8.0).
     */
    public void setStyle(int rank, double progress) {
        int boundedRank = Math.max(0, Math.min(7, rank));
        double boundedProgress = Double.isFinite(progress)
                ? Math.max(0.0D, Math.min(1.0D, progress))
                : 0.0D;
        requestedStyle = new Target(boundedRank, boundedRank + boundedProgress);
    }

    public void setGainDb(double gainDb) {
        outputStage.setGainDb(gainDb);
    }

    /**
     * Only sets a flag; every later read returns 0 and leaves output untouched.
     */
    public void close() {
        closed = true;
    }

    /**
     * Returns the frames written: min(requestedFrames, 2048, output.length / 2). The block is
     * split at each pending launch so every segment starts on its exact frame. All voices are
     * rendered for a slice before the clock advances.
     */
    public int read(short[] output, int requestedFrames) {
        if (closed) {
            return 0;
        }
        int total = Math.min(Math.min(requestedFrames, 2048), output.length / 2);
        Arrays.fill(mixed, 0, total * 2, 0.0F);
        int rendered = 0;
        int scheduleSteps = 0;
        while (rendered < total) {
            Target target = requestedStyle;
            prepare(target);
            // A due launch runs before any rendering so the new voice starts on its exact frame.
            // More than 32 launches within one read call means segments of (almost) zero length,
            // and the loop stops with an error.
            if (pending.launch() <= clock) {
                launch();
                if (++scheduleSteps > 32) {
                    throw new IllegalStateException("Music timeline did not advance");
                }
                continue;
            }
            // A slice ends at the pending launch frame or at the end of the block, whichever comes
            // first.
            int count = (int) Math.min(total - rendered, pending.launch() - clock);
            double smoothingSeconds = definition.rankResponse() == null ? 0.15D : definition.rankResponse().smoothingSeconds();
            // One-pole smoothing over count frames. At 48000 Hz, 0.15 s and count 2048, the factor
            // is 1 - exp(-2048 / 7200), about 0.25, so the parameter covers a quarter of the
            // remaining distance.
            double nextParameter = parameter + (target.parameter() - parameter)
                    * (1.0D - Math.exp(-count / (definition.sampleRate() * smoothingSeconds)));
            // The field still holds the old parameter here, so render can ramp each track gain
            // from parameter to nextParameter across the slice.
            for (Voice voice : voices) {
                render(voice, rendered, count, nextParameter);
            }
            parameter = nextParameter;
            clock += count;
            rendered += count;
            // A voice is dropped once the clock reaches its segment end or its fade end, whichever
            // is earlier.
            voices.removeIf(voice -> clock >= Math.min(voice.end(), voice.fadeEnd));
        }
        outputStage.process(mixed, output, total);
        return total;
    }

    /**
     * Rank 5 and above selects the high playlist; lower ranks select the low one.
     */
    private String requestedPlaylist(Target target) {
        return target.rank() >= 5
                ? definition.highPlaylist()
                : definition.lowPlaylist();
    }

    /**
     * With a rank response, entering the high playlist skips its first highSkipSegments segments.
     */
    private Cursor entryCursor(String playlistId) {
        Cursor result = new Cursor(definition.playlists().get(playlistId));
        if (definition.rankResponse() != null && playlistId.equals(definition.highPlaylist())) {
            for (int index = 0; index < definition.rankResponse().highSkipSegments(); index++) {
                result.take();
            }
        }
        return result;
    }

    /**
     * Keeps pending in step with the requested playlist. A transition is scheduled when the
     * requested playlist differs and no transition to it is pending. A normal continuation is
     * scheduled when the playlist matches and nothing is pending for it, so a pending transition
     * to a playlist no longer requested is replaced and cancelled.
     */
    private void prepare(Target target) {
        String targetPlaylist = requestedPlaylist(target);
        if (!targetPlaylist.equals(currentPlaylist)) {
            if (pending == null || !pending.playlist().equals(targetPlaylist)) {
                if (definition.rankResponse() != null) {
                    StyleMusicDefinition.RankResponse response = definition.rankResponse();
                    Cursor targetCursor = entryCursor(targetPlaylist);
                    // Grid spacing in frames. At 48000 Hz, 120 bpm and 1 beat this is 24000. The
                    // minimum of 1 keeps floorDiv from dividing by zero.
                    long period = Math.max(1L,
                            Math.round(definition.sampleRate() * 60.0D / definition.tempo() * response.quantizeBeats()));
                    // The quantize grid is anchored at the current segment's entry point.
                    long entry = main.start + main.segment.entry();
                    // Next grid point strictly after clock, capped at the segment exit and never
                    // before clock. Example: entry 10000, clock 50000 and period 24000 give
                    // floorDiv 1, so the boundary is 10000 + 2 * 24000 = 58000.
                    long boundary = Math.max(clock, Math.min(
                            main.start + main.segment.exit(),
                            entry + (Math.floorDiv(clock - entry, period) + 1L) * period));
                    int responseFade = (int) Math.round(definition.sampleRate() * response.crossfadeSeconds());
                    StyleMusicDefinition.Transition responseTransition = new StyleMusicDefinition.Transition(
                            new String[]{currentPlaylist}, new String[]{targetPlaylist},
                            0, responseFade, responseFade,
                            4, false, false, false, "");
                    // The response segment is only peeked here; launch takes it from targetCursor
                    // when it fires.
                    String responseSegment = targetCursor.peek();
                    pending = new Pending(boundary, boundary, targetPlaylist, responseSegment,
                            targetCursor, responseTransition, false, false);
                    return;
                }
                // Without a rank response, the transition table decides the sync mode, the fades
                // and an optional bridge segment.
                StyleMusicDefinition.Transition transition = transition(main.id, currentPlaylist, targetPlaylist);
                Cursor targetCursor = new Cursor(definition.playlists().get(targetPlaylist));
                // A bridge segment plays first and is not drawn from the target cursor.
                String targetSegment = transition.bridge().isEmpty() ? targetCursor.peek() : transition.bridge();
                long boundary = boundary(transition.sync());
                StyleMusicDefinition.Segment targetDefinition = definition.segments().get(targetSegment);
                boolean preEntry = transition.bridge().isEmpty()
                        ? transition.preEntry()
                        : transition.bridgePreEntry();
                // With pre-entry, the target launches its entry length early so its lead-in is
                // heard before the boundary. The next line clamps that launch to clock if the
                // moment has already passed.
                long launch = preEntry ? boundary - targetDefinition.entry() : boundary;
                pending = new Pending(Math.max(clock, launch), boundary, targetPlaylist, targetSegment,
                        targetCursor, transition, false, preEntry);
            }
        } else if (pending == null || !pending.playlist().equals(currentPlaylist)) {
            // Same playlist: the next segment is launched so that its entry point meets the
            // current segment's exit. The shared cursor is only peeked until the launch.
            String nextSegment = cursor.peek();
            long boundary = main.start + main.segment.exit();
            long launch = Math.max(clock,
                    boundary - definition.segments().get(nextSegment).entry());
            pending = new Pending(launch, boundary, currentPlaylist, nextSegment, cursor, null, true, true);
        }
    }

    /**
     * Scans the table from last to first, so later rules win. A rule matches when its from list
     * holds the current segment id, the source playlist or "-1", and its to list holds the
     * destination or "-1". If none matches, a built-in rule with "-1" on both sides is returned.
     */
    private StyleMusicDefinition.Transition transition(String segmentId, String source, String destination) {
        StyleMusicDefinition.Transition[] transitions = definition.transitions();
        for (int index = transitions.length - 1; index >= 0; index--) {
            StyleMusicDefinition.Transition candidate = transitions[index];
            boolean from = Arrays.asList(candidate.from()).contains(segmentId)
                    || Arrays.asList(candidate.from()).contains(source)
                    || Arrays.asList(candidate.from()).contains("-1");
            boolean to = Arrays.asList(candidate.to()).contains(destination)
                    || Arrays.asList(candidate.to()).contains("-1");
            if (from && to) {
                return candidate;
            }
        }
        return new StyleMusicDefinition.Transition(
                new String[]{"-1"}, new String[]{"-1"},
                3, 4_800, 4_800, 4,
                true, true, false, "");
    }

    /**
     * Returns the transition frame for a sync mode, never before clock. Mode 7 waits for the
     * segment exit; mode 5 takes the first marker after clock, or the exit if there is none. Modes
     * 2 and 3 round up to the next bar or beat from the entry point, capped at the exit, and any
     * other mode switches at once. At 48000 Hz, 120 bpm and 4 beats per bar, mode 2 has a period
     * of 96000 frames, so entry 0 and clock 50000 give 96000.
     */
    private long boundary(int sync) {
        long entry = main.start + main.segment.entry();
        long exit = main.start + main.segment.exit();
        if (sync == 7) {
            return Math.max(clock, exit);
        }
        if (sync == 5) {
            long boundary = Math.max(clock, exit);
            for (int marker : main.segment.markers()) {
                long markerFrame = main.start + marker;
                if (markerFrame > clock) {
                    boundary = Math.min(boundary, markerFrame);
                }
            }
            return boundary;
        }
        if (sync == 2 || sync == 3) {
            long period = Math.round(definition.sampleRate() * 60.0D / definition.tempo()
                    * (sync == 2 ? definition.beatsPerBar() : 1));
            return Math.max(clock, Math.min(exit, entry + (Math.floorDiv(clock - entry, period) + 1L) * period));
        }
        return clock;
    }

    /**
     * Places the pending segment so its entry point lands on the boundary frame, and sets fades on
     * the outgoing voices. Normal launches leave the old main untouched, so its tail past the exit
     * plays until its segment end.
     */
    private void launch() {
        Pending launching = pending;
        // Rank-response transitions fade every voice not already fading, linearly (curve 4), over
        // the rule's fade starting at the boundary.
        boolean responsive = !launching.normal() && definition.rankResponse() != null;
        if (responsive) {
            for (Voice voice : voices) {
                if (voice.fadeStart != Long.MAX_VALUE) {
                    continue;
                }
                voice.fadeStart = launching.boundary();
                voice.fadeEnd = launching.boundary() + launching.rule().fade();
                voice.fadeCurve = 4;
            }
            transitionCount++;
        } else if (!launching.normal()) {
            StyleMusicDefinition.Transition transition = launching.rule();
            // The fade is placed to end at boundary plus fadeOffset. Example: boundary 96000,
            // offset 4800 and fade 4800 fade from 96000 to 100800.
            main.fadeStart = launching.boundary() + transition.fadeOffset() - transition.fade();
            main.fadeEnd = main.fadeStart + transition.fade();
            main.fadeCurve = transition.curve();
            // A zero-length fade with postExit lets the old segment play on. It runs to its full
            // end when the boundary is its exit; otherwise it is cut at the boundary.
            if (transition.fade() == 0 && transition.postExit()) {
                main.fadeStart = Long.MAX_VALUE;
                main.fadeEnd = launching.boundary() == main.start + main.segment.exit()
                        ? main.end()
                        : launching.boundary();
            }
            transitionCount++;
        }
        cursor = launching.cursor();
        // A bridge segment was not taken from the cursor, so the cursor keeps its next segment for
        // the launch after the bridge.
        if (launching.normal() || launching.rule().bridge().isEmpty()) {
            cursor.take();
        }
        currentPlaylist = launching.playlist();
        StyleMusicDefinition.Segment targetDefinition = definition.segments().get(launching.segment());
        main = new Voice(launching.segment(), launching.boundary() - targetDefinition.entry());
        // Frames before audibleStart are silent. Without pre-entry, the new segment's lead-in is
        // therefore muted up to the boundary.
        main.audibleStart = launching.preEntry() ? launching.launch() : launching.boundary();
        if (responsive) {
            // The new main fades in from its audible start to the end of the outgoing fade.
            main.fadeInEnd = launching.boundary() + launching.rule().fade();
        }
        voices.add(main);
        // At most 8 voices are kept; the oldest is dropped at once, without a fade.
        if (voices.size() > 8) {
            voices.remove(0);
        }
        pending = null;
    }

    /**
     * Adds count frames of one voice into mixed, starting at outputStart. Each track's RTPC gain
     * ramps linearly from the current parameter to targetParameter across the slice. That gain is
     * then multiplied by clip automation, the fade-out and the fade-in. Clip frames are limited to
     * the clip span, the voice's audible start, and its end or fade end.
     */
    private void render(Voice voice, int outputStart, int count, double targetParameter) {
        long localStart = clock - voice.start;
        for (int trackIndex = 0; trackIndex < voice.segment.tracks().length; trackIndex++) {
            StyleMusicDefinition.Track track = voice.segment.tracks()[trackIndex];
            double oldGain = track.gain() * rtpcGain(track.rtpc(), parameter);
            double newGain = track.gain() * rtpcGain(track.rtpc(), targetParameter);
            // Tracks that are silent at both parameter values are skipped.
            if (oldGain < 0.00001D && newGain < 0.00001D) {
                continue;
            }
            for (StyleMusicDefinition.Clip clip : track.clips()) {
                // Track type 1 plays only the clips on the subtrack this voice picked.
                if (track.type() == 1
                        && clip.subtrack() != voice.subtracks[trackIndex]) {
                    continue;
                }
                int start = (int) Math.max(0L, Math.max(clip.start() - localStart, voice.audibleStart - clock));
                int end = (int) Math.min(count, Math.min((long) clip.start() + clip.length() - localStart,
                        Math.min(voice.end(), voice.fadeEnd) - clock));
                short[] source = library.audio().get(clip.source());
                // Sources are interleaved stereo shorts, so a frame is two entries.
                int sourceFrames = source.length / 2;
                for (int frame = start; frame < end; frame++) {
                    long clipTime = localStart + frame - clip.start();
                    long sourceTime = clip.offset() + clipTime;
                    // Non-looping clips are silent outside their source. Looping clips wrap with
                    // floorMod: a 1000-frame source read at time 1250 uses frame 250.
                    if (!clip.loop() && (sourceTime < 0L || sourceTime >= sourceFrames)) {
                        continue;
                    }
                    int sourceIndex = Math.floorMod(sourceTime, sourceFrames) * 2;
                    double gain = oldGain + (newGain - oldGain) * frame / Math.max(1, count);
                    for (StyleMusicDefinition.Automation automation : clip.automation()) {
                        double value = curve(automation.points(), (double) clipTime / definition.sampleRate(),
                                automation.type() == 0 ? 0.0D : 1.0D);
                        // Automation type 0 is an offset around unity with default 0, floored at
                        // 0. Other types multiply directly, with default 1.
                        gain *= automation.type() == 0 ? Math.max(0.0D, 1.0D + value) : value;
                    }
                    // The fade-out is skipped when fadeEnd does not exceed fadeStart, which also
                    // avoids dividing by zero.
                    if (clock + frame >= voice.fadeStart && voice.fadeEnd > voice.fadeStart) {
                        double t = (double) (clock + frame - voice.fadeStart) / (voice.fadeEnd - voice.fadeStart);
                        gain *= 1.0D - ease(t, voice.fadeCurve);
                    }
                    // fadeInEnd stays 0 unless a responsive launch set it, so only such voices
                    // fade in.
                    if (clock + frame < voice.fadeInEnd) {
                        gain *= ease((double) (clock + frame - voice.audibleStart)
                                / (voice.fadeInEnd - voice.audibleStart), 4);
                    }
                    int targetIndex = (outputStart + frame) * 2;
                    mixed[targetIndex] += (float) (source[sourceIndex] * gain);
                    mixed[targetIndex + 1] += (float) (source[sourceIndex + 1] * gain);
                }
            }
        }
    }

    /**
     * Treats the curve as an offset from unity gain: no points gives 1, and results below 0 become
     * 0.
     */
    public static double rtpcGain(double[][] points, double value) {
        return Math.max(0.0D, 1.0D + curve(points, value, 0.0D));
    }

    /**
     * Expects points of {x, y, shape} sorted by x. Values at or before the first x, or at or past
     * the last x, return the end y. Values in between ease from one neighbour to the next using
     * the left point's shape. Example: points {0, 0, 4} and {1, -1, 4} at 0.25 give -0.25, so
     * rtpcGain returns 0.75.
     */
    public static double curve(double[][] points, double value, double defaultValue) {
        if (points.length == 0) {
            return defaultValue;
        }
        if (value <= points[0][0]) {
            return points[0][1];
        }
        for (int index = 1; index < points.length; index++) {
            double[] right = points[index];
            if (value < right[0]) {
                double[] left = points[index - 1];
                double progress = (value - left[0]) / (right[0] - left[0]);
                return left[1] + (right[1] - left[1]) * ease(progress, (int) left[2]);
            }
        }
        return points[points.length - 1][1];
    }

    /**
     * Maps progress, clamped to 0..1, through the numbered shape. Shape 4 and any unlisted number
     * are linear, and shape 9 stays at 0. At t = 0.5, shape 8 gives 0.125 and shape 0 gives 0.875.
     */
    static double ease(double progress, int curve) {
        double t = Math.max(0.0D, Math.min(1.0D, progress));
        return switch (curve) {
            case 0 -> 1.0D - Math.pow(1.0D - t, 3.0D);
            case 1 -> Math.sin(t * Math.PI / 2.0D);
            case 2 -> t * (3.0D - t) * 0.5D;
            case 3 -> {
                if (t <= 0.5D) {
                    yield Math.sin(Math.PI * t) * 0.5D;
                }
                yield 1.0D - Math.sin(Math.PI * (1.0D - t)) * 0.5D;
            }
            case 5 -> sCurve(t);
            case 6 -> (t + 1.0D) * t * 0.5D;
            case 7 -> 1.0D - Math.cos(t * Math.PI / 2.0D);
            case 8 -> t * t * t;
            case 9 -> 0.0D;
            default -> t;
        };
    }

    public long clock() {
        return clock;
    }

    // Polynomial approximation of an S-shaped curve, clamped to [0, 1].
    private static double sCurve(double progress) {
        if (progress <= 0.0D || progress >= 1.0D) {
            return progress;
        }
        double valueSquared = 3.1415927D * progress * 3.1415927D * progress;
        return Math.max(0.0D, Math.min(1.0D,
                ((((0.00048483399D * valueSquared) - 0.01961384D) * valueSquared) + 0.24767479D)
                        * valueSquared + 0.00069670216D));
    }

    public String playlist() {
        return currentPlaylist;
    }

    public String segment() {
        return main.id;
    }

    public int transitions() {
        return transitionCount;
    }

    public String requestedPlaylist() {
        return requestedPlaylist(requestedStyle);
    }

    /**
     * Returns -1 unless a transition, rather than a normal continuation, is pending.
     */
    public long transitionBoundary() {
        return pending == null || pending.normal() ? -1L : pending.boundary();
    }

    /**
     * One scheduled segment instance. start is the clock frame of segment position 0 and may be
     * negative.
     */
    private final class Voice {
        private final String id;
        private final StyleMusicDefinition.Segment segment;
        private final long start;
        private final int[] subtracks;
        /**
         * Frames before audibleStart are not rendered; it defaults to start.
         */
        private long audibleStart;
        private long fadeInEnd;
        /**
         * Long.MAX_VALUE in fadeStart or fadeEnd means no fade is scheduled.
         */
        private long fadeStart = Long.MAX_VALUE;
        private long fadeEnd = Long.MAX_VALUE;
        private int fadeCurve = 4;

        private Voice(String id, long start) {
            this.id = id;
            segment = definition.segments().get(id);
            this.start = start;
            audibleStart = start;
            // Picks one subtrack per track from the distinct subtrack numbers of its clips; a
            // track with no clips keeps 0. The draw uses the mixer's seeded Random, so picks
            // repeat for the same seed and call order.
            subtracks = new int[segment.tracks().length];
            for (int trackIndex = 0; trackIndex < subtracks.length; trackIndex++) {
                int[] available = Arrays.stream(segment.tracks()[trackIndex].clips())
                        .mapToInt(StyleMusicDefinition.Clip::subtrack)
                        .distinct()
                        .toArray();
                if (available.length > 0) {
                    subtracks[trackIndex] = available[random.nextInt(available.length)];
                }
            }
        }

        private long end() {
            return start + segment.duration();
        }
    }

    private record Target(int rank, double parameter) {
    }

    /**
     * launch is the frame at which the voice is added; boundary is the frame its entry point
     * aligns to. normal marks a same-playlist continuation, and rule is null in that case.
     */
    private record Pending(long launch, long boundary, String playlist, String segment,
                           Cursor cursor, StyleMusicDefinition.Transition rule, boolean normal,
                           boolean preEntry) {
    }

    /**
     * Walks a playlist tree depth-first with a stack of frames and yields leaf segment ids. peek
     * caches the next id so repeated peeks do not advance, and take consumes it. history keeps
     * recent random picks per node, keyed by identity.
     */
    private final class Cursor {
        private final StyleMusicDefinition.Playlist root;
        private final Deque<Frame> stack = new ArrayDeque<>();
        private final Map<StyleMusicDefinition.Playlist, Deque<Integer>> history = new IdentityHashMap<>();
        private String cached;

        private Cursor(StyleMusicDefinition.Playlist root) {
            this.root = root;
            stack.push(new Frame(root));
        }

        private String peek() {
            if (cached == null) {
                cached = advance();
            }
            return cached;
        }

        private String take() {
            String value = peek();
            cached = null;
            return value;
        }

        /**
         * A leaf returns its segment each time it is visited. A node with loops 0 repeats forever;
         * a nonzero count pops it after that many passes. Mode 3 nodes pick one random child per
         * pass, other modes visit children in order, and an empty stack restarts from the root.
         */
        private String advance() {
            int steps = 0;
            // The step limit makes a tree that never reaches a leaf fail instead of spinning.
            while (steps++ < 8_192) {
                if (stack.isEmpty()) {
                    stack.push(new Frame(root));
                }
                Frame frame = stack.peek();
                StyleMusicDefinition.Playlist playlist = frame.node;
                if (playlist.loops() != 0 && frame.iteration >= playlist.loops()) {
                    stack.pop();
                    continue;
                }
                if (playlist.children().length == 0) {
                    frame.iteration++;
                    return playlist.segment();
                }
                int childCount = playlist.mode() == 3
                        ? 1
                        : playlist.children().length;
                if (frame.index >= childCount) {
                    frame.iteration++;
                    frame.index = 0;
                    continue;
                }
                int childIndex = playlist.mode() == 3
                        ? select(playlist)
                        : frame.index;
                frame.index++;
                stack.push(new Frame(playlist.children()[childIndex]));
            }
            throw new IllegalStateException("Unplayable music playlist");
        }

        /**
         * Weighted draw over the children not in recent, each weight counted as at least 1.
         * Example: weights 2, 1, 1 with child 0 recent give a total of 2 and pick child 1 or 2
         * evenly. History is trimmed to min(avoidRepeat, children - 1), so at least one child
         * stays eligible.
         */
        private int select(StyleMusicDefinition.Playlist playlist) {
            Deque<Integer> recent = history.computeIfAbsent(playlist, ignored -> new ArrayDeque<>());
            int total = 0;
            for (int index = 0; index < playlist.children().length; index++) {
                if (!recent.contains(index)) {
                    total += Math.max(1, playlist.children()[index].weight());
                }
            }
            int selected = random.nextInt(total);
            for (int index = 0; index < playlist.children().length; index++) {
                if (recent.contains(index)) {
                    continue;
                }
                selected -= Math.max(1, playlist.children()[index].weight());
                if (selected < 0) {
                    recent.addLast(index);
                    while (recent.size() > Math.min(playlist.avoidRepeat(), playlist.children().length - 1)) {
                        recent.removeFirst();
                    }
                    return index;
                }
            }
            throw new IllegalStateException("Invalid music selection");
        }
    }

    /**
     * iteration counts completed passes over the node; index is the next child to visit.
     */
    private static final class Frame {
        private final StyleMusicDefinition.Playlist node;
        private int iteration;
        private int index;

        private Frame(StyleMusicDefinition.Playlist node) {
            this.node = node;
        }
    }
}
