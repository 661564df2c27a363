/*
 * Packs a path of transitions into a BitArray of 12-bit big-endian fields. It writes the getTo
 * value of the first transition, then, for each later one, its getFrom value and, when present,
 * its getTo value.
 */
package app.transition;

import java.util.List;

import bits.BitArray;

final class TransitionEncoder {

    static BitArray encode(List<Transition> path) {
        boolean finalAccepting = path.get(path.size() - 1).getTo() != null;
        // Sizing assumes that only the last transition may lack getTo: n transitions give 2n-1
        // fields, or 2n-2 when the last getTo is null; e.g. n = 3 with a null final getTo gives 4
        // fields, 48 bits.
        int packetLength = 2 * path.size() - (finalAccepting ? 1 : 2);
        BitArray packet = new BitArray(12 * packetLength);

        int pos = 0;

        // 每个值按 12 位从高到低写入
        int last = path.get(0).getTo().getValue();
        // The mask starts at bit 11, so only a value's low 12 bits are written; 4096 writes as all
        // zeros, and -1 as all ones.
        int mask = 0b100000000000;
        for (int i = 0; i < 12; ++i, ++pos) {
            if ((mask & last) != 0) packet.set(pos);
            mask >>= 1;
        }

        for (int j = 1; j < path.size(); ++j) {
            Transition t = path.get(j);

            last = t.getFrom().getValue();
            mask = 0b100000000000;
            for (int i = 0; i < 12; ++i, ++pos) {
                if ((mask & last) != 0) packet.set(pos);
                mask >>= 1;
            }

            if (t.getTo() != null) {
                last = t.getTo().getValue();
                mask = 0b100000000000;
                for (int i = 0; i < 12; ++i, ++pos) {
                    if ((mask & last) != 0) packet.set(pos);
                    mask >>= 1;
                }
            }
        }

        return packet;
    }

}
