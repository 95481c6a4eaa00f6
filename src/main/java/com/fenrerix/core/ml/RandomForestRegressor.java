/*
 * Predicts by running every tree and averaging their leaf values.
 */
package com.fenrerix.core.ml;

import java.io.IOException;
import java.net.URL;

public class RandomForestRegressor extends RandomForest {

    public RandomForestRegressor(final URL model) throws IOException {
        super(model);
    }

    @Override
    public float predict(final float features[]) {
        // Example: trees returning 1.0, 2.0 and 4.0 give 7.0 / 3, about 2.33.
        return (float)trees.stream().mapToDouble(node -> ((Number)node.eval(features)).doubleValue()).average().getAsDouble();
    }
}
