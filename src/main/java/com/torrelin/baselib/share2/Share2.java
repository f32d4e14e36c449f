/*
 * Builds a send intent from settings gathered on a nested builder and launches it through a
 * chooser. Callers chain Builder setters, call build, then call shareBySystem. Share2 only keeps a
 * reference to the builder and reads its fields at send time, so changes made to that builder
 * before shareBySystem still take effect.
 */
package com.torrelin.baselib.share2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/** Shares a file through the system chooser; the result comes back to the activity's onActivityResult. */
public class Share2 {
    private final Builder builder;

    private Share2(Builder builder) {
        this.builder = builder;
    }

    public void shareBySystem() {
        Intent intent;
        if (builder.isSingle) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, builder.shareFileUri);
        } else {
            // Multiple-send mode still wraps the single URI in a one-element list, because
            // ACTION_SEND_MULTIPLE expects EXTRA_STREAM as a list.
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> uris = new ArrayList<>();
            uris.add(builder.shareFileUri);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(builder.contentType);
        // Gives the receiving app read access to the content URI; without this flag a FileProvider
        // URI can't be opened by the target.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // requestCode defaults to -1, and with a negative code startActivityForResult delivers no
        // result back.
        builder.activity.startActivityForResult(Intent.createChooser(intent, builder.title), builder.requestCode);
    }

    public static class Builder {
        private final Activity activity;
        /**
         * Matches any type when setContentType is never called.
         */
        private String contentType = "*/*";
        private String title;
        /**
         * True sends ACTION_SEND with one stream; false sends ACTION_SEND_MULTIPLE.
         */
        private boolean isSingle = true;
        private int requestCode = -1;
        private Uri shareFileUri;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setIsSingle(boolean isSingle) {
            this.isSingle = isSingle;
            return this;
        }

        public Builder setOnActivityResult(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setShareFileUri(Uri shareFileUri) {
            this.shareFileUri = shareFileUri;
            return this;
        }

        public Share2 build() {
            return new Share2(this);
        }
    }
}
