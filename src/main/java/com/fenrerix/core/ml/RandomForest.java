/*
 * Builds decision trees from a model at a URL and serializes them back to a binary form or an
 * indented debug text. The constructor chooses a text or binary parser by peeking at the first two
 * bytes, then calls the matching load repeatedly, once per tree, until it returns null. Both
 * parsers read nodes in pre-order and attach them through a shared stack of still-open nodes. Each
 * Node holds a feature index, a test, and two children: a Node, or a Float leaf that eval returns
 * as the tree's prediction. Subclasses combine the per-tree results in predict.
 */
package com.fenrerix.core.ml;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * A random forest consists of multiple decision rule sets. This class can read model files
 * (text or binary, optionally gzipped) and evaluate the trees contained therein.
 */
public abstract class RandomForest {

    /**
     * Single-byte record tags for the binary format; RANDOM_FOREST followed by TREE at the start
     * of a stream is what marks it as binary.
     */
    private static final byte RANDOM_FOREST = (byte) 'R';
    private static final byte TREE = (byte) 'T';
    private static final byte LESS_OR_EQUAL = (byte) '<';
    private static final byte GREATER = (byte) '>';
    private static final byte IN = (byte) 'e';
    private static final byte NOT_IN = (byte) 'n';
    private static final byte PREDICT = (byte) 'P';

    /**
     * Roots of the parsed trees, in file order; subclasses read it in predict.
     */
    protected final List<Node> trees = new ArrayList<>();
    private final URL model;

