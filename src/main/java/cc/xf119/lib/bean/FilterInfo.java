package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One list filter from ".../list/conditions": the request key it fills (field), its title
 * (display), whether several values may be chosen (multiple), and its choices in "values", an
 * ordered JSON object of value sent → label shown (e.g. {"":"全部","1":"已完成"}).
 */
public class FilterInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String field;
    public String display;
    public boolean multiple;
    public LinkedHashMap<String, String> values;

    /**
     * The choices in server order as KeyValue(label, value).
     */
    public List<KeyValue> getKeyValues() {
        List<KeyValue> list = new ArrayList<>();
        if (values != null) {
            for (Map.Entry<String, String> e : values.entrySet()) {
                list.add(new KeyValue(e.getValue() == null ? "" : e.getValue(), e.getKey() == null ? "" : e.getKey()));
            }
        }
        return list;
    }
}
