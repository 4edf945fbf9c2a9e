/*
 * Cuts a time range out of an MP4 file with mp4parser and writes the result as a new MP4 file.
 * Callers set the source path, output directory, output name and start and end times in
 * milliseconds, then call clip(). clip first moves the start and end times onto sync-sample times
 * of the one track that has sync samples. It then walks each track's sample durations to turn
 * those times into sample indexes, wraps every track in a CroppedTrack, builds the movie and
 * writes it under workingPath. Any failure is printed and rethrown as a RuntimeException.
 */
package com.calrefen.ci101.util;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class VideoClip {
    private static final String TAG = "VideoClip";
    private String filePath;
    private String workingPath;
    private String outName;
    private double startTime;
    private double endTime;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setWorkingPath(String workingPath) {
        this.workingPath = workingPath;
    }

    public void setOutName(String outName) {
        this.outName = outName;
    }

    public void setEndTime(double endTime) {
        // Stored in seconds because every time compared in clip() is in seconds; for example 2500
        // ms becomes 2.5.
        this.endTime = endTime / 1000;
    }

    public void setStartTime(double startTime) {
        this.startTime = startTime / 1000;
    }

    public void clip() {
        try {
            Movie movie = MovieCreator.build(filePath);
            List<Track> tracks = movie.getTracks();
            // The original tracks stay in the local list while the movie is emptied, so that only
            // the cropped versions are added back below.
            movie.setTracks(new LinkedList<Track>());
            boolean timeCorrected = false;
            for (Track track : tracks) {
                if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                    // Only one track with sync samples may move the cut points. A second one
                    // throws, so no file is written and the caller gets the failure.
                    if (timeCorrected) {
                        throw new RuntimeException("The startTime has already been corrected by another track with SyncSample. Not Supported.");
                    }
                    // Start rounds down and end rounds up, so the cut can only widen to
                    // sync-sample boundaries; a clip can then start on a sync sample.
                    startTime = correctTimeToSyncSample(track, startTime, false);
                    endTime = correctTimeToSyncSample(track, endTime, true);
                    timeCorrected = true;
                }
            }
            for (Track track : tracks) {
                long currentSample = 0;
                double currentTime = 0;
                // Starting at -1 lets the first sample, at time 0, pass the currentTime > lastTime
                // test.
                double lastTime = -1;
                long startSample = -1;
                long endSample = -1;
                for (int i = 0; i < track.getSampleDurations().length; i++) {
                    long delta = track.getSampleDurations()[i];
                    // startSample ends as the last sample whose start time is at or before
                    // startTime; with 1-second samples and startTime 2.5, samples at 0, 1 and 2
                    // match, so startSample is 2.
                    if (currentTime > lastTime && currentTime <= startTime) {
                        startSample = currentSample;
                    }
                    if (currentTime > lastTime && currentTime <= endTime) {
                        endSample = currentSample;
                    }
                    // Converts a duration in timescale units to seconds; for example 3000 units at
                    // timescale 90000 is about 0.0333 s.
                    double delta2 = (double) delta / (double) track.getTrackMetaData().getTimescale();
                    lastTime = currentTime;
                    currentTime += delta2;
                    currentSample++;
                }
                // Each track gets its own indexes from its own durations, so audio and video are
                // cut at the same times even when their sample rates differ.
                movie.addTrack(new CroppedTrack(track, startSample, endSample));
            }
            Container out = new DefaultMp4Builder().build(movie);
            File file = new File(workingPath);
            file.mkdirs();
            File outVideo = new File(file,outName);
            FileOutputStream fos = new FileOutputStream(outVideo);
            try {
                FileChannel fc = fos.getChannel();
                out.writeContainer(fc);
                // The channel is closed first; the finally block still closes the stream if
                // writing throws.
                fc.close();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Corrects a given time code to its corresponding sync sample's time code.
     * Either rounded up or down.
     *
     * @param track          the track with the sync samples
     * @param cutHere        the video cut time code
     * @param next           <code>true</code> rounds up; <code>false</code> rounds down.
     * @return time code of nearest I-Frame
     */
    public static double correctTimeToSyncSample(Track track,double cutHere, boolean next) {
        // One slot per sync sample; the binarySearch calls below rely on getSyncSamples() being
        // sorted.
        double[] timeOfSyncSamples=new double[track.getSyncSamples().length];

        long currentSample = 0;
        double currentTime = 0;
        for (int i = 0; i < track.getSampleDurations().length; i++) {
            long delta = track.getSampleDurations()[i];

            if (Arrays.binarySearch(track.getSyncSamples(), currentSample + 1) >= 0) {
                // samples always start with 1 but we start with zero therefore +1
                timeOfSyncSamples[Arrays.binarySearch(track.getSyncSamples(), currentSample + 1)] = currentTime;
            }
            currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
            currentSample++;

        }
        // Starts at 0, so rounding down a time before the first sync sample gives 0.
        double previous = 0;
        for (double timeOfSyncSample : timeOfSyncSamples) {
            // The first sync time past cutHere decides the result; with sync times 0, 2 and 4 and
            // cutHere 3, rounding up gives 4 and rounding down gives 2.
            if (timeOfSyncSample > cutHere) {
                if (next) {
                    return timeOfSyncSample;
                } else {
                    return previous;
                }
            }
            previous = timeOfSyncSample;
        }
        // Reached when cutHere is at or after the last sync time; both directions then return that
        // time, so with times 0, 2 and 4 and cutHere 5 the result is 4.
        return timeOfSyncSamples[timeOfSyncSamples.length - 1];
    }
}
