/*
 * Builds a four-tree forest from a small text model and checks its votes, the share of each vote,
 * tie breaking, gzipped and binary loading, regression averaging and the refusal of a model
 * without trees. Each model is written to a temporary file and passed to the constructors as a
 * URL. The binary model comes from a loaded classifier's toBinary output, so both loaders see the
 * same trees.
 */
package com.fenrerix.core.ml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.SortedMap;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RandomForestTest {

    /**
     * The four trees cover a less-or-equal threshold, set membership with a nested greater-than
     * threshold, set non-membership and a plain greater-than threshold.
     */
    private static final byte[] MODEL = ("RandomForest with 4 trees\n"
            + "Tree 0:\nIf (feature 0 <= 10.0)\n Predict: 1.0\nElse\n Predict: 2.0\n"
            + "Tree 1:\nIf (feature 1 in {1.0,2.0})\n Predict: 1.0\nElse\n If (feature 0 > 20.0)\n  Predict: 3.0\n Else\n  Predict: 2.0\n"
            + "Tree 2:\nIf (feature 1 not in {1.0})\n Predict: 2.0\nElse\n Predict: 1.0\n"
            + "Tree 3:\nIf (feature 0 > 40.0)\n Predict: 3.0\nElse\n Predict: 1.0\n").getBytes(StandardCharsets.US_ASCII);
    /**
     * Every tree answers 1: 5 <= 10, 1 is in {1, 2}, 1 is in {1}, and 5 is not above 40.
     */
    private static final float[] ALL_ONE = {5, 1};
    /**
     * Tree 0 says 2 because 30 > 10. Tree 1 says 3 because 5 is outside {1, 2} and 30 > 20. Tree 2
     * says 2 because 5 is not in {1}. Tree 3 says 1 because 30 <= 40.
     */
    private static final float[] MIXED = {30, 5};
    /**
     * Like MIXED, except that 50 > 40 makes tree 3 say 3, so the votes are 2, 3, 2, 3.
     */
    private static final float[] TIE = {50, 5};

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    // gzipped when the name ends in .gz, as the loader expects
    private URL write(final String name, final byte[] data) throws IOException {
        final File file = folder.newFile(name);
        try (OutputStream out = name.endsWith(".gz") ? new GZIPOutputStream(new FileOutputStream(file)) : new FileOutputStream(file)) {
            out.write(data);
        }
        return file.toURI().toURL();
    }

    @Test
    public void classifierVotesOnEachKindOfSplit() throws Exception {
        final RandomForestClassifier classifier = new RandomForestClassifier(write("model.txt", MODEL));
        assertEquals(Arrays.asList(1f, 1f, 1f, 1f), classifier.votes(ALL_ONE));
        assertEquals(Arrays.asList(2f, 3f, 2f, 1f), classifier.votes(MIXED));
        final SortedMap<Float, Float> distribution = classifier.voteDistribution(MIXED);
        assertEquals(Arrays.asList(1f, 2f, 3f), Arrays.asList(distribution.keySet().toArray()));
        // Shares of the four MIXED votes, with keys in ascending order: one for 1, two for 2, one
        // for 3.
        assertEquals(Arrays.asList(0.25f, 0.5f, 0.25f), Arrays.asList(distribution.values().toArray()));
        assertEquals(2f, classifier.predict(MIXED), 0);
        // two votes each for 2 and 3: the smaller class wins
        assertEquals(2f, classifier.predict(TIE), 0);
    }

    @Test
    public void gzippedAndBinaryModelsGiveTheSameVotes() throws Exception {
        final RandomForestClassifier text = new RandomForestClassifier(write("model.txt.gz", MODEL));
        // The loaded text model is turned into bytes, written as a .bin file and loaded again, so
        // both loaders are compared on identical trees.
        final RandomForestClassifier binary = new RandomForestClassifier(write("model.bin", text.toBinary()));
        for (final float[] features : Arrays.asList(ALL_ONE, MIXED, TIE)) {
            assertEquals(text.votes(features), binary.votes(features));
        }
        assertEquals(Arrays.asList(2f, 3f, 2f, 1f), binary.votes(MIXED));
        // The debug form writes set members in list brackets, not the braces of the text model.
        assertTrue(binary.toDebugString().contains("Tree 1:\nIf (feature 1 in [1.0, 2.0])\n Predict: 1.0\nElse\n If (feature 0 > 20.0)"));
    }

    @Test
    public void regressorAveragesTheLeaves() throws Exception {
        final RandomForestRegressor regressor = new RandomForestRegressor(write("model.txt", MODEL));
        // The TIE leaves 2, 3, 2, 3 average to 2.5.
        assertEquals(2.5f, regressor.predict(TIE), 1e-6);
    }

    @Test(expected = IOException.class)
    public void aModelWithoutTreesIsRefused() throws Exception {
        // The file has only a header line and no Tree section, so loading throws IOException.
        new RandomForestClassifier(write("empty.txt", "RandomForest\n".getBytes(StandardCharsets.US_ASCII)));
    }
}
