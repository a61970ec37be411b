/*
 * Stand-in for the Facebook SDK's ShareOpenGraphAction: an action type (e.g. og.likes) with the
 * objects it acts on.
 */
package lanratia.lapaapp;

import java.util.LinkedHashMap;
import java.util.Map;

public class OpenGraphAction {
    private final String actionType;
    private final Map<String, OpenGraphObject> objects;

    private OpenGraphAction(String actionType, Map<String, OpenGraphObject> objects) {
        this.actionType = actionType;
        this.objects = objects;
    }

    public String getActionType() {
        return actionType;
    }

    public OpenGraphObject getObject(String key) {
        return objects.get(key);
    }

    public static class Builder {
        private String actionType;
        private final Map<String, OpenGraphObject> objects = new LinkedHashMap<>();

        public Builder setActionType(String actionType) {
            this.actionType = actionType;
            return this;
        }

        /**
         * Takes only objects; the SDK's action builder also takes strings, numbers and booleans.
         */
        public Builder putObject(String key, OpenGraphObject object) {
            objects.put(key, object);
            return this;
        }

        public OpenGraphAction build() {
            return new OpenGraphAction(actionType, new LinkedHashMap<>(objects));
        }
    }
}
