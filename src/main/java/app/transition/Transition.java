/*
 * Immutable triple of two Nodes and a Marker, used as an element of the paths that
 * TransitionEncoder writes out and TransitionPath compares. Equality and hashing cover all three
 * fields and tolerate nulls through Objects, so transitions can be used in lists and hash-based
 * collections.
 */
package app.transition;

import java.util.Objects;

import pattern.Marker;
import pattern.Node;

/**
 * The transition is composed of three elements.
 * transition.getLabel(): Output label
 * transition.getFrom(): First node
 * transition.getTo(): Second node
 */
final class Transition {

    private final Marker to;
    private final Node from;
    private final Node label;

    Transition(Node label, Node from, Marker to) {
        this.label = label;
        this.from = from;
        this.to = to;
    }

    Marker getLabel() {
        return to;
    }

    Node getFrom() {
        return label;
    }

    Node getTo() {
        return from;
    }

    boolean isTerminal() {
        return from == null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Transition)) {
            return false;
        }

        Transition other = (Transition) o;
        return Objects.equals(label, other.label) && Objects.equals(from, other.from) && Objects.equals(to, other.to);
    }

    @Override
    public int hashCode() {
        // XOR of the three hashes, with a null field contributing 0; equal objects hash equally
        // because equals checks the same three fields.
        return Objects.hashCode(label) ^ Objects.hashCode(from) ^ Objects.hashCode(to);
    }

    @Override
    public String toString() {
        // A null Marker prints as "null" instead of calling getValue on it.
        return "[ " + label + " , " + from + " : " + (to == null ? "null" : to.getValue()) + " ]";
    }

}
