/*
 * Stand-in for Facebook's request dialog (Facebook can't be reached here): a plain dialog that
 * shows the message and an editable recipients field, filled from the "to" param. Send completes
 * with "request" (a new id) and "to[0]", "to[1]", ... one per comma-separated recipient; Cancel
 * completes with a FacebookOperationCanceledException.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {
    private static int lastRequestId;

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private WebDialog(Context context, Bundle params, final OnCompleteListener listener) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(context);
        message.setText(params.getString("message"));
        final EditText recipients = new EditText(context);
        recipients.setText(params.getString("to", ""));
        Button send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(v -> {
            Bundle values = new Bundle();
            values.putString("request", String.valueOf(++lastRequestId));
            int i = 0;
            for (String to : recipients.getText().toString().split(",")) {
                if (!to.trim().isEmpty()) {
                    values.putString("to[" + i++ + "]", to.trim());
                }
            }
            dismiss();
            listener.onComplete(values, null);
        });
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> {
            dismiss();
            listener.onComplete(null, new FacebookOperationCanceledException("Request cancelled"));
        });
        content.addView(message);
        content.addView(recipients);
        content.addView(send);
        content.addView(cancel);
        setContentView(content);
    }

    public static class Builder {
        private final Context context;
        private final Bundle params;
        private OnCompleteListener listener;

        public Builder(Context context, Session session, String action, Bundle params) {
            this.context = context;
            this.params = params;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, params, listener);
        }
    }

    public static class RequestsDialogBuilder extends Builder {
        public RequestsDialogBuilder(Context context, Session session, Bundle params) {
            super(context, session, "apprequests", params);
        }
    }
}
