/*
 * Stand-in for the PLM platform's kernel path with the values of its selectables. Not the real kernel.
 */
package matrix.db;

import java.util.Map;

import matrix.util.StringList;

public class PathWithSelect {

    private final Map<String, StringList> _values;

    PathWithSelect(Map<String, StringList> values) {
        _values = values;
    }

    public String getSelectData(String selectable) {
        StringList values = getSelectDataList(selectable);
        return values.isEmpty() ? "" : values.get(0);
    }

    public StringList getSelectDataList(String selectable) {
        return _values.getOrDefault(selectable, new StringList());
    }
}
