/*
 * Runs the two command-line entry points end to end on one 20-second click track at 120 BPM and
 * checks the one-line text files they write. The track is written once, before any test, into a
 * class-wide temporary folder. Each test passes an input WAV path and an output path, sometimes
 * after a --model= option, then parses the trimmed ASCII output.
 */
import static org.junit.Assert.assertEquals;

import com.fenrerix.audiokern.bpm.ClickTrack;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommandsTest {

    /**
     * ClassRule rather than Rule keeps the folder for the whole class, so the track written once
     * in the BeforeClass method stays available to every test.
     */
    @ClassRule
    public static final TemporaryFolder FOLDER = new TemporaryFolder();
    private static File wav;

    @BeforeClass
    public static void writeClickTrack() throws Exception {
        wav = ClickTrack.write(FOLDER.newFile("click.wav"), 120, 20);
    }

    private static String read(final File file) throws Exception {
        // Trimming drops a trailing line break that would make Float.parseFloat or the tab split
        // fail.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).trim();
    }

    @Test
    public void bpmWritesTheTempo() throws Exception {
        final File output = FOLDER.newFile();
        BPM.main(new String[] {wav.getPath(), output.getPath()});
        // The tolerance is 4 percent of the expected tempo, here 4.8 BPM.
        assertEquals(120, Float.parseFloat(read(output)), 120 * 0.04);
    }

    @Test
    public void mirexWritesTwoTempiAndTheLowerOnesSalience() throws Exception {
        final File output = FOLDER.newFile();
        Mirex.main(new String[] {"--model=mirex2017", wav.getPath(), output.getPath()});
        // The output is tab-separated: lower tempo, higher tempo, then the lower one's salience.
        final String[] values = read(output).split("\t");
        assertEquals(3, values.length);
        // all trees vote for 120, so the lower tempo, its half, gets no salience
        assertEquals(60, Float.parseFloat(values[0]), 60 * 0.04);
        assertEquals(120, Float.parseFloat(values[1]), 120 * 0.04);
        assertEquals(0f, Float.parseFloat(values[2]), 0);
    }

    @Test
    public void bpmUsesAModelGivenByPath() throws Exception {
        // one tree that always says TWICE, so the raw tempo is halved
        final File model = FOLDER.newFile("twice.model");
        // Both branches predict 2.0, so the threshold on feature 0 has no effect on the result.
        Files.write(model.toPath(), "RandomForest\nTree 0:\nIf (feature 0 <= 1000.0)\n Predict: 2.0\nElse\n Predict: 2.0\n".getBytes(StandardCharsets.US_ASCII));
        final File output = FOLDER.newFile();
        BPM.main(new String[] {"--model=" + model.getPath(), wav.getPath(), output.getPath()});
        // Halving the click track's 120 gives 60, checked within 4 percent, so 2.4 BPM.
        assertEquals(60, Float.parseFloat(read(output)), 60 * 0.04);
    }
}
