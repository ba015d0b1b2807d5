// Stand-in for the proximity SDK's own MappedAction (missing from the tree): an action the app mapped to one
// of its own events (rule 1 scan a tag code, rule 2 cancel a scheduled scan).
package com.rennetec.library;

import android.content.Context;

import org.json.JSONObject;

public class MappedAction {
    private final int ruleType;
    private final JSONObject values;

    public MappedAction(int ruleType, JSONObject values) {
        this.ruleType = ruleType;
        this.values = values;
    }

    public int getRuleType() {
        return ruleType;
    }

    public String getValue(Context context, String key) {
        return values.optString(key, null);
    }
}
