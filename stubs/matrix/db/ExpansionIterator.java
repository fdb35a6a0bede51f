/*
 * Stand-in for the PLM platform's kernel expansion result: the relationships found. Not the real kernel.
 */
package matrix.db;

import java.util.List;

public class ExpansionIterator {

    private final List<String> _relationshipIds;

    ExpansionIterator(List<String> relationshipIds) {
        _relationshipIds = relationshipIds;
    }

    public boolean hasNext() {
        return !_relationshipIds.isEmpty();
    }

    public void close() {
    }
}
