/*
 * Extracts the features of a 20-second click track at 120 BPM and checks the vector's length, the
 * tempo in its first element, and the peak of the range after it.
 */
package com.fenrerix.audiokern.bpm;

import static org.junit.Assert.assertEquals;

import com.fenrerix.jipes.math.Floats;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FeatureExtractorTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void featuresOfAClickTrack() throws Exception {
        final File wav = ClickTrack.write(folder.newFile("click.wav"), 120, 20);
        final float[] features = new FeatureExtractor().getFeatures(wav);
        assertEquals(13, features.length);
        assertEquals(120, features[0], 120 * 0.04);
        // copyOfRange excludes index 11, so elements 1 through 10 must peak at 1; elements 11 and
        // 12 are not checked.
        assertEquals(1f, Floats.max(Arrays.copyOfRange(features, 1, 11)), 1e-6);
    }
}
