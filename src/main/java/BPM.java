/*
 * Command-line tool that estimates one tempo value for an audio file. It resolves a classifier
 * model and extracts features with FeatureExtractor. The classifier then picks which BPMError the
 * raw tempo estimate (feature 0) most likely has, and that error's factor corrects the estimate.
 * The result goes to an output file if one is given, otherwise to standard output. usage() ends
 * the process, so no code after a call to it runs.
 */
import com.fenrerix.audiokern.bpm.BPMError;
import com.fenrerix.audiokern.bpm.FeatureExtractor;
import com.fenrerix.core.ml.RandomForestClassifier;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;

import javax.sound.sampled.UnsupportedAudioFileException;

public class BPM {

    public static void main(String[] args) throws IOException, UnsupportedAudioFileException {
        if (args.length == 0) usage();
        // A leading --model= argument shifts the input and output positions by one.
        final boolean modelFromArgs = args.length != 0 && args[0].startsWith("--model=");
        final String model;
        final File input;
        // With a model the arguments are --model=M, input and an optional output, so two or three
        // arguments are accepted.
        if (args.length > 1 && modelFromArgs) {
            if (args.length > 3) {
                usage();
            }
            // For example "--model=mirex2017" yields "mirex2017", which getBpmValue resolves.
            model = args[0].substring("--model=".length());
            input = new File(args[1]);
        } else {
            // Without a model the arguments are the input and an optional output.
            if (args.length < 1 || args.length > 2) {
                usage();
            }
            model = "ismir2017.model.gz";
            input = new File(args[0]);
        }
        final float bpmValue = getBpmValue(input, model);
        // An output path is present exactly when one argument follows the input: index 1 without a
        // model, index 2 with one.
        if ((args.length == 2 && !modelFromArgs) || (args.length == 3 && modelFromArgs)) {
            final File outputFile = new File(args[args.length - 1]);
            final FileWriter writer = new FileWriter(outputFile);
            writer.write("" + bpmValue + "\n");
            writer.close();
        } else {
            System.out.println(bpmValue);
        }
    }

    /**
     * The model is looked up first as a classpath resource with the given name, then with
     * ".model.gz" appended, then as a file path; "mirex2017" tries resource "mirex2017" before
     * "mirex2017.model.gz".
     */
    private static float getBpmValue(File input, String model) throws UnsupportedAudioFileException, IOException {
        URL modelURL = BPM.class.getResource(model);
        if (modelURL == null) modelURL = BPM.class.getResource(model + ".model.gz");
        if (modelURL == null)  modelURL = new File(model).toURL();
        final RandomForestClassifier classifier = new RandomForestClassifier(modelURL);
        final FeatureExtractor featureExtractor = new FeatureExtractor();
        final float[] features = featureExtractor.getFeatures(input);
        // Feature 0 is the pipeline's raw tempo in BPM, before any correction.
        final float guessedTempo = features[0];
        // The predicted class is used as an index into BPMError.values(), so the model's class
        // labels must follow the enum's declaration order.
        final int prediction = (int) classifier.predict(features);
        final BPMError error = BPMError.values()[prediction];
        // toTrueBPM divides by the error's factor, so a guess of 240 classified as TWICE becomes
        // 120.
        return error.toTrueBPM(guessedTempo);
    }

    /**
     * Prints the help text to standard error and exits with status 1.
     */
    private static void usage() {
        System.err.println("BPM produces a single BPM value for the input file.");
        System.err.println("If no model is specified, the model for the original ISMIR paper is used.");
        System.err.println();
        System.err.println("Usage:");
        System.err.println("\tjava -cp tempo_estimator_ismir2017-0.0.1-jar-with-dependencies.jar " + BPM.class.getSimpleName() + " [--model=MODEL_FILE|ismir2017|mirex2017] <input_file> <output_file>");
        System.err.println();
        System.err.println("Copyright 2017 Example Sound Works");
        System.err.println("http://www.soundworks.example/");
        System.err.println("All rights reserved.");
        System.err.println("You may use this software exclusively for academic purposes.");
        System.err.println("Re-distribution is not permitted.");
        System.exit(1);
    }
}
