/*
 * Builds an AlertDialog from values gathered by the nested Builder, whose setters each return the
 * builder for chaining and whose show both creates and displays the dialog. Only a positive button
 * can be set, and only when its text resource is nonzero. Button presses go to the optional
 * ButtonCallback, whose two methods do nothing unless overridden. Cancel and dismiss events go to
 * their own listeners.
 */
package com.galvizo.wakevoice.lite.deskclock.widget.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog built step by step, whose buttons reach a ButtonCallback.
 */
public class MaterialDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private final ButtonCallback mCallback;

    private MaterialDialog(Builder builder) {
        super(builder.mContext);
        setTitle(builder.mTitle);
        setMessage(builder.mContent);
        // A text of 0, the default, means no button, so a dialog built without positiveText can
        // only be closed by cancelling it.
        if (builder.mPositiveText != 0) {
            setButton(BUTTON_POSITIVE, builder.mContext.getString(builder.mPositiveText), this);
        }
        setOnCancelListener(builder.mCancelListener);
        setOnDismissListener(builder.mDismissListener);
        mCallback = builder.mCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Without a callback the press still closes the dialog, because AlertDialog dismisses
        // itself after a button click.
        if (mCallback == null) {
            return;
        }
        if (which == BUTTON_POSITIVE) {
            mCallback.onPositive(this);
        } else {
            mCallback.onNegative(this);
        }
    }

    public abstract static class ButtonCallback {

        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }
    }

    public static class Builder {

        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mContent;
        private int mPositiveText;
        private ButtonCallback mCallback;
        private OnCancelListener mCancelListener;
        private OnDismissListener mDismissListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder title(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder content(CharSequence content) {
            mContent = content;
            return this;
        }

        public Builder positiveText(int positiveText) {
            mPositiveText = positiveText;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            mCallback = callback;
            return this;
        }

        public Builder cancelListener(OnCancelListener listener) {
            mCancelListener = listener;
            return this;
        }

        public Builder dismissListener(OnDismissListener listener) {
            mDismissListener = listener;
            return this;
        }

        /**
         * Each call makes and shows a new dialog, so one builder can show several.
         */
        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