    /**
     * Throws IOException when the stream yields no tree at all.
     */
    public RandomForest(final URL model) throws IOException {
        this.model = model;
        // Compression is judged only from the URL ending in ".gz", in any letter case, never from
        // the content.
        final boolean gzipped = model.toString().toLowerCase().endsWith(".gz");
        try (final BufferedInputStream in = new BufferedInputStream(gzipped?new GZIPInputStream(model.openStream()):model.openStream())) {
            // The mark lets both peeked bytes be pushed back, so the chosen parser still sees the
            // full stream from its first byte.
            in.mark(2);
            final int firstByte = in.read();
            final int secondByte = in.read();
            in.reset();
            if (firstByte == RANDOM_FOREST && secondByte == TREE) {
                final DataInputStream reader = new DataInputStream(in);
                Node node;
                while ((node = load(reader)) != null) {
                    trees.add(node);
                }
            } else {
                final BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII));
                Node node;
                while ((node = load(reader)) != null) {
                    trees.add(node);
                }
            }
        }
        // An empty or unrecognized model would otherwise produce a forest whose predict has no
        // trees to consult.
        if (trees.isEmpty()) throw new IOException("Failed to read trees from " + model);
    }

    /**
     * Parses one tree from indented text and returns its root, or null once the stream is
     * exhausted. Lines that match none of the prefixes, such as "Else", are ignored, because the
     * pre-order stack alone decides where each node goes.
     */
    private static Node load(final BufferedReader reader) throws IOException {
        final Pattern ifPattern = Pattern.compile("If \\(feature (\\d+) (in|not in|<=|>) (.*)\\)");
        // Decimals as Float.toString writes them, such as "0.5", "-1.5", "1.0E-4" or "2.0E7".
        final Pattern predictPattern = Pattern.compile("Predict: (-?\\d+\\.\\d+(E-?\\d+)?)");
        Node root = null;
        final List<Node> stack = new ArrayList<>();
        String line;
        while ((line = reader.readLine()) != null) {
            final String trimmed = line.trim();
            // The line after the forest header is consumed too; this is the first tree's "Tree"
            // line, so the first tree parses without stopping at it.
            if (trimmed.startsWith("RandomForest")) {
                reader.readLine(); // skip forest header
                continue;
            }
            // A later "Tree" line ends the current tree; it has already been consumed, so the next
            // call starts straight at that tree's first node.
            if (trimmed.startsWith("Tree")) {
                break;
            }
            if (trimmed.startsWith("If")) {
                final Matcher m = ifPattern.matcher(trimmed);
                // matches() must run before group() can be called; a line that starts with "If"
                // but does not fit the pattern makes group() throw IllegalStateException.
                m.matches();
                final int featureIndex = Integer.parseInt(m.group(1));
                final String operator = m.group(2);
                final String operand = m.group(3);
                final Node predicate;
                if ("<=".equals(operator)) {
                    predicate = new LessOrEqual(Float.parseFloat(operand), featureIndex);
                } else if (">".equals(operator)) {
                    predicate = new Greater(Float.parseFloat(operand), featureIndex);
                } else if ("in".equals(operator)) {
                    predicate = new In(parseFloatArray(operand), featureIndex);
                } else if ("not in".equals(operator)) {
                    predicate = new NotIn(parseFloatArray(operand), featureIndex);
                } else {
                    predicate = null; // should not happen
                }
                // Only a tree's first predicate becomes the root; every later one hangs under an
                // open node.
                root = insert(root, stack, predicate);
            } else if (trimmed.startsWith("Predict")) {
                final Matcher m = predictPattern.matcher(trimmed);
                m.matches();
                // Leaves are attached but never pushed, since they cannot take children.
                insert(stack, Float.parseFloat(m.group(1)));
            }
        }
        return root;
    }

    /**
     * Parses one tree from the binary form and returns its root, or null when the stream is
     * already at its end. A TREE tag ends the current tree; end of stream ends the last one.
     */
    private static Node load(final DataInput dataInput) throws IOException {
        Node root = null;
        final List<Node> stack = new ArrayList<>();
        byte type;
        while (true) {
            try {
                // End of stream is detected only by EOFException, since DataInput has no way to
                // ask whether bytes remain.
                type = dataInput.readByte();
            } catch (EOFException ef) {
                break;
            }
            switch (type) {
                case TREE:
                    // The TREE tag has been consumed, so the next call begins at the following
                    // tree's first node.
                    return root;
                case PREDICT:
                    insert(stack, dataInput.readFloat());
                    break;
                case RANDOM_FOREST:
                    // Skips the byte after the forest tag; toBinary writes the first tree's TREE
                    // tag there, so the first tree is not cut short.
                    dataInput.readByte(); // skip
                    break;
                case LESS_OR_EQUAL:
                    root = insert(root, stack, new LessOrEqual(dataInput.readFloat(), dataInput.readUnsignedShort()));
                    break;
                case IN:
                    // Java evaluates arguments left to right, so the set is read before the
                    // feature index, matching the order in which write emits them.
                    root = insert(root, stack, new In(readFloatArray(dataInput), dataInput.readUnsignedShort()));
                    break;
                case GREATER:
                    root = insert(root, stack, new Greater(dataInput.readFloat(), dataInput.readUnsignedShort()));
                    break;
                case NOT_IN:
                    root = insert(root, stack, new NotIn(readFloatArray(dataInput), dataInput.readUnsignedShort()));
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        }
        return root;
    }

    /**
     * Reads an unsigned 16-bit count followed by that many floats, as In and NotIn write them.
     */
    private static float[] readFloatArray(final DataInput input) throws IOException {
        final int size = input.readUnsignedShort();
        final float[] array = new float[size];
        for (int i=0; i<size; i++) array[i] = input.readFloat();
        return array;
    }

    /**
     * Attaches a predicate node, or makes it the root when no node is open, and pushes it so its
     * own children can follow.
     */
    private static Node insert(Node root, final List<Node> stack, final Node node) {
        if (stack.isEmpty()) {
            root = node;
        } else {
            insert(stack, node);
        }
        stack.add(node);
        return root;
    }

    /**
     * Attaches a node or leaf to the deepest open node that still has a free child slot. Example:
     * with A then B on the stack and leaves 1, 2, 3 in turn, 1 becomes B's left child and 2 its
     * right; B is then full and is popped, so 3 becomes A's right child.
     */
    private static void insert(final List<Node> stack, final Object node) {
        Node parent = stack.get(stack.size()-1);
        while (parent.getLeftChild() != null && parent.getRightChild() != null) {
            stack.remove(stack.size()-1);
            parent = stack.get(stack.size()-1); // move up the stack and towards the root
        }
        // The left slot fills first because it is the branch taken when the test passes, and the
        // pre-order input lists that branch first.
        if (parent.getLeftChild() == null) {
            parent.setLeftChild(node);
        } else {
            parent.setRightChild(node);
        }
    }

    /**
     * Splits a set such as "{1.0,2.0}" on braces and commas into [1.0, 2.0]; "{}" yields an empty
     * array.
     */
    private static float[] parseFloatArray(final String set) {
        final StringTokenizer st = new StringTokenizer(set, "{,}");
        final float[] floats = new float[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            floats[i] = Float.parseFloat(st.nextToken());
            i++;
        }
        return floats;
    }

    /**
     * Runs the random forest for the specified feature vector.
     *
     * @param features feature vector
     * @return prediction
     */
    public abstract float predict(final float features[]);

    /**
     * Returns a string representation of the random decision forest for debugging purposes.
     *
     * @return debug string
     */
    public String toDebugString() {
        // StringWriter does not throw IOException, but print declares it, so the exception is
        // wrapped to keep this method's signature unchecked.
        try {
            StringWriter sw = new StringWriter();
            sw.write("RandomForest\n");
            for (int i = 0; i < trees.size(); i++) {
                sw.write("Tree " + i + ":\n");
                print(sw, "", trees.get(i));
            }
            return sw.toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Writes the tree in pre-order: the node, its true branch one space deeper, an "Else" line,
     * then its false branch. Leaves print as "Predict:" lines.
     */
    private static void print(final Writer w, final String indent, final Object object) throws IOException {
        if (object instanceof Number) {
            w.write(indent + "Predict: " + object + "\n");
        } else if (object instanceof Node) {
            final Node node = (Node) object;
            w.write(indent + node + "\n");
            print(w, indent + " ", node.getLeftChild());
            w.write(indent + "Else\n");
            print(w, indent + " ", node.getRightChild());
        }
    }

    /**
     * Layout is one RANDOM_FOREST tag, then for each tree a TREE tag and its nodes in pre-order,
     * the order that the binary load expects.
     */
    public byte[] toBinary() {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutput = new DataOutputStream(byteArrayOutputStream);
            dataOutput.writeByte(RANDOM_FOREST);
            for (Node tree: trees) {
                dataOutput.writeByte(TREE);
                print(dataOutput, tree);
            }
            dataOutput.flush();
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Pre-order traversal matches the stack-based insertion in load, so the same tree shape is
     * rebuilt when the bytes are read back.
     */
    private static void print(final DataOutput w, final Object object) throws IOException {
        if (object instanceof Number) {
            w.writeByte(PREDICT);
            w.writeFloat(((Number) object).floatValue());
        } else if (object instanceof Node) {
            final Node node = (Node) object;
            node.write(w);
            print(w, node.getLeftChild());
            print(w, node.getRightChild());
        }
    }

    public String toString() {
        return getClass().getSimpleName() + "{numTrees=" + trees.size() + ",model=" + model + "}";
    }

    /**
     * A test on one feature of the input vector. Each child is either another Node or a Float
     * leaf. The left child is taken when test returns true and the right child when it returns
     * false.
     */
    protected static abstract class Node implements Predicate<Float> {
        private final int featureIndex;
        /**
         * Null only while the tree is still being parsed; the insert methods use null to spot a
         * free slot.
         */
        private Object leftChild;
        private Object rightChild;

        public Node(final int featureIndex) {
            super();
            this.featureIndex = featureIndex;
        }

        public void setLeftChild(final Object leftChild) {
            this.leftChild = leftChild;
        }

        public void setRightChild(final Object rightChild) {
            this.rightChild = rightChild;
        }

        public Object getLeftChild() {
            return leftChild;
        }

        public Object getRightChild() {
            return rightChild;
        }

        /**
         * Walks down from this node iteratively rather than recursively until it reaches a
         * non-Node child, and returns that leaf. The features array must be longer than every
         * feature index in the tree.
         */
        public Object eval(final float[] features) {
            Object result = this;
            do {
                final Node node = (Node) result;
                // The feature value is boxed to Float to fit the Predicate<Float> signature of
                // test.
                result = node.test(features[node.featureIndex])?node.leftChild:node.rightChild;
            } while (result instanceof Node);
            return result;
        }

        protected String toString(final String predicate) {
            return "If (feature " + featureIndex + " " + predicate + ")";
        }

        abstract protected void writePredicate(final DataOutput out) throws IOException;

        /**
         * The feature index follows the predicate and is written as a short; load reads it back as
         * unsigned, so indexes from 0 to 65535 survive the round trip.
         */
        public void write(final DataOutput out) throws IOException {
            writePredicate(out);
            out.writeShort(featureIndex);
        }
    }

    private interface WritablePredicate extends Predicate<Float> {
        public void write(final DataOutput out) throws IOException;
    }

    private static class LessOrEqual extends Node {
        private final float value;

        public LessOrEqual(final float value, final int featureIndex) {
            super(featureIndex);
            this.value = value;
        }

        /**
         * A NaN feature value fails this comparison, so eval follows the right child.
         */
        public boolean test(final Float f) {
            return f <= value;
        }

        public String toString() {
            return toString("<= " + value);
        }

        @Override
        public void writePredicate(final DataOutput out) throws IOException {
            out.writeByte(LESS_OR_EQUAL);
            out.writeFloat(value);
        }
    }

    private static class Greater extends Node {
        private final float value;

        public Greater(final float value, final int featureIndex) {
            super(featureIndex);
            this.value = value;
        }

        public boolean test(final Float f) {
            return f > value;
        }

        public String toString() {
            return toString("> " + value);
        }

        @Override
        public void writePredicate(final DataOutput out) throws IOException {
            out.writeByte(GREATER);
            out.writeFloat(value);
        }
    }

    private static class In extends Node {
        private final float[] array;

        public In(final float[] array, final int featureIndex) {
            super(featureIndex);
            this.array = array;
        }

        /**
         * Comparison uses float ==, so a NaN feature value never matches any element of the set.
         */
        public boolean test(final Float f) {
            for (final float v : array) {
                if (v == f) {
                    return true;
                }
            }
            return false;
        }

        public String toString() {
            return toString("in " + Arrays.toString(array));
        }

        @Override
        public void writePredicate(final DataOutput out) throws IOException {
            out.writeByte(IN);
            // The set size is written as a short, which load reads back as an unsigned count.
            out.writeShort(array.length);
            for (final float f : array) {
                out.writeFloat(f);
            }
        }
    }

    private static class NotIn extends Node {
        private final float[] array;

        public NotIn(final float[] array, final int featureIndex) {
            super(featureIndex);
            this.array = array;
        }

        public boolean test(final Float f) {
            for (final float v : array) {
                if (v == f) {
                    return false;
                }
            }
            return true;
        }

        public String toString() {
            return toString("not in " + Arrays.toString(array));
        }

        @Override
        public void writePredicate(final DataOutput out) throws IOException {
            out.writeByte(NOT_IN);
            out.writeShort(array.length);
            for (final float f : array) {
                out.writeFloat(f);
            }
        }
    }
}
