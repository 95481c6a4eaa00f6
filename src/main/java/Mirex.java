/*
 * Command-line tool with the same arguments as BPM that reports two tempo candidates and a
 * salience, written tab-separated as "lower, higher, salience of the lower". getTempo reads the
 * classifier's whole vote distribution instead of a single prediction. Its two most-voted BPMError
 * classes each correct the raw tempo into one candidate, and their vote shares give the salience.
 * main then reorders the candidates so the lower tempo comes first and its salience is reported.
 */
import com.fenrerix.audiokern.bpm.BPMError;
import com.fenrerix.audiokern.bpm.FeatureExtractor;
import com.fenrerix.audiokern.bpm.Tempo;
import com.fenrerix.audiokern.bpm.TempoUnit;
import com.fenrerix.core.ml.RandomForestClassifier;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.stream.Collectors;

import javax.sound.sampled.UnsupportedAudioFileException;

public class Mirex {

    public static void main(String[] args) throws IOException, UnsupportedAudioFileException {
        if (args.length == 0) usage();
        final boolean modelFromArgs = args.length != 0 && args[0].startsWith("--model=");
        final String model;
        final File input;
        if (args.length > 1 && modelFromArgs) {
            if (args.length > 3) {
                usage();
            }
            model = args[0].substring("--model=".length());
            input = new File(args[1]);
        } else {
            if (args.length < 1 || args.length > 2) {
                usage();
            }
            model = "ismir2017.model.gz";
            input = new File(args[0]);
        }
        // Tempo holds the top-voted tempo as primary and the second candidate as the alternative,
        // with the salience of the primary.
        final Tempo tempo = getTempo(input, model);
        // calculate salience, make sure it's the salience of the lower tempo
        final float salience;
        final float tempo1, tempo2;
        // When the primary is the higher tempo, the two values swap and the salience becomes its
        // complement: primary 140, alternative 70, salience 0.7 gives "70 140 0.3". Equal tempi
        // take the else branch.
        if (tempo.getTempo(TempoUnit.BPM) < tempo.getAlternativeTempo(TempoUnit.BPM)) {
            salience = tempo.getRelativeSalience();
            tempo1 = tempo.getTempo(TempoUnit.BPM);
            tempo2 = tempo.getAlternativeTempo(TempoUnit.BPM);
        } else {
            salience = 1f - tempo.getRelativeSalience();
            tempo1 = tempo.getAlternativeTempo(TempoUnit.BPM);
            tempo2 = tempo.getTempo(TempoUnit.BPM);
        }
        // Fields are tab-separated in the order lower tempo, higher tempo, salience.
        final String output = "" + tempo1 + "\t" + tempo2 + "\t" + salience;
        if ((args.length == 2 && !modelFromArgs) || (args.length == 3 && modelFromArgs)) {
            final File outputFile = new File(args[args.length - 1]);
            final FileWriter writer = new FileWriter(outputFile);
            writer.write(output + "\n");
            writer.close();
        } else {
            System.out.println(output);
        }
    }

    /**
     * Model resolution and feature extraction follow BPM.getBpmValue. Here the vote distribution,
     * keyed by class index, yields a primary and an alternative tempo.
     */
    private static Tempo getTempo(File input, String model) throws UnsupportedAudioFileException, IOException {
        URL modelURL = BPM.class.getResource(model);
        if (modelURL == null) modelURL = BPM.class.getResource(model + ".model.gz");
        if (modelURL == null)  modelURL = new File(model).toURL();
        final RandomForestClassifier classifier = new RandomForestClassifier(modelURL);
        final FeatureExtractor featureExtractor = new FeatureExtractor();
        final float[] features = featureExtractor.getFeatures(input);
        final float guessedTempo = features[0];
        // we inspect the full vote distribution
        final SortedMap<Float, Float> voteDistribution = classifier.voteDistribution(features);
        // classes and their vote shares, ordered by descending vote share
        final List<Integer> topPredictions = voteDistribution.entrySet().stream().sorted((o1, o2) -> Float.compare(o2.getValue(), o1.getValue()))
                                     .map(floatFloatEntry -> floatFloatEntry.getKey().intValue())
                                     .collect(Collectors.toList());
        // Both lists sort the same entries with the same comparator, so a given index refers to
        // the same class in each; a tie keeps the map's key order in both.
        final List<Float> topPredictionShares = voteDistribution.entrySet().stream().sorted((o1, o2) -> Float.compare(o2.getValue(), o1.getValue()))
                             .map(Map.Entry::getValue)
                             .collect(Collectors.toList());
        // The most-voted class corrects the raw tempo into the primary candidate.
        final BPMError error1 = BPMError.values()[topPredictions.get(0)];
        final Float bpm1 = error1.toTrueBPM(guessedTempo);
        final Float bpm2;
        final Float salience;
        // With a second class, its correction gives the alternative, and the salience is the top
        // share over the top two shares: shares 0.6 and 0.2 give 0.75.
        if (topPredictions.size() > 1) {
            final BPMError error2 = BPMError.values()[topPredictions.get(1)];
            bpm2 = error2.toTrueBPM(guessedTempo);
            salience = topPredictionShares.get(0) / (topPredictionShares.get(0) + topPredictionShares.get(1));
        } else {
            // in cases where we have no BPMError as an alternative, we need to figure one out ourselves
            // in nearly all cases, this is a doubling or halving of the tempo
            bpm2 = bpm1 > 100 ? bpm1/2 : bpm1*2;
            // but we do not have a salience value - however, this case is usually very binary, so we go with 1.
            salience = 1f;
        }
        // Arguments are primary tempo, alternative tempo, their unit and the primary's salience,
        // matching how main reads them.
        return new Tempo(bpm1, bpm2, TempoUnit.BPM, salience);
    }

    private static void usage() {
        System.err.println("Mirex produces results as typically used in the MIREX competition (http://www.music-ir.org/mirex/wiki/2017:Audio_Tempo_Estimation).");
        System.err.println("If no model is specified, the model for the original ISMIR paper is used.");
        System.err.println();
        System.err.println("Usage:");
        System.err.println("\tjava -cp tempo_estimator_ismir2017-0.0.1-jar-with-dependencies.jar " + Mirex.class.getSimpleName() + " [--model=MODEL_FILE|ismir2017|mirex2017] <input_file> <output_file>");
        System.err.println();
        System.err.println("Copyright 2017 Example Sound Works");
        System.err.println("http://www.soundworks.example/");
        System.err.println("All rights reserved.");
        System.err.println("You may use this software exclusively for academic purposes.");
        System.err.println("Re-distribution is not permitted.");
        System.exit(1);
    }
}
