/*
 * Stand-in for the Facebook SDK's ShareOpenGraphContent: an Open Graph action to post, the name
 * of its object shown in the preview, and a link.
 */
package lanratia.lapaapp;

import android.net.Uri;

public class OpenGraphContent extends ShareableContent {
    private final String previewPropertyName;
    private final OpenGraphAction action;

    private OpenGraphContent(Builder builder) {
        super(builder.contentUrl);
        this.previewPropertyName = builder.previewPropertyName;
        this.action = builder.action;
    }

    public OpenGraphAction getAction() {
        return action;
    }

    /** The object the preview shows. */
    public OpenGraphObject getPreviewObject() {
        // The SDK's content offers only the property name; this stub looks the object up, null
        // without an action or a match.
        return action == null ? null : action.getObject(previewPropertyName);
    }

    public static class Builder {
        private String previewPropertyName;
        private OpenGraphAction action;
        private Uri contentUrl;

        public Builder setPreviewPropertyName(String name) {
            this.previewPropertyName = name;
            return this;
        }

        public Builder setAction(OpenGraphAction action) {
            this.action = action;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public OpenGraphContent build() {
            return new OpenGraphContent(this);
        }
    }
}
