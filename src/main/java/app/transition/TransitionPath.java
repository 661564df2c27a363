/*
 * Holds a copy of a transition list together with a caller-supplied length. Equality and hashing
 * use only the list, so two paths with the same transitions but different lengths are equal.
 */
package app.transition;

import java.util.ArrayList;
import java.util.List;

final class TransitionPath {

    private final int length;
    private final List<Transition> transitions;

    TransitionPath(List<Transition> transitions, int length) {
        // The copy keeps later changes to the caller's list out of this path; getTransitions hands
        // out this copy itself, which is mutable.
        this.transitions = new ArrayList<>(transitions);
        this.length = length;
    }

    List<Transition> getTransitions() {
        return transitions;
    }

    int getLength() {
        return length;
    }

    boolean hasSameTransitions(List<Transition> transitions) {
        return this.transitions.equals(transitions);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TransitionPath)) {
            return false;
        }

        TransitionPath other = (TransitionPath) o;
        return transitions.equals(other.transitions);
    }

    @Override
    public int hashCode() {
        return transitions.hashCode();
    }

    @Override
    public String toString() {
        return "{ " + transitions + " }";
    }

}
