package com.fenrerix.core.ml;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Each tree votes for a class label, stored as a float leaf value. The most frequent label wins.
 */
public class RandomForestClassifier extends RandomForest {

    public RandomForestClassifier(final URL model) throws IOException {
        super(model);
    }

    public float predict(final float[] features) {
        return predict(voteDistribution(features));
    }

    public float predict(final SortedMap<Float, Float> votes) {
        // The sort is stable over TreeMap's ascending key order, so a tie goes to the smallest
        // class label. An empty map throws NoSuchElementException.
        return votes.entrySet().stream().sorted((o1, o2) -> Float.compare(o2.getValue(), o1.getValue())).map(Map.Entry::getKey).findFirst().get();
    }

    /**
     * Returns a {@link SortedMap} of the vote distribution (scaled between 0 and 1)
     * for all prediction classes.
     *
     * @param features feature vector to vote on
     * @return sorted map of votes (key: class, value: vote)
     */
    public SortedMap<Float, Float> voteDistribution(final float[] features) {
        final SortedMap<Float, Float> relativeVotes = new TreeMap<>();
        absoluteVoteDistribution(features).forEach((klass, votes) -> {
            // This is the share of trees voting for a class. For example, 3 of 4 trees gives 0.75,
            // and the values sum to 1.
            relativeVotes.put(klass, (float)votes/trees.size());
        });
        return relativeVotes;
    }

    /**
     * Returns the list of votes on the specified feature vector.
     *
     * @param features feature vector
     * @return votes
     */
    public List<Float> votes(final float[] features) {
        // One entry per tree, in tree order. Leaves must be Float, which both loaders produce.
        return trees.stream().map(node -> (Float) node.eval(features)).collect(Collectors.toList());
    }

    /**
     * Returns a {@link SortedMap} of the vote distribution for all prediction classes.
     *
     * @param features feature vector to vote on
     * @return sorted map of votes (key: class, value: vote)
     */
    private SortedMap<Float, Integer> absoluteVoteDistribution(final float[] features) {
        final SortedMap<Float, Integer> absoluteVotes = new TreeMap<>();
        // Counts the trees per predicted class. Only classes with at least one vote get a key.
        trees.stream().map(node -> (Float)node.eval(features)).forEach(result -> {
            final Integer count = absoluteVotes.get(result);
            if (count == null) {
                absoluteVotes.put(result, 1);
            } else {
                absoluteVotes.put(result, count+1);
            }
        });
        return absoluteVotes;
    }
}
